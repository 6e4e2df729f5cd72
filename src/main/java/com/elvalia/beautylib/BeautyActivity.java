/*
 * Runs the face-retouching editor for one image: onCreate takes the bitmap left by CropActivity,
 * detects the largest face, fills a BeautyLensView with its landmark lists and starts three
 * background tasks. Layout buttons reach myClickHandler, where most tools set currentMode and show
 * one ViewFlipper child, while the sliders share one listener. Apply runs exitLandmarkMode, which
 * folds the open tool's result into the view's bitmaps and restarts the tasks. Cancel runs
 * restoreEffectState, which drops temporary bitmaps and restores snapshotted points. Saving
 * renders the view, trims transparent margins, writes a JPEG and leaves for the share or selection
 * screen.
 */
package com.elvalia.beautylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.graphics.drawable.LandmarkPoint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.elvalia.lyrebirdlibrary.EffectFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import tool.beauty.plus.beautycamplus.R;
import tool.beauty.plus.beautycamplus.ShareImage.ShareActivity;
import tool.beauty.plus.beautycamplus.activity.CropActivity;
import tool.beauty.plus.beautycamplus.beauty.SelectBeautyImage;
import tool.beauty.plus.beautycamplus.ui.BaseActivity;

public class BeautyActivity extends BaseActivity {
    /**
     * Five non-cancelable progress dialogs are built in onCreate. Only faceDetectDialog is shown
     * or dismissed in this class, by applyFaceDetection and startDetection; the others are
     * reachable by the tasks that receive this activity.
     */
    ProgressDialog faceDetectDialog;
    ProgressDialog pleaseWaitDialog;
    /**
     * Saved and restored across configuration changes. While it is true, the AUTO and auto-ACNE
     * branches of restoreEffectState leave editorView.detailBitmap unrecycled.
     */
    boolean isAcneDetecting = false;
    ProgressDialog acneDialog;
    /**
     * Handles to the three background tasks started by startDetection once a face is found; each
     * is handed this activity, the view and originalBitmap.
     */
    ImageProcessTask acneTask;
    ProgressDialog beautifyDialog;
    ProgressDialog smoothDialog;
    SkinSmoothTask smoothTask;
    boolean autoActive = false;
    boolean beautyDetecting = false;
    BitmapProcessTask beautyTask;

    /**
     * Starts true and is set by startDetection: true when a face was found, false when none was.
     * Apply, cancel, auto beautify and the acne setup touch bitmaps only while it is true.
     */
    boolean panelReady = true;
    /**
     * Starts true and is cleared only when a face is found, so with no face it stays true. Auto
     * beautify and the slim slider sync wait for it to be false.
     */
    boolean faceDetecting = true;
    /**
     * Follows the mouth switch: the click handler sets it to the switch's checked state and swaps
     * the label text to match.
     */
    boolean mouthOpen = true;
    boolean smoothDetecting = false;
    Switch mouthSwitch;
    TextView mouthSwitchText;

    private View autoManualContainer;
    private ImageView acneButton;
    private ImageView slimButton;
    private ImageView eyeBagButton;
    private ImageView enlargeButton;
    private ImageView brightenButton;
    private ImageView lipsButton;
    private ImageView teethButton;
    private ImageView eyeColorButton;
    private ImageView baseButton;
    private ImageView blushButton;
    private ImageView skinButton;


    private ImageView applyButton;
    private ImageView applyAutoButton;
    private ImageView applyColorButton;
    private ImageView cancelButton;
    private ImageView cancelAutoButton;
    private ImageView cancelColorButton;
    /**
     * Values for setPanelMode. modeBasic shows the plain slider container; modeCustom shows the
     * acne container with the auto/manual toggles and its own slider.
     */
    private int modeBasic = 1;
    private int modeCustom = 3;
    private Activity activity = this;
    private ViewGroup mainContainer;
    private View customContainer;
    private View seekBarContainer;
    private View toolbarView;
    private LinearLayout colorToggleContainer;
    private LinearLayout blushStyleContainer;
    private SeekBar colorSeekBar;

    private ImageView blushStyle1Button;
    private ImageView blushStyle2Button;
    private ImageView blushStyle3Button;
    private ImageView blushStyle4Button;
    private ViewGroup mainLayout;
    ImageView undoButton;

    private RecyclerView colorRecyclerView;
    private View acneHelpView;
    private View straightenFooter;
    private Animation slideDownAnim;
    private Animation slideUpAnim;
    private TextView editLabel;
    private TextView customEditLabel;
    private ViewFlipper viewFlipper;
    private View effectFragmentContainer;
    private TextView manualPanelText;
    private TextView autoPanelText;
    private TextView saveResetText;
    private TextView actionLabel;
    private SeekBar mainSeekBar;
    private SeekBar customSeekBar;
    private SeekBar autoSeekBar;
    private TextView landmarkEditButton;
    /**
     * Records the last value passed to setPanelMode; any value other than the two modes only
     * updates this field.
     */
    private int currentPanelMode = modeBasic;
    int screenWidth = 0;
    private int screenHeight = 0;
    private ColorPickerAdapter colorAdapter;
    /**
     * previousMode records which tool (EYECOLOR, LIP or TEETH) opened landmark editing, so apply
     * and cancel in LANDMARK mode can return to that tool and its panel.
     */
    BeautyMode currentMode = BeautyMode.NONE;
    BeautyMode previousMode = BeautyMode.NONE;
    Context context = this;
    BeautyLensView editorView;

    EffectFragment effectFragment;
    /**
     * Static, so the rendered and trimmed image stays reachable after this activity finishes,
     * which the save button does right after writing it.
     */
    public static Bitmap savedBitmap;
    private FilterAdapter filterAdapter;
    Bitmap resultBitmap;
    boolean isSaved;
    /**
     * The chosen face's landmark buffer and its clamped bounds as left, top, right, bottom. Both
     * go into the instance-state bundle.
     */
    private int[] faceLandmarks;
    private int[] faceRect;
    private android.support.v7.app.AlertDialog saveDialog;
    /**
     * Absolute path of the last JPEG written by saveBitmap; it is set before the write starts, so
     * it holds the path even when the write fails.
     */
    public static String savedImagePath;
    /**
     * Model location handed to PeopleDetector.detectWithPath on a fresh start; it is not set in
     * this class.
     */
    public static String modelPath;
    RectF cropBounds;
    Bitmap originalBitmap;
    /**
     * Target size passed to BeautyLensView.fitViewToSize when apply or cancel closes a tool.
     */
    int frameWidth;
    int frameHeight;
    boolean smoothPending = false;
    boolean acnePending = false;
    boolean beautifyPending = false;
    private boolean isApplied = false;

