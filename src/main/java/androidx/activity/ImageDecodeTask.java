/*
 * Decodes a barcode from the image file the scan screen picked, off the UI thread, and reports the
 * outcome back on it. A kind-12 task reads activity.selectedPath, decodes it and posts a new
 * kind-13 task carrying the text through runOnUiThread. That task dismisses
 * activity.progressDialog, then either hands the text to onDecoded or shows a short failure Toast.
 * So selectedPath must be set and the progress dialog showing before a kind-12 task runs.
 */
package androidx.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import app.browser.main.scan.activity.CameraActivity;

import com.browser.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;

/**
 * Tasks of the scan screen. Kind 12 (background) decodes the picked image file, kind 13 (UI thread)
 * closes the progress dialog and hands on the decoded text, or shows that there was none.
 */
public final class ImageDecodeTask implements Runnable {
  public final int kind;
  public final CameraActivity activity;
  // Kind 13: the decoded text, null when nothing was decoded.
  public String text;

  public ImageDecodeTask(int kind, CameraActivity activity) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public void run() {
    switch (kind) {
      case 12: {
        ImageDecodeTask outcome = new ImageDecodeTask(13, activity);
        outcome.text = decodeImage(activity.selectedPath);
        // The dialog and Toast work must run on the main thread, while a kind-12 task runs in the
        // background.
        activity.runOnUiThread(outcome);
        return;
      }
      case 13: {
        activity.progressDialog.dismiss();
        if (text != null) {
          activity.onDecoded(text);
        } else {
          Toast.makeText(activity, R.string.scan_failed, Toast.LENGTH_SHORT).show();
        }
        return;
      }
    }
  }

  // The text of the code in the image file, or null when the file has none or cannot be read.
  private static String decodeImage(String path) {
    try (FileInputStream in = new FileInputStream(path)) {
      Bitmap bitmap = BitmapFactory.decodeStream(in);
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      // One ARGB int per pixel, row by row; a 640×480 image gives 307200 entries.
      int[] pixels = new int[width * height];
      bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
      RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
      return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    } catch (Exception e) {
      return null;
    }
  }
}
