/*
 * Builds two skin layers from the part of a bitmap inside the view's imageRect and saves them to
 * temporary files. onPreExecute sets smoothDetecting on the UI thread. The worker thread runs
 * processPixels to fill skinResultBitmap, then smoothPixels to fill skinDetailBitmap. It writes
 * each layer's raw pixels into a memory-mapped file under external storage and recycles that
 * layer. onPostExecute clears smoothDetecting and dismisses smoothDialog. If a render was put off
 * meanwhile, it first loads and applies the skin buffers and redraws. Shared state lives in the
 * view's bitmaps and rect and in the activity's flags.
 */
package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import tool.beauty.plus.beautycamplus.R;

public final class SkinSmoothTask extends AsyncTask<Void, Void, Void>
{
    /**
     * Used only in the log lines printed at the start and end of the run.
     */
    private String path;
    private BeautyActivity activity;
    private BeautyLensView lensView;
    /**
     * Must cover imageRect, since pixels are read at the rect's own offsets.
     */
    private Bitmap bitmap;

    public SkinSmoothTask(BeautyActivity activity, BeautyLensView view, Bitmap bmp, String src)
    {
        this.activity = activity;
        lensView = view;
        bitmap = bmp;
        path = src;

    }

    private Void smoothSkin()
    {
        Bitmap srcBmp;
        System.out.println(path + " in");
        // A missing or empty rect skips all work; existing layers and files stay untouched, and
        // onPostExecute still runs.
        if (lensView.imageRect == null || lensView.imageRect.width() == 0 || lensView.imageRect.height() == 0)
        {
            return null;
        }
        // One int per pixel of the rect; a 400 by 300 rect needs 120000 entries.
        int planeSize = lensView.imageRect.width() * lensView.imageRect.height();

        int imageWidth = lensView.imageRect.width();
        int imageHeight = lensView.imageRect.height();
        int[] pixels = new int[planeSize];
        if (bitmap.getWidth() > imageWidth)
            srcBmp  = bitmap;
        else
            srcBmp  = bitmap;
        // The rect's pixels are read at its place, where the layer is drawn back.
        srcBmp.getPixels(pixels, 0, imageWidth, lensView.imageRect.left, lensView.imageRect.top, imageWidth, imageHeight);
        // Cancellation is checked once, before the native work; a task cancelled by then writes no
        // layers or files.
        if (!isCancelled())
        {
            System.out.println("basladi");
            int ksize = 4;
            int[] originalData = PeopleDetector.processPixels(pixels, imageWidth, imageHeight, 3, ksize);

            System.out.println("bitti");

            // RGB_565 stores 2 bytes per pixel and no alpha, so a 400-pixel-wide row takes 800
            // bytes.
            lensView.skinResultBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
            lensView.skinDetailBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
            if (lensView.skinResultBitmap == null || lensView.skinResultBitmap.isRecycled())
                return null;
            else
                lensView.skinResultBitmap.setPixels(originalData, 0, imageWidth, 0, 0, imageWidth, imageHeight);
            // Runs after skinResultBitmap has been filled, because the native call writes its result
            // back into pixels.
            PeopleDetector.smoothPixels(pixels, originalData);
            if(lensView.skinDetailBitmap == null || lensView.skinDetailBitmap.isRecycled())
                return null;
            else
                lensView.skinDetailBitmap.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
            // An exception in either file step is printed and stops the rest, so a failure on the
            // first file leaves the second unwritten.
            try {
                File tempSmoothFile = new File(Environment.getExternalStorageDirectory() + activity.getString(R.string.directory) + "dstSkin.tmp");
                // An existing file is replaced by an empty one; a missing file is created when the
                // RandomAccessFile opens in rw mode.
                if (tempSmoothFile.exists())
                {
                    tempSmoothFile.delete();
                    tempSmoothFile.createNewFile();
                }
                // Each file, with its channel, is closed however its copy ends.
                try (RandomAccessFile dstFile = new RandomAccessFile(tempSmoothFile, "rw"))
                {
                    FileChannel dstFilec = dstFile.getChannel();
                    // Mapping READ_WRITE past the end grows the file to row bytes times height,
                    // for example 800 times 300 is 240000 bytes.
                    MappedByteBuffer dstbuffer = dstFilec.map(FileChannel.MapMode.READ_WRITE, 0, lensView.skinResultBitmap.getRowBytes() * imageHeight);
                    // The file holds the raw pixel bytes with no header, so a reader needs the
                    // width, height and config from elsewhere.
                    lensView.skinResultBitmap.copyPixelsToBuffer(dstbuffer);
                    // Recycled right after copying, so skinResultBitmap cannot be drawn after this
                    // task.
                    lensView.skinResultBitmap.recycle();
                }
                // The detail layer goes through the same delete, map, copy and recycle steps into
                // its own file.
                File tempDetailsFile = new File(Environment.getExternalStorageDirectory() + activity.getString(R.string.directory) + "dtlSkin.tmp");
                if (tempDetailsFile.exists())
                {
                    tempDetailsFile.delete();
                    tempDetailsFile.createNewFile();
                }
                try (RandomAccessFile dstFile = new RandomAccessFile(tempDetailsFile, "rw"))
                {
                    FileChannel dstFilec = dstFile.getChannel();
                    MappedByteBuffer dstbuffer = dstFilec.map(FileChannel.MapMode.READ_WRITE, 0, lensView.skinDetailBitmap.getRowBytes() * imageHeight);
                    lensView.skinDetailBitmap.copyPixelsToBuffer(dstbuffer);
                    lensView.skinDetailBitmap.recycle();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

        }
        System.out.println(path + " out");
        return null;
    }

    @Override
    protected final Void doInBackground(Void... arg0)
    {
        // Every path of smoothSkin returns null; results travel only through the view's fields and
        // the files.
        return smoothSkin();
    }

    @Override
    protected final void onPostExecute(Void result)
    {
        // A cancelled task leaves the activity flags and the dialog as they are.
        if (isCancelled())
            return;
        else
        {
            // smoothPending marks a render that was put off while smoothing ran, so it is done now and
            // cleared.
            if (activity.smoothPending)
            {
                // Buffers are loaded before they are applied, and the effect is refreshed after
                // that, so the redraw shows the new layers.
                BeautyLensView.loadSkinBuffers(lensView);
                BeautyLensView.applySkin(lensView);
                BeautyLensView.refreshEffect(lensView);
                lensView.invalidate();
                activity.smoothPending = false;
            }

            // Cleared whether or not a render was pending, once this task's layers are done.
            activity.smoothDetecting = false;
            if (activity.smoothDialog.isShowing())
            {
                try
                {
                    activity.smoothDialog.dismiss();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        }
    }


    @Override
    protected final void onPreExecute()
    {
        // Set on the UI thread before doInBackground starts, so the flag stays true for the whole
        // run.
        activity.smoothDetecting = true;
    }
}
