/*
 * Checks the My Creations gallery against real image files that the tests write into the
 * external-storage folder named by SavedImages.folderName. Each test writes its files first, then
 * opens MyCreationActivity through a helper that answers the storage-permission request the screen
 * starts on creation, and finally inspects the grid adapter, the static SavedImages.imagePaths
 * list, dialogs, toasts and started intents. The tests cover which files are listed and in what
 * order, previews, sharing and deleting through a confirmation dialog, and the empty state when
 * the folder is empty or permission is denied.
 */
package tool.beauty.plus.beautycamplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import app.saved.SavedImages;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import tool.beauty.plus.beautycamplus.activity.MyCreationActivity;

/** Job 6: My Creations, over the folder the editor saves into. */
@RunWith(RobolectricTestRunner.class)
public class MyCreationsTest {
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    private File folder;

    @Before
    public void setUp() throws Exception {
        // The FileProvider root cache is static and is reached through reflection, because it has
        // no public reset.
        Field cache = FileProvider.class.getDeclaredField("sCache"); // roots of an earlier test's storage
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // imagePaths is a static list that the screen fills, so it is emptied here to keep one
        // test's paths from leaking into the next.
        SavedImages.imagePaths.clear();
        folder = new File(Environment.getExternalStorageDirectory(), SavedImages.folderName);
        folder.mkdirs();
    }

    /** A JPEG of noise (well over 1 KB). */
    private File jpeg(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Seeding with the width makes the noise the same on every run, and OR-ing in 0xFF000000
        // makes every pixel fully opaque; noise compresses poorly, which keeps each file above the
        // size filter.
        Random random = new Random(width);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) bitmap.setPixel(x, y, random.nextInt() | 0xFF000000);
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Writes a file of size zero bytes with no image content, so the listing filter can be tested
     * on file size and extension alone.
     */
    private void bytes(String name, int size) throws Exception {
        Files.write(new File(folder, name).toPath(), new byte[size]);
    }

