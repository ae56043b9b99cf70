/*
 * Handles X5 page events for a WebViewConfigurator. It finishes the progress bar and reveals the
 * web view as loading advances, and passes titles to the host activity. When a video asks for a
 * custom view, it swaps the web view for a black fullscreen container. onShowCustomView stores the
 * container, view and callback on the configurator, and onHideCustomView reads them back, restores
 * orientation and fullscreen, and clears them, so the two calls must alternate.
 */
package app.browser2;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.event.EventCenter;
import app.settings.BrowserSettings;
import app.web.ui.BrowserActivity;
import app.web.ui.StartupApplication;
import app.webview.menu.AnalyticsEvent;

/**
 * Chrome client of the X5 engine, twin of BrowserChromeClient for what WebViewConfigurator holds:
 * progress, title and fullscreen video.
 */
public final class ViewState extends WebChromeClient {
    public final WebViewConfigurator host;

    public ViewState(WebViewConfigurator host) {
        this.host = host;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Once the bar has reached 95 or more and the engine reports at least 40%, the bar runs to
        // 100 in 100 ms, for example from 96. Each later callback that meets the test restarts
        // this short animation.
        if (host.progress >= 95 && progress >= 40) {
            host.animateProgress(host.progress, 100, 100);
        }
        // The web view is made visible from 60% on; below that it keeps whatever visibility it
        // has.
        if (progress >= 60 && host.webView.getVisibility() != View.VISIBLE) {
            host.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, progress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // With no host activity the title is dropped.
        if (host.host != null) {
            host.host.setPageTitle(title);
        }
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        EventCenter.getInstance().post(new AnalyticsEvent(332341));
        StartupApplication.enabled = true;
        StartupApplication.ready = true;
        BrowserActivity activity = (BrowserActivity) host.context;
        activity.setFullscreen(true);

        // With custom views disabled the callback is told at once that the view is hidden, but the
        // fullscreen mode set above stays on.
        if (BrowserSettings.customViewDisabled) {
            callback.onCustomViewHidden();
        } else {
            host.webView.setVisibility(View.GONE);
            // Only one custom view is shown at a time.
            if (host.customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // A view still attached elsewhere must be detached first, because addView throws for a
            // view that already has a parent.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            FrameLayout fullscreen = new FrameLayout(activity);
            fullscreen.setBackgroundColor(Color.BLACK);
            fullscreen.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ((ViewGroup) activity.getWindow().getDecorView()).addView(fullscreen, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // These three fields are what onHideCustomView undoes.
            host.fullscreenView = fullscreen;
            host.customView = view;
            host.customViewCallback = callback;
        }

        // The hint shows below the view with that id, and PopupThread dismisses it after three
        // seconds.
        if (BrowserSettings.showFullscreenPopup) {
            activity.popupWindow.showAsDropDown(activity.findViewById(app.core.R.id.dm));
            new PopupThread(activity.popupWindow).start();
        }
    }

    @Override
    public void onHideCustomView() {
        // There is nothing to undo when no custom view was added.
        if (BrowserSettings.customViewDisabled || host.customView == null) {
            return;
        }
        BrowserActivity activity = (BrowserActivity) host.context;
        // The screen goes landscape when the orientation setting equals the decoded text, and
        // portrait otherwise.
        activity.setRequestedOrientation(
                BrowserSettings.orientation.equals(BrowserChromeClient.decodeText("w7zHmsSPw7rDucSNZmFsc2XDusO5xI3DumXEjw=="))
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(host.fullscreenView);
        host.fullscreenView = null;
        host.customView = null;
        host.customViewCallback.onCustomViewHidden();
        host.webView.setVisibility(View.VISIBLE);
        // Fullscreen returns to the BrowserSettings value rather than simply turning off.
        activity.setFullscreen(BrowserSettings.fullscreen);
    }
}
