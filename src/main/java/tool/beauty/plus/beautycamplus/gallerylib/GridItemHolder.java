/*
 * Caches a grid cell's child views in the view's tag, so recycled cells skip findViewById.
 */
package tool.beauty.plus.beautycamplus.gallerylib;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class GridItemHolder {
	TextView pathView;
	ImageView thumbnail;
	TextView photoCountView;
	View textContainer;
	TextView selectedCount;
}
