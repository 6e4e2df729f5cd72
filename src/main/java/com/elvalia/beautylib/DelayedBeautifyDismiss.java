/*
 * Runnable for a worker thread: it sleeps 250 ms and then posts a BeautifyDismissRunnable to the
 * activity's UI thread. If interrupted, it posts nothing.
 */
package com.elvalia.beautylib;

final class DelayedBeautifyDismiss implements Runnable
{
    final BeautyLensView view;
    DelayedBeautifyDismiss(BeautyLensView view)
    {
        this.view = view;
    }

    public final void run()
    {
        try
        {
            Thread.sleep(250);
            view.activity.runOnUiThread(new BeautifyDismissRunnable(this));
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
}
