package com.elvalia.beautylib;

import android.graphics.Bitmap;

/**
 * Field morphing (Beier-Neely) by line pairs: the bitmap is warped so that what lies along each
 * source line comes to lie along the matching line blended from source toward target by amount.
 */
public final class DistortFieldWarp extends WarpEffect
{
    private WarpLine[] sourcePoints;
    private WarpLine[] targetPoints;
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
        return (int)(i + f * (j - i));
    }

    /**
     * Returns a new warped bitmap, or the bitmap itself when a line set is missing. Each pixel is
     * read from where every line pair maps it (the same place across and along the source line as
     * it has to the blended line), averaged with weight (1 / (weight + distance))^2, so the
     * nearest lines lead, whatever their length, and the pins at the edges keep them in place.
     */
    public final Bitmap applyWarp(Bitmap bitmap)
    {
        // targetPoints must be at least as long as sourcePoints, or the loop throws
        // ArrayIndexOutOfBoundsException.
        if(sourcePoints != null && targetPoints != null)
        {
            WarpLine[] workPoints = new WarpLine[sourcePoints.length];
            for(int i = 0; i < sourcePoints.length; i++)
            {
                workPoints[i] = new WarpLine(lerp(amount, sourcePoints[i].x1, targetPoints[i].x1), lerp(amount, sourcePoints[i].y1, targetPoints[i].y1), lerp(amount, sourcePoints[i].x2, targetPoints[i].x2), lerp(amount, sourcePoints[i].y2, targetPoints[i].y2));
                workPoints[i].update();
                sourcePoints[i].update();
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            int[] result = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            for(int y = 0; y < h; y++)
            {
                for(int x = 0; x < w; x++)
                {
                    float sumX = 0.0F;
                    float sumY = 0.0F;
                    float sumWeight = 0.0F;
                    for(int i = 0; i < workPoints.length; i++)
                    {
                        WarpLine work = workPoints[i];
                        WarpLine source = sourcePoints[i];
                        // u runs from 0 to 1 along the line, v is the signed distance across it.
                        float u = ((x - work.x1) * work.deltaX + (y - work.y1) * work.deltaY) / work.lengthSquared;
                        float v = ((y - work.y1) * work.deltaX - (x - work.x1) * work.deltaY) / work.length;
                        float distance = u < 0.0F ? (float)Math.hypot(x - work.x1, y - work.y1) : u > 1.0F ? (float)Math.hypot(x - work.x2, y - work.y2) : Math.abs(v);
                        float lineWeight = 1.0F / (weight + distance);
                        lineWeight *= lineWeight;
                        sumX += (source.x1 + u * source.deltaX - v * source.deltaY / source.length - x) * lineWeight;
                        sumY += (source.y1 + u * source.deltaY + v * source.deltaX / source.length - y) * lineWeight;
                        sumWeight += lineWeight;
                    }
                    int sourceX = Math.max(0, Math.min(w - 1, Math.round(x + sumX / sumWeight)));
                    int sourceY = Math.max(0, Math.min(h - 1, Math.round(y + sumY / sumWeight)));
                    result[y * w + x] = pixels[sourceY * w + sourceX];
                }
            }
            return Bitmap.createBitmap(result, w, h, Bitmap.Config.ARGB_8888);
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
