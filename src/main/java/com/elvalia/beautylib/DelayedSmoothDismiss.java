/*
 * Runnable for a worker thread: it sleeps 250 ms and then posts a SmoothDismissRunnable to the
 * activity's UI thread. If interrupted, it posts nothing.
 */
package com.elvalia.beautylib;

final class DelayedSmoothDismiss implements Runnable {
    final BeautyLensView view;

    DelayedSmoothDismiss(BeautyLensView view) {
        this.view = view;
    }

    @Override
    public final void run()
    {
        try
        {
            Thread.sleep(250);
            view.activity.runOnUiThread(new SmoothDismissRunnable(this));
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
};
