/*
 * Keeps the single ClipboardTextHolder that all downloads share; the class cannot be instantiated.
 */
package dialog;

/**
 * Holds the one shared downloader state.
 */
public final class ClipboardAccess {
    public static final ClipboardTextHolder instance = new ClipboardTextHolder();

    private ClipboardAccess() {
    }
}
