/*
 * Carries out the item picked in the system engine's image long-press dialog. onClick passes the
 * hit address, the screen and its web view's loadUrl to the static choose(), which the X5 listener
 * calls too, so both engines share one set of actions. choose saves the image, copies the address
 * or opens it through the Opener, and closes the dialog in every case.
 */
package app.webview.menu;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;

import app.browser2.DownloadTask;
import app.settings.BrowserSettings;

import java.io.File;

/**
 * Items of the image long-press menu of the system engine: 0 saves the image, 1 copies its
 * address, 2 opens it in the view, 3 cancels. The X5 menu (LongPressChoiceListener) runs the same
 * choose().
 */
public final class ChoiceListener implements DialogInterface.OnClickListener {
    public final LongPressHandler handler;
    public final WebView.HitTestResult result;

    public ChoiceListener(LongPressHandler handler, WebView.HitTestResult result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        choose(handler.activity, result.getExtra(), handler.webView::loadUrl, dialog, which);
    }

    /**
     * Lets each engine supply its own way of loading an address, so choose needs no view type.
     */
    public interface Opener {
        void open(String url);
    }

    public static void choose(Activity activity, String imageUrl, Opener opener, DialogInterface dialog, int which) {
        switch (which) {
            case 0: {
                // imageUrl must not be null here. data: addresses hold the image inline and are
                // not HTTP, so they go to DownloadTask on the UI thread instead of
                // DownloadManager.
                if (imageUrl.startsWith("data:")) {
                    activity.runOnUiThread(new DownloadTask(activity, "", imageUrl, 0));
                } else {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageUrl));
                    String name = URLUtil.guessFileName(imageUrl, null, null);
                    request.setDestinationUri(Uri.fromFile(new File(BrowserSettings.prepare(activity), name)));
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                }
                break;
            }
            case 1: {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The address is both the clip label and its text.
                clipboard.setPrimaryClip(ClipData.newPlainText(imageUrl, imageUrl));
                break;
            }
            case 2: {
                opener.open(imageUrl);
                break;
            }
            default:
        }
        // Runs for every item, including cancel and unknown ones.
        dialog.dismiss();
    }
}
