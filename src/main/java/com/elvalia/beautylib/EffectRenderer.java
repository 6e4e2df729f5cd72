package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.graphics.drawable.LandmarkPoint;

import java.util.List;

/**
 * The colour palettes of the colour tools and the image work of the editor's tools: paths from
 * landmark points, and the blends, masks and warps the tasks draw with.
 */
public final class EffectRenderer
{
    /**
     * The tools select colours by index, as BaseEffectTask does with baseFilterIndex, so
     * reordering changes what an index picks.
     */
    static final int[] lipColors = { 0xFFD2304A, 0xFFE8576E, 0xFFC2185B, 0xFF9C1C3C, 0xFFF06292, 0xFFB0413E,
            0xFFE57373, 0xFF8E2448, 0xFFFF7F6B, 0xFF7B1F2E, 0xFFD4687A, 0xFFA63D6B };
    static final int[] eyeColors = { 0xFF2E6FD8, 0xFF3C9E5A, 0xFF7A4A26, 0xFF8A8F98, 0xFF2BA3B8, 0xFF6B3FA0,
            0xFFB58A2E, 0xFF1F3A7A, 0xFF5C7F2A, 0xFF9C2E2E };
    static final int[] baseColors = { 0xFFF6D8C4, 0xFFEBC7A8, 0xFFE0B48E, 0xFFD2A07A, 0xFFC08760, 0xFFA96F4A,
            0xFFF3D1C8, 0xFFEFD6B0, 0xFF8C5638, 0xFFFBE4D5 };
    static final int[] blushColors = { 0xFFF07C8C, 0xFFE8597A, 0xFFF49A84, 0xFFD9627A, 0xFFFF8FA3, 0xFFE07B62,
            0xFFC85A7C, 0xFFF2A0B4, 0xFFD97A6C, 0xFFB84A62 };

