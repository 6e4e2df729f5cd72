/*
 * Drives the crop screen through Robolectric on a generated 1200x600 picture whose left half is
 * red and right half is blue, passing its path and a MAX_SIZE of 300 in the starting intent. Each
 * test opens a fresh CropActivity, clicks its rotate, ratio, done and cancel buttons, and reads
 * back the image shown in the CropImageView and the static CropActivity.resultBitmap. Done is
 * expected to start BeautyActivity for a result, and that activity's OK is expected to close the
 * crop screen.
 */
package tool.beauty.plus.beautycamplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import com.elvalia.beautylib.BeautyActivity;
import com.isseiaoki.simplecropview.CropImageView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import tool.beauty.plus.beautycamplus.activity.CropActivity;

/** Job 4: the crop screen. */
@RunWith(RobolectricTestRunner.class)
public class CropScreenTest {
    /**
     * PNG written into the app cache directory before each test; the cache directory is per test
     * run, so no cleanup is done.
     */
    private File picture;

    /** A 1200x600 PNG, left half red, right half blue. */
    @Before
    public void writePicture() throws Exception {
        // resultBitmap is static and outlives an activity, so it is cleared here to keep a bitmap
        // from an earlier test from satisfying the size assertions.
        CropActivity.resultBitmap = null;
        Bitmap bitmap = Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // Paints columns 0 to 599 red over the blue fill, so a rotation test can tell which edge
        // the left half ends up on.
        for (int x = 0; x < 600; x++) for (int y = 0; y < 600; y++) bitmap.setPixel(x, y, Color.RED);
        picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Builds the activity through create, start and resume with the picture path and a size limit,
     * so every test starts from a loaded screen.
     */
    private CropActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("selectedImagePath", path).putExtra("MAX_SIZE", 300);
        return Robolectric.buildActivity(CropActivity.class, intent).setup().get();
    }

    private static CropImageView view(Activity activity) {
        return activity.findViewById(R.id.cropImageView);
    }

    @Test
    public void cropRotatedSquareAndGoOnToTheEditor() {
        CropActivity crop = open(picture.getPath());
        // The 1200x600 source is scaled to fit the 300 limit, keeping its 2:1 shape: 300x150.
        assertEquals(300, CropActivity.resultBitmap.getWidth());
        assertEquals(150, CropActivity.resultBitmap.getHeight());
        assertSame(CropActivity.resultBitmap, view(crop).getImageBitmap());
        // Rotating right turns 300x150 into 150x300, and a 1:1 frame on that is 150x150, which
        // Done is expected to store back into resultBitmap.
        crop.findViewById(R.id.buttonRotateRight).performClick();
        crop.findViewById(R.id.lll_1_1).performClick();
        crop.findViewById(R.id.buttonDone).performClick();
        IntentForResult next = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(BeautyActivity.class.getName(), next.intent.getComponent().getClassName());
        // Request code the crop screen is expected to use when it starts the editor.
        assertEquals(11, next.requestCode);
        assertEquals(150, CropActivity.resultBitmap.getWidth());
        assertEquals(150, CropActivity.resultBitmap.getHeight());
        // The editor's OK closes the crop screen with OK.
        shadowOf(crop).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
    }

    @Test
    public void eachRatioButtonSetsItsFrame() {
        CropActivity crop = open(picture.getPath());
        // Presses in this order, with the frame each leaves on the 300x150 image.
        int[][] presses = {{R.id.lll_1_1, 150, 150}, {R.id.lll_free, 300, 150}, {R.id.lll_3_4, 112, 150},
                {R.id.lll_Original, 300, 150}, {R.id.lll_4_3, 200, 150}, {R.id.lll_4_6, 100, 150},
                {R.id.lll_6_4, 225, 150}, {R.id.lll_9_16, 84, 150}, {R.id.lll_16_9, 266, 150}};
        // Each frame follows from the 150-pixel height, with widths rounded down: 3:4 gives
        // 150*3/4 = 112.5, so 112; 9:16 gives 84.375, so 84; 16:9 gives 266.7, so 266; free and
        // original keep the full 300x150.
        for (int[] press : presses) {
            crop.findViewById(press[0]).performClick();
            Bitmap framed = view(crop).getCroppedBitmap();
            assertEquals(crop.getResources().getResourceEntryName(press[0]), press[1] + "x" + press[2],
                    framed.getWidth() + "x" + framed.getHeight());
        }
    }

    @Test
    public void rotateButtonsTurnEachTheirWay() {
        CropActivity crop = open(picture.getPath());
        crop.findViewById(R.id.buttonRotateRight).performClick();
        Bitmap turned = view(crop).getImageBitmap();
        // A 300x150 image turned a quarter turn has a width of 150.
        assertEquals(150, turned.getWidth());
        assertEquals(Color.RED, turned.getPixel(75, 10)); // clockwise: the left half goes to the top
        // Two left turns after one right turn leave a net single left turn, so the red half should
        // now lie along the bottom, at y = 290 of 300.
        crop.findViewById(R.id.buttonRotateLeft).performClick();
        crop.findViewById(R.id.buttonRotateLeft).performClick();
        assertEquals(Color.RED, view(crop).getImageBitmap().getPixel(75, 290));
    }

    @Test
    public void cancelCloses() {
        CropActivity crop = open(picture.getPath());
        crop.findViewById(R.id.buttonCancel).performClick();
        assertTrue(crop.isFinishing());
        // Cancel must close the screen without starting the editor or anything else.
        assertNull(shadowOf(crop).getNextStartedActivity());
    }

    @Test
    public void missingFileLeavesTheScreenOpenAndEmpty() {
        CropActivity crop = open("/nowhere/gone.png");
        // An unreadable path leaves no bitmap in the crop view, and Done then has nothing to crop,
        // so it neither starts an activity nor closes the screen.
        assertNull(view(crop).getImageBitmap());
        crop.findViewById(R.id.buttonDone).performClick();
        assertNull(shadowOf(crop).getNextStartedActivity());
        assertFalse(crop.isFinishing());
    }
}
