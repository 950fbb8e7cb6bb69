// Stand-in for the AgentWeb library (com.just.agentweb), not served by any registry: a small
// working wrapper over android.webkit.WebView with only the members this app calls. Own code.
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Built with {@code AgentWeb.with(fragment).setAgentWebParent(parent, params)...createAgentWeb()},
 * then {@code .ready().go(url)} or {@code .get()}. The WebView has JavaScript and DOM storage on.
 * Calls that may come from a JavaScript-bridge thread (reload, quickCallJs) run on the main thread.
 */
public class AgentWeb {
    public interface WebCreator {
        WebView getWebView();
    }

    public interface UrlLoader {
        void reload();

        void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);
    }

    public interface JsInterfaceHolder {
        void addJavaObject(String name, Object object);
    }

    public interface JsAccessEntrace {
        /** Runs {@code js} in the page: a function name is called with no arguments, an expression ending in ")" runs as it is. */
        void quickCallJs(String js);
    }

    public static final class Builder {
        private final Context context;
        private ViewGroup parent;
        private ViewGroup.LayoutParams params;
        private boolean indicator;
        private final Map<String, Map<String, String>> headers = new HashMap<>();
        private WebChromeClient chromeClient;
        private WebViewClient viewClient;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.params = params;
            return this;
        }

        /** Shows a thin progress bar over the top of the page while it loads. */
        public Builder useDefaultIndicator() {
            indicator = true;
            return this;
        }

        /** Sends the header with every page this wrapper loads from the origin (scheme, host, port) of {@code url}. */
        public Builder additionalHttpHeader(String url, String name, String value) {
            headers.computeIfAbsent(origin(url), k -> new HashMap<>()).put(name, value);
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient client) {
            chromeClient = client;
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            viewClient = client;
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }

    private final WebView webView;
    private final Map<String, Map<String, String>> headers;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static Builder with(Fragment fragment) {
        return new Builder(fragment.requireContext());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private AgentWeb(Builder b) {
        headers = b.headers;
        webView = new WebView(b.context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(b.viewClient != null ? b.viewClient : new WebViewClient());
        WebChromeClient chrome = b.chromeClient != null ? b.chromeClient : new WebChromeClient();
        webView.setWebChromeClient(chrome);
        if (b.indicator) {
            FrameLayout frame = new FrameLayout(b.context);
            frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
            ProgressBar bar = new ProgressBar(b.context, null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(100);
            int height = (int) (3 * b.context.getResources().getDisplayMetrics().density);
            frame.addView(bar, new FrameLayout.LayoutParams(-1, height, Gravity.TOP));
            chrome.indicator = bar;
            b.parent.addView(frame, b.params);
        } else {
            b.parent.addView(webView, b.params);
        }
    }

    private static String origin(String url) {
        Uri u = Uri.parse(url);
        return u.getScheme() + "://" + u.getHost() + (u.getPort() < 0 ? "" : ":" + u.getPort());
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb get() {
        return this;
    }

    public AgentWeb go(String url) {
        Map<String, String> extra = headers.get(origin(url));
        if (extra == null) webView.loadUrl(url);
        else webView.loadUrl(url, extra);
        return this;
    }

    /** Goes back in the page history; false when there is nothing to go back to. */
    public boolean back() {
        if (!webView.canGoBack()) return false;
        webView.goBack();
        return true;
    }

    public WebCreator getWebCreator() {
        return () -> webView;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return (name, object) -> webView.addJavascriptInterface(object, name);
    }

    public UrlLoader getUrlLoader() {
        return new UrlLoader() {
            @Override
            public void reload() {
                onMain(webView::reload);
            }

            @Override
            public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
                onMain(() -> webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl));
            }
        };
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return js -> onMain(() -> webView.evaluateJavascript(js.trim().endsWith(")") ? js : js + "()", null));
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else main.post(r);
    }
}
