/*
 * Holds the activity for the page's bridge object; this class exposes no methods to the page.
 */
package app.browser;

import android.app.Activity;

/**
 * The object WebActivity's page reaches through its JS bridge.
 */
public final class WebAppInterface {
    public final Activity activity;

    public WebAppInterface(Activity activity) {
        this.activity = activity;
    }
}
