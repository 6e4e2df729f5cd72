package com.elvalia.beautylib;

import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tool.beauty.plus.beautycamplus.R;

import static android.os.Looper.getMainLooper;
import static android.view.View.MeasureSpec.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Where the editor's panels and buttons sit on the screen. */
@RunWith(RobolectricTestRunner.class)
public class EditorLayoutTest {
    /**
     * Clicks, waits for the editor's work, then runs one second of delayed main-looper posts, so a
     * panel that opens after a delay has settled before its position is read.
     */
    private static void click(BeautyActivity a, int id) throws Exception {
        a.findViewById(id).performClick();
        EditorFixture.settle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * True only for a strict ancestor, so a view never counts as inside itself. The walk stops at
     * the first parent that is not a View.
     */
    private static boolean inside(View view, View parent) {
        for (Object at = view.getParent(); at instanceof View; at = ((View) at).getParent()) {
            if (at == parent) return true;
        }
        return false;
    }

    /** The straighten buttons and Reset view sit in the toolbar, where a user reaches them. */
    @Test
    public void straightenSitsInTheToolbar() throws Exception {
        BeautyActivity a = EditorFixture.open(EditorFixture.face());
        View toolbar = a.findViewById(R.id.beauty_toolbar);
        for (int id : new int[] {R.id.button_straighten_rotate_left, R.id.button_straighten_rotate_right,
                R.id.button_straighten_flip_horizontal, R.id.button_straighten_flip_vertical, R.id.beauty_edit_reset}) {
            assertTrue(inside(a.findViewById(id), toolbar));
            assertTrue(a.findViewById(id).isShown());
        }
    }

    /** On a 360x640 screen every panel is low, and the lips of a portrait stay above the open lips panel. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void openPanelsAreCompactAndLeaveTheMouthInSight() throws Exception {
        BeautyActivity a = EditorFixture.open(EditorFixture.portrait());
        ViewGroup flipper = a.findViewById(R.id.beauty_view_flipper);
        click(a, R.id.beauty_button_lips);
        assertEquals(View.VISIBLE, flipper.getVisibility());
        for (int i = 0; i < flipper.getChildCount(); i++) {
            View child = flipper.getChildAt(i);
            // Each child is measured at the flipper's width with unbounded height, so this is the
            // height its content asks for, not the height the flipper gave it.
            child.measure(makeMeasureSpec(flipper.getWidth(), EXACTLY), makeMeasureSpec(0, UNSPECIFIED));
            assertTrue(i + ": " + child.getMeasuredHeight(), child.getMeasuredHeight() <= 170);
        }
        int[] view = new int[2], panel = new int[2];
        a.editorView.getLocationOnScreen(view);
        flipper.getLocationOnScreen(panel);
        // The portrait's lips end at 78 % of its height.
        float[] lips = {180, 0.78f * 540};
        // The point is in image pixels. viewMatrix maps it into editor view coordinates, and
        // adding the view's screen top compares it with the panel's screen top.
        a.editorView.viewMatrix.mapPoints(lips);
        assertTrue((view[1] + lips[1]) + " " + panel[1], view[1] + lips[1] < panel[1]);
    }
}
