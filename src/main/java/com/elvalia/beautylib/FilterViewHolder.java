/*
 * Holds a filter item's two image views, the thumbnail and the premium crown. They are looked up
 * once, so FilterAdapter can rebind them without searching the layout.
 */
package com.elvalia.beautylib;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import tool.beauty.plus.beautycamplus.R;

 public class FilterViewHolder extends RecyclerView.ViewHolder {
	public ImageView imageView;
	ItemClickListener listener;
	private static final String TAG = FilterViewHolder.class.getSimpleName();
	public ImageView proImageView;

	public FilterViewHolder(View base) {
		super(base);
		imageView = (ImageView) base.findViewById(R.id.filter_image);
		proImageView = (ImageView) base.findViewById(R.id.pro_imageview);
	}
}
