package com.elvalia.beautylib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A colour swatch: a disc filled with the colour of paint, inside a ring of the same colour when
 * selected.
 */
public final class ColorCircle extends View
{
    /**
     * paint must be set before the first draw, because its colour fills both the disc and the
     * ring.
     */
    public Paint paint;
    public boolean selected;
    private Paint ringPaint;

    public ColorCircle(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        // Uses the smaller side, so the swatch stays round in a non-square view.
        float radius = Math.min(getWidth(), getHeight()) / 2.0F;
        if (selected)
        {
            // The ring is a tenth of the radius wide, with a gap of the same width to the disc.
            ringPaint.setColor(paint.getColor());
            ringPaint.setStrokeWidth(radius / 10.0F);
            // With radius 50 the ring spans 45 to 50 and the disc reaches 40.
            canvas.drawCircle(getWidth() / 2.0F, getHeight() / 2.0F, radius * 0.95F, ringPaint);
        }
        canvas.drawCircle(getWidth() / 2.0F, getHeight() / 2.0F, radius * 0.8F, paint);
    }
}
