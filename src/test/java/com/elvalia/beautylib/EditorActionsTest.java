/*
 * Drives the editor opened by EditorFixture through its non-painting actions: straighten and Reset
 * view, the compare button, help, save, and the cancel-image dialog. It also covers the private
 * cropTransparent helper and the no-face case, where no tool may change any pixel. Straighten
 * checks map image corners through viewMatrix. Compare checks draw the whole view into an
 * offscreen bitmap and read the pixel at the shown place of an image point. Save and cancel checks
 * read the file in the app folder, the recorded broadcasts and the next started activity.
 */
package com.elvalia.beautylib;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.elvalia.lyrebirdlibrary.EffectFragment;

import app.memory.ImageSizeUtils;
import tool.beauty.plus.beautycamplus.R;
import tool.beauty.plus.beautycamplus.ShareImage.ShareActivity;
import tool.beauty.plus.beautycamplus.beauty.SelectBeautyImage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The editor's straighten, compare, help, save and cancel-image actions, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class EditorActionsTest {
    private static final int S = EditorFixture.SIZE;
    /**
     * LIP_X is 200 and LIP_Y is (int) (60 + 0.755 × 300) = 286, inside the lip oval's rows 276 to
     * 297.
     */
    private static final int LIP_X = EditorFixture.x(0.5), LIP_Y = EditorFixture.y(0.755);

    /** Where the view shows the image point (x, y). */
    private static float[] shown(BeautyLensView view, float x, float y) {
        float[] point = {x, y};
        // mapPoints rewrites the array in place with view coordinates.
        view.viewMatrix.mapPoints(point);
        return point;
    }

    /** The view as drawn, at the place where it shows the image point (x, y). */
    private static int shownPixel(BeautyLensView view, int x, int y) {
        // Renders the view at its own size; adding 0.5 samples the centre of the image pixel
        // before the cast truncates.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        float[] point = shown(view, x + 0.5f, y + 0.5f);
        return screen.getPixel((int) point[0], (int) point[1]);
    }

    private static void touch(View view, int action) {
        // A single event at view point (1, 1) with both times 0, enough to set or clear the
        // pressed state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), ImageSizeUtils.appFolder);
    }

    private static Intent started(BeautyActivity activity, Class<?> screen) {
        // getNextStartedActivity removes the recorded intent, so each started activity can be
        // checked only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the button of the dialog shown last that bears the label, and lets its message run. */
    private static Dialog answer(int button, int label) throws Exception {
        // The button's label is checked before the click, so a swapped button order fails here
        // rather than later.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(dialog.getContext().getString(label), dialog.getButton(button).getText().toString());
        dialog.getButton(button).performClick();
        EditorFixture.settle();
        return dialog;
    }

    @Test
    public void straightenTurnsOrMirrorsTheShownImageAndResetFitsIt() throws Exception {
        BeautyActivity activity = EditorFixture.open(EditorFixture.face());
        BeautyLensView view = activity.editorView;
        // Corner places before any turn. Each case below starts from Reset, so the cases do not
        // depend on one another.
        float[] topLeft = shown(view, 0, 0), topRight = shown(view, S, 0);
        float[] bottomLeft = shown(view, 0, S), bottomRight = shown(view, S, S);
        // The straighten footer's buttons sit at the end of the toolbar; their onClick reaches myClickHandler.
        // Each button, then where the image's top-left and top-right corners show afterwards.
        Object[][] cases = {
                {R.id.button_straighten_rotate_right, topRight, bottomRight},
                {R.id.button_straighten_rotate_left, bottomLeft, topLeft},
                {R.id.button_straighten_flip_horizontal, topRight, topLeft},
                {R.id.button_straighten_flip_vertical, bottomLeft, bottomRight}};
        for (Object[] c : cases) {
            activity.findViewById((Integer) c[0]).performClick();
            // Rotate right moves the top-left corner to where the top-right showed, a quarter turn
            // clockwise; the flips swap the corners along one axis.
            assertArrayEquals((float[]) c[1], shown(view, 0, 0), 0.01f);
            assertArrayEquals((float[]) c[2], shown(view, S, 0), 0.01f);
            // Reset view must restore the fitted placement, checked on two opposite corners.
            activity.findViewById(R.id.beauty_edit_reset).performClick();
            assertArrayEquals(topLeft, shown(view, 0, 0), 0.01f);
            assertArrayEquals(bottomRight, shown(view, S, S), 0.01f);
        }
    }

    @Test
    public void compareShowsThePictureWithoutTheChangeWhilePressed() throws Exception {
        BeautyActivity activity = EditorFixture.open(EditorFixture.face());
        BeautyLensView view = activity.editorView;
        View compare = activity.findViewById(R.id.beauty_button_compare);
        // Lip pixel as first drawn, before any tool runs.
        int untouched = shownPixel(view, LIP_X, LIP_Y);
        // The lips tool paints its first colour as it opens.
        activity.findViewById(R.id.beauty_button_lips).performClick();
        EditorFixture.settle();
        int painted = shownPixel(view, LIP_X, LIP_Y);
        assertNotEquals(untouched, painted);
        for (int round = 0; round < 2; round++) {
            // While held, compare shows the untouched pixel in both rounds: first under the open
            // tool, then after apply.
            touch(compare, MotionEvent.ACTION_DOWN);
            assertTrue(compare.isPressed());
            assertEquals(untouched, shownPixel(view, LIP_X, LIP_Y));
            touch(compare, MotionEvent.ACTION_UP);
            assertFalse(compare.isPressed());
            assertEquals(painted, shownPixel(view, LIP_X, LIP_Y));
            // Second round with no tool open: the painted lips are the source now, compare shows the input.
            activity.findViewById(R.id.beauty_action_apply_color).performClick();
            EditorFixture.settle();
        }
    }

    @Test
    public void compareReleasedBringsTheToolPreviewBackWithTheKeptFilter() throws Exception {
        BeautyActivity activity = EditorFixture.open(EditorFixture.face());
        BeautyLensView view = activity.editorView;
        // Filter 2 is chosen in the filter list and kept with OK before the eye bag tool opens.
        activity.findViewById(R.id.beauty_button_filter).performClick();
        EditorFixture.settle();
        ((ViewGroup) activity.findViewById(R.id.lyrebird_filter_list)).getChildAt(2).performClick();
        activity.findViewById(R.id.button_lib_ok).performClick();
        activity.findViewById(R.id.beauty_button_eye_bag).performClick();
        SliderEyeToolsTest.slide(activity, R.id.beauty_seekbar, 25);
        // The preview must equal the working image with filter 2 applied over it, so the kept
        // filter shows in the tool's preview.
        Bitmap preview = view.editBitmap.copy(Bitmap.Config.ARGB_8888, false);
        Bitmap kept = view.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        EffectFragment.applyFilter(2, kept);
        assertTrue(preview.sameAs(kept));
        View compare = activity.findViewById(R.id.beauty_button_compare);
        // Held, compare draws the source under the eye; released, the eye bag's preview is back, with the filter.
        int x = EditorFixture.x(0.33), y = EditorFixture.y(0.49);
        touch(compare, MotionEvent.ACTION_DOWN);
        assertEquals(view.sourceBitmap.getPixel(x, y), shownPixel(view, x, y));
        touch(compare, MotionEvent.ACTION_UP);
        // Release must restore the whole preview, not only the sampled pixel.
        assertTrue(view.editBitmap.sameAs(preview));
    }

    @Test
    public void helpShowsTheOverlayAndATapHidesIt() throws Exception {
        BeautyActivity activity = EditorFixture.open(EditorFixture.face());
        // Two rounds prove the overlay opens again after a tap has hidden it.
        for (int round = 0; round < 2; round++) {
            activity.findViewById(R.id.beauty_help).performClick();
            View help = activity.findViewById(R.id.beauty_acne_help_layout);
            assertTrue(help.isShown());
            help.performClick();
            assertEquals(View.GONE, help.getVisibility());
        }
    }

    @Test
    public void saveWritesTheTrimmedPictureScansItAndOpensShare() throws Exception {
        BeautyActivity activity = EditorFixture.open(EditorFixture.face());
        RectF image = new RectF(0, 0, S, S);
        // The image's rectangle in view coordinates, which the saved file's size must match.
        activity.editorView.viewMatrix.mapRect(image);
        activity.findViewById(R.id.beauty_button_save_image).performClick();
        File saved = new File(BeautyActivity.savedImagePath);
        assertEquals(folder(), saved.getParentFile());
        // The name is eight digits, an underscore, six digits and .jpg.
        assertTrue(saved.getName(), saved.getName().matches("\\d{8}_\\d{6}\\.jpg"));
        Bitmap written = BitmapFactory.decodeFile(saved.getPath());
        // The view is not the image's shape, so trimming its clear margins leaves the image alone.
        assertTrue(written.getWidth() < activity.editorView.getWidth() || written.getHeight() < activity.editorView.getHeight());
        // One pixel of slack allows for rounding of the mapped rectangle's edges.
        assertEquals(image.width(), written.getWidth(), 1);
        assertEquals(image.height(), written.getHeight(), 1);
        // ShareActivity shows savedBitmap and shares the file.
        assertTrue(BeautyActivity.savedBitmap.getWidth() == written.getWidth() && BeautyActivity.savedBitmap.getHeight() == written.getHeight());
        // Pixel (1, 1) is grey ground; 4 levels of slack cover JPEG loss.
        assertEquals(Color.red(EditorFixture.GROUND), Color.red(written.getPixel(1, 1)), 4);
        // The first broadcast the application sent must be the media scan of the saved file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
        started(activity, ShareActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelImageAsksThenSavesOrLeavesOrStays() throws Exception {
        BeautyActivity activity = EditorFixture.open(EditorFixture.face());
        View cancelImage = activity.findViewById(R.id.beauty_button_cancel_image);
        // A missing folder lists as null and counts as no files.
        int files = folder().list() == null ? 0 : folder().list().length;
        cancelImage.performClick();
        // Cancel closes the dialog and leaves the editor open with nothing started.
        assertFalse(answer(DialogInterface.BUTTON_NEGATIVE, R.string.cancel).isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        cancelImage.performClick();
        // No leaves for SelectBeautyImage in a cleared new task without writing a file; the file
        // count is checked after.
        answer(DialogInterface.BUTTON_NEUTRAL, R.string.no);
        Intent intent = started(activity, SelectBeautyImage.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertTrue(activity.isFinishing());
        assertEquals(files, folder().list() == null ? 0 : folder().list().length);

        // A new editor is needed because the previous one is finishing.
        activity = EditorFixture.open(EditorFixture.face());
        activity.findViewById(R.id.beauty_button_cancel_image).performClick();
        // Yes writes the picture to the app folder first, then leaves as No does.
        answer(DialogInterface.BUTTON_POSITIVE, R.string.yes);
        File saved = new File(BeautyActivity.savedImagePath);
        assertEquals(folder(), saved.getParentFile());
        assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                started(activity, SelectBeautyImage.class).getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cropTransparentKeepsEveryVisiblePixelOrGivesNullWhenAllClear() throws Exception {
        // The method is private and static, so it is made accessible and invoked with a null
        // receiver.
        Method crop = BeautyActivity.class.getDeclaredMethod("cropTransparent", Bitmap.class);
        crop.setAccessible(true);
        Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // A fully transparent bitmap has no visible pixel and yields null.
        assertNull(crop.invoke(null, picture));
        // An opaque block from x 10 to 19, y 5 to 7, and one barely visible pixel at (3, 12).
        for (int y = 5; y <= 7; y++) {
            for (int x = 10; x <= 19; x++) {
                picture.setPixel(x, y, Color.RED);
            }
        }
        picture.setPixel(3, 12, Color.argb(1, 0, 0, 255));
        Bitmap trimmed = (Bitmap) crop.invoke(null, picture);
        // Visible pixels span x 3 to 19 and y 5 to 12, giving 17 × 8.
        assertEquals(17, trimmed.getWidth());
        assertEquals(8, trimmed.getHeight());
        // Trimmed (16, 0) is source (19, 5), the block's top-right corner; trimmed (0, 7) is the
        // faint pixel at (3, 12).
        assertEquals(Color.RED, trimmed.getPixel(16, 0));
        assertEquals(1, Color.alpha(trimmed.getPixel(0, 7)));
    }

    @Test
    public void withoutFaceTheToolsAndTheirSlidersChangeNothing() throws Exception {
        // A uniform blue picture in which no face can be found.
        BeautyActivity activity = EditorFixture.open(EditorFixture.noFace());
        BeautyLensView view = activity.editorView;
        // Each tool button with its panel's slider.
        int[][] tools = {{R.id.beauty_auto, R.id.beauty_auto_seekbar}, {R.id.beauty_button_skin, R.id.beauty_seekbar},
                {R.id.beauty_button_acne, R.id.beauty_custom_seekbar}, {R.id.beauty_button_slim, R.id.beauty_seekbar},
                {R.id.beauty_button_eye_bag, R.id.beauty_seekbar}, {R.id.beauty_button_enlarge, R.id.beauty_seekbar},
                {R.id.beauty_button_brighten, R.id.beauty_seekbar}, {R.id.beauty_button_teeth, R.id.beauty_seekbar},
                {R.id.beauty_button_lips, R.id.beauty_color_seekbar}, {R.id.beauty_button_eyecolor, R.id.beauty_color_seekbar},
                {R.id.beauty_button_base, R.id.beauty_color_seekbar}, {R.id.beauty_button_blush, R.id.beauty_color_seekbar}};
        for (int[] tool : tools) {
            activity.findViewById(tool[0]).performClick();
            EditorFixture.settle();
            SeekBar slider = activity.findViewById(tool[1]);
            int progress = slider.getProgress();
            // A tap near the slider's far end, as a finger moves it.
            float x = slider.getWidth() * (progress > 12 ? 0.1f : 0.9f);
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, slider.getHeight() / 2f, 0));
            }
            // Guards the test itself: the slider must really have moved before the pixels are
            // checked.
            assertNotEquals(progress, slider.getProgress());
            EditorFixture.settle();
            activity.findViewById(R.id.beauty_action_apply).performClick();
            // After apply, the shown and source images must still equal the picture the activity
            // opened.
            assertTrue(view.editBitmap.sameAs(activity.originalBitmap));
            assertTrue(view.sourceBitmap.sameAs(activity.originalBitmap));
        }
    }
}
