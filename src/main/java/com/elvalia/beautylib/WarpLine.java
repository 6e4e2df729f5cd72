/*
 * A line segment from (x1, y1) to (x2, y2). update caches its deltas and length, and it must be
 * called again after any endpoint changes.
 */
package com.elvalia.beautylib;

public final class WarpLine
{
    public int x1;
    public int y1;
    public int x2;
    public int y2;
    int deltaX;
    int deltaY;
    float lengthSquared;
    float length;

    public WarpLine(int x1, int y1, int x2, int y2)
    {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public final void update()
    {
        deltaX = x2 - x1;
        deltaY = y2 - y1;
        // A zero-length line gives lengthSquared and length of 0.
        lengthSquared = deltaX * deltaX + deltaY * deltaY;
        length = (float)Math.sqrt(lengthSquared);
    }
}
