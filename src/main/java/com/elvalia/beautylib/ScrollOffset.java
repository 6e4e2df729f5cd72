/*
 * Holds an x and y offset paired with the view it belongs to.
 */
package com.elvalia.beautylib;

public final class ScrollOffset
{
    float x;
    float y;
    private BeautyLensView view;

    ScrollOffset(BeautyLensView view, float x, float y)
    {
        this.view = view;
        this.x = x;
        this.y = y;
    }
}
