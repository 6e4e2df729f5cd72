/*
 * Draws each bitmap result onto the editor view's original canvas while it is comparing, otherwise
 * onto its edit canvas, then schedules a redraw.
 */
package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.elvalia.lyrebirdlibrary.BitmapResultListener;

final class BitmapDrawListener implements BitmapResultListener {

    private BeautyActivity activity;

    BitmapDrawListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBitmapResult(Bitmap bitmap) {
        Canvas canvas = this.activity.editorView.comparing ? this.activity.editorView.originalCanvas : this.activity.editorView.editCanvas;
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        // postInvalidate works from any thread, unlike invalidate.
        this.activity.editorView.postInvalidate();
    }
}
