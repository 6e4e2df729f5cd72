/*
 * Caches a grid cell's views and its label text so recycled cells skip view lookups.
 */
package app.gallery;

import android.widget.ImageView;
import android.widget.TextView;

final class GalleryViewHolder {
    ImageView deleteButton;
    String fileName;
    ImageView shareButton;
    TextView nameView;
    ImageView thumbnail;

    GalleryViewHolder() {
    }
}
