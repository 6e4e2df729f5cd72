package com.elvalia.beautylib;

import android.os.AsyncTask;

final class BaseTouchListener implements IntensityListener
{
    private BeautyActivity activity;

    BaseTouchListener(final BeautyActivity activity)
    {
        this.activity = activity;
    }

    /**
     * The index is always stored, even when no effect can run yet.
     */
    public final void onIntensityChanged(int index)
    {
        activity.baseFilterIndex = index;

        if (!activity.faceDetecting && !activity.editorView.pathsReady)
        {
            // Builds the frame masks first; the effect below runs once they set pathsReady.
            activity.editorView.prepareFramePaths();
        }
        if (!activity.faceDetecting && activity.editorView.pathsReady)
        {
            // The thread pool lets this task run next to other AsyncTasks instead of queueing
            // behind them.
            new BaseEffectTask(activity, activity.editorView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
