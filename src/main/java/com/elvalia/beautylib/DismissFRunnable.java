package com.elvalia.beautylib;

/**
 * Must run on the UI thread, since it touches a dialog.
 */
final class DismissFRunnable implements Runnable
{
    private DelayedDismissF task;
    DismissFRunnable(DelayedDismissF delayedDismissF)
    {
        task = delayedDismissF;
    }

    public final void run()
    {
        task.task.activity.acneDialog.dismiss();
    }
}
