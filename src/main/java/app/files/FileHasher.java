package app.files;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Tells a file's type from its first bytes.
 */
public final class FileHasher {
    public final Context context;

    public FileHasher(Context context) {
        this.context = context;
    }

    // The extension for the file's signature; "bin" when it is unknown or unreadable.
    public static String guessExtension(File file) {
        byte[] head = new byte[12];
        int read;
        try (FileInputStream in = new FileInputStream(file)) {
            read = in.read(head);
        } catch (IOException e) {
            return "bin";
        }
        String ascii = new String(head, 0, Math.max(read, 0), StandardCharsets.ISO_8859_1);
        if (ascii.startsWith("\u0089PNG")) {
            return "png";
        }
        if (ascii.startsWith("\u00ff\u00d8\u00ff")) {
            return "jpg";
        }
        if (ascii.startsWith("GIF8")) {
            return "gif";
        }
        if (ascii.startsWith("RIFF") && ascii.startsWith("WEBP", 8)) {
            return "webp";
        }
        if (ascii.startsWith("BM")) {
            return "bmp";
        }
        if (ascii.startsWith("%PDF")) {
            return "pdf";
        }
        if (ascii.startsWith("PK\u0003\u0004")) {
            return "zip";
        }
        return "bin";
    }
}
