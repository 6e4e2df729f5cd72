package com.elvalia.beautylib;

import android.graphics.Bitmap;

/**
 * Blends source and target lines by amount, then discards the result and returns the bitmap
 * unchanged.
 */
public final class DistortFieldWarp extends WarpEffect
{
    private WarpLine[] sourcePoints;
    private WarpLine[] targetPoints;
    private WarpLine[] workPoints;
    private float amount;
    private float weight;

    public DistortFieldWarp()
    {
        amount = 1.0F;
        weight = 1.0F;
    }

    /**
     * Linear blend truncated toward zero, e.g. f 0.5, i 10, j 15 gives 12.
     */
    private static int lerp(float f, int i, int j)
    {
        return (int)((float)i + f * (float)(j - i));
    }

    public final Bitmap applyWarp(Bitmap bitmap)
    {
        // targetPoints must be at least as long as sourcePoints, or the loop throws
        // ArrayIndexOutOfBoundsException.
        if(sourcePoints != null && targetPoints != null)
        {
            workPoints = new WarpLine[sourcePoints.length];
            for(int i = 0; i < sourcePoints.length; i++)
            {
                workPoints[i] = new WarpLine(lerp(amount, sourcePoints[i].x1, targetPoints[i].x1), lerp(amount, sourcePoints[i].y1, targetPoints[i].y1), lerp(amount, sourcePoints[i].x2, targetPoints[i].x2), lerp(amount, sourcePoints[i].y2, targetPoints[i].y2));
                workPoints[i].update();
                sourcePoints[i].update();
            }

            workPoints = null;
        }
        return bitmap;
    }

    public final void setSourcePoints(WarpLine[] warpline)
    {
        sourcePoints = warpline;
    }

    public final WarpLine[] getSourcePoints()
    {
        return sourcePoints;
    }

    public final void setTargetPoints(WarpLine[] warpline)
    {
        targetPoints = warpline;
    }

    public final WarpLine[] getTargetPoints()
    {
        return targetPoints;
    }

    public final String toString()
    {
        return "Distort/Field Warp...";
    }
}
