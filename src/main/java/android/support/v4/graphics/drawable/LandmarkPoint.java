package android.support.v4.graphics.drawable;

import android.graphics.PointF;

import java.util.List;

/**
 * A landmark point of a face: its position in the bitmap and its index in the detector's 68-point
 * order. A dragged marker replaces the point rather than moving it, so the copies cancel puts
 * back keep the old place.
 */
public final class LandmarkPoint
{
    /**
     * No setter: a dragged marker becomes a new LandmarkPoint, and earlier copies keep this
     * position.
     */
    private PointF point;
    private int index;

    public LandmarkPoint(float x, float y, int index)
    {
        this.point = new PointF(x, y);
        this.index = index;
    }

    /**
     * Returns the stored PointF itself, not a copy, so changing it moves this point.
     */
    public final PointF getPoint()
    {
        return point;
    }

    public final int getIndex()
    {
        return index;
    }

    /**
     * The area under the outline of the given points: the outline grown by scale around its centre
     * and moved down by drop pixels. For example, an eye 40 wide and 16 high with scale 2 and drop
     * 20 gives an area 80 by 32 whose centre is 20 below the eye's.
     */
    public static PointF[] areaBelow(List points, int scale, int drop)
    {
        float cx = 0.0F;
        float cy = 0.0F;
        for (Object item : points)
        {
            cx += ((LandmarkPoint) item).getPoint().x;
            cy += ((LandmarkPoint) item).getPoint().y;
        }
        // The centre is the mean of the points, not the middle of their bounds. An empty list
        // gives an empty area.
        cx /= points.size();
        cy /= points.size();
        PointF[] area = new PointF[points.size()];
        for (int i = 0; i < points.size(); i++)
        {
            PointF p = ((LandmarkPoint) points.get(i)).getPoint();
            // For example, centre (100, 50), point (120, 50), scale 2 and drop 20 give (140, 70).
            area[i] = new PointF(cx + (p.x - cx) * scale, cy + (p.y - cy) * scale + drop);
        }
        return area;
    }
}
