package tool.beauty.plus.beautycamplus.gallerylib;

import android.support.v4.app.Fragment;

/**
 * The gallery panel over the photo screen. The photo screen finds it again by its tag after a
 * recreation, closes it on back and passes it the permission results.
 */
public class GalleryFragment extends Fragment {
    /**
     * One photo is picked at a time.
     */
    public static final int MAX_SELECTION = 1;

    public boolean isOpen() {
        return isVisible();
    }

    public void close() {
        // Hides rather than removes, so a lookup by tag still finds it. The commit applies later,
        // so isOpen can stay true until then.
        getFragmentManager().beginTransaction().hide(this).commit();
    }

    public void setPrintImage(boolean printImage) {
    }

    public void setGooglePhotosPick(boolean googlePhotosPick) {
    }

    public void setLoading(boolean loading) {
    }

    public void setMaxSelection(int maxSelection) {
    }
}
