/*
 * Shares one static Camera across instances. openDriver opens it and attaches the preview surface,
 * startPreview starts it once, and requestPreviewFrame arms the one-shot BufferHolder so that the
 * next frame reaches a handler. Requests made while not previewing are dropped, so ChoiceHandler
 * starts the preview before it asks for its first frame.
 */
package camera;

import android.app.Application;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the camera of the scan screen: opens it, runs the preview and hands out preview frames.
 */
public final class CameraManager {
  public static CameraManager instance;
  public static Camera camera;

  public final Application application;
  // Each request gets one frame; the next frame is asked for after the decode.
  public final boolean oneShotCallback = true;
  public final BufferHolder bufferHolder = new BufferHolder();
  public final FrameHolder frameHolder = new FrameHolder();
  public boolean previewing;

  public CameraManager(Application application) {
    this.application = application;
  }

  // Opens the camera if it is not open yet and shows its preview on the surface.
  public void openDriver(SurfaceHolder holder) throws IOException {
    if (camera == null) {
      camera = Camera.open();
    }
    // setPreviewDisplay can throw IOException, which passes to the caller.
    camera.setPreviewDisplay(holder);
  }

  public void startPreview() {
    if (camera != null && !previewing) {
      camera.startPreview();
      // The flag keeps a second call from restarting a running preview.
      previewing = true;
    }
  }

  // The next preview frame goes to the handler as message `message` (arg1 width, arg2 height, obj bytes).
  public void requestPreviewFrame(Handler handler, int message) {
    if (camera != null && previewing) {
      bufferHolder.handler = handler;
      bufferHolder.message = message;
      camera.setOneShotPreviewCallback(bufferHolder);
    }
  }
}
