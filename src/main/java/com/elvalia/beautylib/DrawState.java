package com.elvalia.beautylib;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the lists, counters and points for one drawing state. Every list starts empty and every
 * counter starts at zero.
 */
final class DrawState
{
    public List pathList;
    public boolean isActive;
    public boolean isVisible;
    public int pathCount;
    public List maskList;
    public int maskCount;
    public List shapeList;
    public int offsetCount;
    public int scaleCount;
    public int rotationCount;
    public Point anchorPoint;
    public int alphaLevel;
    public List strokeList;
    public Point lastPoint;
    public int strokeCount;
    // The iris size when the points editor opened, which cancel puts back.
    public int lensSize;
    private BeautyLensView owner;

    private DrawState(BeautyLensView paramEditorView)
    {
        this.owner = paramEditorView;
        this.pathList = new ArrayList();
        this.isActive = false;
        this.isVisible = false;
        this.strokeList = new ArrayList();
        this.lastPoint = new Point();
        this.maskList = new ArrayList();
        this.pathCount = 0;
        this.strokeCount = 0;
        this.maskCount = 0;
        this.offsetCount = 0;
        this.scaleCount = 0;
        this.rotationCount = 0;
        this.shapeList = new ArrayList();
        this.anchorPoint = new Point();
        this.alphaLevel = 0;
    }

    /* synthetic */ DrawState(BeautyLensView paramEditorView, byte paramByte)
    {
        this(paramEditorView);
    }
}
