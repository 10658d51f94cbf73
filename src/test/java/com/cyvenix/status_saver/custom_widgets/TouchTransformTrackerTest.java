/*
 * Checks the touch gesture tracker's scale, rotation and pan readings by feeding it finger events
 * built with touch. With two fingers the values are measured against where both fingers went down.
 * When one finger lifts, tracking starts over from the finger that stays.
 */
package com.cyvenix.status_saver.custom_widgets;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchTransformTrackerTest {

    /** A finger event: x, y of each pointer (ids 0, 1); pointer actions act on the last pointer given. */
    public static MotionEvent touch(int action, float... xy) {
        // Values come in x, y pairs; integer division drops an odd trailing value.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids follow position in the argument list, so pointer 0 and pointer 1 keep their
            // identity from one event to the next.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // Packs the pointer index into the action bits; with two pointers the index is 1, so
            // the second finger is the one going down or up.
            action |= (count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        // Both times are 0, precision is 1 on each axis, and meta state, buttons, device, edge
        // flags, source and flags are all 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void twoFingersGiveScaleRotationAndPanFromWhereTheyStarted() {
        TouchTransformTracker tracker = TouchTransformTracker.create();
        tracker.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        tracker.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 0, 0, 100, 0));
        // Fingers start at (0,0) and (100,0): distance 100, angle 0, centroid (50,0). They move to
        // (10,20) and (10,220): distance 200 gives scale 2, the vector (0,200) gives π/2, and the
        // new centroid (10,120) gives a pan of (-40,120).
        tracker.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 20, 10, 220));

        // The centroid reported is the starting one, (50,0), not the moved one.
        assertEquals(50f, tracker.getCentroidX(), 1e-4);
        assertEquals(0f, tracker.getCentroidY(), 1e-4);
        assertEquals(2f, tracker.getScale(), 1e-4);
        assertEquals((float) Math.PI / 2, tracker.getRotation(), 1e-4);
        assertEquals(-40f, tracker.getDeltaX(), 1e-4);
        assertEquals(120f, tracker.getDeltaY(), 1e-4);
    }

    @Test
    public void oneFingerOnlyPansAndLiftingAFingerStartsAgainFromTheOtherOne() {
        TouchTransformTracker tracker = TouchTransformTracker.create();
        tracker.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        tracker.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 0, 0, 100, 0));
        tracker.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 200, 0));
        // Index 1 lifts the finger at (200,0), which leaves the finger at (0,0) as the new start.
        tracker.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, 0, 200, 0));
        tracker.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 40));

        // The earlier stretch to 200 would have given scale 2; after the restart, scale and
        // rotation are back to 1 and 0, and the pan from (0,0) to (30,40) is (30,40).
        assertEquals(1f, tracker.getScale(), 1e-4);
        assertEquals(0f, tracker.getRotation(), 1e-4);
        assertEquals(30f, tracker.getDeltaX(), 1e-4);
        assertEquals(40f, tracker.getDeltaY(), 1e-4);
    }
}
