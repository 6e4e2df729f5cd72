/*
 * Repaints the source and then lays a rendered overlay for the left and the right side onto the
 * view's original canvas. EffectRenderer.renderPathBitmap renders each side into the scratch
 * canvas from that side's overlay bitmap and path, the marker and circle paints and lensStyle. The
 * result is then drawn at that side's clip rect top-left. onPreExecute shows the wait dialog, and
 * onPostExecute refreshes, invalidates and dismisses it.
 */
package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public final class OverlayRenderTask extends AsyncTask {
    private BeautyActivity activity;
    private BeautyLensView view;

    public OverlayRenderTask(BeautyActivity paramActivity, BeautyLensView paramView) {
        this.activity = paramActivity;
        this.view = paramView;
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject) {
        this.view.originalCanvas.drawBitmap(this.view.sourceBitmap, 0.0F, 0.0F, null);
        Bitmap localBitmap1 = EffectRenderer.renderPathBitmap(this.view.scratchCanvas, this.view.leftOverlayBitmap, this.view.leftOverlayPath, this.view.markerPaint, this.view.circlePaint, this.view.lensStyle);
        if ((localBitmap1 != null) && (!localBitmap1.isRecycled())) {
            this.view.originalCanvas.drawBitmap(localBitmap1, this.view.leftClipRect.left, this.view.leftClipRect.top, null);
            // The right side is rendered only when the left result exists and is not recycled.
            Bitmap localBitmap2 = EffectRenderer.renderPathBitmap(this.view.scratchCanvas, this.view.rightOverlayBitmap, this.view.rightOverlayPath, this.view.markerPaint, this.view.circlePaint, this.view.lensStyle);
            if ((localBitmap2 != null) && (!localBitmap2.isRecycled())) {
                this.view.originalCanvas.drawBitmap(localBitmap2, this.view.rightClipRect.left, this.view.rightClipRect.top, null);
                localBitmap2.recycle();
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
