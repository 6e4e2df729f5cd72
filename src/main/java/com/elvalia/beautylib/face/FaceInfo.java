package com.elvalia.beautylib.face;

import android.graphics.Rect;
import android.support.v4.graphics.drawable.LandmarkPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * One detected face: its box (left, top, right, bottom) and its landmarks, x,y pairs in the
 * detector's 68-point order: jaw 0-16, brows 17-26, nose 27-35, eyes 36-41 and 42-47, outer lips
 * 48-59, inner lips 60-67. Left is the side of the picture's left edge.
 */
public final class FaceInfo
{
    private int[] landmarks;
    private Rect bounds;

    public FaceInfo(int[] landmarks, int[] faceRect)
    {
        // The array is kept, not copied, so a later change to it changes the points returned.
        this.landmarks = landmarks;
        // faceRect needs at least four values, in the order left, top, right, bottom.
        this.bounds = new Rect(faceRect[0], faceRect[1], faceRect[2], faceRect[3]);
    }

    // A new point for each landmark index, in the order given.
    private List<LandmarkPoint> points(int... indices)
    {
        List<LandmarkPoint> list = new ArrayList<LandmarkPoint>(indices.length);
        for (int i : indices) {
            // The landmarks are flat x,y pairs, so point i sits at 2i and 2i + 1. Point 36 reads
            // entries 72 and 73.
            list.add(new LandmarkPoint(landmarks[i << 1], landmarks[(i << 1) + 1], i));
        }
        return list;
    }

    private List<LandmarkPoint> range(int first, int last)
    {
        // Both ends are included: range(36, 41) gives 6 points.
        int[] indices = new int[last - first + 1];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = first + i;
        }
        return points(indices);
    }

    // The left eye outline, 6 points from the outer corner over the upper lid and back.
    public final List<LandmarkPoint> getLeftPoints()
    {
        return range(36, 41);
    }

    public final List<LandmarkPoint> getRightPoints()
    {
        return range(42, 47);
    }

    /**
     * The left cheek, a closed outline of 6 points: the jaw side at the cheek (slim pulls it in),
     * the jaw below the ear, the lower eyelid, the nose wing, the mouth corner and the jaw above
     * the chin.
     */
    public final List<LandmarkPoint> getLeftLandmarks()
    {
        return points(3, 1, 41, 31, 48, 5);
    }

    // The right cheek, the mirror of the left one point for point.
    public final List<LandmarkPoint> getRightLandmarks()
    {
        return points(13, 15, 46, 35, 54, 11);
    }

    public final List<LandmarkPoint> getJawPoints()
    {
        return range(0, 16);
    }

    // The outer lip outline.
    public final List<LandmarkPoint> getStrokePoints()
    {
        return range(48, 59);
    }

    // The inner mouth outline.
    public final List<LandmarkPoint> getContourPoints()
    {
        return range(60, 67);
    }

    // A new rectangle each call, so the caller may grow it.
    public final Rect getImageRect()
    {
        return new Rect(bounds);
    }

    public final Rect getBounds()
    {
        // The face's own rectangle, unlike getImageRect: a change made by the caller changes the
        // face's bounds.
        return bounds;
    }
}
