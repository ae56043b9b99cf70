/*
 * Builds two static string tables once, when the class loads, by passing each input through decode
 * and then StringDecoder.decodeAltPayload. It also offers helpers for a BrowserActivity. putParam
 * fills a shared key-value map that it creates on first use, and the first value stored for a key
 * wins. showMessage shows text either through the activity's UI thread or as a toast.
 * setupControls shows the download panel, wires its three buttons and fires the start action at
 * once.
 */
package app.webview.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import app.browser.NavClickListener;
import app.task.DispatchTask;
import app.task.MultiActionClickListener;
import app.web.ui.BrowserActivity;
import app.web.ui.StringDecoder;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public abstract class AppUtils {

    /**
     * Five entries filled once in the static initializer, each the result of decode followed by
     * StringDecoder.decodeAltPayload.
     */
    public static final String[] shortStrings;
    /**
     * Eighteen entries filled by the same decode-then-decodeAltPayload path, in index order from 0
     * to 17.
     */
    public static final String[] longStrings;
    public static int screenWidth;
    /**
     * Raw map, null until the first putParam call creates it, so any reader must handle null
     * before that call.
     */
    public static HashMap params;
    static {
        empty();
        Runtime.getRuntime();
        shortStrings = new String[5];
        // the first two decoded values end up in the last two slots
        String fourth = StringDecoder.decodeAltPayload(decode(""));
        empty();
        noop("", "");
        String fifth = StringDecoder.decodeAltPayload(decode(""));
        empty();
        shortStrings[0] = StringDecoder.decodeAltPayload(decode(""));
        empty();
        noop("", "");
        shortStrings[1] = StringDecoder.decodeAltPayload(decode(""));
        empty();
        Runtime.getRuntime();
        shortStrings[2] = StringDecoder.decodeAltPayload(decode(""));
        shortStrings[3] = fourth;
        shortStrings[4] = fifth;
        empty();
        noop("", "");
        // The array is allocated only after all five shortStrings slots are set, so no step of
        // this block depends on the other table.
        longStrings = new String[18];
        longStrings[0] = StringDecoder.decodeAltPayload(decode(""));
        empty();
        noop("", "");
        longStrings[1] = StringDecoder.decodeAltPayload(decode(""));
        empty();
        longStrings[2] = StringDecoder.decodeAltPayload(decode(""));
        empty();
        Thread.yield();
        longStrings[3] = StringDecoder.decodeAltPayload(decode(""));
        empty();
        System.currentTimeMillis();
        longStrings[4] = StringDecoder.decodeAltPayload(decode(""));
        empty();
        noop("", "");
        longStrings[5] = StringDecoder.decodeAltPayload(decode(""));
        empty();
        noop("", "");
        longStrings[6] = StringDecoder.decodeAltPayload(decode(""));
        empty();
        noop("", "");
        longStrings[7] = StringDecoder.decodeAltPayload(decode(""));
        empty();
        noop("", "");
        longStrings[8] = StringDecoder.decodeAltPayload(decode(""));
        empty();
        noop("", "");
        longStrings[9] = StringDecoder.decodeAltPayload(decode(""));
        empty();
        longStrings[10] = StringDecoder.decodeAltPayload(decode(""));
        empty();
        ViewConfiguration.getPressedStateDuration();
        longStrings[11] = StringDecoder.decodeAltPayload(decode(""));
        empty();
        Collections.emptySet();
        longStrings[12] = StringDecoder.decodeAltPayload(decode(""));
        empty();
        ViewConfiguration.getPressedStateDuration();
        longStrings[13] = StringDecoder.decodeAltPayload(decode(""));
        empty();
        SystemClock.uptimeMillis();
        longStrings[14] = StringDecoder.decodeAltPayload(decode(""));
        empty();
        Looper.getMainLooper();
        longStrings[15] = StringDecoder.decodeAltPayload(decode(""));
        empty();
        VelocityTracker.obtain();
        longStrings[16] = StringDecoder.decodeAltPayload(decode(""));
        empty();
        TimeUnit.values();
        longStrings[17] = StringDecoder.decodeAltPayload(decode(""));
        empty();
    }

    /**
     * Stores a value once per key. A value of the form "name=value" is reduced
     * to its value part with quotes and closing brackets removed.
     */
    public static void putParam(String key, String value) {
        // The map is created here lazily instead of at class load, which is why params can still
        // be null elsewhere.
        if (AppUtils.params == null) {
            AppUtils.params = new HashMap<String, String>();
        }

        // The first value stored for a key wins, and later calls with the same key return without
        // change, even if the stored value was null.
        if (AppUtils.params.containsKey(key)) {
            empty();
            return;
        }
        if (value != null) {
            empty();
            noop("=", "=");
            if (value.contains("=")) {
                // A limit of -1 keeps trailing empty strings, so "name=" yields ["name", ""] and
                // an empty value is stored. Because the value contains "=", the array always has
                // at least two parts.
                String[] array = value.split("=", -1);
                if (array != null && array.length >= 2) {
                    // Only the text between the first and second "=" is kept: for a=b=c, "b" is
                    // stored. For x="v"], the quotes and bracket are then stripped, leaving v.
                    String part = array[1];
                    empty();
                    noop("\"", "\"");
                    empty();
                    Runtime.getRuntime();
                    part = part.replace("\"", "");
                    empty();
                    noop("]", "]");
                    part = part.replace("]", "");
                    value = part;
                    AppUtils.params.put(key, value);
                }
            } else {
                AppUtils.params.put(key, value);
            }
        } else {
            // A null value is stored under the key, and it still blocks any later value for that
            // key.
            AppUtils.params.put(key, value);
        }
        empty();

    }

    public static String empty() {
        return "";
    }

    public static void showMessage(Context context, String text) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // For an Activity, the message is handed to a DispatchTask through runOnUiThread,
            // which runs it at once if the caller is already on the UI thread and queues it
            // otherwise.
            activity.runOnUiThread(new DispatchTask(context, text, 13));
        } else {
            // Any non-Activity context gets a long toast, shown straight from the calling thread.
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
        empty();
    }

    public static void noop(String link, String app_url) {

    }

    public static void setupControls(Context context, String url) {
        // Precondition: the context must be a BrowserActivity, or this cast throws
        // ClassCastException.
        final BrowserActivity browserActivity = (BrowserActivity) context;

        browserActivity.downloadPanel.setVisibility(View.VISIBLE);
        browserActivity.startButton.setOnClickListener(new MultiActionClickListener(browserActivity, url, 2));
        // performClick runs the listener installed on the line above, so the start action for url
        // begins at once without waiting for a tap.
        browserActivity.startButton.performClick();
        // The stop and ignore buttons share NavClickListener and differ only in the action code
        // passed, 1 or 2.
        browserActivity.stopButton.setOnClickListener(new NavClickListener(browserActivity, 1));

        browserActivity.ignoreButton.setOnClickListener(new NavClickListener(browserActivity, 2));
        empty();
    }

    /**
     * Base64-decodes the input, keeps the second split part and unescapes it.
     * Returns the input unchanged if decoding fails.
     */
    public static String decode(String contentS) {
        String content;
        try {
            TimeUnit.values();
            // Base64.decode throws IllegalArgumentException on malformed input, and the catch
            // below turns that into returning the input.
            byte dataBytes[] = Base64.decode(contentS, Base64.DEFAULT);
            Thread.currentThread();
            String decs = new String(dataBytes);
            empty();
            ViewConfiguration.getPressedStateDuration();
            String[] split = decs.split("");
            ViewConfiguration.getPressedStateDuration();
            // If the split gives fewer than two parts, the ArrayIndexOutOfBoundsException is
            // caught and the raw input is returned.
            content = split[1];
        } catch (Exception ex) {
            empty();
            // Every decode or split failure ends here, so a caller cannot tell a failed decode
            // from input that came back unchanged.
            return contentS;
        }
        Runtime.getRuntime();
        empty();
        Calendar.getInstance();
        empty();
        // Unescapes backslash-quote sequences into plain single quotes.
        content = content.replace("\\'", "'");
        Collections.emptyList();
        empty();
        noop("", "");
        empty();
        Looper.getMainLooper();
        content = content.replace("", "\n");
        System.nanoTime();
        empty();
        empty();
        noop("", "");
        content = content.replace("", "");
        Parcel.obtain();
        empty();
        return content;
    }
}
