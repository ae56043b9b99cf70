/*
 * Tests the image long-press menu of BrowserActivity on both the X5 and the system engine. press
 * plants a fake hit-test result on the page and calls the long-click listener the screen
 * installed. menu first grants storage permission, then presses an image link and returns the
 * dialog that appeared. Menu items are addressed by position: 0 saves, 1 copies, 2 opens the image
 * and 3 closes.
 */
package app.webview.menu;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.webkit.WebView.HitTestResult.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.net.Uri;
import android.webkit.WebView;
import app.Screens;
import app.main.R;
import app.settings.BrowserSettings;
import app.web.ui.BrowserActivity;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ImageMenuTest {
    /**
     * The last path segment, pic.png, becomes the saved file's name in
     * menuSavesCopiesOrJustCloses.
     */
    static final String IMG = "https://a.b/c/pic.png";

    @After
    public void reset() {
        Screens.reset();
    }

    // Long-presses the page through the listener the screen set, on a hit of this type.
    static boolean press(BrowserActivity a, int type, String url) {
        WebView page = Screens.pageView(a);
        // The listener reads the hit type and address through getHitTestResult, so this decides
        // what the press hits.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        // The returned value is the listener's answer: true means the long press was consumed.
        return shadowOf(page).getOnLongClickListener().onLongClick(page);
    }

    static AlertDialog menu(BrowserActivity a, String url) {
        // Granted first because without it the press is refused and permission is requested
        // instead (see the test below).
        shadowOf(a.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        assertTrue(press(a, SRC_IMAGE_ANCHOR_TYPE, url));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void imageLongPressShowsTheMenuAndOpensTheImageInEitherEngine() {
        for (boolean system : new boolean[] {false, true}) {
            BrowserActivity a = Screens.open(system);
            // Deleting the pictures folder first lets the isDirectory check prove that opening the
            // menu recreates it.
            File pictures = BrowserSettings.prepare(a);
            pictures.delete();
            AlertDialog dialog = menu(a, IMG);
            assertTrue(pictures.isDirectory());
            assertEquals(a.getString(R.string.b6), shadowOf(dialog).getTitle());
            assertArrayEquals(new CharSequence[] {a.getString(R.string.b4), a.getString(R.string.b8),
                    a.getString(R.string.b7), a.getString(R.string.ai)}, shadowOf(dialog).getItems());
            // Item 2 loads the image address into the page and dismisses the menu.
            shadowOf(dialog).clickOnItem(2);
            assertEquals(IMG, shadowOf(Screens.pageView(a)).getLastLoadedUrl());
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void longPressNeedsStorageAndAnImageAndIsEatenWhenTheMenuIsOff() {
        for (boolean system : new boolean[] {false, true}) {
            BrowserActivity a = Screens.open(system);
            shadowOf(a.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
            // With no storage permission the press is not consumed, and WRITE_EXTERNAL_STORAGE is
            // requested.
            assertFalse(press(a, IMAGE_TYPE, IMG));
            assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(a.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
            // A plain link hit is not an image, so it is not consumed even with permission.
            assertFalse(press(a, SRC_ANCHOR_TYPE, IMG));
            BrowserSettings.imageMenuEnabled = false;
            // With the menu turned off an image press is still consumed, yet no dialog is ever
            // shown.
            assertTrue(press(a, IMAGE_TYPE, IMG));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void menuSavesCopiesOrJustCloses() {
        BrowserActivity a = Screens.open(true);
        shadowOf(menu(a, IMG)).clickOnItem(0);
        DownloadManager downloads = a.getSystemService(DownloadManager.class);
        // The first request enqueued with the system DownloadManager.
        var saved = shadowOf(downloads).getRequest(0);
        assertEquals(Uri.parse(IMG), shadowOf(saved).getUri());
        // The destination is the folder BrowserSettings.prepare returns plus the address's last
        // segment, here pic.png.
        assertEquals(Uri.fromFile(new File(BrowserSettings.prepare(a), "pic.png")), shadowOf(saved).getDestination());
        // data: goes to DownloadTask; its empty hidden strings end in an empty error message
        shadowOf(menu(a, "data:image/png;base64,AAAA")).clickOnItem(0);
        assertEquals("", ShadowToast.getTextOfLatestToast());

        // Item 1 puts the image address on the clipboard as plain text.
        shadowOf(menu(a, IMG)).clickOnItem(1);
        ClipboardManager clip = a.getSystemService(ClipboardManager.class);
        assertEquals(IMG, clip.getPrimaryClip().getItemAt(0).getText());
        AlertDialog dialog = menu(a, "https://x/y.png");
        // Item 3 only dismisses. The clipboard still holds IMG and no further download is
        // enqueued.
        shadowOf(dialog).clickOnItem(3);
        assertFalse(dialog.isShowing());
        assertEquals(IMG, clip.getPrimaryClip().getItemAt(0).getText());
        // A count of 1 shows the data: save never reached DownloadManager.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // None of save, copy or close loaded anything, so the system page still shows the home
        // address.
        assertEquals(BrowserSettings.homeUrl, shadowOf(a.systemWebView).getLastLoadedUrl());
    }
}
