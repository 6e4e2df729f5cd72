/*
 * Stores the chosen lips index and, unless face detection is running, prepares the contour mask
 * when there is no blur path, then starts a ShadeRenderTask.
 */
package com.elvalia.beautylib;

final class LipsTouchListener implements IntensityListener {
    private BeautyActivity activity;

    LipsTouchListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onIntensityChanged(int value) {
        this.activity.lipsFilterIndex = value;
        if (!this.activity.faceDetecting && !this.activity.editorView.hasBlurPath) {
            this.activity.editorView.prepareContourMask();
        }
        // Checked again after prepareContourMask, so rendering starts only once hasBlurPath is
        // true.
        if (!this.activity.faceDetecting && this.activity.editorView.hasBlurPath) {
            (new ShadeRenderTask(this.activity, this.activity.editorView)).execute(new Void[0]);
        }
    }
}
