package tool.beauty.plus.beautycamplus.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: the interstitial-ad calls they make and the toolbar setup.
 */
public class BaseActivity extends AppCompatActivity {

    // Stand-in for the ad service: prepares nothing (no network).
    protected void initInterstitialAd(String event, boolean flag1, boolean flag2, Object listener) {
    }

    // Stand-in for the ad service: loads nothing (no network).
    protected void loadInterstitialAd() {
    }

    // Stand-in for the ad service: shows nothing (no network).
    protected void showInterstitialAd() {
    }

    // The toolbar setup: the one screen that calls it (share) has no toolbar in its layout.
    protected void initToolbar() {
    }
}
