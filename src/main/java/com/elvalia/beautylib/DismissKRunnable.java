package com.elvalia.beautylib;

/**
 * Must run on the UI thread, since it touches a dialog.
 */
final class DismissKRunnable implements Runnable 
{
    private DelayedDismissK task;
    DismissKRunnable(DelayedDismissK delayedDismissK)
    {
        task = delayedDismissK;
    }
    @Override
    public final void run() 
    {
        task.task.activity.smoothDialog.dismiss();
    }
}
