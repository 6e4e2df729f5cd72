/*
 * DELETE button handler that removes the photo at the prompt's position from disk and from the
 * adapter, then refreshes the grid.
 */
package app.gallery;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private DeletePromptListener owner;

    DeleteConfirmListener(DeletePromptListener deletePromptListener) {
        this.owner = deletePromptListener;
    }

    public final void onClick(DialogInterface dialog, int which) {
        File file = new File((String) this.owner.adapter.paths.get(this.owner.position));
        if (file.exists()) {
            file.delete();
        }
        // The path is removed even when the file was missing or delete failed.
        this.owner.adapter.paths.remove(this.owner.position);
        this.owner.adapter.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(String.valueOf(file)))));
        // Rebinding gives every cell new listeners, since positions after the removed one shift
        // down by one.
        this.owner.adapter.notifyDataSetChanged();
        if (this.owner.adapter.paths.size() == 0) {
            Toast.makeText(this.owner.adapter.activity, "No Image Found..", Toast.LENGTH_LONG).show();
        }
    }
}
