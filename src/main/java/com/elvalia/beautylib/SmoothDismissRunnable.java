/*
 * Dismisses the smooth-skin dialog of the activity reached through the DelayedSmoothDismiss it
 * holds.
 */
package com.elvalia.beautylib;

final class SmoothDismissRunnable implements Runnable 
{
    private DelayedSmoothDismiss delayed;
    SmoothDismissRunnable(DelayedSmoothDismiss delayedDismiss)
    {
        delayed = delayedDismiss;
    }
    @Override
    public final void run() 
    {
        delayed.view.activity.smoothDialog.dismiss();
    }
}
