/*
 * start() registers the request with the shared holder and runs download() on a new thread.
 * download() builds the target file from the folder and the name URLUtil guesses, and fetches only
 * when overwrite is set or the file is missing. It then sends COMPLETE with the path, or ERROR
 * with the message, to the ProgressHandler. fetch() streams the body in 8 KB blocks, sends
 * PROGRESS with the bytes done and the total, and ends early once stopped is set.
 */
package dialog;

import android.os.SystemClock;
import android.webkit.URLUtil;

import app.browser.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A small downloader: start() fetches url into folder, under the name that url gives, on
 * a background thread and reports progress, completion or the error to listener on the UI thread.
 */
public final class ConfirmDialogBuilder {
    public final String url;
    // The target folder.
    public String folder;
    // Download again even if the target file is there.
    public boolean overwrite;
    public Object tag;
    // Least ms between two progress reports of the download thread.
    public int interval;
    public final ProgressHandler handler = new ProgressHandler(this);
    public DownloadProgressListener listener;
    // Set by start().
    public boolean started;
    /**
     * volatile because the main thread sets it and the download thread reads it between blocks.
     */
    volatile boolean stopped;

    public ConfirmDialogBuilder(String url) {
        this.url = url;
    }

    public void start() {
        started = true;
        ClipboardAccess.instance.add(this);
        new Thread(this::download).start();
    }

    private void download() {
        File target = new File(folder, URLUtil.guessFileName(url, null, null));
        try {
            // An existing file with overwrite off counts as complete, and no network call is made.
            if (overwrite || !target.exists()) {
                fetch(target);
            }
            handler.obtainMessage(ProgressHandler.COMPLETE, target.getPath()).sendToTarget();
        } catch (IOException e) {
            // String.valueOf turns a null message into the text null, so the listener always gets
            // a string.
            handler.obtainMessage(ProgressHandler.ERROR, String.valueOf(e.getMessage())).sendToTarget();
        } finally {
            ClipboardAccess.instance.remove(this);
        }
    }

    private void fetch(File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            // Codes of 400 and above end as ERROR, with text such as HTTP 404.
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            // total is -1 when the server sends no length.
            long total = connection.getContentLengthLong();
            File folder = target.getParentFile();
            if (folder != null) {
                folder.mkdirs();
            }
            long done = 0;
            long lastReport = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while (!stopped && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    long now = SystemClock.uptimeMillis();
                    // The first block is always reported. After that there is at most one report
                    // per interval ms, so with interval 0 every block is reported.
                    if (lastReport < 0 || now - lastReport >= interval) {
                        lastReport = now;
                        handler.obtainMessage(ProgressHandler.PROGRESS, new long[] {done, total}).sendToTarget();
                    }
                }
            }
            if (stopped) {
                // A stopped fetch removes its partial file. COMPLETE is still sent, but
                // ProgressHandler drops it because the request is stopped.
                target.delete();
            }
        } finally {
            connection.disconnect();
        }
    }
}
