/*
 * Drives the beauty editor under Robolectric to check how filters reach the shown image. It covers
 * the filter panel's preview, OK, cancel and back, and the auto panel's thumbnail strip. It also
 * checks how a kept filter stays on top of later lips, acne, reset and restart steps. Each test
 * opens the editor on the fixture face and clicks views through helpers that settle afterwards. It
 * then compares an immutable snapshot of editBitmap with EffectFragment.applyFilter run on a copy
 * of the expected base picture. Field a holds the running test's activity and must be set before
 * any helper that reads it.
 */
package com.elvalia.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.elvalia.lyrebirdlibrary.EffectFragment;
import com.elvalia.lyrebirdlibrary.FilterResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import tool.beauty.plus.beautycamplus.R;
import tool.beauty.plus.beautycamplus.activity.CropActivity;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FilterPanelTest {
    /**
     * Activity under test; click, choose, shown, panel and thumbnail all read it, so each test
     * assigns it first.
     */
    private BeautyActivity a;

    @Before
    public void knowSound() {
        // The auto panel's first beautify plays its sound; the shadow player knows no media by itself.
        Context app = RuntimeEnvironment.getApplication();
        // The key is the android.resource URI of the raw sound for this package; the empty
        // MediaInfo registers that source with the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.anim_sound), new ShadowMediaPlayer.MediaInfo());
    }

    private void click(int id) throws Exception {
        // A real click on the view, then a settle so the next assertion sees the work the click
        // started.
        a.findViewById(id).performClick();
        EditorFixture.settle();
    }

    private void choose(int index) throws Exception {
        ((ViewGroup) a.findViewById(R.id.lyrebird_filter_list)).getChildAt(index).performClick();
        EditorFixture.settle();
    }

    private Bitmap shown() {
        // An immutable copy, so later edits to editBitmap leave the snapshot as it was.
        return a.editorView.editBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    private static Bitmap filtered(int index, Bitmap picture) {
        // applyFilter gets a mutable copy and that copy is returned, so the caller's picture is
        // never handed to it and can be filtered again.
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        EffectFragment.applyFilter(index, result);
        return result;
    }

    private int panel() {
        // The flipper's displayed child tells which panel is up: the tests expect 2 with the
        // filter panel open and 4 once it closes by cancel, back or OK.
        return ((ViewFlipper) a.findViewById(R.id.beauty_view_flipper)).getDisplayedChild();
    }

    @Test
    public void filterPanelPreviewsKeepsThroughToolsDropsAndResets() throws Exception {
        a = EditorFixture.open(EditorFixture.face());
        // The unfiltered picture as first shown; most expectations below are built from it.
        Bitmap plain = shown();
        click(R.id.beauty_button_filter);
        assertEquals(2, panel());
        choose(2);
        // Choosing a filter previews it over the current picture at once, before any OK.
        assertTrue(shown().sameAs(filtered(2, plain)));
        click(R.id.button_lib_cancel);
        assertEquals(4, panel());
        // Cancel drops the preview and the plain picture returns.
        assertTrue(shown().sameAs(plain));

        click(R.id.beauty_button_filter);
        choose(5);
        // Back closes the panel like cancel and drops the preview of filter 5.
        a.onBackPressed();
        assertEquals(4, panel());
        assertTrue(shown().sameAs(plain));

        click(R.id.beauty_button_filter);
        choose(2);
        click(R.id.button_lib_ok);
        assertEquals(4, panel());
        // OK keeps filter 2 on the shown image after the panel closes.
        assertTrue(shown().sameAs(filtered(2, plain)));
        click(R.id.beauty_button_lips);
        click(R.id.beauty_action_apply_color);
        // Lips colour is committed into sourceBitmap, and the kept filter is laid again over that
        // new source, not over the plain picture.
        Bitmap lips = a.editorView.sourceBitmap;
        assertFalse(lips.sameAs(plain));
        assertTrue(shown().sameAs(filtered(2, lips)));

        // Reset returns to the plain picture and clears the applied flag of the filter state.
        click(R.id.beauty_button_save_reset);
        assertTrue(shown().sameAs(plain));
        assertFalse(a.effectFragment.filterState.isApplied());
    }

    private void thumbnail(int index) throws Exception {
        RecyclerView strip = (RecyclerView) a.findViewById(R.id.beauty_filter_recycler_view);
        // Measuring with spec 0 (unspecified) and laying out 2000 by 200 binds the strip's items,
        // so a holder exists for index; unlaid, findViewHolderForAdapterPosition would return
        // null.
        strip.measure(0, 0);
        strip.layout(0, 0, 2000, 200);
        strip.findViewHolderForAdapterPosition(index).itemView.performClick();
        EditorFixture.settle();
    }

    @Test
    public void autoStripShowsFilterApplyKeepsCancelDrops() throws Exception {
        a = EditorFixture.open(EditorFixture.face());
        click(R.id.beauty_auto);
        // The auto result before any thumbnail; the strip's filter previews over it.
        Bitmap auto = shown();
        thumbnail(3);
        assertTrue(shown().sameAs(filtered(3, auto)));
        click(R.id.beauty_action_apply_auto);
        assertTrue(shown().sameAs(filtered(3, auto)));

        click(R.id.beauty_auto);
        // A second auto session previews filter 1 over originalBitmap, as asserted, not over the
        // kept auto result.
        thumbnail(1);
        assertTrue(shown().sameAs(filtered(1, a.editorView.originalBitmap)));
        click(R.id.beauty_action_cancel_auto);
        // Cancelling that session brings back the kept auto result with filter 3.
        assertTrue(shown().sameAs(filtered(3, auto)));

        // Selected by index while the strip is scrolled, the item at that position is marked.
        RecyclerView strip = (RecyclerView) a.findViewById(R.id.beauty_filter_recycler_view);
        // Scrolling to 30 and laying out only 300 wide binds the items around position 30, so its
        // holder exists when selectIndex marks it with the accent colour.
        strip.scrollToPosition(30);
        strip.measure(0, 0);
        strip.layout(0, 0, 300, 200);
        ((FilterAdapter) strip.getAdapter()).selectIndex(30);
        assertEquals(a.getColor(R.color.colorAccent), ((ColorDrawable) strip.findViewHolderForAdapterPosition(30).itemView.getBackground()).getColor());
    }

    @Test
    public void filterZeroKeepsEveryOtherFilterDiffers() {
        Bitmap face = EditorFixture.face();
        // One result per thumbnail; each is compared with all earlier ones, so n filters need
        // n(n-1)/2 comparisons, e.g. 6 for 4 filters.
        Bitmap[] results = new Bitmap[FilterResources.thumbnailIds.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = filtered(i, face);
            for (int j = 0; j < i; j++) {
                assertFalse(i + " equals " + j, results[i].sameAs(results[j]));
            }
        }
        // Filter 0 leaves the picture unchanged.
        assertTrue(results[0].sameAs(face));
    }

    @Test
    public void cancelAndBackAfterOkReturnToTheKeptFilter() throws Exception {
        a = EditorFixture.open(EditorFixture.face());
        Bitmap plain = shown();
        click(R.id.beauty_button_filter);
        choose(2);
        click(R.id.button_lib_ok);
        click(R.id.beauty_button_filter);
        // A new session previews 9 over the plain picture, replacing the kept 2 rather than
        // stacking on it.
        choose(9);
        assertTrue(shown().sameAs(filtered(9, plain)));
        click(R.id.button_lib_cancel);
        // Cancel goes back to the kept filter 2, not to plain.
        assertTrue(shown().sameAs(filtered(2, plain)));
        click(R.id.beauty_button_filter);
        choose(9);
        // Back after a preview likewise restores filter 2 and leaves it applied.
        a.onBackPressed();
        assertTrue(shown().sameAs(filtered(2, plain)));
        assertTrue(a.effectFragment.filterState.isApplied());
    }

    @Test
    public void filterPanelStacksOnTheAutoFilterOnce() throws Exception {
        a = EditorFixture.open(EditorFixture.face());
        click(R.id.beauty_auto);
        thumbnail(3);
        click(R.id.beauty_action_apply_auto);
        // The auto result with strip filter 3 committed.
        Bitmap kept = shown();
        for (int round = 0; round < 2; round++) {
            click(R.id.beauty_button_filter);
            choose(2);
            // The panel's filter lies once over kept; the second round shows that a cancelled
            // preview left nothing behind to stack on.
            assertTrue(shown().sameAs(filtered(2, kept)));
            click(R.id.button_lib_cancel);
            assertTrue(shown().sameAs(kept));
        }
    }

    /** A manual acne tap where the image point (x, y) shows. */
    private void tap(int x, int y) throws Exception {
        // Both events go through SliderEyeToolsTest.touch, which maps the image point to the
        // screen, so the tap lands on (x, y) at any zoom.
        SliderEyeToolsTest.touch(a.editorView, MotionEvent.ACTION_DOWN, x, y);
        SliderEyeToolsTest.touch(a.editorView, MotionEvent.ACTION_UP, x, y);
        EditorFixture.settle();
    }

    @Test
    public void acneShowsTheKeptFilterOnceDuringAndAfter() throws Exception {
        // A filter kept from the filter panel, then one chosen in auto's strip.
        for (int filter : new int[] {2, 3}) {
            a = EditorFixture.open(EditorFixture.face());
            if (filter == 2) {
                click(R.id.beauty_button_filter);
                choose(2);
                click(R.id.button_lib_ok);
            } else {
                click(R.id.beauty_auto);
                thumbnail(3);
                click(R.id.beauty_action_apply_auto);
            }
            // A copy of the committed source, taken before acne changes anything.
            Bitmap committed = a.editorView.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
            click(R.id.beauty_button_acne);
            // The tap patches originalBitmap, and the shown image is the kept filter laid once
            // over that patched picture.
            tap(EditorFixture.x(0.7), EditorFixture.y(0.6));
            assertFalse(a.editorView.originalBitmap.sameAs(committed));
            assertTrue(shown().sameAs(filtered(filter, a.editorView.originalBitmap)));
            // Undo takes the patch back, leaving the filter over the committed picture.
            click(R.id.beauty_undo);
            assertTrue(shown().sameAs(filtered(filter, committed)));
            tap(EditorFixture.x(0.3), EditorFixture.y(0.6));
            // Apply writes the second patch into sourceBitmap, and the filter follows onto the new
            // source.
            click(R.id.beauty_action_apply);
            assertFalse(a.editorView.sourceBitmap.sameAs(committed));
            assertTrue(shown().sameAs(filtered(filter, a.editorView.sourceBitmap)));
        }
    }

    @Test
    public void filterPanelWorksAfterRestart() throws Exception {
        new AssetFileInitializer(RuntimeEnvironment.getApplication());
        EditorFixture.settle();
        // The editor's picture is read from the static CropActivity.resultBitmap, so it is set
        // before the activity is built.
        CropActivity.resultBitmap = EditorFixture.face();
        // setup runs create, start and resume; recreate destroys and rebuilds the activity, so get
        // must be read only afterwards.
        ActivityController<BeautyActivity> editor = Robolectric.buildActivity(BeautyActivity.class).setup();
        EditorFixture.settle();
        editor.recreate();
        EditorFixture.settle();
        a = editor.get();
        Bitmap plain = shown();
        click(R.id.beauty_button_filter);
        choose(2);
        assertTrue(shown().sameAs(filtered(2, plain)));
        click(R.id.button_lib_cancel);
        assertTrue(shown().sameAs(plain));
    }
}
