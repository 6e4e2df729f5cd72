package com.elvalia.beautylib;

/**
 * Holds an x and y scroll amount bound to one editor view.
 */
public final class ScrollOffset
{
    float x;
    float y;
    private BeautyLensView view;

    ScrollOffset(BeautyLensView paramEditorView, float paramFloat1, float paramFloat2)
    {
        this.view = paramEditorView;
        this.x = paramFloat1;
        this.y = paramFloat2;
    }
}
