package com.elvalia.beautylib;

/**
 * Waits 250 ms off the UI thread, then dismisses the smooth dialog on the UI thread.
 */
final class DelayedDismissK implements Runnable {
    final BeautyLensView task;

    DelayedDismissK(BeautyLensView task) {
        this.task = task;
    }

    @Override
    public final void run()
    {
        try
        {
            // An interrupt during the wait skips the dismiss and leaves the dialog open.
            Thread.sleep(250);
            task.activity.runOnUiThread(new DismissKRunnable(this));
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
};
