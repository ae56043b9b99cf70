/*
 * Extends the imported WebView so its inner view is clickable and sends touches to a
 * TouchListener. It also offers decodeScript, a static decoder that Base64-decodes text, keeps the
 * part after a fixed separator and undoes three escapes.
 */
package app.browser.main.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import task.TouchListener;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ScriptWebView extends WebView {

    public static String getMarker() {
        return "fihxlwg4vulr9o";
    }
    public static void logPair(String value, String sink) {}

    @SuppressLint("SetJavaScriptEnabled")
    public ScriptWebView(Context context, AttributeSet set) {
        super(context, set);
        // Both settings go to the view returned by getView(), not to this object.
        getView().setClickable(true);
        getView().setOnTouchListener(new TouchListener(3, ScriptWebView.this));
        getMarker();
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes it; returns the input on failure.
    public static String decodeScript(String text) {
        String encodedText;
        try {
            Locale.getDefault();
            byte[] data = Base64.decode(text, Base64.DEFAULT);
            Resources.getSystem();
            String decoded = new String(data);
            getMarker();
            Parcel.obtain();
            // With no text after the separator, parts[1] below throws and the catch returns the
            // input unchanged.
            String[] parts = decoded.split("ca\u0113");
            Parcel.obtain();
            encodedText = parts[1];
        } catch (Exception e) {
            getMarker();
            return text;
        }
        getMarker();
        TimeUnit.values();
        getMarker();
        logPair("'", "'");
        // The escapes are undone in order: \' to ', the two characters \n to a newline, and \r
        // removed, so it\'s\r gives it's.
        encodedText = encodedText.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        getMarker();
        SystemClock.elapsedRealtime();
        getMarker();
        VelocityTracker.obtain();
        encodedText = encodedText.replace("\\n", "\n");
        TimeUnit.values();
        getMarker();
        getMarker();
        logPair("", "");
        encodedText = encodedText.replace("\\r", "");
        ViewConfiguration.getLongPressTimeout();
        getMarker();
        return encodedText;
    }

}
