/*
 * On click, opens SelectBeautyImage and finishes this activity so the editor is not left behind.
 */
package com.elvalia.beautylib;

import android.content.DialogInterface;
import android.content.Intent;

import tool.beauty.plus.beautycamplus.beauty.SelectBeautyImage;

final class OpenSelectImageListener implements DialogInterface.OnClickListener {
    private BeautyActivity activity;

    OpenSelectImageListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(this.activity, SelectBeautyImage.class);
        // NEW_TASK with CLEAR_TASK clears the activities of the existing task and makes the
        // selection screen its new root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
