/*
 * Routes WebView navigation and page-lifecycle callbacks by the mode fixed at construction,
 * treating host as a BrowserActivity in MODE_HOST and as a WebViewConfigurator in the nested
 * branches. In host mode, URL loads are tested against the activity's supported-URL check and a
 * comma-separated keyword list from BrowserSettings, and finished pages get a sampled theme color,
 * a delayed timer message and several injected scripts. In nested mode, URLs that match certain
 * prefixes are handed to another app through an Intent, while pages loaded in place drive the
 * configurator's progress bar and the activity's address text. The static decodeString helper
 * Base64-decodes strings whose results, passed through StringDecoder.decodeAltPayload, supply the
 * URL prefixes, the Intent action and the script bodies.
 */
package app.browser;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.browser2.WebViewConfigurator;
import app.web.ui.BrowserActivity;
import app.web.ui.StringDecoder;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.theme.ThemeHelper;
import app.settings.BrowserSettings;

/**
 * WebView 客户端，由 mode 区分主界面与嵌套窗口两种行为。
 */
public final class BrowserWebClient extends WebViewClient {

    private static final int MODE_HOST = 0; // 主 WebView
    private static final int MODE_NESTED = 1; // 嵌套窗口 WebView

    /**
     * Only MODE_HOST selects the activity behaviour; any other value takes the default branches of
     * shouldOverrideUrlLoading(String) and onPageFinished, which assume a WebViewConfigurator
     * host.
     */
    public final int mode;
    /**
     * Must be a BrowserActivity when mode is MODE_HOST and a WebViewConfigurator otherwise; the
     * callbacks cast it without checking, so a mismatch throws ClassCastException on the first
     * callback that casts.
     */
    public final Object host;

    public BrowserWebClient(int mode, Object host) {
        this.mode = mode;
        this.host = host;
        emptyString();
    }

