package com.elvalia.beautylib;

/**
 * Waits 250 ms off the UI thread, then dismisses the acne dialog on the UI thread.
 */
final class DelayedDismissF implements Runnable
{
    final BeautyLensView task;
    DelayedDismissF(BeautyLensView task)
    {
        this.task = task;
    }

    @Override
    public final void run()
    {
        try
        {
            // An interrupt during the wait skips the dismiss and leaves the dialog open.
            Thread.sleep(250);
            task.activity.runOnUiThread(new DismissFRunnable(this));
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
}
