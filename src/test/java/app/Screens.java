/*
 * Test helper that builds BrowserActivity under a chosen engine and puts back the static
 * BrowserSettings that a test may change.
 */
package app;

import android.webkit.WebView;

import org.robolectric.Robolectric;

import app.settings.BrowserSettings;
import app.web.ui.BrowserActivity;

/** Opens the main screen in an engine, and puts the static settings back. */
public final class Screens {
    public static BrowserActivity open(boolean systemEngine) {
        // Set before the activity is built, so that its setup reads the chosen engine.
        BrowserSettings.useSystemWebView = systemEngine;
        return Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    // The framework view that shows the page: the system view, or the one inside the X5 view.
    public static WebView pageView(BrowserActivity activity) {
        // A non-null x5WebView is taken to mean the X5 engine, and its inner view is cast to the
        // framework WebView.
        return activity.x5WebView != null ? (WebView) activity.x5WebView.getView() : activity.systemWebView;
    }

    /**
     * The settings are static and outlive each activity, so tests call this afterwards.
     */
    public static void reset() {
        BrowserSettings.useSystemWebView = false;
        BrowserSettings.customViewDisabled = false;
        BrowserSettings.showFullscreenPopup = false;
        BrowserSettings.imageMenuEnabled = true;
        BrowserSettings.externalUrlKeywords = "";
        BrowserSettings.themeColor = "";
        BrowserSettings.injectedJs = "";
        BrowserSettings.hideOnClick = false;
    }
}
