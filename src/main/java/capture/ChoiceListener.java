/*
 * Decode thread of the scan. run() gives it its own looper and threadHandler, then opens
 * readyLatch so the main thread knows the handler exists. Frames arrive as decode_frame messages
 * with the width in arg1 and the height in arg2. One MultiFormatReader, given its hints once,
 * decodes them, and the outcome goes back to resultHandler. A dp message quits the looper, which
 * ends the thread.
 */
package capture;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.browser.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The decode thread: decodes the preview frames it is sent and reports to the ChoiceHandler.
 */
public final class ChoiceListener extends Thread implements Handler.Callback {
  public final CountDownLatch readyLatch = new CountDownLatch(1);
  public final Handler resultHandler;
  public final MultiFormatReader reader = new MultiFormatReader();
  public Handler threadHandler;

  public ChoiceListener(Handler resultHandler, Collection<BarcodeFormat> formats, String characterSet) {
    this.resultHandler = resultHandler;
    // Only non-null formats and charset become hints; when both are null the map is empty.
    Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    if (formats != null) {
      hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
    }
    if (characterSet != null) {
      hints.put(DecodeHintType.CHARACTER_SET, characterSet);
    }
    reader.setHints(hints);
  }

  @Override
  public void run() {
    Looper.prepare();
    threadHandler = new Handler(Looper.myLooper(), this);
    readyLatch.countDown();
    Looper.loop();
  }

  @Override
  public boolean handleMessage(Message message) {
    if (message.what == R.id.decode_frame) {
      decode((byte[]) message.obj, message.arg1, message.arg2);
      return true;
    }
    if (message.what == R.id.dp) {
      Looper.myLooper().quit();
      return true;
    }
    // Unknown messages return false and stay unhandled.
    return false;
  }

  // Decodes the luminance plane of a frame: d6 with the text, or d5 when there is no code in it.
  private void decode(byte[] data, int width, int height) {
    // The crop covers the whole frame from (0,0): for a 640x480 frame the first 307200 bytes, one
    // per pixel, are read as luminance.
    PlanarYUVLuminanceSource source =
        new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
    Message message;
    try {
      Result result = reader.decodeWithState(bitmap);
      message = Message.obtain(resultHandler, R.id.d6, result.getText());
    } catch (ReaderException e) {
      message = Message.obtain(resultHandler, R.id.d5);
    } finally {
      // reset runs after success and failure alike, so state from one frame does not carry into
      // the next.
      reader.reset();
    }
    message.sendToTarget();
  }
}
