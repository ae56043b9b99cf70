package app.web.ui;

import android.content.res.Resources;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Static decoding helpers, with the same steps as the activities' decodePayload but a different
 * separator in each.
 */
public class StringDecoder
{
  public StringDecoder() {
    getToken();
  }

  // No-op.
  public static void ignore(String encoded, String token) {}

  public static String getToken() { return "rkvjmlbp1ynz08s8oy170"; }

  // Base64-decodes the input, keeps the part after the separator and unescapes quotes and line breaks;
  // returns the input unchanged if it cannot be decoded.
  public static String decodePayload(String encoded) {
    String payload;
    try {
      byte[] data = Base64.decode(encoded, Base64.DEFAULT);
      Thread.currentThread();
      String decoded = new String(data);
      getToken();
      ignore("ae\u0103", "ae\u0103");
      // Text past a second separator is discarded, and an input with no separator comes back
      // unchanged from the catch.
      String[] parts = decoded.split("ae\u0103");
      Collections.emptyList();
      payload = parts[1];
    } catch (Exception e) {
      getToken();
      return encoded;
    }
    Resources.getSystem();
    getToken();
    Runtime.getRuntime();
    getToken();
    ignore("'", "'");
    String unquoted = payload.replace("\\'", "'");
    Runtime.getRuntime();
    getToken();
    ignore("\\n", "\\n");
    getToken();
    ignore("\n", "\n");
    String withNewlines = unquoted.replace("\\n", "\n");
    ViewConfiguration.getLongPressTimeout();
    getToken();
    ignore("\\r", "\\r");
    getToken();
    Resources.getSystem();
    String result = withNewlines.replace("\\r", "");
    Thread.currentThread();
    getToken();
    return result;
  }

  // Same as decodePayload, with a different separator.
  public static String decodeAltPayload(String encoded) {
    // Callers pass in the output of their own decodePayload, so each string is unwrapped twice,
    // once per separator.
    String payload;
    try {
      ViewConfiguration.getPressedStateDuration();
      byte[] data = Base64.decode(encoded, Base64.DEFAULT);
      Locale.getDefault();
      String decoded = new String(data);
      getToken();
      Looper.getMainLooper();
      // split takes a regex, but none of these characters are special, so the separator matches
      // literally.
      String[] parts = decoded.split("\u00fa\u01da\u0103");
      System.currentTimeMillis();
      payload = parts[1];
    } catch (Exception e) {
      getToken();
      return encoded;
    }
    getToken();
    Resources.getSystem();
    getToken();
    ignore("'", "'");
    String unquoted = payload.replace("\\'", "'");
    Looper.getMainLooper();
    getToken();
    ignore("\\n", "\\n");
    getToken();
    TimeUnit.values();
    String withNewlines = unquoted.replace("\\n", "\n");
    getToken();
    ignore("\\r", "\\r");
    getToken();
    Runtime.getRuntime();
    // This runs after the "\n" expansion, so an escaped CR LF pair comes out as a single newline.
    String result = withNewlines.replace("\\r", "");
    Locale.getDefault();
    getToken();
    return result;
  }
}
