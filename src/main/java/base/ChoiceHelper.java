/*
 * Keeps a final reference to the Activity passed in at construction.
 */
package base;

import android.app.Activity;

/**
 * The scan screen's helper object; it holds the screen it belongs to.
 */
public final class ChoiceHelper {
  public final Activity activity;

  public ChoiceHelper(Activity activity) {
    this.activity = activity;
  }
}
