/*
 * Closes the activity's beautify dialog, reached through the view of the held
 * DelayedBeautifyDismiss, when run.
 */
package com.elvalia.beautylib;

final class BeautifyDismissRunnable implements Runnable
{
    private DelayedBeautifyDismiss delayed;
    BeautifyDismissRunnable(DelayedBeautifyDismiss delayedDismiss)
    {
        delayed = delayedDismiss;
    }

    public final void run()
    {
        delayed.view.activity.beautifyDialog.dismiss();
    }
}
