/*
 * Recolours the iris lens and clips it into each eye before compositing the result over the view's
 * original canvas. doInBackground tints lensMaskPixels with the selected eye colour and stamps the
 * mask into lensBitmap. Then, for the left eye and after it the right, it copies the source region
 * into a per-eye bitmap, erases everything outside the eye outline and draws the lens centred on
 * the eye anchor. Each missing bitmap, outline or anchor ends the work early, leaving whatever was
 * drawn so far; onPostExecute still refreshes, invalidates and dismisses the wait dialog that
 * onPreExecute showed.
 */
package com.elvalia.beautylib;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;

public final class BlurRenderTask extends AsyncTask {
    private BeautyActivity activity;
    private BeautyLensView view;

    public BlurRenderTask(BeautyActivity paramActivity, BeautyLensView paramView) {
        super();
        this.activity = paramActivity;
        this.view = paramView;
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject) {
        this.view.originalCanvas.drawBitmap(this.view.sourceBitmap, 0.0F, 0.0F, null);
        // Without mask pixels only the plain source is repainted.
        if (this.view.lensMaskPixels != null) {
            EffectRenderer.tintPixels(this.view.lensMaskPixels, EffectRenderer.eyeColors[this.activity.eyeColorFilterIndex]);
            // Writes the tinted pixels back with the mask's own width as stride, so lensMaskPixels
            // must hold width times height entries.
            this.view.lensMask.setPixels(this.view.lensMaskPixels, 0, this.view.lensMask.getWidth(), 0, 0, this.view.lensMask.getWidth(), this.view.lensMask.getHeight());
            if ((this.view.lensBitmap == null) || (this.view.lensBitmap.isRecycled()))
                return null;
            this.view.lensCanvas = new Canvas(this.view.lensBitmap);
            new Paint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
            if ((this.view.lensMask == null) || (this.view.lensMask.isRecycled()))
                return null;
            // lensBitmap is not cleared first, so the mask is drawn over its current contents.
            this.view.lensCanvas.drawBitmap(this.view.lensMask, 0.0F, 0.0F, null);
            if ((this.view.leftLensBitmap == null) || (this.view.leftLensBitmap.isRecycled()))
                return null;
            Canvas localCanvas1 = new Canvas(this.view.leftLensBitmap);
            localCanvas1.drawBitmap(this.view.sourceBitmap, this.view.leftRegion, new Rect(0, 0, this.view.leftRegion.width(), this.view.leftRegion.height()), null);
            if ((this.view.leftPoints == null) || (this.view.leftPoints.size() == 0))
                return null;
            Path localLeftPath = EffectRenderer.createPath(this.view.leftPoints);
            // Outline points are in image coordinates but the eye bitmap starts at the region's
            // corner, e.g. region left 150, top 120 moves point (200, 150) to (50, 30).
            localLeftPath.offset(-this.view.leftRegion.left, -this.view.leftRegion.top);
            // The inverse even-odd fill covers everything outside the outline, so CLEAR leaves
            // only the eye shape opaque.
            localLeftPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
            Paint localPaint = new Paint();
            localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            localCanvas1.drawPath(localLeftPath, localPaint);
            Paint localPaint2 = new Paint();
            // SRC_IN keeps the lens only where the eye bitmap still has alpha, so it shows inside
            // the outline alone.
            localPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            if ((this.view.lensBitmap == null) || (this.view.lensBitmap.isRecycled()) || (this.view.leftAnchor == null))
                return null;
            // Centres the lens on the anchor in region coordinates, e.g. anchor (200, 150),
            // lensSize 60 and region corner (150, 120) give (20, 0).
            localCanvas1.drawBitmap(this.view.lensBitmap, this.view.leftAnchor.x - this.activity.editorView.lensSize / 2 - this.view.leftRegion.left, this.view.leftAnchor.y - this.activity.editorView.lensSize / 2 - this.view.leftRegion.top, localPaint2);
            this.view.originalCanvas.drawBitmap(this.view.sourceBitmap, 0.0F, 0.0F, null);
            Paint localPaint4 = new Paint();
            // Alpha is five times lensStyle, e.g. 20 gives 100; the 2-pixel normal blur softens
            // the eye bitmap's edges.
            localPaint4.setAlpha(5 * this.view.lensStyle);
            localPaint4.setMaskFilter(new BlurMaskFilter(2.0F, BlurMaskFilter.Blur.NORMAL));
            if ((this.view.leftLensBitmap == null) || (this.view.leftLensBitmap.isRecycled()))
                return null;
            this.view.originalCanvas.drawBitmap(this.view.leftLensBitmap, this.view.leftRegion.left, this.view.leftRegion.top, localPaint4);
            if ((this.view.rightLensBitmap == null) || (this.view.rightLensBitmap.isRecycled()))
                return null;
            Canvas localCanvas2 = new Canvas(this.view.rightLensBitmap);
            localCanvas2.drawBitmap(this.view.sourceBitmap, this.view.rightRegion, new Rect(0, 0, this.view.rightRegion.width(), this.view.rightRegion.height()), null);
            if ((this.view.rightPoints == null) || (this.view.rightPoints.size() == 0))
                return null;
            Path localRightPath = EffectRenderer.createPath(this.view.rightPoints);
            localRightPath.offset(-this.view.rightRegion.left, -this.view.rightRegion.top);
            localRightPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
            // Reuses the CLEAR paint from the left eye.
            localCanvas2.drawPath(localRightPath, localPaint);
            if ((this.view.lensBitmap == null) || (this.view.lensBitmap.isRecycled()) || (this.view.rightAnchor == null))
                return null;
            localCanvas2.drawBitmap(this.view.lensBitmap, this.view.rightAnchor.x - this.activity.editorView.lensSize / 2 - this.view.rightRegion.left, this.view.rightAnchor.y - this.activity.editorView.lensSize / 2 - this.view.rightRegion.top, localPaint2);
            if ((this.view.rightLensBitmap == null) || (this.view.rightLensBitmap.isRecycled()))
                return null;
            this.view.originalCanvas.drawBitmap(this.view.rightLensBitmap, this.view.rightRegion.left, this.view.rightRegion.top, localPaint4);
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
