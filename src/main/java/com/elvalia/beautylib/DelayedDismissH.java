package com.elvalia.beautylib;

/**
 * Waits 250 ms off the UI thread, then dismisses the beautify dialog on the UI thread.
 */
final class DelayedDismissH implements Runnable
{
    final BeautyLensView task;
    DelayedDismissH(BeautyLensView task)
    {
        this.task = task;
    }

    public final void run()
    {
        try
        {
            // An interrupt during the wait skips the dismiss and leaves the dialog open.
            Thread.sleep(250);
            task.activity.runOnUiThread(new DismissHRunnable(this));
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
}
