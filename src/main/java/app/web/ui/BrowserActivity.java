/*
 * Builds the browser's main screen and owns the shared state that other classes reach through it.
 * onCreate binds the layout's views and creates exactly one engine, X5 SwipeWebView or system
 * TouchWebView, as BrowserSettings.useSystemWebView says. It hands that engine to its
 * configurator, then replaces the engine's client with a mode-0 one, adds long-press and download
 * handlers, and loads the home page. Every method that touches a page tests x5WebView first and
 * falls back to systemWebView, so which field is null tells which engine is in use. File picks for
 * system-engine uploads come back through onActivityResult into systemUploadCallback.
 */
package app.web.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.browser.BrowserWebClient;
import app.browser.BrowserWebViewClient;
import app.browser.NavClickListener;
import app.browser.PanelClickListener;
import app.browser.SearchKeyListener;
import app.browser.main.widget.SwipeWebView;
import app.browser.main.widget.TouchWebView;
import app.browser2.Popup;
import app.browser2.WebViewConfigurator;
import app.permission.PermissionHelper;
import app.settings.BrowserSettings;
import app.task.UrlFocusChangeListener;
import app.theme.ThemeHelper;
import app.webview.menu.AppUtils;
import app.webview.menu.LongPressHandler;
import app.webview.menu.LongPressListener;

import com.browser.R;

/**
 * The main screen: an address bar, back and forward buttons, and the home page in the X5 engine
 * (SwipeWebView) or, when BrowserSettings.useSystemWebView says so, the system one (TouchWebView).
 */
public class BrowserActivity extends Activity {
    /**
     * Request code for showFileChooser; onActivityResult answers only this code.
     */
    public static final int FILE_CHOOSER_REQUEST = 1;

    public SwipeWebView x5WebView;
    public TouchWebView systemWebView;
    // The web view in use: x5WebView or systemWebView.
    public ViewGroup currentWebView;
    public EditText addressBar;
    public View loadingLayout;
    public Handler timerHandler;
    public PopupWindow popupWindow;
    /**
     * The system engine's pending upload callback; onActivityResult answers it once and then
     * clears it.
     */
    public ValueCallback systemUploadCallback;
    // The download panel and its buttons.
    public View downloadPanel;
    public Button ignoreButton;
    public Button startButton;
    public Button stopButton;
    public Button backButton;
    public Button forwardButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        addressBar = findViewById(R.id.address_bar);
        loadingLayout = findViewById(R.id.loading_layout);
        downloadPanel = findViewById(R.id.download_panel);
        startButton = findViewById(R.id.start_button);
        stopButton = findViewById(R.id.stop_button);
        ignoreButton = findViewById(R.id.ignore_button);
        backButton = findViewById(R.id.back_button);
        forwardButton = findViewById(R.id.forward_button);
        // The nav buttons are wired before the engine exists; each click reads x5WebView at click
        // time.
        backButton.setOnClickListener(new NavClickListener(this, 3));
        forwardButton.setOnClickListener(new NavClickListener(this, 4));
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        FrameLayout container = findViewById(R.id.web_container);

