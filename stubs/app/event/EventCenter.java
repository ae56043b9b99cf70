package app.event;

import android.util.Log;

import app.webview.menu.AnalyticsEvent;

/**
 * Stand-in for the analytics service the app reports to: it is not rebuilt here, and each posted
 * event is only written to the log with its id.
 */
public final class EventCenter {
    private static final EventCenter INSTANCE = new EventCenter();

    public static EventCenter getInstance() {
        return INSTANCE;
    }

    public void post(AnalyticsEvent event) {
        Log.i("EventCenter", "event " + event.id);
    }
}
