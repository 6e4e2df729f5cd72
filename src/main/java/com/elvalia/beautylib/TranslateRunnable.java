/*
 * Animates a pan by splitting a total delta into maxBrush equal matrix translations posted
 * defaultBrush milliseconds apart.
 */
package com.elvalia.beautylib;

final class TranslateRunnable implements Runnable
{
    private BeautyLensView view;
    private float deltaX;
    private float deltaY;

    TranslateRunnable(BeautyLensView view, float deltaX, float deltaY)
    {
        this.view = view;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
    }

    // Moves the view one step and reschedules itself until all steps are done
    @Override
    public final void run()
    {
        // scrollCount is not reset here, so it must be zeroed before the first run; e.g. deltaX
        // 100 with maxBrush 10 moves 10 per step for ten steps.
        this.view.scrollCount = (1 + this.view.scrollCount);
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