        // Read by the web views' edge-swipe check.
        AppUtils.screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Message 0 hides the loading layout, and other messages are consumed with no effect. The
        // handler runs on the main looper, so it may change views.
        timerHandler = new Handler(Looper.getMainLooper(), message -> {
            if (message.what == 0) {
                loadingLayout.setVisibility(View.GONE);
            }
            return true;
        });
        // The fullscreen hint that ViewState shows when a video goes fullscreen and PopupThread
        // later dismisses.
        TextView hint = new TextView(this);
        hint.setText(R.string.fullscreen_hint);
        popupWindow = new PopupWindow(hint, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The choice is made once, and only one engine field is set for the activity's life.
        if (BrowserSettings.useSystemWebView) {
            systemWebView = new TouchWebView(this, null);
            // Index 0 puts the web view beneath the container's other children.
            container.addView(systemWebView, 0);
            // The configurator object isn't stored here; the clients it installs keep it
            // reachable.
            new Popup(this, systemWebView, progressBar, loadingLayout, this);
            // mode 0 is the main view
            systemWebView.setWebViewClient(new BrowserWebViewClient(0, this));
            systemWebView.setOnLongClickListener(new LongPressHandler(this, systemWebView));
            // Any download goes to AppUtils.setupControls with only its url; the user agent,
            // disposition, MIME type and length are dropped.
            systemWebView.setDownloadListener((url, userAgent, disposition, mimeType, length) -> AppUtils.setupControls(this, url));
            currentWebView = systemWebView;
        } else {
            x5WebView = new SwipeWebView(this, null);
            container.addView(x5WebView, 0);
            new WebViewConfigurator(this, x5WebView, progressBar, this);
            // mode 0 is the main view
            x5WebView.setWebViewClient(new BrowserWebClient(0, this));
            x5WebView.setOnLongClickListener(new LongPressListener(this, x5WebView));
            x5WebView.setDownloadListener((url, userAgent, disposition, mimeType, length) -> AppUtils.setupControls(this, url));
            // onPageFinished reads the page colour from the drawing cache.
            x5WebView.setDrawingCacheEnabled(true);
            currentWebView = x5WebView;
        }
        addressBar.setOnKeyListener(new SearchKeyListener(this));
        addressBar.setOnFocusChangeListener(new UrlFocusChangeListener(this, 1));
        loadingLayout.setOnClickListener(new PanelClickListener(this, false, 0));
        if (!"".equals(BrowserSettings.themeColor)) {
            ThemeHelper.applyPageColor(this, Color.parseColor(BrowserSettings.themeColor));
        }
        setFullscreen(BrowserSettings.fullscreen);
        loadHomeUrl();
    }

    // Web schemes load in the main view.
    public static boolean isSupportedUrl(Activity act, String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    // Opens the url in an outside browser, through the chooser when no default one is set.
    public static void openInBrowserOrChooser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // With no app that resolves the intent, it is wrapped in a chooser; a failure to start is
        // then absorbed by openExternal.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = Intent.createChooser(intent, null);
        }
        openExternal(activity, intent);
    }

    // Hands the url to the app that views it; without one nothing happens.
    public static void openExternalUrl(Activity act, String url) {
        openExternal(act, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void openExternal(Activity activity, Intent intent) {
        // ActivityNotFoundException is the only failure absorbed; any other exception propagates.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app for it
        }
    }

    public void setAddressText(String text) {
        addressBar.setText(text);
    }

    public void setPageTitle(String title) {
        // Sets the activity title, not the address bar.
        setTitle(title);
    }

    public void setFullscreen(boolean fullscreen) {
        // FLAG_FULLSCREEN hides the status bar, and clearing it brings the bar back.
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Reads the engine's history at call time, so it must be called after each navigation to stay
     * current.
     */
    public void updateNavButtons() {
        if (x5WebView != null) {
            backButton.setEnabled(x5WebView.canGoBack());
            forwardButton.setEnabled(x5WebView.canGoForward());
        } else {
            backButton.setEnabled(systemWebView.canGoBack());
            forwardButton.setEnabled(systemWebView.canGoForward());
        }
    }

    // Lets the user pick a file for the page's file input; onActivityResult hands it on.
    public void showFileChooser() {
        // Offers any openable file of any type, wrapped in a chooser.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is handled, and only while an upload is pending; a second result
        // for the same upload finds null and is skipped.
        if (requestCode == FILE_CHOOSER_REQUEST && systemUploadCallback != null) {
            // A cancelled pick or an empty result gives null, which tells the page nothing was
            // chosen; a real pick gives a one-element array.
            Uri picked = resultCode == RESULT_OK && data != null ? data.getData() : null;
            systemUploadCallback.onReceiveValue(picked == null ? null : new Uri[] {picked});
            // Clearing it ensures the callback is answered at most once.
            systemUploadCallback = null;
        }
    }

    // True when storage may be written; otherwise asks for it and returns false.
    public boolean checkStoragePermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // On denial it asks and returns false at once; the caller must try again after the user
        // answers.
        if (PermissionHelper.check(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        PermissionHelper.request(this, new String[] {permission});
        return false;
    }

    public void loadHomeUrl() {
        show(BrowserSettings.homeUrl);
    }

    // Loads the typed text; an address without a scheme is taken as http.
    public void loadUrl(String text) {
        // Blank or whitespace-only input does nothing.
        String url = text.trim();
        if (url.isEmpty()) {
            return;
        }
        if (Uri.parse(url).getScheme() == null) {
            url = "http://" + url;
        }
        show(url);
    }

    private void show(String url) {
        if (x5WebView != null) {
            x5WebView.loadUrl(url);
        } else {
            systemWebView.loadUrl(url);
        }
    }
}
