/*
 * Checks the eye bag, enlarge, brighten and teeth sliders, landmark dragging, the colour sliders
 * and pinch zoom with pan, all on the fixture face. Tests click tool buttons and move seek bars by
 * calling the bar's listener as a user drag would. Touches are built from image points mapped to
 * the screen through the view's viewMatrix. Results are judged by diffing sourceBitmap against
 * editBitmap: the changed box must lie in the tool's rect, and sampled lightness must move the
 * right way. The static helpers are shared, and FilterPanelTest taps the image through touch.
 */
package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.graphics.drawable.LandmarkPoint;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tool.beauty.plus.beautycamplus.R;

import static android.os.Looper.getMainLooper;
import static com.elvalia.beautylib.EditorFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The eye bag, enlarge, brighten and teeth sliders, landmark editing, the colour slider, zoom and pan. */
@RunWith(RobolectricTestRunner.class)
public class SliderEyeToolsTest {
    /**
     * Image coordinates of the eye centres on the synthetic face, from fractions of the fixture
     * size; the eye tests sample around them.
     */
    static final int LEFT_EYE = x(0.33), RIGHT_EYE = x(0.67), EYE_Y = y(0.40);

    /**
     * Clicks, then settles, so the tool's render is done before any assertion.
     */
    static void click(BeautyActivity a, int id) throws Exception {
        a.findViewById(id).performClick();
        settle();
    }

    /** The user moves the slider to level. */
    static void slide(BeautyActivity a, int id, int level) throws Exception {
        SeekBar bar = a.findViewById(id);
        bar.setProgress(level);
        // The listener is called directly with fromUser true, as a finger drag reports it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, level, true);
        settle();
    }

