// Stand-in for AgentWeb's WebChromeClient (com.just.agentweb), not served by any registry: the
// base of the app's chrome clients, an android.webkit.WebChromeClient that also moves the
// AgentWeb page-load indicator. Own code.
package com.just.agentweb;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class WebChromeClient extends android.webkit.WebChromeClient {
    /** Set by AgentWeb when its default indicator is used. */
    ProgressBar indicator;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (indicator == null) return;
        indicator.setProgress(newProgress);
        indicator.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }
}
