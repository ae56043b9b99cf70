/*
 * Runs a camera preview screen with a flash toggle and a gallery-image path. onCreate builds the
 * shared CameraManager once and wires three clickable views. onResume opens the camera driver on
 * the preview surface, or registers for surfaceCreated to do it later. onPause turns the flash
 * off, stops the preview, shuts down the capture worker thread and releases the camera. The
 * surfaceReady flag, shared by the lifecycle methods and the SurfaceHolder callbacks, decides
 * whether the driver opens in onResume or in surfaceCreated. A picked image is looked up in the
 * media store and handed to a background ImageDecodeTask behind a progress dialog.
 */
package app.browser.main.scan.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ImageDecodeTask;

import base.ChoiceHelper;
import base.LongPressChoiceListener;

import util.ActivityCallback;
import util.TaskExecutor;

import app.browser.main.scan.view.PreviewView;
import app.web.ui.StringDecoder;

import camera.CameraManager;
import camera.BufferHolder;
import camera.FrameHolder;
import camera.ReflectUtils;

import capture.ChoiceHandler;
import capture.ChoiceListener;

import listener.ClickListener;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;

import com.browser.R;

/**
 * Camera preview screen with a flash toggle; it can also take an image picked from the gallery.
 */
public class CameraActivity extends LongPressChoiceListener
    implements SurfaceHolder.Callback, ActivityCallback {
  /**
   * Returns a constant; every caller here discards the result.
   */
  public static String getMarker() {
    return "";
  }
  /**
   * Empty body, so calls to it have no effect.
   */
  public static void logPair(String value, String sink) {}

  /**
   * True between surfaceCreated and surfaceDestroyed; onResume reads it to choose between opening
   * the driver now and waiting for the callback.
   */
  public boolean surfaceReady;
  /**
   * Created only after the driver opens; onPause marks it DONE, stops its worker and nulls it, so
   * a later open builds a fresh one.
   */
  public ChoiceHandler captureHandler;

  /**
   * toggleFlash reads this but never flips it, so callers must set it first, as onPause does.
   */
  public boolean flashOn = false;
  public TextView statusText;
  public RelativeLayout leftButton;
  public RelativeLayout flashToggle;
  public PreviewView previewView;
  /**
   * Value read from the media store for the last picked image, or null when the lookup failed; set
   * before the decode task starts.
   */
  public String selectedPath;
  public boolean resumed;
  public ProgressDialog progressDialog;
  public final ChoiceHelper helper = new ChoiceHelper(this);

  // Base64-decodes the text, keeps the part after the separator and unescapes it; returns the input on failure.
  public static String decodeText(String text) {
    String encodedText;
    try {
      byte[] data = Base64.decode(text, Base64.DEFAULT);
      VelocityTracker.obtain();
      String decoded = new String(data);
      getMarker();
      logPair("", "");
      String[] parts = decoded.split("");
      Collections.emptySet();
      // A decoded text with no second part throws here, and the catch returns the input unchanged.
      encodedText = parts[1];
    } catch (Exception e) {
      getMarker();
      return text;
    }
    getMarker();
    SystemClock.uptimeMillis();
    getMarker();
    Thread.currentThread();
    encodedText = encodedText.replace("\\'", "'");
    getMarker();
    getMarker();
    logPair("\n", "\n");
    encodedText = encodedText.replace("", "\n");
    System.currentTimeMillis();
    getMarker();
    logPair("", "");
    getMarker();
    logPair("", "");
    encodedText = encodedText.replace("", "");
    System.nanoTime();
    getMarker();
    return encodedText;
  }

  public CameraActivity() {
    getMarker();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.ab);
    boolean hasSurface = false;

    Application application = getApplication();
    // CameraManager.instance is static, so it is built on the first creation and reused by later
    // instances of this activity.
    if (CameraManager.instance == null) {
      CameraManager.instance = new CameraManager(application);
    }

    previewView = findViewById(R.id.e_);
    leftButton = findViewById(R.id.dt);
    flashToggle = findViewById(R.id.du);
    statusText = findViewById(R.id.e7);
    // Each view gets its own ClickListener, told apart by the integer 0, 1 or 2.
    leftButton.setOnClickListener(new ClickListener(CameraActivity.this,0));
    flashToggle.setOnClickListener(new ClickListener(CameraActivity.this,1));
    statusText.setOnClickListener(new ClickListener(CameraActivity.this,2));
    // hasSurface is always false here, so the first onResume registers the surface callback
    // instead of opening the driver.
    surfaceReady = hasSurface;
    getMarker();
  }

  /**
   * Applies flashOn to the camera: swaps the toggle's background and sets either a decoded flash
   * mode or "off".
   */
  public final void toggleFlash(){
    // Opens the default camera when none is held, for example after onPause released it.
    if (CameraManager.camera == null) {
      CameraManager.camera = Camera.open();
    }
    Camera camera = CameraManager.camera;
    Camera.Parameters parameters;
    if (flashOn) {
      flashToggle.setBackground(getResources().getDrawable(R.drawable.ay));
      parameters = camera.getParameters();
      getMarker();
      Resources.getSystem();
      parameters.setFlashMode(StringDecoder.decodeAltPayload(decodeText("")));
    } else {
      flashToggle.setBackground(getResources().getDrawable(R.drawable.b3));
      parameters = camera.getParameters();
      getMarker();
      logPair("off", "off");
      parameters.setFlashMode("off");
    }
    // The whole parameter set is written back; changing the returned object alone does not reach
    // the camera.
    camera.setParameters(parameters);
    getMarker();
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
    // Only request code 100 with RESULT_OK is handled; every other result goes straight to the
    // superclass.
    if (resultCode == RESULT_OK && requestCode == 100) {
      // Resolve the picked document or media item to a value from the media store.
      Uri uri = imageReturnedIntent.getData();
      String file = null;
      try {
        // Document URIs carry an id such as "image:42"; other URIs use their last path segment, so
        // ".../media/42" gives "42".
        String id = DocumentsContract.isDocumentUri(this, uri)
            ? DocumentsContract.getDocumentId(uri) : uri.getLastPathSegment();
        getMarker();
        ViewConfiguration.getPressedStateDuration();
        String[] parts = id.split(":");
        if (parts != null) {
          // "image:42" keeps "42"; an id without a colon is kept whole.
          id = parts.length > 1 ? parts[1] : parts[0];
          String[] projection = new String[1];
          getMarker();

          logPair("", "");
          projection[0] = StringDecoder.decodeAltPayload(decodeText(""));
          getMarker();
          System.currentTimeMillis();
          String selection = StringDecoder.decodeAltPayload(decodeText(""));
          // The id is passed as a selection argument, not joined into the selection text.
          Cursor imageCursor =
              getContentResolver()
                  .query(
                      MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                      projection,
                      selection,
                      new String[] {id},
                      null);
          int columnIndex = imageCursor.getColumnIndex(projection[0]);
          // An empty cursor yields null instead of throwing.
          String path = imageCursor.moveToFirst() ? imageCursor.getString(columnIndex) : null;
          imageCursor.close();
          file = path;
        }
      } catch (Exception e) {

      }

      // Any failure in the lookup, such as a null cursor, leaves this null, and the dialog and
      // decode task still start.
      selectedPath = file;
      // The dialog is created once and reused for later picks; it cannot be dismissed by the user.
      if (progressDialog == null) {
        progressDialog = new ProgressDialog(CameraActivity.this);
      }
      getMarker();
      logPair("", "");
      progressDialog.setMessage(StringDecoder.decodeAltPayload(decodeText("")));
      progressDialog.setCancelable(false);
      progressDialog.show();

      // The task gets this activity and runs on the shared executor; nothing here dismisses the
      // dialog.
      TaskExecutor.getInstance().execute(new ImageDecodeTask(12, this));
    }

    super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    getMarker();
  }

  @Override
  public final void onResume() {
    super.onResume();

    SurfaceView surfaceView = this.findViewById(R.id.dx);
    SurfaceHolder surfaceHolder = surfaceView.getHolder();
    // The labeled block lets a failed openDriver skip creating the handler while the code after
    // the block still runs.
    openCamera: {
      if (surfaceReady) {
        try {
          CameraManager.instance.openDriver(surfaceHolder);
        } catch (IOException | RuntimeException ioe) {
          break openCamera;
        }
        if (captureHandler == null) {
          captureHandler = new ChoiceHandler(this, null, null);
        }
      } else {
        // No surface yet, so opening is left to surfaceCreated.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
      }
    }
    getMarker();
    ((AudioManager) getSystemService(StringDecoder.decodeAltPayload(decodeText("")))).getRingerMode();
    // Set even when opening the driver failed.
    resumed = true;
    getMarker();
  }

  @Override
  public final void onPause() {
    super.onPause();

    // flashOn is cleared first, so toggleFlash writes "off" before the camera is released below.
    if(flashOn){
      flashOn = !flashOn;
      toggleFlash();
    }
    if (captureHandler != null) {
      captureHandler.state = ChoiceHandler.DONE;
      // Stop the preview and clear the pending callbacks.
      CameraManager manager = CameraManager.instance;
      Camera camera = CameraManager.camera;
      // Teardown runs only when a camera is held and the manager reports an active preview.
      if (camera != null && manager.previewing) {
        // The per-frame callback is cleared only when the manager is not using a one-shot
        // callback.
        if (!manager.oneShotCallback) {
          camera.setPreviewCallback(null);
        }
        CameraManager.camera.stopPreview();
        BufferHolder bufferHolder = manager.bufferHolder;
        bufferHolder.handler = null;
        bufferHolder.message = 0;
        FrameHolder frame = manager.frameHolder;
        frame.frameHandler = null;
        frame.frameMessage = 0;
        manager.previewing = false;
      }
      // Wait for the worker thread to be ready, ask it to quit and join it.
      ChoiceListener choiceListener = captureHandler.worker;
      try {
        // The latch makes sure threadHandler exists before the message is sent; an interrupt is
        // ignored and shutdown goes on.
        choiceListener.readyLatch.await();
      } catch (InterruptedException ie) {
        // continue
      }
      // Sends message id R.id.dp to the worker's handler; join then blocks until that thread ends.
      Message.obtain(choiceListener.threadHandler, R.id.dp).
          sendToTarget();
      try {
        choiceListener.join();
      } catch (InterruptedException ie) {
        // continue
      }
      // Drops queued messages with these two ids so none reaches the handler after it is
      // discarded.
      captureHandler.removeMessages(R.id.d6);
      captureHandler.removeMessages(R.id.d5);
      captureHandler = null;


    }
    // Release the camera.
    if (CameraManager.camera != null) {
      Object receiver = ReflectUtils.receiver;
      // The reflective call with false runs only when a receiver was set up.
      if (receiver != null) {
        Object[] args = {Boolean.FALSE};
        Method method = ReflectUtils.method;
        System.currentTimeMillis();
        ReflectUtils.invoke(method, receiver, args);
      }
      // Runs on every pause, including when no capture handler was started; nulling lets
      // toggleFlash or the next open start over.
      CameraManager.camera.release();
      CameraManager.camera = null;
    }
    getMarker();
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();

    getMarker();
  }

  @Override
  public final void surfaceCreated(SurfaceHolder holder) {
    // surfaceReady is set before opening, so a failed open still marks the surface ready and the
    // next onResume tries again.
    if (!surfaceReady) {
      surfaceReady = true;
      try {
        CameraManager.instance.openDriver(holder);
      } catch (IOException | RuntimeException ioe) {
        getMarker();
        return;
      }
      if (captureHandler == null) {
        captureHandler = new ChoiceHandler(this, null, null);
      }
    }
    getMarker();
  }

  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    getMarker();
  }

  @Override
  public final void surfaceDestroyed(SurfaceHolder holder) {
    // The next onResume will register the surface callback again.
    surfaceReady = false;
    getMarker();
  }
}
