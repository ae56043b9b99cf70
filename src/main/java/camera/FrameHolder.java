/*
 * Auto-focus callback that puts the result, boxed as a Boolean, into one message to frameHandler,
 * then clears the handler so later results are dropped until it is set again.
 */
package camera;

import android.hardware.Camera;
import android.os.Handler;

/**
 * Auto-focus callback: tells the handler that asked for it whether focusing succeeded, once.
 */
public final class FrameHolder implements Camera.AutoFocusCallback {
  public Handler frameHandler;
  public int frameMessage;

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    if (frameHandler != null) {
      frameHandler.obtainMessage(frameMessage, success).sendToTarget();
      frameHandler = null;
    }
  }
}
