/*
 * Entry point that stores the host activity, fetches the configuration for a game ID on a
 * background thread, and then shows the floating icon on the UI thread. init must run before
 * anything reads the static activity or config fields. getConfig writes the static config before
 * it calls the callback, so onSuccess reads config.data from that field rather than from its
 * argument, which is always empty. onResume shows the icon again only while it is marked as
 * showing.
 */
package com.mitanor.speed;

import android.app.Activity;

import com.mitanor.speed.http.HdHttps;
import com.mitanor.speed.http.json.Config;
import com.mitanor.speed.ui.floating.Floating;
import com.mitanor.speed.util.ZLog;

public class MitanorSpeed {

    public static Activity activity;
    public static Config config;

    public static void init(final Activity paramActivity, final String gameId) {
        activity = paramActivity;

        ZLog.d("MitanorSpeed init");

        /**
         * 获取相关配置项
         */
        getConfig(new Callback() {
            @Override
            public void onSuccess(String str) {
                paramActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // config.data is non-null here because convertJson2Config sets code to 1
                        // only after it has filled data.
                        Floating.show(paramActivity, config.data.noticeUrl, config.data.recommendAppUrl, config.data.enable_speed);
                    }
                });
            }

            @Override
            public void onFailure(String reason) {

            }
        }, gameId);
    }

    public static void onResume() {
        if (Floating.isIconShowing) {
            Floating.iconShow();
        }
    }

    public static void getConfig(final Callback callback, final String gameId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String configStr = HdHttps.getConfig(gameId);
                // A null response, from a non-200 status or any exception, calls neither callback,
                // so no icon appears.
                if (configStr != null) {
                    config = Config.convertJson2Config(configStr);
                    // If parsing fails, code stays at its default of 0 and this takes the failure
                    // path, with a possibly null message.
                    if (config.code != 1) {
                        callback.onFailure(config.msg);
                    } else {
                        callback.onSuccess("");
                    }
                }
            }
        }).start();
    }

    interface Callback {
        void onSuccess(String dataJson);

        void onFailure(String reason);
    }
}
