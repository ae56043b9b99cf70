/*
 * Receives the download thread's messages on the main looper and calls the request's listener:
 * PROGRESS with the two counts, COMPLETE with the path, and any other message as an error text.
 * The listener and the stopped flag are read when each message is handled, so a stop or a change
 * of listener also affects messages already queued.
 */
package dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import app.browser.DownloadProgressListener;

/**
 * Hands a request's reports to its listener on the UI thread, none once it is stopped; progress no
 * more often than every state.limit ms.
 */
public final class ProgressHandler extends Handler {
    static final int PROGRESS = 0;
    static final int COMPLETE = 1;
    static final int ERROR = 2;

    public static final class State {
        public int limit;
        long lastProgress = -1;
    }

    public final State state = new State();
    private final ConfirmDialogBuilder request;

    ProgressHandler(ConfirmDialogBuilder request) {
        super(Looper.getMainLooper());
        this.request = request;
    }

    @Override
    public void handleMessage(Message msg) {
        DownloadProgressListener listener = request.listener;
        if (listener == null || request.stopped) {
            return;
        }
        switch (msg.what) {
            case PROGRESS: {
                long now = SystemClock.uptimeMillis();
                // A second throttle, on the main thread: the first report always passes, and later
                // ones pass only once limit ms have gone by. Dropped reports are not replayed.
                if (state.lastProgress < 0 || now - state.lastProgress >= state.limit) {
                    state.lastProgress = now;
                    long[] counts = (long[]) msg.obj;
                    listener.onProgress(counts[0], counts[1]);
                }
                return;
            }
            case COMPLETE: {
                listener.onComplete((String) msg.obj);
                return;
            }
            default: {
                listener.onError((String) msg.obj);
            }
        }
    }
}
