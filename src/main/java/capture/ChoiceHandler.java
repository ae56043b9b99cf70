/*
 * Main-thread side of the scan loop. The constructor starts the decode thread and the preview and
 * asks for one frame. Each frame goes to that thread, which replies d6 with the text or d5 when it
 * found nothing. On d5 another frame is requested; on d6 the text goes to onDecoded and no further
 * frames are asked for.
 */
package capture;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import camera.CameraManager;

import com.browser.R;
import com.google.zxing.BarcodeFormat;

import util.ActivityCallback;

import java.util.Collection;

/**
 * Runs the scan on the main thread: starts the decode thread and the preview, feeds frames to the
 * decoder and hands a decoded text to the screen.
 */
public final class ChoiceHandler extends Handler {
  public static final int PREVIEW = 1;
  public static final int SUCCESS = 2;
  public static final int DONE = 3;

  public final ActivityCallback activity;
  public final ChoiceListener worker;
  public int state;

  // formats and characterSet may be null: every format, and the charset guessed.
  public ChoiceHandler(ActivityCallback activity, Collection<BarcodeFormat> formats, String characterSet) {
    // Replies are handled on the main looper, so onDecoded runs on the UI thread.
    super(Looper.getMainLooper());
    this.activity = activity;
    worker = new ChoiceListener(this, formats, characterSet);
    worker.start();
    state = PREVIEW;
    CameraManager.instance.startPreview();
    requestFrame();
  }

  @Override
  public void handleMessage(Message message) {
    if (message.what == R.id.d6) {
      state = SUCCESS;
      activity.onDecoded((String) message.obj);
    } else if (message.what == R.id.d5) {
      state = PREVIEW;
      requestFrame();
    }
  }

  // The next preview frame goes to the decode thread.
  private void requestFrame() {
    try {
      // The worker assigns threadHandler in run before it opens the latch, so waiting here keeps a
      // null handler from reaching the camera.
      worker.readyLatch.await();
    } catch (InterruptedException e) {
      // continue
    }
    CameraManager.instance.requestPreviewFrame(worker.threadHandler, R.id.decode_frame);
  }
}
