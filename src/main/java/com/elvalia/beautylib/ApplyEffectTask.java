/*
 * Blends the selected blush colour into the left and right mask layers and lays both over the
 * view's original canvas. onPreExecute shows the activity's wait dialog. doInBackground does all
 * bitmap and pixel work off the UI thread, reading and rewriting the view's shared masks, rects,
 * paints and buffers. onPostExecute refreshes and invalidates the view, then dismisses the dialog.
 */
package com.elvalia.beautylib;

import android.os.AsyncTask;

public final class ApplyEffectTask extends AsyncTask {
    private BeautyActivity activity;
    private BeautyLensView view;

    public ApplyEffectTask(BeautyActivity paramActivity, BeautyLensView paramView) {
        this.activity = paramActivity;
        this.view = paramView;
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject) {
        // With no mask paint the whole effect is skipped, but onPostExecute still refreshes and
        // invalidates the view.
        if (this.view.leftMaskPaint != null) {
            // Repaints the unedited source at the origin first, so the masks are composited onto
            // the plain image.
            this.view.originalCanvas.drawBitmap(this.view.sourceBitmap, 0.0F, 0.0F, null);
            // Alpha is six times lensStyle, e.g. lensStyle 20 gives 120 of 255; the same paint is
            // reused when the right mask is drawn.
            this.view.leftMaskPaint.setAlpha(6 * this.view.lensStyle);
            // Sized to the mask rect; leftMaskPixels must hold at least this many entries, and the
            // rect must lie inside the source bitmap or getPixels throws.
            int[] arrayOfInt1 = new int[this.view.leftMaskRect.width() * this.view.leftMaskRect.height()];
            this.view.leftBlurPaint.setColor(EffectRenderer.blushColors[this.activity.blushFilterIndex]);
            this.view.leftMaskCanvas.drawPath(this.view.leftPath, this.view.leftBlurPaint);
            this.view.sourceBitmap.getPixels(arrayOfInt1, 0, this.view.leftMaskRect.width(), this.view.leftMaskRect.left, this.view.leftMaskRect.top, this.view.leftMaskRect.width(), this.view.leftMaskRect.height());
            this.view.leftMaskBitmap.getPixels(this.view.leftMaskPixels, 0, this.view.leftMaskRect.width(), 0, 0, this.view.leftMaskRect.width(), this.view.leftMaskRect.height());
            // blendPixels gets the source pixels and the mask pixels; the mask array is what is
            // written back next, so it carries the blended result.
            EffectRenderer.blendPixels(arrayOfInt1, this.view.leftMaskPixels);
            this.view.leftMaskBitmap.setPixels(this.view.leftMaskPixels, 0, this.view.leftMaskRect.width(), 0, 0, this.view.leftMaskRect.width(), this.view.leftMaskRect.height());
            if ((this.view.leftMaskBitmap != null) && (!this.view.leftMaskBitmap.isRecycled())) {
                // Drawn onto the activity's editor view canvas at the mask rect's top-left, so
                // mask coordinates map back to image coordinates.
                this.activity.editorView.originalCanvas.drawBitmap(this.activity.editorView.leftMaskBitmap, this.activity.editorView.leftMaskRect.left, this.activity.editorView.leftMaskRect.top, this.view.leftMaskPaint);
                // Zeroing the array gives fully transparent pixels, which then wipe the mask
                // bitmap so the next run paints its path onto an empty layer.
                for (int i = 0; i < arrayOfInt1.length; i++)
                    arrayOfInt1[i] = 0;
                this.view.leftMaskBitmap.setPixels(arrayOfInt1, 0, this.view.leftMaskRect.width(), 0, 0, this.view.leftMaskRect.width(), this.view.leftMaskRect.height());
                int[] arrayOfInt2 = new int[this.view.rightMaskRect.width() * this.view.rightMaskRect.height()];
                // The right mask is filled with the same paint and colour as the left, and only
                // when the left mask bitmap is still usable.
                this.view.rightMaskCanvas.drawPath(this.view.rightPath, this.view.leftBlurPaint);
                this.view.sourceBitmap.getPixels(arrayOfInt2, 0, this.view.rightMaskRect.width(), this.view.rightMaskRect.left, this.view.rightMaskRect.top, this.view.rightMaskRect.width(), this.view.rightMaskRect.height());
                this.view.rightMaskBitmap.getPixels(this.view.rightMaskPixels, 0, this.view.rightMaskRect.width(), 0, 0, this.view.rightMaskRect.width(), this.view.rightMaskRect.height());
                EffectRenderer.blendPixels(arrayOfInt2, this.view.rightMaskPixels);
                this.view.rightMaskBitmap.setPixels(this.view.rightMaskPixels, 0, this.view.rightMaskRect.width(), 0, 0, this.view.rightMaskRect.width(), this.view.rightMaskRect.height());
                if ((this.view.rightMaskBitmap != null) && (!this.view.rightMaskBitmap.isRecycled())) {
                    this.activity.editorView.originalCanvas.drawBitmap(this.activity.editorView.rightMaskBitmap, this.activity.editorView.rightMaskRect.left, this.activity.editorView.rightMaskRect.top, this.view.leftMaskPaint);
                    for (int j = 0; j < arrayOfInt2.length; j++)
                        arrayOfInt2[j] = 0;
                    this.view.rightMaskBitmap.setPixels(arrayOfInt2, 0, this.view.rightMaskRect.width(), 0, 0, this.view.rightMaskRect.width(), this.view.rightMaskRect.height());
                }
            }
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object paramObject) {
        BeautyLensView.refreshEffect(this.view);
        this.view.invalidate();
        if (this.activity.pleaseWaitDialog.isShowing())
            try {
                this.activity.pleaseWaitDialog.dismiss();
                return;
            } catch (Exception localException) {
                localException.printStackTrace();
            }
    }

    @Override
    protected final void onPreExecute() {
        this.activity.pleaseWaitDialog.show();
    }
}
