/*
 * Placeholder drawable that ties an ImageView to the thumbnail task loading into it; the task is
 * held weakly, so getTask returns null once the task has been collected.
 */
package tool.beauty.plus.beautycamplus.gallerylib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

final class AsyncDrawable extends BitmapDrawable {
    private final WeakReference taskReference;

    public AsyncDrawable(final Resources res, final Bitmap bitmap, final BitmapWorkerTask task) {
        super(res, bitmap);
        this.taskReference = new WeakReference<>(task);
    }

    public final BitmapWorkerTask getTask() {
        return (BitmapWorkerTask) this.taskReference.get();
    }
}
