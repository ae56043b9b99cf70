/*
 * Routes a page's file-input requests to FileChooserActivity. The older single-Uri hook and the
 * newer Uri-array hook each store their callback on the activity and open its chooser. The
 * activity later answers through whichever callback was stored.
 */
package app.browser;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.web.ui.FileChooserActivity;

/**
 * Chrome client of FileChooserActivity: keeps the page's upload callback on the activity and opens
 * the file chooser, whose result the activity hands back.
 */
public final class FileChooserChromeClient extends WebChromeClient {
    public final FileChooserActivity activity;

    public FileChooserChromeClient(FileChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        activity.uploadMessage = callback;
        FileChooserActivity.openFileChooser(activity);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        activity.uploadMessageArray = callback;
        FileChooserActivity.openFileChooser(activity);
        // Returning true tells the engine the callback has been taken and will be answered.
        return true;
    }
}
