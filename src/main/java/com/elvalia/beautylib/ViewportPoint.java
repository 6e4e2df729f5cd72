/*
 * Keeps a current and a last position for the view; toString prints the current one as "x, y".
 */
package com.elvalia.beautylib;

final class ViewportPoint
{
    float posX;
    float posY;
    float lastX;
    float lastY;
    private BeautyLensView view;

    ViewportPoint(BeautyLensView view)
    {
        this.view = view;
    }

    @Override
    public final String toString()
    {
        return this.posX + ", " + this.posY;
    }
}
