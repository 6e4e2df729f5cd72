/*
 * Lists the drawable ids of the filter thumbnails. EffectFragment adds one strip item per id in
 * this order and takes a clicked item's position as the filter index. It also sizes filterCache by
 * this array's length, so an id's position is its filter's index.
 */
package com.elvalia.lyrebirdlibrary;

import tool.beauty.plus.beautycamplus.R;

/**
 * The thumbnails of the filters, in the order of EffectFragment.filterCache.
 */
public class FilterResources {
    /**
     * Thirty-three ids, indices 0 to 32, one for each case of createFilter. Index 0 gets the
     * default identity matrix, and applyFilter returns at once for it.
     */
    public static int[] thumbnailIds = {
            R.drawable.lyrebird_filter_0,
            R.drawable.lyrebird_filter_1,
            R.drawable.lyrebird_filter_2,
            R.drawable.lyrebird_filter_3,
            R.drawable.lyrebird_filter_4,
            R.drawable.lyrebird_filter_5,
            R.drawable.lyrebird_filter_6,
            R.drawable.lyrebird_filter_7,
            R.drawable.lyrebird_filter_8,
            R.drawable.lyrebird_filter_9,
            R.drawable.lyrebird_filter_10,
            R.drawable.lyrebird_filter_11,
            R.drawable.lyrebird_filter_12,
            R.drawable.lyrebird_filter_13,
            R.drawable.lyrebird_filter_14,
            R.drawable.lyrebird_filter_15,
            R.drawable.lyrebird_filter_16,
            R.drawable.lyrebird_filter_17,
            R.drawable.lyrebird_filter_18,
            R.drawable.lyrebird_filter_19,
            R.drawable.lyrebird_filter_20,
            R.drawable.lyrebird_filter_21,
            R.drawable.lyrebird_filter_22,
            R.drawable.lyrebird_filter_23,
            R.drawable.lyrebird_filter_24,
            R.drawable.lyrebird_filter_25,
            R.drawable.lyrebird_filter_26,
            R.drawable.lyrebird_filter_27,
            R.drawable.lyrebird_filter_28,
            R.drawable.lyrebird_filter_29,
            R.drawable.lyrebird_filter_30,
            R.drawable.lyrebird_filter_31,
            R.drawable.lyrebird_filter_32
    };
}
