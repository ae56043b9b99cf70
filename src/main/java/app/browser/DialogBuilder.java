/*
 * Collects a dialog's title, message and two buttons in public fields, then show() builds and
 * shows an AlertDialog from them. The fields must be set before show(); changes made later don't
 * reach a dialog already built.
 */
package app.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds and shows a two-button dialog from its fields; Back answers as the negative button does.
 */
public final class DialogBuilder {
    public final Context context;
    public String title;
    public String message;
    public String positiveText;
    public DialogInterface.OnClickListener positiveAction;
    public String negativeText;
    public DialogInterface.OnClickListener negativeAction;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialog show() {
        // Cancelling the dialog calls negativeAction with BUTTON_NEGATIVE, so callers see a single
        // path for declining.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveAction)
                .setNegativeButton(negativeText, negativeAction)
                .setOnCancelListener(dialog -> negativeAction.onClick(dialog, DialogInterface.BUTTON_NEGATIVE))
                .show();
    }
}
