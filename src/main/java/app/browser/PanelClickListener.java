package app.browser;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import app.web.ui.BrowserActivity;
import app.settings.BrowserSettings;

import java.util.Collections;

public final class PanelClickListener
implements View.OnClickListener {
    public final int mode;
    public final BrowserActivity activity;
    public final boolean forced;

    public PanelClickListener(BrowserActivity browserActivity, boolean forced, int mode) {
        this.mode = mode;
        this.activity = browserActivity;
        this.forced = forced;
        PanelClickListener.marker();
    }

    // Returns a fixed string; the result is never used.
    public static String marker() {
        return "xvsm1ss61esql";
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it.
    // Returns the input unchanged if it cannot be decoded.
    public static String decode(String encoded) {
        String payload;
        try {
            System.currentTimeMillis();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Runtime.getRuntime();
            String text = new String(bytes);
            PanelClickListener.marker();
            System.currentTimeMillis();
            String[] parts = text.split("\u01da\u00fa\u0109");
            System.currentTimeMillis();
            payload = parts[1];
        }
        catch (Exception exception) {
            PanelClickListener.marker();
            return encoded;
        }
        ViewConfiguration.getPressedStateDuration();
        PanelClickListener.marker();
        Collections.emptyList();
        PanelClickListener.marker();
        System.nanoTime();
        String unquoted = payload.replace("\\'", "'");
        SystemClock.uptimeMillis();
        PanelClickListener.marker();
        PanelClickListener.noop("\\n", "\\n");
        PanelClickListener.marker();
        PanelClickListener.noop("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Looper.getMainLooper();
        PanelClickListener.marker();
        PanelClickListener.noop("\\r", "\\r");
        PanelClickListener.marker();
        PanelClickListener.noop("", "");
        String result = withNewlines.replace("\\r", "");
        Looper.getMainLooper();
        PanelClickListener.marker();
        return result;
    }

    public static void noop(String first, String second) {
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            default: {
                if (!BrowserSettings.hideOnClick || this.forced) {
                    this.activity.loadingLayout.setVisibility(View.GONE);
                    this.activity.loadHomeUrl();
                }
                PanelClickListener.marker();
                return;
            }
            case 0: 
        }
        if (!BrowserSettings.hideOnClick || this.forced) {
            this.activity.loadingLayout.setVisibility(View.GONE);
            this.activity.loadHomeUrl();
        }
        PanelClickListener.marker();
    }
}
