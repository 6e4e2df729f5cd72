package com.elvalia.beautylib;

import android.content.DialogInterface;

/**
 * Dialog button handler that saves the edited image and returns to the image selection screen.
 */
final class ReloadClickListener implements DialogInterface.OnClickListener {
    private BeautyActivity activity;

    ReloadClickListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BeautyActivity.saveAndOpenSelection(this.activity);
    }
}
