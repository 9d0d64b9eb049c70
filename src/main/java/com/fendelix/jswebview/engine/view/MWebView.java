package com.fendelix.jswebview.engine.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import com.fendelix.jswebview.engine.WebInterfaceEngine;

/**
 * WebView with JavaScript on, whose pages reach its own WebInterfaceEngine as
 * window.android (e.g. android.openLink(wapUrl, schemeUrl), android.qqGroup(key)).
 */
public class MWebView extends WebView {
    public static final String INTERFACE_NAME = "android";

    private final WebInterfaceEngine engine;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public MWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        engine = new WebInterfaceEngine(this);
        addJavascriptInterface(engine, INTERFACE_NAME);
    }

    /**
     * Hands the object on to this view's engine.
     */
    public void registerInterface(Object object) {
        engine.registerInterface(object);
    }
}
