/*
 * Reacts to focus changes in two ways, chosen by `kind`. Kind 0 relays the change to the focus
 * listener already set on a `SearchView`. Any other kind updates a `BrowserActivity`'s address
 * bar: it is cleared when focused on a page that has a URL, and on focus loss it shows a shortened
 * page title and hides the soft keyboard. `decodeTextField` mirrors the decoder in
 * `MultiActionClickListener` but splits on a different separator.
 */
package app.task;

import android.content.res.Resources;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.browser.main.web.ScriptWebView;
import app.web.ui.BrowserActivity;
import app.web.ui.StringDecoder;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public final class UrlFocusChangeListener implements View.OnFocusChangeListener {
    /**
     * 0 requires `host` to be a `SearchView`; any other value requires a `BrowserActivity`. A
     * mismatch throws `ClassCastException` on the first focus change.
     */
    public final int kind;
    public final KeyEvent.Callback host;

    public UrlFocusChangeListener(final KeyEvent.Callback host, final int kind) {
        this.kind = kind;
        this.host = host;
        marker();
    }

    public static void ignore(String leftPath, String rightPath) {
    }

    // Takes the part after the separator in a Base64 text and unescapes quotes and line breaks;
    // returns the input unchanged when it cannot be split.
    public static String decodeTextField(String encoded) {
        String[] split;
        String payloadSegment;
        try {
            VelocityTracker.obtain();
            final String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
            marker();
            ignore("\ue7c8d\u010d", "\ue7c8d\u010d");
            // The separator differs from the one in `MultiActionClickListener`'s decoder. The
            // result is the segment between the first and second separator, and input without a
            // separator is returned unchanged through the catch.
            split = decoded.split("\ue7c8d\u010d");
            Calendar.getInstance();
            payloadSegment = split[1];
        } catch (Exception ex) {
            marker();
            return encoded;
        }
        marker();
        ignore("\\'", "\\'");
        marker();
        String withNewlines;
        // Same order as the other decoder: quotes are unescaped first, then `\n` becomes a
        // newline, then `\r` is dropped.
        payloadSegment = payloadSegment.replace("\\'", "'");
        System.nanoTime();
        marker();
        System.nanoTime();
        marker();
        withNewlines = payloadSegment.replace("\\n", "\n");
        Runtime.getRuntime();
        marker();
        marker();
        Collections.emptySet();
        payloadSegment = withNewlines.replace("\\r", "");
        Resources.getSystem();
        marker();
        return payloadSegment;
    }

    public static String marker() {
        return "wxiyf98har9cji65f0zx6uc8sc3x6d98hz0g5eirz9yg9";
    }

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        // Only 0 is special-cased; every other value goes to the address-bar handler.
        switch (this.kind) {
            case 0: {
                forwardSearchFocus(view, hasFocus);
                return;
            }
            default: {
                updateAddressBar(view, hasFocus);
                return;
            }
        }
    }

    // Clears the address bar while it has focus, otherwise shows the page title shortened to 14 characters
    private void updateAddressBar(final View view, final boolean hasFocus) {
        final BrowserActivity browserActivity = (BrowserActivity) this.host;
        final ViewGroup currentWebView = browserActivity.currentWebView;
        // With no current web view, focus changes do nothing.
        if (currentWebView != null) {
            if (hasFocus) {
                boolean hasUrl;
                // The page is read from `x5WebView` when the current view is a `ScriptWebView`,
                // and from `systemWebView` otherwise. The same test is repeated below for the
                // title.
                if (currentWebView instanceof ScriptWebView) {
                    hasUrl = (browserActivity.x5WebView.getUrl() != null);
                }
                else {
                    hasUrl = (browserActivity.systemWebView.getUrl() != null);
                }
                // The bar is cleared only when the page has a URL; otherwise its text stays as it
                // was.
                if (hasUrl) {
                    final TextView addressBar = browserActivity.addressBar;
                    marker();
                    ignore("", "");
                    addressBar.setText("");
                }
            }
            else {
                String title;
                if (currentWebView instanceof ScriptWebView) {
                    title = browserActivity.x5WebView.getTitle();
                }
                else {
                    title = browserActivity.systemWebView.getTitle();
                }
                final TextView addressBar;
                // Titles longer than 14 characters are cut to 14 and get "..." appended. For
                // example, "Example Domain Page" (19 characters) becomes "Example Domain...".
                // Titles of 14 characters or fewer, and a null title, are set unchanged.
                if (title != null && title.length() > 14) {
                    addressBar = browserActivity.addressBar;
                    final String shortened = String.valueOf(title.subSequence(0, 14));
                    marker();
                    ignore("...", "...");
                    title = shortened + "...";
                }
                else {
                    addressBar = browserActivity.addressBar;
                }
                addressBar.setText(title);
                marker();
                TimeUnit.values();
                ((InputMethodManager) browserActivity.getSystemService(StringDecoder.decodeAltPayload(decodeTextField("w7zFq8SN7p+IZMSNWkdMRWk4TzZ4NXJFZzJsdWNIVjBYMjFsZEdodlpNTzZ4NXJFZzJabHhJcz3un4hkxI3DvO6fiMSP")))).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        marker();
    }

    /**
     * Relays the change to the `SearchView`'s own focus listener, passing the `SearchView` itself
     * rather than the view that changed; nothing happens when no listener is set.
     */
    private void forwardSearchFocus(final View view, final boolean hasFocus) {
        final SearchView searchView = (SearchView) this.host;
        final View.OnFocusChangeListener onFocusChangeListener = searchView.getOnFocusChangeListener();
        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChange(searchView, hasFocus);
        }
        marker();
    }
}
