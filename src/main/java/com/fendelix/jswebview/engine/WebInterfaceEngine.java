/*
 * Exposes methods that a WebView's JavaScript can call to open a link, either in another app or in
 * the system browser, or to start the QQ group-join flow. The JavaScript-callable methods post
 * their work to the UI thread of the activity held statically in MitanorSpeed, so
 * MitanorSpeed.init must have set that activity first. openLink tries the scheme URL and falls
 * back to the web URL. joinQQGroup launches through the WebView's own context and reports success
 * as a boolean.
 */
package com.fendelix.jswebview.engine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.mitanor.speed.MitanorSpeed;

/**
 * 于js交互的接口类
 */
public class WebInterfaceEngine {

    private WebView mWebView;

    /**
     * The WebView's context is what joinQQGroup uses to start the external activity.
     */
    public WebInterfaceEngine(WebView webView) {
        mWebView = webView;

    }

    private Object mInterfaceObject;

    /**
     * 注册设置
     */
    public void registerInterface(Object object) {
        mInterfaceObject = object;
    }

    /**
     * 打开应用
     */
    @JavascriptInterface
    public void openLink(String wapUrl, String schameUrl) {
        Log.d("openLink", "wapUrl" + wapUrl);
        Log.d("openLink", "schameUrl" + schameUrl);
        // JavaScript interface calls arrive on a WebView background thread, so the activity launch
        // is posted to the UI thread.
        MitanorSpeed.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A non-empty scheme URL wins; the web URL is used only if the scheme URL is empty
                // or its launch throws. If both are empty, nothing happens.
                if (!TextUtils.isEmpty(schameUrl)) {
                    openSchameUrl(MitanorSpeed.activity, schameUrl, wapUrl);
                } else if (!TextUtils.isEmpty(wapUrl)) {
                    MitanorSpeed.activity.startActivity(openHttpUrl(wapUrl));
                }
            }
        });
    }

    /**
     * 加入Qq群
     */
    @JavascriptInterface
    public void qqGroup(final String key) {
        MitanorSpeed.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                joinQQGroup(key);
            }
        });
    }

    /**
     * 打开schameUrl
     */
    private static void openSchameUrl(Activity activity, String appUrl, String wapUrl) {
        Uri uri = Uri.parse(appUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Adding the browsable category and clearing the component and selector limit the match to
        // activities that accept browsable links.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A negative request code means no result is delivered back, so this behaves like a
            // plain start.
            activity.startActivityForResult(intent, -1);
        } catch (Exception e) {
            e.printStackTrace();
            /**
             * schameUrl调不起来，则调首页
             */
            if (!TextUtils.isEmpty(wapUrl)) {
                activity.startActivity(openHttpUrl(wapUrl));
            }
        }
    }

    /**
     * 用系统浏览器打开
     */
    private static Intent openHttpUrl(String url) {
        String requstUrl;
        if ((!TextUtils.isEmpty(url)) && (!url.contains("://"))) {
            requstUrl = "http://" + url;
        } else {
            requstUrl = url;
        }
        Intent i = new Intent();
        i.setAction("android.intent.action.VIEW");
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        // setFlags replaces any earlier flags rather than adding to them.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse(requstUrl));
        return i;
    }

    /** ****************************************
     *
     * 发起添加群流程。调用 joinQQGroup(key) 即可发起手Q客户端申请加群
     *
     * @param key 由官网生成的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************************************/
    public boolean joinQQGroup(String key) {
        // Returns true once startActivity returns, and false when it throws, for example because
        // no app handles the URI.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // 网页视图由应用上下文创建，须新建任务才能启动
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mWebView.getContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }
}
