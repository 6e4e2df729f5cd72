/*
 * Start screen built on PhotoActivity. One control opens the gallery picker with code 101 and
 * another opens MyCreationActivity. Once a picture is chosen, onPhotoSelected sends its path and a
 * size limit to CropActivity. Interstitial and native ads are set up in onCreate and shown after
 * these navigations, and the back button needs two presses to leave.
 */
package tool.beauty.plus.beautycamplus.beauty;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import toast.AdConstants;
import toast.AppToast;
import toast.ToastColor;

import app.memory.ImageSizeUtils;

import com.elvalia.beautylib.AssetFileInitializer;

import tool.beauty.plus.beautycamplus.R;
import tool.beauty.plus.beautycamplus.activity.CropActivity;
import tool.beauty.plus.beautycamplus.activity.MyCreationActivity;
import tool.beauty.plus.beautycamplus.photoactivity.PhotoActivity;
import tool.beauty.plus.beautycamplus.ui.MyApplication;

public class SelectBeautyImage extends PhotoActivity {
    private int[] launcherIcons = new int[]{R.mipmap.ic_launcher_foreground};

    /**
     * Set on the first back press and not cleared anywhere in this class, so any later press
     * exits, however much later it comes.
     */
    private boolean backPressedOnce = false;
    private FrameLayout adContainer;

    @Override
    protected final void onPhotoSelected() {
        // Passed on as MAX_SIZE, which CropActivity gives to BitmapDecoder.decodeBitmap as the
        // bound for the decoded image.
        final int maxSize = ImageSizeUtils.computeMaxSampleSize(1, 650.0F);
        final Intent intent = new Intent(this.getApplicationContext(), CropActivity.class);
        // picker.imagePath is inherited from PhotoActivity and names the file the user chose.
        intent.putExtra("selectedImagePath", picker.imagePath);
        intent.putExtra("isSession", false);
        intent.putExtra("MAX_SIZE", maxSize);
        ImageSizeUtils.init();
        this.startActivity(intent);
        showInterstitialAd();
    }

    @Override
    public void myClickHandler(View view) {
        int id = view.getId();
        if (id == R.id.colmir_mirror) {
            pickImageFromGallery(101);
        } else if (id == R.id.colmir_collage) {
            startActivity(new Intent(this, MyCreationActivity.class));
            showInterstitialAd();
        }
    }

    @Override
    @TargetApi(23)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 closes this screen. The gallery pick uses 101, and CropActivity is
        // started without asking for a result.
        if (resultCode == RESULT_OK && requestCode == 2) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Exits on the second back press; the first one only shows a hint.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }

        backPressedOnce = true;
        AppToast.init(this, null);
        AppToast.setColor(ToastColor.BACKGROUND, Color.BLACK);
        AppToast.setText("Click Back Again to Exit");
        AppToast.setStyle(AdConstants.DEFAULT);
        AppToast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new AssetFileInitializer(this);
        // Window features are requested before super.onCreate because Android accepts
        // requestWindowFeature only before content is added.
        this.requestWindowFeature(1);
        this.getWindow().setFlags(1024, 1024);
        super.onCreate(savedInstanceState);

        initInterstitialAd("img pic", true, false, null);

        loadInterstitialAd();

        initInterstitialAd("mycreation clk", true, false, null);

        loadInterstitialAd();

        adContainer = (FrameLayout) findViewById(R.id.fb_native_ad);
        MyApplication.showNativeAd(this, adContainer, "splash top", R.layout.fb_ad_unit);
    }
}
