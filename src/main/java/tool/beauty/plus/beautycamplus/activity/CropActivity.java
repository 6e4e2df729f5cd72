/*
 * Screen that loads a picture from a file path passed in the intent and lets the user pick a crop
 * ratio or rotate it in a CropImageView. On confirmation it stores the cropped bitmap in the
 * static resultBitmap and opens BeautyActivity. onCreate must run first: it binds every control to
 * onClick and fills the view, and onClick then acts on the clicked view's id. When BeautyActivity
 * returns RESULT_OK for request 11, onActivityResult passes RESULT_OK on and closes this screen
 * too, so the chain of screens unwinds. Failures during setup and in each click action are caught
 * and ignored.
 */
package tool.beauty.plus.beautycamplus.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bitmap.BitmapDecoder;

import com.isseiaoki.simplecropview.CropImageView;
import com.elvalia.beautylib.BeautyActivity;

import tool.beauty.plus.beautycamplus.R;
import tool.beauty.plus.beautycamplus.ui.BaseActivity;
import tool.beauty.plus.beautycamplus.ui.MyApplication;

public class CropActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The decoded source image, replaced by the cropped image when cropping is done.
     */
    public static Bitmap resultBitmap;
    /**
     * Set up in onCreate, and every crop and rotate action goes through it. If the lookup failed
     * it stays null, and the caught exception turns each of those clicks into a no-op.
     */
    private CropImageView cropImageView;
    /**
     * Decoded copy of the input image, also placed in resultBitmap until a crop replaces it.
     */
    private Bitmap sourceBitmap;
    private LinearLayout freeRatioLayout, originalRatioLayout, ratio1x1Layout, ratio3x4Layout, ratio4x3Layout, ratio4x6Layout, ratio6x4Layout, ratio9x16Layout, ratio16x9Layout;
    private ImageView doneButton, cancelButton, rotateLeftButton, rotateRightButton;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 11, started from the done button, is acted on. A cancelled or other result
        // leaves this screen open so the user can crop again.
        if (resultCode == RESULT_OK && requestCode == 11) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
    // The clicked view's id picks the action, and if reading it fails the click is dropped.
    int id;
    try {
        id = view.getId();
    } catch (Error | Exception ignored) {
        return;
    }
    switch (id) {
        case R.id.buttonCancel:
            try {
                finish();
            } catch (Error | Exception ignored) {
            }
            return;
        case R.id.buttonDone:
            try {
                // The crop is taken from the frame as currently set and overwrites the decoded
                // source in resultBitmap, since the intent below carries no extras.
                resultBitmap = this.cropImageView.getCroppedBitmap();
                // Request code 11 is handled in onActivityResult
                startActivityForResult(new Intent(this, BeautyActivity.class), 11);
                // The ad is shown right after the editor is started. If getCroppedBitmap throws,
                // neither the editor nor the ad is reached.
                showInterstitialAd();
            } catch (Error | Exception ignored) {
            }
            return;
        case R.id.buttonRotateLeft:
            try {
                cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
            } catch (Error | Exception ignored) {
            }
            return;
        case R.id.buttonRotateRight:
            try {
                cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
            } catch (Error | Exception ignored) {
            }
            return;
        // Each ratio control switches the crop frame's aspect, and the latest click wins.
        case R.id.lll_16_9:
            try {
                this.cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
            } catch (Error | Exception ignored) {
            }
            return;
        case R.id.lll_1_1:
            try {
                this.cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
            } catch (Error | Exception ignored) {
            }
            return;
        case R.id.lll_3_4:
            try {
                this.cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
            } catch (Error | Exception ignored) {
            }
            return;
        case R.id.lll_4_3:
            try {
                this.cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
            } catch (Error | Exception ignored) {
            }
            return;
        case R.id.lll_4_6:
            try {
                // 4:6 and 6:4 are set as custom ratios through setCustomRatio, since they are not
                // CropMode constants.
                this.cropImageView.setCustomRatio(4, 6);
            } catch (Error | Exception ignored) {
            }
            return;
        case R.id.lll_6_4:
            try {
                this.cropImageView.setCustomRatio(6, 4);
            } catch (Error | Exception ignored) {
            }
            return;
        case R.id.lll_9_16:
            try {
                this.cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
            } catch (Error | Exception ignored) {
            }
            return;
        case R.id.lll_Original:
            try {
                // FIT_IMAGE ties the frame to the image's own aspect, e.g. a 4000x3000 photo gives
                // a 4:3 frame.
                this.cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
            } catch (Error | Exception ignored) {
            }
            return;
        case R.id.lll_free:
            try {
                this.cropImageView.setCropMode(CropImageView.CropMode.FREE);
                return;
            } catch (Error | Exception ignored) {
                return;
            }
        // Ids not listed above are ignored.
        default:
    }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);
        // Ads are set up outside the try block, so they run even when the image cannot be loaded.
        initInterstitialAd("Crop done", true, false, null);
        loadInterstitialAd();
        MyApplication.showBannerAd(this, (FrameLayout) findViewById(R.id.adMobView), "Crop bottom");
        // All view lookups and the decoding share one try block, so the first failure skips every
        // later step. For example, a missing extras bundle throws only at the decode line, leaving
        // the listeners attached but no image shown.
        try {
            this.cropImageView = (CropImageView) findViewById(R.id.cropImageView);
            this.freeRatioLayout = (LinearLayout) findViewById(R.id.lll_free);
            this.freeRatioLayout.setOnClickListener(this);
            this.originalRatioLayout = (LinearLayout) findViewById(R.id.lll_Original);
            this.originalRatioLayout.setOnClickListener(this);
            this.ratio1x1Layout = (LinearLayout) findViewById(R.id.lll_1_1);
            this.ratio1x1Layout.setOnClickListener(this);
            this.ratio3x4Layout = (LinearLayout) findViewById(R.id.lll_3_4);
            this.ratio3x4Layout.setOnClickListener(this);
            this.ratio4x3Layout = (LinearLayout) findViewById(R.id.lll_4_3);
            this.ratio4x3Layout.setOnClickListener(this);
            this.ratio4x6Layout = (LinearLayout) findViewById(R.id.lll_4_6);
            this.ratio4x6Layout.setOnClickListener(this);
            this.ratio6x4Layout = (LinearLayout) findViewById(R.id.lll_6_4);
            this.ratio6x4Layout.setOnClickListener(this);
            this.ratio9x16Layout = (LinearLayout) findViewById(R.id.lll_9_16);
            this.ratio9x16Layout.setOnClickListener(this);
            this.ratio16x9Layout = (LinearLayout) findViewById(R.id.lll_16_9);
            this.ratio16x9Layout.setOnClickListener(this);
            // Free cropping is the starting mode, matching the lll_free option.
            this.cropImageView.setCropMode(CropImageView.CropMode.FREE);
            this.doneButton = (ImageView) findViewById(R.id.buttonDone);
            this.doneButton.setOnClickListener(this);
            this.cancelButton = (ImageView) findViewById(R.id.buttonCancel);
            this.cancelButton.setOnClickListener(this);
            this.rotateLeftButton = (ImageView) findViewById(R.id.buttonRotateLeft);
            this.rotateLeftButton.setOnClickListener(this);
            this.rotateRightButton = (ImageView) findViewById(R.id.buttonRotateRight);
            this.rotateRightButton.setOnClickListener(this);
            // Decode the selected image, limited to the size passed by the caller
            Bundle extras = getIntent().getExtras();
            // MAX_SIZE comes from the caller and bounds the decoded image. A missing key makes
            // getInt return 0.
            this.sourceBitmap = BitmapDecoder.decodeBitmap(extras.getString("selectedImagePath"), extras.getInt("MAX_SIZE"));
            // resultBitmap holds the uncropped image until the done button replaces it.
            resultBitmap = this.sourceBitmap;
            // The bitmap is set only when the view holds none yet, so an image already in the view
            // is kept.
            if (this.cropImageView.getImageBitmap() == null) {
                this.cropImageView.setImageBitmap(resultBitmap);
            }
        } catch (Error | Exception ignored) {
        }
    }
}
