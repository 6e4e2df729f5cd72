/*
 * Checks the share screen that follows a save in the editor. Before each test, a 4-byte file is
 * written under the saved-images folder and its path, with an 8x6 bitmap, is placed in
 * BeautyActivity's static fields, which ShareActivity is expected to read when it is set up. The
 * tests check that the bitmap is shown, that the more button and each app button send the saved
 * file as a content URI with the share message, and that the home button and back both restart
 * SelectBeautyImage in a fresh task.
 */
package tool.beauty.plus.beautycamplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;
import app.saved.SavedImages;
import com.elvalia.beautylib.BeautyActivity;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import tool.beauty.plus.beautycamplus.ShareImage.ShareActivity;
import tool.beauty.plus.beautycamplus.beauty.SelectBeautyImage;

/** Job 5: the share screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File saved;
    private ShareActivity share;

    @Before
    public void openWithSavedPicture() throws Exception {
        // Clears FileProvider's static root cache through reflection, so that content URIs are
        // built for this test's storage.
        Field cache = FileProvider.class.getDeclaredField("sCache"); // roots of an earlier test's storage
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        saved = new File(Environment.getExternalStorageDirectory(), SavedImages.folderName + "/20240101_101010.jpg");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), new byte[]{1, 2, 3, 4});
        // ShareActivity takes its picture from these static fields, so they must be set before the
        // activity is built.
        BeautyActivity.savedImagePath = saved.getPath();
        BeautyActivity.savedBitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        share = Robolectric.buildActivity(ShareActivity.class).setup().get();
    }

    private void assertSendsSavedFile(Intent send) throws Exception {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(SavedImages.shareMessage));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Reading through the content resolver shows that the URI resolves to the saved file and
        // not only that it is well formed.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(saved.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void showsThePictureSharesItThroughAChooserAndGoesHome() throws Exception {
        ImageView shown = share.findViewById(R.id.main_share_image);
        // The ImageView must hold the very bitmap instance from BeautyActivity, not a copy.
        assertSame(BeautyActivity.savedBitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());
        share.findViewById(R.id.ivMore).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSendsSavedFile(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        share.findViewById(R.id.icHome).performClick();
        share.onBackPressed();
        // The home click and back each start one activity; the loop takes them in order and checks
        // both for the home screen with NEW_TASK and CLEAR_TASK, which are expected to drop the
        // screens above it.
        for (int i = 0; i < 2; i++) {
            Intent home = shadowOf(share).getNextStartedActivity();
            assertEquals(SelectBeautyImage.class.getName(), home.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        }
    }

    @Test
    public void eachAppButtonSendsToItsAppOrSaysItIsMissing() throws Exception {
        // With activity checking on, a SEND aimed at a package that has no resolving activity
        // fails, which the screen is expected to report as a toast.
        shadowOf(app).checkActivities(true);
        Object[][] buttons = {{R.id.ivFacebook, "com.facebook.katana", "Facebook"},
                {R.id.ivInsta, "com.instagram.android", "Instagram"},
                {R.id.ivTwitter, "com.twitter.android", "Twitter"}, {R.id.ivWhatsapp, "com.whatsapp", "WhatsApp"}};
        for (Object[] button : buttons) {
            String pkg = (String) button[1];
            share.findViewById((Integer) button[0]).performClick();
            // The toast text is built from the third entry of each row.
            assertEquals(button[2] + " doesn't installed", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(share).getNextStartedActivity());
            ResolveInfo target = new ResolveInfo();
            target.activityInfo = new ActivityInfo();
            target.activityInfo.packageName = pkg;
            target.activityInfo.name = pkg + ".Share";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(pkg), target);
            share.findViewById((Integer) button[0]).performClick();
            Intent sent = shadowOf(share).getNextStartedActivity();
            // The sent intent must be aimed at exactly that package and carry the saved file like
            // the chooser path does.
            assertEquals(pkg, sent.getPackage());
            assertSendsSavedFile(sent);
        }
    }
}
