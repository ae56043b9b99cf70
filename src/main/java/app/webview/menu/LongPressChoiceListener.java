/*
 * Answers the X5 engine's image long-press dialog by handing the item to ChoiceListener.choose
 * with the listener's activity, the hit address and the X5 view's loadUrl, so both engines act
 * alike.
 */
package app.webview.menu;

import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

/**
 * Items of the image long-press menu of the X5 engine; the same items as ChoiceListener.
 */
public final class LongPressChoiceListener implements DialogInterface.OnClickListener {
    public final LongPressListener listener;
    public final WebView.HitTestResult result;

    public LongPressChoiceListener(LongPressListener listener, WebView.HitTestResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChoiceListener.choose(listener.activity, result.getExtra(), listener.webView::loadUrl, dialog, which);
    }
}
