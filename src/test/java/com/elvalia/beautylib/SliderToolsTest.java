/*
 * Checks the auto, skin, acne and slim tools on the synthetic face and a portrait by measuring
 * effects rather than exact pixels. open paints a skin checker on the forehead and a dark dot on
 * each cheek. On that picture rough measures smoothing, red on the dots' row measures how much a
 * dot was patched, and width measures the skin across a row. Clicks go straight to myClickHandler
 * and slides call the listener without settling, so each test settles where work must be finished.
 * eachToolWaitsWithItsDialogWhileItsLayerIsComputedAfterACommit relies on that to see the wait
 * dialogs.
 */
package com.elvalia.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import tool.beauty.plus.beautycamplus.R;

import static com.elvalia.beautylib.EditorFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The auto, skin, acne and slim tools, run by their sliders (and the acne brush) on the synthetic face. */
@RunWith(RobolectricTestRunner.class)
public class SliderToolsTest {
    /**
     * Cheek dot centres at 70 % and 30 % of the width, on the row at 60 % of the height, in image
     * pixels.
     */
    private static final int DOT_X = x(0.7), DOT2_X = x(0.3), DOT_Y = y(0.6);
    /**
     * Set by open for each test; the helpers read both.
     */
    private BeautyActivity a;
    private BeautyLensView v;

    /**
     * Opens the editor on the face with a fine checker of skin tones on the forehead and a dark dot on each cheek,
     * with the sparkle's sound known to the player, as on a device.
     */
    private void open() throws Exception {
        Bitmap picture = face();
        // A checker by (i + j) parity over rows 15 % to 30 % and columns 35 % to 65 %, red 244 and
        // 204.
        for (int j = y(0.15); j < y(0.3); j++) {
            for (int i = x(0.35); i < x(0.65); i++) {
                picture.setPixel(i, j, (i + j) % 2 == 0 ? Color.rgb(244, 192, 160) : Color.rgb(204, 152, 120));
            }
        }
        Paint dot = new Paint();
        dot.setColor(Color.rgb(120, 70, 60));
        // Radius 4 dots of rgb(120, 70, 60), dark against the skin, for the acne tools.
        new Canvas(picture).drawCircle(DOT_X, DOT_Y, 4, dot);
        new Canvas(picture).drawCircle(DOT2_X, DOT_Y, 4, dot);
        open(picture);
    }

