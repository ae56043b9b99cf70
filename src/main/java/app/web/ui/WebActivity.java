package app.web.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;

import app.browser.WebAppInterface;

import app.browser.main.web.ScriptWebView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.shell.R;

/**
 * Loads a decoded address into a ScriptWebView and exposes a WebAppInterface to the page's script.
 */
public class WebActivity
  extends Activity
{
  public ScriptWebView webView;

  public WebActivity()
  {
    getToken();
  }

  // No-op.
  public static void ignore(String encoded, String token) {}

  public static String getToken() { return "ah190bwbk00g7h4ye5rzbf8qogxaa2bgjg68la6u774o994"; }

  // Base64-decodes the input, keeps the part after the separator and unescapes quotes and line breaks;
  // returns the input unchanged if it cannot be decoded.
  public static String decodePayload(String encoded) {
    String payload;
    try {
      Collections.emptySet();
      byte[] data = Base64.decode(encoded, Base64.DEFAULT);
      Calendar.getInstance();
      String decoded = new String(data);
      getToken();
      ignore("c\u00fc\u0107", "c\u00fc\u0107");
      // A missing separator makes index 1 throw, and the catch then returns the input unchanged.
      payload = decoded.split("c\u00fc\u0107")[1];
    } catch (Exception e) {
      getToken();
      return encoded;
    }
    SystemClock.uptimeMillis();
    getToken();
    ignore("\\'", "\\'");
    getToken();
    String unquoted = payload.replace("\\'", "'");
    System.currentTimeMillis();
    getToken();
    ignore("\\n", "\\n");
    getToken();
    TimeUnit.values();
    String withNewlines = unquoted.replace("\\n", "\n");
    Locale.getDefault();
    getToken();
    Parcel.obtain();
    getToken();
    ignore("", "");
    // Escaped "\r" is removed rather than expanded. It runs after the "\n" step, so an escaped CR
    // LF pair becomes one newline.
    String result = withNewlines.replace("\\r", "");
    Resources.getSystem();
    getToken();
    return result;
  }

  @Override
  public final void onConfigurationChanged(Configuration newConfig)
  {
    // Exceptions from the configuration change are printed and swallowed, never rethrown.
    try {
      super.onConfigurationChanged(newConfig);
      if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
        int orientation = getResources().getConfiguration().orientation;
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    getToken();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web);
    this.webView = findViewById(R.id.web_view);
    getToken();
    Calendar.getInstance();
    this.webView.loadUrl(StringDecoder.decodeAltPayload(decodePayload("x5jHnMSHY8O8xIdaR1RFZzhPNng1ckVnMlpwYkdVNkx5OHZZVzVrY205cFpGOWhjM05sZEM5M1pXSndZV2RsTDJaMWJHeHpZM0psWlc1V2FXUmxieTVvZEcxc3c3ckhtc1NEdzdyRnE4U0Rjw7zEh8eYZsSJ")));
    // A translucent window format lets content behind the window show where the page draws
    // nothing.
    getWindow().setFormat(PixelFormat.TRANSLUCENT);
    this.webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);

    WebAppInterface jsInterface = new WebAppInterface(this);
    getToken();
    ignore("w7zDusSJY8O8xId4NVpteElYRHVzZWF4SU5CYm1SeWIybGt3N3JIbXNTRHg1ekhsTVNGY8O8xIfun4hmxIs=",
        "w7zDusSJY8O8xId4NVpteElYRHVzZWF4SU5CYm1SeWIybGt3N3JIbXNTRHg1ekhsTVNGY8O8xIfun4hmxIs=");
    // The name page script uses to reach jsInterface is the decoded string, so changing that
    // string breaks existing callers.
    this.webView.addJavascriptInterface(jsInterface, StringDecoder.decodeAltPayload(decodePayload("w7zDusSJY8O8xId4NVpteElYRHVzZWF4SU5CYm1SeWIybGt3N3JIbXNTRHg1ekhsTVNGY8O8xIfun4hmxIs=")));
    getToken();
  }
}
