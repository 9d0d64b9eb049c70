/*
 * Stand-in for the SuperSY SDK's init listener (the SDK is not rebuilt here): the SDK's results
 * reach the game through it.
 */
package com.cydator.sdk;

public interface SuperSYInitListener {
    void onInitResult(int code, String msg);

    void onLoginResult(int code, String userId, String token);

    void onSwitchAccount(String userId, String token);

    void onLogout();

    void onPayResult(int code, String msg);
}
