/*
 * Gallery screen for saved pictures. It scans the SavedImages.folderName folder on external
 * storage into the shared static SavedImages.imagePaths list, sorts the list and shows it in a
 * grid through ImageGridAdapter, or shows an empty-state image when nothing was found. Reading the
 * folder needs READ_EXTERNAL_STORAGE. On API 23 and up without that permission, onCreate requests
 * it with code 5, and onRequestPermissionsResult recreates the activity once it is granted so that
 * onCreate scans again.
 */
package tool.beauty.plus.beautycamplus.activity;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.Collections;

import app.gallery.ImageGridAdapter;
import app.saved.SavedImages;

import tool.beauty.plus.beautycamplus.R;
import tool.beauty.plus.beautycamplus.ui.MyApplication;

public class MyCreationActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private GridView photosGridView;
    private ImageView emptyImageView, backButton;

    /**
     * Adds the image files larger than 1 KB in the given folder to the saved image list.
     */
    private static void collectImageFiles(File file) {
        // listFiles returns null when the folder is missing or cannot be listed. In that case the
        // method only prints a note and adds nothing.
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            // Walks the entries from last to first. The order they are added in is replaced by the
            // sort in onCreate.
            for (int index = listFiles.length - 1; index >= 0; index--) {
                String path = listFiles[index].toString();
                File imageFile = new File(path);
                // An entry is kept only if it is over 1024 bytes and its path contains .jpg, .png
                // or .jpeg anywhere. The match is case-sensitive, so a 2000-byte photo.JPG is
                // skipped while a 2000-byte a.jpg.txt is added.
                if (imageFile.length() > 1024 && (imageFile.toString().contains(".jpg") || imageFile.toString().contains(".png") || imageFile.toString().contains(".jpeg"))) {
                    SavedImages.imagePaths.add(path);
                }
                // Every entry is printed, whether it was added or not.
                System.out.println(path);
            }
            return;
        }
        System.out.println("Empty Folder");
    }


    private static void reloadImages() {
        // The list is static and outlives this activity, so clearing it first keeps a second visit
        // from listing each picture twice.
        SavedImages.imagePaths.clear();
        collectImageFiles(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + SavedImages.folderName + "/"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        MyApplication.showBannerAd(this, (FrameLayout) findViewById(R.id.adMobView), "mycreation btm");
        this.emptyImageView = (ImageView) findViewById(R.id.novideoimage);
        this.backButton = (ImageView) findViewById(R.id.icBack);
        this.backButton.setOnClickListener(new BackClickListener(this));
        this.photosGridView = (GridView) findViewById(R.id.photosGridView);
        // Below API 23 the permission is granted at install time, so the folder is scanned at
        // once.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = new String[1];
                permissions[0] = "android.permission.READ_EXTERNAL_STORAGE";
                // onRequestPermissionsResult acts on code 5.
                requestPermissions(permissions, 5);
            }
        } else {
            reloadImages();
        }
        // When a permission request was just made, no scan ran, so this check and the grid use
        // whatever SavedImages.imagePaths already held.
        if (SavedImages.imagePaths.size() <= 0) {
            this.emptyImageView.setVisibility(View.VISIBLE);
            this.photosGridView.setVisibility(View.GONE);
        } else {
            this.emptyImageView.setVisibility(View.GONE);
            this.photosGridView.setVisibility(View.VISIBLE);
        }
        // Newest file names first
        Collections.sort(SavedImages.imagePaths);
        Collections.reverse(SavedImages.imagePaths);
        this.photosGridView.setAdapter(new ImageGridAdapter(this, SavedImages.imagePaths));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 5) {
            // Only the first result is read, matching the single permission requested with code 5.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // onCreate runs again, now loading the list and showing the grid.
                recreate();
                return;
            }
            // On denial, the same request is made again while the permission is still missing.
            if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                String[] requestedPermissions = new String[1];
                requestedPermissions[0] = "android.permission.READ_EXTERNAL_STORAGE";
                requestPermissions(requestedPermissions, 5);
            }
        }
    }
}
