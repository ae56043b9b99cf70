/*
 * Asks the system media scanner to index one file by its absolute path, with no MIME type and no
 * completion callback.
 */
package app.media;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands saved files to the media scanner so that galleries see them.
 */
public final class MediaScanner {
    private MediaScanner() {
    }

    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[] {file.getAbsolutePath()}, null, null);
    }
}
