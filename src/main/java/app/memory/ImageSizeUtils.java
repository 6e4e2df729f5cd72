/*
 * Estimates how large an image can be from the memory left in the process, and holds the app's
 * name and folder name.
 */
package app.memory;

import android.os.Build;
import android.os.Debug;

public final class ImageSizeUtils {
    public static String appName = "Beauty Plus";
    public static String appFolder = "Beauty Plus";

    // Side length of a square bitmap that still fits into the remaining heap, capped by h.
    public static int computeMaxSampleSize(int w, float h) {
        // Divisor for the free memory: 160 up to SDK 11, 30 after; the variable is reused for the
        // result below.
        int freeMemory = Build.VERSION.SDK_INT <= 11 ? 160 : 30;
        double totalMemory = (double) (Runtime.getRuntime().maxMemory() - (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
        double nativeHeapAllocatedSize = (double) Debug.getNativeHeapAllocatedSize();
        double d = (totalMemory - nativeHeapAllocatedSize) / ((double) (((float) freeMemory) * 1.0f));
        // Example: 56,623,104 free bytes over 30 gives about 1,887,437, whose root truncates to
        // 1373, then h 1080 caps it to 1080; a negative difference gives NaN, cast to 0, which
        // falls back to h.
        int sampleSize = (int) Math.sqrt(d);
        if (sampleSize <= 0) {
            freeMemory = scaleBySqrt(1, h);
        } else {
            freeMemory = sampleSize;
        }
        return Math.min(freeMemory, scaleBySqrt(1, h));
    }

    private static int scaleBySqrt(int i, float f) {
        double d = (double) f;
        double sqrt = Math.sqrt((double) i);
        return (int) (d / sqrt);
    }

    public static void init() {
    }
}