    private void open(Bitmap picture) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Duration 600000 with no preparation delay, so the sparkle sound can be started and found
        // STARTED.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.anim_sound), new ShadowMediaPlayer.MediaInfo(600000, 0));
        a = EditorFixture.open(picture);
        v = a.editorView;
    }

    /** The mean step in red between neighbours across the forehead checker: 40 in the picture. */
    private static double rough(Bitmap b) {
        double sum = 0;
        for (int j = y(0.15); j < y(0.3); j++) {
            // The last column stops one short since each step pairs i with i + 1; the divisor
            // counts those pairs, rows times columns minus one.
            for (int i = x(0.35); i < x(0.65) - 1; i++) {
                sum += Math.abs(Color.red(b.getPixel(i, j)) - Color.red(b.getPixel(i + 1, j)));
            }
        }
        return sum / ((y(0.3) - y(0.15)) * (x(0.65) - x(0.35) - 1));
    }

    private static int red(Bitmap b, int x) {
        // Red at column x on the dots' row; a patched dot rises from 120 toward skin.
        return Color.red(b.getPixel(x, DOT_Y));
    }

    /** The number of skin-coloured pixels across row y. */
    private static int width(Bitmap b, int y) {
        int n = 0;
        for (int i = 0; i < b.getWidth(); i++) {
            // Skin here is red above 190 and green above 140; both checker tones pass and the dots
            // do not.
            n += Color.red(b.getPixel(i, y)) > 190 && Color.green(b.getPixel(i, y)) > 140 ? 1 : 0;
        }
        return n;
    }

    private void click(int id) {
        // The handler is called directly, without a settle.
        a.myClickHandler(a.findViewById(id));
    }

    /** The user moves the slider: the bar moves and calls its listener as from the user. */
    private void slide(int id, int value) {
        SeekBar bar = a.findViewById(id);
        bar.setProgress(value);
        // No settle here, so a test can catch the state before the render ends.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, value, true);
    }

    /** A finger down or up on the view where it shows the image point (x, DOT_Y). */
    private void touch(int action, int x) {
        float[] point = {x, DOT_Y};
        v.viewMatrix.mapPoints(point);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, point[0], point[1], 0));
    }

    private int undoIcon() {
        // The resource the undo drawable was created from, telling the enabled icon from the
        // disabled one.
        return shadowOf(a.undoButton.getDrawable()).getCreatedFromResId();
    }

    /** Left and right of the face box (and, with edges, at its own left and right columns) the shown image is the source. */
    private void assertBesideFaceKept(boolean edges) {
        // The columns checked are 0, the one left of imageRect (its left column with edges),
        // imageRect.right (the first outside; right - 1 with edges) and the last. Math.max keeps
        // -1 out when the box starts at 0; e.g. left 40 gives 39, or 40 with edges.
        int in = edges ? 1 : 0;
        for (int i : new int[] {0, Math.max(0, v.imageRect.left - 1 + in), v.imageRect.right - in, v.sourceBitmap.getWidth() - 1}) {
            for (int j = 0; j < v.sourceBitmap.getHeight(); j++) {
                assertEquals(i + "," + j, v.sourceBitmap.getPixel(i, j), v.editBitmap.getPixel(i, j));
            }
        }
    }

    @Test
    public void autoOpensSmoothingTheFaceWithOneSparkleAndItsSliderSetsTheStrength() throws Exception {
        // Each player created is recorded, so the sparkle sounds can be counted.
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        open();
        click(R.id.beauty_auto);
        settle();
        double opened = rough(v.editBitmap);
        // Opening auto already smooths the checker's step of 40 below 35.
        assertTrue("" + opened, opened < 35);
        assertBesideFaceKept(false);
        slide(R.id.beauty_auto_seekbar, 25);
        settle();
        // Raising the slider to 25 cuts roughness by more than 5 further.
        assertTrue(rough(v.editBitmap) + " at 25, " + opened + " at 0", rough(v.editBitmap) < opened - 5);
        // Exactly one player was made, and it is playing.
        assertEquals(1, sounds.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
    }

    @Test
    public void skinSmoothsTheFaceMoreTheHigherItsSliderAndZeroGivesTheSourceBack() throws Exception {
        open();
        click(R.id.beauty_button_skin);
        slide(R.id.beauty_seekbar, 10);
        settle();
        double low = rough(v.editBitmap);
        slide(R.id.beauty_seekbar, 25);
        settle();
        // Level 10 already smooths below 35, and 25 smooths more than 5 further.
        assertTrue(low + " at 10", low < 35);
        assertTrue(rough(v.editBitmap) + " at 25, " + low + " at 10", rough(v.editBitmap) < low - 5);
        assertBesideFaceKept(false);
        // Level 0 gives back the source exactly.
        slide(R.id.beauty_seekbar, 0);
        settle();
        assertTrue(v.editBitmap.sameAs(v.sourceBitmap));
    }

    @Test
    public void skinLayerLiesOnTheFaceWhenTheRectSpansThePictureWidth() throws Exception {
        // The portrait's work rect spans its width and starts below its top.
        open(portrait());
        click(R.id.beauty_button_skin);
        slide(R.id.beauty_seekbar, 25);
        settle();
        double change = 0;
        // Mean absolute luma change per pixel inside imageRect must stay under 5.
        for (int j = v.imageRect.top; j < v.imageRect.bottom; j++) {
            for (int i = v.imageRect.left; i < v.imageRect.right; i++) {
                change += Math.abs(EffectRenderer.luma(v.editBitmap.getPixel(i, j)) - EffectRenderer.luma(v.sourceBitmap.getPixel(i, j)));
            }
        }
        assertTrue(change + "", change / (v.imageRect.width() * v.imageRect.height()) < 5);
    }

    @Test
    public void autoAndAutoAcneKeepWhatIsNotSkin() throws Exception {
        // Brows, and a grey patch where auto lifts most, in a colour that the RGB_565 layers keep exactly.
        Bitmap picture = face();
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(70, 50, 40));
        canvas.drawRect(x(0.18), y(0.29), x(0.44), y(0.33), paint);
        paint.setColor(Color.rgb(132, 130, 132));
        canvas.drawRect(x(0.42), y(0.47), x(0.58), y(0.63), paint);
        open(picture);
        click(R.id.beauty_auto);
        slide(R.id.beauty_auto_seekbar, 25);
        settle();
        // The grey patch at the centre is kept exactly by auto at 25.
        assertEquals(picture.getPixel(x(0.5), y(0.55)), v.editBitmap.getPixel(x(0.5), y(0.55)));
        // Auto is cancelled so auto acne starts from the source.
        click(R.id.beauty_action_cancel_auto);
        click(R.id.beauty_button_acne);
        click(R.id.beauty_panel_auto);
        slide(R.id.beauty_custom_seekbar, 25);
        settle();
        // The brow's middle and the lips' top edge.
        assertEquals(picture.getPixel(x(0.3), y(0.31)), v.editBitmap.getPixel(x(0.3), y(0.31)));
        assertEquals(picture.getPixel(x(0.5), y(0.72) + 1), v.editBitmap.getPixel(x(0.5), y(0.72) + 1));
    }

    @Test
    public void autoAcneFadesTheCheekDotAndLeavesFlatSkin() throws Exception {
        open();
        click(R.id.beauty_button_acne);
        click(R.id.beauty_panel_auto);
        slide(R.id.beauty_custom_seekbar, 25);
        settle();
        // The dot's red rises by more than 50.
        assertTrue(red(v.editBitmap, DOT_X) + "", red(v.editBitmap, DOT_X) > red(v.sourceBitmap, DOT_X) + 50);
        // Flat skin between the dots stays exact.
        assertEquals(v.sourceBitmap.getPixel(x(0.5), y(0.55)), v.editBitmap.getPixel(x(0.5), y(0.55)));
        assertBesideFaceKept(false);
        slide(R.id.beauty_custom_seekbar, 0);
        settle();
        assertTrue(v.editBitmap.sameAs(v.sourceBitmap));
    }

    @Test
    public void manualAcneTapPatchesTheDotShowingTheMagnifierAndUndoTakesItBack() throws Exception {
        open();
        click(R.id.beauty_button_acne);
        click(R.id.beauty_panel_manual);
        // Slider 0 gives a brush of 10 screen pixels in image pixels, (int) (10 / scale); e.g.
        // scale 0.5 gives 20.
        slide(R.id.beauty_custom_seekbar, 0);
        assertEquals((int) (10 / v.scale), v.brushSize);
        Bitmap before = v.editBitmap.copy(Bitmap.Config.ARGB_8888, false);
        touch(MotionEvent.ACTION_DOWN, DOT_X);
        // While the finger is down, the brush point carries the brush radius.
        assertEquals(v.brushSize, ((ToolParams) v.brushPoints.iterator().next()).radius);
        touch(MotionEvent.ACTION_UP, DOT_X);
        settle();
        // Release turns the brush points into one active patch.
        assertTrue(v.brushPoints.isEmpty());
        assertEquals(1, v.activePoints.size());
        assertTrue(red(v.editBitmap, DOT_X) + "", red(v.editBitmap, DOT_X) > red(before, DOT_X) + 50);
        // With a patch to undo, the undo icon is the enabled one.
        assertEquals(R.drawable.beauty_ic_undo, undoIcon());
        for (int i = 0; i < 2; i++) {
            // The second undo finds no patch left and changes nothing.
            click(R.id.beauty_undo);
            assertEquals(0, v.activePoints.size());
            assertTrue(v.editBitmap.sameAs(before));
            assertEquals(R.drawable.beauty_ic_undo_disabled, undoIcon());
        }
    }

    @Test
    public void autoAcneKeepsTheManualPatch() throws Exception {
        open();
        click(R.id.beauty_button_acne);
        // A manual tap before switching to the auto panel.
        touch(MotionEvent.ACTION_DOWN, DOT_X);
        touch(MotionEvent.ACTION_UP, DOT_X);
        click(R.id.beauty_panel_auto);
        // Auto acne at 0 still shows the manual patch and keeps it active.
        slide(R.id.beauty_custom_seekbar, 0);
        settle();
        assertEquals(1, v.activePoints.size());
        assertTrue(red(v.editBitmap, DOT_X) + "", red(v.editBitmap, DOT_X) > red(v.sourceBitmap, DOT_X) + 50);
    }

    @Test
    public void applyAfterUndoKeepsOnlyTheRemainingPatch() throws Exception {
        open();
        click(R.id.beauty_button_acne);
        // Red at the second dot before any patch.
        int dark = red(v.sourceBitmap, DOT2_X);
        for (int x : new int[] {DOT_X, DOT2_X}) {
            touch(MotionEvent.ACTION_DOWN, x);
            touch(MotionEvent.ACTION_UP, x);
        }
        // Undo removes the later patch at DOT2_X, so apply commits only the first and the second
        // dot keeps its red in the source.
        click(R.id.beauty_undo);
        click(R.id.beauty_action_apply);
        settle();
        assertTrue(red(v.sourceBitmap, DOT_X) > dark + 50);
        assertEquals(dark, red(v.sourceBitmap, DOT2_X));
    }

    /** Slim at 25: the row at three quarters of the face box is at least 4 % narrower; the eye row and the rect's sides stay. */
    private void assertSlimmed() throws Exception {
        click(R.id.beauty_button_slim);
        slide(R.id.beauty_seekbar, 25);
        settle();
        Rect box = v.faceData.getImageRect();
        // jaw is the row at three quarters of the face box; eyes is the row of the first left eye
        // outline point.
        int jaw = box.top + box.height() * 3 / 4, eyes = (int) v.leftPoints.get(0).getPoint().y;
        // A 4 % cut in integer terms: 200 skin pixels must drop to 192 or fewer.
        assertTrue(width(v.editBitmap, jaw) + " of " + width(v.sourceBitmap, jaw), width(v.editBitmap, jaw) * 100 <= width(v.sourceBitmap, jaw) * 96);
        // The eye row may differ by 2 %: 200 allows 4 either way.
        assertEquals(width(v.sourceBitmap, eyes), width(v.editBitmap, eyes), width(v.sourceBitmap, eyes) / 50);
        assertBesideFaceKept(true);
    }

    @Test
    public void slimNarrowsTheJawKeepsThePictureEdgesAndApplyStoresItsLevel() throws Exception {
        // The portrait first, then the checker face, with the same checks.
        open(portrait());
        assertSlimmed();
        open();
        assertSlimmed();
        slide(R.id.beauty_seekbar, 0);
        settle();
        assertTrue(v.editBitmap.sameAs(v.sourceBitmap));
        slide(R.id.beauty_seekbar, 25);
        settle();
        // After apply, skin opened and cancelled must not reset slim's stored level.
        click(R.id.beauty_action_apply);
        settle();
        click(R.id.beauty_button_skin);
        click(R.id.beauty_action_cancel);
        click(R.id.beauty_button_slim);
        assertEquals(25, ((SeekBar) a.findViewById(R.id.beauty_seekbar)).getProgress());
    }

    @Test
    public void eachToolWaitsWithItsDialogWhileItsLayerIsComputedAfterACommit() throws Exception {
        open();
        // Applying brighten recomputes all three layers; skin's slider then waits for its layer.
        click(R.id.beauty_button_brighten);
        slide(R.id.beauty_seekbar, 25);
        settle();
        click(R.id.beauty_action_apply);
        click(R.id.beauty_button_skin);
        slide(R.id.beauty_seekbar, 25);
        // Right after the slide the dialog shows and the forehead still has the checker's full
        // step of 40.
        assertTrue(a.smoothDialog.isShowing());
        assertEquals(40, rough(v.editBitmap), 0);
        settle();
        // Once settled the dialog is gone and skin at 25 has smoothed below 30.
        assertFalse(a.smoothDialog.isShowing());
        double skin = rough(v.editBitmap);
        assertTrue(skin + "", skin < 30);
        // Applying skin recomputes the auto and acne layers: opening auto waits for its layer.
        click(R.id.beauty_action_apply);
        click(R.id.beauty_auto);
        // Opening auto shows its dialog and leaves the skin result as it was until settled.
        assertTrue(a.beautifyDialog.isShowing());
        assertEquals(skin, rough(v.editBitmap), 0);
        settle();
        assertFalse(a.beautifyDialog.isShowing());
        assertTrue(rough(v.editBitmap) + "", rough(v.editBitmap) < skin - 2);
        // Applying auto above 0 recomputes the acne layer: the acne slider waits for it.
        slide(R.id.beauty_auto_seekbar, 5);
        settle();
        click(R.id.beauty_action_apply_auto);
        click(R.id.beauty_button_acne);
        click(R.id.beauty_panel_auto);
        // Red at the dot before the slide; it must hold while the dialog shows and rise by more
        // than 20 after.
        int dot = red(v.editBitmap, DOT_X);
        slide(R.id.beauty_custom_seekbar, 25);
        assertTrue(a.acneDialog.isShowing());
        assertEquals(dot, red(v.editBitmap, DOT_X));
        settle();
        assertFalse(a.acneDialog.isShowing());
        assertTrue(red(v.editBitmap, DOT_X) + "", red(v.editBitmap, DOT_X) > dot + 20);
    }
}
