package bitmap;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;

/**
 * Decodes the crop screen's image and the gallery grid's thumbnails.
 */
public final class BitmapDecoder {

    /**
     * Decodes the file with its long side no larger than max (no limit when max is 0 or less).
     * Returns null when the file is not a readable image.
     */
    public static Bitmap decodeBitmap(String path, int max) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        // A missing or undecodable file leaves the size at 0 or less.
        if (longSide <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Halves while the next halving still keeps the long side at least max. For example, 4000
        // with max 1000 gives 4 and a 1000 side.
        while (max > 0 && longSide / (options.inSampleSize * 2) >= max) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || max <= 0 || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= max) {
            return bitmap;
        }
        // Sample sizes are powers of two, so the decode can still exceed max. For example, 3000
        // with max 1000 decodes at 1500, then scales by 2/3.
        float scale = (float) max / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * The MediaStore thumbnail of the given kind for the image, turned by its orientation in
     * degrees. Null when there is none.
     */
    public static Bitmap decodeThumbnail(ContentResolver resolver, long imageId, int orientation, int kind) {
        Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(resolver, imageId, kind, null);
        if (thumbnail == null || orientation == 0) {
            return thumbnail;
        }
        Matrix matrix = new Matrix();
        // A 90 or 270 degree turn swaps the width and height of the result.
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
    }
}
