package com.elvalia.lyrebirdlibrary;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tool.beauty.plus.beautycamplus.R;

/**
 * The filter panel: a strip of filter thumbnails with ok and cancel. Choosing a filter previews it
 * on the bitmap given by setBitmap and hands the result to the listener; ok keeps it, cancel drops
 * it. The static applyFilter is the one filter routine the editor calls.
 */
public class EffectFragment extends Fragment implements View.OnClickListener {

    // One colour matrix per thumbnail of FilterResources.thumbnailIds; index 0 is no filter.
    public static ColorMatrix[] filterCache;

    public final FilterState filterState = new FilterState();
    public final PanelState panelState = new PanelState();
    public final ReadyFlag flag = new ReadyFlag();

    private Bitmap bitmap;
    private BitmapResultListener effectListener;
    private LinearLayout filterList;
    // The filter marked in the strip; filterState holds the one that ok kept.
    private int selectedIndex;

    /**
     * The filter that ok kept.
     */
    public class FilterState {
        /**
         * 0, the start value, means no filter.
         */
        int index;

        public boolean isApplied() {
            return index != 0;
        }

        public void reset() {
            index = 0;
            // The strip then marks thumbnail 0. Nothing is rendered again here.
            selectFilter(0);
        }
    }

    /**
     * Open while a chosen filter is previewed and neither kept nor dropped.
     */
    public static class PanelState {
        boolean open;

        public boolean isOpen() {
            return open;
        }
    }

    /**
     * Ready while the host shows a previewed filter, which a refresh of the host's picture would
     * drop; a refresh shows the kept filter again.
     */
    public class ReadyFlag {
        public boolean isReady() {
            return panelState.isOpen();
        }
    }

    // The beauty editor sets false: the fragment is a panel of its host, which is all it is here.
    public static void setEditorMode(boolean mode) {
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setEffectListener(BitmapResultListener listener) {
        this.effectListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lyrebird_effect_fragment, container, false);
        filterList = (LinearLayout) view.findViewById(R.id.lyrebird_filter_list);
        for (int thumbnailId : FilterResources.thumbnailIds) {
            ImageView item = (ImageView) inflater.inflate(R.layout.lyrebird_effect_item, filterList, false);
            item.setImageResource(thumbnailId);
            item.setOnClickListener(this);
            filterList.addView(item);
        }
        // Marks a filter chosen before the view existed, or marks it again after the view is
        // rebuilt.
        selectFilter(selectedIndex);
        return view;
    }

    // A thumbnail was chosen: it is marked and previewed.
    @Override
    public void onClick(View view) {
        // The child index is the filter index because the items are added in thumbnailIds order.
        selectFilter(filterList.indexOfChild(view));
        // Opened before the preview, so the host already counts as ready when the result arrives.
        panelState.open = true;
        showFilter(selectedIndex);
    }

    // Marks the filter in the strip without previewing it. Before the view exists only the index
    // is stored; onCreateView marks it.
    public void selectFilter(int index) {
        selectedIndex = index;
        if (filterList != null) {
            for (int i = 0; i < filterList.getChildCount(); i++) {
                filterList.getChildAt(i).setBackgroundResource(i == index ? R.color.colorAccent : 0);
            }
        }
    }

    // ok and cancel reach this through the host's myClickHandler, which passes every id it does
    // not handle itself.
    public void myClickHandler(int viewId) {
        if (viewId == R.id.button_lib_ok) {
            // The preview already shows this filter, so ok only records it and nothing is rendered
            // again.
            filterState.index = selectedIndex;
            panelState.open = false;
        } else if (viewId == R.id.button_lib_cancel) {
            closePanel();
        }
    }

    // Drops the previewed filter: the kept filter, or the plain bitmap, is shown again.
    public void closePanel() {
        // Only an open panel is reverted, so a second cancel or back does nothing.
        if (panelState.isOpen()) {
            panelState.open = false;
            selectFilter(filterState.index);
            applyCurrentFilter();
        }
    }

