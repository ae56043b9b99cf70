/*
 * Dispatches a main-screen button click by the kind fixed at construction. Kinds 3 and 4 act on
 * whichever engine BrowserActivity created, testing x5WebView first, so exactly one of x5WebView
 * and systemWebView must be non-null.
 */
package app.browser;

import android.view.View;

import app.web.ui.BrowserActivity;
import dialog.ClipboardAccess;

/**
 * Buttons of the main screen. Kind 1 stops the panel's download and resets its buttons, 2 hides
 * the download panel, 3 goes back and 4 forward in the page history.
 */
public final class NavClickListener implements View.OnClickListener {
    public final BrowserActivity activity;
    public final int kind;

    public NavClickListener(BrowserActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 1: {
                // The stop goes through the shared ClipboardAccess instance; the buttons are then
                // set so that a new start is possible.
                ClipboardAccess.instance.stopAll();
                activity.startButton.setEnabled(true);
                activity.stopButton.setEnabled(false);
                return;
            }
            case 2: {
                activity.downloadPanel.setVisibility(View.GONE);
                return;
            }
            case 3: {
                if (activity.x5WebView != null) {
                    activity.x5WebView.goBack();
                } else {
                    activity.systemWebView.goBack();
                }
                return;
            }
            // Every kind other than 1 to 3 lands here, not only 4.
            default: {
                if (activity.x5WebView != null) {
                    activity.x5WebView.goForward();
                } else {
                    activity.systemWebView.goForward();
                }
            }
        }
    }
}
