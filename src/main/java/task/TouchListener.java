/*
 * Moves focus to the touched web view, or to the view inside it, only when it lacks focus, and
 * never consumes the event.
 */
package task;

import android.view.MotionEvent;
import android.view.View;

import app.browser.main.web.ScriptWebView;

/**
 * Touch listener of the web views: on touch down and up the view takes focus, and the touch goes
 * on. Kind 2 hosts a system WebView, kind 3 an X5 ScriptWebView (focus goes to its inner view).
 */
public final class TouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object host;

    public TouchListener(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            // The host must match the kind: kind 3 casts it to ScriptWebView, and every other kind
            // casts it to View.
            View target = kind == 3 ? ((ScriptWebView) host).getView() : (View) host;
            if (!target.hasFocus()) {
                target.requestFocus();
            }
        }
        // Returning false lets the view handle the touch as usual, so scrolling and taps still
        // work.
        return false;
    }
}
