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

    ToolParams(BeautyActivity activity, int x, int y, int radius, int screenX, int screenY, int color, int type)
    {
        this.activity = activity;
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.screenX = screenX;
        this.screenY = screenY;
        this.color = color;
        this.type = type;
    }
}
