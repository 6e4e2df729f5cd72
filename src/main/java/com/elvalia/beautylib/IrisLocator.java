package com.elvalia.beautylib;

import android.graphics.Bitmap;

/**
 * Finds the iris in an eye region as the darkest area in it.
 */
public final class IrisLocator
{
    /**
     * Returns the x and y offset, inside the region, of the centre of its darkest pixels: those
     * whose brightness lies in the darkest third between the region's minimum and its mean.
     */
    public static int[] findCenter(Bitmap bitmap, int left, int top, int width, int height)
    {
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, left, top, width, height);
        int[] light = new int[pixels.length];
        int min = 255;
        // A long, so that adding up to 255 for every pixel of a large region cannot overflow.
        long sum = 0L;
        for (int i = 0; i < pixels.length; i++)
        {
            light[i] = EffectRenderer.luma(pixels[i]);
            min = Math.min(min, light[i]);
            sum += light[i];
        }
        // Example: a minimum of 30 and a mean of 120 give 30 + 90 / 3 = 60.
        int limit = min + ((int) (sum / pixels.length) - min) / 3;
        long x = 0L;
        long y = 0L;
        int count = 0;
        for (int i = 0; i < light.length; i++)
        {
            if (light[i] <= limit)
            {
                x += i % width;
                y += i / width;
                count++;
            }
        }
        // The darkest pixel always passes, so count is at least 1 for a region that is not empty.
        return new int[] { (int) (x / count), (int) (y / count) };
    }
}