    /** The box of the pixels that differ, or null. */
    static Rect diff(Bitmap a, Bitmap b) {
        // Every pixel is scanned, and right and bottom are exclusive, hence x + 1 and y + 1. b
        // must be at least as large as a, and null means no pixel differs.
        Rect box = null;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    if (box == null) box = new Rect(x, y, x + 1, y + 1);
                    else box.union(x, y, x + 1, y + 1);
                }
            }
        }
        return box;
    }

    static int light(Bitmap b, int x, int y) {
        int c = b.getPixel(x, y);
        // Sum of the three channels, 0 to 765; e.g. rgb(120, 70, 60) gives 250.
        return Color.red(c) + Color.green(c) + Color.blue(c);
    }

    static Rect union(Rect a, Rect b) {
        // a is copied so neither argument is changed.
        Rect r = new Rect(a);
        r.union(b);
        return r;
    }

    /** A one-finger touch at the screen place of the image point (x, y). */
    static void touch(BeautyLensView v, int action, float x, float y) {
        float[] p = {x, y};
        // mapPoints rewrites p from image to view coordinates, so the event lands on the image
        // point at any zoom or pan.
        v.viewMatrix.mapPoints(p);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[0], p[1], 0));
    }

    /**
     * A drag in three events: down at the start, one move straight to the end, and up there.
     */
    static void drag(BeautyLensView v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    static LandmarkPoint point(List<LandmarkPoint> points, int index) {
        // Linear search by landmark index; null when no point has it.
        for (LandmarkPoint p : points) if (p.getIndex() == index) return p;
        return null;
    }

    @Test
    public void eyeBagLightensUnderTheEyesAndApplyKeepsItsLevel() throws Exception {
        BeautyActivity a = open(face());
        BeautyLensView v = a.editorView;
        click(a, R.id.beauty_button_eye_bag);
        // At level 20 every changed pixel lies inside the two clip rects.
        slide(a, R.id.beauty_seekbar, 20);
        assertTrue(union(v.leftClipRect, v.rightClipRect).contains(diff(v.sourceBitmap, v.editBitmap)));
        for (int eye : new int[] {LEFT_EYE, RIGHT_EYE}) {
            // The point 27 rows below each eye centre must gain more than 20 in lightness.
            assertTrue(light(v.editBitmap, eye, EYE_Y + 27) > light(v.sourceBitmap, eye, EYE_Y + 27) + 20);
        }
        // Apply commits the preview, so the source becomes exactly the shown result.
        Bitmap result = v.editBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(a, R.id.beauty_action_apply);
        assertTrue(v.sourceBitmap.sameAs(result));
        click(a, R.id.beauty_button_eye_bag);
        // Reopening the tool puts the slider back at the applied level.
        assertEquals(20, ((SeekBar) a.findViewById(R.id.beauty_seekbar)).getProgress());
    }

    @Test
    public void quickSliderStepsEndOnThePictureOfOneSlowMove() throws Exception {
        BeautyActivity a = open(face());
        BeautyLensView v = a.editorView;
        // Each tool with its slider and its cancel.
        int[][] tools = {{R.id.beauty_button_eye_bag, R.id.beauty_seekbar, R.id.beauty_action_cancel},
                {R.id.beauty_button_slim, R.id.beauty_seekbar, R.id.beauty_action_cancel},
                {R.id.beauty_button_lips, R.id.beauty_color_seekbar, R.id.beauty_action_cancel_color}};
        for (int[] tool : tools) {
            click(a, tool[0]);
            SeekBar bar = a.findViewById(tool[1]);
            // Twelve steps of a quick drag, each before the render of the one before it ends.
            for (int level = 1; level <= 12; level++) {
                bar.setProgress(level);
                shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, level, true);
            }
            // Settled once after the rapid steps, the picture must equal that of a settled slide
            // to 0 and then to 12, so no late render of an earlier level wins.
            settle();
            Bitmap quick = v.editBitmap.copy(Bitmap.Config.ARGB_8888, false);
            slide(a, tool[1], 0);
            slide(a, tool[1], 12);
            assertTrue(quick.sameAs(v.editBitmap));
            // Cancel drops the preview before the next tool starts from the source.
            click(a, tool[2]);
        }
    }

    @Test
    public void enlargeGrowsTheDarkOfBothEyes() throws Exception {
        BeautyActivity a = open(face());
        BeautyLensView v = a.editorView;
        click(a, R.id.beauty_button_enlarge);
        slide(a, R.id.beauty_seekbar, 25);
        // Changes stay inside the two inner eye rects.
        assertTrue(union(v.leftInnerRect, v.rightInnerRect).contains(diff(v.sourceBitmap, v.editBitmap)));
        for (int eye : new int[] {LEFT_EYE, RIGHT_EYE}) {
            int before = 0, after = 0;
            // Dark pixels (lightness below 300) are counted in a 50 by 30 box round each eye.
            // After must exceed before times 5 / 4 in integer maths, e.g. 100 before needs more
            // than 125.
            for (int y = EYE_Y - 15; y < EYE_Y + 15; y++) {
                for (int x = eye - 25; x < eye + 25; x++) {
                    before += light(v.sourceBitmap, x, y) < 300 ? 1 : 0;
                    after += light(v.editBitmap, x, y) < 300 ? 1 : 0;
                }
            }
            assertTrue(after > before * 5 / 4);
        }
    }

    @Test
    public void brightenLightensInsideTheEyeOutlinesAlsoAfterEyeColour() throws Exception {
        BeautyActivity a = open(face());
        BeautyLensView v = a.editorView;
        // Two rounds of brighten at 20; each must pass the same checks on a new source.
        for (int round = 0; round < 2; round++) {
            click(a, R.id.beauty_button_brighten);
            slide(a, R.id.beauty_seekbar, 20);
            // Changes stay inside the outer eye rects.
            assertTrue(union(v.leftOuterRect, v.rightOuterRect).contains(diff(v.sourceBitmap, v.editBitmap)));
            for (int eye : new int[] {LEFT_EYE, RIGHT_EYE}) {
                // 10 pixels left of each eye centre, on the eye row, the image must gain over 20
                // lightness.
                assertTrue(light(v.editBitmap, eye - 10, EYE_Y) > light(v.sourceBitmap, eye - 10, EYE_Y) + 20);
            }
            // The outline's box is skin at its corners, outside the outline.
            assertEquals(v.sourceBitmap.getPixel(v.leftOuterRect.left + 1, v.leftOuterRect.top + 1),
                    v.editBitmap.getPixel(v.leftOuterRect.left + 1, v.leftOuterRect.top + 1));
            // Round two comes after eye colour, which renders from the same eye outlines.
            click(a, R.id.beauty_action_apply);
            // Eye colour is opened and applied at once, leaving a recoloured source for round two.
            click(a, R.id.beauty_button_eyecolor);
            click(a, R.id.beauty_action_apply_color);
        }
    }

    @Test
    public void teethWhitensTheInnerMouthOnly() throws Exception {
        Bitmap picture = face();
        // A yellowish band rgb(220, 200, 120) stands for teeth; its red minus blue is 100.
        Paint yellow = new Paint();
        yellow.setColor(Color.rgb(220, 200, 120));
        new Canvas(picture).drawRect(x(0.40), y(0.74), x(0.60), y(0.76), yellow);
        BeautyActivity a = open(picture);
        BeautyLensView v = a.editorView;
        click(a, R.id.beauty_button_teeth);
        slide(a, R.id.beauty_seekbar, 20);
        // All changes lie in teethRect.
        assertTrue(v.teethRect.contains(diff(v.sourceBitmap, v.editBitmap)));
        int before = v.sourceBitmap.getPixel(x(0.5), y(0.75)), after = v.editBitmap.getPixel(x(0.5), y(0.75));
        // At the band's centre blue must rise by more than 10 and the red-blue gap must shrink by
        // more than 10, e.g. from 100 to below 90.
        assertTrue(Color.blue(after) > Color.blue(before) + 10);
        assertTrue(Color.red(after) - Color.blue(after) < Color.red(before) - Color.blue(before) - 10);
    }

    @Test
    public void eyeLandmarksDragApplyCancelAndIrisSize() throws Exception {
        BeautyActivity a = open(face());
        BeautyLensView v = a.editorView;
        View edit = a.findViewById(R.id.beauty_button_landmark_edit);
        click(a, R.id.beauty_button_eyecolor);
        // Eye colour shows the landmark edit button.
        assertEquals(View.VISIBLE, edit.getVisibility());
        Bitmap coloured = v.editBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(a, R.id.beauty_button_landmark_edit);
        // The markers show: the outline point 36 as a white dot.
        Bitmap screen = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // The view is drawn into a bitmap of its own size so a marker can be read at screen
        // coordinates.
        v.draw(new Canvas(screen));
        LandmarkPoint corner = point(v.leftPoints, 36);
        float[] shown = {corner.getPoint().x, corner.getPoint().y};
        v.viewMatrix.mapPoints(shown);
        assertEquals(Color.WHITE, screen.getPixel((int) shown[0], (int) shown[1]));
        // Dragging the left iris moves it; apply colours the left eye anew from there.
        int ax = v.leftAnchor.x, ay = v.leftAnchor.y;
        // The iris anchor follows a 5 by 2 drag within 1 pixel.
        drag(v, ax, ay, ax + 5, ay + 2);
        assertEquals(ax + 5, v.leftAnchor.x, 1);
        assertEquals(ay + 2, v.leftAnchor.y, 1);
        // Apply stays in eye colour mode with the edit button still shown.
        click(a, R.id.beauty_action_apply);
        assertEquals(BeautyMode.EYECOLOR, a.currentMode);
        assertEquals(View.VISIBLE, edit.getVisibility());
        // Only the left eye is recoloured: the changed box ends left of the image middle.
        Rect changed = diff(coloured, v.editBitmap);
        assertTrue(changed.left > LEFT - 10 && changed.right < x(0.5));
        // A dragged outline point moves; cancel puts it and the iris back.
        click(a, R.id.beauty_button_landmark_edit);
        Point iris = new Point(v.leftAnchor);
        // The iris is moved 4 left first, so cancel must undo this as well as the point drag.
        drag(v, iris.x, iris.y, iris.x - 4, iris.y);
        float tx = point(v.leftPoints, 37).getPoint().x, ty = point(v.leftPoints, 37).getPoint().y;
        drag(v, tx, ty, tx, ty - 8);
        assertEquals(ty - 8, point(v.leftPoints, 37).getPoint().y, 1);
        click(a, R.id.beauty_action_cancel);
        assertEquals(BeautyMode.EYECOLOR, a.currentMode);
        assertEquals(View.VISIBLE, edit.getVisibility());
        // Cancel restores point 37 exactly and the iris to where it was before this session.
        assertEquals(ty, point(v.leftPoints, 37).getPoint().y, 0);
        assertEquals(iris, v.leftAnchor);
        // The slider sizes the iris; cancel puts the size back.
        int size = v.lensSize;
        click(a, R.id.beauty_button_landmark_edit);
        slide(a, R.id.beauty_seekbar, 20);
        // At level 20 the lens size is twice the height of the left eye region.
        assertEquals(v.leftRegion.height() * 2, v.lensSize);
        click(a, R.id.beauty_action_cancel);
        assertEquals(size, v.lensSize);
    }

    @Test
    public void mouthLandmarksDragApplyAndCancel() throws Exception {
        BeautyActivity a = open(face());
        BeautyLensView v = a.editorView;
        click(a, R.id.beauty_button_teeth);
        slide(a, R.id.beauty_seekbar, 20);
        // The box whitened with the original mouth points.
        Rect whitened = diff(v.sourceBitmap, v.editBitmap);
        click(a, R.id.beauty_button_landmark_edit);
        // The drag starts at y 288 on the middle column, where point 66 is picked, and ends at
        // 298.
        drag(v, x(0.5), 288, x(0.5), 298);
        assertEquals(298, point(v.contourPoints, 66).getPoint().y, 1);
        click(a, R.id.beauty_action_apply);
        assertEquals(BeautyMode.TEETH, a.currentMode);
        // Whitening from the moved point pushes the changed box's bottom more than 5 rows lower.
        Rect moved = diff(v.sourceBitmap, v.editBitmap);
        assertTrue(moved.bottom > whitened.bottom + 5);
        click(a, R.id.beauty_button_landmark_edit);
        // A second drag to 305 is cancelled, so point 66 stays at the applied 298.
        drag(v, x(0.5), 298, x(0.5), 305);
        click(a, R.id.beauty_action_cancel);
        assertEquals(298, point(v.contourPoints, 66).getPoint().y, 1);
    }

    @Test
    public void colourToolsFollowTheirSlider() throws Exception {
        BeautyActivity a = open(face());
        BeautyLensView v = a.editorView;
        for (int tool : new int[] {R.id.beauty_button_lips, R.id.beauty_button_eyecolor, R.id.beauty_button_base, R.id.beauty_button_blush}) {
            click(a, tool);
            // Total lightness change over the whole SIZE by SIZE picture, first at level 5, then
            // at 25.
            long[] change = new long[2];
            for (int i = 0; i < 2; i++) {
                slide(a, R.id.beauty_color_seekbar, 5 + 20 * i);
                for (int y = 0; y < SIZE; y++) {
                    for (int x = 0; x < SIZE; x++) {
                        change[i] += Math.abs(light(v.editBitmap, x, y) - light(v.sourceBitmap, x, y));
                    }
                }
            }
            // Level 25 must change more than twice as much as level 5, and level 5 must change
            // something.
            assertTrue(change[1] > change[0] * 2 && change[0] > 0);
            click(a, R.id.beauty_action_cancel_color);
        }
    }

    /**
     * Two pointers, ids 0 and 1, on row 185 and symmetric about x 160: spread 50 puts them at 110
     * and 210. The spread is also the event time, so later moves carry later times.
     */
    static MotionEvent pinch(int action, float spread) {
        PointerProperties[] props = {new PointerProperties(), new PointerProperties()};
        PointerCoords[] coords = {new PointerCoords(), new PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            coords[i].x = 160 + (i == 0 ? -spread : spread);
            coords[i].y = 185;
        }
        return MotionEvent.obtain(0, (long) spread, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomsDragPansAndReleaseScrollsBack() throws Exception {
        BeautyActivity a = open(face());
        BeautyLensView v = a.editorView;
        // Auto acne: the view takes touches, and a drag is no brush.
        click(a, R.id.beauty_button_acne);
        click(a, R.id.beauty_panel_auto);
        // The fitted matrix, which the view must return to after a pan is released.
        Matrix fitted = new Matrix(v.viewMatrix);
        float[] values = new float[9];
        // A one-finger drag from the image point (200, 200) to screen (190, 205) must set these
        // exact translations.
        touch(v, MotionEvent.ACTION_DOWN, 200, 200);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 190, 205, 0));
        v.viewMatrix.getValues(values);
        assertEquals(30, values[Matrix.MTRANS_X], 0.01);
        assertEquals(45, values[Matrix.MTRANS_Y], 0.01);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 190, 205, 0));
        // Two seconds of looper time let the scroll back finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(fitted, v.viewMatrix);
        // Two fingers spread apart zoom in; the finger left drags the image off the left edge, and on
        // release it is scrolled back to cover the frame.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 110, 185, 0));
        // The first finger went down at 110, where pointer 0 of a pinch at spread 50 lies; pointer
        // 1 joins with the index-1 pointer-down action.
        v.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50));
        // Spreads 60 to 150 in steps of 10 end with the fingers at 10 and 310; scale must then
        // pass 1.5 times the fitted scale.
        for (int spread = 60; spread <= 150; spread += 10) {
            v.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, spread));
        }
        v.viewMatrix.getValues(values);
        assertTrue(values[Matrix.MSCALE_X] > 1.5 * v.scale);
        // With pointer 1 up, the remaining finger, last at x 10, moves to 210, panning right so
        // the image's left edge leaves the frame's left.
        v.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 150));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 210, 185, 0));
        v.viewMatrix.getValues(values);
        assertTrue(values[Matrix.MTRANS_X] > 0);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 210, 185, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Settled, the image's left edge is back at 0 while it still overflows the frame on the
        // other three sides, so the zoom is kept.
        RectF image = new RectF(0, 0, SIZE, SIZE);
        v.viewMatrix.mapRect(image);
        assertEquals(0, image.left, 0.01);
        assertTrue(image.top < 0 && image.right > v.getWidth() && image.bottom > v.getHeight());
    }
}
