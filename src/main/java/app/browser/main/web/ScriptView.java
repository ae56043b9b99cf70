/*
 * Provides a BaseWebView subclass whose constructor only calls the superclass, plus a static
 * decoder that Base64-decodes text, keeps the part after a fixed separator and undoes three
 * escapes.
 */
package app.browser.main.web;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Base64;

import task.BaseWebView;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ScriptView extends BaseWebView {

    public ScriptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getMarker();
    }

    /**
     * Returns a constant; every caller here discards the result.
     */
    public static String getMarker() {
        return "pkgjbvi2clnwf13xzdzd4qcqgpuh6rc9z2q";
    }
    public static void logPair(String value, String sink) {}

    // Base64-decodes the text, keeps the part after the separator and unescapes it; returns the input on failure.
    public static String decodeText(String text) {
        String encodedText;
        try {
            byte[] decodedBytes = Base64.decode(text, Base64.DEFAULT);
            TimeUnit.values();
            String decodedText = new String(decodedBytes);
            getMarker();
            Collections.emptySet();
            String[] parts = decodedText.split("b\u01da\u0113");
            System.currentTimeMillis();
            // With no text after the separator this throws, and the catch returns the input
            // unchanged.
            encodedText = parts[1];
        } catch (Exception e) {
            getMarker();
            return text;
        }
        getMarker();
        logPair("\\'", "\\'");
        getMarker();
        // The unescapes run in order: \' becomes ', the two characters \n become a newline, and \r
        // is removed; a\nb\r gives a, a newline, then b.
        encodedText = encodedText.replace("\\'", "'");
        Resources.getSystem();
        getMarker();
        logPair("\\n", "\\n");
        getMarker();
        logPair("\n", "\n");
        encodedText = encodedText.replace("\\n", "\n");
        getMarker();
        logPair("\\r", "\\r");
        getMarker();
        Locale.getDefault();
        encodedText = encodedText.replace("\\r", "");
        Thread.currentThread();
        getMarker();
        return encodedText;
    }
}
