/*
 * Gives each scan-screen button one action, chosen by the kind fixed at construction; any kind
 * other than 0 and 1 opens the image picker.
 */
package listener;

import android.content.Intent;
import android.view.View;

import app.browser.main.scan.activity.CameraActivity;

/**
 * Buttons of the scan screen. Kind 0 goes back, kind 1 toggles the flash, kind 2 picks an image.
 */
public final class ClickListener implements View.OnClickListener {
  public final CameraActivity activity;
  public final int kind;

  public ClickListener(CameraActivity activity, int kind) {
    this.activity = activity;
    this.kind = kind;
  }

  @Override
  public void onClick(View view) {
    switch (kind) {
      case 0: {
        activity.finish();
        return;
      }
      case 1: {
        activity.flashOn = !activity.flashOn;
        activity.toggleFlash();
        return;
      }
      default: {
        // The picked image comes back to CameraActivity.onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any image MIME type may be picked.
        intent.setType("image/*");
        // Request code 100 identifies this pick when the result comes back.
        activity.startActivityForResult(intent, 100);
        return;
      }
    }
  }
}
