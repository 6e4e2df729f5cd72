/*
 * On each change, refreshes the editor view's effect and then invalidates the view so it redraws.
 */
package com.elvalia.beautylib;

final class BlushCallback implements ChangeListener {
    private BeautyActivity activity;

    BlushCallback(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged() {
        BeautyLensView.refreshEffect(this.activity.editorView);
        this.activity.editorView.invalidate();
    }
}
