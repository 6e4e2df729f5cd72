package com.elvalia.beautylib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tool.beauty.plus.beautycamplus.R;

/**
 * Adapter for filter thumbnails that marks the selected item by its background.
 */
@SuppressLint("InflateParams")
public class FilterAdapter extends RecyclerView.Adapter implements View.OnClickListener {
	// Items after this index are shown as premium.
	public int premiumStart = 100;
	public int[] images;
	private int defaultBackground;
	private int selectedBackground;
	private View selectedView;
	private int selectedIndex;
	private boolean showPro = false;
	private static final String TAG = FilterAdapter.class.getSimpleName();
	// Interface to notify click events.
	private ItemClickListener itemClickListener;
	SelectionListener selectionListener;
	private RecyclerView recyclerView;

	/**
	 * size is ignored and premiumStart is always 100; selectedColor must be a resource id since it
	 * goes to setBackgroundResource.
	 */
	public FilterAdapter(int[] images, ItemClickListener listener, int size,
						 int selectedColor, int premiumStart, boolean showCrown) {
		this.images = images;
		this.itemClickListener = listener;
		this.defaultBackground = R.color.lib_footer_second_bg;
		this.selectedBackground = selectedColor;
		this.premiumStart = 100;
		this.showPro = showCrown;
	}

	@Override
	public final int getItemCount() {
		return images.length;
	}

	// Creates a view holder for a filter item.
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		// Load XML based ViewHolder for list content population.
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.lyrebird_library_viewitem, null);
		FilterViewHolder viewHolder = new FilterViewHolder(view);
		viewHolder.listener = itemClickListener;
		view.setOnClickListener(this);
		return viewHolder;
	}

	// Method for manual selection for specific item at provided index.
	public final void selectIndex(int selectedIndex) {
		if (selectedView != null) {
			selectedView.setBackgroundResource(defaultBackground);
		}
		// The item's view, if it is laid out; onBindViewHolder marks it otherwise.
		RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(selectedIndex);
		View selected = holder == null ? null : holder.itemView;
		if (selected != null) {
			selected.setBackgroundResource(selectedBackground);
		}
		selectedView = selected;
		this.selectedIndex = selectedIndex;
		// selectionListener must be set first, or a NullPointerException follows.
		selectionListener.onSelected(this.selectedIndex);

	}

	public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}

	// Display content of adapter at specific index.
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		FilterViewHolder holder = (FilterViewHolder) viewHolder;
		boolean isPremium = false;
		// Strictly greater, so the item at premiumStart itself is not premium.
		if (showPro && position > premiumStart) {
			isPremium = true;
		}
		int thumbnailDrawable = images[position];
		holder.imageView.setImageResource(thumbnailDrawable);
		// The crown image is cleared on free items, so a recycled holder doesn't keep it.
		if (isPremium)
			holder.proImageView.setImageResource(R.mipmap.ic_launcher_foreground);
		else
			holder.proImageView.setImageDrawable(null);
		if (selectedIndex == position)
			holder.itemView.setBackgroundResource(selectedBackground);
		else
			holder.itemView.setBackgroundResource(defaultBackground);
	}

	// Register for selection event.
	public final void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	// Method executes with click action.
	@Override
	public void onClick(View view) {
		int index = recyclerView.getChildAdapterPosition(view);
		// Reset the background of the previously selected item.
		RecyclerView.ViewHolder previousHolder = recyclerView.findViewHolderForAdapterPosition(selectedIndex);
		if (previousHolder != null) {
			View previousItem = previousHolder.itemView;
			if (previousItem != null)
				previousItem.setBackgroundResource(defaultBackground);
		}
		selectedIndex = index;
		selectionListener.onSelected(selectedIndex);
		view.setBackgroundResource(selectedBackground);
		selectedView = view;
		itemClickListener.onItemClick(index);

	}
}
