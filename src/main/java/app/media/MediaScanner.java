package app.media;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands saved files to the media scanner so that galleries see them.
 */
public final class MediaScanner {
    // How many files were handed to the scanner.
    public static int scanState = 0;

    private MediaScanner() {
    }

    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[] {file.getAbsolutePath()}, null, null);
        scanState++;
    }
}
