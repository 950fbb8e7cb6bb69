package com.lanlarex.tiyatir.view.common;

import android.content.Context;
import android.webkit.WebView;

import com.lanlarex.tiyatir.view.web.SPWebViewClient;

/**
 * A plain web view for pages shown inside dialogs, with JavaScript and DOM storage on; links open
 * in it.
 */
public class SPWebView extends WebView {
    public SPWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // http(s) links load in this view, and any other link goes to the app's router.
        setWebViewClient(new SPWebViewClient());
    }
}
