/*
 * The scan screen implements this to receive the decoded text.
 */
package util;

/**
 * The one call by which a decoder hands a decoded text to the screen.
 */
public interface ActivityCallback {
  void onDecoded(String text);
}
