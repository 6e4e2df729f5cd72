/*
 * Builds two smoothing layers for the face inside imageRect and saves them as raw RGB_565 files.
 * onPreExecute sets the activity's beautyDetecting flag. doInBackground crops the source, masks
 * the feature points, smooths and filters the crop, and writes one layer to dstSmth.tmp and one to
 * dtlSmth.tmp. Each stage first checks isCancelled. onPostExecute clears the flag, and only when
 * the beautify dialog is showing and a beautify is pending does it run the view's buffer-loading
 * and smoothing steps and, the first time, the sparkle animation. The dialog is dismissed either
 * way.
 */
package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

import tool.beauty.plus.beautycamplus.R;

public final class BitmapProcessTask extends AsyncTask
{
    private BeautyActivity activity;
    private BeautyLensView view;
    private Bitmap sourceBitmap;
    private String label;

    public BitmapProcessTask(BeautyActivity paramActivity, BeautyLensView paramView, Bitmap paramBitmap, String paramString)
    {
        this.activity = paramActivity;
        this.view = paramView;
        this.sourceBitmap = paramBitmap;
        this.label = paramString;
    }

    private Void processBitmap()
    {
        System.out.println(this.label + " in");
        // Goes on only when imageRect exists with non-zero width and height; otherwise nothing is
        // computed or written.
        if ((this.view.imageRect != null) && ((this.view.imageRect == null) || ((this.view.imageRect.width() != 0) && (this.view.imageRect.height() != 0))))
        {
            int i = this.view.imageRect.width();
            int j = this.view.imageRect.height();
            int k = i * j;
            int[] arrayOfInt1 = new int[k];
            // Copies the crop's source pixels with stride i, so index y*i+x is pixel (x, y) of the
            // crop; the rect must lie inside the source.
            this.sourceBitmap.getPixels(arrayOfInt1, 0, i, this.view.imageRect.left, this.view.imageRect.top, i, j);
            Bitmap localBitmap1 = Bitmap.createBitmap(i, j, this.sourceBitmap.getConfig());
            if ((localBitmap1 != null) && (!localBitmap1.isRecycled()))
            {
                Canvas localCanvas = new Canvas(localBitmap1);
                if ((this.sourceBitmap == null) || ((this.sourceBitmap != null) && (this.sourceBitmap.isRecycled())))
                    return null;

                // Fills the crop bitmap with the source region mapped into 0,0,i,j, a one-to-one
                // copy because both are i by j.
                localCanvas.drawBitmap(this.sourceBitmap, this.view.imageRect, new Rect(0, 0, i, j), null);
                if (!isCancelled())
                {
                    EffectRenderer.maskFeatures(localBitmap1, arrayOfInt1, this.view.imageRect, this.view.leftPoints, this.view.rightPoints);
                    // Reloads arrayOfInt1 from the source so later smoothing sees the unmasked
                    // crop, whatever maskFeatures did to the array.
                    this.sourceBitmap.getPixels(arrayOfInt1, 0, i, this.view.imageRect.left, this.view.imageRect.top, i, j);
                }
                Bitmap localBitmap2 = Bitmap.createBitmap(i, j, Bitmap.Config.RGB_565);
                Bitmap localBitmap3 = Bitmap.createBitmap(i, j, Bitmap.Config.RGB_565);
                if (!isCancelled())
                {
                    int[] arrayOfInt2 = new int[k];
                    int[] arrayOfInt3 = new int[arrayOfInt2.length];
                    localBitmap1.getPixels(arrayOfInt3, 0, i, 0, 0, i, j);
                    // Only arrayOfInt3, the masked crop, is then stored in localBitmap5, so it is
                    // the array read as the smoothed result.
                    PeopleDetector.smoothPixels(arrayOfInt3, arrayOfInt1);
                    Bitmap localBitmap5 = Bitmap.createBitmap(i, j, Bitmap.Config.RGB_565);
                    localBitmap5.setPixels(arrayOfInt3, 0, i, 0, 0, i, j);
                    if ((this.sourceBitmap == null) || ((this.sourceBitmap != null) && (this.sourceBitmap.isRecycled())))
                        return null;

                    // Resets the crop to the plain source before the smoothed layer is added over
                    // it.
                    localCanvas.drawBitmap(this.sourceBitmap, this.view.imageRect, new Rect(0, 0, i, j), null);
                    Paint localPaint = new Paint();
                    localPaint.setAlpha(204);
                    // ADD sums source and destination channels with saturation; alpha 204 of 255
                    // scales the smoothed layer to 80 percent first.
                    localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                    if ((localBitmap5 == null) || ((localBitmap5 != null) && (localBitmap5.isRecycled())))
                        return null;

                    localCanvas.drawBitmap(localBitmap5, 0.0F, 0.0F, localPaint);
                    BeautyActivity.drawRegionPaths(this.activity, this.view.leftPoints, this.view.rightPoints, localBitmap1, this.view.imageRect, localCanvas, 15);
                    int n = 0;
                    int i1 = 0;
                    // Reads from the crop's origin unless the crop bitmap is wider than imageRect,
                    // in which case the rect's offset is used.
                    if (localBitmap1.getWidth() > this.view.imageRect.width())
                    {
                        int i2 = this.view.imageRect.left;
                        i1 = this.view.imageRect.top;
                        n = i2;
                    }
                    localBitmap1.getPixels(arrayOfInt2, 0, i, n, i1, i, j);
                    System.out.println("basladi");
                    // The filtered pixels become the layer stored in dstSmth.tmp.
                    int[] arrayOfInt4 = PeopleDetector.processPixels(arrayOfInt2, i, j, 3, 4);
                    System.out.println("bitti");
                    localBitmap2.setPixels(arrayOfInt4, 0, i, 0, 0, i, j);
                    // smoothPixels is given the crop pixels and the filtered pixels; arrayOfInt2
                    // then becomes the layer stored in dtlSmth.tmp.
                    PeopleDetector.smoothPixels(arrayOfInt2, arrayOfInt4);
                    localBitmap3.setPixels(arrayOfInt2, 0, i, 0, 0, i, j);
                    localBitmap5.recycle();
                    localBitmap1.recycle();
                }
                if (!isCancelled())
                {
                    // Store the smoothed and the detail layer in temporary files
                    try
                    {
                        // An existing file is deleted and recreated empty; a missing one is
                        // created when opened in rw mode. Mapping READ_WRITE past the end grows
                        // the file to the mapped length, e.g. a 640 by 480 crop maps 1280 times
                        // 480, 614400 bytes.
                        File localFile1 = new File(Environment.getExternalStorageDirectory() + this.activity.getString(R.string.directory) + "dstSmth.tmp");
                        if (localFile1.exists())
                        {
                            localFile1.delete();
                            localFile1.createNewFile();
                        }
                        // The mapped length is rowBytes times height, which for RGB_565 is width
                        // times 2 times height bytes, exactly one bitmap's pixel data.
                        // Each file, with its channel, is closed however its copy ends.
                        try (RandomAccessFile localSmoothFile = new RandomAccessFile(localFile1, "rw"))
                        {
                            localBitmap2.copyPixelsToBuffer(localSmoothFile.getChannel().map(FileChannel.MapMode.READ_WRITE, 0L, localBitmap2.getRowBytes() * j));
                        }
                        localBitmap2.recycle();
                        File localFile2 = new File(Environment.getExternalStorageDirectory() + this.activity.getString(R.string.directory) + "dtlSmth.tmp");
                        if (localFile2.exists())
                        {
                            localFile2.delete();
                            localFile2.createNewFile();
                        }
                        try (RandomAccessFile localRandomAccessFile = new RandomAccessFile(localFile2, "rw"))
                        {
                            FileChannel localFileChannel = localRandomAccessFile.getChannel();
                            localBitmap3.copyPixelsToBuffer(localFileChannel.map(FileChannel.MapMode.READ_WRITE, 0L, localBitmap3.getRowBytes() * j));
                            localBitmap3.recycle();
                        }
                    }
                    catch (Exception localException)
                    {
                        // Any storage or mapping failure is only printed and the remaining write
                        // is skipped; onPostExecute still runs.
                        localException.printStackTrace();
                    }
                }
                localBitmap1.recycle();
                System.out.println(this.label + " out");
            }
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfvoid)
    {
    	// The task's parameters are ignored; all inputs come from the constructor.
    	return processBitmap();
    }

    @Override
    protected final void onPostExecute(Object paramVoid)
    {
        if (!isCancelled())
        {
            // Cleared on every non-cancelled finish, undoing the set in onPreExecute.
            this.activity.beautyDetecting = false;
            // Results are applied only while the dialog is showing and a beautify is pending;
            // otherwise the layers stay in the files and the view is not redrawn.
            if (this.activity.beautifyDialog.isShowing() && this.activity.beautifyPending)
            {
                BeautyLensView.loadSmoothBuffers(this.view);
                BeautyLensView.applySmooth(this.view);
                BeautyLensView.refreshEffect(this.view);
                this.view.invalidate();
                this.activity.beautifyPending = false;
                // autoActive limits the sparkle animation to the first applied result.
                if (!this.activity.autoActive)
                {
                    BeautyActivity.playSparkleAnimation(this.activity);
                    this.activity.autoActive = true;
                }
            }
            try
            {
                // The dialog is dismissed whether or not the layers were applied; a dismiss
                // failure is only printed.
                this.activity.beautifyDialog.dismiss();
                return;
            }
            catch (Exception localException)
            {
                localException.printStackTrace();
                return;
            }
        }
    }

    @Override
    protected final void onPreExecute()
    {
        this.activity.beautyDetecting = true;
    }
}