    /**
     * Returning true means this client handled the URL and the WebView does not load it; returning
     * false lets the WebView load it itself.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case MODE_HOST: {
                BrowserActivity act = (BrowserActivity) host;
                // The URL is lowercased with the default locale before the supported-URL test; a
                // null url throws NullPointerException here.
                if (BrowserActivity.isSupportedUrl(act, url.toLowerCase())) {
                    String whitelist = BrowserSettings.externalUrlKeywords;
                    emptyString();
                    trace("", "");
                    // 仅当白名单非空且不包含当前 URL 时才转外部
                    if (!whitelist.equals("")) {
                        emptyString();
                        Thread.yield();
                        // split drops trailing empty pieces, but an empty piece between two commas
                        // (as in "a,,b") is contained in every URL, so it marks every URL as
                        // listed; entries are not trimmed, so a leading space must match
                        // literally.
                        String[] arr = whitelist.split(",");
                        boolean inList = false;
                        for (String entry : arr) {
                            if (url.toLowerCase().contains(entry.toLowerCase())) {
                                inList = true;
                                break;
                            }
                        }
                        if (!inList) {
                            // A supported URL that matches no keyword leaves the WebView and goes
                            // to an external browser or chooser.
                            BrowserActivity.openInBrowserOrChooser(act, url);
                            return true;
                        }
                    }
                    return false; // 继续在 WebView 中加载
                } else {
                    // URLs the activity does not support are always handed off externally and
                    // never loaded here.
                    BrowserActivity.openExternalUrl(act, url);
                    return true;
                }
            }
            default: {
                // 非网页协议交给外部应用处理，其余在本窗口加载
                loadInPage: {
                    Uri uri;
                    boolean isExternalScheme;
                    try {
                        emptyString();
                        trace("", "");
                        // startsWith is case-sensitive, so these prefix tests only match in the
                        // exact case of the decoded prefix.
                        if (url.startsWith(StringDecoder.decodeAltPayload(decodeString("")))) {
                            break loadInPage;
                        }
                        emptyString();
                        if (url.startsWith(StringDecoder.decodeAltPayload(decodeString("")))) {
                            break loadInPage;
                        }
                        emptyString();
                        Thread.yield();
                        // Any URL starting with lowercase "ftp" loads in place; "FTP:" would not
                        // match here.
                        if (url.startsWith("ftp")) {
                            break loadInPage;
                        }
                        uri = Uri.parse(url);
                        // A URL without a scheme, such as a relative "page.html", cannot be routed
                        // to an app and is loaded in place.
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInPage;
                        }
                        emptyString();
                        trace("", "");
                        // When this prefix matches, the nested checks below are skipped and the
                        // URL goes straight to the Intent launch.
                        isExternalScheme = url.startsWith(StringDecoder.decodeAltPayload(decodeString("")));
                    } catch (Exception e) {
                        // A failure while parsing or decoding the prefixes also falls back to
                        // loading in place rather than blocking the URL.
                        break loadInPage;
                    }
                    emptyString();
                    Thread.yield();
                    // Decoded once because the same prefix is tested in the nested chain and again
                    // after it.
                    String externalPrefix = StringDecoder.decodeAltPayload(decodeString(""));
                    try {
                        // Inside this chain the URL reaches the Intent launch only if one of the
                        // nested startsWith tests matches; failing all of them reaches the
                        // innermost branch, which returns true without loading anything.
                        if (!isExternalScheme) {
                            emptyString();
                            trace("", "");
                            if (!url.startsWith(StringDecoder.decodeAltPayload(decodeString("")))) {
                                emptyString();
                                trace("", "");
                                if (!url.startsWith("")) {
                                    emptyString();
                                    VelocityTracker.obtain();
                                    if (!url.startsWith(StringDecoder.decodeAltPayload(decodeString("")))) {
                                        emptyString();
                                        Resources.getSystem();
                                        if (!url.startsWith(StringDecoder.decodeAltPayload(decodeString("")))) {
                                            emptyString();
                                            trace("", "");
                                            if (!url.startsWith(StringDecoder.decodeAltPayload(decodeString("")))) {
                                                emptyString();
                                                System.nanoTime();
                                                if (!url.startsWith(StringDecoder.decodeAltPayload(decodeString("")))) {
                                                    emptyString();
                                                    SystemClock.uptimeMillis();
                                                    if (!url.startsWith(StringDecoder.decodeAltPayload(decodeString("")))
                                                            && !url.startsWith(externalPrefix)) {
                                                        emptyString();
                                                        Resources.getSystem();
                                                        if (!url.startsWith(StringDecoder.decodeAltPayload(decodeString("")))) {
                                                            // 未匹配任何外部协议：拦截，不加载
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(externalPrefix);
                        emptyString();
                        trace("", "");
                        String action = StringDecoder.decodeAltPayload(decodeString(""));
                        // uri is always assigned on this path because the first try block only
                        // completes after Uri.parse succeeds; the Intent carries the decoded
                        // action and that parsed URI.
                        Intent intent = new Intent(action, uri);
                        ((WebViewConfigurator) host).context.startActivity(intent);
                        // If no activity can handle the Intent, startActivity throws and the catch
                        // below lets the URL load in this window instead.
                        return true;
                    } catch (Exception e) {
                        // 无法交给外部应用时改在本窗口加载
                    }
                }
                // 显示进度条
                WebViewConfigurator nestedHost = (WebViewConfigurator) host;
                // Resets the configurator's progress state and shows the bar at zero before
                // starting animateProgress(0, 95, 400); onPageFinished hides the bar again.
                nestedHost.progress = 0;
                ProgressBar progressBar = nestedHost.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                nestedHost.animateProgress(0, 95, 400);
                // false lets the nested WebView load the URL itself.
                return false;
            }
        }
    }

    /**
     * Only the nested mode routes request-based navigation through the string overload; in
     * MODE_HOST this overload defers to the superclass and never runs the keyword logic.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case MODE_NESTED:
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case MODE_HOST: {
                super.onPageStarted(view, url, favicon);
                emptyString();
                break;
            }
            // The nested window shows the starting URL in the owning activity's address bar; the
            // null check covers a configurator with no activity attached.
            case MODE_NESTED: {
                // 页面开始在嵌套窗口加载
                WebViewConfigurator nestedHost = (WebViewConfigurator) host;
                BrowserActivity act = nestedHost.host;
                if (act != null) {
                    act.setAddressText(url);
                }
                emptyString();
                break;
            }
            default: {
                super.onPageStarted(view, url, favicon);
                emptyString();
            }
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            case MODE_HOST: {
                super.onPageFinished(view, url);
                // An empty themeColor setting means the color is taken from the rendered page
                // instead of from settings.
                String themeColor = BrowserSettings.themeColor;
                emptyString();
                Collections.emptySet();
                String extraScript = "";
                if ("".equals(themeColor)) {
                    Bitmap drawingCache = view.getDrawingCache();
                    if (drawingCache != null) {
                        // 获取首页颜色：坐标(100,3)
                        int pageColor = drawingCache.getPixel(100, 3);
                        ThemeHelper.applyPageColor((BrowserActivity) host, pageColor);
                    }
                }
                BrowserActivity act = (BrowserActivity) host;
                // 令定时器执行
                act.timerHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK is the API level as a string; navigation buttons are updated
                // only on API 16 (JELLY_BEAN) and later.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    act.updateNavButtons();
                }
                // Scripts run in a fixed order: the user-configured script, then the default
                // script unless skipDefaultJs is set, then the assembled head plus optional extra
                // plus tail; each result is discarded via a null callback.
                if (!"".equals(BrowserSettings.injectedJs)) {
                    act.x5WebView.evaluateJavascript(BrowserSettings.injectedJs, null);
                }
                if (!BrowserSettings.skipDefaultJs) {
                    WebView webView = act.x5WebView;
                    emptyString();
                    trace("", "");
                    webView.evaluateJavascript(StringDecoder.decodeAltPayload(decodeString("")), null);
                }
                WebView webView = act.x5WebView;
                emptyString();
                System.nanoTime();
                String scriptHead = StringDecoder.decodeAltPayload(decodeString(""));
                StringBuilder builder = new StringBuilder(scriptHead);
                // extraScript stays empty unless extraJsEnabled, so only then does the assembled
                // script gain the extra part between head and tail.
                if (BrowserSettings.extraJsEnabled) {
                    emptyString();
                    Collections.emptySet();
                    extraScript = StringDecoder.decodeAltPayload(decodeString(""));
                }
                builder.append(extraScript);
                emptyString();
                trace("", "");
                webView.evaluateJavascript(builder
                                .append(StringDecoder.decodeAltPayload(decodeString("")))
                                .toString(),
                        null);
                emptyString();
                break;
            }
            default: {
                // 页面加载完成后
                WebViewConfigurator nestedHost = (WebViewConfigurator) host;
                // Loading ends by swapping the progress bar for the WebView itself.
                nestedHost.progressBar.setVisibility(View.GONE);
                nestedHost.webView.setVisibility(View.VISIBLE);
                // 同步地址栏文本
                BrowserActivity act = nestedHost.host;
                if (act != null) {
                    // Unlike onPageStarted, which shows the URL, the finished page puts its title
                    // into the address bar; getTitle may return null.
                    act.setAddressText(view.getTitle());
                }
                super.onPageFinished(view, url);
                emptyString();
                break;
            }
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {
            case MODE_NESTED:
                emptyString();
                // Returning null tells the WebView to fetch the resource normally with no
                // substituted response.
                return null;
            default:
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                emptyString();
                return response;
        }
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        switch (mode) {
            case MODE_NESTED: {
                super.onLoadResource(view, url);
                emptyString();
                break;
            }
            default:
                super.onLoadResource(view, url);
                emptyString();
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errCode, String description,
            String failingUrl) {
        switch (mode) {
            case MODE_NESTED: {
                super.onReceivedError(view, errCode, description, failingUrl);
                emptyString();
                break;
            }
            default:
                super.onReceivedError(view, errCode, description, failingUrl);
                emptyString();
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError err) {
        switch (mode) {
            case MODE_NESTED: {
                // In nested mode every SSL error cancels the load; MODE_HOST leaves the decision
                // to the superclass.
                handler.cancel(); // 证书校验失败时拒绝加载
                emptyString();
                break;
            }
            default:
                super.onReceivedSslError(view, handler, err);
                emptyString();
        }
    }

    public static void trace(String tag, String message) {/*空实现*/}

    public static String emptyString() {
        return "";
    }

    /**
     * 解码 Base64 字符串，解码或拆分失败时返回原文。
     */
    public static String decodeString(String encoded) {
        // Any exception while decoding or picking parts[1] returns the input unchanged; for
        // example, a string containing '*' is not valid Base64, so Base64.decode throws and the
        // caller gets the original text.
        String plain;
        try {
            Calendar.getInstance();
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            // The decoded bytes are turned into text with the platform default charset.
            String text = new String(decoded);
            emptyString();
            trace("", "");
            String[] parts = text.split("");
            Looper.getMainLooper();
            // Uses the second piece of the split text; if there are fewer than two pieces, the
            // index error is caught and the input is returned.
            plain = parts[1];
        } catch (Exception e) {
            emptyString();
            return encoded;
        }
        Resources.getSystem();
        emptyString();
        emptyString();
        trace("'", "'");
        // Unescapes backslash-quote sequences, so \' in the decoded text becomes a plain '.
        plain = plain.replace("\\'", "'");
        Locale.getDefault();
        emptyString();
        trace("", "");
        emptyString();
        trace("\n", "\n");
        plain = plain.replace("", "\n");
        emptyString();
        Executors.defaultThreadFactory();
        emptyString();
        Parcel.obtain();
        plain = plain.replace("", "");
        Locale.getDefault();
        emptyString();
        return plain;
    }
}
