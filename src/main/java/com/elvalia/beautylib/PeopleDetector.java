/*
 * Static wrappers that pass bitmaps, pixel arrays and a model path to native methods in the
 * people_det library. The library is loaded once, when the class is first initialized. In this
 * code, AssetInitTask calls loadModel with the model file path, and SkinSmoothTask calls
 * processPixels and then smoothPixels on one pixel array.
 */
package com.elvalia.beautylib;

import android.graphics.Bitmap;

@SuppressWarnings({"JniMissingFunction", "WeakerAccess"})
public final class PeopleDetector
{
    static
    {
        // A load failure is swallowed, so class setup still succeeds, but any later native call
        // then throws UnsatisfiedLinkError.
        try
        {
            System.loadLibrary("people_det");
        }
        catch (UnsatisfiedLinkError ule)
        {
        }
    }
    public static int detectWithPath(Bitmap bitmap, String path)
    {
        return b(bitmap,path);
    }

    public static void detectWithFlag(Bitmap bitmap, int fromPreview)
    {
        b(bitmap ,fromPreview);
    }
    public static void detectPair(Bitmap origImage, Bitmap scaledImage, int maxDetectPair)
    {
        b(origImage, scaledImage, 1);
    }
    public static void loadModel(String modelPath)
    {
        b(modelPath);
    }
    public static void smoothPixels(int[] inpixels, int[] affectpx)
    {
        b(inpixels, affectpx);
    }
    public static int[] createBuffer()
    {
        return b();
    }
    public static int[] createBuffer(int size)
    {
        return b(size);
    }

    public static int[] detectRegions(Bitmap bmp, int pc, int pl, int pt, int pr)
    {
        return b(bmp, pc, pl, pt, pr );
    }
    public static int[] processPixels(int[] pixels, int width, int height, int ror, int ew)
    {
        return b(pixels, width, height, 3, 4);
    }


    // Overloads of one native name, told apart by parameter types; each wrapper above selects one
    // by the arguments it passes.
    private static native int b(Bitmap bitmap, String imagePath);
    private static native void b(Bitmap bitmap ,int fromPreview);
    private static native void b(Bitmap origImage, Bitmap scaledImage, int maxDetectPair);
    private static native void b(String modelPath);
    private static native void b(int[] inpixels,  int[] affectpx);
    private static native int[] b();
    private static native int[] b(int size);
    private static native int[] b(Bitmap bmp, int pc, int pl, int pt, int pr );
    private static native int[] b(int[] pixels, int width, int height, int ror, int ew);


}
