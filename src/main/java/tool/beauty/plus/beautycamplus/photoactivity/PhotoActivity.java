/*
 * Base activity that obtains a photo for a subclass and ends by calling the subclass's
 * onPhotoSelected. The photo can come from the gallery, the camera, a crop screen or an incoming
 * EDIT or SEND intent. Requests go out through startActivityForResult and come back to
 * onActivityResult, where the request code picks the branch. Gallery codes hand the data to the
 * ImagePicker, whose PickerCallback then calls onPhotoSelected; camera codes check the fixed
 * capture file from getCameraImageUri themselves. When permission to write to external storage is
 * missing, the request code is carried through the permission request, and
 * onRequestPermissionsResult restarts the pick or capture with that same code.
 */
package tool.beauty.plus.beautycamplus.photoactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

import config.AppConfig;
import imagepicker.ImagePicker;
import app.memory.ImageSizeUtils;
import tool.beauty.plus.beautycamplus.R;
import tool.beauty.plus.beautycamplus.gallerylib.GalleryFragment;
import tool.beauty.plus.beautycamplus.ui.BaseActivity;

@SuppressLint("NewApi")
public abstract class PhotoActivity extends BaseActivity {
    /**
     * Both point to this activity itself; PermissionRetryListener reaches the activity through the
     * public activity field.
     */
    public Activity activity = this;
    public Context context = this;
    /**
     * Created in onCreate, created again in onActivityResult if still null, and released in
     * onDestroy.
     */
    public ImagePicker picker;
    /**
     * Path of the edited image after an OK request 110, or the camera file path after request 55.
     */
    private String resultPath;
    /**
     * Set to the fixed camera file URI whenever a camera result is accepted.
     */
    private Uri imageUri;
    /**
     * Code of the last result accepted. It starts at 102, and a request 110 first sets it to 106,
     * then to 110 only when the result is OK.
     */
    private int pendingRequest = 102;
    boolean isProcessing = false;
    /**
     * Sets isProcessing back to false each time it runs.
     */
    private final Runnable resetBusyRunnable = new ResetBusyRunnable(this);
    /**
     * Set on every activity result and cleared at the next onStart.
     */
    private boolean resultPending = false;
    /**
     * Same object as activity; used as the target of the permission checks and requests.
     */
    private Activity hostActivity = this;
    /**
     * Drives onBackPressed and receives the gallery options in onRequestPermissionsResult.
     */
    private GalleryFragment galleryFragment;

    static {
        PhotoActivity.class.getSimpleName();
    }

