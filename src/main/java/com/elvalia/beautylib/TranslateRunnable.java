package com.elvalia.beautylib;

final class TranslateRunnable implements Runnable
{
    private BeautyLensView view;
    private float deltaX;
    private float deltaY;

    TranslateRunnable(BeautyLensView paramEditorView, float paramFloat1, float paramFloat2)
    {
        this.view = paramEditorView;
        this.deltaX = paramFloat1;
        this.deltaY = paramFloat2;
    }

    // Moves the view one step and reschedules itself until all steps are done
    @Override
    public final void run()
    {
        BeautyLensView localEditorView1 = this.view;
        localEditorView1.scrollCount = (1 + localEditorView1.scrollCount);
        this.view.viewMatrix.postTranslate(this.deltaX / this.view.maxBrush, this.deltaY / this.view.maxBrush);
        boolean continueScrolling = true;
        if (this.view.scrollCount >= this.view.maxBrush)
        {
            this.view.scrolling = false;
            continueScrolling = false;
        }
        if (continueScrolling)
            this.view.postDelayed(this, this.view.defaultBrush);
        this.view.postInvalidate();
    }
}
