package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the crop view of the SimpleCropView library (not served by the registry), with the
 * members the crop screen calls. It shows the bitmap with a frame: the largest centred rectangle of
 * the chosen ratio (the whole image for FREE and FIT_IMAGE). getCroppedBitmap() cuts the framed part
 * out of the (turned) bitmap at its own resolution.
 */
public class CropImageView extends View {

    public enum CropMode { FREE, FIT_IMAGE, SQUARE, RATIO_3_4, RATIO_4_3, RATIO_9_16, RATIO_16_9 }

    public enum RotateDegrees { ROTATE_90D, ROTATE_M90D }

    // Width and height of each mode's ratio, in CropMode order; 0 frames the whole image.
    private static final int[][] RATIOS = {{0, 0}, {0, 0}, {1, 1}, {3, 4}, {4, 3}, {9, 16}, {16, 9}};

    private final Paint framePaint = new Paint();
    private Bitmap bitmap;
    private int ratioX, ratioY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3.0F);
        framePaint.setColor(Color.WHITE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /** The bitmap shown. */
    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public void setCropMode(CropMode mode) {
        setCustomRatio(RATIOS[mode.ordinal()][0], RATIOS[mode.ordinal()][1]);
    }

    /** A custom frame ratio, width to height. */
    public void setCustomRatio(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        invalidate();
    }

    public void rotateImage(RotateDegrees degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees == RotateDegrees.ROTATE_90D ? 90.0F : -90.0F);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /** The framed part of the bitmap. */
    public Bitmap getCroppedBitmap() {
        Rect frame = frame(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
    }

    /**
     * The frame is always the largest centred rectangle of the ratio. This stub takes no touch,
     * unlike SimpleCropView, where the user can move and resize the frame.
     */
    private Rect frame(int width, int height) {
        int w = width, h = height;
        if (ratioX > 0 && ratioY > 0 && (long) width * ratioY <= (long) height * ratioX) {
            h = width * ratioY / ratioX;
        } else if (ratioX > 0 && ratioY > 0) {
            w = height * ratioX / ratioY;
        }
        return new Rect((width - w) / 2, (height - h) / 2, (width - w) / 2 + w, (height - h) / 2 + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float left = (getWidth() - bitmap.getWidth() * scale) / 2.0F, top = (getHeight() - bitmap.getHeight() * scale) / 2.0F;
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale), null);
        Rect frame = frame(bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRect(left + frame.left * scale, top + frame.top * scale, left + frame.right * scale, top + frame.bottom * scale, framePaint);
    }
}
