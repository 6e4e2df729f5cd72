/*
 * Checks the four colour tools (lips, eye colour, base, blush) and the panel's apply, cancel, back
 * and Reset by reading pixels of the editor view's sourceBitmap, originalBitmap and editBitmap.
 * Each test opens a fresh editor on the fixture face, clicks a tool through myClickHandler, and
 * then taps colours or drags sliders as a user would. A settle call follows every action so that
 * background tasks and posted messages finish before any pixel is read. All probe points are
 * fractions of the fixture oval's box, so the tests depend on where EditorFixture draws the eyes,
 * lips and skin.
 */
package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import tool.beauty.plus.beautycamplus.R;

import static com.elvalia.beautylib.EditorFixture.*;
import static org.junit.Assert.*;

/** Issue 6 jobs 2-6: the colour tools and apply, cancel, back and Reset, checked on the editor view's bitmaps. */
@RunWith(RobolectricTestRunner.class)
public class ColorToolsTest {
    /**
     * Points are {x, y} in picture pixels. For example, LIP is x(0.5) = 80 + 0.5 × 240 = 200 and
     * y(0.725) = (int) (60 + 217.5) = 277, just inside the fixture's lip oval (y 276 to 297).
     * MOUTH at y 285 sits in the oval's middle, where the inner mouth is. GROUND lies left of the
     * oval's box, which starts at x 80.
     */
    static final int[] LIP = {x(0.5), y(0.725)}, MOUTH = {x(0.5), y(0.75)}, LEFT_IRIS = {x(0.33), y(0.40)},
            RIGHT_IRIS = {x(0.67), y(0.40)}, LEFT_CHEEK = {x(0.25), y(0.60)}, RIGHT_CHEEK = {x(0.75), y(0.60)},
            FOREHEAD = {x(0.5), y(0.2)}, UNDER_EYE = {x(0.33), y(0.5)}, NOSE = {x(0.5), y(0.55)}, CHIN = {x(0.5), y(0.9)},
            GROUND = {20, 200};

    /**
     * Each call builds a new activity, so no state carries over between tests.
     */
    static BeautyActivity tool(int button) throws Exception {
        BeautyActivity activity = open(face());
        click(activity, button);
        return activity;
    }

    /**
     * Calls the handler directly instead of performClick, then settles so the tool's rendering has
     * finished before the caller reads bitmaps.
     */
    static void click(BeautyActivity activity, int id) throws Exception {
        activity.myClickHandler(activity.findViewById(id));
        settle();
    }

    /** Clicks the colour at index in the panel's list, as the user taps it. */
    static void pick(BeautyActivity activity, int index) throws Exception {
        // The list is measured and laid out at 2000 × 200 so that RecyclerView creates and binds
        // its item views; before layout, getChildAt has no child to return.
        RecyclerView list = activity.findViewById(R.id.beauty_color_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        list.getChildAt(index).performClick();
        settle();
    }

    /** Moves a slider as a user drag does (fromUser true). */
    static void drag(BeautyActivity activity, int id, int level) throws Exception {
        // The hidden ProgressBar.setProgressInternal(progress, fromUser, animate) is reached
        // through reflection so the listener sees fromUser true, which plain setProgress would not
        // report.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, activity.findViewById(id), "setProgressInternal",
                ClassParameter.from(int.class, level), ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
        settle();
    }

    static int at(Bitmap bitmap, int[] p) { return bitmap.getPixel(p[0], p[1]); }

    /**
     * Sum of the absolute red, green and blue differences, ignoring alpha. For example, SKIN
     * against GROUND gives 96 + 44 + 12 = 152.
     */
    static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
    }

    /** The working and shown images differ from the source at each point, each moving closer to color. */
    static void assertTinted(BeautyLensView view, int color, int[]... points) {
        for (int[] p : points) {
            int before = at(view.sourceBitmap, p), after = at(view.originalBitmap, p);
            // The working pixel must be more than 16 units nearer the colour than the source pixel
            // was. The next line requires the shown image to match the working one exactly.
            assertTrue(Arrays.toString(p), distance(after, color) + 16 < distance(before, color));
            assertEquals(Arrays.toString(p), after, at(view.editBitmap, p));
        }
    }

