/*
 * Sets up an X5 web view for a browser activity and links it to the host activity and a progress
 * bar. It registers a long-press listener as a JavaScript bridge and applies the text zoom saved
 * in shared preferences, repairing values that are too small. It then sets script, layout, zoom,
 * user-agent, cache and storage options, passes extra options to the X5 extension when it is
 * available, styles the progress bar, and installs the page and chrome clients last. The public
 * fields are shared state for objects that hold this instance, and animateProgress replaces
 * progressAnimator on each call.
 */
package app.browser2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import app.browser.BrowserWebClient;
import app.web.ui.BrowserActivity;
import app.web.ui.StartupApplication;
import app.web.ui.StringDecoder;
import app.browser.main.widget.SwipeWebView;
import app.theme.ThemeHelper;
import app.settings.BrowserSettings;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class WebViewConfigurator {
    public final BrowserActivity host;
    public final Context context;
    public final SwipeWebView webView;
    public final ProgressBar progressBar;
    /**
     * Taken from the web view in the constructor before any option is applied.
     */
    public WebSettings settings;
    /**
     * None of these three are assigned by the constructor, so they stay null until other code sets
     * them.
     */
    public View customView;
    public View fullscreenView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Holds whatever the latest animateProgress call returned; it is null before the first call.
     */
    public ValueAnimator progressAnimator;
    public int progress = 0;
    public WebViewConfigurator(BrowserActivity host, SwipeWebView webview, ProgressBar progressBar, BrowserActivity context) {
        new ArrayList<>();

        // Both clients receive this instance while host, webView, progressBar and context are
        // still unassigned, so their constructors must not read those fields.
        BrowserWebClient webClient = new BrowserWebClient(1, this);
        ViewState viewState = new ViewState(this);

        this.host = host;
        this.webView = webview;
        this.progressBar = progressBar;
        this.context = context;
        this.settings = this.webView.getSettings();

        LongPressChoiceListener choiceListener = new LongPressChoiceListener(this);
        blank();
        SystemClock.uptimeMillis();
        // Pages can call the listener's exposed methods under the decoded name, since JavaScript
        // is turned on further down.
        webview.addJavascriptInterface(choiceListener, StringDecoder.decodeAltPayload(decodeText("")));

        this.settings.setBlockNetworkImage(false);

        // Сеттинги вебвью
        Context application = StartupApplication.instance;
        // The application instance must already exist when a configurator is built; otherwise
        // construction fails here before any option is applied.
        if (application == null) {
            throw new IllegalStateException();
        }

        // The current ThemeHelper value is the fallback when no zoom has been stored yet.
        int textZoom = ThemeHelper.textZoom;

        SharedPreferences prefs = BrowserSettings.prefs;
        blank();
        nop("", "");
        // The preferences object is created once and shared through the static field, so later
        // configurators reuse it.
        if(prefs == null) {
            BrowserSettings.prefs = application.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }

        prefs = BrowserSettings.prefs;
        blank();
        nop("", "");

        ThemeHelper.textZoom = prefs.getInt("", textZoom);
        // Zoom below 50 is treated as invalid, reset to 100 and saved back. For example, a stored
        // 30 becomes 100, while a stored 50 is kept.
        if (ThemeHelper.textZoom < 50) {
            ThemeHelper.textZoom = 100;
            application = StartupApplication.instance;
            if (application == null) {
                throw new IllegalStateException();
            }

            textZoom = ThemeHelper.textZoom;
            if(BrowserSettings.prefs == null) {
                BrowserSettings.prefs = application.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            // commit writes synchronously on the calling thread, so the repaired value is on disk
            // before the constructor continues.
            BrowserSettings.prefs.edit().putInt("", textZoom).commit();
        }

        textZoom = ThemeHelper.textZoom;
        this.settings.setTextZoom(textZoom);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        // Narrow columns together with a wide viewport and overview mode make pages fit the screen
        // width, and user zooming stays off.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);

        String userAgent = BrowserSettings.userAgent;
        blank();
        nop("", "");
        // The stored agent replaces the engine default only when it is not empty. A null value
        // also passes this check and is handed to setUserAgentString.
        if(!"".equals(userAgent)) {
            webSettings.setUserAgentString(BrowserSettings.userAgent);
        }

        int cacheMode;
        // The cacheEnabled flag chooses the load cache mode here and also switches the app cache
        // on or off further down.
        if (BrowserSettings.cacheEnabled) {
            webview.getContext();
            cacheMode = WebSettings.LOAD_DEFAULT;
        } else {
            cacheMode = WebSettings.LOAD_NO_CACHE;
        }

        webSettings.setCacheMode(cacheMode);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setAppCacheEnabled(BrowserSettings.cacheEnabled);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        application = webview.getContext().getApplicationContext();
        blank();
        nop("", "");
        // The app cache directory comes from the application context and the database directory
        // from the web view's context, and getDir creates each one on demand.
        webSettings.setAppCachePath(application.getDir(StringDecoder.decodeAltPayload(decodeText("")), 4).getPath());
        application = webview.getContext();
        blank();
        nop("", "");
        webSettings.setDatabasePath(application.getDir(StringDecoder.decodeAltPayload(decodeText("")), 4).getPath());

        webSettings.setMixedContentMode(2); // compatibility mode: no plain-HTTP scripts or frames in secure pages
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // These options are sent only when the X5 extension is present. The bundle holds two flags
        // and one integer, with key and method names decoded at runtime.
        if (webview.getX5WebViewExtension() != null) {

            Bundle miscMethod = new Bundle();

            blank();
            nop("", "");
            miscMethod.putBoolean(StringDecoder.decodeAltPayload(decodeText("")), true);

            blank();
            TimeUnit.values();

            miscMethod.putBoolean(StringDecoder.decodeAltPayload(decodeText("")), false);

            blank();
            Locale.getDefault();
            miscMethod.putInt(StringDecoder.decodeAltPayload(decodeText("")), 1);

            IX5WebViewExtension viewExtension = webview.getX5WebViewExtension();
            blank();

            Locale.getDefault();
            viewExtension.invokeMiscMethod(StringDecoder.decodeAltPayload(decodeText("")), miscMethod);
        }

        // The extension is looked up again, so scrollbars stay visible without fading only when
        // the X5 kernel is available.
        IX5WebViewExtension viewExtension = webview.getX5WebViewExtension();
        if (viewExtension != null) {
            viewExtension.setScrollBarFadingEnabled(false);
        }

        // Enabling the view and requesting focus lets touch and keyboard input reach the page at
        // once.
        webview.setEnabled(true);
        webview.requestFocus();
        webview.requestFocus(View.FOCUS_DOWN);
        webview.requestFocusFromTouch();

        // The bar is reset to empty on a 0 to 100 scale before any page loads.
        this.progressBar.setProgress(0);
        this.progressBar.setMax(100);
        this.progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        this.progressBar.setPadding(-5, 0, -5, 0);
        this.progressBar.setSecondaryProgress(0);

        // The clients are installed after every setting so that the first page loads with the
        // final configuration.
        webview.setWebViewClient(webClient);
        webview.setWebChromeClient(viewState);
        blank();
    }

    public static String blank() {
        return "";
    }

    public static void nop(String first, String second) {
    }

    // Base64-decodes the input, takes its second part and unescapes it; returns the input unchanged on failure
    public static String decodeText(String encoded) {
        String part;
        try {
            SystemClock.uptimeMillis();
            // Input that is not valid Base64 throws here, and so does a decoded text with fewer
            // than two parts when parts[1] is read. Both land in the catch.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Looper.getMainLooper();
            // Uses the platform default charset, which is UTF-8 on Android.
            String decoded = new String(bytes);
            blank();
            nop("", "");
            String[] parts = decoded.split("");
            Parcel.obtain();
            part = parts[1];
        } catch (Exception e) {
            blank();
            return encoded;
        }

        blank();
        blank();
        nop("'", "'");
        // Escaped single quotes are restored before the other replacements run on the selected
        // part.
        String unquoted = part.replace("\\'", "'");
        Parcel.obtain();
        blank();
        blank();
        TimeUnit.values();
        String withNewlines = unquoted.replace("", "\n");
        blank();
        nop("", "");
        blank();
        nop("", "");
        String result = withNewlines.replace("", "");
        TimeUnit.values();
        blank();
        return result;
    }

    public final void animateProgress(int start, int end, int duration) {
        // The previous animator is passed in with this configurator and the start, end and
        // duration values, and the returned animator is kept for the next call.
        progressAnimator = ProgressAnimatorListener.animate(progressAnimator, 1, this, start, end, duration);
        blank();
    }

}