    // Back drops a previewed filter as cancel does; false leaves closing the panel to the host.
    public boolean handleBackPress() {
        closePanel();
        return false;
    }

    // Shows the kept filter again, for example after the host committed a tool to the bitmap.
    public void applyCurrentFilter() {
        showFilter(filterState.index);
    }

    // Hands a filtered copy of the bitmap to the listener; the bitmap itself stays unfiltered.
    private void showFilter(int index) {
        // A mutable ARGB_8888 copy, because setPixels needs a mutable bitmap. Each preview starts
        // again from the unfiltered bitmap, so filters never stack.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        applyFilter(index, result);
        // setBitmap and setEffectListener must both have been called before any filter is shown.
        effectListener.onBitmapResult(result);
    }

    /**
     * Changes the bitmap in place by the filter at index; 0 leaves it as it is. The alpha is kept.
     */
    public static void applyFilter(int index, Bitmap bitmap) {
        if (index == 0) {
            return;
        }
        // Built on first use. The index must be below thumbnailIds.length, which is 33.
        if (filterCache == null) {
            createFilterCache();
        }
        // The 4x5 matrix comes row by row: red is m[0..4], green m[5..9], blue m[10..14]. The
        // alpha column (3, 8, 13) and the alpha row are not read.
        float[] m = filterCache[index].getArray();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            // Example with contrast 1.5 (offset -64): red 200 gives 1.5 * 200 - 64 = 236, while
            // red 220 gives 266, which clamps to 255.
            pixels[i] = (color & 0xFF000000)
                    | clamp(m[0] * r + m[1] * g + m[2] * b + m[4]) << 16
                    | clamp(m[5] * r + m[6] * g + m[7] * b + m[9]) << 8
                    | clamp(m[10] * r + m[11] * g + m[12] * b + m[14]);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static int clamp(float value) {
        // Truncates toward zero, so 254.9 becomes 254.
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }

    public static void createFilterCache() {
        // One matrix per thumbnail, so the cache and the strip have the same length.
        ColorMatrix[] filters = new ColorMatrix[FilterResources.thumbnailIds.length];
        for (int i = 0; i < filters.length; i++) {
            filters[i] = createFilter(i);
        }
        // filterCache is set only after every entry is built.
        filterCache = filters;
    }

    /**
     * Index 0, and any index without a case, gets the identity matrix, which leaves colours
     * unchanged.
     */
    private static ColorMatrix createFilter(int index) {
        switch (index) {
            case 1: return saturation(0f);                                          // grey
            case 2: return sepia();
            case 3: return scale(1.15f, 1f, 0.8f);                                  // warm
            case 4: return scale(0.85f, 1f, 1.2f);                                  // cool
            case 5: return contrast(1.5f);
            case 6: return contrast(0.6f);
            case 7: return saturation(1.8f);                                        // vivid
            case 8: return saturation(0.45f);                                       // muted
            case 9: return matrix(-1, 0, 0, 255, 0, -1, 0, 255, 0, 0, -1, 255);     // invert
            case 10: return matrix(1, 0, 0, 40, 0, 1, 0, 40, 0, 0, 1, 40);          // bright
            case 11: return scale(0.7f, 0.7f, 0.7f);                                // dark
            case 12: return hue(30);
            case 13: return hue(90);
            case 14: return hue(150);
            case 15: return hue(180);
            case 16: return hue(240);
            case 17: return hue(300);
            case 18: return tint(255, 40, 80);
            case 19: return tint(40, 220, 90);
            case 20: return tint(30, 90, 255);
            case 21: return tint(255, 200, 0);
            case 22: return tint(160, 0, 255);
            case 23: return tint(0, 220, 220);
            case 24: return concat(sepia(), contrast(0.8f));                        // vintage
            case 25: return concat(saturation(0f), contrast(1.6f));                 // noir
            case 26: return concat(saturation(0.7f), contrast(0.8f),
                    matrix(1, 0, 0, 20, 0, 1, 0, 20, 0, 0, 1, 20));                 // faded
            case 27: return matrix(1.438f, -0.062f, -0.062f, -8f, -0.122f, 1.378f, -0.122f, 13f,
                    -0.016f, -0.016f, 1.483f, -5f);                                 // instant print
            case 28: return matrix(0, 0, 1, 0, 1, 0, 0, 0, 0, 1, 0, 0);             // channels b, r, g
            case 29: return matrix(0, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0);             // channels g, b, r
            case 30: return concat(saturation(0f), scale(0.2f, 1.2f, 0.2f));        // night green
            case 31: return concat(saturation(0f), scale(0.8f, 0.95f, 1.2f));       // cold grey
            case 32: return matrix(1.91f, -0.85f, -0.09f, 12f, -0.31f, 1.77f, -0.11f, -70f,
                    -0.23f, -0.75f, 1.85f, 31f);                                    // two-strip colour
            default: return new ColorMatrix();
        }
    }

    // The three colour rows, each as red, green, blue factors and an offset.
    private static ColorMatrix matrix(float rr, float rg, float rb, float ro, float gr, float gg, float gb, float go,
                                      float br, float bg, float bb, float bo) {
        // The alpha column and alpha offset are 0 and the alpha row is the identity, so alpha
        // passes through.
        return new ColorMatrix(new float[] {
                rr, rg, rb, 0, ro,
                gr, gg, gb, 0, go,
                br, bg, bb, 0, bo,
                0, 0, 0, 1, 0});
    }

    private static ColorMatrix saturation(float value) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(value);
        return matrix;
    }

