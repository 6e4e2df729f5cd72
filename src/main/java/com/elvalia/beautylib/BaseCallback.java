/*
 * Redraws the editor view when a change is reported, by refreshing its effect and then
 * invalidating it.
 */
package com.elvalia.beautylib;

final class BaseCallback implements ChangeListener {
	private BeautyActivity activity;
	BaseCallback(final BeautyActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public final void onChanged() {
		BeautyLensView.refreshEffect(activity.editorView);
		activity.editorView.invalidate();
	}
}
