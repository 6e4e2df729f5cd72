/*
 * Thumbnail click handler that shows the image for its position in a dialog sized to the whole
 * display; touching outside closes it.
 */
package app.gallery;

import android.app.Dialog;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import app.saved.SavedImages;
import tool.beauty.plus.beautycamplus.R;

final class FullscreenPreviewListener implements View.OnClickListener {
    private ImageGridAdapter adapter;
    private int position;

    FullscreenPreviewListener(ImageGridAdapter imageGridAdapter, int position) {
        this.adapter = imageGridAdapter;
        this.position = position;
    }

    public final void onClick(View v) {
        Dialog myDialog = new Dialog(this.adapter.activity, 16973840);
        DisplayMetrics dm = new DisplayMetrics();
        this.adapter.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Integer division by 1 leaves the values unchanged, so a 1080 by 1920 display gives a
        // 1080 by 1920 window.
        double x = (double) (dm.widthPixels / 1);
        double y = (double) (dm.heightPixels / 1);
        int height = (int) y;
        int width = (int) x;
        // Window features must be requested before setContentView, or Android throws.
        myDialog.requestWindowFeature(1);
        myDialog.getWindow().setFlags(1024, 1024);
        myDialog.setContentView((int) R.layout.fullscreenimage);
        myDialog.getWindow().setLayout(width, height);
        myDialog.setCanceledOnTouchOutside(true);
        ImageView img = (ImageView) myDialog.findViewById(R.id.imgDisplay);
        img.setClipToOutline(true);
        // The path comes from SavedImages.imagePaths at this position, not from the adapter's own
        // list.
        img.setImageURI(Uri.parse((String) SavedImages.imagePaths.get(this.position)));
        myDialog.show();
    }
}
