/*
 * Robolectric tests for two side screens and the shared touch listener. WebActivity must load a
 * page found in the APK's assets and register a WebAppInterface bridge. FileChooserActivity routes
 * both the old single-file callback and the newer array callback to one chooser it starts, and
 * answers them from the result code. Touch down and up must request focus and return false so the
 * event goes on. The static Focus.asked list is shared state, so the touch test clears it before
 * every check, and the Focus shadow is active only where @Config names it.
 */
package app.web.ui;

import static android.app.Activity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import app.browser.WebAppInterface;
import app.browser.main.widget.TouchWebView;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {
    /**
     * Sent back as the chooser's result data; the OK case expects this same Uri in both callbacks.
     */
    static final Uri FILE = Uri.parse("content://f/1");

    // Notes the web views that ask for focus (a real request needs the engine).
    @Implements(WebView.class)
    public static class Focus extends ShadowWebView {
        static final List<View> asked = new ArrayList<>();
        @Implementation
        protected boolean requestFocus(int direction, Rect rect) {
            return asked.add(realView);
        }
    }

    // The address is a page that the APK's assets hold.
    static void assertBundled(WebView page) throws IOException {
        // getLastLoadedUrl gives the address of the most recent loadUrl call on this page.
        String url = shadowOf(page).getLastLoadedUrl(), prefix = "file:///android_asset/";
        assertTrue(url, url.startsWith(prefix));
        // Opening the path relative to the assets root throws IOException when no such asset
        // exists, so reaching close() proves the page is bundled.
        page.getContext().getAssets().open(url.substring(prefix.length())).close();
    }

    @Test
    public void webActivityLoadsItsAddressAndAddsTheBridge() throws IOException {
        WebView page = (WebView) Robolectric.buildActivity(WebActivity.class).setup().get().webView.getView();
        assertBundled(page);
        // The expected address comes from running the activity's own payload decoder and then
        // StringDecoder.decodeAltPayload on an encoded literal, so the test compares against that
        // same decoding.
        assertEquals(StringDecoder.decodeAltPayload(WebActivity.decodePayload(
                "x5jHnMSHY8O8xIdaR1RFZzhPNng1ckVnMlpwYkdVNkx5OHZZVzVrY205cFpGOWhjM05sZEM5M1pXSndZV2RsTDJaMWJHeHpZM0psWlc1V2FXUmxieTVvZEcxc3c3ckhtc1NEdzdyRnE4U0Rjw7zEh8eYZsSJ")),
                shadowOf(page).getLastLoadedUrl());
        // The bridge is looked up by a name decoded the same way, and instanceof is false on null,
        // so a missing bridge fails too.
        assertTrue(shadowOf(page).getJavascriptInterface(StringDecoder.decodeAltPayload(WebActivity.decodePayload(
                "w7zDusSJY8O8xId4NVpteElYRHVzZWF4SU5CYm1SeWIybGt3N3JIbXNTRHg1ekhsTVNGY8O8xIfun4hmxIs="))) instanceof WebAppInterface);
    }

    // Both kinds of file input ask; the chooser they start returns code.
    static void pick(FileChooserActivity a, List<Object> got, int code) {
        WebView page = (WebView) a.webView.getView();
        a.webView.getWebChromeClient().openFileChooser(got::add, "", "");
        // onShowFileChooser must return true, meaning the client takes the request and will answer
        // the callback itself.
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, got::add, null));
        IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        // Request code 0 is the code the activity starts its chooser with; a different code would
        // route the result elsewhere.
        assertEquals(0, chooser.requestCode);
        shadowOf(a).receiveResult(chooser.intent, code, new Intent().setData(FILE));
    }

    @Test
    public void fileChooserAnswersThePageOnceNullOnCancelAndNotOtherwise() throws IOException {
        FileChooserActivity a = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        assertBundled((WebView) a.webView.getView());
        assertEquals(StringDecoder.decodeAltPayload(FileChooserActivity.decodePayload(
                "w7nHmMSVxatjxI14NXpIbXNTTHc3ckhtc1NEWm1sc1pUb3ZMeTloYm1SeWIybGtYMkZ6YzJWMEwzZGxZbkJoWjJVdlptbHNaVU5vYjI5elpYSXVhSFJ0Yk1PNng1ckVnOGVjeDVyRWpRPT3Fq2PEjWLFq8SB")),
                shadowOf((WebView) a.webView.getView()).getLastLoadedUrl());
        List<Object> got = new ArrayList<>();
        // A code other than OK or CANCELED answers nothing and leaves both callbacks pending.
        pick(a, got, RESULT_FIRST_USER);
        assertTrue(got.isEmpty());
        assertNotNull(a.uploadMessage);
        assertNotNull(a.uploadMessageArray);
        pick(a, got, RESULT_CANCELED);
        // Cancel answers both callbacks with null, so the list equals two nulls.
        assertArrayEquals(new Object[2], got.toArray());
        got.clear();
        pick(a, got, RESULT_OK);
        // A second OK result with no data must add nothing, because both callbacks were already
        // answered and dropped; the size check below confirms this.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, RESULT_OK, new Intent());
        assertEquals(FILE, got.get(0));
        assertArrayEquals(new Uri[] {FILE}, (Uri[]) got.get(1));
        assertEquals(2, got.size());
    }

    @Test
    @Config(shadows = Focus.class)
    public void touchDownAndUpFocusTheViewAndGoOn() {
        WebActivity a = Robolectric.buildActivity(WebActivity.class).setup().get();
        // Tests a TouchWebView built with null attributes as well as the activity's own page. Each
        // one must already carry a touch listener once built.
        for (View view : new View[] {new TouchWebView(a, null), a.webView.getView()}) {
            // Actions 0, 1 and 2 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_MOVE.
            for (int action = 0; action < 3; action++) { // down, up, move
                Focus.asked.clear();
                // Returning false leaves the event to the view's own handling, such as scrolling
                // and clicks.
                assertFalse(shadowOf(view).getOnTouchListener().onTouch(view, MotionEvent.obtain(0, 0, action, 0, 0, 0)));
                // action < 2 holds for down (0) and up (1) only, so a move must not request focus.
                assertEquals(action < 2, Focus.asked.contains(view));
            }
        }
    }
}
