/*
 * Works in three phases. onPreExecute shows the wait dialog on the UI thread. doInBackground
 * redraws the source and the teeth overlay into originalCanvas on a worker thread. onPostExecute
 * refreshes the view's effect, invalidates it and dismisses the dialog. The task shares the view's
 * bitmaps, paints and canvas, and reads the activity's dialog.
 */
package com.elvalia.beautylib;

import android.os.AsyncTask;

/**
 * Redraws the source with the teeth overlay on a worker thread while a wait dialog is shown.
 */
public final class PreviewDrawTask extends AsyncTask<Void, Void, Void>
{
    private BeautyActivity activity;
    private BeautyLensView lensView;

    public PreviewDrawTask(BeautyActivity activity, final BeautyLensView view)
    {
        this.activity = activity;
        this.lensView = view;
    }

    @Override
    protected final Void doInBackground(Void... params)
    {
        // Without a teeth paint nothing is drawn, yet onPostExecute still refreshes and redraws.
        if (lensView.teethPaint != null)
        {
            // The source is drawn first so the overlay lands on a fresh copy rather than on an
            // earlier overlay.
            lensView.originalCanvas.drawBitmap(lensView.sourceBitmap, 0, 0, lensView.bitmapPaint);
            // Opacity scales with lensStyle, for example a style of 50 gives alpha 200.
            lensView.teethPaint.setAlpha(lensView.lensStyle * 4);
            // When the teeth bitmap is missing or recycled, the canvas holds only the source.
            if (lensView.teethBitmap != null && !lensView.teethBitmap.isRecycled())
                lensView.originalCanvas.drawBitmap(lensView.teethBitmap, lensView.teethRect.left, lensView.teethRect.top, lensView.teethPaint);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void result)
    {
        BeautyLensView.refreshEffect(lensView);
        lensView.invalidate();
        // Dismissed only while showing; any exception from dismiss is printed and ignored.
        if (activity.pleaseWaitDialog.isShowing())
        {
            try
            {
                activity.pleaseWaitDialog.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected final void onPreExecute()
    {
        activity.pleaseWaitDialog.show();

    }
}
