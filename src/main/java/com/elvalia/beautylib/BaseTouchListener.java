package com.elvalia.beautylib;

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
            // The serial executor runs it after the renders before it, so the last level is
            // drawn last.
            new BaseEffectTask(activity, activity.editorView).execute();
        }
    }
}
