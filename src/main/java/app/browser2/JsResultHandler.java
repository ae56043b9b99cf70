/*
 * Answers a page's JS alert or confirm dialog from the kind set at construction, whichever button
 * was pressed.
 */
package app.browser2;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Button listener of the JS alert and confirm dialogs: odd kinds confirm the page's result, even
 * kinds cancel it.
 */
public final class JsResultHandler implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int kind;

    public JsResultHandler(JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the kind decides, and the clicked button's which is ignored. A negative odd kind
        // gives remainder -1 and so cancels.
        if (kind % 2 == 1) {
            result.confirm();
        } else {
            result.cancel();
        }
    }
}
