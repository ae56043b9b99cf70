/*
 * Exposes two page-callable methods on the X5 engine. Download requests go to the UI thread
 * through DownloadTask, and source requests go to a JsBridge.
 */
package app.browser2;

import android.webkit.JavascriptInterface;

/**
 * JS bridge of the X5 engine, registered by WebViewConfigurator: the same calls as the system
 * engine's JsBridge.
 */
public final class LongPressChoiceListener {
    public final WebViewConfigurator host;

    public LongPressChoiceListener(WebViewConfigurator host) {
        this.host = host;
    }

    @JavascriptInterface
    public void down(String data, String filename) {
        // Methods marked @JavascriptInterface run on a bridge thread, so the download task is
        // posted to host.host's UI thread.
        host.host.runOnUiThread(new DownloadTask(host.context, filename, data, 0));
    }

    @JavascriptInterface
    public void getSource(String rot) {
        // JsBridge's rule reads nothing of its host.
        new JsBridge(null).getSource(rot);
    }
}
