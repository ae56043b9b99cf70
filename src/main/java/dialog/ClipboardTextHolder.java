/*
 * Tracks running download requests in a list guarded by one lock. start adds a request, its
 * download thread removes it when done, and stopAll flags every one as stopped.
 */
package dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloader's shared state: the requests that are downloading now.
 */
public class ClipboardTextHolder {
    // Guards the list of running requests.
    public static final Object sharedState = new Object();
    private final List<ConfirmDialogBuilder> running = new ArrayList<>();

    void add(ConfirmDialogBuilder request) {
        synchronized (sharedState) {
            running.add(request);
        }
    }

    void remove(ConfirmDialogBuilder request) {
        synchronized (sharedState) {
            running.remove(request);
        }
    }

    // Stops every running request; a stopped request removes its partial file and reports nothing more.
    public void stopAll() {
        synchronized (sharedState) {
            for (ConfirmDialogBuilder request : running) {
                request.stopped = true;
            }
            // After the clear, a request's own later remove finds nothing and changes nothing.
            running.clear();
        }
    }
}
