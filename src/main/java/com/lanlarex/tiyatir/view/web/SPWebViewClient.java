package com.lanlarex.tiyatir.view.web;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.lanlarex.tiyatir.base.SPBaseFragment;
import com.lanlarex.tiyatir.helper.SPUtils;

/**
 * Web pages load their http(s) links in place; any other link (an app link such as
 * "tiyatir:///movie/movie?id=1", or another scheme) goes to the app's router.
 */
public class SPWebViewClient extends com.just.agentweb.WebViewClient {

    public SPWebViewClient() {
    }

    /** The hosting screen; the routing does not depend on it. */
    public SPWebViewClient(SPBaseFragment fragment) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String scheme = request.getUrl().getScheme();
        // Returning false lets the WebView load the page itself.
        if ("http".equals(scheme) || "https".equals(scheme)) return false;
        SPUtils.handleUrl(request.getUrl().toString());
        // Returning true stops the WebView from loading it. A link without a scheme also ends up
        // here.
        return true;
    }
}
