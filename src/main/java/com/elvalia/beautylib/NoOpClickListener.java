/*
 * Dialog click handler whose onClick body is empty, so pressing its button runs no code here.
 */
package com.elvalia.beautylib;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    private BeautyActivity activity;

    NoOpClickListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
