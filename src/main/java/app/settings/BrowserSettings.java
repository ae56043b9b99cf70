/*
 * Holds process-wide static settings, read as web views and screens are built, plus two storage
 * helpers. A change to a field affects only code that reads it afterwards; Popup, for example,
 * reads userAgent and cacheEnabled only in its constructor.
 */
package app.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's baked configuration: static settings read by the screens, clients and configurators.
 */
public final class BrowserSettings {
    // The page the main screen opens and the loading panel goes back to.
    public static String homeUrl = "file:///android_asset/home.html";
    // false: the X5 engine (SwipeWebView); true: the system WebView (TouchWebView).
    public static boolean useSystemWebView = false;
    public static SharedPreferences prefs;
    // Empty keeps the engine's own user agent.
    public static String userAgent = "";
    public static boolean cacheEnabled = true;
    public static boolean customViewDisabled = false;
    /**
     * Compared in ViewState to choose landscape or portrait when a fullscreen video closes.
     */
    public static String orientation = "";
    public static boolean fullscreen = false;
    public static boolean showFullscreenPopup = false;
    public static boolean imageMenuEnabled = true;
    // Comma-separated; when set, main-view web links that match none of them open outside.
    public static String externalUrlKeywords = "";
    // A colour such as "#3F51B5"; empty reads the page colour instead.
    public static String themeColor = "";
    public static String injectedJs = "";
    public static boolean skipDefaultJs = false;
    public static boolean extraJsEnabled = false;
    public static boolean hideOnClick = false;

    private BrowserSettings() {
    }

    // Writes the Base64 payload's bytes to the file at path.
    public static void saveBase64(String payload, String path) throws IOException {
        // Base64.DEFAULT accepts line breaks in the payload; malformed input throws
        // IllegalArgumentException, not IOException.
        byte[] data = Base64.decode(payload, Base64.DEFAULT);
        // An existing file at path is overwritten.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }

    // Makes the folder that saved images go to and returns it.
    public static File prepare(Activity activity) {
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // mkdirs returns false when the folder already exists, and its result is ignored either
        // way.
        folder.mkdirs();
        return folder;
    }
}
