/*
 * Delete button handler bound to one grid position; it asks for confirmation with DELETE and
 * CANCEL buttons, whose listeners read the adapter and position kept here.
 */
package app.gallery;

import android.app.AlertDialog;
import android.view.View;

final class DeletePromptListener implements View.OnClickListener {
    final ImageGridAdapter adapter;
    /**
     * Captured when the cell was bound, and replaced on the next bind.
     */
    final int position;

    DeletePromptListener(ImageGridAdapter imageGridAdapter, int position) {
        this.adapter = imageGridAdapter;
        this.position = position;
    }

    public final void onClick(View view) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this.adapter.activity);
        adb.setMessage("Do you want to delete this photo?");
        adb.setPositiveButton("DELETE", new DeleteConfirmListener(this));
        adb.setNegativeButton("CANCEL", new DeleteCancelListener(this));
        adb.create().show();
    }
}
