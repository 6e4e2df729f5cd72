/*
 * Tests SelectBeautyImage, the screen from which photos reach CropActivity, either picked from the
 * gallery or received from another app. The gallery path is followed step by step: a mirror-button
 * click, the write-storage permission request with code 101 (denied, granted, or preceded by a
 * rationale dialog), the ACTION_PICK intent, and the picked file forwarded to the crop screen. The
 * received path starts the screen with a SEND or EDIT intent and expects it to go straight to the
 * crop screen. Small helpers build the screen, write a 120x60 PNG, answer the permission request
 * and check the intent sent to CropActivity.
 */
package tool.beauty.plus.beautycamplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import app.memory.ImageSizeUtils;
import tool.beauty.plus.beautycamplus.activity.CropActivity;
import tool.beauty.plus.beautycamplus.beauty.SelectBeautyImage;

@RunWith(RobolectricTestRunner.class)
public class PickPhotoTest {
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Builds the activity, then idles the main looper so that work posted during creation, such as
     * handling the starting intent, has run before the test inspects it.
     */
    private static SelectBeautyImage start(Intent intent) {
        SelectBeautyImage a = Robolectric.buildActivity(SelectBeautyImage.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Writes a blank 120x60 PNG into the cache directory; its width of 120 lets a later test
     * recognize a copy of it.
     */
    private static File png(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * Confirms the last permission request used code 101 for write storage only, then delivers the
     * answer by calling onRequestPermissionsResult directly, with 0 for granted and -1 for denied
     * as in PackageManager.
     */
    private static void answer(SelectBeautyImage a, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
        shadowOf(a).clearNextStartedActivities(); // the platform's permission screen
        if (grant) {
            // Granting in the shadow application as well keeps any later permission check
            // consistent with the answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        }
        a.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{grant ? 0 : -1});
    }

    private static void assertCrop(Intent crop, String path) {
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(path, crop.getStringExtra("selectedImagePath"));
        // The size limit must equal what ImageSizeUtils computes for these arguments; -1 as the
        // default makes a missing extra fail.
        assertEquals(ImageSizeUtils.computeMaxSampleSize(1, 650f), crop.getIntExtra("MAX_SIZE", -1));
    }

    /** Job 2: mirror button, permission asked and granted, gallery picker, picked file to the crop screen. */
    @Test
    public void pickedPhotoReachesCropScreen() throws Exception {
        SelectBeautyImage a = start(new Intent(Intent.ACTION_MAIN));
        a.findViewById(R.id.colmir_mirror).performClick();
        answer(a, true);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The gallery pick reuses request code 101, the same code as the permission request.
        assertEquals(101, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        File f = png("picked.png");
        // Returns a file URI as the picked photo, and the crop screen must receive that file's
        // plain path.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        assertCrop(shadowOf(a).getNextStartedActivity(), f.getPath());
    }

    /** A denied permission starts nothing; a cancelled pick opens no crop screen. */
    @Test
    public void deniedPermissionOrCancelledPickStartsNothing() throws Exception {
        SelectBeautyImage a = start(new Intent(Intent.ACTION_MAIN));
        a.findViewById(R.id.colmir_mirror).performClick();
        answer(a, false);
        // After a denial nothing may start, not even the picker.
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // With the permission already granted, the click goes straight to the picker with no new
        // request.
        a.findViewById(R.id.colmir_mirror).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The picker intent was started; clearing the queue lets the next check see only what the
        // cancelled result starts.
        shadowOf(a).clearNextStartedActivities();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(a).getNextStartedActivity());
        // A granted answer to a gallery panel's code, with no panel, starts nothing either.
        a.onRequestPermissionsResult(112, new String[]{WRITE}, new int[]{0});
        // Code 112 is answered here with no panel open, to check that a granted result under that
        // code alone opens nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** When the platform asks for a rationale, the dialog explains and its button asks again with the same code. */
    @Test
    public void rationaleDialogRetriesTheSameRequest() throws Exception {
        SelectBeautyImage a = start(new Intent(Intent.ACTION_MAIN));
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        a.findViewById(R.id.colmir_mirror).performClick();
        // While the rationale is pending, no permission request has been made yet.
        assertNull(shadowOf(a).getLastRequestedPermission());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.permission_education_message),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button posts the new request, so the looper is idled before answer() reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        answer(a, true);
        assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
    }

    /** Without a gallery app the picker cannot start: a toast says so. */
    @Test
    public void noGalleryAppShowsToast() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // With activity checking on, starting an intent that no installed activity resolves throws
        // ActivityNotFoundException, which the screen is expected to turn into the no-gallery
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SelectBeautyImage a = start(new Intent(Intent.ACTION_MAIN));
        a.findViewById(R.id.colmir_mirror).performClick();
        assertEquals(a.getString(R.string.save_image_lib_no_gallery), ShadowToast.getTextOfLatestToast());
    }

    /** Job 3: an image shared (SEND, content stream) or opened for editing (EDIT, file data) goes to the crop screen. */
    @Test
    public void receivedPhotoReachesCropScreen() throws Exception {
        File f = png("shared.png");
        Uri content = Uri.parse("content://media/external/images/media/9");
        // Registers the PNG's bytes behind a content URI so the screen can read the shared stream
        // as if it came from a media provider.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(content, new FileInputStream(f));
        SelectBeautyImage sent = start(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, content));
        Intent crop = shadowOf(sent).getNextStartedActivity();
        // A shared stream has no file path, so the path is taken from the intent itself; only the
        // target activity and the size limit are checked here.
        assertCrop(crop, crop.getStringExtra("selectedImagePath"));
        // Decoding the forwarded path and finding a width of 120 shows that the stream was copied
        // into a readable image file.
        assertEquals(120, BitmapFactory.decodeFile(crop.getStringExtra("selectedImagePath")).getWidth());
        SelectBeautyImage edited = start(new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(f), "image/png"));
        // An EDIT intent with a file URI passes the file's own path through unchanged.
        assertCrop(shadowOf(edited).getNextStartedActivity(), f.getPath());
    }

    /** A share that cannot be read opens nothing; a screen recreated after a share does not import it again. */
    @Test
    public void unreadableOrRepeatedShareOpensNoCropScreen() throws Exception {
        Uri missing = Uri.parse("content://media/external/images/media/404");
        // No stream is registered for this URI, so the read fails and no crop screen may open.
        SelectBeautyImage a = start(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, missing));
        assertNull(shadowOf(a).getNextStartedActivity());
        ActivityController<SelectBeautyImage> shared = Robolectric.buildActivity(SelectBeautyImage.class,
                new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png("again.png")))).setup();
        assertNotNull(shadowOf(shared.get()).getNextStartedActivity());
        // Recreating keeps the same SEND intent; the new instance must not import the picture and
        // open the crop screen a second time.
        shared.recreate();
        assertNull(shadowOf(shared.get()).getNextStartedActivity());
    }
}
