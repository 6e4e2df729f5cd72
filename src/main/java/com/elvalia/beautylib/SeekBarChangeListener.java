package com.elvalia.beautylib;

import android.widget.SeekBar;

/**
 * The one listener of the editor's four sliders (0 to 25): the level becomes the open tool's
 * lensStyle and blend level, and the tool runs at it.
 */
final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    private BeautyActivity activity;

    SeekBarChangeListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A level the code sets when a tool opens is only shown. Every tool needs the found face.
        if (!fromUser || this.activity.faceDetecting) {
            return;
        }
        BeautyLensView view = this.activity.editorView;
        if (this.activity.currentMode.equals(BeautyMode.LANDMARK)) {
            // The iris slider sizes the lens: 12, where it opens, gives 1.5 eye heights, the first
            // size prepareLens made.
            view.lensSize = view.leftRegion.height() * (progress + 12) / 16;
            // Multiplying before dividing by 16 keeps the integer precision. Level 0 gives 0.75
            // eye heights and level 25 about 2.3 (37/16). Only a redraw follows, and no render
            // task runs.
            view.invalidate();
            return;
        }
        // Both fields are set before the switch, so every branch below runs with the new level.
        view.lensStyle = view.blendLevel = progress;
        // The render tasks draw into the view's shared canvases, so they run one after another
        // (execute, the serial executor) and the last level is drawn last.
        switch (this.activity.currentMode) {
            case AUTO:
                view.beautify();
                break;
            case SKIN:
                // Shown before the pending check, so it also appears when the render is deferred.
                this.activity.smoothDialog.show();
                // While the smooth task still runs, it renders when it ends.
                if (this.activity.smoothDetecting) {
                    this.activity.smoothPending = true;
                    break;
                }
                BeautyLensView.loadSkinBuffers(view);
                BeautyLensView.applySkin(view);
                BeautyLensView.refreshEffect(view);
                view.invalidate();
                new Thread(new DelayedSmoothDismiss(view)).start();
                break;
            case ACNE:
                // Manual acne: the brush size, the inverse of how BeautyActivity shows it.
                if (view.manualAcne) {
                    // Level 25 gives 25 / 2 + 10 = 22 before the scale, so an odd level gets the
                    // same size as the level below it.
                    view.brushSize = (int) ((progress / 2 + 10) / view.scale);
                    break;
                }
                this.activity.acneDialog.show();
                // While the acne task still runs, it renders when it ends.
                if (this.activity.isAcneDetecting) {
                    this.activity.acnePending = true;
                    break;
                }
                // Loaded only when absent or recycled, unlike the skin buffers, which are loaded
                // on every change.
                if (view.detailBitmap == null || view.detailBitmap.isRecycled()) {
                    BeautyLensView.loadDetailBuffer(view);
                }
                BeautyLensView.applyDetail(view);
                BeautyLensView.refreshEffect(view);
                view.invalidate();
                new Thread(new DelayedAcneDismiss(view)).start();
                break;
            case SLIM:
                // The outline is built only when missing, as the other tools build their masks.
                if (!view.hasOutline) {
                    view.resetOutline();
                }
                // buildCurves takes a percentage: the level of the slider's end, 25, is 100.
                view.buildCurves(view.outline, progress * 4);
                new FilterApplyTask(this.activity, view).execute();
                break;
            case EYEBAG:
                if (!view.eyeBagsReady) {
                    view.prepareEyeBags();
                }
                new OverlayRenderTask(this.activity, view).execute();
                break;
            case ENLARGE:
                if (!view.eyeRectsReady) {
                    view.prepareEyeRects();
                }
                new PathRenderTask(this.activity, view).execute();
                break;
            case BRIGHTEN:
                if (!view.eyePathsReady) {
                    view.prepareEyePaths();
                }
                new RenderLayersTask(this.activity, view).execute();
                break;
            case TEETH:
                // prepareTeethMask builds the inner mouth mask.
                if (!view.hasTeethMask) {
                    view.prepareTeethMask();
                }
                new PreviewDrawTask(this.activity, view).execute();
                break;
            // The colour tools run what their colour's listener runs, with the colour kept.
            case LIP:
                // A new listener each time is enough, since it keeps nothing but the activity.
                new LipsTouchListener(this.activity).onIntensityChanged(this.activity.lipsFilterIndex);
                break;
            case EYECOLOR:
                new EyeColorTouchListener(this.activity).onIntensityChanged(this.activity.eyeColorFilterIndex);
                break;
            case BASE:
                new BaseTouchListener(this.activity).onIntensityChanged(this.activity.baseFilterIndex);
                break;
            case BLUSH:
                new BlushTouchListener(this.activity).onIntensityChanged(this.activity.blushFilterIndex);
                break;
        }
    }

    /**
     * Nothing to do here: levels apply while they change, not when the drag ends.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
