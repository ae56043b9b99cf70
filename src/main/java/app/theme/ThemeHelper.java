/*
 * Static theme values and helpers shared by the screens and web views.
 */
package app.theme;

import android.app.Activity;

public final class ThemeHelper {
    // Text zoom of the web views, in percent.
    public static int textZoom = 100;

    private ThemeHelper() {
    }

    // Tints the status bar with the page colour.
    public static void applyPageColor(Activity activity, int color) {
        // The colour is an ARGB int, such as the result of Color.parseColor.
        activity.getWindow().setStatusBarColor(color);
    }
}
