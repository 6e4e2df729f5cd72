/*
 * Looks up the ColorCircle of one color item and gives it an antialiased Paint when it has none.
 * The adapter can then set its color directly.
 */
package com.elvalia.beautylib;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import tool.beauty.plus.beautycamplus.R;

public final class ColorViewHolder extends RecyclerView.ViewHolder
{
    public ColorCircle colorCircle;
    ChangeListener callback;
    public ColorViewHolder(View base)
    {
        super(base);
        colorCircle = (ColorCircle)base.findViewById(R.id.color_picker);
        if(colorCircle.paint == null) {
            colorCircle.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
    }
}
