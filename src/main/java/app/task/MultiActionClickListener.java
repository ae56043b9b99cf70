/*
 * Handles clicks for several unrelated controls in one listener, with the `kind` value fixed at
 * construction choosing the behaviour. Kind 0 runs an `ActionHolder`. Kind 1 reports an
 * options-panel selection through a window callback. Kind 2 configures and starts a
 * `ConfirmDialogBuilder`, then swaps the enabled state of a `BrowserActivity`'s start and stop
 * buttons. Any other kind copies an `EditText`'s text to the clipboard and shows a toast. The
 * untyped `host` and `payload` fields are cast only inside the handler, so a mismatched
 * constructor call fails on the first click rather than at construction. Service names and
 * user-facing texts are produced by passing an encoded string through `decodeTextField` and then
 * `StringDecoder.decodeAltPayload`.
 */
package app.task;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import app.web.ui.BrowserActivity;
import app.web.ui.StringDecoder;

import app.browser.DownloadProgressListener;

import action.ActionHolder;
import menu.ContextMenuBuilder;
import dialog.ConfirmDialogBuilder;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

public final class MultiActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in `onClick`: 0, 1 and 2 have their own handlers, and every other value,
     * including the 3 set by the `EditText` constructor, copies text.
     */
    public final int kind;
    /**
     * Meaning depends on `kind`: an `ActionHolder` for 0, the shared `ContextMenuBuilder` for 1, a
     * source `String` for 2, and the `Activity` for the copy case.
     */
    public final Object host;
    /**
     * Meaning depends on `kind`: the `MenuPopupState` for 1, the `BrowserActivity` whose buttons
     * are toggled for 2, and the `EditText` for the copy case.
     */
    public final Object payload;

    /**
     * Builds the copy-to-clipboard listener; kind 3 falls into the default branch of `onClick`.
     */
    public MultiActionClickListener(final Activity activity, final EditText editText) {
        this.kind = 3;
        this.host = activity;
        this.payload = editText;
        marker();
    }

    /**
     * General constructor whose arguments must match the casts of the chosen `kind`: for 0, `host`
     * must be an `ActionHolder`; for 2, `host` must be a `String` and `payload` a
     * `BrowserActivity`. Any mismatch throws `ClassCastException` only when clicked.
     */
    public MultiActionClickListener(final KeyEvent.Callback payload, final Object host, final int kind) {
        this.kind = kind;
        this.payload = payload;
        this.host = host;
        marker();
    }

    /**
     * Builds the menu builder once, from the anchor view's context and the popup title, and reuses
     * it on every click; `anchorView` must be non-null here.
     */
    public MultiActionClickListener(final MenuPopupState menuPopupState) {
        this.kind = 1;
        this.payload = menuPopupState;
        this.host = new ContextMenuBuilder(menuPopupState.anchorView.getContext(), menuPopupState.title);
        marker();
    }

    public static void ignore(String leftPath, String rightPath) {
    }

    // Takes the part after the separator in a Base64 text and unescapes quotes and line breaks;
    // returns the input unchanged when it cannot be split.
    public static String decodeTextField(String encoded) {
        String[] split;
        String payloadSegment;
        try {
            // Input that is not valid Base64 throws, and the catch returns the input unchanged.
            final byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Locale.getDefault();
            // Decodes the bytes with the platform default charset, which is UTF-8 on Android.
            final String decoded = new String(bytes);
            marker();
            ignore("\u00fac\u0101", "\u00fac\u0101");
            // Only `split[1]` is kept, so text before the first separator is dropped, and so is
            // anything from a second separator on. Example: decoded `"aXbXc"` with separator X
            // yields `"b"`. With no separator, `split` has one element, so `split[1]` throws and
            // the catch returns the original input.
            split = decoded.split("\u00fac\u0101");
            SystemClock.elapsedRealtime();
            payloadSegment = split[1];
        } catch (Exception ex) {
            marker();
            return encoded;
        }
        Thread.yield();
        marker();
        Calendar.getInstance();
        marker();
        ignore("'", "'");
        String withNewlines;
        // Unescaping runs in a fixed order: first `\'` becomes `'`, then the two-character `\n`
        // becomes a real newline, then `\r` is removed entirely rather than converted. Example:
        // `it\'s\nok\r` becomes "it's", a line break, then "ok".
        payloadSegment = payloadSegment.replace("\\'", "'");
        Executors.defaultThreadFactory();
        marker();
        ignore("\\n", "\\n");
        marker();
        Parcel.obtain();
        withNewlines = payloadSegment.replace("\\n", "\n");
        marker();
        Collections.emptySet();
        marker();
        ignore("", "");
        payloadSegment = withNewlines.replace("\\r", "");
        Collections.emptyList();
        marker();
        return payloadSegment;
    }

    public static String marker() {
        return "hl21pt6l3nra3zddrlyi";
    }

    @Override
    public final void onClick(final View view) {
        // Every branch returns at once, so exactly one handler runs per click.
        switch (this.kind) {
            case 0: {
                performAction(view);
                return;
            }
            case 1: {
                selectMenuItem(view);
                return;
            }
            case 2: {
                startRequest(view);
                return;
            }
            default: {
                copyText(view);
                return;
            }
        }
    }

    /**
     * Delegates the whole click to the `ActionHolder` held in `host`.
     */
    private void performAction(final View view) {
        ((ActionHolder) this.host).perform();
        marker();
    }

    /**
     * Copies the `EditText` content as it is at click time, then confirms with a short toast built
     * from a decoded message.
     */
    private void copyText(final View view) {
        final Activity activity = (Activity) this.host;
        marker();
        ignore("w7xixIfDumPEgXg1aGx4SkhEdXNlYXhJTmpiR2x3WW05aGNtVER1c2VheElOang1ekVrdz09w7pjxIHHlsO6xIc=", "w7xixIfDumPEgXg1aGx4SkhEdXNlYXhJTmpiR2x3WW05aGNtVER1c2VheElOang1ekVrdz09w7pjxIHHlsO6xIc=");
        // The system service is looked up by a decoded name, and the cast requires that name to
        // resolve to a `ClipboardManager`.
        final ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(StringDecoder.decodeAltPayload(decodeTextField("w7xixIfDumPEgXg1aGx4SkhEdXNlYXhJTmpiR2x3WW05aGNtVER1c2VheElOang1ekVrdz09w7pjxIHHlsO6xIc=")));
        final EditText editText = (EditText) this.payload;
        // The same text serves as both the clip label and the clip content.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(editText.getText(), editText.getText()));
        marker();
        Calendar.getInstance();
        Toast.makeText(activity, StringDecoder.decodeAltPayload(decodeTextField("7p+Ix5rEicO6Y8SBWmNXcnhKUER1c2VheElQbW5McmxtYWpub0lIbHQ3TG51NC9taTdmb3RKM2xpTERsaWFybGlJZm1uYi9EdXNlYXhJUEZxOGVjeEpVPcO6Y8SBx5RlxIk=")), Toast.LENGTH_SHORT).show();
        marker();
    }

    /**
     * Creates a new builder for the source string held in `host`, sets all of its fields, and
     * starts it. Only after a successful start are the activity's start and stop buttons swapped.
     */
    private void startRequest(final View view) {
        final String source = (String) this.host;
        final ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder(source);
        marker();
        ignore("Y8O5xIPDumPEgXg1YkR2TVNOdzdySG1zU0RMM05rWTJGeVpDOVFhV04wZFhKbGM4TzZ4NXJFZys2ZmlHSEVqdz09w7pjxIFiYcSD", "Y8O5xIPDumPEgXg1YkR2TVNOdzdySG1zU0RMM05rWTJGeVpDOVFhV04wZFhKbGM4TzZ4NXJFZys2ZmlHSEVqdz09w7pjxIFiYcSD");
        // Sets the builder's folder to a decoded string; it is assigned before `start()` so the
        // builder already has it when it runs.
        confirmDialogBuilder.folder = StringDecoder.decodeAltPayload(decodeTextField("Y8O5xIPDumPEgXg1YkR2TVNOdzdySG1zU0RMM05rWTJGeVpDOVFhV04wZFhKbGM4TzZ4NXJFZys2ZmlHSEVqdz09w7pjxIFiYcSD"));
        confirmDialogBuilder.overwrite = true;
        confirmDialogBuilder.tag = null;
        confirmDialogBuilder.interval = 300;
        confirmDialogBuilder.handler.state.limit = 400;
        // Progress reports go to a listener that is given this click listener.
        confirmDialogBuilder.listener = new DownloadProgressListener(this);
        // If the builder's `started` flag is already set, this throws `IllegalStateException` with
        // a decoded message. In that case `start()` is never called and the buttons keep their
        // current state.
        if (confirmDialogBuilder.started) {
            marker();
            ignore("ZWHEhcO6Y8SBeDVydW40akVqOE82eDVyRWcwbG1JSGx2ZFNCemRHRnlkQ0IwYUdVZ2RHRnpheUJ0WVc1MVlXeHNlU3dnYVhRZ2JXVmhibk1nZEdocGN5QjBZWE5ySUdSdlpYTnVYQ2QwSUdKbGJHOXVaeUIwYnlCaElIRjFaWFZsTENCemJ5QjViM1VnYlhWemRDQnViM1FnYVc1MmIydGxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjbVZoWkhrb0tTQnZjaUJKYmxGMVpYVmxWR0Z6YXlObGJuRjFaWFZsS0NrZ1ltVm1iM0psSUhsdmRTQnpkR0Z5ZENncElIUm9hWE1nYldWMGFHOWtMaUJHYjNJZ1pHVjBZV2xzT2lCSlppQjBhR2x6SUhSaGMyc2daRzlsYzI1Y0ozUWdZbVZzYjI1bklIUnZJR0VnY1hWbGRXVXNJSGRvWVhRZ2FYTWdhblZ6ZENCaGJpQnBjMjlzWVhSbFpDQjBZWE5yTENCNWIzVWdhblZ6ZENCdVpXVmtJSFJ2SUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa2dkRzhnYzNSaGNuUWdkR2hwY3lCMFlYTnJMQ0IwYUdGMFhDZHpJR0ZzYkM0Z1NXNGdiM1JvWlhJZ2QyOXlaSE1zSUVsbUlIUm9hWE1nZEdGemF5QmtiMlZ6Ymx3bmRDQmlaV3h2Ym1jZ2RHOGdZU0J4ZFdWMVpTd2dlVzkxSUcxMWMzUWdibTkwSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM0psWVdSNUtDa2diV1YwYUc5a0lHOXlJRWx1VVhWbGRXVlVZWE5ySTJWdWNYVmxkV1VvS1NCdFpYUm9iMlFnWW1WbWIzSmxJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0Nrc0lFbG1JSGx2ZFNCa2J5QjBhR0YwSUdGdVpDQnBaaUIwYUdWeVpTQnBjeUIwYUdVZ2MyRnRaU0JzYVhOMFpXNWxjaUJ2WW1wbFkzUWdkRzhnYzNSaGNuUWdZU0J4ZFdWMVpTQnBiaUJoYm05MGFHVnlJSFJvY21WaFpDd2dkR2hwY3lCMFlYTnJJRzFoZVNCaVpTQmhjM05sYldKc1pXUWdZbmtnZEdobElIRjFaWFZsTENCcGJpQjBhR0YwSUdOaGMyVXNJSGRvWlc0Z2VXOTFJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2JXRnVkV0ZzYkhrZ2RHOGdjM1JoY25RZ2RHaHBjeUIwWVhOcklHOXlJSFJvYVhNZ2RHRnpheUJwY3lCemRHRnlkR1ZrSUdKNUlIUm9aU0J4ZFdWMVpTd2dkR2hsY21VZ2FYTWdZVzRnWlhoalpYQjBhVzl1SUdKMWNtbGxaQ0JwYmlCMGFHVnlaU3dnWW1WallYVnpaU0IwYUdseklIUmhjMnNnYjJKcVpXTjBJR2x6SUhOMFlYSjBaV1FnZEhkdklIUnBiV1Z6SUhkcGRHaHZkWFFnWkdWamJHRnlaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM0psZFhObEtDa2dPaUF4TGlCNWIzVWdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamMzUmhjblFvS1NCdFlXNTFZV3hzZVRzZ0lESXVJSFJvWlNCeGRXVjFaU0J6ZEdGeWRDQjBhR2x6SUhSaGMyc2dZWFYwYjIxaGRHbGpZV3hzZVM3RHVzZWF4SU5sN3ArSXhKRT3DumPEgWXDucSF", "ZWHEhcO6Y8SBeDVydW40akVqOE82eDVyRWcwbG1JSGx2ZFNCemRHRnlkQ0IwYUdVZ2RHRnpheUJ0WVc1MVlXeHNlU3dnYVhRZ2JXVmhibk1nZEdocGN5QjBZWE5ySUdSdlpYTnVYQ2QwSUdKbGJHOXVaeUIwYnlCaElIRjFaWFZsTENCemJ5QjViM1VnYlhWemRDQnViM1FnYVc1MmIydGxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjbVZoWkhrb0tTQnZjaUJKYmxGMVpYVmxWR0Z6YXlObGJuRjFaWFZsS0NrZ1ltVm1iM0psSUhsdmRTQnpkR0Z5ZENncElIUm9hWE1nYldWMGFHOWtMaUJHYjNJZ1pHVjBZV2xzT2lCSlppQjBhR2x6SUhSaGMyc2daRzlsYzI1Y0ozUWdZbVZzYjI1bklIUnZJR0VnY1hWbGRXVXNJSGRvWVhRZ2FYTWdhblZ6ZENCaGJpQnBjMjlzWVhSbFpDQjBZWE5yTENCNWIzVWdhblZ6ZENCdVpXVmtJSFJ2SUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa2dkRzhnYzNSaGNuUWdkR2hwY3lCMFlYTnJMQ0IwYUdGMFhDZHpJR0ZzYkM0Z1NXNGdiM1JvWlhJZ2QyOXlaSE1zSUVsbUlIUm9hWE1nZEdGemF5QmtiMlZ6Ymx3bmRDQmlaV3h2Ym1jZ2RHOGdZU0J4ZFdWMVpTd2dlVzkxSUcxMWMzUWdibTkwSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM0psWVdSNUtDa2diV1YwYUc5a0lHOXlJRWx1VVhWbGRXVlVZWE5ySTJWdWNYVmxkV1VvS1NCdFpYUm9iMlFnWW1WbWIzSmxJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0Nrc0lFbG1JSGx2ZFNCa2J5QjBhR0YwSUdGdVpDQnBaaUIwYUdWeVpTQnBjeUIwYUdVZ2MyRnRaU0JzYVhOMFpXNWxjaUJ2WW1wbFkzUWdkRzhnYzNSaGNuUWdZU0J4ZFdWMVpTQnBiaUJoYm05MGFHVnlJSFJvY21WaFpDd2dkR2hwY3lCMFlYTnJJRzFoZVNCaVpTQmhjM05sYldKc1pXUWdZbmtnZEdobElIRjFaWFZsTENCcGJpQjBhR0YwSUdOaGMyVXNJSGRvWlc0Z2VXOTFJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2JXRnVkV0ZzYkhrZ2RHOGdjM1JoY25RZ2RHaHBjeUIwWVhOcklHOXlJSFJvYVhNZ2RHRnpheUJwY3lCemRHRnlkR1ZrSUdKNUlIUm9aU0J4ZFdWMVpTd2dkR2hsY21VZ2FYTWdZVzRnWlhoalpYQjBhVzl1SUdKMWNtbGxaQ0JwYmlCMGFHVnlaU3dnWW1WallYVnpaU0IwYUdseklIUmhjMnNnYjJKcVpXTjBJR2x6SUhOMFlYSjBaV1FnZEhkdklIUnBiV1Z6SUhkcGRHaHZkWFFnWkdWamJHRnlaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM0psZFhObEtDa2dPaUF4TGlCNWIzVWdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamMzUmhjblFvS1NCdFlXNTFZV3hzZVRzZ0lESXVJSFJvWlNCeGRXVjFaU0J6ZEdGeWRDQjBhR2x6SUhSaGMyc2dZWFYwYjIxaGRHbGpZV3hzZVM3RHVzZWF4SU5sN3ArSXhKRT3DumPEgWXDucSF");
            final String message = StringDecoder.decodeAltPayload(decodeTextField("ZWHEhcO6Y8SBeDVydW40akVqOE82eDVyRWcwbG1JSGx2ZFNCemRHRnlkQ0IwYUdVZ2RHRnpheUJ0WVc1MVlXeHNlU3dnYVhRZ2JXVmhibk1nZEdocGN5QjBZWE5ySUdSdlpYTnVYQ2QwSUdKbGJHOXVaeUIwYnlCaElIRjFaWFZsTENCemJ5QjViM1VnYlhWemRDQnViM1FnYVc1MmIydGxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjbVZoWkhrb0tTQnZjaUJKYmxGMVpYVmxWR0Z6YXlObGJuRjFaWFZsS0NrZ1ltVm1iM0psSUhsdmRTQnpkR0Z5ZENncElIUm9hWE1nYldWMGFHOWtMaUJHYjNJZ1pHVjBZV2xzT2lCSlppQjBhR2x6SUhSaGMyc2daRzlsYzI1Y0ozUWdZbVZzYjI1bklIUnZJR0VnY1hWbGRXVXNJSGRvWVhRZ2FYTWdhblZ6ZENCaGJpQnBjMjlzWVhSbFpDQjBZWE5yTENCNWIzVWdhblZ6ZENCdVpXVmtJSFJ2SUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa2dkRzhnYzNSaGNuUWdkR2hwY3lCMFlYTnJMQ0IwYUdGMFhDZHpJR0ZzYkM0Z1NXNGdiM1JvWlhJZ2QyOXlaSE1zSUVsbUlIUm9hWE1nZEdGemF5QmtiMlZ6Ymx3bmRDQmlaV3h2Ym1jZ2RHOGdZU0J4ZFdWMVpTd2dlVzkxSUcxMWMzUWdibTkwSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM0psWVdSNUtDa2diV1YwYUc5a0lHOXlJRWx1VVhWbGRXVlVZWE5ySTJWdWNYVmxkV1VvS1NCdFpYUm9iMlFnWW1WbWIzSmxJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0Nrc0lFbG1JSGx2ZFNCa2J5QjBhR0YwSUdGdVpDQnBaaUIwYUdWeVpTQnBjeUIwYUdVZ2MyRnRaU0JzYVhOMFpXNWxjaUJ2WW1wbFkzUWdkRzhnYzNSaGNuUWdZU0J4ZFdWMVpTQnBiaUJoYm05MGFHVnlJSFJvY21WaFpDd2dkR2hwY3lCMFlYTnJJRzFoZVNCaVpTQmhjM05sYldKc1pXUWdZbmtnZEdobElIRjFaWFZsTENCcGJpQjBhR0YwSUdOaGMyVXNJSGRvWlc0Z2VXOTFJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2JXRnVkV0ZzYkhrZ2RHOGdjM1JoY25RZ2RHaHBjeUIwWVhOcklHOXlJSFJvYVhNZ2RHRnpheUJwY3lCemRHRnlkR1ZrSUdKNUlIUm9aU0J4ZFdWMVpTd2dkR2hsY21VZ2FYTWdZVzRnWlhoalpYQjBhVzl1SUdKMWNtbGxaQ0JwYmlCMGFHVnlaU3dnWW1WallYVnpaU0IwYUdseklIUmhjMnNnYjJKcVpXTjBJR2x6SUhOMFlYSjBaV1FnZEhkdklIUnBiV1Z6SUhkcGRHaHZkWFFnWkdWamJHRnlaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM0psZFhObEtDa2dPaUF4TGlCNWIzVWdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamMzUmhjblFvS1NCdFlXNTFZV3hzZVRzZ0lESXVJSFJvWlNCeGRXVjFaU0J6ZEdGeWRDQjBhR2x6SUhSaGMyc2dZWFYwYjIxaGRHbGpZV3hzZVM3RHVzZWF4SU5sN3ArSXhKRT3DumPEgWXDucSF"));
            throw new IllegalStateException(message);
        }
        confirmDialogBuilder.start();
        final BrowserActivity browserActivity = (BrowserActivity) this.payload;
        // Disabling start and enabling stop happens only after `start()` returns; if `start()`
        // throws, the buttons are left untouched.
        browserActivity.startButton.setEnabled(false);
        browserActivity.stopButton.setEnabled(true);
        marker();
    }

    private void selectMenuItem(final View view) {
        final MenuPopupState menuPopupState = (MenuPopupState) this.payload;
        // Read at click time, so a callback set after construction is still used.
        Window.Callback callback = menuPopupState.windowCallback;
        // Nothing happens until the menu is prepared and a callback exists. The feature is the
        // options panel, and the shared builder is passed as the selected item.
        if (callback != null && menuPopupState.menuPrepared) {
            callback.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, (ContextMenuBuilder) this.host);
        }
        marker();
    }
}
