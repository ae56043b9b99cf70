/*
 * Updates the main screen's download panel as a download reports progress, completion or failure.
 * Each call reads the BrowserActivity from clickListener.payload, so that payload must hold the
 * activity. Both end callbacks turn Start back on and Stop off so that another download can begin.
 */
package app.browser;

import android.widget.TextView;

import app.core.R;
import app.task.MultiActionClickListener;
import app.web.ui.BrowserActivity;
import app.webview.menu.AppUtils;

/**
 * Shows a download of the main screen's panel: progress in the panel text, and on completion or
 * error the start button back on and the stop button off; completion also tells the saved path.
 */
public final class DownloadProgressListener {
    public final MultiActionClickListener clickListener;

    public DownloadProgressListener(MultiActionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private BrowserActivity activity() {
        return (BrowserActivity) clickListener.payload;
    }

    private TextView panelText() {
        return activity().downloadPanel.findViewById(R.id.panel_text);
    }

    public void onProgress(long done, long total) {
        // With a known total it shows whole percent, so 512 of 2048 gives "25%"; a zero or
        // negative total shows the raw byte count instead, as in "512 B".
        panelText().setText(total > 0 ? (done * 100 / total) + "%" : done + " B");
    }

    public void onComplete(String path) {
        BrowserActivity activity = activity();
        panelText().setText(path);
        activity.startButton.setEnabled(true);
        activity.stopButton.setEnabled(false);
        AppUtils.showMessage(activity, String.format(activity.getString(R.string.ar), path));
    }

    public void onError(String message) {
        BrowserActivity activity = activity();
        panelText().setText(message);
        activity.startButton.setEnabled(true);
        activity.stopButton.setEnabled(false);
    }
}
