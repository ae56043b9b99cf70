/*
 * Sets up a system-engine TouchWebView once, in its constructor: it registers the JS bridge,
 * applies the settings, resets the progress bar, and installs BrowserWebViewClient mode 1 and
 * BrowserChromeClient. The instance then holds state those clients share, such as the progress
 * value, the custom fullscreen view and its callback. updateProgress animates the bar through
 * ProgressAnimatorListener kind 0, and each frame moves this.progress and the bar's value
 * together.
 */
package app.browser2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import app.browser.BrowserWebViewClient;
import app.browser.main.widget.TouchWebView;
import app.settings.BrowserSettings;
import app.theme.ThemeHelper;
import app.web.ui.BrowserActivity;
import app.web.ui.StringDecoder;

/**
 * Configurator of the system engine, twin of WebViewConfigurator: settings of the web view, its
 * own client (mode 1), chrome client and JS bridge, and the animated progress bar.
 */
public final class Popup {
    public final BrowserActivity browser;
    public final Context context;
    public final TouchWebView contentView;
    public final ProgressBar progressBar;
    public final View loadingOverlay;
    public View videoLoadingView;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public ValueAnimator progressAnimator;
    /**
     * The last animated value, from 0 to 100; when an animation ends at 100 the bar hides.
     */
    public int progress = 0;

    public Popup(BrowserActivity browser, TouchWebView webView, ProgressBar progressBar, View loadingOverlay, BrowserActivity context) {
        this.browser = browser;
        this.context = context;
        this.contentView = webView;
        this.progressBar = progressBar;
        this.loadingOverlay = loadingOverlay;

        // The bridge goes under the same name as the X5 side's.
        webView.addJavascriptInterface(new JsBridge(this),
                StringDecoder.decodeAltPayload(WebViewConfigurator.decodeText("")));

        WebSettings webSettings = webView.getSettings();
        webSettings.setTextZoom(ThemeHelper.textZoom);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        // Zoom is off, and wide viewport with overview mode fits pages to the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        if (!"".equals(BrowserSettings.userAgent)) {
            webSettings.setUserAgentString(BrowserSettings.userAgent);
        }
        // With caching off, every load goes to the network.
        webSettings.setCacheMode(BrowserSettings.cacheEnabled ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Compatibility mode lets some insecure content load inside a secure page.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setLoadsImagesAutomatically(true);

        webView.setEnabled(true);
        webView.requestFocus();

        // A max of 100 matches the 0 to 100 values the animations and chrome client pass.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));

        // BrowserActivity replaces this client with a mode-0 BrowserWebViewClient right after
        // constructing this object; the chrome client stays.
        webView.setWebViewClient(new BrowserWebViewClient(1, this));
        webView.setWebChromeClient(new BrowserChromeClient(this));
    }

    public final void updateProgress(int start, int end, int duration) {
        // Keeping the returned animator lets the next call cancel it. The duration is in
        // milliseconds.
        progressAnimator = ProgressAnimatorListener.animate(progressAnimator, 0, this, start, end, duration);
    }
}
