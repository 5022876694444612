package lib.core.utils;

import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Takes back the WebViews that screens build for themselves when those screens close, so that no
 * page keeps loading or playing behind them.
 */
public final class WebViewPool {

    private static final WebViewPool INSTANCE = new WebViewPool();

    private WebViewPool() {
    }

    public static WebViewPool getInstance() {
        return INSTANCE;
    }

    /** Stops the page and frees the view; null (a screen that built none) is ignored. */
    public void recycle(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }
}
