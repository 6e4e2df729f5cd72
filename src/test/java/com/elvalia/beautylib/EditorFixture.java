package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tool.beauty.plus.beautycamplus.activity.CropActivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the synthetic face picture (a skin-coloured oval with darker eyes and red lips on a grey ground,
 * features where the detector stand-in's face shape puts them) and the editor opened on a picture the way the
 * crop screen's Done opens it, after the start screen's model copy.
 */
final class EditorFixture {
    /**
     * The face picture is SIZE by SIZE pixels.
     */
    static final int SIZE = 400;
    /** The oval's box: the skin box the detector places its face shape in. */
    static final int LEFT = 80, TOP = 60, RIGHT = 320, BOTTOM = 360;
    static final int SKIN = Color.rgb(224, 172, 140), GROUND = Color.rgb(128, 128, 128);

    /**
     * x(0.5) = 80 + 0.5 × 240 = 200; y(0.725) = 60 + 0.725 × 300 = 277.5, truncated to 277.
     */
    static int x(double f) { return (int) (LEFT + f * (RIGHT - LEFT)); }
    static int y(double f) { return (int) (TOP + f * (BOTTOM - TOP)); }

    static Bitmap face() {
        return face(SIZE, SIZE, new RectF(LEFT, TOP, RIGHT, BOTTOM));
    }

    /** A 360×540 portrait: the face in an oval that fills the picture's width, its lips ending at 78 % of the height. */
    static Bitmap portrait() {
        return face(360, 540, new RectF(0, 184, 360, 484));
    }

    private static Bitmap face(int width, int height, RectF oval) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(GROUND);
        Paint paint = new Paint();
        paint.setColor(SKIN);
        canvas.drawOval(oval, paint);
        for (double eye : new double[] {0.33, 0.67}) {
            paint.setColor(Color.rgb(235, 230, 225));
            // The eye whites, with the irises drawn over them.
            canvas.drawOval(in(oval, eye - 0.07, 0.375, eye + 0.07, 0.425), paint);
            paint.setColor(Color.rgb(60, 40, 30));
            // Equal fractions give a single point, the iris centre, drawn with a radius of 6.
            RectF iris = in(oval, eye, 0.40, eye, 0.40);
            canvas.drawCircle(iris.left, iris.top, 6, paint);
        }
        paint.setColor(Color.rgb(180, 40, 50));
        // The lips span 0.72 to 0.79 of the oval's height; in portrait() they end at 184 + 0.79 ×
        // 300 = 421 of 540.
        canvas.drawOval(in(oval, 0.38, 0.72, 0.62, 0.79), paint);
        return picture;
    }

    /** The part of the oval's box between the fractions, on whole pixels. */
    private static RectF in(RectF oval, double left, double top, double right, double bottom) {
        // Casting to int truncates every edge to a whole pixel.
        return new RectF((int) (oval.left + left * oval.width()), (int) (oval.top + top * oval.height()),
                (int) (oval.left + right * oval.width()), (int) (oval.top + bottom * oval.height()));
    }

    static Bitmap noFace() {
        Bitmap picture = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(90, 110, 160));
        return picture;
    }

    /** Copies the model as the start screen does, then opens the editor on the picture and lets its tasks finish. */
    static BeautyActivity open(Bitmap picture) throws Exception {
        // settle lets the model copy's background task finish before the editor opens.
        new AssetFileInitializer(RuntimeEnvironment.getApplication());
        settle();
        // The editor takes its picture from CropActivity.resultBitmap; a mutable copy keeps the
        // caller's bitmap unchanged.
        CropActivity.resultBitmap = picture.copy(Bitmap.Config.ARGB_8888, true);
        BeautyActivity activity = Robolectric.buildActivity(BeautyActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper and waits for AsyncTasks until both are idle. */
    static void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Stops after three idle checks in a row, or after 3000 rounds of at least 20 ms each.
        for (int quiet = 0, i = 0; quiet < 3 && i < 3000; i++) {
            shadowOf(getMainLooper()).idle();
            // Idle means every task submitted to the pool has completed and the main looper has
            // nothing queued.
            boolean idle = pool.getTaskCount() == pool.getCompletedTaskCount() && shadowOf(getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            TimeUnit.MILLISECONDS.sleep(20);
        }
    }
}
