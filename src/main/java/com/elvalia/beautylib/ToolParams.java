package com.elvalia.beautylib;

/**
 * Holds one marker or brush touch: its bitmap point, radius, screen point, colour and type.
 */
final class ToolParams
{
    int x;
    int y;
    int radius;
    int screenX;
    int screenY;
    int color;
    int type;
    private BeautyActivity activity;

    ToolParams(BeautyActivity paramBeautyActivity, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7)
    {
        this.activity = paramBeautyActivity;
        this.x = paramInt1;
        this.y = paramInt2;
        this.radius = paramInt3;
        this.screenX = paramInt4;
        this.screenY = paramInt5;
        this.color = paramInt6;
        this.type = paramInt7;
    }
}
