/*
 * Stand-in for CacheWebView's WebViewCacheInterceptorInst (ren.yale.android.cachewebviewlib),
 * which no registry here serves: loadUrl loads the url in the WebView (no cache layer).
 */
package ren.yale.android.cachewebviewlib;

import android.webkit.WebView;

public class WebViewCacheInterceptorInst {

    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    private WebViewCacheInterceptorInst() {
    }

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }
}
