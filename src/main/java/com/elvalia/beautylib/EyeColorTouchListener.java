/*
 * Stores the chosen eye-color index on the activity and, unless face detection is running,
 * prepares the lens if there is none, then starts a BlurRenderTask.
 */
package com.elvalia.beautylib;

final class EyeColorTouchListener implements IntensityListener {
    private BeautyActivity activity;

    EyeColorTouchListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onIntensityChanged(int value) {
        this.activity.eyeColorFilterIndex = value;
        if (!this.activity.faceDetecting && !this.activity.editorView.hasLens) {
            this.activity.editorView.prepareLens();
        }
        // Checked again after prepareLens, so the render runs only once hasLens is true.
        if (!this.activity.faceDetecting && this.activity.editorView.hasLens) {
            (new BlurRenderTask(this.activity, this.activity.editorView)).execute(new Void[0]);
        }
    }
}
