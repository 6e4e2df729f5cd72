/*
 * On a filter item click, refreshes the editor view's effect and redraws it; the clicked index
 * goes unused.
 */
package com.elvalia.beautylib;

 final class FilterCallback implements ItemClickListener {
		private BeautyActivity activity;
		FilterCallback(final BeautyActivity activity)
		{
			this.activity = activity;
		}
		@Override
		public final void onItemClick(int index) {
			BeautyLensView.refreshEffect(activity.editorView);
			activity.editorView.invalidate();
		}

	}
