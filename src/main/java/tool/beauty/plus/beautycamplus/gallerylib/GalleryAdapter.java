/*
 * Grid adapter that shows one cell per GalleryItem. When the item has a path, the cell shows the
 * path text and a formatted photo count; when it doesn't, the cell shows the image with a
 * selected-count badge. Thumbnails are loaded by tasks: getView puts an AsyncDrawable holding the
 * shared placeholder and a new BitmapWorkerTask into the ImageView, and the task later sets the
 * decoded bitmap only if findLoaderTask still returns it for that view. Recycled views reuse their
 * GridItemHolder, keep a task still loading the same position, and cancel a task for a different
 * one.
 */
package tool.beauty.plus.beautycamplus.gallerylib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tool.beauty.plus.beautycamplus.R;

public class GalleryAdapter extends BaseAdapter {

    static {
        GalleryAdapter.class.getSimpleName();
    }
    private LayoutInflater inflater;
    /**
     * Decoded once here and shared by every AsyncDrawable as the image shown until the thumbnail
     * arrives.
     */
    private Bitmap placeholder;
    /**
     * Read by position in getView; the position doubles as the item id and as the task's itemId.
     */
    List photos;
    private GridView gridView;
    /**
     * Also read by BitmapWorkerTask to get its ContentResolver.
     */
    Context context;
    /**
     * Format for the photo count, taking one integer; getView falls back to %d if the resource
     * gave null.
     */
    private String countFormat = null;

    public GalleryAdapter(final Context context, final List photos, final GridView gridViewIn) {
        this.photos = photos;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gridView = gridViewIn;
        this.placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        this.context = context;
        countFormat = context.getString(R.string.gallery_photos);
    }

    /**
     * Finds the task bound to an ImageView through its AsyncDrawable. It returns null for a null
     * view, for any other drawable (such as the bitmap a finished task set), or for a task already
     * collected from the weak reference.
     */
    static BitmapWorkerTask findLoaderTask(final ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncdrawable = (AsyncDrawable) drawable;
                return (BitmapWorkerTask) asyncdrawable.getTask();
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than the items
        // themselves.
        return position;
    }

    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final GridItemHolder holder;
        // A new cell is inflated and its children are cached in a holder stored as the tag. A
        // recycled cell takes the holder back from its tag, so it still shows its previous item
        // until the steps below reset it.
        if (convertView == null) {
            view = inflater.inflate(R.layout.grid_item, null);
            holder = new GridItemHolder();
            holder.pathView = (TextView) view.findViewById(R.id.textView_path);
            holder.photoCountView = ((TextView) view.findViewById(R.id.textViewCount));
            holder.thumbnail = (ImageView) view.findViewById(R.id.imageView);
            holder.textContainer = view.findViewById(R.id.grid_item_text_container);
            holder.selectedCount = (TextView) view.findViewById(R.id.textViewSelectedItemCount);
            view.setTag(holder);
        } else {
            holder = (GridItemHolder) view.getTag();
        }
        final String path = ((GalleryItem) this.photos.get(position)).getPath();
        // A non-empty path selects the labelled layout. The visibility checks call setVisibility
        // only when the state actually changes.
        if (path != null && path.length() != 0) {
            if (holder.textContainer.getVisibility() == View.GONE) {
                holder.textContainer.setVisibility(View.VISIBLE);
            }
            holder.pathView.setText(((GalleryItem) this.photos.get(position)).getPath());
            if (countFormat == null) {
                countFormat = "%d";
            }
            // E.g. with the fallback format and a photoCount of 12, this shows 12.
            holder.photoCountView.setText(
                    String.format(countFormat, ((GalleryItem) this.photos.get(position)).photoCount));
            // The badge becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
            if (holder.selectedCount.getVisibility() == View.VISIBLE) {
                holder.selectedCount.setVisibility(View.INVISIBLE);
            }
        } else {
            if (holder.textContainer.getVisibility() == View.VISIBLE) {
                holder.textContainer.setVisibility(View.GONE);
            }
            // Items without a path show the badge only when selectedCount is above 0. At 0 it is
            // hidden, so a recycled cell doesn't keep a stale number.
            if (((GalleryItem) this.photos.get(position)).selectedCount > 0) {
                holder.selectedCount.setText("" + ((GalleryItem) this.photos.get(position)).selectedCount);
                if (holder.selectedCount.getVisibility() == View.INVISIBLE) {
                    holder.selectedCount.setVisibility(View.VISIBLE);
                }
            } else if (holder.selectedCount.getVisibility() == View.VISIBLE) {
                holder.selectedCount.setVisibility(View.INVISIBLE);
            }
        }
        final long id;
        final ImageView iv;
        final GalleryItem item;
        final BitmapWorkerTask existingTask;
        id = position;
        iv = holder.thumbnail;
        item = (GalleryItem) photos.get(position);
        // The recycled ImageView may still carry a task from the item it showed before.
        existingTask = GalleryAdapter.findLoaderTask(iv);
        boolean cancelled;
        if (existingTask != null) {
            // A task is kept only when it was started for this same position; a zero itemId, not
            // yet replaced by runInBackground, never matches. E.g. a cell moved from position 3 to
            // 10 finds itemId 3, cancels that task and starts a new one.
            if (existingTask.itemId != 0 && existingTask.itemId == id) {
                cancelled = false;
            } else {
                cancelled = true;
                existingTask.cancel(true);
            }
        } else {
            // No bound task means the view holds a finished bitmap or nothing, so a fresh load
            // starts even for a thumbnail already shown.
            cancelled = true;
        }
        if (cancelled) {
            final BitmapWorkerTask task = new BitmapWorkerTask(this, iv, item);
            // The placeholder drawable goes into the view before execute, so findLoaderTask
            // already returns the new task when its result arrives.
            final AsyncDrawable downloadedDrawable = new AsyncDrawable(
                    context.getResources(), placeholder, task);
            iv.setImageDrawable(downloadedDrawable);
            // The position is the task's only parameter and becomes its itemId.
            task.execute(new Long[]{id});
        }
        return view;
    }

}