    // A closed outline through the landmark points, in their order.
    static Path createPath(List points)
    {
        // An empty list gives an empty path, and close joins the last point back to the first.
        Path path = new Path();
        for (int i = 0; i < points.size(); i++)
        {
            PointF p = ((LandmarkPoint) points.get(i)).getPoint();
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        path.close();
        return path;
    }

    // A closed outline through the points of an area made by LandmarkPoint.areaBelow.
    static Path toPath(PointF[] points)
    {
        Path path = new Path();
        // points[0] is read first, so the array needs at least one point.
        path.moveTo(points[0].x, points[0].y);
        for (int i = 1; i < points.length; i++) {
            path.lineTo(points[i].x, points[i].y);
        }
        path.close();
        return path;
    }

    // The path's bounds, rounded out and kept inside the bitmap.
    static Rect getPathBounds(Path path, Bitmap bitmap)
    {
        return getPaddedPathBounds(path, bitmap, 0);
    }

    // The path's bounds grown by padding on each side, rounded out and kept inside the bitmap.
    static Rect getPaddedPathBounds(Path path, Bitmap bitmap, int padding)
    {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Rect rect = new Rect();
        // roundOut floors left and top and takes the ceiling of right and bottom, so no partly
        // covered pixel is lost.
        bounds.roundOut(rect);
        // Clamping keeps getPixels on this rect inside the bitmap. For example, bounds 5 to 95
        // with padding 10 in a 90-wide bitmap give 0 to 90.
        rect.set(Math.max(0, rect.left - padding), Math.max(0, rect.top - padding), Math.min(bitmap.getWidth(), rect.right + padding), Math.min(bitmap.getHeight(), rect.bottom + padding));
        return rect;
    }

    // The mean colour of the bitmap inside rect, opaque.
    static int sampleColor(Bitmap bitmap, Rect rect)
    {
        // rect must lie inside the bitmap, as the bounds helpers keep it.
        int[] pixels = new int[rect.width() * rect.height()];
        bitmap.getPixels(pixels, 0, rect.width(), rect.left, rect.top, rect.width(), rect.height());
        long r = 0L;
        long g = 0L;
        long b = 0L;
        for (int pixel : pixels)
        {
            // Alpha is ignored. The sums are longs, so a large rect cannot overflow them.
            r += pixel >> 16 & 0xFF;
            g += pixel >> 8 & 0xFF;
            b += pixel & 0xFF;
        }
        // The mean rounds down, so reds 10 and 11 give 10.
        return 0xFF000000 | (int) (r / pixels.length) << 16 | (int) (g / pixels.length) << 8 | (int) (b / pixels.length);
    }

    /**
     * Copies the bitmap's rect into target and fills the path, given in the bitmap's coordinates,
     * with paint on it.
     */
    static void drawRegion(Canvas canvas, Path path, Rect rect, Bitmap bitmap, Bitmap target, Paint paint)
    {
        canvas.setBitmap(target);
        // target has the rect's size, and the shift puts the rect's top-left at its origin.
        canvas.drawBitmap(bitmap, -rect.left, -rect.top, null);
        canvas.save();
        // The path is in bitmap coordinates, so it gets the same shift. Restore leaves the canvas
        // unshifted.
        canvas.translate(-rect.left, -rect.top);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Returns a new bitmap holding the region's pixels inside the path, given in the region's
     * coordinates, with an edge softened by blur: the path is drawn blurred and the region is drawn
     * over it with maskPaint (SRC_IN).
     */
    static Bitmap blendRegion(Canvas canvas, Bitmap region, Path path, Paint paint, Paint maskPaint, int blur)
    {
        // Returns a new bitmap on each call, which the caller owns.
        Bitmap result = Bitmap.createBitmap(region.getWidth(), region.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(result);
        // Works on a copy, so the caller's paint gets no mask filter.
        Paint softPaint = new Paint(paint);
        softPaint.setAntiAlias(true);
        softPaint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        // After SRC_IN, the region keeps only what lies under this blurred shape's alpha.
        canvas.drawPath(path, softPaint);
        canvas.drawBitmap(region, 0.0F, 0.0F, maskPaint);
        return result;
    }

    // Integer luma: 0.299 R + 0.587 G + 0.114 B.
    static int luma(int pixel)
    {
        // The weights sum to 256, so the shift divides by it, and white gives (256 × 255) >> 8 =
        // 255. Alpha is ignored.
        return (77 * (pixel >> 16 & 0xFF) + 150 * (pixel >> 8 & 0xFF) + 29 * (pixel & 0xFF)) >> 8;
    }

    private static int clamp(int value)
    {
        return Math.max(0, Math.min(255, value));
    }

    /**
     * Colour blend: each pixel of mask that has alpha takes the mask's hue at the brightness of
     * the source pixel under it, so the colour keeps the skin's shading. The mask's alpha stays.
     */
    static void blendPixels(int[] source, int[] mask)
    {
        for (int i = 0; i < mask.length; i++)
        {
            // The unsigned shift reads alpha as 0 to 255. Fully transparent mask pixels are left
            // unchanged.
            if (mask[i] >>> 24 == 0) {
                continue;
            }
            // The shift moves the mask's luma onto the source's. For example, source 180 and mask
            // 120 add 60 to each channel, clamped at 255.
            int shift = luma(source[i]) - luma(mask[i]);
            mask[i] = mask[i] & 0xFF000000 | clamp((mask[i] >> 16 & 0xFF) + shift) << 16 | clamp((mask[i] >> 8 & 0xFF) + shift) << 8 | clamp((mask[i] & 0xFF) + shift);
        }
    }

    // Gives every pixel the colour, keeping its alpha, so the mask's shape is kept on every call.
    static void tintPixels(int[] pixels, int color)
    {
        for (int i = 0; i < pixels.length; i++) {
            // Only the RGB of color is used, and its alpha is ignored.
            pixels[i] = pixels[i] & 0xFF000000 | color & 0xFFFFFF;
        }
    }

    /**
     * Lipstick: each pixel of layer that has alpha becomes half its colour and half the overlay
     * blend of its colour on the source pixel under it, so the lips take the colour and keep their
     * shading. The layer's alpha stays.
     */
    static void overlayPixels(int[] source, int[] layer)
    {
        for (int i = 0; i < layer.length; i++)
        {
            if (layer[i] >>> 24 == 0) {
                continue;
            }
            int pixel = layer[i] & 0xFF000000;
            for (int shift = 16; shift >= 0; shift -= 8)
            {
                int base = source[i] >> shift & 0xFF;
                int color = layer[i] >> shift & 0xFF;
                // A dark base multiplies and a light base screens. For example, base 64 with
                // colour 200 gives 2 × 64 × 200 / 255 = 100.
                int overlay = base < 128 ? 2 * base * color / 255 : 255 - 2 * (255 - base) * (255 - color) / 255;
                // With the numbers above, (100 + 200) / 2 = 150.
                pixel |= (overlay + color) / 2 << shift;
            }
            layer[i] = pixel;
        }
    }

    /**
     * Teeth whitening: each mask pixel becomes the source pixel under it with its yellow taken out
     * and lightened, at the mask's alpha.
     */
    static void applyAlphaMask(int[] source, int[] mask)
    {
        for (int i = 0; i < mask.length; i++)
        {
            // The grey is the plain mean of the channels, not luma.
            int grey = ((source[i] >> 16 & 0xFF) + (source[i] >> 8 & 0xFF) + (source[i] & 0xFF)) / 3;
            // Only the mask's alpha is used, and its colour is discarded.
            int pixel = mask[i] & 0xFF000000;
            for (int shift = 16; shift >= 0; shift -= 8)
            {
                // A quarter of the colour is kept, then a third of the way to white is added.
                int channel = grey + ((source[i] >> shift & 0xFF) - grey) / 4;
                // For example, channel 240 with grey 186 gives 199, then 199 + 56 / 3 = 217.
                pixel |= channel + (255 - channel) / 3 << shift;
            }
            mask[i] = pixel;
        }
    }

    // Whether the point lies inside the closed outline of the landmark points (even-odd rule).
    private static boolean inside(List points, float x, float y)
    {
        boolean in = false;
        // j trails i and starts at the last point, so every edge, including the closing one, is
        // tested once.
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++)
        {
            PointF a = ((LandmarkPoint) points.get(i)).getPoint();
            PointF b = ((LandmarkPoint) points.get(j)).getPoint();
            // The first test ensures a.y and b.y differ, so the division never divides by zero.
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                in = !in;
            }
        }
        return in;
    }

    // The face detector's skin rule: a YCbCr colour with 77 <= Cb <= 127, 133 <= Cr <= 173 and Y >= 60.
    private static boolean isSkin(int pixel)
    {
        int r = pixel >> 16 & 0xFF;
        int g = pixel >> 8 & 0xFF;
        int b = pixel & 0xFF;
        // Integer BT.601 conversion. Pure white gives Y 255 and Cb and Cr 128, which is not skin.
        int y = (299 * r + 587 * g + 114 * b) / 1000;
        int cb = 128 + (-169 * r - 331 * g + 500 * b) / 1000;
        int cr = 128 + (500 * r - 419 * g - 81 * b) / 1000;
        return y >= 60 && cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    /**
     * Auto beauty's tone lift: the skin-coloured pixels of the face crop are lightened, most in
     * the middle of rect and fading to nothing at its edges, except inside the two eye outlines;
     * ground, hair, brows and lips keep their values. pixels holds the crop and is changed; the
     * crop is written back into bitmap.
     */
    static void maskFeatures(Bitmap bitmap, int[] pixels, Rect rect, List leftPoints, List rightPoints)
    {
        // bitmap is the crop, the size of rect, and pixels holds its w × h values row by row.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                // weight is 1 at the centre, 0 on the ellipse that fits the crop, and negative
                // outside it.
                float dx = (x - w / 2.0F) / (w / 2.0F);
                float dy = (y - h / 2.0F) / (h / 2.0F);
                float weight = 1.0F - (dx * dx + dy * dy);
                // The eye outlines are in image coordinates, so crop positions are offset by rect.
                if (weight <= 0.0F || !isSkin(pixels[y * w + x]) || inside(leftPoints, x + rect.left, y + rect.top) || inside(rightPoints, x + rect.left, y + rect.top)) {
                    continue;
                }
                int pixel = pixels[y * w + x];
                int lifted = pixel & 0xFF000000;
                // Up to a fifth of the way to white in the middle.
                for (int shift = 16; shift >= 0; shift -= 8)
                {
                    int channel = pixel >> shift & 0xFF;
                    // For example, channel 200 at weight 1 gives 200 + 55 × 0.2 = 211.
                    lifted |= channel + (int) ((255 - channel) * 0.2F * weight) << shift;
                }
                pixels[y * w + x] = lifted;
            }
        }
        // The whole crop is written back, changed or not.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    // One box blur pass of the given radius along rows (step 1) or columns (step w).
    private static int[] boxPass(int[] source, int w, int h, int radius, boolean rows)
    {
        // Alpha is kept per pixel. Near the ends the window shrinks rather than padding, so radius
        // 2 at i = 0 averages 3 pixels.
        int[] result = new int[source.length];
        int lines = rows ? h : w;
        int length = rows ? w : h;
        int step = rows ? 1 : w;
        for (int line = 0; line < lines; line++)
        {
            // A column starts at x = line, and each step moves one row down.
            int start = rows ? line * w : line;
            for (int i = 0; i < length; i++)
            {
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                int r = 0;
                int g = 0;
                int b = 0;
                for (int k = from; k <= to; k++)
                {
                    int pixel = source[start + k * step];
                    r += pixel >> 16 & 0xFF;
                    g += pixel >> 8 & 0xFF;
                    b += pixel & 0xFF;
                }
                int n = to - from + 1;
                result[start + i * step] = source[start + i * step] & 0xFF000000 | r / n << 16 | g / n << 8 | b / n;
            }
        }
        return result;
    }

    /**
     * Acne: the skin-coloured pixels of the face crop are blurred with a radius of a fortieth of
     * its width (at least 2), so a blemish takes the skin around it; other pixels (ground, hair,
     * brows, lips) and the two eye outlines keep the crop. pixels holds the crop; the result is
     * written into bitmap.
     */
    static void applyEffect(Bitmap bitmap, int[] pixels, Rect rect, List leftPoints, List rightPoints)
    {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // For example, a 400-wide crop gives radius 10, and any crop under 120 wide gets 2.
        int radius = Math.max(2, w / 40);
        // A row pass followed by a column pass equals a square box blur of side 2 × radius + 1.
        int[] blurred = boxPass(boxPass(pixels, w, h, radius, true), w, h, radius, false);
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                // The skin and eye tests use the unblurred crop, so the mask follows the original
                // colours.
                if (!isSkin(pixels[y * w + x]) || inside(leftPoints, x + rect.left, y + rect.top) || inside(rightPoints, x + rect.left, y + rect.top)) {
                    blurred[y * w + x] = pixels[y * w + x];
                }
            }
        }
        bitmap.setPixels(blurred, 0, w, 0, 0, w, h);
    }

    /**
     * Draws the smoothed layer over rect at an alpha of 125 at level 0 (where auto opens; skin keeps
     * its source there) and 5 more per level (250 at 25), then adds the detail layer back at half
     * that alpha, so the skin keeps some texture.
     */
    static void drawBlended(Canvas canvas, Bitmap result, Bitmap detail, Rect rect, int level, Paint paint)
    {
        // For example, level 10 gives 175. The cap of 255 is reached at level 26.
        int alpha = Math.min(255, (level + 25) * 5);
        paint.setXfermode(null);
        paint.setAlpha(alpha);
        canvas.drawBitmap(result, rect.left, rect.top, paint);
        // ADD can only lighten, so the detail layer never darkens the skin.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        paint.setAlpha(alpha / 2);
        canvas.drawBitmap(detail, rect.left, rect.top, paint);
        // The shared paint is reset so later draws with it are normal.
        paint.setXfermode(null);
    }

    /**
     * Acne: puts the source back inside rect, then adds the detail layer (how much lighter the
     * blurred skin is than each pixel) at an alpha of 10 per level, so dark spots fill in.
     */
    static void drawDetail(Canvas canvas, Bitmap source, Bitmap detail, Rect rect, int level, Paint paint)
    {
        // Source and destination are both rect, so the copy is 1:1 in place.
        canvas.drawBitmap(source, rect, rect, null);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        // For example, level 10 gives 100. Level 26 and above give 255.
        paint.setAlpha(Math.min(255, level * 10));
        canvas.drawBitmap(detail, rect.left, rect.top, paint);
        paint.setXfermode(null);
    }

    // The bitmap inside rect as a new bitmap, each channel moved level percent of the way to white.
    private static Bitmap lighten(Bitmap bitmap, Rect rect, int level)
    {
        int w = rect.width();
        int h = rect.height();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, rect.left, rect.top, w, h);
        for (int i = 0; i < pixels.length; i++)
        {
            int pixel = pixels[i] & 0xFF000000;
            for (int shift = 16; shift >= 0; shift -= 8)
            {
                int channel = pixels[i] >> shift & 0xFF;
                // Level 0 keeps the pixel and 100 gives white. For example, 100 at level 30 gives
                // 100 + 155 × 30 / 100 = 146.
                pixel |= channel + (255 - channel) * level / 100 << shift;
            }
            pixels[i] = pixel;
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Eye bag: returns a new bitmap the size of bitmap (the source under the eye) holding that
     * area lightened by level percent of the way to white, inside the path (in the bitmap's
     * coordinates) with an edge blurred by a quarter of its height.
     */
    static Bitmap renderPathBitmap(Canvas canvas, Bitmap bitmap, Path path, Paint maskPaint, Paint drawPaint, int level)
    {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // This temporary copy is recycled before returning, so only result leaves the method.
        Bitmap light = lighten(bitmap, new Rect(0, 0, w, h), level);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(result);
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAntiAlias(true);
        // For example, an area 40 high gets a blur of 10. The minimum is 1.
        maskPaint.setMaskFilter(new BlurMaskFilter(Math.max(1, h / 4), BlurMaskFilter.Blur.NORMAL));
        canvas.drawPath(path, maskPaint);
        // SRC_IN keeps the light pixels only where the blurred mask has alpha.
        drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(light, 0.0F, 0.0F, drawPaint);
        drawPaint.setXfermode(null);
        light.recycle();
        return result;
    }

    /**
     * Enlarge: magnifies the bitmap inside rect around the centre of the eye points, by up to
     * level / 60 at the centre and fading to none at the largest ellipse around that centre that
     * fits in rect, and draws the result over rect.
     */
    static void drawPointsEffect(Canvas canvas, Bitmap bitmap, List points, Rect rect, int level, Paint paint)
    {
        int w = rect.width();
        int h = rect.height();
        int[] source = new int[w * h];
        bitmap.getPixels(source, 0, w, rect.left, rect.top, w, h);
        float cx = 0.0F;
        float cy = 0.0F;
        for (Object item : points)
        {
            cx += ((LandmarkPoint) item).getPoint().x;
            cy += ((LandmarkPoint) item).getPoint().y;
        }
        // The centre is the mean of the points, moved into rect's coordinates.
        cx = cx / points.size() - rect.left;
        cy = cy / points.size() - rect.top;
        // Each radius reaches the nearer edge on its axis, so the ellipse fits inside rect.
        float rx = Math.min(cx, w - cx);
        float ry = Math.min(cy, h - cy);
        // For example, level 30 gives 0.5, so the centre reads from half its distance, a 2x zoom
        // there.
        float strength = level / 60.0F;
        int[] result = new int[w * h];
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                float dx = x - cx;
                float dy = y - cy;
                float d = dx * dx / (rx * rx) + dy * dy / (ry * ry);
                if (d >= 1.0F)
                {
                    result[y * w + x] = source[y * w + x];
                    continue;
                }
                // A point is read from nearer the centre, the more so the closer it is to it.
                float f = 1.0F - strength * (1.0F - d);
                // Nearest pixel with no interpolation, clamped to the crop.
                int sx = Math.max(0, Math.min(w - 1, Math.round(cx + dx * f)));
                int sy = Math.max(0, Math.min(h - 1, Math.round(cy + dy * f)));
                result[y * w + x] = source[sy * w + sx];
            }
        }
        Bitmap enlarged = Bitmap.createBitmap(result, w, h, Bitmap.Config.ARGB_8888);
        canvas.drawBitmap(enlarged, rect.left, rect.top, paint);
        // The temporary bitmap is recycled right after drawing, and only canvas keeps the result.
        enlarged.recycle();
    }

    /**
     * Brighten: the source inside rect, lightened by level percent of the way to white, is cut to
     * the path (in the source's coordinates) with a slightly blurred edge on scratch and drawn over
     * rect.
     */
    static void drawPathEffect(Canvas canvas, Canvas scratch, Bitmap source, Path path, Rect rect, Paint maskPaint, Paint drawPaint, Paint paint, int level)
    {
        int w = rect.width();
        int h = rect.height();
        // The lightened crop is already in the layer's coordinates.
        Bitmap light = lighten(source, rect, level);
        Bitmap layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        scratch.setBitmap(layer);
        // A copy is moved into the layer's coordinates, so the view's path stays as it is.
        Path layerPath = new Path(path);
        layerPath.offset(-rect.left, -rect.top);
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAntiAlias(true);
        maskPaint.setMaskFilter(new BlurMaskFilter(2.0F, BlurMaskFilter.Blur.NORMAL));
        scratch.drawPath(layerPath, maskPaint);
        drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        scratch.drawBitmap(light, 0.0F, 0.0F, drawPaint);
        drawPaint.setXfermode(null);
        canvas.drawBitmap(layer, rect.left, rect.top, paint);
        // Both temporary bitmaps are recycled after drawing, and only canvas keeps the result.
        light.recycle();
        layer.recycle();
    }
}
