/*
 * Shares one grid image: its file becomes a content URI through the app's FileProvider, goes into
 * a SEND intent, and the chooser opens from the adapter's activity.
 */
package app.gallery;

import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;

/**
 * Shares the photo at the position captured when its cell was bound, through the app chooser.
 */
final class ShareListener implements View.OnClickListener {
    private final ImageGridAdapter adapter;
    private final int position;

    ShareListener(ImageGridAdapter imageGridAdapter, int position) {
        this.adapter = imageGridAdapter;
        this.position = position;
    }

    public final void onClick(View view) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/*");
        // The path is looked up in the adapter's list at click time, so the captured position must
        // still be a valid index then.
        intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(this.adapter.activity,
                "tool.beauty.plus.beautycamplus.provider", new File((String) this.adapter.paths.get(this.position))));
        // The receiving app gets read access to this one URI through the flag.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.adapter.activity.startActivity(Intent.createChooser(intent, "Share Image using"));
    }
}
