/*
 * Turns pinch gestures into zoom on the view's matrix around the gesture focus, pulling the x
 * scale back up to the view's scale field whenever it drops below it.
 */
package com.elvalia.beautylib;

import android.view.ScaleGestureDetector;

final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
    private BeautyLensView view;

    private ScaleListener(BeautyLensView paramEditorView)
    {
        this.view = paramEditorView;
    }

    /* synthetic */ ScaleListener(BeautyLensView paramEditorView, byte paramByte)
    {
        this(paramEditorView);
    }

    @Override
    public final boolean onScale(ScaleGestureDetector paramScaleGestureDetector)
    {
        float[] arrayOfFloat = new float[2];
        arrayOfFloat[0] = paramScaleGestureDetector.getFocusX();
        arrayOfFloat[1] = paramScaleGestureDetector.getFocusY();
        // The step factor is clamped to 0.1 to 5; e.g. with scale field 1.0 and current scale 1.2,
        // a factor 0.5 yields 0.6, and a second postScale by 1/0.6 restores 1.0.
        float f = Math.max(0.1F, Math.min(paramScaleGestureDetector.getScaleFactor(), 5.0F));
        this.view.viewMatrix.postScale(f, f, arrayOfFloat[0], arrayOfFloat[1]);
        this.view.viewMatrix.getValues(this.view.matrixValues);
        float[] arrayOfFloat1 = this.view.matrixValues;
        if (arrayOfFloat1[0] < this.view.scale)
            this.view.viewMatrix.postScale(this.view.scale / arrayOfFloat1[0], this.view.scale / arrayOfFloat1[0], arrayOfFloat[0], arrayOfFloat[1]);
        this.view.invalidate();
        return true;
    }
}
