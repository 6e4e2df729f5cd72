/*
 * Repaints the source and then applies EffectRenderer.drawPointsEffect to each side whose inner
 * rect is not empty, using that side's points, lensStyle and the view's bitmap paint. The wait
 * dialog is shown before the work and dismissed after the view is refreshed and invalidated.
 */
package com.elvalia.beautylib;

import android.os.AsyncTask;

public final class PathRenderTask extends AsyncTask {
	private BeautyActivity activity;
	private BeautyLensView view;

	public PathRenderTask(BeautyActivity paramActivity, BeautyLensView paramView) {
		this.activity = paramActivity;
		this.view = paramView;
	}

	@Override
	protected final Object doInBackground(Object[] paramArrayOfObject) {
		this.view.originalCanvas.drawBitmap(this.view.sourceBitmap, 0.0F, 0.0F, null);
		// An empty inner rect skips that side, which then keeps the plain source pixels.
		if (!this.view.leftInnerRect.isEmpty())
			EffectRenderer.drawPointsEffect(this.view.originalCanvas, this.view.originalBitmap, this.view.leftPoints, this.view.leftInnerRect, this.view.lensStyle, this.view.bitmapPaint);
		if (!this.view.rightInnerRect.isEmpty())
			EffectRenderer.drawPointsEffect(this.view.originalCanvas, this.view.originalBitmap, this.view.rightPoints, this.view.rightInnerRect, this.view.lensStyle, this.view.bitmapPaint);
		return null;
	}

	@Override
	protected final void onPostExecute(Object paramObject) {
		BeautyLensView.refreshEffect(this.view);
		this.view.invalidate();
		if (this.activity.pleaseWaitDialog.isShowing())
			try {
				this.activity.pleaseWaitDialog.dismiss();
				return;
			} catch (Exception localException) {
				localException.printStackTrace();
			}
	}

	@Override
	protected final void onPreExecute() {
		this.activity.pleaseWaitDialog.show();
	}
}
