/*
 * Listener given to the ImagePicker: when a pick completes, it reads the bounds of the file at the
 * picker's imagePath, with a sample size computed from 1500, and then calls the activity's
 * onPhotoSelected.
 */
package tool.beauty.plus.beautycamplus.photoactivity;

import android.graphics.Point;

import imagepicker.PickListener;
import app.memory.ImageSizeUtils;

import java.io.File;

final class PickerCallback implements PickListener {
    private PhotoActivity activity;

    PickerCallback(final PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPicked() {
        Point point = ImageBoundsReader.readBounds(
                new File(this.activity.picker.imagePath),
                ImageSizeUtils.computeMaxSampleSize(1, 1500.0f));

        if (point != null && point.x == -1) {
            PhotoActivity photoActivity = this.activity;
            photoActivity.onPhotoSelected();
            return;
        }

        this.activity.onPhotoSelected();
    }
}
