/*
 * Closes the activity's acne dialog, reached through the view of the held DelayedAcneDismiss, when
 * run.
 */
package com.elvalia.beautylib;

final class AcneDismissRunnable implements Runnable
{
    private DelayedAcneDismiss delayed;
    AcneDismissRunnable(DelayedAcneDismiss delayedDismiss)
    {
        delayed = delayedDismiss;
    }

    public final void run()
    {
        delayed.view.activity.acneDialog.dismiss();
    }
}
