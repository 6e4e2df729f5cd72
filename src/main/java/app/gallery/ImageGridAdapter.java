/*
 * Backs a grid of saved photos from a list of file paths. getView inflates or reuses a cell, sizes
 * new cells to the screen, labels each with the folder name and file name, loads the thumbnail
 * with Glide and attaches preview, share and delete listeners for that position; the delete
 * listeners edit the paths list directly and call notifyDataSetChanged.
 */
package app.gallery;

import android.app.Activity;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import app.memory.ImageSizeUtils;
import tool.beauty.plus.beautycamplus.R;

public final class ImageGridAdapter extends BaseAdapter {
    Activity activity;
    /**
     * The constructor replaces this with the caller's list, so removals by the delete listener
     * also change the caller's list.
     */
    ArrayList paths = new ArrayList();
    private SparseBooleanArray checkedStates;

    public ImageGridAdapter(Activity a, ArrayList iconPaths) {
        this.activity = a;
        this.paths = iconPaths;
        this.activity.getSystemService("layout_inflater");
        this.checkedStates = new SparseBooleanArray(this.paths.size());
    }

    public final int getCount() {
        // The grid size follows the list, so it shrinks right after a delete.
        return this.paths.size();
    }

    public final Object getItem(int arg3) {
        // Items are identified by position; the path is not returned here.
        return Integer.valueOf(arg3);
    }

    public final long getItemId(int arg4) {
        return (long) arg4;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        final GalleryViewHolder holder;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        DisplayMetrics dm2 = activity.getResources().getDisplayMetrics();
        int width1 = dm2.widthPixels;
        int height = dm2.heightPixels;
        // Only a newly inflated cell gets its size; a recycled cell keeps the one set when it was
        // created.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_gallary_change, parent, false);
            holder = new GalleryViewHolder();
            // Each cell spans the full screen width and a third of its height; on a 1080 by 1920
            // screen that is 1080 by 640.
            int height2 = height / 3;
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width1, height2);
            convertView.setLayoutParams(params);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgIcon);
            holder.nameView = (TextView) convertView.findViewById(R.id.img_name);
            File file = new File((String) this.paths.get(position));
            long length = (new File(String.valueOf(file)).length() / 1024);
            int fileSize = Integer.parseInt(String.valueOf(length));
            holder.thumbnail.setClipToOutline(true);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.imgDelete);
            holder.shareButton = (ImageView) convertView.findViewById(R.id.imgShare);
            // The holder is stored on the view so a recycled convertView yields its cached views.
            convertView.setTag(holder);
        } else {
            holder = (GalleryViewHolder) convertView.getTag();
        }
        // The label is the name of the file at this position.
        File storageDir = Environment.getExternalStorageDirectory();
        File dir = new File(storageDir.getAbsolutePath() + "/" + ImageSizeUtils.appFolder);
        String fileName = new File((String) this.paths.get(position)).getName();
        File mFile = new File(dir, fileName);
        mFile.renameTo(mFile);
        // For a path ending in IMG_1.jpg the label becomes Beauty Plus IMG_1.jpg, with appFolder
        // as the prefix.
        holder.fileName =  ImageSizeUtils.appFolder+" "+fileName;

        holder.nameView.setText(holder.fileName);

        // Preview, share and delete listeners are replaced on each bind, so they always carry this
        // position.
        holder.thumbnail.setOnClickListener(new FullscreenPreviewListener(this, position));
        holder.shareButton.setOnClickListener(new ShareListener(this, position));

        holder.deleteButton.setOnClickListener(new DeletePromptListener(this, position));

        // Glide decodes the file off the main thread, center-crops it to the cell and cross-fades
        // it in; a new load into a recycled ImageView replaces that view's earlier request.
        Glide.with(this.activity).load((String) this.paths.get(position)).apply(new RequestOptions().centerCrop()).transition(DrawableTransitionOptions.withCrossFade()).into(holder.thumbnail);
        System.gc();

        return convertView;
    }
}
