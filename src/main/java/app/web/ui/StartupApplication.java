/*
 * Publishes the running Application through a static field set in onCreate, and holds two static
 * flags that other classes read and write.
 */
package app.web.ui;

import android.app.Application;

/**
 * The application named in the manifest; the configurators read their settings through it.
 */
public class StartupApplication extends Application {
    public static StartupApplication instance;
    // Written by the page bridge (JsBridge.getSource) and by fullscreen video.
    public static boolean enabled;
    public static boolean ready;

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until onCreate runs.
        instance = this;
    }
}
