/*
 * Colours the region inside smoothPath with the selected lip colour and blends it over the view's
 * original canvas. blurCanvas paints the colour into blurBitmap, EffectRenderer.overlayPixels
 * merges it with blurPixels, and the layer is drawn at blurRect's corner with alpha six times
 * lensStyle. The layer is then wiped to transparent. The wait dialog frames the work as in the
 * other render tasks.
 */
package com.elvalia.beautylib;

import android.os.AsyncTask;

public final class ShadeRenderTask extends AsyncTask {
    private BeautyActivity activity;
    private BeautyLensView view;

    public ShadeRenderTask(BeautyActivity paramActivity, BeautyLensView paramView) {
        this.activity = paramActivity;
        this.view = paramView;
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject) {
        // Without the blur paint or the path nothing is drawn, though the view is still refreshed
        // afterwards.
        if ((this.view.blurPaint != null) && (this.view.smoothPath != null)) {
            this.view.blurPaint.setColor(EffectRenderer.lipColors[this.activity.lipsFilterIndex]);
            this.view.blurCanvas.drawPath(this.view.smoothPath, this.view.blurPaint);
            // When the mouth is open the contour path is drawn after the fill, on top of it.
            if (this.activity.mouthOpen)
                this.view.blurCanvas.drawPath(this.view.contourPath, this.view.contourPaint);
            int[] arrayOfInt = new int[this.view.blurRect.width() * this.view.blurRect.height()];
            this.view.blurBitmap.getPixels(arrayOfInt, 0, this.view.blurRect.width(), 0, 0, this.view.blurRect.width(), this.view.blurRect.height());
            // arrayOfInt is what is written back next, so it holds the merged result.
            EffectRenderer.overlayPixels(this.view.blurPixels, arrayOfInt);
            this.view.blurBitmap.setPixels(arrayOfInt, 0, this.view.blurRect.width(), 0, 0, this.view.blurRect.width(), this.view.blurRect.height());
            this.view.originalCanvas.drawBitmap(this.view.sourceBitmap, 0.0F, 0.0F, this.view.bitmapPaint);
            // e.g. lensStyle 15 gives alpha 90 of 255.
            this.view.blurBrush.setAlpha(6 * this.view.lensStyle);
            if ((this.view.blurBitmap != null) && (!this.view.blurBitmap.isRecycled())) {
                this.view.originalCanvas.drawBitmap(this.view.blurBitmap, this.view.blurRect.left, this.view.blurRect.top, this.view.blurBrush);
                // Zeroed pixels are fully transparent, so the next run paints the path onto an
                // empty layer.
                for (int i = 0; i < arrayOfInt.length; i++)
                    arrayOfInt[i] = 0;
                this.view.blurBitmap.setPixels(arrayOfInt, 0, this.view.blurRect.width(), 0, 0, this.view.blurRect.width(), this.view.blurRect.height());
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
