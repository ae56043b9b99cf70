/*
 * Robolectric tests drive CameraActivity through its live-preview, gallery-pick and pause paths.
 * Setup clears the static CameraManager state so each test opens a fresh camera, and builds the
 * activity only as far as onCreate. Preview frames go from the shadow camera into the buffer
 * holder, which hands them to the ChoiceListener worker thread. settle then drains the worker's
 * looper and the main looper so a decoded result reaches the activity. Picked images reach the
 * activity through a fake media provider and are decoded on the shared TaskExecutor.
 */
package app.browser.main.scan.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.browser.main.scan.view.PreviewView;
import base.LongPressChoiceListener;
import camera.CameraManager;
import capture.ChoiceHandler;
import capture.ChoiceListener;
import com.browser.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import util.TaskExecutor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {
  /**
   * Only create() has run on this controller, so tests call surfaceCreated themselves when they
   * need an open camera.
   */
  private ActivityController<CameraActivity> controller;
  private CameraActivity activity;

  @Before
  public void setUp() {
    // CameraManager keeps its instance and camera in static fields; clearing them stops a camera
    // opened or released by one test from leaking into the next.
    CameraManager.instance = null;
    CameraManager.camera = null;
    controller = Robolectric.buildActivity(CameraActivity.class).create();
    activity = controller.get();
  }

  @After
  public void tearDown() {
    // captureHandler exists only after a surface was created; pausing then stops the preview,
    // quits the worker and releases the camera, so no decode thread outlives the test.
    if (activity.captureHandler != null) {
      controller.pause();
    }
  }

  private SurfaceHolder surface() {
    return ((SurfaceView) activity.findViewById(R.id.dx)).getHolder();
  }

  // Lets the decode thread finish its messages, then runs what it sent to the main thread.
  private static void settle(ChoiceListener worker) {
    // The worker must run first, because it posts its replies to the main looper; idling the main
    // looper first would find nothing to run.
    shadowOf(worker.threadHandler.getLooper()).idle();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static BitMatrix qr(String text) throws Exception {
    // The 300x300 matrix is placed inside a 640x480 preview frame by one test and drawn pixel by
    // pixel into a bitmap by another.
    return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
  }

  @Test
  public void surfaceCallbackOpensCameraAndStartsScan() {
    assertTrue(activity.findViewById(R.id.e_) instanceof PreviewView);
    try {
      controller.start().resume();
      fail();
    } catch (NullPointerException expected) {
      // onResume's hidden service name gives no AudioManager, after the surface callback is set.
    }
    // After the failed resume the flag stays false, so the tests below never rely on a resumed
    // activity.
    assertFalse(activity.resumed);
    SurfaceHolder holder = surface();
    // Each registered callback is called by hand, as a real surface would when it became ready;
    // the activity's own callback is the one that opens the camera.
    for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
      callback.surfaceCreated(holder);
    }

    ShadowCamera camera = shadowOf(CameraManager.camera);
    assertSame(holder, camera.getPreviewDisplay());
    assertTrue(camera.isPreviewing());
    ChoiceListener worker = activity.captureHandler.worker;
    assertTrue(worker.isAlive());
    // The buffer holder now targets the worker's handler, so the next preview frame is routed to
    // the decode thread.
    assertSame(worker.threadHandler, CameraManager.instance.bufferHolder.handler);
  }

  @Test
  public void previewFrameWithCodeBecomesResult() throws Exception {
    activity.surfaceCreated(surface());
    ChoiceListener worker = activity.captureHandler.worker;
    ShadowCamera camera = shadowOf(CameraManager.camera);
    // 640*480 luminance bytes, all zero: a uniformly black frame that holds no code.
    byte[] frame = new byte[640 * 480];
    camera.invokePreviewCallback(frame);
    // Handing off a frame clears the holder's handler, so further frames are dropped until the
    // worker asks for one again.
    assertNull(CameraManager.instance.bufferHolder.handler);
    settle(worker);
    // The empty frame failed to decode, so the worker has re-armed the holder with its own handler
    // for the next frame.
    assertSame(worker.threadHandler, CameraManager.instance.bufferHolder.handler);
    assertFalse(activity.isFinishing());

    // All bytes set to 255 make the frame white, so only the code's dark modules are 0.
    Arrays.fill(frame, (byte) 255);
    BitMatrix code = qr("scan-me");
    for (int y = 0; y < 300; y++) {
      for (int x = 0; x < 300; x++) {
        if (code.get(x, y)) {
          // The offsets centre the code: (640-300)/2 = 170 and (480-300)/2 = 90, so module (0,0)
          // lands at index 90*640+170 = 57770.
          frame[(y + 90) * 640 + x + 170] = 0;
        }
      }
    }
    camera.invokePreviewCallback(frame);
    settle(worker);
    // A successful decode finishes the activity with RESULT_OK and the decoded text under
    // EXTRA_TEXT.
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals("scan-me",
        shadowOf(activity).getResultIntent().getStringExtra(LongPressChoiceListener.EXTRA_TEXT));
  }

  @Test
  public void clicksToggleFlashPickImageAndGoBack() {
    // The first click turns flashOn on, switches the background to drawable ay and sets a flash
    // mode other than off; the second click reverses all three.
    activity.findViewById(R.id.du).performClick();
    assertTrue(activity.flashOn);
    assertEquals(R.drawable.ay, shadowOf(activity.flashToggle.getBackground()).getCreatedFromResId());
    assertNotEquals("off", CameraManager.camera.getParameters().getFlashMode());
    activity.findViewById(R.id.du).performClick();
    assertFalse(activity.flashOn);
    assertEquals(R.drawable.b3, shadowOf(activity.flashToggle.getBackground()).getCreatedFromResId());
    assertEquals("off", CameraManager.camera.getParameters().getFlashMode());

    activity.findViewById(R.id.e7).performClick();
    ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(100, pick.requestCode);
    assertEquals("image/*", pick.intent.getType());
    assertFalse(activity.isFinishing());
    activity.findViewById(R.id.dt).performClick();
    assertTrue(activity.isFinishing());
  }

  // Picks a PNG of the bitmap through a media provider, as the gallery answers, and waits for the decode.
  private void pick(Bitmap image) throws Exception {
    // The PNG goes to the cache dir; its path is the one the provider returns and the one the pick
    // test expects in selectedPath.
    File file = new File(activity.getCacheDir(), "picked.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      image.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // Every query gets one row holding the file path, whatever projection was asked for, so the
    // activity's path lookup always resolves to this file.
    ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
      public boolean onCreate() { return true; }
      public Cursor query(Uri u, String[] projection, String s, String[] a, String o) {
        MatrixCursor cursor = new MatrixCursor(projection);
        cursor.addRow(new Object[] {file.getPath()});
        return cursor;
      }
      public String getType(Uri u) { return null; }
      public Uri insert(Uri u, ContentValues v) { return null; }
      public int delete(Uri u, String s, String[] a) { return 0; }
      public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    });
    // Request code 100 matches the pick started from the e7 click; %3A in the document id is the
    // URL encoding of a colon.
    activity.onActivityResult(100, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A7")));
    assertTrue(activity.progressDialog.isShowing());
    // An empty task is queued on the executor the decode uses; waiting on it relies on it running
    // after the decode queued before it.
    FutureTask<Object> done = new FutureTask<>(() -> null);
    TaskExecutor.getInstance().execute(done);
    done.get(10, TimeUnit.SECONDS);
    // Runs what the decode posted back to the main thread, including the result or failure toast
    // and the dismissal of the dialog.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(activity.progressDialog.isShowing());
  }

  @Test
  public void pickedImageWithCodeBecomesResult() throws Exception {
    BitMatrix code = qr("picked");
    Bitmap image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
    for (int y = 0; y < 300; y++) {
      for (int x = 0; x < 300; x++) {
        // Set modules become opaque black and the rest opaque white, giving a plain black-on-white
        // code.
        image.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
      }
    }
    pick(image);
    assertEquals(activity.selectedPath, new File(activity.getCacheDir(), "picked.png").getPath());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals("picked",
        shadowOf(activity).getResultIntent().getStringExtra(LongPressChoiceListener.EXTRA_TEXT));
  }

  @Test
  public void pickedImageWithoutCodeShowsFailure() throws Exception {
    Bitmap image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
    // A blank white image has nothing to decode, so the activity stays open and shows the
    // scan_failed toast instead.
    image.eraseColor(0xFFFFFFFF);
    pick(image);
    assertFalse(activity.isFinishing());
    assertEquals(activity.getString(R.string.scan_failed), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void pauseStopsPreviewQuitsDecoderAndReleasesCamera() {
    activity.surfaceCreated(surface());
    Camera camera = CameraManager.camera;
    ChoiceHandler handler = activity.captureHandler;
    // Both messages are delayed by a minute so they are still pending when pause runs, which
    // proves pause removes them.
    handler.sendEmptyMessageDelayed(R.id.d5, 60_000);
    handler.sendEmptyMessageDelayed(R.id.d6, 60_000);
    controller.pause();

    assertFalse(shadowOf(camera).isPreviewing());
    assertTrue(shadowOf(camera).isReleased());
    assertNull(CameraManager.camera);
    assertFalse(CameraManager.instance.previewing);
    assertNull(CameraManager.instance.bufferHolder.handler);
    assertFalse(handler.worker.isAlive());
    assertFalse(handler.hasMessages(R.id.d5) || handler.hasMessages(R.id.d6));
    // After pause the handler is in its DONE state and the activity has dropped its reference to
    // it.
    assertEquals(ChoiceHandler.DONE, handler.state);
    assertNull(activity.captureHandler);
  }
}
