// Stand-in for AgentWeb's WebViewClient (com.just.agentweb), not served by any registry: the base
// of the app's web view clients, a plain android.webkit.WebViewClient (links open in the view
// itself). Own code.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
