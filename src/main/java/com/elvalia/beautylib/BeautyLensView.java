/*
 * Shows a face photo for beauty editing, and prepares and composes each tool's effect on it. Three
 * copies of the activity's original back the work. sourceBitmap is read as the input.
 * originalBitmap is where effect layers, acne patches and brush marks are composed. refreshEffect
 * copies that result into editBitmap with the chosen filter, and onDraw paints editBitmap through
 * viewMatrix, with markers and a magnifier on top. The prepare methods turn the landmark lists
 * into paths, rectangles and mask bitmaps in bitmap coordinates, setting a ready flag when they
 * finish; the load methods read RGB_565 buffers from temporary files, which the apply methods then
 * blend. viewMatrix is first built by fitToSize from onSizeChanged, and onTouchEvent ignores every
 * event while inverseMatrix is null.
 */
package com.elvalia.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.graphics.drawable.LandmarkPoint;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.elvalia.lyrebirdlibrary.EffectFragment;

import com.elvalia.beautylib.face.FaceInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public final class BeautyLensView
  extends View
{
  /**
   * Skin result buffer: RGB_565 and the size of imageRect. loadSkinBuffers fills it from its
   * temporary file and applySkin blends it over the source.
   */
  Bitmap skinResultBitmap;
  /**
   * Per-eye lens layers, sized to leftLensRect and rightLensRect. prepareLens recycles and
   * recreates them on each call.
   */
  Bitmap leftLensBitmap;
  Bitmap rightLensBitmap;
  /**
   * The lens image, scaled to a lensSize square by prepareLens; lensMask below is its matching
   * mask, and lensMaskPixels holds the mask row by row.
   */
  Bitmap lensBitmap;
  Canvas lensCanvas;
  Bitmap lensMask;
  int[] lensMaskPixels;
  /**
   * Side of the lens square, in bitmap pixels: 1.5 times the left eye's region height, so a region
   * 40 pixels high gives 60. It is set only on the prepareLens call that runs the iris search.
   */
  int lensSize;
  FaceInfo faceData;
  /**
   * Image-space rectangle that the effect buffers and warp lines are relative to. Its left and top
   * are subtracted from every landmark, and the temporary buffers are created at its width and
   * height.
   */
  Rect imageRect;
  /**
   * The warp that resetOutline builds, or that buildCurves builds when it is given no warp. It has
   * 14 source and 14 target lines.
   */
  DistortFieldWarp outline;
  Path contourPath;
  Paint contourPaint;
  /**
   * Filled with the inverse of viewMatrix just before each screen-to-bitmap mapping. While it is
   * null, onTouchEvent drops every event.
   */
  Matrix inverseMatrix;
  int[] blurPixels;
  Rect blurRect;
  SparseArray touchPoints;
  /**
   * Brush positions for the magnifier and the brush circle. Each one-finger move clears the set
   * and adds the current finger position; lifting the finger and a second finger both clear it.
   */
  HashSet brushPoints;
  /**
   * Acne patch bitmaps, each the size of the image and in the order they were made.
   * applyBrushEffect and applyDetail draw them all over the working image.
   */
  LinkedHashSet activePoints;
  /**
   * Pointer id to the marker that finger drags. The id maps to null when a landmark-mode touch
   * began away from any marker.
   */
  SparseArray pointerMap;
  /**
   * Markers drawn by onDraw and searched by findMarker. A type of -1 marks a lens marker drawn at
   * lens size; any other type is the landmark index that moveMarker keeps in step.
   */
  HashSet markers;
  /**
   * Half the side of the square, in screen pixels, that the magnifier copies from around the
   * finger.
   */
  int brushRadius;
  /**
   * srcRect is the magnifier's sample square in screen pixels, and dstRect is the same square
   * mapped back into bitmap pixels.
   */
  RectF dstRect;
  RectF srcRect;
  /**
   * Maps bitmap pixels to view pixels. Pans, pinches, fits, rotations and flips all change this
   * one matrix.
   */
  Matrix viewMatrix;
  Path smoothPath;
  Paint blurPaint;
  /**
   * Strength passed to the blend and detail renders. beautify copies the tool level into it before
   * blending.
   */
  int blendLevel;
  // The open tool's level, 0 to 25.
  int lensStyle;
  Paint maskPaint;
  Paint lensPaint;
  // Set once the acne brush state is built; brushSize is the acne brush size.
  boolean acneBrushReady;
  int brushSize;
  /**
   * Iris centres in bitmap pixels. The first prepareLens finds them, or falls back to the centre
   * of the eye region. Lens markers move them.
   */
  Point leftAnchor;
  Point rightAnchor;
  Bitmap rightMaskBitmap;
  Canvas rightMaskCanvas;
  Path rightPath;
  Bitmap leftMaskBitmap;
  Canvas leftMaskCanvas;
  Path leftPath;
  int[] leftMaskPixels;
  Rect leftMaskRect;
  /**
   * The two screen rectangles the magnifier can be drawn in. touchState.isActive picks hitRect,
   * and its absence picks lensClipRect.
   */
  Rect hitRect;
  Bitmap leftOverlayBitmap;
  Path leftOverlayPath;
  Path leftEyePath;
  Rect leftLensRect;
  Rect leftInnerRect;
  Rect leftOuterRect;
  Rect leftRegion;
  Rect leftClipRect;
  Canvas blurCanvas;
  Paint blurBrush;
  Bitmap blurBitmap;
  Paint detailPaint;
  /**
   * Last finger position in view pixels. Each pan step moves the image by the change from this
   * position and then stores the new one.
   */
  private float touchDownX;
  private float touchDownY;
  /**
   * Control points for the cheek curves, relative to imageRect. buildCurves recomputes them on
   * every call.
   */
  private ScrollOffset leftControl;
  private ScrollOffset rightControl;
  Rect rightRegion;
  int[] rightMaskPixels;
  Rect rightMaskRect;
  Rect lensClipRect;
  Bitmap rightOverlayBitmap;
  Path rightOverlayPath;
  Path rightEyePath;
  Rect rightLensRect;
  Rect rightInnerRect;
  Rect rightOuterRect;
  Rect rightClipRect;
  Paint blendPaint;
  Bitmap teethBitmap;
  Paint teethPaint;
  Rect teethRect;
  Rect roundedRect;
  private Runnable scrollRunnable;
  Path framePath;
  /**
   * backupBitmap is the base that brush and detail renders start from; it begins as a copy of the
   * editor's sourceBitmap. patchedBitmap is the base plus the patches, and makePatch samples skin
   * from it.
   */
  Bitmap backupBitmap;
  Bitmap patchedBitmap;
  Bitmap frameBitmap;
  Canvas frameCanvas;
  Paint fillPaint;
  Path leftEyeCutout;
  Path rightEyeCutout;
  Path lipCutout;
  Paint blurMaskPaint;
  int[] pixelBuffer;
  Paint leftMaskPaint;
  Paint leftBlurPaint;
  Path cornerPathTopLeft;
  Path cornerPathTopRight;
  Path cornerPathBottomRight;
  Path cornerPathBottomLeft;
  int maskPadding;
  Bitmap detailBitmap;
  Bitmap smoothDetailBitmap;
  Bitmap skinDetailBitmap;
  Bitmap smoothResultBitmap;
  /**
   * The owning activity. The view reads and writes the activity's frame size, mode, tasks, dialogs
   * and filter state through it.
   */
  final BeautyActivity activity;
  /**
   * scrolling and scrollCount are reset by startScroll before each recentring animation is posted.
   */
  boolean scrolling = false;
  int scrollCount = 0;
  int maxBrush = 20;
  private RectF imageBoundsRect = new RectF();
  private PointF centerPoint = new PointF();
  private float[] centerPoints = new float[2];
  int defaultBrush = 15;
  /**
   * While true, onDraw shows the unedited image. In a tool mode it instead rebuilds editBitmap
   * from the source with touchState's filter level.
   */
  boolean comparing = false;
  /**
   * Read on activity.editorView. prepareLens clears it before the iris search, so the search and
   * the lensSize calculation run only once.
   */
  boolean needsBitmapInit = true;
  /**
   * In acne mode, true makes a one-finger drag brush instead of panning the image.
   */
  boolean manualAcne = true;
  private boolean moved = false;
  /**
   * Fit scale chosen by fitToSize. For example, an image 2000 pixels wide in a view 1080 wide
   * gives 0.54.
   */
  float scale = 0.1F;
  private int startX = 0;
  private int startY = 0;
  float[] matrixValues = new float[9];
  private RectF viewRect = new RectF();
  /**
   * Id of the finger being tracked. It goes back to 1 when the touch ends or is cancelled.
   */
  private int activePointerId = 1;
  /**
   * originalBitmap is where effects are composed, and editBitmap is what onDraw shows.
   * sourceBitmap is the unedited input that tasks, masks and patches sample.
   */
  Bitmap originalBitmap;
  public Bitmap editBitmap;
  Bitmap sourceBitmap;
  Canvas originalCanvas;
  Canvas sourceCanvas;
  Canvas editCanvas;
  Canvas scratchCanvas;
  /**
   * Magnifier and compare state: isActive and isVisible pick the magnifier's corner, and
   * alphaLevel is the filter used while comparing.
   */
  DrawState touchState;
  Paint bitmapPaint;
  private int imageWidth;
  private int imageHeight;
  private ScaleGestureDetector scaleDetector;
  Paint markerPaint;
  Paint circlePaint;
  /**
   * Landmark lists in bitmap pixels: eye outlines, cheek outlines, lip contour and stroke points.
   * The prepare methods build their geometry from these lists.
   */
  List<LandmarkPoint> leftPoints;
  List<LandmarkPoint> rightPoints;
  List jawPoints;
  List<LandmarkPoint> leftLandmarks;
  List<LandmarkPoint> rightLandmarks;
  List<LandmarkPoint> contourPoints;
  List<LandmarkPoint> strokePoints;
  /**
   * Ready flags. Each is set only after its prepare method has built all of its fields, and all of
   * them start false.
   */
  boolean hasTeethMask;
  boolean hasLens;
  boolean pathsReady;
  boolean hasRightMask;
  boolean hasBlurPath;
  boolean hasLensContour;
  boolean hasOutline;
  boolean eyeBagsReady;
  boolean eyeRectsReady;
  boolean eyePathsReady;
  private Paint markerFill;
  private Paint lensFill;
  private Paint markerStroke;
  
  public BeautyLensView(BeautyActivity paramBeautyActivity, Context paramContext)
  {
    // The three bitmaps are separate mutable ARGB_8888 copies, so writing to one canvas leaves the
    // activity's original and the other two unchanged.
    super(paramContext);
    activity = paramBeautyActivity;
    originalBitmap = paramBeautyActivity.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
    editBitmap = paramBeautyActivity.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
    sourceBitmap = paramBeautyActivity.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
    originalCanvas = new Canvas(originalBitmap);
    sourceCanvas = new Canvas(sourceBitmap);
    editCanvas = new Canvas(editBitmap);
    
    scratchCanvas = new Canvas();
    // The landmark lists start empty, so every prepare method that checks for an empty list does
    // nothing until they are filled.
    touchState = new DrawState(this, (byte) 0);
    
    bitmapPaint = new Paint();
    bitmapPaint.setFilterBitmap(true);
    imageWidth = paramBeautyActivity.originalBitmap.getWidth();
    imageHeight = paramBeautyActivity.originalBitmap.getHeight();
    
    // The scale listener gets every touch event first, from onTouchEvent, before the single-finger
    // handling runs.
    scaleDetector = new ScaleGestureDetector(paramContext, new ScaleListener(this, (byte) 0));
    markerPaint = new Paint();
    circlePaint = new Paint();
    blendPaint = new Paint();
    detailPaint = new Paint();
    leftPoints = new ArrayList();
    rightPoints = new ArrayList();
    jawPoints = new ArrayList();
    leftLandmarks = new ArrayList();
    rightLandmarks = new ArrayList();
    contourPoints = new ArrayList();
    strokePoints = new ArrayList();
    hasTeethMask = false;
    hasLens = false;
    pathsReady = false;
    hasRightMask = false;
    hasBlurPath = false;
    hasLensContour = false;
    hasOutline = false;
    eyeBagsReady = false;
    eyeRectsReady = false;
    eyePathsReady = false;
    
    markerFill = new Paint();
    markerFill.setColor(-1);
    markerFill.setStrokeWidth(3.0F);
    markerFill.setStyle(Paint.Style.FILL);
    markerFill.setAntiAlias(true);
    
    lensFill = new Paint(1);
    lensFill.setColor(2147450704);
    lensFill.setStyle(Paint.Style.FILL);
    
    markerStroke = new Paint();
    markerStroke.setAntiAlias(true);
    markerStroke.setStyle(Paint.Style.STROKE);
    markerStroke.setStrokeWidth(1.0F);
    markerStroke.setColor(-16777216);
  }
  
  private void startScroll(float paramFloat1, float paramFloat2)
  {
    // Any pending recentring runnable is removed first, so only the newest shift is animated.
    scrollCount = 0;
    scrolling = true;
    if (scrollRunnable != null) {
      removeCallbacks(scrollRunnable);
    }
    // The runnable receives the total shift in view pixels that centerImage worked out, and is
    // posted to run on the view's thread.
    scrollRunnable = new TranslateRunnable(this, paramFloat1, paramFloat2);
    post(scrollRunnable);
  }
  
  private void fitToSize(int paramInt1, int paramInt2)
  {
    // A zero or negative size returns before any matrix is built, so viewMatrix stays as it was,
    // or null on the first layout.
    if (paramInt1 <= 0 || paramInt2 <= 0) {
      return;
    }
    float f1 = activity.originalBitmap.getWidth();
    float f2 = activity.originalBitmap.getHeight();
    // Fit by the tighter axis and centre the rest. For a 1080×1920 view and a 2000×1000 image:
    // scale is min(0.54, 1.92) = 0.54, the image becomes 1080×540, and the offsets are 0 and
    // (1920−540)/2 = 690.
    float f3 = Math.min(paramInt1 / f1, paramInt2 / f2);
    scale = f3;
    float f4 = (paramInt1 - f3 * f1) / 2.0F;
    float f5 = (paramInt2 - f3 * f2) / 2.0F;
    // A fresh matrix replaces any pan, pinch, rotation or flip.
    viewMatrix = new Matrix();
    viewMatrix.reset();
    viewMatrix.postScale(f3, f3);
    viewMatrix.postTranslate(f4, f5);
    invalidate();
  }
  
  // Reads the smoothing detail and result buffers from the temporary files.
  static void loadSmoothBuffers(BeautyLensView view)
  {
    // New buffers are made on every call, at imageRect's size. An RGB_565 row is 2 bytes per
    // pixel, so a 400×300 area maps 800 × 300 = 240000 bytes from each file.
    view.smoothDetailBitmap = Bitmap.createBitmap(view.imageRect.width(), view.imageRect.height(), Bitmap.Config.RGB_565);
    view.smoothResultBitmap = Bitmap.createBitmap(view.imageRect.width(), view.imageRect.height(), Bitmap.Config.RGB_565);
    try
    {
      // Each file, with its channel, is closed however its read ends.
      try (RandomAccessFile localDetailFile = new RandomAccessFile(new File(Environment.getExternalStorageDirectory() + view.activity.getString(tool.beauty.plus.beautycamplus.R.string.directory) + "dtlSmth.tmp"), "rw"))
      {
        view.smoothDetailBitmap.copyPixelsFromBuffer(localDetailFile.getChannel().map(FileChannel.MapMode.READ_WRITE, 0L, view.smoothDetailBitmap.getRowBytes() * view.imageRect.height()));
      }
      try (RandomAccessFile localFile = new RandomAccessFile(new File(Environment.getExternalStorageDirectory() + view.activity.getString(tool.beauty.plus.beautycamplus.R.string.directory) + "dstSmth.tmp"), "rw"))
      {
        FileChannel localChannel = localFile.getChannel();
        view.smoothResultBitmap.copyPixelsFromBuffer(localChannel.map(FileChannel.MapMode.READ_WRITE, 0L, view.smoothResultBitmap.getRowBytes() * view.imageRect.height()));
      }
    }
    catch (Exception e)
    {
      // On any failure the error is only printed. The buffers keep whatever was copied, and
      // applySmooth still blends them.
      e.printStackTrace();
    }
  }
  
  static void fitViewToSize(BeautyLensView view, int paramInt1, int paramInt2)
  {
    view.fitToSize(paramInt1, paramInt2);
  }
  
  private void updateLeftSegments(DistortFieldWarp paramEditorFrame)
  {
    // Both cheek lists must be non-empty, and the reads go up to index 5, so each list needs at
    // least six landmarks.
    if (leftLandmarks != null && leftLandmarks.size() != 0 && rightLandmarks != null && rightLandmarks.size() != 0)
    {
      // Target slots 1–4 and 8–11 follow the cheek outlines, and 6 and 13 pin the left and right
      // image edges. Slots 0, 5, 7 and 12 are left for buildCurves, which puts the moved control
      // points there.
      WarpLine[] arrayWarpLine = new WarpLine[14];
      arrayWarpLine[1] = new WarpLine((int)leftLandmarks.get(1).getPoint().x - imageRect.left, (int)leftLandmarks.get(1).getPoint().y - imageRect.top, (int)leftLandmarks.get(2).getPoint().x - imageRect.left, (int)leftLandmarks.get(2).getPoint().y - imageRect.top);
      arrayWarpLine[2] = new WarpLine((int)leftLandmarks.get(2).getPoint().x - imageRect.left, (int)leftLandmarks.get(2).getPoint().y - imageRect.top, (int)leftLandmarks.get(3).getPoint().x - imageRect.left, (int)leftLandmarks.get(3).getPoint().y - imageRect.top);
      arrayWarpLine[3] = new WarpLine((int)leftLandmarks.get(3).getPoint().x - imageRect.left, (int)leftLandmarks.get(3).getPoint().y - imageRect.top, (int)leftLandmarks.get(4).getPoint().x - imageRect.left, (int)leftLandmarks.get(4).getPoint().y - imageRect.top);
      arrayWarpLine[4] = new WarpLine((int)leftLandmarks.get(4).getPoint().x - imageRect.left, (int)leftLandmarks.get(4).getPoint().y - imageRect.top, (int)leftLandmarks.get(5).getPoint().x - imageRect.left, (int)leftLandmarks.get(5).getPoint().y - imageRect.top);
      arrayWarpLine[6] = new WarpLine(0, 0, 0, imageRect.height());
      arrayWarpLine[8] = new WarpLine((int)rightLandmarks.get(1).getPoint().x - imageRect.left, (int)rightLandmarks.get(1).getPoint().y - imageRect.top, (int)rightLandmarks.get(2).getPoint().x - imageRect.left, (int)rightLandmarks.get(2).getPoint().y - imageRect.top);
      arrayWarpLine[9] = new WarpLine((int)rightLandmarks.get(2).getPoint().x - imageRect.left, (int)rightLandmarks.get(2).getPoint().y - imageRect.top, (int)rightLandmarks.get(3).getPoint().x - imageRect.left, (int)rightLandmarks.get(3).getPoint().y - imageRect.top);
      arrayWarpLine[10] = new WarpLine((int)rightLandmarks.get(3).getPoint().x - imageRect.left, (int)rightLandmarks.get(3).getPoint().y - imageRect.top, (int)rightLandmarks.get(4).getPoint().x - imageRect.left, (int)rightLandmarks.get(4).getPoint().y - imageRect.top);
      arrayWarpLine[11] = new WarpLine((int)rightLandmarks.get(4).getPoint().x - imageRect.left, (int)rightLandmarks.get(4).getPoint().y - imageRect.top, (int)rightLandmarks.get(5).getPoint().x - imageRect.left, (int)rightLandmarks.get(5).getPoint().y - imageRect.top);
      arrayWarpLine[13] = new WarpLine(imageRect.width(), 0, imageRect.width(), imageRect.height());
      // setTargetPoints takes the whole array, null slots included. buildCurves must fill the
      // empty slots before the warp is used.
      paramEditorFrame.setTargetPoints(arrayWarpLine);
    }
  }
  
  static void applySmooth(BeautyLensView view)
  {
    // Needs loadSmoothBuffers first. It blends the smooth result and detail over whatever
    // originalCanvas already holds, at blendLevel.
    EffectRenderer.drawBlended(view.originalCanvas, view.smoothResultBitmap, view.smoothDetailBitmap, view.imageRect, view.blendLevel, view.blendPaint);
  }
  
  private void updateRightSegments(DistortFieldWarp paramEditorFrame)
  {
    // With either list empty, the warp keeps its previous source lines.
    if (leftLandmarks != null && leftLandmarks.size() != 0 && rightLandmarks != null && rightLandmarks.size() != 0)
    {
      // The source set closes each cheek outline. It goes from 0 to 5 and back to 0, with the same
      // edge pins at slots 6 and 13. This gives 14 entries, which lines up index by index with the
      // target array.
      paramEditorFrame.setSourcePoints(new WarpLine[] {
        new WarpLine((int)leftLandmarks.get(0).getPoint().x - imageRect.left, (int)leftLandmarks.get(0).getPoint().y - imageRect.top, (int)leftLandmarks.get(1).getPoint().x - imageRect.left, (int)leftLandmarks.get(1).getPoint().y - imageRect.top),
        new WarpLine((int)leftLandmarks.get(1).getPoint().x - imageRect.left, (int)leftLandmarks.get(1).getPoint().y - imageRect.top, (int)leftLandmarks.get(2).getPoint().x - imageRect.left, (int)leftLandmarks.get(2).getPoint().y - imageRect.top),
        new WarpLine((int)leftLandmarks.get(2).getPoint().x - imageRect.left, (int)leftLandmarks.get(2).getPoint().y - imageRect.top, (int)leftLandmarks.get(3).getPoint().x - imageRect.left, (int)leftLandmarks.get(3).getPoint().y - imageRect.top),
        new WarpLine((int)leftLandmarks.get(3).getPoint().x - imageRect.left, (int)leftLandmarks.get(3).getPoint().y - imageRect.top, (int)leftLandmarks.get(4).getPoint().x - imageRect.left, (int)leftLandmarks.get(4).getPoint().y - imageRect.top),
        new WarpLine((int)leftLandmarks.get(4).getPoint().x - imageRect.left, (int)leftLandmarks.get(4).getPoint().y - imageRect.top, (int)leftLandmarks.get(5).getPoint().x - imageRect.left, (int)leftLandmarks.get(5).getPoint().y - imageRect.top),
        new WarpLine((int)leftLandmarks.get(5).getPoint().x - imageRect.left, (int)leftLandmarks.get(5).getPoint().y - imageRect.top, (int)leftLandmarks.get(0).getPoint().x - imageRect.left, (int)leftLandmarks.get(0).getPoint().y - imageRect.top),
        new WarpLine(0, 0, 0, imageRect.height()),
        new WarpLine((int)rightLandmarks.get(0).getPoint().x - imageRect.left, (int)rightLandmarks.get(0).getPoint().y - imageRect.top, (int)rightLandmarks.get(1).getPoint().x - imageRect.left, (int)rightLandmarks.get(1).getPoint().y - imageRect.top),
        new WarpLine((int)rightLandmarks.get(1).getPoint().x - imageRect.left, (int)rightLandmarks.get(1).getPoint().y - imageRect.top, (int)rightLandmarks.get(2).getPoint().x - imageRect.left, (int)rightLandmarks.get(2).getPoint().y - imageRect.top),
        new WarpLine((int)rightLandmarks.get(2).getPoint().x - imageRect.left, (int)rightLandmarks.get(2).getPoint().y - imageRect.top, (int)rightLandmarks.get(3).getPoint().x - imageRect.left, (int)rightLandmarks.get(3).getPoint().y - imageRect.top),
        new WarpLine((int)rightLandmarks.get(3).getPoint().x - imageRect.left, (int)rightLandmarks.get(3).getPoint().y - imageRect.top, (int)rightLandmarks.get(4).getPoint().x - imageRect.left, (int)rightLandmarks.get(4).getPoint().y - imageRect.top),
        new WarpLine((int)rightLandmarks.get(4).getPoint().x - imageRect.left, (int)rightLandmarks.get(4).getPoint().y - imageRect.top, (int)rightLandmarks.get(5).getPoint().x - imageRect.left, (int)rightLandmarks.get(5).getPoint().y - imageRect.top),
        new WarpLine((int)rightLandmarks.get(5).getPoint().x - imageRect.left, (int)rightLandmarks.get(5).getPoint().y - imageRect.top, (int)rightLandmarks.get(0).getPoint().x - imageRect.left, (int)rightLandmarks.get(0).getPoint().y - imageRect.top),
        new WarpLine(imageRect.width(), 0, imageRect.width(), imageRect.height()) });
    }
  }
  
  // Closes the open panel, or re-applies the current effect to the edited bitmap.
  static void refreshEffect(BeautyLensView view)
  {
    // While the panel is open, the call only closes it and leaves editBitmap as it is.
    if (view.activity.effectFragment.panelState.isOpen())
    {
      view.activity.effectFragment.closePanel();
      return;
    }
    // editBitmap is first overwritten with the composed image, so the filter always starts from
    // unfiltered pixels and repeated refreshes never stack filters.
    view.editCanvas.drawBitmap(view.originalBitmap, 0.0F, 0.0F, null);
    EffectFragment.applyFilter(view.activity.selectedFilterIndex, view.editBitmap);
    // A filter kept from the filter panel shows over the result, as after an apply.
    if (view.activity.effectFragment.filterState.isApplied()) {
      view.activity.effectFragment.applyCurrentFilter();
    }
  }
  
  // Reads the skin detail and result buffers from the temporary files.
  static void loadSkinBuffers(BeautyLensView view)
  {
    try
    {
      File localFile1 = new File(Environment.getExternalStorageDirectory() + view.activity.getString(tool.beauty.plus.beautycamplus.R.string.directory) + "dtlSkin.tmp");
      // An existing buffer is reused. A new one is made only when the file has data and there is
      // no live buffer to reuse.
      if (localFile1.length() != 0L && (view.skinDetailBitmap == null || view.skinDetailBitmap.isRecycled())) {
        view.skinDetailBitmap = Bitmap.createBitmap(view.imageRect.width(), view.imageRect.height(), Bitmap.Config.RGB_565);
      }
      // The whole buffer is read again on each call, so the buffer always matches the latest skin
      // file.
      try (RandomAccessFile localDetailFile = new RandomAccessFile(localFile1, "rw"))
      {
        view.skinDetailBitmap.copyPixelsFromBuffer(localDetailFile.getChannel().map(FileChannel.MapMode.READ_WRITE, 0L, view.skinDetailBitmap.getRowBytes() * view.imageRect.height()));
      }
      File localFile2 = new File(Environment.getExternalStorageDirectory() + view.activity.getString(tool.beauty.plus.beautycamplus.R.string.directory) + "dstSkin.tmp");
      if (localFile2.length() != 0L && (view.skinResultBitmap == null || view.skinResultBitmap.isRecycled())) {
        view.skinResultBitmap = Bitmap.createBitmap(view.imageRect.width(), view.imageRect.height(), Bitmap.Config.RGB_565);
      }
      try (RandomAccessFile localRandomAccessFile = new RandomAccessFile(localFile2, "rw"))
      {
        FileChannel localChannel = localRandomAccessFile.getChannel();
        view.skinResultBitmap.copyPixelsFromBuffer(localChannel.map(FileChannel.MapMode.READ_WRITE, 0L, view.skinResultBitmap.getRowBytes() * view.imageRect.height()));
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  static void applySkin(BeautyLensView view)
  {
    // The source is redrawn first, so each skin render starts from the unedited image instead of
    // the last result.
    view.originalCanvas.drawBitmap(view.sourceBitmap, 0.0F, 0.0F, view.bitmapPaint);
    // At level 0 the blend is skipped and the working image stays the plain source.
    if (view.blendLevel != 0) {
      EffectRenderer.drawBlended(view.originalCanvas, view.skinResultBitmap, view.skinDetailBitmap, view.imageRect, view.blendLevel, view.blendPaint);
    }
  }
  
  // Scrolls the image back so that it covers the view or is centred in it.
  private void centerImage()
  {
    float f1 = activity.originalBitmap.getWidth();
    float f2 = activity.originalBitmap.getHeight();
    float f3 = 0.0F;
    imageBoundsRect.set(0.0F, 0.0F, f1, f2);
    viewRect.set(0.0F, 0.0F, activity.frameWidth, activity.frameHeight);
    // imageBoundsRect becomes the image's on-screen box under the current matrix.
    viewMatrix.mapRect(imageBoundsRect);
    float f4;
    // When the image is wider than the view, any gap at an edge is closed. For example, a
    // 1500-wide image with its left edge at 100 gets a shift of −100. A narrower image is centred
    // instead: width 600 at left 300 in a 1080 view gives (1080−600)/2 − 300 = −60.
    if (activity.frameWidth < imageBoundsRect.width())
    {
      f4 = imageBoundsRect.left > viewRect.left ? viewRect.left - imageBoundsRect.left : 0.0F;
      if (imageBoundsRect.right < viewRect.right) {
        f4 = viewRect.right - imageBoundsRect.right;
      }
    }
    else
    {
      f4 = (activity.frameWidth - imageBoundsRect.width()) / 2.0F - imageBoundsRect.left;
    }
    // Same rule vertically. An image taller than the view is pulled until no gap shows above or
    // below, and a shorter one is centred.
    if (activity.frameHeight < imageBoundsRect.height())
    {
      if (imageBoundsRect.top > viewRect.top) {
        f3 = viewRect.top - imageBoundsRect.top;
      }
      if (imageBoundsRect.bottom < viewRect.bottom) {
        f3 = viewRect.bottom - imageBoundsRect.bottom;
      }
    }
    else
    {
      f3 = (activity.frameHeight - imageBoundsRect.height()) / 2.0F - imageBoundsRect.top;
    }
    // The shift is animated through startScroll and not applied to viewMatrix here.
    startScroll(f4, f3);
  }
  
  // Reads the detail buffer from its temporary file.
  static void loadDetailBuffer(BeautyLensView view)
  {
    // A new buffer is made at imageRect's size on each call, and the mapped length is row bytes
    // times imageRect's height.
    view.detailBitmap = Bitmap.createBitmap(view.imageRect.width(), view.imageRect.height(), Bitmap.Config.RGB_565);
    try (RandomAccessFile localFile = new RandomAccessFile(new File(Environment.getExternalStorageDirectory() + view.activity.getString(tool.beauty.plus.beautycamplus.R.string.directory) + "detail.tmp"), "rw"))
    {
      FileChannel localChannel = localFile.getChannel();
      view.detailBitmap.copyPixelsFromBuffer(localChannel.map(FileChannel.MapMode.READ_WRITE, 0L, view.detailBitmap.getRowBytes() * view.imageRect.height()));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  static void applyDetail(BeautyLensView view)
  {
    // Both bases are created lazily. backupBitmap comes from the editor's source and patchedBitmap
    // from this view's source.
    if (view.backupBitmap == null || view.backupBitmap.isRecycled()) {
      view.backupBitmap = view.activity.editorView.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
    if (view.patchedBitmap == null || view.patchedBitmap.isRecycled()) {
      view.patchedBitmap = view.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
    if (view.backupBitmap != null && !view.backupBitmap.isRecycled())
    {
      view.originalCanvas.drawBitmap(view.backupBitmap, 0.0F, 0.0F, view.bitmapPaint);
      // Each render starts from the base and adds the detail layer, then the acne patches in the
      // order they were made.
      EffectRenderer.drawDetail(view.originalCanvas, view.sourceBitmap, view.detailBitmap, view.imageRect, view.blendLevel, view.detailPaint);
      for (Object item : view.activePoints) {
        view.originalCanvas.drawBitmap((Bitmap) item, 0.0F, 0.0F, null);
      }
      if (view.backupBitmap != null && !view.backupBitmap.isRecycled())
      {
        // The result is copied back into both bases, so the next brush or detail render builds on
        // this one.
        new Canvas(view.backupBitmap).drawBitmap(view.originalBitmap, 0.0F, 0.0F, null);
        if (view.patchedBitmap != null && !view.patchedBitmap.isRecycled()) {
          new Canvas(view.patchedBitmap).drawBitmap(view.originalBitmap, 0.0F, 0.0F, null);
        }
      }
    }
  }
  
  static void startAutoBeautyTask(BeautyLensView view)
  {
    // A task still running is cancelled with interruption before it is replaced, so only the
    // newest run's results are meant to reach the view.
    if (view.activity.beautyDetecting) {
      view.activity.beautyTask.cancel(true);
    }
    view.activity.beautyTask = new BitmapProcessTask(view.activity, view.activity.editorView, view.sourceBitmap, "update auto beauty");
    // execute uses AsyncTask's serial executor, while the smooth and acne tasks below use the
    // thread pool and can run at the same time as it.
    view.activity.beautyTask.execute(new Void[0]);
  }
  
  static void startSmoothTask(BeautyLensView view)
  {
    if (view.activity.smoothDetecting) {
      view.activity.smoothTask.cancel(true);
    }
    view.activity.smoothTask = new SkinSmoothTask(view.activity, view.activity.editorView, view.sourceBitmap, "update smooth");
    view.activity.smoothTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }
  
  static void startAcneTask(BeautyLensView view)
  {
    if (view.activity.isAcneDetecting) {
      view.activity.acneTask.cancel(true);
    }
    view.activity.acneTask = new ImageProcessTask(view.activity, view.activity.editorView, view.sourceBitmap, "update acne");
    view.activity.acneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }
  
  static void applyBrushEffect(BeautyLensView view)
  {
    // Bases are created lazily, as in applyDetail.
    if (view.backupBitmap == null || view.backupBitmap.isRecycled()) {
      view.backupBitmap = view.activity.editorView.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
    if (view.patchedBitmap == null || view.patchedBitmap.isRecycled()) {
      view.patchedBitmap = view.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
    if (view.backupBitmap != null && !view.backupBitmap.isRecycled())
    {
      // The working image stays unfiltered, as for the other tools: refreshEffect shows the
      // filters over it once.
      view.originalCanvas.drawBitmap(view.backupBitmap, 0.0F, 0.0F, view.bitmapPaint);
      if (view.patchedBitmap != null && !view.patchedBitmap.isRecycled())
      {
        Canvas localCanvas = new Canvas(view.patchedBitmap);
        // The second backup is redrawn from the first, so it holds only the patches left.
        localCanvas.drawBitmap(view.backupBitmap, 0.0F, 0.0F, null);
        for (Object item : view.activePoints)
        {
          localCanvas.drawBitmap((Bitmap) item, 0.0F, 0.0F, null);
          view.originalCanvas.drawBitmap((Bitmap) item, 0.0F, 0.0F, null);
        }
        // Brush circles go only on the working image, never into patchedBitmap, so later patches
        // never sample them.
        for (ToolParams localToolParams : (HashSet<ToolParams>) view.brushPoints) {
          view.originalCanvas.drawCircle(localToolParams.x, localToolParams.y, localToolParams.radius, view.circlePaint);
        }
      }
    }
  }
  
  public final void prepareFramePaths()
  {
    // Any earlier frame bitmap is recycled before the size checks, so an empty imageRect also
    // leaves it recycled.
    if (frameBitmap != null) {
      frameBitmap.recycle();
    }
    if (imageRect == null || imageRect.width() == 0 || imageRect.height() == 0) {
      return;
    }
    if (imageRect.width() * imageRect.height() <= 0) {
      return;
    }
    // The frame and its path cover the whole of imageRect, in local coordinates starting at 0.
    frameBitmap = Bitmap.createBitmap(imageRect.width(), imageRect.height(), Bitmap.Config.ARGB_8888);
    if (frameBitmap == null) {
      return;
    }
    if (frameBitmap.isRecycled()) {
      return;
    }
    frameCanvas = new Canvas(frameBitmap);
    framePath = new Path();
    framePath.moveTo(imageRect.width() * 0.0F, imageRect.height() * 0.0F);
    framePath.lineTo(imageRect.width(), imageRect.height() * 0.0F);
    framePath.lineTo(imageRect.width(), imageRect.height());
    framePath.lineTo(imageRect.width() * 0.0F, imageRect.height());
    framePath.lineTo(imageRect.width() * 0.0F, imageRect.height() * 0.0F);
    framePath.close();
    blurMaskPaint = new Paint();
    // Blur radius is a sixth of the width, using integer division: a width of 600 gives 100.
    blurMaskPaint.setMaskFilter(new BlurMaskFilter(imageRect.width() / 6, BlurMaskFilter.Blur.NORMAL));
    if (pixelBuffer == null) {
      pixelBuffer = new int[imageRect.width() * imageRect.height()];
    }
    fillPaint = new Paint();
    // Each empty landmark list returns early, so pathsReady is set only when the left eye, right
    // eye and stroke lists all have points.
    if (leftPoints == null || leftPoints.size() == 0) {
      return;
    }
    leftEyeCutout = EffectRenderer.createPath(leftPoints);
    
    if (rightPoints == null || rightPoints.size() == 0) {
      return;
    }
    rightEyeCutout = EffectRenderer.createPath(rightPoints);
    
    if (strokePoints == null || strokePoints.size() == 0) {
      return;
    }
    lipCutout = EffectRenderer.createPath(strokePoints);
    
    // Four corner triangles, using integer division. With a 600×900 area, the top-left one is
    // (0,0), (200,0), (0,450), and the top-right one starts at x = 396.
    cornerPathTopLeft = new Path();
    cornerPathTopLeft.moveTo(0.0F, 0.0F);
    cornerPathTopLeft.lineTo(imageRect.width() / 3, 0.0F);
    cornerPathTopLeft.lineTo(0.0F, imageRect.height() / 2);
    cornerPathTopLeft.lineTo(0.0F, 0.0F);
    cornerPathTopLeft.close();
    cornerPathTopRight = new Path();
    cornerPathTopRight.moveTo(imageRect.width() * 0.66F, 0.0F);
    cornerPathTopRight.lineTo(imageRect.width(), 0.0F);
    cornerPathTopRight.lineTo(imageRect.width(), imageRect.height() / 2);
    cornerPathTopRight.lineTo(imageRect.width() * 0.66F, 0.0F);
    cornerPathTopRight.close();
    cornerPathBottomRight = new Path();
    cornerPathBottomRight.moveTo(imageRect.width(), imageRect.height());
    cornerPathBottomRight.lineTo(imageRect.width() / 2, imageRect.height());
    cornerPathBottomRight.lineTo(imageRect.width(), imageRect.height() / 2);
    cornerPathBottomRight.lineTo(imageRect.width(), imageRect.height());
    cornerPathBottomRight.close();
    cornerPathBottomLeft = new Path();
    cornerPathBottomLeft.moveTo(0.0F, imageRect.height());
    cornerPathBottomLeft.lineTo(imageRect.width() / 2, imageRect.height());
    cornerPathBottomLeft.lineTo(0.0F, imageRect.height() / 2);
    cornerPathBottomLeft.lineTo(0.0F, imageRect.height());
    cornerPathBottomLeft.close();
    // The cutouts are built in bitmap pixels and moved here into imageRect-local coordinates, to
    // match the frame bitmap.
    leftEyeCutout.offset(-imageRect.left, -imageRect.top);
    rightEyeCutout.offset(-imageRect.left, -imageRect.top);
    lipCutout.offset(-imageRect.left, -imageRect.top);
    pathsReady = true;
  }
  
  public final void applyTransform(int paramInt)
  {
    if (centerPoint == null) {
      centerPoint = new PointF();
    }
    if (centerPoints == null) {
      centerPoints = new float[2];
    }
    // The image centre is mapped to the screen before any change, so rotations and flips turn
    // about where the image now sits.
    centerPoints[0] = (imageWidth / 2.0F);
    centerPoints[1] = (imageHeight / 2.0F);
    viewMatrix.mapPoints(centerPoints);
    centerPoint.set(centerPoints[0], centerPoints[1]);
    // Mode 0 refits into the frame with the current matrix, 1 rebuilds the matrix through
    // fitToSize, 2 and 3 rotate by +90 and −90 degrees, and 4 and 5 mirror horizontally and
    // vertically. Any other value changes nothing.
    if (paramInt == 0)
    {
      viewMatrix.reset();
      float f3 = Math.min((float) activity.frameWidth / imageWidth, (float) activity.frameHeight / imageHeight);
      float f4 = (activity.frameWidth - imageWidth * f3) / 2.0F + 0.0F;
      float f5 = (activity.frameHeight - imageHeight * f3) / 2.0F + 0.0F;
      viewMatrix.postScale(f3, f3);
      viewMatrix.postTranslate(f4, f5);
    }
    else if (paramInt == 1)
    {
      fitToSize(activity.frameWidth, activity.frameHeight);
    }
    else if (paramInt == 3)
    {
      viewMatrix.postRotate(-90.0F, centerPoint.x, centerPoint.y);
    }
    else if (paramInt == 2)
    {
      viewMatrix.postRotate(90.0F, centerPoint.x, centerPoint.y);
    }
    else if (paramInt == 4)
    {
      viewMatrix.postScale(-1.0F, 1.0F, centerPoint.x, centerPoint.y);
    }
    else if (paramInt == 5)
    {
      viewMatrix.postScale(1.0F, -1.0F, centerPoint.x, centerPoint.y);
    }
    // postInvalidate asks for a redraw and, unlike invalidate, may be called from outside the
    // view's thread.
    postInvalidate();
  }
  
  public final void buildCurves(DistortFieldWarp paramEditorFrame, int paramInt1)
  {
    // The first landmark of each cheek, relative to imageRect. Both control points start from
    // these two corners.
    float f1 = leftLandmarks.get(0).getPoint().x - imageRect.left;
    float f2 = leftLandmarks.get(0).getPoint().y - imageRect.top;
    float f3 = rightLandmarks.get(0).getPoint().x - imageRect.left;
    float f4 = rightLandmarks.get(0).getPoint().y - imageRect.top;
    // Each control point moves toward the other corner by 4/30 × level/100 of the gap on each
    // axis. With x at 100 and 300 and level 50, the shift is 200/30 × 4 × 0.5 ≈ 13.3, so the left
    // point is at x ≈ 113.3 and the right at ≈ 286.7.
    if (f2 > f4) {
      leftControl = new ScrollOffset(this, (f3 - f1) / 30.0F * 4.0F * paramInt1 / 100.0F + f1, f2 - (f2 - f4) / 30.0F * 4.0F * paramInt1 / 100.0F);
    } else {
      leftControl = new ScrollOffset(this, (f3 - f1) / 30.0F * 4.0F * paramInt1 / 100.0F + f1, (f4 - f2) / 30.0F * 4.0F * paramInt1 / 100.0F + f2);
    }
    if (f2 > f4) {
      rightControl = new ScrollOffset(this, f3 - (f3 - f1) / 30.0F * 4.0F * paramInt1 / 100.0F, (f2 - f4) / 30.0F * 4.0F * paramInt1 / 100.0F + f4);
    } else {
      rightControl = new ScrollOffset(this, f3 - (f3 - f1) / 30.0F * 4.0F * paramInt1 / 100.0F, f4 - (f4 - f2) / 30.0F * 4.0F * paramInt1 / 100.0F);
    }
    
    // Each control point joins its outline's landmark 1 and landmark 5. These four lines replace
    // the edges that run through corner 0 in the source set.
    WarpLine localWarpLine1 = new WarpLine((int)leftControl.x, (int)leftControl.y, (int)leftLandmarks.get(1).getPoint().x - imageRect.left, (int)leftLandmarks.get(1).getPoint().y - imageRect.top);
    WarpLine localWarpLine2 = new WarpLine((int)leftLandmarks.get(5).getPoint().x - imageRect.left, (int)leftLandmarks.get(5).getPoint().y - imageRect.top, (int)leftControl.x, (int)leftControl.y);
    WarpLine localWarpLine3 = new WarpLine((int)rightControl.x, (int)rightControl.y, (int)rightLandmarks.get(1).getPoint().x - imageRect.left, (int)rightLandmarks.get(1).getPoint().y - imageRect.top);
    WarpLine localWarpLine4 = new WarpLine((int)rightLandmarks.get(5).getPoint().x - imageRect.left, (int)rightLandmarks.get(5).getPoint().y - imageRect.top, (int)rightControl.x, (int)rightControl.y);
    
    // With no warp given, a new one becomes the view's outline and gets full source and target
    // sets. A given warp is refilled only when slot 1 of either set is empty.
    if (paramEditorFrame == null)
    {
      // The new warp becomes the view's outline, which the slim render reads.
      paramEditorFrame = outline = new DistortFieldWarp();
      updateRightSegments(paramEditorFrame);
      updateLeftSegments(paramEditorFrame);
    }
    else if (paramEditorFrame.getTargetPoints()[1] == null || paramEditorFrame.getSourcePoints()[1] == null)
    {
      updateRightSegments(paramEditorFrame);
      updateLeftSegments(paramEditorFrame);
    }
    // The four curve lines go into slots 0, 5, 7 and 12, the ones updateLeftSegments leaves empty,
    // so source and target still match index by index.
    paramEditorFrame.getTargetPoints()[0] = localWarpLine1;
    paramEditorFrame.getTargetPoints()[5] = localWarpLine2;
    paramEditorFrame.getTargetPoints()[7] = localWarpLine3;
    paramEditorFrame.getTargetPoints()[12] = localWarpLine4;
  }
  
  public final void prepareLens()
  {
    if (leftPoints != null && leftPoints.size() != 0 && rightPoints != null && rightPoints.size() != 0)
    {
      leftEyePath = EffectRenderer.createPath(leftPoints);
      rightEyePath = EffectRenderer.createPath(rightPoints);
      // Each eye's bounding box in bitmap pixels. The iris search runs inside these boxes.
      leftRegion = EffectRenderer.getPathBounds(leftEyePath, sourceBitmap);
      rightRegion = EffectRenderer.getPathBounds(rightEyePath, sourceBitmap);
      if (activity.editorView.needsBitmapInit)
      {
        activity.editorView.needsBitmapInit = false;
        // The search returns an offset inside the box, which is added to the box's corner to get
        // an image point.
        int[] arrayOfInt1 = IrisLocator.findCenter(sourceBitmap, leftRegion.left, leftRegion.top, leftRegion.width(), leftRegion.height());
        leftAnchor = new Point(leftRegion.left + arrayOfInt1[0], leftRegion.top + arrayOfInt1[1]);
        int[] arrayOfInt2 = IrisLocator.findCenter(sourceBitmap, rightRegion.left, rightRegion.top, rightRegion.width(), rightRegion.height());
        rightAnchor = new Point(rightRegion.left + arrayOfInt2[0], rightRegion.top + arrayOfInt2[1]);
        lensSize = (int)(leftRegion.height() * 1.5F);
      }
      // Without a found iris, for example after a later call whose anchors were never set, the eye
      // box's centre is used.
      if (leftAnchor == null && leftRegion != null) {
        leftAnchor = new Point(leftRegion.centerX(), leftRegion.centerY());
      }
      leftLensRect = new Rect();
      // The lens rectangle is the union of the eye box and a lensSize square centred on the
      // anchor. With box left 100, anchor x 130 and size 60, the square's left is also 100, so the
      // left edge stays 100.
      leftLensRect.left = leftRegion.left > leftAnchor.x - lensSize / 2 ? leftAnchor.x - lensSize / 2 : leftRegion.left;
      leftLensRect.top = leftRegion.top > leftAnchor.y - lensSize / 2 ? leftAnchor.y - lensSize / 2 : leftRegion.top;
      leftLensRect.right = leftRegion.right > leftAnchor.x + lensSize / 2 ? leftRegion.right : leftAnchor.x + lensSize / 2;
      leftLensRect.bottom = leftRegion.bottom > leftAnchor.y + lensSize / 2 ? leftRegion.bottom : leftAnchor.y + lensSize / 2;
      if (rightAnchor == null && rightRegion != null) {
        rightAnchor = new Point(rightRegion.centerX(), rightRegion.centerY());
      }
      rightLensRect = new Rect();
      rightLensRect.left = rightRegion.left > rightAnchor.x - lensSize / 2 ? rightAnchor.x - lensSize / 2 : rightRegion.left;
      rightLensRect.top = rightRegion.top > rightAnchor.y - lensSize / 2 ? rightAnchor.y - lensSize / 2 : rightRegion.top;
      rightLensRect.right = rightRegion.right > rightAnchor.x + lensSize / 2 ? rightRegion.right : rightAnchor.x + lensSize / 2;
      rightLensRect.bottom = rightRegion.bottom > rightAnchor.y + lensSize / 2 ? rightRegion.bottom : rightAnchor.y + lensSize / 2;
      BitmapFactory.Options localOptions = new BitmapFactory.Options();
      localOptions.inMutable = true;
      if (lensMask != null && !lensMask.isRecycled()) {
        lensMask.recycle();
      }
      // Resources are decoded as mutable bitmaps, then scaled to the lens square without
      // filtering.
      lensMask = BitmapFactory.decodeResource(activity.context.getResources(), tool.beauty.plus.beautycamplus.R.drawable.beauty_lens_mask, localOptions);
      lensMask = Bitmap.createScaledBitmap(lensMask, lensSize, lensSize, false);
      lensMaskPixels = new int[lensMask.getWidth() * lensMask.getHeight()];
      lensMask.getPixels(lensMaskPixels, 0, lensMask.getWidth(), 0, 0, lensMask.getWidth(), lensMask.getHeight());
      if (lensBitmap != null && !lensMask.isRecycled()) {
        lensBitmap.recycle();
      }
      lensBitmap = BitmapFactory.decodeResource(activity.context.getResources(), tool.beauty.plus.beautycamplus.R.drawable.beauty_lens, localOptions);
      lensBitmap = Bitmap.createScaledBitmap(lensBitmap, lensSize, lensSize, false);
      if (leftLensBitmap != null && !leftLensBitmap.isRecycled()) {
        leftLensBitmap.recycle();
      }
      leftLensBitmap = Bitmap.createBitmap(leftLensRect.width(), leftLensRect.height(), Bitmap.Config.ARGB_8888);
      if (rightLensBitmap != null && !rightLensBitmap.isRecycled()) {
        rightLensBitmap.recycle();
      }
      rightLensBitmap = Bitmap.createBitmap(rightLensRect.width(), rightLensRect.height(), Bitmap.Config.ARGB_8888);
      hasLens = true;
    }
  }
  
  public final void prepareEdgeMasks(int paramInt)
  {
    int i;
    // The padding and blur radius is a twelfth of the face width, or 50 pixels with no face data.
    // A face 600 pixels wide gives 50 as well.
    if (faceData != null) {
      i = faceData.getBounds().width() / 12;
    } else {
      i = 50;
    }
    // Copies are edited, so trimming points for a mode leaves the landmark lists unchanged.
    if (leftLandmarks != null && leftLandmarks.size() != 0 && rightLandmarks != null && rightLandmarks.size() != 0)
    {
      List<LandmarkPoint> localList1 = new ArrayList();
      localList1.addAll(leftLandmarks);
      List<LandmarkPoint> localList2 = new ArrayList();
      localList2.addAll(rightLandmarks);
      if (localList1.size() == 0 && faceData != null && faceData.getLeftPoints().size() != 0) {
        localList1.addAll(faceData.getLeftPoints());
      }
      if (localList1.size() == 0)
      {
        leftPath = new Path();
      }
      else if (paramInt != 3 && paramInt != 4)
      {
        // Modes 3 and 4 use the whole outline, mode 2 drops the first point, and mode 1 drops the
        // first and last. The indices used below refer to the trimmed list.
        if (paramInt == 2)
        {
          localList1.remove(0);
          leftPath = EffectRenderer.createPath(localList1);
        }
        else if (paramInt == 1)
        {
          localList1.remove(0);
          localList1.remove(localList1.size() - 1);
          leftPath = EffectRenderer.createPath(localList1);
        }
      }
      else
      {
        leftPath = EffectRenderer.createPath(localList1);
      }
      // The bounds are taken, with padding, before the path is shrunk, and the path is moved to
      // the mask's origin. The scaled path therefore fits inside the mask bitmap.
      leftMaskRect = EffectRenderer.getPaddedPathBounds(leftPath, sourceBitmap, i);
      leftPath.offset(-leftMaskRect.left, -leftMaskRect.top);
      if (leftMaskBitmap != null) {
        leftMaskBitmap.recycle();
      }
      leftMaskBitmap = Bitmap.createBitmap(leftMaskRect.width(), leftMaskRect.height(), Bitmap.Config.ARGB_8888);
      if (leftMaskBitmap != null && !leftMaskBitmap.isRecycled())
      {
        leftMaskCanvas = new Canvas(leftMaskBitmap);
        leftBlurPaint = new Paint();
        leftBlurPaint.setMaskFilter(new BlurMaskFilter(i, BlurMaskFilter.Blur.NORMAL));
        Matrix localMatrix1 = new Matrix();
        if (localList1.size() != 0)
        {
          // Each mode shrinks the outline about a pivot placed between chosen landmarks. Mode 4
          // uses 0.45 × 0.65 about a point an eighth of the way from landmark 1 to 3; mode 1 uses
          // 0.65 × 0.5 about the midpoint of landmarks 0 and 2, at landmark 0's height.
          if (paramInt == 4) {
            localMatrix1.setScale(0.45F, 0.65F, localList1.get(1).getPoint().x + (localList1.get(3).getPoint().x - localList1.get(1).getPoint().x) / 8.0F - leftMaskRect.left, localList1.get(3).getPoint().y + (localList1.get(1).getPoint().y - localList1.get(3).getPoint().y) / 4.0F - leftMaskRect.top);
          } else if (paramInt == 2) {
            localMatrix1.setScale(0.45F, 0.55F, localList1.get(1).getPoint().x + (localList1.get(3).getPoint().x - localList1.get(1).getPoint().x) / 4.0F - leftMaskRect.left, localList1.get(3).getPoint().y + (localList1.get(1).getPoint().y - localList1.get(3).getPoint().y) / 2.0F - leftMaskRect.top);
          } else if (paramInt == 1) {
            localMatrix1.setScale(0.65F, 0.5F, localList1.get(0).getPoint().x + (localList1.get(2).getPoint().x - localList1.get(0).getPoint().x) / 2.0F - leftMaskRect.left, localList1.get(0).getPoint().y - leftMaskRect.top);
          } else if (paramInt == 3) {
            localMatrix1.setScale(0.45F, 0.55F, localList1.get(1).getPoint().x + (localList1.get(4).getPoint().x - localList1.get(1).getPoint().x) / 3.0F - leftMaskRect.left, localList1.get(1).getPoint().y - leftMaskRect.top);
          }
        }
        leftPath.transform(localMatrix1);
        leftMaskPaint = new Paint();
        leftMaskPixels = new int[leftMaskRect.width() * leftMaskRect.height()];
        if (localList2.size() == 0 && faceData != null && faceData.getRightPoints().size() != 0) {
          localList2.addAll(faceData.getRightPoints());
        }
        if (localList2.size() == 0)
        {
          rightPath = new Path();
        }
        else if (paramInt != 3 && paramInt != 4)
        {
          if (paramInt == 2)
          {
            localList2.remove(0);
            rightPath = EffectRenderer.createPath(localList2);
          }
          else if (paramInt == 1)
          {
            localList2.remove(0);
            localList2.remove(localList2.size() - 1);
            rightPath = EffectRenderer.createPath(localList2);
          }
        }
        else
        {
          rightPath = EffectRenderer.createPath(localList2);
        }
        rightMaskRect = EffectRenderer.getPaddedPathBounds(rightPath, sourceBitmap, i);
        rightPath.offset(-rightMaskRect.left, -rightMaskRect.top);
        rightMaskBitmap = Bitmap.createBitmap(rightMaskRect.width(), rightMaskRect.height(), Bitmap.Config.ARGB_8888);
        if (rightMaskBitmap != null && !rightMaskBitmap.isRecycled())
        {
          rightMaskCanvas = new Canvas(rightMaskBitmap);
          Matrix localMatrix2 = new Matrix();
          if (localList2.size() != 0)
          {
            if (paramInt == 4)
            {
              // The right side mirrors the left. The pivot is measured from landmark 1 back toward
              // landmark 3 (or from 0 toward 2, or 1 toward 4), using the same fractions.
              localMatrix2.setScale(0.45F, 0.65F, localList2.get(1).getPoint().x - (localList2.get(1).getPoint().x - localList2.get(3).getPoint().x) / 8.0F - rightMaskRect.left, localList2.get(3).getPoint().y + (localList2.get(1).getPoint().y - localList2.get(3).getPoint().y) / 4.0F - rightMaskRect.top);
            }
            else
            {
              float f19;
              float f20;
              if (paramInt == 2)
              {
                f19 = localList2.get(1).getPoint().x - (localList2.get(1).getPoint().x - localList2.get(3).getPoint().x) / 4.0F - rightMaskRect.left;
                f20 = localList2.get(3).getPoint().y + (localList2.get(1).getPoint().y - localList2.get(3).getPoint().y) / 2.0F;
                localMatrix2.setScale(0.45F, 0.55F, f19, f20 - rightMaskRect.top);
              }
              else if (paramInt == 1)
              {
                localMatrix2.setScale(0.65F, 0.5F, localList2.get(0).getPoint().x - (localList2.get(0).getPoint().x - localList2.get(2).getPoint().x) / 2.0F - rightMaskRect.left, localList2.get(0).getPoint().y - rightMaskRect.top);
              }
              else if (paramInt == 3)
              {
                f19 = localList2.get(1).getPoint().x - (localList2.get(1).getPoint().x - localList2.get(4).getPoint().x) / 3.0F - rightMaskRect.left;
                f20 = localList2.get(1).getPoint().y;
                localMatrix2.setScale(0.45F, 0.55F, f19, f20 - rightMaskRect.top);
              }
            }
          }
          rightPath.transform(localMatrix2);
          rightMaskPixels = new int[rightMaskRect.width() * rightMaskRect.height()];
          // hasRightMask is set only once the right mask bitmap, path and pixel array all exist.
          hasRightMask = true;
        }
      }
    }
  }
  
  public final void prepareContourMask()
  {
    if (strokePoints != null && strokePoints.size() != 0)
    {
      // The curve below is added to the path from createPath as a new contour starting at the
      // first stroke point.
      smoothPath = EffectRenderer.createPath(strokePoints);
      if (contourPoints != null && contourPoints.size() != 0)
      {
        contourPath = EffectRenderer.createPath(contourPoints);
        // Tangents are worked out only for the last two points. Index 0 looks forward, the last
        // index looks back, and points in between span both neighbours. Each is one third of the
        // distance. They are kept by index for the path below.
        ViewportPoint[] tangentPoints = new ViewportPoint[strokePoints.size()];
        for (int i = strokePoints.size() - 2; i < strokePoints.size(); i++)
        {
          if (i >= 0)
          {
            ViewportPoint localPoint = tangentPoints[i] = new ViewportPoint(this);
            localPoint.posX = strokePoints.get(i).getPoint().x;
            localPoint.posY = strokePoints.get(i).getPoint().y;
            float f1;
            float f2;
            if (i == 0)
            {
              ViewportPoint localNext = new ViewportPoint(this);
              localNext.posX = strokePoints.get(i + 1).getPoint().x;
              localNext.posY = strokePoints.get(i + 1).getPoint().y;
              localPoint.lastX = (localNext.posX - localPoint.posX) / 3.0F;
              f1 = localNext.posY;
              f2 = localPoint.posY;
            }
            else
            {
              if (i == strokePoints.size() - 1)
              {
                ViewportPoint localPrevious = new ViewportPoint(this);
                localPrevious.posX = strokePoints.get(i - 1).getPoint().x;
                localPrevious.posY = strokePoints.get(i - 1).getPoint().y;
                localPoint.lastX = (localPoint.posX - localPrevious.posX) / 3.0F;
                localPoint.lastY = (localPoint.posY - localPrevious.posY) / 3.0F;
                continue;
              }
              ViewportPoint localNext = new ViewportPoint(this);
              ViewportPoint localPrevious = new ViewportPoint(this);
              localNext.posX = strokePoints.get(i + 1).getPoint().x;
              localNext.posY = strokePoints.get(i + 1).getPoint().y;
              localPrevious.posX = strokePoints.get(i - 1).getPoint().x;
              localPrevious.posY = strokePoints.get(i - 1).getPoint().y;
              localPoint.lastX = (localNext.posX - localPrevious.posX) / 3.0F;
              f1 = localNext.posY;
              f2 = localPrevious.posY;
            }
            localPoint.lastY = (f1 - f2) / 3.0F;
          }
        }
        int first = 1;
        for (int j = 0; j < strokePoints.size(); j++)
        {
          ViewportPoint localPoint = tangentPoints[j] != null ? tangentPoints[j] : new ViewportPoint(this);
          localPoint.posX = strokePoints.get(j).getPoint().x;
          localPoint.posY = strokePoints.get(j).getPoint().y;
          if (first != 0)
          {
            smoothPath.moveTo(localPoint.posX, localPoint.posY);
            first = 0;
          }
          else
          {
            ViewportPoint localPrevious = tangentPoints[j - 1] != null ? tangentPoints[j - 1] : new ViewportPoint(this);
            localPrevious.posX = strokePoints.get(j - 1).getPoint().x;
            localPrevious.posY = strokePoints.get(j - 1).getPoint().y;
            // Each segment starts its curve from the previous point plus its tangent and ends it
            // at the current point minus its tangent. For points (0,0), (30,0), (60,30), the
            // tangents are (20,10) and (10,10), so the second segment's controls are (50,10) and
            // (50,20).
            smoothPath.cubicTo(localPrevious.lastX + localPrevious.posX, localPrevious.posY + localPrevious.lastY, localPoint.posX - localPoint.lastX, localPoint.posY - localPoint.lastY, localPoint.posX, localPoint.posY);
          }
        }
        // The padding of 5 matches the blur radius of blurPaint, so the soft edge stays inside the
        // rectangle.
        blurRect = EffectRenderer.getPaddedPathBounds(smoothPath, sourceBitmap, 5);
        smoothPath.offset(-blurRect.left, -blurRect.top);
        contourPath.offset(-blurRect.left, -blurRect.top);
        blurPaint = new Paint(1);
        blurPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        blurPaint.setMaskFilter(new BlurMaskFilter(5.0F, BlurMaskFilter.Blur.NORMAL));
        contourPaint = new Paint(1);
        // contourPaint clears pixels, with a 2 pixel soft edge. Drawing contourPath with it cuts
        // that area out of whatever was painted before.
        contourPaint.setColor(0);
        contourPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        contourPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        contourPaint.setMaskFilter(new BlurMaskFilter(2.0F, BlurMaskFilter.Blur.NORMAL));
        // An empty rectangle skips the pixel read and the bitmap, and hasBlurPath stays false.
        if (blurRect.width() * blurRect.height() > 0)
        {
          blurPixels = new int[blurRect.width() * blurRect.height()];
          sourceBitmap.getPixels(blurPixels, 0, blurRect.width(), blurRect.left, blurRect.top, blurRect.width(), blurRect.height());
          if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
          }
          blurBitmap = Bitmap.createBitmap(blurRect.width(), blurRect.height(), Bitmap.Config.ARGB_8888);
          if (blurBitmap != null && !blurBitmap.isRecycled())
          {
            blurCanvas = new Canvas(blurBitmap);
            blurBrush = new Paint();
            hasBlurPath = true;
          }
        }
      }
    }
  }
  
  public final void prepareTeethMask()
  {
    if (contourPoints != null && contourPoints.size() != 0)
    {
      // Curves joining the contour points are added to this path as a new contour, in the same way
      // as in prepareContourMask.
      Path localPath = EffectRenderer.createPath(contourPoints);
      for (int i = contourPoints.size() - 2; i < contourPoints.size(); i++)
      {
        if (i >= 0)
        {
          ViewportPoint localPoint = new ViewportPoint(this);
          localPoint.posX = contourPoints.get(i).getPoint().x;
          localPoint.posY = contourPoints.get(i).getPoint().y;
          float f1;
          if (i == 0)
          {
            ViewportPoint localNext = new ViewportPoint(this);
            localNext.posX = contourPoints.get(i + 1).getPoint().x;
            localNext.posY = contourPoints.get(i + 1).getPoint().y;
            localPoint.lastX = (localNext.posX - localPoint.posX) / 3.0F;
            f1 = localNext.posY;
          }
          else
          {
            if (i != contourPoints.size() - 1)
            {
              ViewportPoint localNext = new ViewportPoint(this);
              ViewportPoint localPrevious = new ViewportPoint(this);
              localNext.posX = contourPoints.get(i + 1).getPoint().x;
              localNext.posY = contourPoints.get(i + 1).getPoint().y;
              localPrevious.posX = contourPoints.get(i - 1).getPoint().x;
              localPrevious.posY = contourPoints.get(i - 1).getPoint().y;
              localPrevious.lastX = (localNext.posX - localPrevious.posX) / 3.0F;
              localPrevious.lastY = (localNext.posY - localPrevious.posY) / 3.0F;
              continue;
            }
            localPoint = new ViewportPoint(this);
            localPoint.posX = contourPoints.get(i - 1).getPoint().x;
            localPoint.posY = contourPoints.get(i - 1).getPoint().y;
            localPoint.lastX = (localPoint.posX - localPoint.posX) / 3.0F;
            f1 = localPoint.posY;
          }
          localPoint.lastY = (f1 - localPoint.posY) / 3.0F;
        }
      }
      int first = 1;
      for (int j = 0; j < contourPoints.size(); j++)
      {
        ViewportPoint localPoint = new ViewportPoint(this);
        localPoint.posX = contourPoints.get(j).getPoint().x;
        localPoint.posY = contourPoints.get(j).getPoint().y;
        if (first != 0)
        {
          localPath.moveTo(localPoint.posX, localPoint.posY);
          first = 0;
        }
        else
        {
          ViewportPoint localPrevious = new ViewportPoint(this);
          localPrevious.posX = contourPoints.get(j - 1).getPoint().x;
          localPrevious.posY = contourPoints.get(j - 1).getPoint().y;
          localPath.cubicTo(localPrevious.posX + localPrevious.lastX, localPrevious.posY + localPrevious.lastY, localPoint.posX - localPoint.lastX, localPoint.posY - localPoint.lastY, localPoint.posX, localPoint.posY);
        }
      }
      // The path's padded bounds set the teeth area in bitmap pixels, and the path is moved to its
      // origin.
      teethRect = EffectRenderer.getPaddedPathBounds(localPath, sourceBitmap, 2);
      localPath.offset(-teethRect.left, -teethRect.top);
      Paint localPaint = new Paint(1);
      localPaint.setColor(-1);
      localPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      localPaint.setMaskFilter(new BlurMaskFilter(5.0F, BlurMaskFilter.Blur.NORMAL));
      if (teethRect.width() * teethRect.height() > 0)
      {
        int[] arrayOfInt1 = new int[teethRect.width() * teethRect.height()];
        // The source pixels under the teeth area, read before the mask is drawn.
        sourceBitmap.getPixels(arrayOfInt1, 0, teethRect.width(), teethRect.left, teethRect.top, teethRect.width(), teethRect.height());
        if (teethBitmap != null && !teethBitmap.isRecycled()) {
          teethBitmap.recycle();
        }
        teethBitmap = Bitmap.createBitmap(teethRect.width(), teethRect.height(), Bitmap.Config.ARGB_8888);
        if (teethBitmap != null && !teethBitmap.isRecycled())
        {
          // The blurred white fill acts as a soft mask. applyAlphaMask then combines it with the
          // source pixels from the same area, and the result is written back into teethBitmap.
          new Canvas(teethBitmap).drawPath(localPath, localPaint);
          teethPaint = new Paint();
          int[] arrayOfInt2 = new int[teethRect.width() * teethRect.height()];
          teethBitmap.getPixels(arrayOfInt2, 0, teethRect.width(), 0, 0, teethRect.width(), teethRect.height());
          EffectRenderer.applyAlphaMask(arrayOfInt1, arrayOfInt2);
          teethBitmap.setPixels(arrayOfInt2, 0, teethRect.width(), 0, 0, teethRect.width(), teethRect.height());
          // hasTeethMask is set only after the masked pixels are stored.
          hasTeethMask = true;
        }
      }
    }
  }
  
  public final void resetOutline()
  {
    // The flag is set before the warp is built. With empty cheek lists the warp keeps empty slots,
    // but hasOutline is still true.
    hasOutline = true;
    outline = new DistortFieldWarp();
    updateRightSegments(outline);
    updateLeftSegments(outline);
  }
  
  /**
   * AUTO: blends the auto layers over the source at the tool's level, and plays the sparkle once per
   * session. While the beautify task still runs, its dialog waits and the task renders when it ends.
   */
  final void beautify()
  {
    // blendLevel is copied first because applySmooth reads it.
    blendLevel = lensStyle;
    activity.beautifyDialog.show();
    if (activity.beautyDetecting)
    {
      // The dialog stays open and the render is only marked pending. Nothing is drawn until the
      // task has finished.
      activity.beautifyPending = true;
      return;
    }
    // Starts from the unedited source, loads the latest smooth buffers and blends them, then shows
    // the filtered result.
    originalCanvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, bitmapPaint);
    loadSmoothBuffers(this);
    applySmooth(this);
    refreshEffect(this);
    invalidate();
    if (!activity.autoActive)
    {
      BeautyActivity.playSparkleAnimation(activity);
      activity.autoActive = true;
    }
    // The dialog is dismissed on a separate thread, not from this call.
    new Thread(new DelayedBeautifyDismiss(this)).start();
  }
  
  // EYEBAG: the area under each eye (its outline doubled and moved down by one and a half eye
  // heights) as a path in a bitmap of the source there, cut out at the clip rect.
  public final void prepareEyeBags()
  {
    // Eye height from the outline's bounds. With a height of 20, the area is moved down by 30 and
    // padded by 20.
    int i = EffectRenderer.getPathBounds(EffectRenderer.createPath(leftPoints), sourceBitmap).height();
    leftOverlayPath = EffectRenderer.toPath(LandmarkPoint.areaBelow(leftPoints, 2, i * 3 / 2));
    leftClipRect = EffectRenderer.getPaddedPathBounds(leftOverlayPath, sourceBitmap, i);
    leftOverlayPath.offset(-leftClipRect.left, -leftClipRect.top);
    // The overlay is a copy of the source inside the clip rect, so later edits to sourceBitmap do
    // not change it.
    leftOverlayBitmap = Bitmap.createBitmap(sourceBitmap, leftClipRect.left, leftClipRect.top, leftClipRect.width(), leftClipRect.height());
    i = EffectRenderer.getPathBounds(EffectRenderer.createPath(rightPoints), sourceBitmap).height();
    rightOverlayPath = EffectRenderer.toPath(LandmarkPoint.areaBelow(rightPoints, 2, i * 3 / 2));
    rightClipRect = EffectRenderer.getPaddedPathBounds(rightOverlayPath, sourceBitmap, i);
    rightOverlayPath.offset(-rightClipRect.left, -rightClipRect.top);
    rightOverlayBitmap = Bitmap.createBitmap(sourceBitmap, rightClipRect.left, rightClipRect.top, rightClipRect.width(), rightClipRect.height());
    eyeBagsReady = true;
  }
  
  // ENLARGE: each eye's bounds grown by the eye's height on every side, the area it is magnified in.
  public final void prepareEyeRects()
  {
    Path eyePath = EffectRenderer.createPath(leftPoints);
    // The padding is the eye's own height. An eye 20 pixels high gets a box 20 pixels larger on
    // each side.
    leftInnerRect = EffectRenderer.getPaddedPathBounds(eyePath, sourceBitmap, EffectRenderer.getPathBounds(eyePath, sourceBitmap).height());
    eyePath = EffectRenderer.createPath(rightPoints);
    rightInnerRect = EffectRenderer.getPaddedPathBounds(eyePath, sourceBitmap, EffectRenderer.getPathBounds(eyePath, sourceBitmap).height());
    eyeRectsReady = true;
  }
  
  // BRIGHTEN: each eye's outline and its bounds, with room for the 2 pixel blur of its edge.
  public final void prepareEyePaths()
  {
    leftEyePath = EffectRenderer.createPath(leftPoints);
    // A padding of 2 pixels leaves room for the 2 pixel blur on the eye's edge.
    leftOuterRect = EffectRenderer.getPaddedPathBounds(leftEyePath, sourceBitmap, 2);
    rightEyePath = EffectRenderer.createPath(rightPoints);
    rightOuterRect = EffectRenderer.getPaddedPathBounds(rightEyePath, sourceBitmap, 2);
    eyePathsReady = true;
  }
  
  /**
   * A manual acne patch layer: a clear bitmap the size of the image but for a soft-edged disc at
   * (x, y), filled with the mean of the skin two radii away above, below, left and right of it.
   */
  private Bitmap makePatch(int x, int y, int radius)
  {
    // A square of side 2r. With a radius of 15, it is 30×30.
    Bitmap skin = Bitmap.createBitmap(radius << 1, radius << 1, Bitmap.Config.ARGB_8888);
    Canvas skinCanvas = new Canvas(skin);
    Paint copyPaint = new Paint();
    // Read in pairs, the offsets give (2r,0), (0,−2r), (−2r,0), (0,2r): skin to the right, above,
    // left and below the point.
    int[] offsets = { radius << 1, 0, -(radius << 1), 0, radius << 1 };
    for (int i = 0; i < 4; i++)
    {
      // The n-th copy goes in at 1/n of the colour, so the four end as their mean.
      copyPaint.setAlpha(255 / (i + 1));
      skinCanvas.drawBitmap(patchedBitmap, radius - x - offsets[i], radius - y - offsets[i + 1], copyPaint);
    }
    BitmapShader shader = new BitmapShader(skin, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    Matrix shaderMatrix = new Matrix();
    // The shader is moved so that the square's centre sits on (x, y) in image pixels.
    shaderMatrix.setTranslate(x - radius, y - radius);
    shader.setLocalMatrix(shaderMatrix);
    Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    discPaint.setShader(shader);
    discPaint.setMaskFilter(new BlurMaskFilter(radius / 2.0F, BlurMaskFilter.Blur.NORMAL));
    // The patch covers the whole image so it can be drawn at 0,0 over the working image. Each
    // patch costs width × height × 4 bytes, for example 12000000 bytes for a 3000×1000 image.
    Bitmap patch = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    new Canvas(patch).drawCircle(x, y, radius, discPaint);
    skin.recycle();
    return patch;
  }
  
  // The marker under a screen point: the nearest one whose drawn edge is within the touch slop, a
  // lens marker by its centre dot. Null when there is none.
  private ToolParams findMarker(float screenX, float screenY)
  {
    ToolParams nearest = null;
    // Starts at the touch slop, so only a marker whose edge is within that distance can be picked.
    float nearestDistance = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    for (ToolParams marker : (HashSet<ToolParams>) markers)
    {
      float[] point = { marker.x, marker.y };
      viewMatrix.mapPoints(point);
      // The centre distance minus the on-screen radius is the distance to the drawn edge, and is
      // negative inside. With a slop of 24, a radius mapped to 20 and the finger 30 pixels from
      // the centre, 10 ≤ 24 and the marker is picked.
      float distance = (float)Math.hypot(point[0] - screenX, point[1] - screenY) - viewMatrix.mapRadius(marker.type == -1 ? lensSize / 10 : marker.radius);
      // With `<=`, a later marker at an equal distance replaces the earlier one.
      if (distance <= nearestDistance)
      {
        nearestDistance = distance;
        nearest = marker;
      }
    }
    return nearest;
  }
  
  /**
   * Moves a dragged marker to a bitmap point, and with it the iris anchor under a lens marker (type
   * -1), or else the eye, lip or mouth point of the same index. That point is replaced, not moved,
   * so the copies cancel puts back keep the old place.
   */
  private void moveMarker(ToolParams marker, int x, int y)
  {
    // The anchor at the marker's old position moves. If the left anchor is not there, the right
    // anchor moves.
    if (marker.type == -1) {
      (leftAnchor.equals(marker.x, marker.y) ? leftAnchor : rightAnchor).set(x, y);
    }
    // Every point with the marker's index is replaced, in all four lists.
    for (List points : new List[] { leftPoints, rightPoints, strokePoints, contourPoints }) {
      for (int i = 0; i < points.size(); i++) {
        if (((LandmarkPoint)points.get(i)).getIndex() == marker.type) {
          points.set(i, new LandmarkPoint(x, y, marker.type));
        }
      }
    }
    // The marker is updated last, because the anchor match above needs its old position.
    marker.x = x;
    marker.y = y;
  }
  
  @Override
  public final void onDraw(Canvas paramCanvas)
  {
    if (comparing)
    {
      // Outside the tools, or with the panel open, the unedited original is shown with no markers
      // or magnifier.
      if (activity.currentMode.equals(BeautyMode.APPLY) || activity.currentMode.equals(BeautyMode.CANCEL) || activity.currentMode.equals(BeautyMode.NONE) || activity.effectFragment.panelState.isOpen())
      {
        paramCanvas.drawBitmap(activity.originalBitmap, viewMatrix, bitmapPaint);
        return;
      }
      // In a tool, comparing rebuilds editBitmap from the source with the filter level held in
      // touchState.
      editCanvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);
      EffectFragment.applyFilter(touchState.alphaLevel, editBitmap);
    }
    paramCanvas.drawBitmap(editBitmap, viewMatrix, bitmapPaint);
    if (markers != null)
    {
      for (ToolParams localToolParams : (HashSet<ToolParams>) markers)
      {
        float[] arrayOfFloat = { localToolParams.x, localToolParams.y };
        // Marker positions are mapped with the editor view's matrix, but their radii with this
        // view's matrix.
        activity.editorView.viewMatrix.mapPoints(arrayOfFloat);
        markerFill.setColor(localToolParams.color);
        if (localToolParams.type == -1)
        {
          // A lens marker draws a disc of the lens radius and a centre dot a tenth of the lens
          // size; findMarker uses that dot.
          paramCanvas.drawCircle(arrayOfFloat[0], arrayOfFloat[1], viewMatrix.mapRadius(lensSize / 2), lensFill);
          paramCanvas.drawCircle(arrayOfFloat[0], arrayOfFloat[1], viewMatrix.mapRadius(lensSize / 10), markerFill);
          continue;
        }
        paramCanvas.drawCircle(arrayOfFloat[0], arrayOfFloat[1], viewMatrix.mapRadius(localToolParams.radius), markerFill);
        paramCanvas.drawCircle(arrayOfFloat[0], arrayOfFloat[1], viewMatrix.mapRadius(localToolParams.radius), markerStroke);
      }
    }
    if (brushPoints != null)
    {
      for (ToolParams localToolParams : (HashSet<ToolParams>) brushPoints)
      {
        int n = localToolParams.screenX;
        int i1 = localToolParams.screenY;
        // Switch the magnifier to the other corner when the touch reaches the current one
        if (hitRect.contains(n, i1) && touchState.isActive || (!lensClipRect.contains(n, i1) || !touchState.isVisible) && !touchState.isActive && touchState.isVisible)
        {
          touchState.isActive = false;
          touchState.isVisible = true;
        }
        else
        {
          touchState.isActive = true;
          touchState.isVisible = false;
        }
        int i2;
        // The sample square starts brushRadius up and to the left of the finger, clamped at 0.
        // With a radius of 100 and the finger at (50, 400), the square is (0,300)–(200,500).
        if (n >= brushRadius) {
          i2 = n - brushRadius;
        } else {
          i2 = 0;
        }
        int i3;
        if (i1 < brushRadius) {
          i3 = 0;
        } else {
          i3 = i1 - brushRadius;
        }
        int i4 = (brushRadius << 1) + i2;
        int i5 = (brushRadius << 1) + i3;
        srcRect.left = i2;
        srcRect.top = i3;
        srcRect.right = i4;
        srcRect.bottom = i5;
        // The screen square is mapped back into bitmap pixels, which is what originalBitmap is
        // drawn from.
        viewMatrix.invert(inverseMatrix);
        inverseMatrix.mapRect(dstRect, srcRect);
        // Each overflow slides the square back inside the bitmap, keeping its size.
        // activity.cropBounds becomes the same object as dstRect, so changing one changes the
        // other.
        if (dstRect.left < 0.0F)
        {
          dstRect.right -= dstRect.left;
          dstRect.left = 0.0F;
        }
        if (dstRect.top < 0.0F)
        {
          activity.cropBounds = dstRect;
          activity.cropBounds.bottom -= dstRect.top;
          dstRect.top = 0.0F;
        }
        if (dstRect.right > activity.originalBitmap.getWidth())
        {
          activity.cropBounds = dstRect;
          activity.cropBounds.left -= dstRect.right - activity.originalBitmap.getWidth();
          dstRect.right = activity.originalBitmap.getWidth();
        }
        if (dstRect.bottom > activity.originalBitmap.getHeight())
        {
          activity.cropBounds = dstRect;
          activity.cropBounds.top -= dstRect.bottom - activity.originalBitmap.getHeight();
          dstRect.bottom = activity.originalBitmap.getHeight();
        }
        // The rounded square of the working image is drawn enlarged into the chosen corner. The
        // magnifier therefore shows brush marks that editBitmap does not have.
        dstRect.round(roundedRect);
        if (touchState.isActive) {
          paramCanvas.drawBitmap(originalBitmap, roundedRect, hitRect, bitmapPaint);
        } else {
          paramCanvas.drawBitmap(originalBitmap, roundedRect, lensClipRect, bitmapPaint);
        }
      }
    }
  }
  
  @Override
  protected final void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
    // The activity keeps the frame size, which centerImage and applyTransform read.
    activity.frameWidth = paramInt1;
    activity.frameHeight = paramInt2;
    fitToSize(paramInt1, paramInt2);
  }
  
  @Override
  public final boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    if (inverseMatrix != null)
    {
      scaleDetector.onTouchEvent(paramMotionEvent);
      // The low byte is the action without the pointer index: 0 is down, 1 up, 2 move, 3 cancel, 5
      // another finger down, and 6 a finger up.
      switch (paramMotionEvent.getAction() & 0xFF)
      {
      case 0:
        moved = false;
        touchDownX = paramMotionEvent.getX();
        touchDownY = paramMotionEvent.getY();
        activePointerId = paramMotionEvent.getPointerId(0);
        // Outside the acne and landmark modes, a touch down only records the start point.
        if (!activity.currentMode.equals(BeautyMode.ACNE) && !activity.currentMode.equals(BeautyMode.LANDMARK)) {
          return true;
        }
        // In landmark mode the finger takes the marker under it, if any. In acne and landmark modes
        // a touch down then goes on as a move.
        if (activity.currentMode.equals(BeautyMode.LANDMARK)) {
          pointerMap.put(activePointerId, findMarker(touchDownX, touchDownY));
        }
      case 2:
        // Two fingers pinch, which the scale detector handles.
        if (paramMotionEvent.getPointerCount() > 1) {
          // No pan, brush or marker work happens while two or more fingers are down.
          return true;
        }
        ToolParams marker = pointerMap == null ? null : (ToolParams) pointerMap.get(activePointerId);
        // A one-finger drag that is not a manual acne brush or a marker drag moves the image.
        if (marker == null && !(activity.currentMode.equals(BeautyMode.ACNE) && manualAcne))
        {
          // Each pan step moves by the change since the last event, then stores the new position
          // as the base for the next step.
          viewMatrix.postTranslate(paramMotionEvent.getX() - touchDownX, paramMotionEvent.getY() - touchDownY);
          touchDownX = paramMotionEvent.getX();
          touchDownY = paramMotionEvent.getY();
          invalidate();
          return true;
        }
        // The finger's point in the bitmap, through the inverse of the view matrix, is held for the
        // magnifier.
        float[] point = { paramMotionEvent.getX(), paramMotionEvent.getY() };
        viewMatrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(point);
        // The brush set holds only the current finger, so the magnifier and the brush circle
        // follow one point.
        brushPoints.clear();
        brushPoints.add(new ToolParams(activity, (int)point[0], (int)point[1], brushSize, (int)paramMotionEvent.getX(), (int)paramMotionEvent.getY(), 0, 0));
        if (marker != null) {
          moveMarker(marker, (int)point[0], (int)point[1]);
        } else {
          // The brush circle is stamped on the working image, which only the magnifier shows.
          applyBrushEffect(this);
        }
        invalidate();
        return true;
      case 1:
        // Lifting the finger always animates the image back into the view.
        centerImage();
        activePointerId = 1;
        // The last brush point is read before the set is cleared. It gives the spot and radius for
        // the patch.
        ToolParams brush = brushPoints.isEmpty() ? null : (ToolParams)brushPoints.iterator().next();
        brushPoints.clear();
        if (pointerMap != null) {
          pointerMap.clear();
        }
        // A manual acne touch leaves a patch of smooth skin where the finger was lifted. Undo takes
        // the last patch back.
        if (brush != null && activity.currentMode.equals(BeautyMode.ACNE))
        {
          // The patch samples patchedBitmap, so it takes in earlier patches but not brush circles.
          activePoints.add(makePatch(brush.x, brush.y, brush.radius));
          activity.undoButton.setImageResource(tool.beauty.plus.beautycamplus.R.drawable.beauty_ic_undo);
          // The working image is rebuilt with the new patch, and then shown through the filter.
          applyBrushEffect(this);
          refreshEffect(this);
        }
        invalidate();
        return true;
      case 3:
        // Cancel only resets the tracked finger, and leaves brushPoints and pointerMap as they
        // are.
        activePointerId = 1;
        return true;
      case 5:
        // A second finger makes the touch a pinch, which ends a brush or marker drag.
        brushPoints.clear();
        if (pointerMap != null) {
          pointerMap.clear();
        }
        invalidate();
        return true;
      case 6:
        // The finger left down goes on from where it is, so the image does not jump.
        touchDownX = paramMotionEvent.getX(paramMotionEvent.getActionIndex() == 0 ? 1 : 0);
        touchDownY = paramMotionEvent.getY(paramMotionEvent.getActionIndex() == 0 ? 1 : 0);
        return true;
      default:
        return true;
      }
    }
    return true;
  }
}
