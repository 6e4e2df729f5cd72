package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tool.beauty.plus.beautycamplus.R;

import static com.elvalia.beautylib.EditorFixture.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ColorToolsTest {
    static String px(Bitmap b, int x, int y) { int c = b.getPixel(x, y); return "(" + Color.red(c) + "," + Color.green(c) + "," + Color.blue(c) + ")"; }

    static void dump(String tag, BeautyActivity a) {
        BeautyLensView v = a.editorView;
        int[][] pts = {{x(0.5), y(0.725)}, {x(0.5), y(0.75)}, {x(0.45), y(0.77)}, {x(0.5), y(0.85)}, {x(0.33), y(0.40)}, {x(0.35), y(0.40)}, {x(0.29), y(0.40)}, {x(0.33), y(0.5)},
            {x(0.25), y(0.6)}, {x(0.75), y(0.6)}, {x(0.5), y(0.55)}, {x(0.5), y(0.2)}, {20, 200}, {5, 5}, {60, 10}, {390, 390}};
        StringBuilder sb = new StringBuilder(tag + "\n");
        for (int[] p : pts) sb.append(p[0] + "," + p[1] + " src" + px(v.sourceBitmap, p[0], p[1]) + " work" + px(v.originalBitmap, p[0], p[1]) + " edit" + px(v.editBitmap, p[0], p[1]) + "\n");
        System.out.println(sb);
    }

    static void pick(BeautyActivity a, int index) throws Exception {
        RecyclerView list = a.findViewById(R.id.beauty_color_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        System.out.println("children " + list.getChildCount() + " adapter " + list.getAdapter());
        list.getChildAt(index).performClick();
        settle();
    }

    @Test
    public void probe() throws Exception {
        BeautyActivity a = open(face());
        BeautyLensView v = a.editorView;
        System.out.println("imageRect " + v.imageRect + " face " + v.faceData.getImageRect() + " view " + v.getLeft() + "," + v.getTop() + "," + v.getRight() + "," + v.getBottom()
            + " header " + a.findViewById(R.id.beauty_header).getBottom() + " toolbar " + a.findViewById(R.id.beauty_toolbar).getTop() + " matrix " + v.viewMatrix);
        a.myClickHandler(a.findViewById(R.id.beauty_button_lips));
        settle();
        dump("lips open", a);
        pick(a, 3);
        dump("lips 3", a);
        a.mouthSwitch.performClick();
        settle();
        dump("lips closed " + a.mouthSwitchText.getText(), a);
        a.myClickHandler(a.findViewById(R.id.beauty_action_cancel_color));
        settle();
        a.myClickHandler(a.findViewById(R.id.beauty_button_eyecolor));
        settle();
        dump("eye open", a);
        pick(a, 2);
        dump("eye 2", a);
        a.onBackPressed();
        settle();
        a.myClickHandler(a.findViewById(R.id.beauty_button_base));
        settle();
        dump("base open", a);
        pick(a, 2);
        dump("base 2", a);
        a.myClickHandler(a.findViewById(R.id.beauty_action_cancel_color));
        settle();
        a.myClickHandler(a.findViewById(R.id.beauty_button_blush));
        settle();
        dump("blush open", a);
        pick(a, 2);
        dump("blush 2", a);
        for (int s : new int[] {R.id.blush_style_2, R.id.blush_style_3, R.id.blush_style_4}) {
            a.myClickHandler(a.findViewById(s));
            settle();
            dump("style", a);
        }
    }
}
