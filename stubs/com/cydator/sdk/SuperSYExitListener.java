/*
 * Stand-in for the SuperSY SDK's exit listener (the SDK is not rebuilt here).
 */
package com.cydator.sdk;

public interface SuperSYExitListener {
    void onGameExit();
}
