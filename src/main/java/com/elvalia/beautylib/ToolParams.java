package com.elvalia.beautylib;

/**
 * Holds start and end coordinates, a size and a radius for one tool use.
 */
final class ToolParams
{
    int startX;
    int startY;
    int endX;
    int endY;
    int width;
    int height;
    int radius;
    private BeautyActivity activity;

    ToolParams(BeautyActivity paramBeautyActivity, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7)
    {
        this.activity = paramBeautyActivity;
        // The constructor does not take its arguments in field order: startX comes from the third
        // argument, startY from the first, endX from the second.
        this.startX = paramInt3;
        this.startY = paramInt1;
        this.endX = paramInt2;
        this.endY = paramInt4;
        this.width = paramInt5;
        this.height = paramInt6;
        this.radius = paramInt7;
    }
}
