/*
 * Decodes one gallery thumbnail through BitmapDecoder and puts it into the ImageView it was
 * created for. It does so only if that view's drawable still leads back to this task, so a
 * recycled grid cell never shows another item's picture.
 */
package tool.beauty.plus.beautycamplus.gallerylib;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.async.ExecutorTask;
import bitmap.BitmapDecoder;

import java.lang.ref.WeakReference;

final class BitmapWorkerTask extends ExecutorTask {
	long itemId = 0;
	private GalleryItem item;
	private final WeakReference imageViewReference;
	private GalleryAdapter adapter;

	/**
	 * Constructor
	 * 
	 * @param imageView
	 *            ImageView to handle
	 */
	public BitmapWorkerTask(GalleryAdapter adapter, final ImageView imageView, GalleryItem item) {
		super();

		this.adapter = adapter;
		this.imageViewReference = new WeakReference<>(imageView);
		this.item = item;
	}

	@Override
	protected final Object runInBackground(Object[] params) {
		// Records the grid position passed to execute; GalleryAdapter compares it with a cell's
		// new position to decide whether to keep this task or cancel it.
		itemId = ((Long[]) params)[0];
		return BitmapDecoder.decodeThumbnail(this.adapter.context.getContentResolver(), this.item.imageId, this.item.orientation, this.item.kind);
	}

	@Override
	protected final void onResult(Object result) {
		Bitmap bitmap = (Bitmap) result;
		if (this.isCancelled()) {
			bitmap = null;
		}

		if (bitmap != null && !bitmap.isRecycled()) {
			final ImageView iv = (ImageView) imageViewReference.get();
			if (this == GalleryAdapter.findLoaderTask(iv) && iv != null) {
				iv.setImageBitmap(bitmap);
			}
		}
	}
}