    /** Unchanged up to the soft edges' small residue (the 6 px inner mouth keeps a few levels). */
    static void assertUntouched(BeautyLensView view, int[]... points) {
        for (int[] p : points) {
            // A tolerance of 8 admits the soft-edge residue; anything larger counts as painted.
            assertTrue(Arrays.toString(p), distance(at(view.sourceBitmap, p), at(view.originalBitmap, p)) <= 8);
            assertTrue(Arrays.toString(p), distance(at(view.sourceBitmap, p), at(view.editBitmap, p)) <= 8);
        }
    }

    @Test
    public void lipsRecolourInsideOuterLipsAndMouthSwitchPaintsInnerMouth() throws Exception {
        BeautyActivity activity = tool(R.id.beauty_button_lips);
        BeautyLensView view = activity.editorView;
        ViewFlipper panel = activity.findViewById(R.id.beauty_view_flipper);
        // Child 5 of the flipper is the colour panel, and the toggle container holds the mouth
        // switch.
        assertEquals(5, panel.getDisplayedChild());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.beauty_color_toggle_button_container).getVisibility());
        pick(activity, 4);
        int pink = EffectRenderer.lipColors[4];
        assertTinted(view, pink, LIP);
        assertUntouched(view, MOUTH, CHIN, NOSE, LEFT_IRIS, LEFT_CHEEK, GROUND);
        // The lip pixel at the slider's level before the drag, kept so the next check can compare
        // it with the stronger level.
        int atFifteen = at(view.originalBitmap, LIP);
        drag(activity, R.id.beauty_color_seekbar, 25);
        // Raising the slider to 25 must pull the lip pixel nearer the chosen pink than the earlier
        // level did.
        assertTrue(distance(at(view.originalBitmap, LIP), pink) < distance(atFifteen, pink));

        // Switching to the closed-mouth text also paints the inner mouth; switching back must
        // leave MOUTH as in the source again.
        activity.mouthSwitch.performClick();
        settle();
        assertEquals(activity.getString(R.string.mouth_closed), activity.mouthSwitchText.getText().toString());
        assertTinted(view, pink, LIP, MOUTH);
        assertUntouched(view, CHIN, GROUND);
        activity.mouthSwitch.performClick();
        settle();
        assertEquals(activity.getString(R.string.mouth_open), activity.mouthSwitchText.getText().toString());
        assertUntouched(view, MOUTH);
    }

    @Test
    public void eyeColourTintsBothIrisesOnly() throws Exception {
        BeautyActivity activity = tool(R.id.beauty_button_eyecolor);
        pick(activity, 1);
        BeautyLensView view = activity.editorView;
        assertTinted(view, EffectRenderer.eyeColors[1], LEFT_IRIS, RIGHT_IRIS);
        // The point midway between the irises, at x(0.5), y(0.40), must stay as it was.
        assertUntouched(view, UNDER_EYE, new int[] {x(0.5), y(0.40)}, FOREHEAD, LIP, GROUND);
    }

    @Test
    public void baseTintsFaceButNotEyesLipsOrOutside() throws Exception {
        BeautyActivity activity = tool(R.id.beauty_button_base);
        pick(activity, 8);
        BeautyLensView view = activity.editorView;
        assertTinted(view, EffectRenderer.baseColors[8], FOREHEAD, LEFT_CHEEK, RIGHT_CHEEK, NOSE, CHIN);
        // {390, 390} lies outside the oval's box, whose right and bottom edges are 320 and 360.
        assertUntouched(view, LEFT_IRIS, RIGHT_IRIS, MOUTH, GROUND, new int[] {390, 390});
    }

    @Test
    public void blushPaintsBothCheeksInFourShapes() throws Exception {
        BeautyActivity activity = tool(R.id.beauty_button_blush);
        pick(activity, 1);
        BeautyLensView view = activity.editorView;
        assertUntouched(view, NOSE, FOREHEAD, LEFT_IRIS, RIGHT_IRIS, LIP, GROUND);
        // Slot 0 is unused: the panel opens on style 1, so only styles 2 to 4 need a click.
        int[] style = {0, R.id.blush_style_2, R.id.blush_style_3, R.id.blush_style_4};
        boolean[][] shapes = new boolean[4][];
        for (int s = 0; s < 4; s++) {
            if (s > 0) click(activity, style[s]);
            shapes[s] = new boolean[SIZE * SIZE];
            int left = 0, right = 0;
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    // A pixel counts as painted when it moved more than 6 units from the source.
                    boolean painted = distance(view.sourceBitmap.getPixel(x, y), view.originalBitmap.getPixel(x, y)) > 6;
                    shapes[s][y * SIZE + x] = painted;
                    // Column x(0.5) = 200 splits the cheeks and is counted on neither side.
                    if (painted && x < x(0.5)) left++;
                    if (painted && x > x(0.5)) right++;
                }
            }
            assertTrue("style " + (s + 1), left > 100 && right > 100);
            // Each style's mask must differ from every earlier style's mask.
            for (int t = 0; t < s; t++) assertFalse("styles " + (t + 1) + "," + (s + 1), Arrays.equals(shapes[t], shapes[s]));
        }
        // Blush opened again paints style 1, the style it highlights, whatever style was used before.
        click(activity, R.id.beauty_action_cancel_color);
        click(activity, R.id.beauty_button_blush);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                assertEquals(shapes[0][y * SIZE + x], distance(view.sourceBitmap.getPixel(x, y), view.originalBitmap.getPixel(x, y)) > 6);
            }
        }
    }

    @Test
    public void applyKeepsResultCancelAndBackDropIt() throws Exception {
        BeautyActivity activity = tool(R.id.beauty_button_lips);
        BeautyLensView view = activity.editorView;
        ViewFlipper panel = activity.findViewById(R.id.beauty_view_flipper);
        pick(activity, 4);
        int lips = at(view.originalBitmap, LIP);
        // Apply makes the painted result the new source and shown image and closes the panel.
        click(activity, R.id.beauty_action_apply_color);
        assertEquals(lips, at(view.sourceBitmap, LIP));
        assertEquals(lips, at(view.editBitmap, LIP));
        assertEquals(View.GONE, panel.getVisibility());

        // Blush paints its first colour as it opens, so the cheek differs before any pick.
        click(activity, R.id.beauty_button_blush);
        assertNotEquals(at(view.sourceBitmap, LEFT_CHEEK), at(view.originalBitmap, LEFT_CHEEK));
        click(activity, R.id.beauty_action_cancel_color);
        assertEquals(View.GONE, panel.getVisibility());
        // Cancel drops only the blush: all three bitmaps agree again and the applied lips stay.
        assertTrue(view.sourceBitmap.sameAs(view.originalBitmap) && view.sourceBitmap.sameAs(view.editBitmap));
        assertEquals(lips, at(view.sourceBitmap, LIP));

        click(activity, R.id.beauty_button_eyecolor);
        assertNotEquals(at(view.sourceBitmap, LEFT_IRIS), at(view.originalBitmap, LEFT_IRIS));
        // Back must act as cancel does, clearing the eye colour preview.
        activity.onBackPressed();
        settle();
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(view.sourceBitmap.sameAs(view.originalBitmap) && view.sourceBitmap.sameAs(view.editBitmap));
    }

    @Test
    public void resetDrawsUntouchedPictureAndClearsLevels() throws Exception {
        // Base is applied unchanged, then brighten at level 10 is applied, so the source now
        // differs from the input.
        BeautyActivity activity = tool(R.id.beauty_button_base);
        click(activity, R.id.beauty_action_apply_color);
        click(activity, R.id.beauty_button_brighten);
        drag(activity, R.id.beauty_seekbar, 10);
        click(activity, R.id.beauty_action_apply);
        BeautyLensView view = activity.editorView;
        assertEquals(10, view.touchState.brightenLevel);
        assertFalse(view.sourceBitmap.sameAs(face()));

        // Reset must bring all three bitmaps back to the input picture. It also sets brightenLevel
        // to 0, clears eyePathsReady and hides the panel.
        click(activity, R.id.beauty_button_save_reset);
        for (Bitmap bitmap : new Bitmap[] {view.sourceBitmap, view.originalBitmap, view.editBitmap}) {
            assertTrue(bitmap.sameAs(face()));
        }
        assertEquals(0, view.touchState.brightenLevel);
        assertFalse(view.eyePathsReady);
        assertEquals(View.GONE, activity.findViewById(R.id.beauty_view_flipper).getVisibility());
    }
}
