/*
 * Warps the imageRect region with the view's outline field and draws it back in place.
 * onPreExecute switches the shared wait dialog to the slimming message and shows it.
 * doInBackground copies the region, warps it and draws it onto the original canvas at the rect's
 * corner. onPostExecute refreshes and invalidates the view, dismisses the dialog and restores the
 * please-wait message.
 */
package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import tool.beauty.plus.beautycamplus.R;

public final class FilterApplyTask extends AsyncTask
{
    private BeautyActivity activity;
    private BeautyLensView view;

    public FilterApplyTask(BeautyActivity paramActivity, BeautyLensView paramView)
    {
        this.activity = paramActivity;
        this.view = paramView;
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject)
    {
        // The region must lie inside the source bitmap, or createBitmap throws.
        Bitmap localBitmap = Bitmap.createBitmap(this.view.sourceBitmap, this.view.imageRect.left, this.view.imageRect.top, this.view.imageRect.width(), this.view.imageRect.height());
        // Without both source and target points the original canvas is left untouched.
        if ((this.view.outline.getSourcePoints() != null) && (this.view.outline.getTargetPoints() != null))
        {
            DistortFieldWarp localDistortFieldWarp = this.view.outline;
            this.view.imageRect.width();
            this.view.imageRect.height();
            localBitmap = localDistortFieldWarp.applyWarp(localBitmap);
            if ((localBitmap != null) && (!localBitmap.isRecycled()))
            {
                this.view.originalCanvas.drawBitmap(localBitmap, this.view.imageRect.left, this.view.imageRect.top, null);
                localBitmap.recycle();
            }
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object paramObject)
    {
        BeautyLensView.refreshEffect(this.view);
        this.view.invalidate();
        if (this.activity.pleaseWaitDialog.isShowing())
        {
            try
            {
                this.activity.pleaseWaitDialog.dismiss();
            }
        	catch (Exception localException)
            {
        		localException.printStackTrace();
            }
            // Restored so other tasks that show this dialog display the general message.
            this.activity.pleaseWaitDialog.setMessage(this.activity.getString(R.string.pleaseWait));
        }
    }

    @Override
    protected final void onPreExecute()
    {
        this.activity.pleaseWaitDialog.setMessage(this.activity.getString(R.string.slimming));
        this.activity.pleaseWaitDialog.show();
    }
}