    /** Opens My Creations and answers its permission request the way the platform does. */
    private MyCreationActivity open(boolean grant) {
        // The screen asks for read permission as soon as it is set up, and the request shows up as
        // a started-for-result activity with code 5.
        ActivityController<MyCreationActivity> controller = Robolectric.buildActivity(MyCreationActivity.class).setup();
        IntentForResult asked = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(5, asked.requestCode);
        // Granting in the shadow application first makes later permission checks agree with the
        // answer delivered below.
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        }
        // Answers in the form the platform's permission screen returns: a names array and a
        // matching results array.
        shadowOf(controller.get()).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{READ})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        // Runs work the screen has posted to the main thread after the permission answer, such as
        // filling the grid.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static GridView grid(MyCreationActivity activity) {
        return activity.findViewById(R.id.photosGridView);
    }

    @Test
    public void listsSavedPicturesNewestFirstWithThumbnails() throws Exception {
        jpeg("20240101_000001.jpg", 200, 100);
        jpeg("20240102_000001.jpg", 120, 160);
        MyCreationActivity creations = open(true);
        GridView grid = grid(creations);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, creations.findViewById(R.id.novideoimage).getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        // The file with the later date in its name is expected at position 0, so the list runs
        // newest first.
        assertEquals(new File(folder, "20240102_000001.jpg").getPath(), SavedImages.imagePaths.get(0));
        ImageView thumbnail = grid.getChildAt(0).findViewById(R.id.imgIcon);
        // The thumbnail is expected to arrive asynchronously, so this polls up to 300 rounds of a
        // 10 ms sleep plus a main-looper idle, about 3 seconds, before asserting.
        for (int i = 0; i < 300 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(thumbnail.getDrawable());
        creations.findViewById(R.id.icBack).performClick();
        assertTrue(creations.isFinishing());
    }

    @Test
    public void thumbnailTapPreviewsItsPictureAlsoInAReusedCell() throws Exception {
        jpeg("20240101_000001.jpg", 200, 100);
        jpeg("20240102_000001.jpg", 120, 160);
        GridView grid = grid(open(true));
        View cell = null;
        for (int position : new int[]{0, 1}) {
            // Passing the previous cell back as the convertView checks that a reused cell previews
            // the picture for its new position and not for its old one.
            cell = grid.getAdapter().getView(position, cell, grid);
            cell.findViewById(R.id.imgIcon).performClick();
            ImageView preview = ShadowDialog.getLatestDialog().findViewById(R.id.imgDisplay);
            // Position 0 is the newer 120x160 picture and position 1 is the older 200x100 one, so
            // the preview widths should be 120 and then 200.
            assertEquals(position == 0 ? 120 : 200, preview.getDrawable().getIntrinsicWidth());
        }
    }

    @Test
    public void shareSendsThatFile() throws Exception {
        File older = jpeg("20240101_000001.jpg", 200, 100);
        jpeg("20240102_000001.jpg", 120, 160);
        MyCreationActivity creations = open(true);
        GridView grid = grid(creations);
        // Position 1 holds the older file, so its share button must send that file's bytes.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.imgShare).performClick();
        Intent send = shadowOf(creations).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The stream URI is read back through the content resolver and compared byte for byte with
        // the file on disk.
        try (InputStream in = creations.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(Files.readAllBytes(older.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void deleteAsksThenRemovesFileAndCellOrKeepsThem() throws Exception {
        jpeg("20240101_000001.jpg", 200, 100);
        jpeg("20240102_000001.jpg", 120, 160);
        GridView grid = grid(open(true));
        int[] answers = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_POSITIVE};
        for (int answer : answers) {
            // Each round targets the last cell. With two files, the negative answer keeps the
            // count at 2, the first positive answer drops it to 1, and the second drops it to 0.
            int last = grid.getAdapter().getCount() - 1;
            File shown = new File(SavedImages.imagePaths.get(last));
            grid.getAdapter().getView(last, null, grid).findViewById(R.id.imgDelete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // A negative answer must leave both the cell and the file in place; a positive answer
            // must remove both.
            assertEquals(answer == DialogInterface.BUTTON_NEGATIVE ? last + 1 : last, grid.getAdapter().getCount());
            assertEquals(answer == DialogInterface.BUTTON_NEGATIVE, shown.exists());
        }
        // Deleting the last picture shows the empty-list toast exactly once over the three rounds.
        assertEquals("No Image Found..", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void listsOnlyJpegAndPngFilesOver1Kb() throws Exception {
        // A 1024-byte file is left out while a 1025-byte one is kept, so the size limit is
        // strictly greater than 1 KB.
        bytes("a.jpg", 1024);
        bytes("b.jpg", 1025);
        bytes("c.png", 2000);
        bytes("d.jpeg", 2000);
        bytes("e.gif", 2000);
        bytes("f.txt", 2000);
        open(true);
        String dir = folder.getPath() + "/";
        // Only the jpg, png and jpeg files over the limit remain; the expected order d, c, b is
        // the reverse of both their names and the order they were written.
        assertEquals(Arrays.asList(dir + "d.jpeg", dir + "c.png", dir + "b.jpg"), SavedImages.imagePaths);
    }

    @Test
    public void emptyFolderOrDeniedPermissionShowsTheEmptyImage() throws Exception {
        // With nothing in the folder, the empty-state image shows even though permission was
        // granted.
        assertEquals(View.VISIBLE, open(true).findViewById(R.id.novideoimage).getVisibility());
        jpeg("20240101_000001.jpg", 200, 100);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ);
        // A picture now exists, but the permission is denied, so the grid must stay empty.
        MyCreationActivity creations = open(false);
        assertEquals(View.VISIBLE, creations.findViewById(R.id.novideoimage).getVisibility());
        assertEquals(0, grid(creations).getAdapter().getCount());
        // open() already took the first request; a second request with the same code 5 is expected
        // after the denial.
        assertEquals(5, shadowOf(creations).getNextStartedActivityForResult().requestCode); // asked again
    }
}
