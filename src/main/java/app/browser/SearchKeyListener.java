package app.browser;

import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.web.ui.BrowserActivity;

import java.util.Collections;
import java.util.Locale;

public final class SearchKeyListener
implements View.OnKeyListener {
    public final BrowserActivity activity;

    public SearchKeyListener(BrowserActivity browserActivity) {
        this.activity = browserActivity;
        SearchKeyListener.marker();
    }

    public static void noop(String first, String second) {
    }

    // Returns a fixed string; the result is never used.
    public static String marker() {
        return "sg7rs79n5iska7zpjhnlrz60o7p09gpm0bjzo6kr";
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it.
    // Returns the input unchanged if it cannot be decoded.
    public static String decode(String encoded) {
        String payload;
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            System.nanoTime();
            String text = new String(bytes);
            SearchKeyListener.marker();
            System.nanoTime();
            String[] parts = text.split("cb\u0109");
            Looper.getMainLooper();
            payload = parts[1];
        }
        catch (Exception exception) {
            SearchKeyListener.marker();
            return encoded;
        }
        Collections.emptySet();
        SearchKeyListener.marker();
        SearchKeyListener.marker();
        SearchKeyListener.noop("'", "'");
        String unquoted = payload.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        SearchKeyListener.marker();
        SystemClock.elapsedRealtime();
        SearchKeyListener.marker();
        SearchKeyListener.noop("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Resources.getSystem();
        SearchKeyListener.marker();
        Locale.getDefault();
        SearchKeyListener.marker();
        SearchKeyListener.noop("", "");
        String result = withNewlines.replace("\\r", "");
        SystemClock.uptimeMillis();
        SearchKeyListener.marker();
        return result;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            BrowserActivity activity = this.activity;
            activity.loadUrl(activity.addressBar.getText().toString());
        }
        return false;
    }
}
