package tool.beauty.plus.beautycamplus.photoactivity;

import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.File;

/**
 * Reads an image file's size without decoding its pixels.
 */
final class ImageBoundsReader {

    /**
     * Width and height of the image, or null when the file is not a readable image. maxSize does
     * not change the bounds.
     */
    static Point readBounds(File file, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds no bitmap is returned, only outWidth and outHeight are filled,
        // and a file that cannot be decoded leaves them at -1.
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new Point(options.outWidth, options.outHeight);
    }
}