    /**
     * Returns true only when permission to write to external storage is already granted (a
     * checkSelfPermission result of 0). Otherwise it either shows the rationale dialog or asks the
     * system directly, and returns false. The answer arrives later in onRequestPermissionsResult
     * under the same requestCode, so callers must stop and wait rather than go on.
     */
    private boolean checkWriteStoragePermission(int requestCode) {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this.hostActivity,
                "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this.hostActivity,
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionRationale(requestCode);
                return false;
            } else {
                android.support.v4.app.ActivityCompat.requestPermissions(this.hostActivity,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * The dialog can't be dismissed with back; its only button, OK, requests the permission again
     * with the same code through PermissionRetryListener.
     */
    private void showPermissionRationale(int requestCode) {
        new AlertDialog.Builder(this.context).setCancelable(false).setTitle(
                R.string.permission_education_title).setMessage(
                R.string.permission_education_message).setPositiveButton(
                android.R.string.ok,
                new PermissionRetryListener(this, requestCode)).show();
    }

    /**
     * Registers a PickerCallback so that picker results lead back to onPhotoSelected.
     */
    private void initPicker() {
        this.picker = new ImagePicker(this);
        this.picker.setListener(new PickerCallback(this));
    }

    /**
     * Every camera capture writes to this one file, pic.jpg at the external storage root, and
     * every camera result reads from it, so each new capture overwrites the last.
     */
    private static Uri getCameraImageUri() {
        return Uri.fromFile(
                new File(Environment.getExternalStorageDirectory(), "pic.jpg"));
    }

    /**
     * Joins the storage root, the directory string and the file name with no separator added, so
     * the two resource strings must carry their own slashes. E.g. a root /sdcard, a directory
     * /app/ and a name crop.jpg give /sdcard/app/crop.jpg.
     */
    private String getCropFilePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + this.context.getResources()
                .getString(R.string.directory)
                + getString(R.string.crop_file_name);
    }

    /**
     * Below API 23 permissions are granted at install time, so the runtime check is skipped.
     * Otherwise a missing permission ends the call here, and onRequestPermissionsResult calls this
     * method again with the same code once the permission is granted.
     */
    public final void pickImageFromGallery(int requestCode) {
        if (Build.VERSION.SDK_INT < 23 || checkWriteStoragePermission(requestCode)) {
            try {
                Intent intent = new Intent("android.intent.action.PICK",
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this.context, getString(R.string.save_image_lib_no_gallery),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public abstract void myClickHandler(View view);

    /**
     * Hook the subclass implements; it is reached from the crop, camera and picker paths once a
     * photo path has been stored on the picker or in resultPath.
     */
    protected abstract void onPhotoSelected();

    /**
     * Routes each returned result by request code. A resultCode other than -1 (RESULT_OK) ends
     * handling for every listed code except 110, which still calls onPhotoSelected.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Marks that a result was received, before any branch can return early.
        this.resultPending = true;
        // Makes sure a picker exists before any branch writes to it or passes it data.
        if (this.picker == null) {
            initPicker();
        }
        // Code 101 hands the data to the picker here, then falls into the else branch below. It
        // matches none of the codes there and returns at the end, so handleIntent runs only once
        // for it.
        if (requestCode == 101) {
            if (resultCode != -1) {
                return;
            }
            this.pendingRequest = 101;
            this.picker.handleIntent(data);
        }
        // Codes 102 to 109 only record themselves in pendingRequest and leave the chain, reaching
        // the handleIntent call at the end of the method.
        if (requestCode == 102) {
            if (resultCode != -1) {
                return;
            }
            this.pendingRequest = 102;
        } else if (requestCode == 103) {
            if (resultCode != -1) {
                return;
            }
            this.pendingRequest = 103;
        } else if (requestCode == 104) {
            if (resultCode != -1) {
                return;
            }
            this.pendingRequest = 104;
        } else if (requestCode == 105) {
            if (resultCode != -1) {
                return;
            }
            this.pendingRequest = 105;
        } else if (requestCode == 106) {
            if (resultCode != -1) {
                return;
            }
            this.pendingRequest = 106;
        } else if (requestCode == 107) {
            if (resultCode != -1) {
                return;
            }
            this.pendingRequest = 107;
        } else if (requestCode == 108) {
            if (resultCode != -1) {
                return;
            }
            this.pendingRequest = 108;
        } else if (requestCode == 109) {
            if (resultCode != -1) {
                return;
            }
            this.pendingRequest = 109;
        } else {
            // 111 is handled like 101 but returns straight after the picker call.
            if (requestCode == 111) {
                if (resultCode != -1) {
                    return;
                }
                this.pendingRequest = 111;
                this.picker.handleIntent(data);
                return;
            }
            // Result from the crop or edit screen. Even a cancelled result calls onPhotoSelected,
            // with pendingRequest left at 106 and croppedPath unchanged.
            if (requestCode == 110) {
                this.pendingRequest = 106;
                if (resultCode == -1) {
                    this.pendingRequest = 110;
                    String returnedPath = null;
                    if (data != null) {
                        // A path returned in the result_path extra wins over the default crop file
                        // path.
                        returnedPath = data.getExtras()
                                .getString("result_path");
                    }
                    this.resultPath = getCropFilePath();
                    if (returnedPath != null) {
                        this.resultPath = returnedPath;
                    }
                    // If the chosen file is missing, the default crop file is tried; if that is
                    // missing too, handling stops without onPhotoSelected. E.g. a returned path
                    // not on disk but a crop file present leaves resultPath at the crop file path.
                    if (!new File(this.resultPath).exists()) {
                        this.resultPath = getCropFilePath();
                        if (!new File(this.resultPath).exists()) {
                            return;
                        }
                    }
                    this.picker.croppedPath = this.resultPath;
                }
                onPhotoSelected();
                return;
            }
            // Camera codes 51 to 59, except 55, all use the fixed capture file. A null result from
            // ImageBoundsReader.readBounds stops handling before onPhotoSelected. Codes 51 and 56
            // leave pendingRequest as it was, while the others store a code first.
            if (requestCode == 51) {
                if (resultCode == -1) {
                    this.imageUri = getCameraImageUri();
                    this.picker.imagePath = this.imageUri.getPath();
                    if (this.picker.imagePath == null || ImageBoundsReader.readBounds(new File(this.picker.imagePath),
                            ImageSizeUtils.computeMaxSampleSize(1, 1500.0f)) == null) {
                        return;
                    }
                    onPhotoSelected();
                    return;
                }
                return;
            }
            if (requestCode == 56) {
                if (resultCode == -1) {
                    this.imageUri = getCameraImageUri();
                    this.picker.imagePath = this.imageUri.getPath();
                    if (this.picker.imagePath == null || ImageBoundsReader.readBounds(new File(this.picker.imagePath),
                            ImageSizeUtils.computeMaxSampleSize(1, 1500.0f)) == null) {
                        return;
                    }
                    onPhotoSelected();
                    return;
                }
                return;
            }
            // Code 55 only stores the capture file path in resultPath and never calls
            // onPhotoSelected.
            if (requestCode == 55) {
                if (resultCode == -1) {
                    this.resultPath = getCameraImageUri().getPath();
                    if (this.resultPath == null) {
                        return;
                    }
                    return;
                }
                return;
            }
            if (requestCode == 57) {
                if (resultCode == -1) {
                    // 57 records 104 rather than its own code.
                    this.pendingRequest = 104;
                    this.imageUri = getCameraImageUri();
                    this.picker.imagePath = this.imageUri.getPath();
                    if (this.picker.imagePath == null || ImageBoundsReader.readBounds(new File(this.picker.imagePath),
                            ImageSizeUtils.computeMaxSampleSize(1, 1500.0f)) == null) {
                        return;
                    }
                    onPhotoSelected();
                    return;
                }
                return;
            }
            // 52, 53, 54, 58 and 59 each record their own code before the same file check.
            if (requestCode == 54) {
                if (resultCode == -1) {
                    this.pendingRequest = 54;
                    this.imageUri = getCameraImageUri();
                    this.picker.imagePath = this.imageUri.getPath();
                    if (this.picker.imagePath == null || ImageBoundsReader.readBounds(new File(this.picker.imagePath),
                            ImageSizeUtils.computeMaxSampleSize(1, 1500.0f)) == null) {
                        return;
                    }
                    onPhotoSelected();
                    return;
                }
                return;
            } else if (requestCode == 53) {
                if (resultCode == -1) {
                    this.pendingRequest = 53;
                    this.imageUri = getCameraImageUri();
                    this.picker.imagePath = this.imageUri.getPath();
                    if (this.picker.imagePath == null || ImageBoundsReader.readBounds(new File(this.picker.imagePath),
                            ImageSizeUtils.computeMaxSampleSize(1, 1500.0f)) == null) {
                        return;
                    }
                    onPhotoSelected();
                    return;
                }
                return;
            } else if (requestCode == 52) {
                if (resultCode == -1) {
                    this.pendingRequest = 52;
                    this.imageUri = getCameraImageUri();
                    this.picker.imagePath = this.imageUri.getPath();
                    if (this.picker.imagePath == null || ImageBoundsReader.readBounds(new File(this.picker.imagePath),
                            ImageSizeUtils.computeMaxSampleSize(1, 1500.0f)) == null) {
                        return;
                    }
                    onPhotoSelected();
                    return;
                }
                return;
            } else if (requestCode == 59) {
                if (resultCode == -1) {
                    this.pendingRequest = 59;
                    this.imageUri = getCameraImageUri();
                    this.picker.imagePath = this.imageUri.getPath();
                    if (this.picker.imagePath == null || ImageBoundsReader.readBounds(new File(this.picker.imagePath),
                            ImageSizeUtils.computeMaxSampleSize(1, 1500.0f)) == null) {
                        return;
                    }
                    onPhotoSelected();
                    return;
                }
                return;
            } else if (requestCode == 58) {
                if (resultCode == -1) {
                    this.pendingRequest = 58;
                    this.imageUri = getCameraImageUri();
                    this.picker.imagePath = this.imageUri.getPath();
                    if (this.picker.imagePath == null || ImageBoundsReader.readBounds(new File(this.picker.imagePath),
                            ImageSizeUtils.computeMaxSampleSize(1, 1500.0f)) == null) {
                        return;
                    }
                    onPhotoSelected();
                    return;
                }
                return;
            }
            // Any code not matched above, 101 included, ends here and returns, so only codes 102
            // to 109 with an OK result reach the final handleIntent.
            String currentPackageName = getPackageName().toLowerCase(Locale.ENGLISH);
            if (!(!currentPackageName.contains("examplestudio") || AppConfig.isPremium || currentPackageName.equals("com.examplestudio.clone.free") || currentPackageName.equals("com.examplestudio.clone") || currentPackageName.equals("com.examplestudio.collage") || currentPackageName.equals("com.examplestudio.colorizer.lite") || currentPackageName.equals("com.examplestudio.colorizer.pro") || currentPackageName.equals("com.examplestudio.colorme") || currentPackageName.equals("com.examplestudio.colorsplasheffect.pro") || currentPackageName.equals("com.examplestudio.copter") || currentPackageName.equals("com.examplestudio.eyecolorchanger") || currentPackageName.equals("com.examplestudio.eyecolorchanger.pro") || currentPackageName.equals("com.examplestudio.hdr.lite") || currentPackageName.equals("com.examplestudio.hdr") || currentPackageName.equals("com.examplestudio.mirror") || currentPackageName.equals("com.examplestudio.mirror.pro") || currentPackageName.equals("com.examplestudio.camera") || currentPackageName.equals("com.examplestudio.hdrcamera") || currentPackageName.equals("com.examplestudio.rush") || currentPackageName.equals("com.examplestudio.tinyplanet") || currentPackageName.equals("com.examplestudio.mirror_collage") || currentPackageName.equals("com.examplestudio.instasquare") || currentPackageName.equals("com.examplestudio.nocrop") || currentPackageName.equals("com.examplestudio.montagenscolagem") || currentPackageName.equals("com.examplestudio.photocollageeditor") || currentPackageName.equals("com.examplestudio.pipcamera") || currentPackageName.equals("com.examplestudio.pip_collage") || currentPackageName.equals("com.examplestudio.beauty_makeover") || currentPackageName.equals("tool.beauty.plus.beautycamplus") || currentPackageName.equals("com.examplestudio.tbt") || currentPackageName.equals("com.examplestudio.faceswap") || currentPackageName.equals("com.examplestudio.collage_layout") || currentPackageName.equals("com.examplestudio.collage_frame") || currentPackageName.equals("com.examplestudio.photo_editor_pro") || currentPackageName.equals("com.examplestudio.makeup") || currentPackageName.equals("com.examplestudio.magazine") || currentPackageName.equals("com.examplestudio.art_filter") || currentPackageName.equals("com.examplestudio.art") || currentPackageName.contains("pro") || currentPackageName.contains("free"))) {
                if (currentPackageName.contains("lite")) {
                }
            }
            return;
        }
        this.picker.handleIntent(data);
    }

    /**
     * Back first closes an open gallery fragment; only when none is open does it finish the
     * activity.
     */
    public void onBackPressed() {
        if (this.galleryFragment == null || !this.galleryFragment.isOpen()) {
            finish();
        } else {
            this.galleryFragment.close();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags are set before super.onCreate and setContentView, since a
        // window feature can't be requested after content is set.
        requestWindowFeature(1);
        getWindow().addFlags(1024);
        super.onCreate(savedInstanceState);
        // The picker must exist before an incoming intent is passed to it below.
        initPicker();
        Intent intent = getIntent();
        String action = intent.getAction();
        // Incoming EDIT or SEND intents are handled only on first creation, so a recreation such
        // as a rotation doesn't load the shared image twice.
        if (savedInstanceState == null) {
            if ("android.intent.action.EDIT".equals(action) || "android.intent.action.SEND".equals(action)) {
                if (this.picker != null) {
                    this.picker.handleIntent(intent);
                }
            }
        }
        setContentView(R.layout.activity_main_select);
        // On API 13 and up the toolbar becomes the support action bar with its title hidden,
        // unless the class lookup fails, in which case the toolbar is hidden instead.
        boolean useSupportToolbar = Build.VERSION.SDK_INT >= 13;
        if (useSupportToolbar) {
            Toolbar toolbar = (Toolbar) findViewById(0);
            if (toolbar != null) {
                try {
                    Class.forName("android.support.v7.view.menu.o");
                } catch (ClassNotFoundException e) {
                    useSupportToolbar = false;
                }
                if (useSupportToolbar) {
                    setSupportActionBar(toolbar);
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                } else {
                    toolbar.setVisibility(View.GONE);
                }
            }
        }
        // Counts every run of onCreate, recreations included; commit writes the value before going
        // on.
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        int value = defaultSharedPreferences.getInt("colmir_show_case_index", 0);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putInt("colmir_show_case_index", value + 1);
        edit.commit();
        // After a recreation the fragment manager restores the gallery fragment, so it is looked
        // up by tag, kept for onBackPressed, and hidden.
        if (savedInstanceState != null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            this.galleryFragment = (GalleryFragment) supportFragmentManager.findFragmentByTag("myFragmentTag");
            if (this.galleryFragment != null) {
                supportFragmentManager.beginTransaction().hide(this.galleryFragment).commit();
            }
        }
    }

    public void onDestroy() {
        // Releases the picker before the activity is torn down.
        if (this.picker != null) {
            this.picker.release();
        }
        super.onDestroy();
    }

    /**
     * Resumes whatever was waiting for storage permission, choosing the action by request code.
     * 112 and 114 to 116 configure the gallery fragment, other codes from 100 to 199 retry
     * pickImageFromGallery, and codes from 50 to 99 start a camera capture. Any other code is
     * ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        boolean printImage;
        boolean googlePhotosPick;
        if (requestCode == 112 || requestCode == 114 || requestCode == 115 || requestCode == 116) {
            // The two flags come straight from the code: 112 sets neither, 114 sets printImage,
            // 115 sets googlePhotosPick and 116 sets both.
            printImage = requestCode == 114 || requestCode == 116;
            googlePhotosPick = requestCode == 115 || requestCode == 116;
            // A grantResults[0] of 0 means granted; a denial or an empty array does nothing.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                // nextRequestCode rebuilds the same code from the flags. E.g. 116 gives both flags
                // true and so 116 again, so a second permission prompt returns here with the same
                // options.
                int nextRequestCode = 112;
                if (printImage && !googlePhotosPick) {
                    nextRequestCode = 114;
                } else if (!printImage && googlePhotosPick) {
                    nextRequestCode = 115;
                } else if (printImage && googlePhotosPick) {
                    nextRequestCode = 116;
                }
                // galleryFragment is set only after a recreation that finds it by its tag.
                if ((Build.VERSION.SDK_INT < 23 || checkWriteStoragePermission(nextRequestCode)) && this.galleryFragment != null) {
                    this.galleryFragment.setPrintImage(printImage);
                    this.galleryFragment.setGooglePhotosPick(googlePhotosPick);
                    this.galleryFragment.setLoading(false);
                    // When googlePhotosPick is false, the selection limit is set to MAX_SELECTION;
                    // otherwise the limit is left as it was.
                    if (!googlePhotosPick) {
                        this.galleryFragment.setMaxSelection(GalleryFragment.MAX_SELECTION);
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        // printImage is reused here to mean the code lies in 100 to 199. 113 and every other code
        // in that range, apart from the four above, retry the gallery pick.
        printImage = requestCode < 200 && requestCode >= 100;
        if (printImage) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                pickImageFromGallery(requestCode);
            }
            return;
        }
        // googlePhotosPick is likewise reused, now true for codes 50 to 99, the camera requests.
        if (requestCode < 50 || requestCode >= 100) {
            googlePhotosPick = false;
        } else {
            googlePhotosPick = true;
        }
        // The permission is checked again before capture. If it is still missing, a new request
        // goes out with the same code and this method runs again.
        if (googlePhotosPick && grantResults.length > 0 && grantResults[0] == 0 &&
                (Build.VERSION.SDK_INT < 23 || checkWriteStoragePermission(requestCode))) {
            try {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The camera app writes the photo to the fixed capture file, and the same request
                // code brings the result to the matching camera branch of onActivityResult. E.g.
                // 54 here returns as 54 and sets pendingRequest to 54.
                intent.putExtra("output", getCameraImageUri());
                startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getString(R.string.photo_activity_no_camera),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    public void onResume() {
        super.onResume();
    }

    public void onStart() {
        super.onStart();
        boolean resultPending = this.resultPending;
        this.resultPending = false;
    }

    public void onStop() {
        super.onStop();
    }
}