    /**
     * Picked entry of each colour tool's picker, handed to selectIndex when that tool's panel
     * opens so the earlier choice shows as selected.
     */
    int baseFilterIndex;
    int lipsFilterIndex;
    int blushFilterIndex;
    int eyeColorFilterIndex;
    int selectedFilterIndex;
    /**
     * One listener instance serves all four sliders. exitLandmarkMode also calls it directly with
     * a null SeekBar to replay a slider's value after points move.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarChangeListener(this);

    /**
     * Walks the iterator to its end and returns the last item. For a LinkedHashSet that is the
     * most recently inserted element, which undo depends on. The collection must not be empty: the
     * first next() throws NoSuchElementException otherwise.
     */
    private static Object getLastElement(final Collection c) {
        final Iterator itr = c.iterator();
        Object lastElement = itr.next();
        while (itr.hasNext()) {
            lastElement = itr.next();
        }
        return lastElement;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the app folder under external storage,
     * naming it from the current time to the second. isSaved is set first, whether or not the
     * write succeeds.
     */
    private void saveBitmap(Bitmap bitmap) {
        isSaved = true;
        File rootFile = Environment.getExternalStorageDirectory();
        File folderFile = new File(rootFile.getAbsolutePath() + "/" + app.memory.ImageSizeUtils.appFolder);
        folderFile.mkdirs();
        String imageFileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        File saveFile = new File(folderFile, imageFileName);
        saveFile.renameTo(saveFile);
        // Built from the same root, folder and name as saveFile, so it names the file written
        // below.
        savedImagePath = rootFile.getAbsolutePath() + "/" + app.memory.ImageSizeUtils.appFolder + "/" + imageFileName;
        try {
            // The stream is closed however the write ends.
            try (FileOutputStream savedImageFileOutputStream = new FileOutputStream(saveFile)) {
                // With FileOutputStream an existing file of the same name, such as one from a save
                // in the same second, is overwritten.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, savedImageFileOutputStream);
                savedImageFileOutputStream.flush();
            }

            // The media scanner broadcast makes the new file visible to gallery apps. Any
            // exception from the write or the broadcast is printed and swallowed, so callers go on
            // to their next screen either way.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(saveFile);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Saves the edited image and goes back to the image selection screen. */
    static void saveAndOpenSelection(BeautyActivity activity) {
        // The view is drawn at its current on-screen size into an ARGB_8888 bitmap, so transparent
        // margins around the image are captured too; cropTransparent then trims them before
        // saving.
        BeautyLensView view = activity.editorView;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        activity.resultBitmap = bitmap;
        activity.resultBitmap = cropTransparent(activity.resultBitmap);
        activity.saveBitmap(activity.resultBitmap);
        Intent intent = new Intent(activity, SelectBeautyImage.class);
        // NEW_TASK with CLEAR_TASK makes the selection screen the root of a fresh task, so back
        // from it cannot return to this editor, which also finishes itself.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Fills the two point regions with their sampled colour and draws them onto the canvas. */
    static void drawRegionPaths(BeautyActivity activity, List firstPoints, List secondPoints, Bitmap bitmap,
            Rect bounds, Canvas canvas, int level) {
        // SRC_IN keeps source pixels only where the destination already has alpha; blendRegion
        // receives this paint for masking. Nothing is drawn unless both point lists are non-null
        // and non-empty.
        Paint maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (firstPoints != null && firstPoints.size() != 0 && secondPoints != null && secondPoints.size() != 0) {
            // Each point list becomes a closed path in image coordinates. Offsetting by the bounds
            // origin makes the paths relative to the bitmap: a point at (120, 80) with bounds at
            // (100, 50) lands at (20, 30).
            Path firstPath = EffectRenderer.toPath(LandmarkPoint.areaBelow(firstPoints, 2, 20));
            Path secondPath = EffectRenderer.toPath(LandmarkPoint.areaBelow(secondPoints, 2, 20));
            firstPath.offset(-bounds.left, -bounds.top);
            secondPath.offset(-bounds.left, -bounds.top);
            Rect firstRect = EffectRenderer.getPathBounds(firstPath, bitmap);
            Rect secondRect = EffectRenderer.getPathBounds(secondPath, bitmap);
            // Each region is filled with a colour sampled from the bitmap inside its own
            // rectangle, and its region bitmap is sized exactly to that rectangle. One Canvas
            // object is reused for every drawRegion and blendRegion call.
            Paint fillPaint = new Paint();
            fillPaint.setColor(EffectRenderer.sampleColor(bitmap, firstRect));
            Bitmap firstBitmap = Bitmap.createBitmap(firstRect.width(), firstRect.height(), Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas();
            EffectRenderer.drawRegion(tempCanvas, firstPath, firstRect, bitmap, firstBitmap, fillPaint);
            fillPaint.setColor(EffectRenderer.sampleColor(bitmap, secondRect));
            Bitmap secondBitmap = Bitmap.createBitmap(secondRect.width(), secondRect.height(), Bitmap.Config.ARGB_8888);
            EffectRenderer.drawRegion(tempCanvas, secondPath, secondRect, bitmap, secondBitmap, fillPaint);
            // The paths are moved again into each region bitmap's own coordinates. Continuing the
            // example, a first region at (10, 20) moves the point from (20, 30) to (10, 10).
            firstPath.offset(-firstRect.left, -firstRect.top);
            secondPath.offset(-secondRect.left, -secondRect.top);
            // Each blended result is drawn back at its region's offset on the caller's canvas, so
            // the regions land where the original points were. A null or recycled result is
            // skipped.
            Bitmap firstResult = EffectRenderer.blendRegion(tempCanvas, firstBitmap, firstPath, fillPaint, maskPaint, 15);
            if (firstResult != null && !firstResult.isRecycled()) {
                canvas.drawBitmap(firstResult, firstRect.left, firstRect.top, null);
            }
            Bitmap secondResult = EffectRenderer.blendRegion(tempCanvas, secondBitmap, secondPath, fillPaint, maskPaint, 15);
            if (secondResult != null && !secondResult.isRecycled()) {
                canvas.drawBitmap(secondResult, secondRect.left, secondRect.top, null);
            }
            // The second result and both region bitmaps are recycled after drawing, so they must
            // not be used once this method returns.
            secondResult.recycle();
            firstBitmap.recycle();
            secondBitmap.recycle();
        }
    }

    /** Plays the sound and particle animation over the editor view. */
    static void playSparkleAnimation(BeautyActivity activity) {
        // The MediaPlayer from create releases itself once the sound has played.
        MediaPlayer sparkleSound = MediaPlayer.create(activity.context, R.raw.anim_sound);
        // release runs as the completion callback, so the player is freed once the sound ends.
        sparkleSound.setOnCompletionListener(MediaPlayer::release);
        sparkleSound.start();
        // A fresh particle emitter is configured fluently and fired once over editorView, fading
        // out linearly and scaled by a ParticleScaler modifier; no reference to it is kept here.
        new particles.ParticleEmitter(activity, 50, R.drawable.beauty_ic_manual_anim, 1000L)
                .setSpeedByComponentsRange(-0.1F, 0.1F, -0.1F, 0.02F).setAcceleration(3e-06F, 90)
                .setInitialRotationRange(0, 360).setRotationSpeed(360.0F)
                .setFadeOut(200L, new LinearInterpolator())
                .addModifier(new common.ParticleScaler(0.0F, 1.5F, 0L, 1500L))
                .oneShot(activity.editorView, 50, new LinearInterpolator());
    }

    /**
     * On a fresh start the detector runs on originalBitmap with modelPath; zero faces ends the
     * call through startDetection(false), leaving panelReady false. After a configuration change
     * the detector call is skipped and the buffers are read straight away.
     */
    private void applyFaceDetection(BeautyLensView view, boolean isConfigChanged) {
        faceDetecting = true;
        faceDetectDialog.show();
        if (!isConfigChanged) {
            int numFaces = PeopleDetector.detectWithPath(originalBitmap, modelPath);
            if (numFaces == 0) {
                startDetection(editorView, false);
                return;
            }
        }

        // The buffer holds four ints per face, left, top, right, bottom. The loop keeps the face
        // with the largest area. With faces [10,20,110,140] and [0,0,50,50], the areas are 12000
        // and 2500, so face 0 wins. Only the winner's rectangle is clamped to the bitmap; if no
        // area is positive, faceIndex stays 0 and faceRect stays all zero.
        int[] faceRects = PeopleDetector.createBuffer();
        faceRect = new int[4];
        int maxArea = 0;
        int faceIndex = 0;
        for (int i = 0; i < faceRects.length / 4; i++) { // loop each face
            int area = (faceRects[(i << 2) + 2] - faceRects[(i << 2) + 0]) * (faceRects[(i << 2) + 3] - faceRects[(i << 2) + 1]);
            if (area > maxArea) {
                maxArea = area;
                faceIndex = i;
                faceRect[0] = Math.max(0, faceRects[(i << 2)]);
                faceRect[1] = Math.max(0, faceRects[(i << 2) + 1]);
                faceRect[2] = Math.min(faceRects[(i << 2) + 2], originalBitmap.getWidth());
                faceRect[3] = Math.min(faceRects[(i << 2) + 3], originalBitmap.getHeight());
            }
        }

        // Landmarks are fetched for the chosen face only. Each landmark group from FaceInfo is
        // appended to the view's lists, which the tools and the landmark editor read later.
        faceLandmarks = PeopleDetector.createBuffer(faceIndex);
        view.faceData = new com.elvalia.beautylib.face.FaceInfo(faceLandmarks, faceRect);
        view.leftPoints.addAll(view.faceData.getLeftPoints());
        view.rightPoints.addAll(view.faceData.getRightPoints());
        view.jawPoints.addAll(view.faceData.getJawPoints());
        view.leftLandmarks.addAll(view.faceData.getLeftLandmarks());
        view.rightLandmarks.addAll(view.faceData.getRightLandmarks());
        view.strokePoints.addAll(view.faceData.getStrokePoints());
        view.contourPoints.addAll(view.faceData.getContourPoints());
        // The face box is widened by an eighth of its width on each side, half its height above
        // and an eighth below, then clamped to the bitmap. Each step reads width() or height()
        // after the previous side moved: left 100, right 164 gives left 92, then width 72 and
        // right 173; top 200, bottom 264 gives top 168, then height 96 and bottom 276.
        view.imageRect = view.faceData.getImageRect();
        view.imageRect.left = Math.max(0, view.imageRect.left - (view.imageRect.width() / 8));
        view.imageRect.top = Math.max(0, view.imageRect.top - (view.imageRect.height() / 2));
        view.imageRect.right = Math.max(0, Math.min(originalBitmap.getWidth(), view.imageRect.right + (view.imageRect.width() / 8)));
        view.imageRect.bottom = Math.max(0, Math.min(originalBitmap.getHeight(), view.imageRect.bottom + (view.imageRect.height() / 8)));
        // maskPaint adds source to destination with bitmap filtering; lensPaint only enables
        // filtering. Both are created here, so the view's paints exist only after a face is found.
        view.maskPaint = new Paint();
        view.maskPaint.setFilterBitmap(true);
        view.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        view.lensPaint = new Paint();
        view.lensPaint.setFilterBitmap(true);
        startDetection(editorView, true);
        return;
    }

    /**
     * Scans every pixel with getPixel and tracks the bounding box of pixels whose alpha, the top
     * byte read unsigned through >>> 24, is above zero. Returns null for a fully transparent
     * bitmap. Example: on a 100x100 bitmap whose visible pixels span columns 10 to 89 and rows 5
     * to 94, the result is the 80x90 region starting at (10, 5).
     */
    private static Bitmap cropTransparent(Bitmap source) {
        int minX = source.getWidth();
        int minY = source.getHeight();
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                int alpha = (source.getPixel(x, y) >>> 24);
                if (alpha > 0) {
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }
        if ((maxX < minX) || (maxY < minY)) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(source, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
        return bitmap;
    }

    /**
     * Panel numbers are ViewFlipper child indices as the callers use them: 0 is the slider panel,
     * 2 the filter fragment, 3 the auto panel and 5 the colour panel, while 4 closes the panel and
     * brings the toolbar back. A null flipper or any other number does nothing.
     */
    private void showPanel(int number) {
        if (viewFlipper != null) {
            // The child showing before the switch. When it already matches the requested one, the
            // call returns after replaying the slide animations.
            int i = viewFlipper.getDisplayedChild();
            if (number == 1) {
                viewFlipper.setDisplayedChild(1);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(slideUpAnim);
                toolbarView.startAnimation(slideDownAnim);
                if (i == 1) {
                    return;
                }
            }

            if (number == 2) {
                viewFlipper.setDisplayedChild(2);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(slideUpAnim);
                toolbarView.startAnimation(slideDownAnim);
                if (i == 2) {
                    return;
                }
            }

            // Panel 0 shows the landmark edit button, while panels 4 and 5 hide it; callers that
            // want another state set the button again after this call.
            if (number == 0) {
                landmarkEditButton.setVisibility(View.VISIBLE);
                viewFlipper.setDisplayedChild(0);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(slideUpAnim);
                toolbarView.startAnimation(slideDownAnim);
                if (i == 0) {
                    return;
                }
            }

            if (number == 3) {
                viewFlipper.setDisplayedChild(3);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(slideUpAnim);
                toolbarView.startAnimation(slideDownAnim);
            }

            if (number == 5) {
                landmarkEditButton.setVisibility(View.INVISIBLE);
                viewFlipper.setDisplayedChild(5);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(slideUpAnim);
                toolbarView.startAnimation(slideDownAnim); // hide main toolbar
            }

            // Closing slides the flipper out only when it is visible, so a second close does not
            // replay the animation on a hidden flipper; the toolbar slides in either way.
            if (number == 4) {
                landmarkEditButton.setVisibility(View.INVISIBLE);
                viewFlipper.setDisplayedChild(4);
                if (viewFlipper.getVisibility() == View.VISIBLE) {
                    viewFlipper.startAnimation(slideDownAnim);
                    viewFlipper.setVisibility(View.GONE);
                }
                toolbarView.startAnimation(slideUpAnim); // show main toolbar
            }
        }
    }

    /** Handles clicks of the buttons declared in the layout. */
    public void myClickHandler(View view) {

        // The plain, auto and colour panels each have their own apply button, and all three take
        // this one path.
        if (view.getId() == R.id.beauty_action_apply ||
                view.getId() == R.id.beauty_action_apply_auto ||
                view.getId() == R.id.beauty_action_apply_color
                ) {
            // In LANDMARK mode apply commits the moved points and returns to the tool that opened
            // the editor; the tool stays open and its slider text goes back to intensity.
            if (currentMode.equals(BeautyMode.LANDMARK)) {
                editLabel.setText(R.string.intensity);
                exitLandmarkMode();
            }
            else {
                // Outside landmark editing, apply closes the panel whether or not a face was
                // found; the bitmaps change only when panelReady is true.
                actionLabel.setText("Face Editor");
                showPanel(4);

                if (panelReady) {
                    // The picked filter index becomes the committed one. Later applyFilter calls
                    // read alphaLevel, and cancel reads it back into selectedFilterIndex.
                    editorView.touchState.alphaLevel = selectedFilterIndex;
                    // While the beauty task is still running in AUTO mode, apply only closes the
                    // panel: the bitmaps stay untouched and currentMode stays AUTO.
                    if (!(beautyDetecting && currentMode.equals(BeautyMode.AUTO))) {

                        // For acne, patchedBitmap holds the retouched image and becomes the new
                        // source. The other tools instead copy originalBitmap to source and source
                        // to edit.
                        if (currentMode.equals(BeautyMode.ACNE) &&
                                editorView.patchedBitmap != null && !editorView.patchedBitmap.isRecycled()) {
                            editorView.sourceCanvas.drawBitmap(editorView.patchedBitmap, 0, 0, editorView.bitmapPaint);
                            editorView.originalCanvas.drawBitmap(editorView.patchedBitmap, 0, 0, editorView.bitmapPaint);
                        }

                        if (!currentMode.equals(BeautyMode.ACNE)) {
                            editorView.sourceCanvas.drawBitmap(editorView.originalBitmap, 0, 0, editorView.bitmapPaint);
                            editorView.editCanvas.drawBitmap(editorView.sourceBitmap, 0, 0, editorView.bitmapPaint);
                        }
                        // exitLandmarkMode commits the tool named by currentMode, so it must run
                        // before currentMode becomes APPLY, a value that neither it nor
                        // restoreEffectState handles.
                        exitLandmarkMode();
                        // When the filter fragment has a filter on, it renders that filter again
                        // over the bitmaps just committed; acne skips this.
                        if (effectFragment.filterState.isApplied() && !currentMode.equals(BeautyMode.ACNE)) {
                            effectFragment.applyCurrentFilter();
                        }
                        isApplied = true;
                        currentMode = BeautyMode.APPLY;
                        // The image is fitted to the frame again, as on the cancel path.
                        BeautyLensView.fitViewToSize(editorView, frameWidth, frameHeight);
                    }
                }
            }
        } else if (view.getId() == R.id.beauty_action_cancel ||
                view.getId() == R.id.beauty_action_cancel_auto ||
                view.getId() == R.id.beauty_action_cancel_color) {
            // In LANDMARK mode cancel puts the snapshotted points back and returns to the tool,
            // leaving the tool's own edit open.
            if (currentMode.equals(BeautyMode.LANDMARK)) {
                editLabel.setText(R.string.intensity);
                restoreEffectState();
            }
            else {
                actionLabel.setText("Face Editor");
                showPanel(4);

                if (panelReady) {
                    // The reverse of apply: the selection falls back to the last committed filter
                    // index.
                    selectedFilterIndex = editorView.touchState.alphaLevel;
                    restoreEffectState();
                    // originalBitmap is reset from the committed sourceBitmap. If a filter is on,
                    // the fragment renders it again; otherwise editBitmap is reset from
                    // sourceBitmap as well.
                    if (effectFragment.filterState.isApplied()) {
                        editorView.originalCanvas.drawBitmap(editorView.sourceBitmap, 0, 0, editorView.bitmapPaint);
                        effectFragment.applyCurrentFilter();
                    }
                    else {
                        editorView.originalCanvas.drawBitmap(editorView.sourceBitmap, 0, 0, editorView.bitmapPaint);
                        editorView.editCanvas.drawBitmap(editorView.sourceBitmap, 0, 0, editorView.bitmapPaint);
                    }

                    // The committed filter is laid over editBitmap again, so the visible image
                    // keeps the filter after cancel.
                    EffectFragment.applyFilter(editorView.touchState.alphaLevel, editorView.editBitmap);
                    BeautyLensView.fitViewToSize(editorView, frameWidth, frameHeight);
                    isApplied = false;
                    currentMode = BeautyMode.CANCEL;
                }
            }
        } else if (view.getId() == R.id.beauty_button_filter) {
            // The fragment is created on first use, so its bitmap is set from
            // editorView.originalBitmap at that moment.
            actionLabel.setText(R.string.filter);
            initEffectFragment();
            showPanel(2);
            // The auto panel's filter goes over the committed image once, however often the panel opens.
            editorView.originalCanvas.drawBitmap(editorView.sourceBitmap, 0, 0, editorView.bitmapPaint);
            EffectFragment.applyFilter(editorView.touchState.alphaLevel, editorView.originalBitmap);
        } else if (view.getId() == R.id.beauty_auto) {
            // The auto panel starts at strength zero each time: the slider and lensStyle are both
            // reset, and the filter adapter is rebuilt.
            actionLabel.setText(R.string.auto);
            currentMode = BeautyMode.AUTO;
            showPanel(3);

            initFilterAdapter();
            autoSeekBar.setProgress(0);
            editorView.lensStyle = 0;
            // Auto beautify runs when a face is ready. While the beautify task still runs, beautify
            // waits with its dialog and the task produces the result.
            if (panelReady && !faceDetecting) {
                editorView.beautify();
            }
        } else if (view.getId() == R.id.beauty_button_skin) {
            // Skin uses the plain slider starting at 0 and hides the landmark edit button that
            // panel 0 shows.
            actionLabel.setText(R.string.skin);
            setPanelMode(modeBasic);
            currentMode = BeautyMode.SKIN;
            showPanel(0);

            landmarkEditButton.setVisibility(View.INVISIBLE);
            mainSeekBar.setProgress(0);
        } else if (view.getId() == R.id.beauty_button_acne ||
                view.getId() == R.id.beauty_panel_auto ||
                view.getId() == R.id.beauty_panel_manual) {
            // The acne tool button and the auto/manual toggles share this branch. backupBitmap and
            // patchedBitmap are copied from sourceBitmap only when missing or recycled; leaving
            // acne recycles both, so the next entry copies fresh ones.
            actionLabel.setText(R.string.acne);
            if (editorView.backupBitmap == null || editorView.backupBitmap.isRecycled()) {
                editorView.backupBitmap = editorView.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (editorView.patchedBitmap == null || editorView.patchedBitmap.isRecycled()) {
                editorView.patchedBitmap = editorView.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            // The icons default to manual highlighted and undo disabled; the auto branch flips
            // them and the manual branch turns undo back on when points exist.
            manualPanelText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.beauty_ic_manual_manual, 0, 0);
            autoPanelText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.beauty_ic_manual_auto_disabled, 0, 0);
            undoButton.setImageResource(R.drawable.beauty_ic_undo_disabled);
            boolean isFirstTime = false;
            // Only the toolbar button switches mode and opens panel 0 in custom mode; isFirstTime
            // then sends this entry through the manual branch.
            if (view.getId() == R.id.beauty_button_acne) {
                setPanelMode(modeCustom);
                isFirstTime = true;
                currentMode = BeautyMode.ACNE;
                showPanel(0);
                landmarkEditButton.setVisibility(View.INVISIBLE);
            }

            if (view.getId() == R.id.beauty_panel_auto) {
                // manualAcne false marks auto acne mode. Undo and ACNE cleanup check this flag.
                editorView.manualAcne = false;
                // Auto mode resets the acne slider and lensStyle to 0, so the strength starts from
                // zero on each switch to auto.
                manualPanelText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.beauty_ic_manual_manual_disabled, 0, 0);
                autoPanelText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.beauty_ic_manual_auto, 0, 0);
                undoButton.setImageResource(R.drawable.beauty_ic_undo_disabled);
                customSeekBar.setProgress(0);
                editorView.lensStyle = 0;
            } else if (view.getId() == R.id.beauty_panel_manual || isFirstTime) {
                if (panelReady) {
                    // originalBitmap becomes the acne working base: on first entry it comes from
                    // sourceBitmap, or from editBitmap when a filter is on. When switching back to
                    // manual it comes from backupBitmap. In each case the committed filter is then
                    // laid over it.
                    if (isFirstTime && !effectFragment.filterState.isApplied()) {
                        editorView.originalCanvas.drawBitmap(editorView.sourceBitmap, 0, 0, editorView.bitmapPaint);
                        EffectFragment.applyFilter(editorView.touchState.alphaLevel, editorView.originalBitmap);
                    } else if (isFirstTime && effectFragment.filterState.isApplied()) {
                        editorView.originalCanvas.drawBitmap(editorView.editBitmap, 0, 0, editorView.bitmapPaint);
                        EffectFragment.applyFilter(editorView.touchState.alphaLevel, editorView.originalBitmap);
                    } else if (!isFirstTime) {
                        if (editorView.backupBitmap != null && !editorView.backupBitmap.isRecycled()) {
                            editorView.originalCanvas.drawBitmap(editorView.backupBitmap, 0, 0, editorView.bitmapPaint);
                        }
                        EffectFragment.applyFilter(editorView.touchState.alphaLevel, editorView.originalBitmap);
                    }
                }
                // Set in every manual entry; undo and the ACNE cleanup read it.
                editorView.manualAcne = true;
                // acneBrushReady is set at the end of the setup branch below, so the brush state
                // is only built once. Later entries only map the pending brush back to the slider.
                // Example: brushSize 17 at scale 1 gives (17-10)*2 = 14.
                if (editorView.acneBrushReady) {
                    customSeekBar.setProgress((int)((editorView.brushSize * editorView.scale) - 10) * 2);
                } else {
                    // setup touch state for acne mode

                    editorView.brushRadius = (editorView.activity.screenWidth != 0 ? editorView.activity.screenWidth : editorView.activity.originalBitmap.getWidth()) / 6;
                    // brushRadius is a sixth of the screen width, or of the bitmap width when the
                    // screen width is still 0. With a 1080-pixel screen it is 180, giving a
                    // 360x360 hit box at the top left and a 360x360 lens box at the top right,
                    // from x 720 to 1080.
                    editorView.hitRect = new Rect(0, 0, editorView.brushRadius << 1, editorView.brushRadius << 1);
                    editorView.lensClipRect = new Rect(editorView.activity.screenWidth - (editorView.brushRadius << 1), 0, editorView.activity.screenWidth, editorView.brushRadius << 1);
                    editorView.srcRect = new RectF();
                    editorView.dstRect = new RectF();
                    editorView.roundedRect = new Rect();
                    editorView.circlePaint = new Paint();
                    editorView.circlePaint.setColor(getResources().getColor(R.color.colorAccent));
                    editorView.circlePaint.setStrokeWidth(4);
                    editorView.circlePaint.setStyle(Paint.Style.STROKE);
                    editorView.circlePaint.setAntiAlias(true);
                    editorView.acneBrushReady = true;
                    editorView.brushPoints = new HashSet(1);
                    editorView.activePoints = new LinkedHashSet(1);
                    editorView.touchPoints = new SparseArray(1);
                    editorView.inverseMatrix = new Matrix();
                    // inverseMatrix holds the inverse of viewMatrix as it stands now.
                    editorView.viewMatrix.invert(editorView.inverseMatrix);
                    // The slider opens at 15 and the brush size is 17 divided by the view scale
                    // and truncated: at scale 2 that is 8, at scale 1 it is 17.
                    customSeekBar.setProgress(15);
                    editorView.brushSize = (int) (17.0F / editorView.scale);
                }

                // Undo is enabled again when patches from an earlier manual session are still
                // recorded.
                if (editorView.activePoints != null && editorView.activePoints.size() > 0) {
                    undoButton.setImageResource(R.drawable.beauty_ic_undo);
                }
            }
        }
        else if (view.getId() == R.id.beauty_button_slim) {
            actionLabel.setText(R.string.slim);
            setPanelMode(modeBasic);
            currentMode = BeautyMode.SLIM;
            showPanel(0);

            landmarkEditButton.setVisibility(View.INVISIBLE);
            // Before detection finishes, the slider keeps whatever value it had rather than the
            // stored slim level.
            if (!faceDetecting) {
                mainSeekBar.setProgress(editorView.touchState.slimLevel);
            }
        }
        else if (view.getId() == R.id.beauty_button_eye_bag) {
            actionLabel.setText(R.string.eyebag);
            setPanelMode(modeBasic);
            currentMode = BeautyMode.EYEBAG;
            showPanel(0);

            landmarkEditButton.setVisibility(View.INVISIBLE);
            // The slider and lensStyle start at the tool's committed level, so reopening eye bag,
            // enlarge or brighten continues from the last applied strength.
            mainSeekBar.setProgress(editorView.touchState.eyeBagLevel);
            editorView.lensStyle = editorView.touchState.eyeBagLevel;
        }
        else if (view.getId() == R.id.beauty_button_enlarge) {
            actionLabel.setText(R.string.enlarge);
            setPanelMode(modeBasic);
            currentMode = BeautyMode.ENLARGE;
            showPanel(0);

            landmarkEditButton.setVisibility(View.INVISIBLE);
            mainSeekBar.setProgress(editorView.touchState.enlargeLevel);
            editorView.lensStyle = editorView.touchState.enlargeLevel;
        }
        else if (view.getId() == R.id.beauty_button_brighten) {
            actionLabel.setText(R.string.bright);
            setPanelMode(modeBasic);
            currentMode = BeautyMode.BRIGHTEN;
            showPanel(0);

            landmarkEditButton.setVisibility(View.INVISIBLE);
            mainSeekBar.setProgress(editorView.touchState.brightenLevel);
            editorView.lensStyle = editorView.touchState.brightenLevel;
        }
        else if (view.getId() == R.id.beauty_button_lips) {
            // The colour tools share panel 5 and colorSeekBar, which opens at 15. Lips alone shows
            // the colour toggle row and blush alone the style row.
            landmarkEditButton.setVisibility(View.INVISIBLE);
            actionLabel.setText(R.string.lip);
            setPanelMode(modeBasic);
            currentMode = BeautyMode.LIP;
            colorToggleContainer.setVisibility(View.VISIBLE);
            blushStyleContainer.setVisibility(View.INVISIBLE);
            showPanel(5);
            colorSeekBar.setProgress(15);
            editorView.lensStyle = 15;
            // Each entry builds a new picker over the tool's colour table with its own callback
            // and touch listener, restores the earlier pick, and puts it on the shared colour
            // list.
            colorAdapter = new ColorPickerAdapter(EffectRenderer.lipColors, new ColorCallbackLips(this), 100, false);
            colorAdapter.listener = new LipsTouchListener(this);
            colorAdapter.selectIndex(lipsFilterIndex);
            colorRecyclerView.setAdapter(colorAdapter);
        }
        else if (view.getId() == R.id.beauty_button_teeth) {
            // Teeth uses the plain slider starting at 0; its landmark edit reuses panel 0.
            landmarkEditButton.setVisibility(View.INVISIBLE);
            actionLabel.setText(R.string.teeth);
            setPanelMode(modeBasic);
            currentMode = BeautyMode.TEETH;
            showPanel(0);
            mainSeekBar.setProgress(0);
            editorView.lensStyle = 0;
        }
        else if (view.getId() == R.id.beauty_button_eyecolor) {
            actionLabel.setText(R.string.eyecolor);
            setPanelMode(modeBasic);
            currentMode = BeautyMode.EYECOLOR;
            colorToggleContainer.setVisibility(View.INVISIBLE);
            blushStyleContainer.setVisibility(View.INVISIBLE);
            showPanel(5);
            // Edit points shows after the panel, which hides it.
            landmarkEditButton.setVisibility(View.VISIBLE);
            colorSeekBar.setProgress(15);
            editorView.lensStyle = 15;
            colorAdapter = new ColorPickerAdapter(EffectRenderer.eyeColors, new EyeColorCallback(this), 100, false);
            colorAdapter.listener = new EyeColorTouchListener(this);
            colorAdapter.selectIndex(eyeColorFilterIndex);
            colorRecyclerView.setAdapter(colorAdapter);
        }
        else if (view.getId() == R.id.beauty_button_base) {
            actionLabel.setText(R.string.base);
            setPanelMode(modeBasic);
            currentMode = BeautyMode.BASE;
            colorToggleContainer.setVisibility(View.INVISIBLE);
            blushStyleContainer.setVisibility(View.INVISIBLE);
            showPanel(5);
            landmarkEditButton.setVisibility(View.INVISIBLE);
            colorSeekBar.setProgress(15);
            editorView.lensStyle = 15;
            colorAdapter = new ColorPickerAdapter(EffectRenderer.baseColors, new BaseCallback(this), 100, false);
            colorAdapter.listener = new BaseTouchListener(this);
            colorAdapter.selectIndex(baseFilterIndex);
            colorRecyclerView.setAdapter(colorAdapter);
        }
        else if (view.getId() == R.id.beauty_button_blush) {
            actionLabel.setText(R.string.blush);
            setPanelMode(modeBasic);
            currentMode = BeautyMode.BLUSH;
            colorToggleContainer.setVisibility(View.INVISIBLE);
            blushStyleContainer.setVisibility(View.VISIBLE);
            showPanel(5);
            landmarkEditButton.setVisibility(View.INVISIBLE);
            colorSeekBar.setProgress(15);
            editorView.lensStyle = 15;
            colorAdapter = new ColorPickerAdapter(EffectRenderer.blushColors, new BlushCallback(this), 100, false);
            colorAdapter.listener = new BlushTouchListener(this);
            // Entering blush always uses style 1's masks, whatever style was used before.
            editorView.prepareEdgeMasks(1);
            // The picker's earlier blush pick is restored after the style-1 masks are built. The
            // style-1 button gets the accent colour and the rest are cleared.
            colorAdapter.selectIndex(blushFilterIndex);
            colorRecyclerView.setAdapter(colorAdapter);
            blushStyle1Button.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            blushStyle2Button.setBackgroundColor(Color.TRANSPARENT);
            blushStyle3Button.setBackgroundColor(Color.TRANSPARENT);
            blushStyle4Button.setBackgroundColor(Color.TRANSPARENT);
        }
        else if (view.getId() == R.id.beauty_edit_reset) {
            // The straighten buttons hand codes to applyTransform: 1 for reset, 3 and 2 for rotate
            // left and right, 4 and 5 for horizontal and vertical flip.
            editorView.applyTransform(1);
        }
        else if (view.getId() == R.id.beauty_button_save_image) {
            // Closes the panel, renders the view, trims transparent margins into the static
            // savedBitmap and writes it. ShareActivity then starts with request code 11 and this
            // activity finishes right away.
            showPanel(4);
            BeautyLensView view1 = editorView;
            Bitmap bitmap = Bitmap.createBitmap(view1.getWidth(),
                    view1.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view1.draw(canvas);
            savedBitmap = bitmap;
            savedBitmap = cropTransparent(savedBitmap);
            saveBitmap(savedBitmap);
            Intent shareActivityIntent = new Intent(this, ShareActivity.class);
            startActivityForResult(shareActivityIntent, 11);
            showInterstitialAd();
            finish();
        } else if (view.getId() == R.id.beauty_button_cancel_image) {
            showSaveDialog();
        } else if (view.getId() == R.id.beauty_button_save_reset) {
            // Reset redraws the activity's originalBitmap, the input from CropActivity, into all
            // three canvases and restarts the three tasks. It then clears every stored level, the
            // snapshot lists, the filter state and the view's readiness flags, so each tool
            // rebuilds its masks on next use.
            saveResetText.setTextColor(getResources().getColorStateList(R.color.icon_color));
            editorView.sourceCanvas.drawBitmap(originalBitmap, 0, 0, null);
            editorView.originalCanvas.drawBitmap(originalBitmap, 0, 0, null);
            editorView.editCanvas.drawBitmap(originalBitmap, 0, 0, null);
            BeautyLensView.startAutoBeautyTask(editorView);
            BeautyLensView.startSmoothTask(editorView);
            BeautyLensView.startAcneTask(editorView);
            if (editorView.activePoints != null &&
                    editorView.activePoints.size() > 0) {
                editorView.activePoints.clear();
            }
            editorView.touchState.acneLevel = 0;
            editorView.touchState.slimLevel = 0;
            editorView.touchState.skinLevel = 0;
            editorView.touchState.eyeBagLevel = 0;
            editorView.touchState.enlargeLevel = 0;
            editorView.touchState.brightenLevel = 0;
            editorView.touchState.alphaLevel = 0;
            editorView.touchState.isActive = false;
            editorView.touchState.isVisible = false;
            editorView.touchState.strokeList.clear();
            editorView.touchState.shapeList.clear();
            editorView.touchState.maskList.clear();
            editorView.touchState.pathList.clear();
            // The filter selection and the fragment's state are reset together, so the next apply
            // does not reapply an old filter.
            selectedFilterIndex = 0;
            effectFragment.filterState.reset();
            editorView.eyePathsReady = false;
            editorView.eyeBagsReady = false;
            editorView.eyeRectsReady = false;
            editorView.hasOutline = false;
            editorView.acneBrushReady = false;
            showPanel(4);
            editorView.invalidate();
        } else if (view.getId() == R.id.button_straighten_rotate_left) {
            editorView.applyTransform(3);
        } else if (view.getId() == R.id.button_straighten_rotate_right) {
            editorView.applyTransform(2);
        } else if (view.getId() == R.id.button_straighten_flip_horizontal) {
            editorView.applyTransform(4);
        } else if (view.getId() == R.id.button_straighten_flip_vertical) {
            editorView.applyTransform(5);
        } else if (view.getId() == R.id.beauty_undo) {
            // Undo is only visible in the acne panel, so the mode is set to ACNE for the later
            // apply or cancel.
            currentMode = BeautyMode.ACNE;

            // Only manual acne (manualAcne true) records patches. In auto mode undo does nothing.
            if (editorView.manualAcne) {
                // The size check guards getLastElement, which needs a non-empty set; removing from
                // a LinkedHashSet this way drops the most recent patch first.
                if (editorView.activePoints.size() > 0) {
                    editorView.activePoints.remove(getLastElement(editorView.activePoints));
                }

                // Once no patch remains the undo icon shows as disabled, though the button still
                // takes clicks.
                if (editorView.activePoints.size() == 0) {
                    undoButton.setImageResource(R.drawable.beauty_ic_undo_disabled);
                }
                // Removing the point and then applyBrushEffect plus refreshEffect redraws the
                // image from the patches that remain.
                BeautyLensView.applyBrushEffect(editorView);
                // The effect is rebuilt from the patches left and the view redrawn.
                BeautyLensView.refreshEffect(editorView);
                editorView.invalidate();
            }
        } else if (view.getId() == R.id.beauty_help) {
            // The help overlay is inflated once and attached to the main layout when it has no
            // parent, so repeated taps reuse one view.
            if (mainLayout == null) mainLayout = (ViewGroup) findViewById(R.id.beauty_main_layout);
            if (acneHelpView == null) {
                acneHelpView = getLayoutInflater().inflate(R.layout.beauty_acne_help, mainLayout, false);
            }

            // A view can have only one parent, so it is added only while detached.
            if (acneHelpView.getParent() == null) {
                mainLayout.addView(acneHelpView);
            }

            if (acneHelpView.getVisibility() != View.VISIBLE) {
                acneHelpView.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.beauty_acne_help_layout) {
            // Tapping the overlay hides it; back does the same in onBackPressed.
            if (acneHelpView != null && acneHelpView.getVisibility() == View.VISIBLE) {
                acneHelpView.setVisibility(View.GONE);
            }
        } else if (view.getId() == R.id.beauty_button_landmark_edit) {
            // Landmark editing needs its points. EYECOLOR needs both eye point lists and both
            // anchors, TEETH needs contour points, and for LIP the click ends here.
            if (currentMode.equals(BeautyMode.EYECOLOR)) {
                if (editorView.leftPoints == null || editorView.leftPoints.size() == 0 ||
                        editorView.rightPoints == null || editorView.rightPoints.size() == 0 ||
                        editorView.leftAnchor == null || editorView.rightAnchor == null) {
                    return;
                }
            } else if (currentMode.equals(BeautyMode.TEETH)) {
                if (editorView.contourPoints == null ||
                        editorView.contourPoints.size() == 0) {
                    return;
                }
            } else if (currentMode.equals(BeautyMode.LIP)) {
                return;
            }

            // The markers are shown on the slider panel. Brush geometry objects that the acne
            // setup already created are reused, but brushRadius is recomputed each time.
            showPanel(0);
            landmarkEditButton.setVisibility(View.INVISIBLE);
            editorView.brushRadius = (screenWidth != 0 ? screenWidth : originalBitmap.getWidth()) / 6;
            if (editorView.hitRect == null) {
                editorView.hitRect = new Rect(0, 0, editorView.brushRadius << 1, editorView.brushRadius << 1);
            }
            if (editorView.lensClipRect == null) {
                editorView.lensClipRect = new Rect(screenWidth - (editorView.brushRadius << 1), 0, screenWidth, editorView.brushRadius << 1);
            }
            if (editorView.srcRect == null) {
                editorView.srcRect = new RectF();
            }
            if (editorView.dstRect == null) {
                editorView.dstRect = new RectF();
            }
            if (editorView.roundedRect == null) {
                editorView.roundedRect = new Rect();
            }
            if (editorView.circlePaint == null) {
                editorView.circlePaint = new Paint();
            }
            // The view takes touches once inverseMatrix exists; the markers and the magnifier need it.
            if (editorView.inverseMatrix == null) {
                editorView.inverseMatrix = new Matrix();
            }
            // The shared circle paint, stroked in the accent colour for acne, is restyled as a
            // filled white marker paint.
            editorView.circlePaint.setColor(Color.WHITE);
            editorView.circlePaint.setStrokeWidth(1f);
            editorView.circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            editorView.circlePaint.setAntiAlias(true);

            // The eye state is snapshotted before editing: left points to strokeList, right points
            // to shapeList, and the anchors to lastPoint and anchorPoint, plus lensSize.
            // restoreEffectState copies these back on cancel.
            if (currentMode.equals(BeautyMode.EYECOLOR)) {
                editLabel.setText(R.string.iris);
                mainSeekBar.setProgress(12);
                previousMode = BeautyMode.EYECOLOR;
                currentMode = BeautyMode.LANDMARK;
                // Anchor markers are yellow with a radius of a fifth of lensSize; each landmark
                // point becomes a white marker of radius 5 carrying its landmark index.
                editorView.markers = new LinkedHashSet<ToolParams>(14);
                editorView.pointerMap = new SparseArray<>(1);
                editorView.brushPoints = new HashSet(1);

                if (editorView.leftAnchor != null) {
                    ToolParams eGesture = new ToolParams(this, editorView.leftAnchor.x, editorView.leftAnchor.y, editorView.lensSize / 5, editorView.leftAnchor.x, editorView.leftAnchor.y, Color.YELLOW, Color.WHITE);
                    editorView.markers.add(eGesture);
                }

                if (editorView.leftPoints != null) {
                    for (LandmarkPoint pointData : editorView.leftPoints) {
                        ToolParams pGesture = new ToolParams(this, (int) pointData.getPoint().x, (int) pointData.getPoint().y, 5, (int) pointData.getPoint().x, (int) pointData.getPoint().y, Color.WHITE, pointData.getIndex());
                        editorView.markers.add(pGesture);
                    }
                }

                if (editorView.rightAnchor != null) {
                    ToolParams sGesture = new ToolParams(this, editorView.rightAnchor.x, editorView.rightAnchor.y, editorView.lensSize / 5, editorView.rightAnchor.x, editorView.rightAnchor.y, Color.YELLOW, Color.WHITE);
                    editorView.markers.add(sGesture);
                }

                if (editorView.rightPoints != null) {
                    for (LandmarkPoint pointData : editorView.rightPoints) {
                        ToolParams sgGesture = new ToolParams(this, (int) pointData.getPoint().x, (int) pointData.getPoint().y, 5, (int) pointData.getPoint().x, (int) pointData.getPoint().y, Color.WHITE, pointData.getIndex());
                        editorView.markers.add(sgGesture);
                    }
                }

                // A snapshot is taken only when the list exists and the source list has points, so
                // an empty source leaves the old snapshot in place.
                if (editorView.touchState.strokeList != null && editorView.leftPoints != null && editorView.leftPoints.size() != 0) {
                    editorView.touchState.strokeList.clear();
                    editorView.touchState.strokeList.addAll(editorView.leftPoints);
                }

                if (editorView.touchState.shapeList != null && editorView.rightPoints != null && editorView.rightPoints.size() != 0) {
                    editorView.touchState.shapeList.clear();
                    editorView.touchState.shapeList.addAll(editorView.rightPoints);
                }

                if (editorView.touchState.lastPoint != null && editorView.leftAnchor != null) {
                    editorView.touchState.lastPoint.x = editorView.leftAnchor.x;
                    editorView.touchState.lastPoint.y = editorView.leftAnchor.y;
                }

                if (editorView.touchState.anchorPoint != null && editorView.rightAnchor != null) {
                    editorView.touchState.anchorPoint.x = editorView.rightAnchor.x;
                    editorView.touchState.anchorPoint.y = editorView.rightAnchor.y;
                }
                editorView.touchState.lensSize = editorView.lensSize;
                editorView.invalidate();
            } else if (currentMode.equals(BeautyMode.LIP)) {
                // The lip branch hides the slider and label, turns lip points into blue markers
                // and contour points into cyan ones, and snapshots them into maskList and pathList
                // for cancel.
                editLabel.setVisibility(View.INVISIBLE);
                mainSeekBar.setVisibility(View.INVISIBLE);
                previousMode = BeautyMode.LIP;
                currentMode = BeautyMode.LANDMARK;
                editorView.markers = new LinkedHashSet<>(20);
                editorView.pointerMap = new SparseArray<>(1);
                editorView.brushPoints = new HashSet(1);

                if (editorView.strokePoints != null) {
                    for (LandmarkPoint pointData : editorView.strokePoints) {
                        ToolParams sGesture = new ToolParams(this, (int) pointData.getPoint().x, (int) pointData.getPoint().y, 5, (int) pointData.getPoint().x, (int) pointData.getPoint().y, Color.BLUE, pointData.getIndex());
                        editorView.markers.add(sGesture);
                    }

                    if (editorView.touchState.maskList != null) {
                        editorView.touchState.maskList.clear();
                        editorView.touchState.maskList.addAll(editorView.strokePoints);
                    }
                }

                if (editorView.contourPoints != null) {
                    for (LandmarkPoint pointData : editorView.contourPoints) {
                        ToolParams tGesture = new ToolParams(this, (int) pointData.getPoint().x, (int) pointData.getPoint().y, 5, (int) pointData.getPoint().x, (int) pointData.getPoint().y, Color.CYAN, pointData.getIndex());
                        editorView.markers.add(tGesture);
                    }

                    if (editorView.touchState.pathList != null) {
                        editorView.touchState.pathList.clear();
                        editorView.touchState.pathList.addAll(editorView.contourPoints);
                    }
                }
                editorView.invalidate();
            } else if (currentMode.equals(BeautyMode.TEETH)) {
                editLabel.setVisibility(View.INVISIBLE);
                mainSeekBar.setVisibility(View.INVISIBLE);
                previousMode = BeautyMode.TEETH;
                currentMode = BeautyMode.LANDMARK;
                editorView.markers = new LinkedHashSet<>(8);
                editorView.pointerMap = new SparseArray<>(1);
                editorView.brushPoints = new HashSet(1);

                // Without contour points the editor is left at once: the panel, label, slider and
                // TEETH mode are put back.
                if (editorView.contourPoints == null || editorView.contourPoints.size() == 0) {
                    showPanel(0);
                    editLabel.setVisibility(View.VISIBLE);
                    mainSeekBar.setVisibility(View.VISIBLE);
                    currentMode = BeautyMode.TEETH;
                    return;
                }

                if (editorView.contourPoints != null) {
                    // Each contour point becomes a cyan marker, and the list is snapshotted into
                    // pathList so cancel can restore it.
                    for (LandmarkPoint pointData : editorView.contourPoints) {
                        ToolParams tGesture = new ToolParams(this, (int) pointData.getPoint().x, (int) pointData.getPoint().y, 5, (int) pointData.getPoint().x, (int) pointData.getPoint().y, Color.CYAN, pointData.getIndex());
                        editorView.markers.add(tGesture);
                    }

                    if (editorView.touchState.pathList != null) {
                        editorView.touchState.pathList.clear();
                        editorView.touchState.pathList.addAll(editorView.contourPoints);
                    }
                }
                editorView.invalidate();
            }
        } else if (view.getId() == R.id.beauty_action_switch_mouth) {
            // The switch state decides the label and mouthOpen.
            if (mouthSwitch.isChecked()) {
                mouthSwitchText.setText(R.string.mouth_open);
                mouthOpen = true;
            } else {
                mouthSwitchText.setText(R.string.mouth_closed);
                mouthOpen = false;
            }
        } else if (view.getId() == R.id.blush_style_1) {
            // Each style button highlights itself, clears the other three, rebuilds the view's
            // edge masks for its style and starts an ApplyEffectTask on the thread pool, so the
            // re-render runs in parallel with other tasks.
            blushStyle1Button.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            blushStyle2Button.setBackgroundColor(Color.TRANSPARENT);
            blushStyle3Button.setBackgroundColor(Color.TRANSPARENT);
            blushStyle4Button.setBackgroundColor(Color.TRANSPARENT);
            editorView.prepareEdgeMasks(1);
            (new ApplyEffectTask(this, editorView)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (view.getId() == R.id.blush_style_2) {
            blushStyle1Button.setBackgroundColor(Color.TRANSPARENT);
            blushStyle2Button.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            blushStyle3Button.setBackgroundColor(Color.TRANSPARENT);
            blushStyle4Button.setBackgroundColor(Color.TRANSPARENT);
            editorView.prepareEdgeMasks(2);
            (new ApplyEffectTask(this, editorView)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (view.getId() == R.id.blush_style_3) {
            blushStyle1Button.setBackgroundColor(Color.TRANSPARENT);
            blushStyle2Button.setBackgroundColor(Color.TRANSPARENT);
            blushStyle3Button.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            blushStyle4Button.setBackgroundColor(Color.TRANSPARENT);
            editorView.prepareEdgeMasks(3);
            (new ApplyEffectTask(this, editorView)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (view.getId() == R.id.blush_style_4) {
            blushStyle1Button.setBackgroundColor(Color.TRANSPARENT);
            blushStyle2Button.setBackgroundColor(Color.TRANSPARENT);
            blushStyle3Button.setBackgroundColor(Color.TRANSPARENT);
            blushStyle4Button.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            editorView.prepareEdgeMasks(4);
            (new ApplyEffectTask(this, editorView)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Any other id goes to the filter fragment's own handler, when the fragment exists.
            if (effectFragment != null) {
                effectFragment.myClickHandler(view.getId());
            }
            // The fragment's own ok and cancel buttons also close the filter panel here.
            if (view.getId() == R.id.button_lib_cancel || view.getId() == R.id.button_lib_ok) {
                showPanel(4);
            }
        }
    }

    /**
     * When the result code is 11 this shows a short toast, reports RESULT_OK to its own caller and
     * finishes.
     */
    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        if (arg1 == 11) {
            Toast.makeText(activity, "resume", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Back is handled in order: an open help overlay hides; on the filter panel the fragment may
     * consume it; any other open panel is cancelled through the same handler as the cancel button;
     * with no panel open the save dialog appears.
     */
    @Override
    public void onBackPressed() {
        if (acneHelpView != null && acneHelpView.getVisibility() == View.VISIBLE) {
            acneHelpView.setVisibility(View.GONE);
        }
        else if (viewFlipper.getDisplayedChild() == 2) {
            if (!effectFragment.handleBackPress()) {
                showPanel(4);
            }
        }
        else if (viewFlipper.getDisplayedChild() != 4) {
            // AUTO uses its own cancel button id so the handler takes the auto path; the panel is
            // closed again afterwards, which also leaves a landmark edit that cancel returned to
            // its tool.
            int buttonId = R.id.beauty_action_cancel;
            if (currentMode.equals(BeautyMode.AUTO)) {
                buttonId = R.id.beauty_action_cancel_auto;
            }
            myClickHandler(findViewById(buttonId));
            showPanel(4);
        }
        else {
            showSaveDialog();
        }
    }

    /**
     * Builds the editor in a set order: the window flags, then the input bitmap, face detection,
     * screen size, views and finally the panels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title-bar request must come before content is added, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty);
        initInterstitialAd("save clk", true, false, null);

        loadInterstitialAd();
        WindowManager windowManager = getWindowManager();

        // None of the dialogs can be dismissed by the user; the code that shows each one must
        // dismiss it.
        faceDetectDialog = new ProgressDialog(this);
        faceDetectDialog.setMessage(getString(R.string.detectFace));
        faceDetectDialog.setCancelable(false);

        pleaseWaitDialog = new ProgressDialog(this);
        pleaseWaitDialog.setMessage(getString(R.string.pleaseWait));
        pleaseWaitDialog.setCancelable(false);

        acneDialog = new ProgressDialog(this);
        acneDialog.setMessage(getString(R.string.detectAcne));
        acneDialog.setCancelable(false);

        beautifyDialog = new ProgressDialog(this);
        beautifyDialog.setMessage(getString(R.string.beautifyFace));
        beautifyDialog.setCancelable(false);

        smoothDialog = new ProgressDialog(this);
        smoothDialog.setMessage(getString(R.string.smoothingFace));
        smoothDialog.setCancelable(false);

        // The input is CropActivity's static result. When it is null, a centred toast shows and
        // the activity finishes and returns before any view or detection setup.
        originalBitmap = CropActivity.resultBitmap;

        if (originalBitmap == null) {
            Toast toast = Toast.makeText(context,  R.string.save_image_lib_loading_error_message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
            return;
        }

        // When state was saved, detection flags, the filter index and the view's flags are
        // restored first; detection then runs with isConfigChanged true, which reads the buffers
        // again without calling the detector.
        editorView = new BeautyLensView(this, this);
        if (savedInstanceState != null) {
            faceLandmarks = savedInstanceState.getIntArray("faceLandmarks");
            faceRect = savedInstanceState.getIntArray("faceRect");
            faceDetecting = savedInstanceState.getBoolean("isFaceDetecting");
            isAcneDetecting = savedInstanceState.getBoolean("isAcneDetecting");
            smoothDetecting = savedInstanceState.getBoolean("isSmoothDetecting");
            beautyDetecting = savedInstanceState.getBoolean("isBeautyDetecting");
            selectedFilterIndex = savedInstanceState.getInt("selectedFilterIndex");
            editorView.touchState.isActive = savedInstanceState.getBoolean("isDrawedLeft");
            editorView.touchState.isVisible = savedInstanceState.getBoolean("isDrawedRgiht");
            editorView.touchState.alphaLevel = savedInstanceState.getInt("savedFilterIndex");
            editorView.needsBitmapInit = savedInstanceState.getBoolean("isFirstTime");
            applyFaceDetection(editorView, true);
        }
        else {
            applyFaceDetection(editorView, false);
        }

        // The screen size is read after detection has started, so screenWidth is still 0 during
        // applyFaceDetection; the brush setup falls back to the bitmap width in that case.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            Display display = windowManager.getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

        mouthSwitch = (Switch) findViewById(R.id.beauty_action_switch_mouth);
        mouthSwitch.setOnCheckedChangeListener(new MouthCheckListener(this));
        eyeColorButton = (ImageView) findViewById(R.id.beauty_button_eyecolor);
        lipsButton = (ImageView) findViewById(R.id.beauty_button_lips);
        teethButton = (ImageView) findViewById(R.id.beauty_button_teeth);
        blushButton = (ImageView) findViewById(R.id.beauty_button_blush);
        baseButton = (ImageView) findViewById(R.id.beauty_button_base);
        skinButton = (ImageView) findViewById(R.id.beauty_button_skin);
        acneButton = (ImageView) findViewById(R.id.beauty_button_acne);
        slimButton = (ImageView) findViewById(R.id.beauty_button_slim);
        eyeBagButton = (ImageView) findViewById(R.id.beauty_button_eye_bag);
        enlargeButton = (ImageView) findViewById(R.id.beauty_button_enlarge);
        brightenButton = (ImageView) findViewById(R.id.beauty_button_brighten);
        saveResetText = (TextView) findViewById(R.id.beauty_button_save_reset);

        applyColorButton = (ImageView) findViewById(R.id.beauty_action_apply_color);
        applyAutoButton = (ImageView) findViewById(R.id.beauty_action_apply_auto);
        applyButton = (ImageView) findViewById(R.id.beauty_action_apply);
        cancelColorButton = (ImageView) findViewById(R.id.beauty_action_cancel_color);
        cancelAutoButton = (ImageView) findViewById(R.id.beauty_action_cancel_auto);
        cancelButton = (ImageView) findViewById(R.id.beauty_action_cancel);

        mouthSwitchText = (TextView) findViewById(R.id.beauty_action_switch_text);
        customContainer = findViewById(R.id.beauty_custom_container);
        autoManualContainer = findViewById(R.id.beauty_auto_manual_container);
        seekBarContainer = findViewById(R.id.beauty_seekbar_container);
        slideDownAnim = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
        slideUpAnim = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
        mainContainer = (ViewGroup) findViewById(R.id.beauty_main_container);
        mainContainer.setClickable(true);
        colorToggleContainer = (LinearLayout) findViewById(R.id.beauty_color_toggle_button_container);
        blushStyleContainer = (LinearLayout) findViewById(R.id.beauty_blush_style_container);
        findViewById(R.id.beauty_auto_filter_container).setClickable(true);
        findViewById(R.id.beauty_color_container).setClickable(true);
        editLabel = (TextView) findViewById(R.id.beauty_edit_label);
        customEditLabel = (TextView) findViewById(R.id.beauty_custom_edit_label);
        straightenFooter = findViewById(R.id.straighten_footer);

        autoPanelText = (TextView) findViewById(R.id.beauty_panel_auto);
        manualPanelText = (TextView) findViewById(R.id.beauty_panel_manual);
        undoButton = (ImageView) findViewById(R.id.beauty_undo);
        actionLabel = (TextView) findViewById(R.id.beauty_action_label);
        blushStyle1Button = (ImageView) findViewById(R.id.blush_style_1);
        blushStyle2Button = (ImageView) findViewById(R.id.blush_style_2);
        blushStyle3Button = (ImageView) findViewById(R.id.blush_style_3);
        blushStyle4Button = (ImageView) findViewById(R.id.blush_style_4);
        mainSeekBar = (SeekBar) findViewById(R.id.beauty_seekbar);
        customSeekBar = (SeekBar) findViewById(R.id.beauty_custom_seekbar);
        autoSeekBar = (SeekBar) findViewById(R.id.beauty_auto_seekbar);
        // All four sliders share one listener and the range 0 to 25.
        mainSeekBar.setOnSeekBarChangeListener(seekBarListener);
        customSeekBar.setOnSeekBarChangeListener(seekBarListener);
        autoSeekBar.setOnSeekBarChangeListener(seekBarListener);
        autoSeekBar.setMax(25);
        mainSeekBar.setMax(25);
        customSeekBar.setMax(25);
        colorSeekBar = (SeekBar) findViewById(R.id.beauty_color_seekbar);
        colorSeekBar.setOnSeekBarChangeListener(seekBarListener);
        colorSeekBar.setMax(25);
        mainLayout = (ViewGroup) findViewById(R.id.beauty_main_layout);
        // The editor view is added in code between the header and the toolbar, filling the width.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.beauty_toolbar);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.beauty_header);
        mainLayout.addView(editorView, layoutParams);
        toolbarView = findViewById(R.id.beauty_toolbar);
        effectFragmentContainer = findViewById(R.id.beauty_effect_fragment_container);
        effectFragmentContainer.setClickable(true);
        initEffectFragment();

        // The flipper opens on child 4, the closed state, and is brought above the editor view.
        viewFlipper = (ViewFlipper) findViewById(R.id.beauty_view_flipper);
        viewFlipper.setDisplayedChild(4);
        viewFlipper.bringToFront();
        initFilterAdapter();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.beauty_filter_recycler_view);
        colorRecyclerView = (RecyclerView) findViewById(R.id.beauty_color_recycler_view);
        // Orientation 0 is horizontal, so both the filter and colour lists scroll sideways.
        // colorAdapter is still null here; each colour tool sets its own adapter when opened.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(filterAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(context);
        layoutManager2.setOrientation(0);
        colorRecyclerView.setLayoutManager(layoutManager2);
        colorRecyclerView.setAdapter(colorAdapter);
        colorRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The landmark edit button starts hidden; the tool branches that use it show it.
        landmarkEditButton = (TextView) findViewById(R.id.beauty_button_landmark_edit);
        landmarkEditButton.bringToFront();
        landmarkEditButton.setVisibility(View.INVISIBLE);
        findViewById(R.id.beauty_button_save_reset).bringToFront();
        // The compare button works by touch rather than click, through PressTouchListener.
        View compareView = findViewById(R.id.beauty_button_compare);
        compareView.bringToFront();
        compareView.setOnTouchListener(new PressTouchListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * With a face, the panels are unlocked, the dialog is dismissed and three tasks start on
     * originalBitmap. The beauty task uses execute(), the serial executor, while smooth and acne
     * run on the thread pool. Without a face, panelReady turns false and faceDetecting stays true.
     * Exceptions from dismiss are printed and ignored.
     */
    private void startDetection(BeautyLensView view, boolean hasFace) {
        if (hasFace) {// face exists.
            panelReady = true;
            faceDetecting = false;
            if (faceDetectDialog.isShowing()) try {
                faceDetectDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            beautyTask = new BitmapProcessTask(this, view, originalBitmap, "beauty init");
            beautyTask.execute();
            smoothTask = new SkinSmoothTask(this, view, originalBitmap, "smooth init");
            smoothTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            acneTask = new ImageProcessTask(this, view, originalBitmap, "acne init");
            acneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } // no face found
        else {
            panelReady = false;
            if (faceDetectDialog.isShowing()) try {
                faceDetectDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each key written here must match the string onCreate reads back, spelling included.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntArray("faceLandmarks", faceLandmarks);
        outState.putIntArray("faceRect", faceRect);
        outState.putBoolean("isFaceDetecting", faceDetecting);
        outState.putBoolean("isAcneDetecting", isAcneDetecting);
        outState.putBoolean("isSmoothDetecting", smoothDetecting);
        outState.putBoolean("isBeautyDetecting", beautyDetecting);
        outState.putInt("selectedFilterIndex", selectedFilterIndex);
        outState.putBoolean("isDrawedLeft", editorView.touchState.isActive);
        outState.putBoolean("isDrawedRgiht", editorView.touchState.isVisible);
        outState.putInt("savedFilterIndex", editorView.touchState.alphaLevel);
        outState.putBoolean("isFirstTime", editorView.needsBitmapInit);
    }

    /**
     * Basic shows the single slider; custom shows the acne container and the auto/manual toggles.
     */
    private void setPanelMode(int mode) {
        currentPanelMode = mode;
        if (mode == modeBasic) {
            customContainer.setVisibility(View.INVISIBLE);
            autoManualContainer.setVisibility(View.INVISIBLE);
            seekBarContainer.setVisibility(View.VISIBLE);
        } else if (mode == modeCustom) {
            customContainer.setVisibility(View.VISIBLE);
            autoManualContainer.setVisibility(View.VISIBLE);
            seekBarContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Commits the tool named by currentMode, which the apply path calls. Slider tools store
     * lensStyle as their committed level and lay the committed filter on editBitmap. Each then
     * restarts the background tasks, other than its own, that depend on the changed image.
     */
    private void exitLandmarkMode() {
        switch (currentMode) {
            // For landmark editing the slider and label come back and the view returns to the tool
            // that opened it; other previous modes leave currentMode at LANDMARK.
            case LANDMARK:
                editLabel.setVisibility(View.VISIBLE);
                mainSeekBar.setVisibility(View.VISIBLE);
                if (previousMode.equals(BeautyMode.EYECOLOR) || previousMode.equals(BeautyMode.LIP)) {
                    showPanel(5);
                    currentMode = previousMode;
                    if (currentMode.equals(BeautyMode.EYECOLOR)) {
                        landmarkEditButton.setVisibility(View.VISIBLE);
                    }
                } else if (previousMode.equals(BeautyMode.TEETH)) {
                    editLabel.setVisibility(View.VISIBLE);
                    mainSeekBar.setVisibility(View.VISIBLE);
                    showPanel(0);
                    currentMode = previousMode;
                }

                // The markers are cleared and the tool's cached render is dropped, then the
                // slider's value is replayed through the listener so the tool renders again from
                // the moved points.
                if (editorView.markers != null) {
                    editorView.markers.clear();
                }
                // The tool renders again from the moved points, at its slider's level.
                editorView.hasLens = false;
                editorView.hasTeethMask = false;
                // TEETH replays the main slider; eye colour and lips replay the colour slider. For
                // example, a colour slider at 15 sends 15 with fromUser true.
                seekBarListener.onProgressChanged(null, currentMode.equals(BeautyMode.TEETH) ? mainSeekBar.getProgress() : colorSeekBar.getProgress(), true);
                editorView.invalidate();
                BeautyLensView.startAutoBeautyTask(editorView);
                BeautyLensView.startSmoothTask(editorView);
                BeautyLensView.startAcneTask(editorView);
                break;
            // AUTO lays the filter over editBitmap and recycles the smoothing bitmaps. Smooth and
            // acne restart only when the auto strength is nonzero; the beauty task is not
            // restarted here.
            case AUTO:
                EffectFragment.applyFilter(editorView.touchState.alphaLevel, editorView.editBitmap);
                if (editorView.smoothDetailBitmap != null) {
                    editorView.smoothDetailBitmap.recycle();
                }

                if (editorView.smoothResultBitmap != null) {
                    editorView.smoothResultBitmap.recycle();
                }

                if (editorView.lensStyle != 0) {
                    BeautyLensView.startSmoothTask(editorView);
                    BeautyLensView.startAcneTask(editorView);
                }
                autoActive = false;
                break;
            // The skin level is committed from lensStyle; the beauty and acne tasks restart.
            case SKIN:
                EffectFragment.applyFilter(editorView.touchState.alphaLevel, editorView.editBitmap);
                // SKIN does not call startSmoothTask, unlike the other slider tools.
                editorView.touchState.skinLevel = editorView.lensStyle;
                BeautyLensView.startAutoBeautyTask(editorView);
                BeautyLensView.startAcneTask(editorView);
                break;
            case SLIM:
                EffectFragment.applyFilter(editorView.touchState.alphaLevel, editorView.editBitmap);
                editorView.touchState.slimLevel = editorView.lensStyle;
                BeautyLensView.startAutoBeautyTask(editorView);
                BeautyLensView.startSmoothTask(editorView);
                BeautyLensView.startAcneTask(editorView);
                break;
            // The eye bag level is committed after the overlays are released.
            case EYEBAG:
                // Eye bag overlay bitmaps are released on both apply and cancel, and eyeBagsReady is
                // cleared.
                if (editorView.leftOverlayBitmap != null && !editorView.leftOverlayBitmap.isRecycled()) {
                    editorView.leftOverlayBitmap.recycle();
                }
                if (editorView.rightOverlayBitmap != null && !editorView.rightOverlayBitmap.isRecycled()) {
                    editorView.rightOverlayBitmap.recycle();
                }
                editorView.eyeBagsReady = false;
                EffectFragment.applyFilter(editorView.touchState.alphaLevel, editorView.editBitmap);
                editorView.touchState.eyeBagLevel = editorView.lensStyle;
                BeautyLensView.startAutoBeautyTask(editorView);
                BeautyLensView.startSmoothTask(editorView);
                BeautyLensView.startAcneTask(editorView);
                break;
            case ENLARGE:
                EffectFragment.applyFilter(editorView.touchState.alphaLevel, editorView.editBitmap);
                editorView.touchState.enlargeLevel = editorView.lensStyle;
                BeautyLensView.startAutoBeautyTask(editorView);
                BeautyLensView.startSmoothTask(editorView);
                BeautyLensView.startAcneTask(editorView);
                break;
            case BRIGHTEN:
                EffectFragment.applyFilter(editorView.touchState.alphaLevel, editorView.editBitmap);
                editorView.touchState.brightenLevel = editorView.lensStyle;
                BeautyLensView.startAutoBeautyTask(editorView);
                BeautyLensView.startSmoothTask(editorView);
                BeautyLensView.startAcneTask(editorView);
                break;
            // Lips, blush, base, eye colour and teeth store no level here; they only reapply the
            // filter and restart all three tasks.
            case LIP:
                EffectFragment.applyFilter(editorView.touchState.alphaLevel, editorView.editBitmap);
                BeautyLensView.startAutoBeautyTask(editorView);
                BeautyLensView.startSmoothTask(editorView);
                BeautyLensView.startAcneTask(editorView);
                break;
            case BLUSH:
                EffectFragment.applyFilter(editorView.touchState.alphaLevel, editorView.editBitmap);
                BeautyLensView.startAutoBeautyTask(editorView);
                BeautyLensView.startSmoothTask(editorView);
                BeautyLensView.startAcneTask(editorView);
                break;
            case BASE:
                EffectFragment.applyFilter(editorView.touchState.alphaLevel, editorView.editBitmap);
                BeautyLensView.startAutoBeautyTask(editorView);
                BeautyLensView.startSmoothTask(editorView);
                BeautyLensView.startAcneTask(editorView);
                break;
            case EYECOLOR:
                EffectFragment.applyFilter(editorView.touchState.alphaLevel, editorView.editBitmap);
                BeautyLensView.startAutoBeautyTask(editorView);
                BeautyLensView.startSmoothTask(editorView);
                BeautyLensView.startAcneTask(editorView);
                break;
            case TEETH:
                EffectFragment.applyFilter(editorView.touchState.alphaLevel, editorView.editBitmap);
                BeautyLensView.startAutoBeautyTask(editorView);
                BeautyLensView.startSmoothTask(editorView);
                BeautyLensView.startAcneTask(editorView);
                break;
            // Auto acne commits its level and recycles detailBitmap. Both acne modes then recycle
            // the backup and patched copies and clear the patch points. Apply draws patchedBitmap
            // onto the canvases before this call, so recycling it here comes after its last use.
            case ACNE:
                if (!editorView.manualAcne) {
                    editorView.touchState.acneLevel = editorView.lensStyle;

                    if (editorView.detailBitmap != null) {
                        editorView.detailBitmap.recycle();
                    }
                }

                if (editorView.backupBitmap != null) {
                    editorView.backupBitmap.recycle();
                }

                if (editorView.patchedBitmap != null) {
                    editorView.patchedBitmap.recycle();
                }
                if (editorView.activePoints != null & editorView.activePoints.size() > 0) {
                    editorView.activePoints.clear();
                }
                // After acne, the acne task restarts first, then beauty and smooth.
                BeautyLensView.startAcneTask(editorView);
                BeautyLensView.startAutoBeautyTask(editorView);
                BeautyLensView.startSmoothTask(editorView);
                break;
        }
    }

    /**
     * Discards the open tool's uncommitted state for the cancel path. Slider and colour tools
     * store nothing here, so their committed levels stay as they were.
     */
    private void restoreEffectState() {
        switch (currentMode) {
            // Landmark cancel copies the snapshots from touchState back into the view's live point
            // lists and anchors, then returns to the tool's panel.
            case LANDMARK:
                editLabel.setVisibility(View.VISIBLE);
                mainSeekBar.setVisibility(View.VISIBLE);
                if (editorView.markers != null) {
                    editorView.markers.clear();
                }

                if (previousMode.equals(BeautyMode.EYECOLOR)) {
                    showPanel(5);
                    landmarkEditButton.setVisibility(View.VISIBLE);
                    currentMode = previousMode;
                    editorView.lensSize = editorView.touchState.lensSize;

                    if (editorView.leftAnchor != null && editorView.touchState.lastPoint != null) {
                        editorView.leftAnchor.x = editorView.touchState.lastPoint.x;
                        editorView.leftAnchor.y = editorView.touchState.lastPoint.y;
                    }

                    if (editorView.rightAnchor != null && editorView.touchState.anchorPoint != null) {
                        editorView.rightAnchor.x = editorView.touchState.anchorPoint.x;
                        editorView.rightAnchor.y = editorView.touchState.anchorPoint.y;
                    }

                    if (editorView.leftPoints != null && editorView.touchState.strokeList != null) {
                        editorView.leftPoints.clear();
                        editorView.leftPoints.addAll(editorView.touchState.strokeList);
                    }

                    if (editorView.rightPoints != null && editorView.touchState.shapeList != null) {
                        editorView.rightPoints.clear();
                        editorView.rightPoints.addAll(editorView.touchState.shapeList);
                    }
                } else if (previousMode.equals(BeautyMode.LIP)) {
                    showPanel(5);
                    currentMode = previousMode;

                    if (editorView.strokePoints != null && editorView.touchState.maskList != null) {
                        editorView.strokePoints.clear();
                        editorView.strokePoints.addAll(editorView.touchState.maskList);
                    }

                    if (editorView.contourPoints != null && editorView.touchState.pathList != null) {
                        editorView.contourPoints.clear();
                        editorView.contourPoints.addAll(editorView.touchState.pathList);
                    }
                } else if (previousMode.equals(BeautyMode.TEETH)) {
                    showPanel(0);
                    currentMode = previousMode;

                    if (editorView.contourPoints != null && editorView.touchState.pathList != null) {
                        editorView.contourPoints.clear();
                        editorView.contourPoints.addAll(editorView.touchState.pathList);
                    }
                }
                editorView.invalidate();
                break;
            // AUTO recycles detailBitmap only while acne detection is not running.
            case AUTO:
                if (!isAcneDetecting && editorView.detailBitmap != null) {
                    editorView.detailBitmap.recycle();
                }
                autoActive = false;
                break;
            case SKIN:
                break;
            case SLIM:
                break;
            case EYEBAG:
                if (editorView.leftOverlayBitmap != null && !editorView.leftOverlayBitmap.isRecycled()) {
                    editorView.leftOverlayBitmap.recycle();
                }
                if (editorView.rightOverlayBitmap != null && !editorView.rightOverlayBitmap.isRecycled()) {
                    editorView.rightOverlayBitmap.recycle();
                }
                editorView.eyeBagsReady = false;
                break;
            case ENLARGE:
                break;
            case BRIGHTEN:
                break;
            case LIP:
                break;
            case BLUSH:
                break;
            case BASE:
                break;
            case EYECOLOR:
                break;
            case TEETH:
                break;
            // ACNE recycles detailBitmap only in auto mode with no acne detection running, then
            // clears the patches and recycles the backup and patched copies, as the apply path
            // does.
            case ACNE:
                if (!editorView.manualAcne && !isAcneDetecting && editorView.detailBitmap != null) {
                    editorView.detailBitmap.recycle();
                }
                if (editorView.activePoints != null & editorView.activePoints.size() > 0) {
                    editorView.activePoints.clear();
                }

                if (editorView.backupBitmap != null) {
                    editorView.backupBitmap.recycle();
                }

                if (editorView.patchedBitmap != null) {
                    editorView.patchedBitmap.recycle();
                }
                break;
        }
    }

    /**
     * Runs once per activity instance, since later calls see the field set. A fragment that
     * outlived a recreation is found by its tag and reused, with its bitmap reset and filter 0
     * picked; otherwise a new one is added. The listener is attached in both cases.
     */
    private void initEffectFragment() {
        if (effectFragment == null) {
            effectFragment = (EffectFragment) getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");
            if (effectFragment == null) {
                effectFragment = new EffectFragment();
                EffectFragment.setEditorMode(false);
                effectFragment.setBitmap(editorView.originalBitmap);
                // The fragment receives the launching intent's extras as its arguments. commit
                // schedules the transaction rather than running it at once.
                effectFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.beauty_effect_fragment_container, effectFragment, "MY_FRAGMENT")
                        .commit();
            } else {
                effectFragment.setBitmap(editorView.originalBitmap);
                EffectFragment.setEditorMode(false);
                effectFragment.selectFilter(0);
            }

            effectFragment.setEffectListener(new BitmapDrawListener(this));
        }
    }

    /**
     * editBitmap is created from originalBitmap when missing, and the shared filter cache is built
     * once. Each call builds a new adapter over the first 33 thumbnail ids.
     */
    private void initFilterAdapter() {
        if (editorView.editBitmap == null) {
            editorView.editBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        if (EffectFragment.filterCache == null) {
            EffectFragment.createFilterCache();
        }
        final FilterCallback callback = new FilterCallback(this);
        final int[] filterIds = new int[33];
        System.arraycopy(com.elvalia.lyrebirdlibrary.FilterResources.thumbnailIds, 0, filterIds, 0, 33);
        filterAdapter = new FilterAdapter(filterIds, callback,
                R.color.lib_footer_second_bg, R.color.colorAccent, 100, false);
        filterAdapter.selectionListener = new ColorCallback(this);
    }

    /**
     * The dialog can be dismissed with back or an outside tap. Yes goes to ReloadClickListener,
     * cancel does nothing, and no returns to image selection.
     */
    private void showSaveDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(getString(R.string.saveAlert))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.yes), new ReloadClickListener(this))
                .setNegativeButton(getString(R.string.cancel), new NoOpClickListener(this))
                .setNeutralButton(getString(R.string.no), new OpenSelectImageListener(this));
        saveDialog = builder.create();
        saveDialog.show();
    }

}
