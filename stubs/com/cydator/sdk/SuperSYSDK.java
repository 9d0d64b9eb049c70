/*
 * Stand-in for the SuperSY login/payment SDK: sign-in and billing are not rebuilt here. init
 * reports success later on the main thread, as the SDK does once it has started; login signs in a guest account whose id and token it makes; logout and exit
 * call back at once; submitExtraData and pay log what they got, and pay always answers unpaid
 * (11). Activity events and back are only logged. It keeps the init listener, so that a test can
 * play the SDK's own callbacks (switch account, failures, a paid result).
 */
package com.cydator.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class SuperSYSDK {
    public static final String TAG = "SuperSYSDK_stub";
    private static final SuperSYSDK instance = new SuperSYSDK();
    private SuperSYInitListener listener;

    public static SuperSYSDK getInstance() {
        return instance;
    }

    /** The listener that init was handed, through which the SDK reports its results. */
    public SuperSYInitListener getInitListener() {
        return listener;
    }

    public void init(Activity activity, SuperSYInitListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitResult(1, "init success"));
    }

    public void login(Activity activity) {
        String userId = "guest" + UUID.randomUUID().toString().substring(0, 8);
        listener.onLoginResult(4, userId, UUID.randomUUID().toString());
    }

    public void logout() {
        listener.onLogout();
    }

    public void submitExtraData(UserExtraData data) {
        Log.i(TAG, "submitExtraData " + data);
    }

    public void pay(Activity activity, PayParams params) {
        Log.i(TAG, "pay " + params);
        listener.onPayResult(11, "unpaid: no billing in this stand-in");
    }

    public void exitSDK(SuperSYExitListener exitListener) {
        exitListener.onGameExit();
    }

    private void event(String name) {
        Log.d(TAG, name);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) { event("onActivityResult"); }
    public void onBackPressed() { event("onBackPressed"); }
    public void onStart() { event("onStart"); }
    public void onPause() { event("onPause"); }
    public void onResume() { event("onResume"); }
    public void onNewIntent(Intent intent) { event("onNewIntent"); }
    public void onStop() { event("onStop"); }
    public void onDestroy() { event("onDestroy"); }
    public void onRestart() { event("onRestart"); }
    public void onConfigurationChanged(Configuration newConfig) { event("onConfigurationChanged"); }
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        event("onRequestPermissionResult");
    }
}
