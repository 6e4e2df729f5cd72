/*
 * On each change, refreshes the editor view's effect, then invalidates the view so the new result
 * is drawn.
 */
package com.elvalia.beautylib;

final class EyeColorCallback implements ChangeListener {
    private BeautyActivity activity;

    EyeColorCallback(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged() {
        BeautyLensView.refreshEffect(this.activity.editorView);
        this.activity.editorView.invalidate();
    }
}
