/*
 * Mirrors the mouth switch into the activity by setting its label and the mouthOpen flag. Then,
 * unless face detection is running, it prepares the contour mask if there is no blur path and
 * starts a ShadeRenderTask on the thread pool executor. The two branches differ only in label and
 * flag.
 */
package com.elvalia.beautylib;

import android.os.AsyncTask;
import android.widget.CompoundButton;

import tool.beauty.plus.beautycamplus.R;

final class MouthCheckListener implements CompoundButton.OnCheckedChangeListener {

    private BeautyActivity activity;

    MouthCheckListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the switch itself, so the isChecked argument is not used.
        if (this.activity.mouthSwitch.isChecked()) {
            this.activity.mouthSwitchText.setText(R.string.mouth_open);
            this.activity.mouthOpen = true;
            if (!this.activity.faceDetecting) {
                // Unlike LipsTouchListener, the render starts here even if hasBlurPath is still
                // false after prepareContourMask; the thread pool lets it run alongside other
                // AsyncTasks.
                if (!this.activity.editorView.hasBlurPath) {
                    this.activity.editorView.prepareContourMask();
                }
                (new ShadeRenderTask(this.activity, this.activity.editorView)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } else {
            this.activity.mouthSwitchText.setText(R.string.mouth_closed);
            this.activity.mouthOpen = false;
            if (!this.activity.faceDetecting) {
                if (!this.activity.editorView.hasBlurPath) {
                    this.activity.editorView.prepareContourMask();
                }
                (new ShadeRenderTask(this.activity, this.activity.editorView)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }

    }
}
