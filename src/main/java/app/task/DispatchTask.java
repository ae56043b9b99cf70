/*
 * Carries one of two jobs for the UI thread in a single Runnable, picked by kind. The permission
 * constructor stores the request as payload; the text constructor stores the message, with the
 * context as host.
 */
package app.task;

import android.content.Context;
import android.webkit.PermissionRequest;
import android.widget.Toast;

/**
 * Work posted to the UI thread. Kind 10 grants a page's permission request, kind 13 shows a text as
 * a long Toast.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object host;
    public final Object payload;

    public DispatchTask(Object host, int kind, PermissionRequest request) {
        this.kind = kind;
        this.host = host;
        this.payload = request;
    }

    public DispatchTask(Context context, String text, int kind) {
        this.kind = kind;
        this.host = context;
        this.payload = text;
    }

    @Override
    public void run() {
        switch (kind) {
            case 10: {
                PermissionRequest request = (PermissionRequest) payload;
                // Grants every resource the page asked for, without prompting.
                request.grant(request.getResources());
                return;
            }
            // Any kind other than 10 shows the Toast, so a text task's kind need not be 13.
            default: {
                Toast.makeText((Context) host, (String) payload, Toast.LENGTH_LONG).show();
            }
        }
    }
}
