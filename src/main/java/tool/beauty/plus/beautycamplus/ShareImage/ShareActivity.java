/*
 * Shows the saved edited image and shares it through ACTION_SEND intents. One click handler serves
 * every button: it builds an image intent carrying share text and a stream Uri, then sends it to a
 * fixed app package, opens a chooser, or goes home. The preview and shared file both come from
 * static fields on BeautyActivity, so those must hold the image when this screen is used. Back and
 * home both restart SelectBeautyImage with the same flags and then show an interstitial ad.
 */
package tool.beauty.plus.beautycamplus.ShareImage;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import app.saved.SavedImages;

import com.elvalia.beautylib.BeautyActivity;

import java.io.File;

import tool.beauty.plus.beautycamplus.R;
import tool.beauty.plus.beautycamplus.beauty.SelectBeautyImage;
import tool.beauty.plus.beautycamplus.ui.BaseActivity;
import tool.beauty.plus.beautycamplus.ui.MyApplication;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    private ImageView homeButton;
    private ImageView moreButton;
    private ImageView shareImageView;
    private ImageView facebookButton;
    private ImageView twitterButton;
    private ImageView instagramButton;
    private ImageView whatsappButton;

    @Override
    public void onBackPressed() {
        // Same navigation as the home button: back does not return to the previous screen but
        // restarts the selection screen.
        Intent intent = new Intent(this, SelectBeautyImage.class);
        intent.setFlags(268468224);
        startActivity(intent);
        showInterstitialAd();
    }

    @Override
    public void onClick(View view) {
        // The share intent is built before the switch so every share branch reuses it. The home
        // and default branches ignore it.
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/*");
        intent.putExtra("android.intent.extra.TEXT", SavedImages.shareMessage + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
        Uri imageUri;
        // On API 23 and above, FileProvider gives a content Uri, whose authority must match the
        // provider declared for the app. Older versions get a plain file Uri for the same path.
        if (Build.VERSION.SDK_INT >= 23) {
            imageUri = FileProvider.getUriForFile(this, "tool.beauty.plus.beautycamplus.provider", new File(BeautyActivity.savedImagePath));
        } else {
            imageUri = Uri.fromFile(new File(BeautyActivity.savedImagePath));
        }
        intent.putExtra("android.intent.extra.STREAM", imageUri);
        switch (view.getId()) {
            // setPackage restricts delivery to one app. If it is not installed, startActivity
            // throws ActivityNotFoundException, which the catch turns into a toast. The other
            // package branches follow the same pattern.
            case R.id.ivFacebook:
                try {
                    intent.setPackage("com.facebook.katana");
                    startActivity(intent);
                    return;
                } catch (Exception e) {
                    Toast.makeText(this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.ivInsta:
                try {
                    intent.setPackage("com.instagram.android");
                    startActivity(intent);
                    return;
                } catch (Exception e2) {
                    Toast.makeText(this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                    return;
                }
            // No package is set here, so the chooser lists every app that accepts an image SEND
            // intent.
            case R.id.ivMore:
                startActivity(Intent.createChooser(intent, "Share Image using"));
                return;
            case R.id.ivTwitter:
                try {
                    intent.setPackage("com.twitter.android");
                    startActivity(intent);
                    return;
                } catch (Exception e3) {
                    Toast.makeText(this, "Twitter doesn't installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.ivWhatsapp:
                try {
                    intent.setPackage("com.whatsapp");
                    startActivity(intent);
                    return;
                } catch (Exception e4) {
                    Toast.makeText(this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                    return;
                }
            // Uses its own intent, not the share intent built above.
            case R.id.icHome:
                Intent homeIntent = new Intent(this, SelectBeautyImage.class);
                homeIntent.setFlags(268468224);
                startActivity(homeIntent);
                showInterstitialAd();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Interstitial and native ads are set up before the views are looked up, so both
        // navigation paths can show the interstitial.
        initInterstitialAd("home clk", true, false, null);
        initToolbar();
        MyApplication.loadNativeAd(this, (FrameLayout) findViewById(R.id.adMobView), "save bottom", R.layout.fb_ad_unit_big);
        this.homeButton = (ImageView) findViewById(R.id.icHome);
        this.homeButton.setOnClickListener(this);
        // The preview view gets no click listener; only the six buttons route to onClick.
        this.shareImageView = (ImageView) findViewById(R.id.main_share_image);
        this.moreButton = (ImageView) findViewById(R.id.ivMore);
        this.moreButton.setOnClickListener(this);
        this.facebookButton = (ImageView) findViewById(R.id.ivFacebook);
        this.facebookButton.setOnClickListener(this);
        this.twitterButton = (ImageView) findViewById(R.id.ivTwitter);
        this.twitterButton.setOnClickListener(this);
        this.instagramButton = (ImageView) findViewById(R.id.ivInsta);
        this.instagramButton.setOnClickListener(this);
        this.whatsappButton = (ImageView) findViewById(R.id.ivWhatsapp);
        this.whatsappButton.setOnClickListener(this);
        // The preview is set only when BeautyActivity.savedBitmap is non-null. Otherwise the
        // layout's own image stays.
        if (BeautyActivity.savedBitmap != null) {
            this.shareImageView.setImageBitmap(BeautyActivity.savedBitmap);
        }
    }
}
