/*
 * Robolectric tests for BrowserActivity cover both web engines: Screens.open(true) uses the system
 * view and Screens.open(false) the X5 one, while Screens.pageView gives the WebView whose shadow
 * holds the installed clients. Tests call those clients' callbacks directly and check the effect
 * on the activity's views, window, dialogs and started intents. Behaviour is switched through
 * static BrowserSettings fields assigned inside the tests. The ScriptLog shadow records evaluated
 * scripts, and reset clears it and Screens after every test. Timed behaviour is driven by
 * advancing the main looper's clock for set durations.
 */
package app.web.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.Screens;
import app.browser.BrowserWebViewClient;
import app.browser.main.widget.SwipeWebView;
import app.browser.main.widget.TouchWebView;
import app.browser2.BrowserChromeClient;
import app.browser2.Popup;
import app.browser2.PopupThread;
import app.browser2.WebViewConfigurator;
import app.core.R;
import app.settings.BrowserSettings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserActivityTest.ScriptLog.class)
public class BrowserActivityTest {
    /** Keeps every script a web view evaluates. */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * Static, so it is shared by every web view within a test and emptied only by reset.
         */
        static final List<String> scripts = new ArrayList<>();

        /**
         * Scripts are recorded, never run, and the callback is never called, so code waiting for a
         * script's result gets none.
         */
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
        }
    }

    @After
    public void reset() {
        Screens.reset();
        ScriptLog.scripts.clear();
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due by then, so
        // postDelayed timers fire only once enough time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startLoadsHomeInTheChosenEngineWithTheMainViewClient() {
        for (boolean system : new boolean[] {false, true}) {
            BrowserActivity activity = Screens.open(system);
            WebView page = Screens.pageView(activity);
            assertSame(activity.getApplication(), StartupApplication.instance);
            // currentWebView follows the engine chosen at open, and its page starts at the home
            // URL with JavaScript and mixed-content compatibility on.
            assertSame(system ? activity.systemWebView : activity.x5WebView, activity.currentWebView);
            assertEquals(BrowserSettings.homeUrl, shadowOf(page).getLastLoadedUrl());
            assertTrue(page.getSettings().getJavaScriptEnabled());
            assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, page.getSettings().getMixedContentMode());
            // mode 0: another scheme leaves the app instead of loading in the view
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:a@b.c"));
            // The mailto link was handed to another app as an ACTION_VIEW intent.
            assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        }
        BrowserActivity activity = Screens.open(true);
        assertEquals(0, ((BrowserWebViewClient) shadowOf(activity.systemWebView).getWebViewClient()).mode);
        // The chrome client's host points back to this activity, which is how page callbacks reach
        // the activity's views.
        assertSame(activity, ((BrowserChromeClient) shadowOf(activity.systemWebView).getWebChromeClient()).host.browser);
    }

    @Test
    public void addressBarLoadsTypedTextAndShowsTheShortTitle() {
        BrowserActivity activity = Screens.open(true);
        ShadowWebView page = shadowOf(activity.systemWebView);
        // A blank entry falls back to the home URL instead of loading nothing.
        activity.addressBar.setText(" ");
        activity.addressBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(BrowserSettings.homeUrl, page.getLastLoadedUrl());
        activity.addressBar.setText("example.com/a");
        activity.addressBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://example.com/a", page.getLastLoadedUrl());

        View.OnFocusChangeListener focus = activity.addressBar.getOnFocusChangeListener();
        // The pushed entry becomes the page's current URL, which the bar shows when focus leaves
        // it.
        page.pushEntryToHistory("https://example.com/long");
        focus.onFocusChange(activity.addressBar, true);
        assertEquals("", activity.addressBar.getText().toString());
        InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        input.showSoftInput(activity.addressBar, 0);
        focus.onFocusChange(activity.addressBar, false);
        // The 24-character URL is cut to its first 14 characters plus "...", while the
        // 11-character URL below is shown whole.
        assertEquals("https://exampl...", activity.addressBar.getText().toString());
        // Losing focus also hides the soft keyboard shown above.
        assertFalse(shadowOf(input).isSoftInputVisible());
        page.pushEntryToHistory("http://a.b/");
        focus.onFocusChange(activity.addressBar, false);
        assertEquals("http://a.b/", activity.addressBar.getText().toString());
    }

    @Test
    public void mainViewKeepsWebLinksAndSendsTheRestOutside() {
        for (boolean system : new boolean[] {false, true}) {
            BrowserActivity activity = Screens.open(system);
            WebView page = Screens.pageView(activity);
            WebViewClient client = shadowOf(page).getWebViewClient();
            // With no keywords, any https link stays in the view.
            BrowserSettings.externalUrlKeywords = "";
            assertFalse(client.shouldOverrideUrlLoading(page, "https://other.net/"));
            BrowserSettings.externalUrlKeywords = "example.com,test.org";
            // With a keyword list, a link whose address matches a keyword, ignoring case, stays in
            // the view and starts nothing; other web links open outside.
            assertFalse(client.shouldOverrideUrlLoading(page, "https://TEST.org/x"));
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertTrue(client.shouldOverrideUrlLoading(page, "https://other.net/"));
            Intent outside = shadowOf(activity).getNextStartedActivity();
            // The outside intent may carry the URI itself or wrap it under EXTRA_INTENT, as a
            // chooser does.
            assertEquals(Uri.parse("https://other.net/"), outside.getData() != null ? outside.getData()
                    : outside.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData());
            // With activity checks on, an intent no app can handle makes startActivity fail, yet
            // the market link is still reported as handled.
            shadowOf(activity.getApplication()).checkActivities(true);
            assertTrue(client.shouldOverrideUrlLoading(page, "market://details?id=x"));
            shadowOf(activity.getApplication()).checkActivities(false);
        }
    }

    @Test
    public void pageFinishedRunsScriptsFollowsHistoryAndHidesThePanel() {
        // Set before opening so the page's client sees it; onPageFinished hands it to
        // evaluateJavascript, which ScriptLog records.
        BrowserSettings.injectedJs = "window.injected = 1";
        BrowserActivity activity = Screens.open(true);
        ShadowWebView page = shadowOf(activity.systemWebView);
        page.pushEntryToHistory("http://a/");
        page.pushEntryToHistory("http://b/");
        page.getWebViewClient().onPageFinished(activity.systemWebView, "http://b/");
        assertTrue(ScriptLog.scripts.contains("window.injected = 1"));
        // Two history entries: back is enabled and forward is not, and a back click calls goBack
        // once.
        assertTrue(activity.backButton.isEnabled());
        assertFalse(activity.forwardButton.isEnabled());
        activity.backButton.performClick();
        assertEquals(1, page.getGoBackInvocations());

        // The loading panel is still visible at 4900 ms and gone at 5000 ms, so it hides about
        // five seconds after the page finished.
        idle(4900);
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        idle(100);
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());

        // X5: the page colour becomes the status bar's, unless a theme colour is set
        BrowserActivity x5 = Screens.open(false);
        WebView inner = Screens.pageView(x5);
        // Red is set first so the change is visible: the X5 path copies the drawing-cache pixel at
        // (100, 3) into the status bar.
        x5.getWindow().setStatusBarColor(Color.RED);
        shadowOf(inner).getWebViewClient().onPageFinished(inner, BrowserSettings.homeUrl);
        assertEquals(x5.x5WebView.getDrawingCache().getPixel(100, 3), x5.getWindow().getStatusBarColor());
        // With a theme colour set, a freshly opened X5 activity uses that colour for the status
        // bar instead of the page pixel.
        BrowserSettings.themeColor = "#123456";
        x5 = Screens.open(false);
        inner = Screens.pageView(x5);
        shadowOf(inner).getWebViewClient().onPageFinished(inner, BrowserSettings.homeUrl);
        assertEquals(Color.parseColor("#123456"), x5.getWindow().getStatusBarColor());
    }

    @Test
    public void configuratorClientAnimatesProgressAndShowsTheTitle() {
        BrowserActivity activity = Screens.open(true);
        TouchWebView view = new TouchWebView(activity, null);
        ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        View overlay = new View(activity);
        // Popup installs its own clients on the view it is given; the test reads them back from
        // the view's shadow.
        Popup popup = new Popup(activity, view, bar, overlay, activity);
        WebViewClient client = shadowOf(view).getWebViewClient();
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();

        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/"));
        // Starting a load shows the bar and animates progress up to 95 within 400 ms, before the
        // page reports anything.
        assertEquals(View.VISIBLE, bar.getVisibility());
        idle(400);
        assertEquals(95, popup.progress);
        assertEquals(95, bar.getProgress());
        // A report of 40 hides the overlay, and 100 ms later the bar reaches 100 and is hidden.
        chrome.onProgressChanged(view, 40);
        assertEquals(View.GONE, overlay.getVisibility());
        idle(100);
        assertEquals(100, bar.getProgress());
        assertEquals(View.GONE, bar.getVisibility());
        view.setVisibility(View.GONE);
        // A progress report makes a hidden view visible again.
        chrome.onProgressChanged(view, 60);
        assertEquals(View.VISIBLE, view.getVisibility());
        shadowOf(view).pushEntryToHistory("http://title/");
        client.onPageFinished(view, "http://title/");
        assertEquals("http://title/", activity.addressBar.getText().toString());

        // the X5 twin, through the engine's adapters
        SwipeWebView x5 = new SwipeWebView(activity, null);
        // The configurator installs adapters on the inner WebView that SwipeWebView returns from
        // getView, with the same progress animation as Popup.
        WebViewConfigurator configurator = new WebViewConfigurator(activity, x5, bar, activity);
        WebView inner = (WebView) x5.getView();
        assertFalse(shadowOf(inner).getWebViewClient().shouldOverrideUrlLoading(inner, "https://example.com/"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        idle(400);
        assertEquals(95, configurator.progress);
        shadowOf(inner).getWebChromeClient().onProgressChanged(inner, 40);
        idle(100);
        assertEquals(View.GONE, bar.getVisibility());
        shadowOf(inner).getWebViewClient().onPageStarted(inner, "http://started/", null);
        // In this twin the address bar already shows the URL when the page starts, not only when
        // it finishes.
        assertEquals("http://started/", activity.addressBar.getText().toString());
    }

    @Test
    public void jsAlertAndConfirmAnswerThePage() {
        BrowserActivity activity = Screens.open(true);
        WebChromeClient chrome = shadowOf(activity.systemWebView).getWebChromeClient();
        List<Boolean> answers = new ArrayList<>();
        // Each JsResult passes itself to this receiver when confirmed or cancelled, so answers
        // records getResult in the order the dialogs were answered.
        JsResult alertResult = new JsResult(result -> answers.add(result.getResult()));
        JsResult confirmResult = new JsResult(result -> answers.add(result.getResult()));

        assertTrue(chrome.onJsAlert(activity.systemWebView, "u", "hello", alertResult));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Alert dialogs take their title and positive button text from resources au and ak.
        assertEquals(activity.getString(R.string.au), shadowOf(alert).getTitle());
        assertEquals("hello", shadowOf(alert).getMessage());
        assertEquals(activity.getString(R.string.ak), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click so the page's result is delivered.
        idle(0);
        assertEquals(List.of(true), answers);

        assertTrue(chrome.onJsConfirm(activity.systemWebView, "u", "sure?", confirmResult));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.av), shadowOf(confirm).getTitle());
        assertEquals(activity.getString(R.string.ai), confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        // The negative button of the confirm dialog cancels its result, while the alert's result
        // was confirmed, not cancelled.
        assertTrue(shadowOf(confirmResult).wasCancelled());
        assertFalse(shadowOf(alertResult).wasCancelled());
    }

    @Test
    public void backOnAJsDialogCancelsThePageResult() {
        BrowserActivity activity = Screens.open(true);
        WebChromeClient chrome = shadowOf(activity.systemWebView).getWebChromeClient();
        JsResult alertResult = new JsResult(result -> {});
        JsResult confirmResult = new JsResult(result -> {});
        chrome.onJsAlert(activity.systemWebView, "u", "Saved?", alertResult);
        // Backing out of either dialog, without pressing a button, cancels that dialog's result.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        chrome.onJsConfirm(activity.systemWebView, "u", "Leave?", confirmResult);
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        idle(0);
        assertTrue(shadowOf(alertResult).wasCancelled());
        assertTrue(shadowOf(confirmResult).wasCancelled());
    }

    @Test
    public void fullscreenVideoShowsOverTheWindowAndRestores() throws Exception {
        // With this setting on, showing a custom view also opens popupWindow.
        BrowserSettings.showFullscreenPopup = true;
        for (boolean system : new boolean[] {false, true}) {
            BrowserActivity activity = Screens.open(system);
            WebChromeClient chrome = shadowOf(Screens.pageView(activity)).getWebChromeClient();
            View video = new View(activity);
            int[] hidden = new int[1];
            ShadowLog.clear();
            // Showing the video attaches it over the window, hides the current page view, sets
            // FLAG_FULLSCREEN, shows the popup and writes a log under the EventCenter tag.
            chrome.onShowCustomView(video, () -> hidden[0]++);
            assertTrue(video.isAttachedToWindow());
            assertEquals(View.GONE, activity.currentWebView.getVisibility());
            assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            assertTrue(activity.popupWindow.isShowing());
            assertTrue(ShadowLog.getLogsForTag("EventCenter").get(0).msg.contains("332341"));

            // Hiding detaches the video, calls the page's callback once, shows the page view again
            // and clears FLAG_FULLSCREEN.
            chrome.onHideCustomView();
            assertFalse(video.isAttachedToWindow());
            assertEquals(1, hidden[0]);
            assertEquals(View.VISIBLE, activity.currentWebView.getVisibility());
            assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // PopupThread closes the popup after DELAY_MS: the looper clock moves past the delay,
            // real time passes so the thread can post, and the posted dismissal then runs.
            idle(PopupThread.DELAY_MS + 500);
            Thread.sleep(PopupThread.DELAY_MS + 200);
            idle(0);
            assertFalse(activity.popupWindow.isShowing());

            // With custom views disabled, the request is refused: the callback runs at once,
            // bringing the count to 2, and the video is never attached.
            BrowserSettings.customViewDisabled = true;
            chrome.onShowCustomView(video, () -> hidden[0]++);
            assertEquals(2, hidden[0]);
            assertFalse(video.isAttachedToWindow());
            BrowserSettings.customViewDisabled = false;
        }
    }

    @Test
    public void pagePermissionsAreGrantedAndFileInputsAnswered() {
        BrowserActivity activity = Screens.open(true);
        WebChromeClient chrome = shadowOf(activity.systemWebView).getWebChromeClient();
        String[][] granted = new String[1][];
        chrome.onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("https://a/"); }
            @Override public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { granted[0] = resources; }
            @Override public void deny() { }
        });
        // The grant is posted rather than made at once, so it appears only after the looper runs;
        // the requested resources are granted as asked.
        idle(0);
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, granted[0][0]);

        List<Object> files = new ArrayList<>();
        Uri picked = Uri.parse("content://files/1");
        // A result of OK hands the page an array holding the picked URI, and a cancel hands it
        // null; either way the stored upload callback is cleared.
        for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            assertTrue(chrome.onShowFileChooser(activity.systemWebView, files::add, null));
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(chooser, result, new Intent().setData(picked));
        }
        assertEquals(picked, ((Uri[]) files.get(0))[0]);
        assertNull(files.get(1));
        assertNull(activity.systemUploadCallback);
    }

    @Test
    public void loadingPanelTapGoesHomeUnlessItOnlyHidesOnForcedClicks() {
        BrowserActivity activity = Screens.open(false);
        WebView page = Screens.pageView(activity);
        // Loading another page first makes a return to the home URL visible.
        page.loadUrl("https://elsewhere/");
        BrowserSettings.hideOnClick = true;
        // With hideOnClick set, a tap leaves the panel visible; without it, the tap hides the
        // panel and loads the home URL.
        activity.loadingLayout.performClick();
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        BrowserSettings.hideOnClick = false;
        activity.loadingLayout.performClick();
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertEquals(BrowserSettings.homeUrl, shadowOf(page).getLastLoadedUrl());
    }
}
