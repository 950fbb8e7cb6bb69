/*
 * Passes each page title to the Listener given at construction, after the AgentWeb chrome client
 * has handled it.
 */
package com.lanlarex.tiyatir.view.web;

import android.webkit.WebView;

/**
 * Hands the page title to the screen showing the page.
 */
public class SPWebChromeViewClient extends com.just.agentweb.WebChromeClient {
    /**
     * This must be non-null because onReceivedTitle calls it without a check.
     */
    private final Listener listener;

    public SPWebChromeViewClient(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        listener.onReceivedTitle(title);
    }

    public interface Listener {
        void onReceivedTitle(String title);
    }
}
