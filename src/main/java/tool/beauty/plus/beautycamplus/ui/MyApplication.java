package tool.beauty.plus.beautycamplus.ui;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

/**
 * The application. Its static ad methods are stand-ins for the ad service.
 */
public class MyApplication extends Application {

    // Stand-in for the ad service: shows the given placeholder layout in the container (no network).
    public static void showNativeAd(Activity activity, FrameLayout container, String placement, int layoutId) {
        // Inflating with attachToRoot true adds the layout as a child of the container; placement
        // does not change what is shown.
        activity.getLayoutInflater().inflate(layoutId, container, true);
    }

    // Stand-in for the ad service: shows no banner (no network).
    public static void showBannerAd(Activity activity, FrameLayout container, String placement) {
    }

    // Stand-in for the ad service: shows the given placeholder layout in the container, as showNativeAd.
    public static void loadNativeAd(Activity activity, FrameLayout container, String placement, int layoutId) {
        // Loading shows the layout at once, so a later show call adds a second copy.
        showNativeAd(activity, container, placement, layoutId);
    }
}
