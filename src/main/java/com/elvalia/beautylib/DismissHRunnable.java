package com.elvalia.beautylib;

/**
 * Must run on the UI thread, since it touches a dialog.
 */
final class DismissHRunnable implements Runnable
{
    private DelayedDismissH task;
    DismissHRunnable(DelayedDismissH delayedDismissH)
    {
        task = delayedDismissH;
    }

    public final void run()
    {
        task.task.activity.beautifyDialog.dismiss();
    }
}
