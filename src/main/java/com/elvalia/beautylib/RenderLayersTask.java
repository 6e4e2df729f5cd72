/*
 * Runs its drawing off the UI thread with the activity's wait dialog shown from onPreExecute;
 * onPostExecute refreshes and invalidates the view, then dismisses the dialog if it is still
 * showing. Each side's effect draws onto the original canvas through the shared scratch canvas,
 * given that side's outer rect and the view's marker, circle and bitmap paints.
 */
package com.elvalia.beautylib;

import android.os.AsyncTask;

/**
 * Redraws the source, then applies the path effect along each eye path that exists, at twice the
 * lens style strength.
 */
public final class RenderLayersTask extends AsyncTask {
    private BeautyActivity activity;
    private BeautyLensView view;

    public RenderLayersTask(BeautyActivity paramActivity, BeautyLensView paramView) {
        this.activity = paramActivity;
        this.view = paramView;
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject) {
        // Repainting the source first means the effects start from the unedited image.
        this.view.originalCanvas.drawBitmap(this.view.sourceBitmap, 0.0F, 0.0F, null);
        // lensStyle << 1 doubles the value, e.g. 15 becomes 30; a null path skips that side.
        if (this.view.leftEyePath != null)
            EffectRenderer.drawPathEffect(this.view.originalCanvas, this.view.scratchCanvas, this.view.sourceBitmap, this.view.leftEyePath, this.view.leftOuterRect, this.view.markerPaint, this.view.circlePaint, this.view.bitmapPaint, this.view.lensStyle << 1);
        if (this.view.rightEyePath != null)
            EffectRenderer.drawPathEffect(this.view.originalCanvas, this.view.scratchCanvas, this.view.sourceBitmap, this.view.rightEyePath, this.view.rightOuterRect, this.view.markerPaint, this.view.circlePaint, this.view.bitmapPaint, this.view.lensStyle << 1);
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
