/*
 * Robolectric tests for the start screen. One checks that the manifest's launcher is
 * SelectBeautyImage, with both buttons laid out and exactly one child in the ad slot. The other
 * starts the screen twice, checks a launch count stored in default SharedPreferences, and checks
 * the two-press back exit. Both tests build activities through start, which runs setup and then
 * drains the main looper.
 */
package tool.beauty.plus.beautycamplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import tool.beauty.plus.beautycamplus.beauty.SelectBeautyImage;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    private static Activity start(Class<? extends Activity> type) {
        Activity a = Robolectric.buildActivity(type, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Draining runs tasks posted during onCreate and onResume, so later view and preference
        // checks see their effects.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Issue 2: the manifest's launcher is SelectBeautyImage and it lays out its two buttons and the ad slot. */
    @Test
    public void launcherOpensWithItsLayout() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        assertEquals(SelectBeautyImage.class.getName(), name);
        Activity a = start(Class.forName(name).asSubclass(Activity.class));
        for (int id : new int[]{R.id.colmir_mirror, R.id.colmir_collage}) {
            View b = a.findViewById(id);
            // isShown requires the view and all its ancestors to be visible, and the positive
            // sizes show that layout gave it real bounds.
            assertTrue(b.isShown() && b.getWidth() > 0 && b.getHeight() > 0);
        }
        // The cast throws if fb_native_ad is not a ViewGroup, and the count must be exactly one.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.fb_native_ad)).getChildCount());
    }

    /** Job 1: each start is counted; the first back only shows the hint, the second closes the screen. */
    @Test
    public void startScreenCountsLaunchesAndExitsOnSecondBack() {
        start(SelectBeautyImage.class);
        // Default SharedPreferences persist across both activity instances within this test, so
        // two starts must leave the stored counter at 2.
        Activity a = start(SelectBeautyImage.class);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(a).getInt("colmir_show_case_index", 0));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // The toast text must match exactly, and the screen must still be open after the first
        // press.
        assertEquals("Click Back Again to Exit", ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
