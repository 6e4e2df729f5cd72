/*
 * Runs acne detail processing off the UI thread for the editor view's imageRect region.
 * onPreExecute marks detection as running. doInBackground crops the region, applies
 * EffectRenderer, smooths the result against the original pixels, and saves it as an RGB_565
 * bitmap into detail.tmp under external storage, then recycles it. onPostExecute, if an acne
 * request is pending, reloads that bitmap when it is recycled and applies it to the view, then
 * clears the flags and dismisses the acne dialog.
 */
package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import tool.beauty.plus.beautycamplus.R;

public final class ImageProcessTask extends AsyncTask<Void, Void, Void> {
    private String string;
    private Bitmap mDrawable;
    private BeautyLensView mScalableView;
    private BeautyActivity mActivity;

    public ImageProcessTask(BeautyActivity activity, BeautyLensView view, Bitmap bitmap, String string) {
        super();
        this.mActivity = activity;
        this.mScalableView = view;
        this.mDrawable = bitmap;
        this.string = string;
    }

    private Void doTaskFunc() {
        int[] array2;
        Bitmap output;

        System.out.println(string + " in");
        // A null rect, or one of zero width or height, means nothing is processed, though
        // onPostExecute still runs.
        if (this.mScalableView.imageRect == null) {
            return null;
        }
        if (this.mScalableView.imageRect.width() != 0 && this.mScalableView.imageRect.height() != 0) {
            // For a 200x100 rect, mLenth is 20000, one ARGB int per pixel.
            int w = this.mScalableView.imageRect.width(), h = this.mScalableView.imageRect.height(), mLenth = w * h;
            array2 = new int[mLenth];
            this.mDrawable.getPixels(array2, 0, w,
                    this.mScalableView.imageRect.left, this.mScalableView.imageRect.top, w, h);
            output = Bitmap.createBitmap(w, h, this.mDrawable.getConfig());
            if (output == null) {
                return null;
            }
            if (output.isRecycled()) {
                return null;
            }
            Canvas canvas = new Canvas(output);
            if (this.mDrawable == null) {
                return null;
            }
            if (this.mDrawable.isRecycled()) {
                return null;
            }
            // Crops imageRect out of the source into output at the same scale.
            canvas.drawBitmap(this.mDrawable, this.mScalableView.imageRect, new Rect(0, 0, w, h), null);
            if (!this.isCancelled()) {
                System.out.println("Girdi");
                EffectRenderer.applyEffect(output, array2, this.mScalableView.imageRect, this.mScalableView.leftPoints, this.mScalableView.rightPoints);
                // Refills array2 from the source, so smoothing gets the unedited region whatever
                // applyEffect did to the array.
                this.mDrawable.getPixels(array2, 0, w,
                        this.mScalableView.imageRect.left, this.mScalableView.imageRect.top, w, h);
                System.out.println("2");
                System.out.println("cikti");
                int[] detailPixels = new int[mLenth];
                output.getPixels(detailPixels, 0, w, 0, 0, w, h);
                PeopleDetector.smoothPixels(detailPixels, array2);

                // RGB_565 stores 2 bytes per pixel, half the size of ARGB_8888.
                this.mScalableView.detailBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                this.mScalableView.detailBitmap.setPixels(detailPixels, 0, w, 0, 0, w, h);
                try {
                    File file = new File(Environment.getExternalStorageDirectory() +
                            this.mActivity.getString(R.string.directory) + "detail.tmp");
                    // An existing file is recreated empty; a missing one is created by
                    // RandomAccessFile in rw mode.
                    if (file.exists()) {
                        file.delete();
                        file.createNewFile();
                    }
                    // The file and its channel are closed however the copy ends.
                    try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                        FileChannel fileChannel = out.getChannel();
                        // Mapping rowBytes*h bytes read-write grows the file to fit; a 200x100
                        // RGB_565 bitmap needs 400*100 = 40000 bytes, the amount
                        // copyPixelsToBuffer writes.
                        MappedByteBuffer mappedByteBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, 0, this.mScalableView.detailBitmap.getRowBytes() * h);
                        this.mScalableView.detailBitmap.copyPixelsToBuffer(mappedByteBuffer);
                        // Recycling frees the pixel memory; onPostExecute restores the bitmap
                        // through loadDetailBuffer when it finds it recycled.
                        this.mScalableView.detailBitmap.recycle();
                    }

                } catch (Exception e) {
                    // A failure is only printed, and detailBitmap may then be left unrecycled, so
                    // onPostExecute applies it without reloading.
                    e.printStackTrace();
                }
                output.recycle();
            }
            System.out.println(this.string + " out");
        }
        return null;
    }

    @Override
    protected final Void doInBackground(Void[] params) {
        return this.doTaskFunc();
    }

    @Override
    protected final void onPostExecute(Void result) {
        // A cancelled task leaves acnePending, isAcneDetecting and the dialog untouched.
        if (!this.isCancelled()) {
            if (this.mActivity.acnePending) {
                if (this.mScalableView.detailBitmap.isRecycled()) {
                    BeautyLensView.loadDetailBuffer(this.mScalableView);
                }
                BeautyLensView.applyDetail(this.mScalableView);
                BeautyLensView.refreshEffect(this.mScalableView);
                this.mScalableView.invalidate();
                this.mActivity.acnePending = false;
            }
            // Cleared whether or not an acne request was pending.
            this.mActivity.isAcneDetecting = false;
            if (this.mActivity.acneDialog.isShowing()) {
                // A dismissal exception is only printed, so the task still completes.
                try {
                    this.mActivity.acneDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the flag is set before any background
        // work starts.
        this.mActivity.isAcneDetecting = true;
    }
}
