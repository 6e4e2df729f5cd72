package com.elvalia.beautylib;

import android.os.AsyncTask;

/**
 * Redraws the source, then applies the path effect along each jaw path that exists, at twice the
 * lens style strength.
 */
public final class RenderLayersTask extends AsyncTask {
    private BeautyActivity activity;
    private EditorView view;

    public RenderLayersTask(BeautyActivity paramActivity, EditorView paramView) {
        this.activity = paramActivity;
        this.view = paramView;
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject) {
        this.view.originalCanvas.drawBitmap(this.view.sourceBitmap, 0.0F, 0.0F, null);
        if (this.view.jawPath != null)
            EffectRenderer.drawPathEffect(this.view.originalCanvas, this.view.scratchCanvas, this.view.sourceBitmap, this.view.jawPath, this.view.spareRect2, this.view.markerPaint, this.view.circlePaint, this.view.bitmapPaint, this.view.lensStyle << 1);
        if (this.view.rightJawPath != null)
            EffectRenderer.drawPathEffect(this.view.originalCanvas, this.view.scratchCanvas, this.view.sourceBitmap, this.view.rightJawPath, this.view.spareRect5, this.view.markerPaint, this.view.circlePaint, this.view.bitmapPaint, this.view.lensStyle << 1);
        return null;
    }

    @Override
    protected final void onPostExecute(Object paramObject) {
        this.view.refreshPreview();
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
