package app.webview.menu;

/**
 * Stand-in for an analytics event of the analytics service: it carries only the event id.
 */
public final class AnalyticsEvent {
    public final int id;

    public AnalyticsEvent(int id) {
        this.id = id;
    }
}
