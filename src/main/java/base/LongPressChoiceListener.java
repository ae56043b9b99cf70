/*
 * Activity base that hands a decoded text back to its caller under EXTRA_TEXT and closes.
 */
package base;

import android.app.Activity;
import android.content.Intent;

import util.ActivityCallback;

/**
 * Base of the scan screen: a decoded text becomes the screen's result and the screen closes.
 */
public class LongPressChoiceListener extends Activity implements ActivityCallback {
  // Extra of the result intent that carries the decoded text.
  public static final String EXTRA_TEXT = "text";

  @Override
  public void onDecoded(String text) {
    Intent data = new Intent();
    data.putExtra(EXTRA_TEXT, text);
    // The result must be set before finish() for the caller to receive it.
    setResult(RESULT_OK, data);
    finish();
  }
}
