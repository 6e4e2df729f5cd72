package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.elvalia.lyrebirdlibrary.EffectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tool.beauty.plus.beautycamplus.R;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FilterPanelTest {
    private BeautyActivity a;

    private void click(int id) throws Exception {
        a.findViewById(id).performClick();
        EditorFixture.settle();
    }

    private void choose(int index) throws Exception {
        ((ViewGroup) a.findViewById(R.id.lyrebird_filter_list)).getChildAt(index).performClick();
        EditorFixture.settle();
    }

    private Bitmap shown() {
        return a.editorView.editBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    private static Bitmap filtered(int index, Bitmap picture) {
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        EffectFragment.applyFilter(index, result);
        return result;
    }

    private int panel() {
        return ((ViewFlipper) a.findViewById(R.id.beauty_view_flipper)).getDisplayedChild();
    }

    @Test
    public void filterPanelPreviewsKeepsThroughToolsDropsAndResets() throws Exception {
        a = EditorFixture.open(EditorFixture.face());
        Bitmap plain = shown();
        click(R.id.beauty_button_filter);
        assertEquals(2, panel());
        choose(2);
        assertTrue(shown().sameAs(filtered(2, plain)));
        click(R.id.button_lib_cancel);
        assertEquals(4, panel());
        assertTrue(shown().sameAs(plain));

        click(R.id.beauty_button_filter);
        choose(5);
        a.onBackPressed();
        assertEquals(4, panel());
        assertTrue(shown().sameAs(plain));

        click(R.id.beauty_button_filter);
        choose(2);
        click(R.id.button_lib_ok);
        assertEquals(4, panel());
        assertTrue(shown().sameAs(filtered(2, plain)));
        click(R.id.beauty_button_lips);
        click(R.id.beauty_action_apply_color);
        Bitmap lips = a.editorView.sourceBitmap;
        assertFalse(lips.sameAs(plain));
        assertTrue(shown().sameAs(filtered(2, lips)));

        click(R.id.beauty_button_save_reset);
        assertTrue(shown().sameAs(plain));
        assertFalse(a.effectFragment.filterState.isApplied());
    }

    private void thumbnail(int index) throws Exception {
        RecyclerView strip = (RecyclerView) a.findViewById(R.id.beauty_filter_recycler_view);
        strip.measure(0, 0);
        strip.layout(0, 0, 2000, 200);
        strip.findViewHolderForAdapterPosition(index).itemView.performClick();
        EditorFixture.settle();
    }

    @Test
    public void autoStripShowsFilterApplyKeepsCancelDrops() throws Exception {
        a = EditorFixture.open(EditorFixture.face());
        Bitmap plain = shown();
        click(R.id.beauty_auto);
        Bitmap auto = shown();
        thumbnail(3);
        assertTrue(shown().sameAs(filtered(3, auto)));
        click(R.id.beauty_action_apply_auto);
        assertTrue(shown().sameAs(filtered(3, auto)));

        click(R.id.beauty_auto);
        thumbnail(1);
        assertTrue(shown().sameAs(filtered(1, a.editorView.originalBitmap)));
        click(R.id.beauty_action_cancel_auto);
        assertTrue(shown().sameAs(filtered(3, auto)));
    }
}
