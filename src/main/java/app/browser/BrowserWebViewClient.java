package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.web.ui.BrowserActivity;
import app.web.ui.StringDecoder;
import app.browser2.Popup;
import app.settings.BrowserSettings;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class BrowserWebViewClient extends WebViewClient {
    // 0: owner is a BrowserActivity, otherwise owner is a Popup
    public final int mode;
    public final Object owner;

    public BrowserWebViewClient(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
        BrowserWebViewClient.marker();
    }

    public static void noop(String first, String second) {
    }

    // Returns a fixed string; the result is never used.
    public static String marker() {
        return "";
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it.
    // Returns the input unchanged if it cannot be decoded.
    public static String decode(String encoded) {
        String payload;
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            ViewConfiguration.getLongPressTimeout();
            String text = new String(bytes);
            BrowserWebViewClient.marker();
            BrowserWebViewClient.noop("", "");
            String[] parts = text.split("");
            Locale.getDefault();
            payload = parts[1];
        }
        catch (Exception exception) {
            BrowserWebViewClient.marker();
            return encoded;
        }
        TimeUnit.values();
        BrowserWebViewClient.marker();
        BrowserWebViewClient.marker();
        BrowserWebViewClient.noop("'", "'");
        String unquoted = payload.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        BrowserWebViewClient.marker();
        ViewConfiguration.getLongPressTimeout();
        BrowserWebViewClient.marker();
        String withNewlines = unquoted.replace("", "\n");
        ViewConfiguration.getPressedStateDuration();
        BrowserWebViewClient.marker();
        BrowserWebViewClient.noop("", "");
        BrowserWebViewClient.marker();
        String result = withNewlines.replace("", "");
        BrowserWebViewClient.marker();
        return result;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        switch (this.mode) {
            default: {
                WebResourceResponse response = super.shouldInterceptRequest(webView, url);
                BrowserWebViewClient.marker();
                return response;
            }
            case 1: 
        }
        BrowserWebViewClient.marker();
        return null;
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        switch (this.mode) {
            default: {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                BrowserWebViewClient.marker();
                return;
            }
            case 0: 
        }
        super.onReceivedError(webView, errorCode, description, failingUrl);
        BrowserWebViewClient.marker();
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        switch (mode) {
            default: {
                Popup popup = (Popup) owner;
                popup.progressBar.setVisibility(View.GONE);
                popup.contentView.setVisibility(View.VISIBLE);
                BrowserActivity activity = popup.browser;
                if (activity != null) {
                    activity.setAddressText(webView.getTitle());
                }
                super.onPageFinished(webView, url);
                BrowserWebViewClient.marker();
                return;
            }
            case 0: {
                super.onPageFinished(webView, url);
                BrowserActivity activity = (BrowserActivity) owner;
                activity.timerHandler.sendEmptyMessageDelayed(0, 5000L);
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.updateNavButtons();
                }
                String injectedJs = BrowserSettings.injectedJs;
                BrowserWebViewClient.marker();
                String extraJs = "";
                BrowserWebViewClient.noop("", "");
                if (!"".equals(injectedJs)) {
                    activity.systemWebView.evaluateJavascript(BrowserSettings.injectedJs, null);
                }
                if (!BrowserSettings.skipDefaultJs) {
                    WebView systemWebView = activity.systemWebView;
                    BrowserWebViewClient.marker();
                    System.currentTimeMillis();
                    systemWebView.evaluateJavascript(StringDecoder.decodeAltPayload(BrowserWebViewClient.decode("")), null);
                }
                WebView systemWebView = activity.systemWebView;
                BrowserWebViewClient.marker();
                BrowserWebViewClient.noop("", "");
                String script = StringDecoder.decodeAltPayload(BrowserWebViewClient.decode(""));
                StringBuilder stringBuilder = new StringBuilder(script);
                if (BrowserSettings.extraJsEnabled) {
                    BrowserWebViewClient.marker();
                    System.currentTimeMillis();
                    extraJs = StringDecoder.decodeAltPayload(BrowserWebViewClient.decode(""));
                }
                StringBuilder withExtra = stringBuilder.append(extraJs);
                BrowserWebViewClient.marker();
                VelocityTracker.obtain();
                systemWebView.evaluateJavascript(withExtra.append(StringDecoder.decodeAltPayload(BrowserWebViewClient.decode(""))).toString(), null);
                BrowserWebViewClient.marker();
                return;
            }
        }
    }

    @Override
    public final void onLoadResource(WebView webView, String url) {
        switch (this.mode) {
            default: {
                super.onLoadResource(webView, url);
                BrowserWebViewClient.marker();
                return;
            }
            case 0: 
        }
        super.onLoadResource(webView, url);
        BrowserWebViewClient.marker();
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        switch (this.mode) {
            default: {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                BrowserWebViewClient.marker();
                return;
            }
            case 1: 
        }
        sslErrorHandler.cancel();
        BrowserWebViewClient.marker();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.mode) {
            default: {
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }
            case 1: 
        }
        return this.shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        switch (this.mode) {
            default: {
                super.onPageStarted(webView, url, bitmap);
                BrowserWebViewClient.marker();
                return;
            }
            case 1: 
        }
        BrowserActivity activity = ((Popup) this.owner).browser;
        if (activity != null) {
            activity.setAddressText(url);
        }
        BrowserWebViewClient.marker();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean result = true;
        switch (mode) {
            default: {
                // Web and ftp URLs, URLs without a scheme and any failure load in the WebView;
                // other schemes are handed to an Intent or swallowed.
                loadInWebView: {
                    Uri uri;
                    boolean startsWithFirstScheme;
                    try {
                        BrowserWebViewClient.marker();
                        BrowserWebViewClient.noop("", "");
                        if (url.startsWith(StringDecoder.decodeAltPayload(BrowserWebViewClient.decode("")))) {
                            break loadInWebView;
                        }
                        BrowserWebViewClient.marker();
                        BrowserWebViewClient.noop("", "");
                        if (url.startsWith(StringDecoder.decodeAltPayload(BrowserWebViewClient.decode("")))) {
                            break loadInWebView;
                        }
                        BrowserWebViewClient.marker();
                        BrowserWebViewClient.noop("ftp", "ftp");
                        if (url.startsWith("ftp")) {
                            break loadInWebView;
                        }
                        uri = Uri.parse(url);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInWebView;
                        }
                        BrowserWebViewClient.marker();
                        ViewConfiguration.getPressedStateDuration();
                        startsWithFirstScheme = url.startsWith(StringDecoder.decodeAltPayload(BrowserWebViewClient.decode("")));
                    }
                    catch (Exception exception) {
                        break loadInWebView;
                    }
                    BrowserWebViewClient.marker();
                    Executors.defaultThreadFactory();
                    String lastScheme = StringDecoder.decodeAltPayload(BrowserWebViewClient.decode(""));
                    try {
                        if (!startsWithFirstScheme) {
                            BrowserWebViewClient.marker();
                            if (!url.startsWith(StringDecoder.decodeAltPayload(BrowserWebViewClient.decode("")))) {
                                BrowserWebViewClient.marker();
                                BrowserWebViewClient.noop("", "");
                                if (!url.startsWith("")) {
                                    BrowserWebViewClient.marker();
                                    BrowserWebViewClient.noop("", "");
                                    if (!url.startsWith(StringDecoder.decodeAltPayload(BrowserWebViewClient.decode("")))) {
                                        BrowserWebViewClient.marker();
                                        if (!url.startsWith(StringDecoder.decodeAltPayload(BrowserWebViewClient.decode("")))) {
                                            BrowserWebViewClient.marker();
                                            Thread.yield();
                                            if (!url.startsWith(StringDecoder.decodeAltPayload(BrowserWebViewClient.decode("")))) {
                                                BrowserWebViewClient.marker();
                                                BrowserWebViewClient.noop("", "");
                                                if (!url.startsWith(StringDecoder.decodeAltPayload(BrowserWebViewClient.decode("")))) {
                                                    BrowserWebViewClient.marker();
                                                    if (!url.startsWith(StringDecoder.decodeAltPayload(BrowserWebViewClient.decode("")))
                                                            && !url.startsWith(lastScheme)) {
                                                        BrowserWebViewClient.marker();
                                                        BrowserWebViewClient.noop("", "");
                                                        if (!url.startsWith(StringDecoder.decodeAltPayload(BrowserWebViewClient.decode("")))) {
                                                            // unknown scheme: consume the URL without loading it
                                                            return result;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(lastScheme);
                        BrowserWebViewClient.marker();
                        BrowserWebViewClient.noop("", "");
                        String action = StringDecoder.decodeAltPayload(BrowserWebViewClient.decode(""));
                        Intent intent = new Intent(action, uri);
                        ((Popup) owner).context.startActivity(intent);
                        return result;
                    }
                    catch (Exception exception) {
                        // fall back to loading the URL in the WebView
                    }
                }
                Popup popup = (Popup) owner;
                popup.progress = 0;
                ProgressBar progressBar = popup.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                popup.updateProgress(0, 95, 400);
                return false;
            }
            case 0: 
        }
        BrowserActivity activity = (BrowserActivity) owner;
        if (BrowserActivity.isSupportedUrl(activity, url.toLowerCase())) {
            String keywords = BrowserSettings.externalUrlKeywords;
            BrowserWebViewClient.marker();
            Calendar.getInstance();
            if (!keywords.equals("")) {
                String keywordList = BrowserSettings.externalUrlKeywords;
                BrowserWebViewClient.marker();
                BrowserWebViewClient.noop(",", ",");
                String[] keywordArray = keywordList.split(",");
                int count = keywordArray.length;
                int found = 0;
                for (int index = 0; index < count; ++index) {
                    String keyword = keywordArray[index];
                    if (!url.toLowerCase().contains(keyword.toLowerCase())) continue;
                    found = 1;
                    break;
                }
                if (found == 0) {
                    BrowserActivity.openInBrowserOrChooser(activity, url);
                    return result;
                }
            }
            result = false;
        } else {
            BrowserActivity.openExternalUrl(activity, url);
        }
        return result;
    }
}
