/*
 * Stores a new blush intensity on the activity. Unless face detection is running, it prepares edge
 * masks when the right mask is missing, and it starts an effect task once that mask exists.
 */
package com.elvalia.beautylib;

class BlushTouchListener implements IntensityListener
{
	private BeautyActivity activity;
	
	BlushTouchListener(final BeautyActivity activity)
	{
		this.activity = activity;
	}

	public final void onIntensityChanged(int index)
	{
		activity.blushFilterIndex = index;

		if (!activity.faceDetecting && !activity.editorView.hasRightMask)
		{
			activity.editorView.prepareEdgeMasks(1);
		}
		if (!activity.faceDetecting && activity.editorView.hasRightMask)
		{
			new ApplyEffectTask(activity, activity.editorView).execute();
		}

	}
}
