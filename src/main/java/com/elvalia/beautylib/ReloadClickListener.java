package com.elvalia.beautylib;

import android.content.DialogInterface;

/**
 * Dialog button handler that decodes the image again on the calling thread.
 */
final class ReloadClickListener implements DialogInterface.OnClickListener {
    private BeautyActivity activity;

    ReloadClickListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.decodeImageSync();
    }
}
