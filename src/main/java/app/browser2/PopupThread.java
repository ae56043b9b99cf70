/*
 * Sleeps DELAY_MS on its own thread, then posts the popup's dismissal to the main looper, because
 * windows may only be changed on the UI thread.
 */
package app.browser2;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

/**
 * Dismisses the fullscreen hint on the UI thread a few seconds after it was shown.
 */
public final class PopupThread extends Thread {
    public static final long DELAY_MS = 3000L;
    public final PopupWindow popup;

    public PopupThread(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(DELAY_MS);
        } catch (InterruptedException e) {
            // dismiss at once
        }
        new Handler(Looper.getMainLooper()).post(popup::dismiss);
    }
}
