package imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked, shared or edited image into a readable file path and tells the listener.
 */
public class ImagePicker {
    private Activity activity;
    private PickListener listener;
    public String imagePath;
    public String croppedPath;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setListener(PickListener listener) {
        this.listener = listener;
    }

    /**
     * The image comes in getData() (picked or edited) or in EXTRA_STREAM (shared). A file Uri gives
     * its path; any other Uri is copied to a file in the cache folder. An intent without an image,
     * or one that cannot be read, changes nothing.
     */
    public void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        if (uri == null) {
            return;
        }
        // A Uri without a scheme is taken as a plain path, like a file Uri. Other Uris are read
        // through the content resolver into a copy.
        String path = uri.getScheme() == null || "file".equals(uri.getScheme()) ? uri.getPath() : copyToCache(uri);
        if (path == null) {
            return;
        }
        this.imagePath = path;
        if (this.listener != null) {
            this.listener.onPicked();
        }
    }

    /**
     * Each copy overwrites the previous one.
     */
    private String copyToCache(Uri uri) {
        File file = new File(this.activity.getCacheDir(), "picked_image");
        try (InputStream in = this.activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
            return file.getPath();
        } catch (Exception e) {
            // Any failure gives null, and imagePath then keeps its previous value.
            return null;
        }
    }

    public void release() {
        // After this, handleIntent still sets imagePath but notifies no one.
        this.listener = null;
    }
}
