package tool.beauty.plus.beautycamplus.ui;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import tool.beauty.plus.beautycamplus.R;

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

    /**
     * Uses the layout's toolbar, when it has one, as the action bar, without the title.
     */
    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }
}
