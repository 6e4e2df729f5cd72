/*
 * CANCEL button handler for the delete prompt that only dismisses the dialog, leaving the file and
 * the list untouched.
 */
package app.gallery;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {
    private DeletePromptListener owner;

    DeleteCancelListener(DeletePromptListener deletePromptListener) {
        this.owner = deletePromptListener;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
