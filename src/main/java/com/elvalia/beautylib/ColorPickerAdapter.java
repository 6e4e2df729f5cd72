/*
 * Shows one ColorCircle per entry of colors and marks the item at selectedIndex as selected. A
 * click clears the old mark through the RecyclerView and marks the clicked item. It then tells
 * listener the new index and calls callback.onChanged, in that order. recyclerView comes from
 * onAttachedToRecyclerView, and listener is assigned from outside, so both must be set before any
 * click.
 */
package com.elvalia.beautylib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import tool.beauty.plus.beautycamplus.R;

@SuppressLint("InflateParams")
public final class ColorPickerAdapter extends RecyclerView.Adapter implements View.OnClickListener {
	private int size = 100;
	private int[] colors;
	private View selectedView;
	/**
	 * Starts at 0, so the first color is drawn as selected until another is picked.
	 */
	private int selectedIndex;
	// Notified with the index of the selected color.
	IntensityListener listener;
	ChangeListener callback;
	private RecyclerView recyclerView;
	private boolean flag = false;

	/**
	 * Keeps the colors array and the change callback; colors must be non-null because getItemCount
	 * reads its length.
	 */
	public ColorPickerAdapter(int[] images,ChangeListener callback,
							  int size, boolean flag) {
		this.colors = images;
		this.callback = callback;
		this.size = 100;
		this.flag = false;
	}

	@Override
	public final int getItemCount() {
		return colors.length;
	}

	// Creates a view holder for a color item.
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		// Load XML based ViewHolder for list content population.
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.beauty_viewitem, null);
		ColorViewHolder viewHolder = new ColorViewHolder(view);
		viewHolder.callback = callback;

		// A single adapter-wide click handler serves every item; it finds the position through the
		// RecyclerView.
		view.setOnClickListener(this);
		return viewHolder;
	}

	// Method for manual selection for specific item at provided index.
	public final void selectIndex(int selectedIndex) {
		// Only the index and listener change here; visible items show the new mark when they are
		// next bound.
		this.selectedIndex = selectedIndex;
		listener.onIntensityChanged(this.selectedIndex);

	}

	public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}

	// Display content of adapter at specific index.
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		ColorViewHolder holder = (ColorViewHolder) viewHolder;
		int color = colors[position];
		holder.colorCircle.paint.setColor(color);
		holder.colorCircle.invalidate();
		// Set in both branches because holders are recycled and may still carry an earlier
		// selection flag.
		if (selectedIndex == position)
			holder.colorCircle.selected  = true;
		else
			holder.colorCircle.selected  = false;
		holder.colorCircle.invalidate();
	}


	// Method executes with click action.
	@Override
	public final void onClick(View view) {
		int index = recyclerView.getChildAdapterPosition(view);
		// Clear the selection mark of the previously selected item.
		RecyclerView.ViewHolder viewHolder2 = recyclerView.findViewHolderForAdapterPosition(selectedIndex);
		if (viewHolder2 != null) {
			RelativeLayout stringViewHolder1 = (RelativeLayout) viewHolder2.itemView;
			if (stringViewHolder1 != null) {
				// Relies on the ColorCircle being the first child of the item's root
				// RelativeLayout.
				ColorCircle cc = (ColorCircle)stringViewHolder1.getChildAt(0);
				cc.selected = false;
				stringViewHolder1.getChildAt(0).invalidate();
			}
		}
		selectedIndex = index;

		listener.onIntensityChanged(selectedIndex);
		RelativeLayout stringViewHolder = (RelativeLayout) view;
		ColorCircle cc = (ColorCircle)stringViewHolder.getChildAt(0);
		cc.selected = true;
		stringViewHolder.getChildAt(0).invalidate();
		selectedView = view;
		callback.onChanged();
	}
}
