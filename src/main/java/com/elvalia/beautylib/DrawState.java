/*
 * Holds one set of drawing and editing state for a BeautyLensView: point lists, effect levels,
 * anchor and last points, and the active and visible flags. The constructor starts every list
 * empty, every level at zero and both flags false; lensSize is left at Java's default of zero.
 */
package com.elvalia.beautylib;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

final class DrawState
{
    public List pathList;
    public boolean isActive;
    public boolean isVisible;
    public int acneLevel;
    public List maskList;
    public int enlargeLevel;
    public List shapeList;
    public int eyeBagLevel;
    public int slimLevel;
    public int skinLevel;
    public Point anchorPoint;
    public int alphaLevel;
    public List strokeList;
    public Point lastPoint;
    public int brightenLevel;
    // The iris size when the points editor opened, which cancel puts back.
    public int lensSize;
    private BeautyLensView owner;

    private DrawState(BeautyLensView owner)
    {
        this.owner = owner;
        this.pathList = new ArrayList();
        this.isActive = false;
        this.isVisible = false;
        this.strokeList = new ArrayList();
        this.lastPoint = new Point();
        this.maskList = new ArrayList();
        this.acneLevel = 0;
        this.brightenLevel = 0;
        this.enlargeLevel = 0;
        this.eyeBagLevel = 0;
        this.slimLevel = 0;
        this.skinLevel = 0;
        this.shapeList = new ArrayList();
        this.anchorPoint = new Point();
        this.alphaLevel = 0;
    }

    /* synthetic */ DrawState(BeautyLensView owner, byte unused)
    {
        // The byte argument is ignored; this constructor only forwards to the private one.
        this(owner);
    }
}
