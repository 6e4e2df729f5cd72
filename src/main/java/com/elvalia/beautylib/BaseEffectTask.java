package com.elvalia.beautylib;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;

/**
 * Fills the face frame with the chosen base color, cuts the corners, the eyes and the lips out of
 * it and draws it over a fresh copy of the source.
 */
public final class BaseEffectTask extends AsyncTask
{
    private BeautyActivity activity;
    private BeautyLensView view;

    public BaseEffectTask(BeautyActivity activity, BeautyLensView view)
    {
        this.activity = activity;
        this.view = view;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // With no usable frame nothing is drawn, but onPostExecute still refreshes and dismisses.
        if ((this.view.frameBitmap != null) && (!this.view.frameBitmap.isRecycled()))
        {
            // The source is redrawn first on each run, so the base does not stack on earlier
            // results.
            this.view.originalCanvas.drawBitmap(this.view.sourceBitmap, 0.0F, 0.0F, null);
            // The frame starts clear on every run, so the feathered edges do not build up.
            this.view.frameBitmap.eraseColor(Color.TRANSPARENT);
            // The blurred fill feathers the frame's edges into the skin around it.
            this.view.blurMaskPaint.setColor(EffectRenderer.baseColors[this.activity.baseFilterIndex]);
            this.view.frameCanvas.drawPath(this.view.framePath, this.view.blurMaskPaint);
            // CLEAR erases the corners with the frame's feather, then the eyes and the lips with
            // a 5 pixel soft edge.
            this.view.fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // The corners reuse the frame's feather, so their cuts fade like its edges.
            this.view.fillPaint.setMaskFilter(this.view.blurMaskPaint.getMaskFilter());
            this.view.frameCanvas.drawPath(this.view.cornerPathTopLeft, this.view.fillPaint);
            this.view.frameCanvas.drawPath(this.view.cornerPathTopRight, this.view.fillPaint);
            this.view.frameCanvas.drawPath(this.view.cornerPathBottomRight, this.view.fillPaint);
            this.view.frameCanvas.drawPath(this.view.cornerPathBottomLeft, this.view.fillPaint);
            this.view.fillPaint.setMaskFilter(new BlurMaskFilter(5.0F, BlurMaskFilter.Blur.NORMAL));
            this.view.frameCanvas.drawPath(this.view.leftEyeCutout, this.view.fillPaint);
            this.view.frameCanvas.drawPath(this.view.rightEyeCutout, this.view.fillPaint);
            this.view.frameCanvas.drawPath(this.view.lipCutout, this.view.fillPaint);
            // Alpha grows with lensStyle in steps of 6, e.g. style 15 gives 90.
            this.view.lensPaint.setAlpha(6 * this.view.lensStyle);
            // Frame coordinates are relative to imageRect, so the frame is placed at its top-left.
            this.view.originalCanvas.drawBitmap(this.view.frameBitmap, this.view.imageRect.left, this.view.imageRect.top, this.view.lensPaint);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // Runs on the UI thread, so the view can be refreshed and redrawn here.
        BeautyLensView.refreshEffect(this.view);
        this.view.invalidate();
        // The dialog is dismissed only while showing, and a failure to dismiss is only logged.
        if (this.activity.pleaseWaitDialog.isShowing())
            try
            {
                this.activity.pleaseWaitDialog.dismiss();
                return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
    }

    @Override
    protected final void onPreExecute()
    {
        // Shown on the UI thread before doInBackground starts.
        this.activity.pleaseWaitDialog.show();
    }
}
