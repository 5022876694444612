package com.fenvero.wallpaper.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * The app's web page view: scripts and page storage on; its page and browser listeners under the
 * app's names; it can follow the lifecycle of the screen that shows it.
 */
public final class BrowserView extends WebView implements LifecycleEventObserver {

    /** Told what the pages do: started, finished, failed, a link tapped. */
    public static class BrowserViewListener extends WebViewClient {

        /** Opens the dialer with the number of a tel: link; the user places the call. */
        protected void dialing(WebView view, String url) {
            view.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
        }
    }

    /** Told how the page loads (progress, title, icon) for the view it was made for. */
    public static class BrowserViewChromeListener extends WebChromeClient {

        protected final BrowserView browserView;

        public BrowserViewChromeListener(BrowserView view) {
            browserView = view;
        }
    }

    public BrowserView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /** Pauses, resumes and is destroyed with the screen (the host) that shows it. */
    public void setStatusHost(LifecycleOwner host) {
        host.getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            onResume();
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            onPause();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            source.getLifecycle().removeObserver(this);
            onDestroy();
        }
    }

    public void setBrowserViewListener(BrowserViewListener listener) {
        setWebViewClient(listener);
    }

    public void setChromeListener(BrowserViewChromeListener listener) {
        setWebChromeClient(listener);
    }

    /** Stops the page and frees the view; it is not used again. */
    public void onDestroy() {
        stopLoading();
        clearHistory();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        destroy();
    }
}
