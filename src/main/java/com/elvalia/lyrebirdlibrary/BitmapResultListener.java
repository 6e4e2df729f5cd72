package com.elvalia.lyrebirdlibrary;

import android.graphics.Bitmap;

/**
 * Receives the bitmap that the filter panel made, to show it in the host.
 */
public interface BitmapResultListener {
    /**
     * EffectFragment passes a new copy on each call and keeps no reference to it.
     */
    void onBitmapResult(Bitmap bitmap);
}
