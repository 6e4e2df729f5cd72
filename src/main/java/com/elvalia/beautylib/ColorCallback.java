package com.elvalia.beautylib;

/**
 * Stores the selected filter index on the activity.
 */
 final class ColorCallback implements SelectionListener {
		private BeautyActivity activity;

		ColorCallback(final BeautyActivity activity)
		{
			this.activity = activity;
		}
		@Override
		public final void onSelected(int index) {
			activity.selectedFilterIndex = index;
		}

	}
