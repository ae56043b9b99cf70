/*
 * Camera preview callback that forwards one frame to the handler set by
 * CameraManager.requestPreviewFrame.
 */
package camera;

import android.hardware.Camera;
import android.os.Handler;

/**
 * Preview callback: hands the next frame to the handler that asked for it, once.
 */
public final class BufferHolder implements Camera.PreviewCallback {
  public Handler handler;
  public int message;

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    if (handler != null) {
      Camera.Size size = camera.getParameters().getPreviewSize();
      handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
      // Clearing the handler drops later frames until a new request sets it again.
      handler = null;
    }
  }
}
