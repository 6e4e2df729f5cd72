/*
 * Press-and-hold compare: pressing down marks the view pressed and sets comparing on the editor
 * view. Lifting clears both and refreshes the effect if the effect fragment's flag is not ready;
 * either case then redraws.
 */
package com.elvalia.beautylib;

import android.view.MotionEvent;
import android.view.View;

final class PressTouchListener implements View.OnTouchListener {
    private BeautyActivity activity;
    
    PressTouchListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setPressed(true);
            this.activity.editorView.comparing = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            view.setPressed(false);
            this.activity.editorView.comparing = false;
            if (!this.activity.effectFragment.flag.isReady()) {
                BeautyLensView.refreshEffect(this.activity.editorView);
            }
        } else {
            // Other actions such as moves are still consumed but skip the redraw.
            return true;
        }
        this.activity.editorView.invalidate();
        return true;
    }
}
