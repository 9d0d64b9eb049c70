/*
 * Parses the configuration JSON into a Config that holds the status code and message and, on
 * success, a Data block with a speed flag, two URLs and optional Lang texts.
 */
package com.mitanor.speed.http.json;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {
    public int code;
    public Data data;
    public String msg;

    public static class Lang {
        public String notice;
        public String recommend;
        public String speed;
    }


    public static class Data {
        public boolean enable_speed;
        public Lang lang;
        public String noticeUrl;
        public String recommendAppUrl;
    }

    /**
     * Never returns null; on malformed JSON the result keeps code 0 and a null data field.
     */
    public static Config convertJson2Config(String configStr) {
        Config config = new Config();
        try {
            JSONObject json = new JSONObject(configStr);

            // optInt yields 0 when "code" is absent, which is then treated as a failure.
            int resultCode = json.optInt("code");

            if (resultCode != 1) {
                // Example: {"code":0,"msg":"x"} gives code 0 and msg "x", with data left null.
                config.code = resultCode;
                config.msg = json.optString("msg");
            } else {
                // getJSONObject throws if "data" is missing, which skips the code assignment
                // below.
                JSONObject data = json.getJSONObject("data");

                Data dataClass = new Data();
                dataClass.enable_speed = data.optBoolean("enable_speed");

                // Snake-case JSON keys map onto camel-case fields; optString gives "" for absent
                // keys.
                dataClass.noticeUrl = data.optString("notice_url");
                dataClass.recommendAppUrl = data.optString("recommend_app_url");

                JSONObject lang = data.optJSONObject("lang");
                if (lang != null) {
                    Lang langClass = new Lang();

                    langClass.speed = lang.optString("speed");
                    langClass.notice = lang.optString("notice");
                    langClass.recommend = lang.optString("recommend");

                    dataClass.lang = langClass;
                }

                config.data = dataClass;

                // code is set last, so a Config with code 1 always carries a non-null data field.
                config.code = resultCode;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return config;
    }
}