    private static ColorMatrix scale(float r, float g, float b) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(r, g, b, 1f);
        return matrix;
    }

    private static ColorMatrix contrast(float value) {
        // Mid-grey 128 stays fixed: 1.5 gives an offset of -64, and 128 * 1.5 - 64 = 128.
        float offset = 128f * (1f - value);
        return matrix(value, 0, 0, offset, 0, value, 0, offset, 0, 0, value, offset);
    }

    private static ColorMatrix sepia() {
        // The row sums are 1.351, 1.203 and 0.937, so white 255 becomes 344 and 306, both clamped
        // to 255, and 239.
        return matrix(0.393f, 0.769f, 0.189f, 0, 0.349f, 0.686f, 0.168f, 0, 0.272f, 0.534f, 0.131f, 0);
    }

    // Turns the hue by degrees, keeping the luminance.
    private static ColorMatrix hue(float degrees) {
        // The weights 0.213, 0.715 and 0.072 are the luminance weights. At 0 degrees cos is 1 and
        // sin is 0, which makes the matrix the identity.
        float cos = (float) Math.cos(Math.toRadians(degrees));
        float sin = (float) Math.sin(Math.toRadians(degrees));
        return matrix(
                0.213f + cos * 0.787f - sin * 0.213f, 0.715f - cos * 0.715f - sin * 0.715f, 0.072f - cos * 0.072f + sin * 0.928f, 0,
                0.213f - cos * 0.213f + sin * 0.143f, 0.715f + cos * 0.285f + sin * 0.140f, 0.072f - cos * 0.072f - sin * 0.283f, 0,
                0.213f - cos * 0.213f - sin * 0.787f, 0.715f - cos * 0.715f + sin * 0.715f, 0.072f + cos * 0.928f + sin * 0.072f, 0);
    }

    // Mixes 30 percent of the given colour into every pixel.
    private static ColorMatrix tint(int r, int g, int b) {
        float keep = 0.7f;
        float mix = 1f - keep;
        // Example: tint(255, 40, 80) scales each channel by 0.7, then adds 76.5 to red, 12 to
        // green and 24 to blue.
        return matrix(keep, 0, 0, r * mix, 0, keep, 0, g * mix, 0, 0, keep, b * mix);
    }

    // The matrices applied one after another.
    private static ColorMatrix concat(ColorMatrix... matrices) {
        ColorMatrix result = new ColorMatrix();
        for (ColorMatrix matrix : matrices) {
            // postConcat puts each later matrix after the ones before, so the first one listed
            // acts first: vintage is sepia, then contrast.
            result.postConcat(matrix);
        }
        return result;
    }
}
