package com.cyvenix.status_saver.custom_widgets;

import android.view.MotionEvent;

/**
 * Tracks the start and current positions of up to two pointers. A gesture begins whenever the set of
 * pointers changes (its start positions are then the current ones), updates on each move and ends when
 * the set changes again or the last pointer goes up.
 */
public class GestureTracker {
  private static final int MAX_POINTERS = 2;

  /** Observes start, update, and end of a gesture. */
  public interface GestureListener {
    void onGestureBegin(GestureTracker tracker);

    void onGestureUpdate(GestureTracker tracker);

    void onGestureEnd(GestureTracker tracker);
  }

  private final int[] ids = new int[MAX_POINTERS];
  private final float[] startX = new float[MAX_POINTERS];
  private final float[] startY = new float[MAX_POINTERS];
  private final float[] currentX = new float[MAX_POINTERS];
  private final float[] currentY = new float[MAX_POINTERS];
  private int pointerCount;
  private boolean inProgress;
  private GestureListener listener = null;

  public static GestureTracker create() {
    return new GestureTracker();
  }

  public void setListener(GestureListener listener) {
    this.listener = listener;
  }

  /** Forgets the pointers without telling the listener. */
  public void reset() {
    inProgress = false;
    pointerCount = 0;
  }

  /** Ends the gesture in progress and begins it again from the pointers' current positions. */
  public void resetBaseline() {
    if (inProgress) {
      end();
      begin();
    }
  }

  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_MOVE:
        for (int i = 0; i < pointerCount; i++) {
          int index = event.findPointerIndex(ids[i]);
          if (index != -1) {
            currentX[i] = event.getX(index);
            currentY[i] = event.getY(index);
          }
        }
        if (inProgress && listener != null) {
          listener.onGestureUpdate(this);
        }
        break;
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN:
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_UP:
        end();
        int action = event.getActionMasked();
        boolean lifting = action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP;
        pointerCount = 0;
        for (int index = 0; index < event.getPointerCount() && pointerCount < MAX_POINTERS; index++) {
          if (lifting && index == event.getActionIndex()) {
            continue;
          }
          ids[pointerCount] = event.getPointerId(index);
          currentX[pointerCount] = event.getX(index);
          currentY[pointerCount] = event.getY(index);
          pointerCount++;
        }
        if (pointerCount > 0) {
          begin();
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        end();
        reset();
        break;
      default:
        break;
    }
    return true;
  }

  private void begin() {
    System.arraycopy(currentX, 0, startX, 0, MAX_POINTERS);
    System.arraycopy(currentY, 0, startY, 0, MAX_POINTERS);
    inProgress = true;
    if (listener != null) {
      listener.onGestureBegin(this);
    }
  }

  private void end() {
    if (inProgress) {
      inProgress = false;
      if (listener != null) {
        listener.onGestureEnd(this);
      }
    }
  }

  public int getPointerCount() {
    return pointerCount;
  }

  public float[] getStartX() {
    return startX;
  }

  public float[] getStartY() {
    return startY;
  }

  public float[] getCurrentX() {
    return currentX;
  }

  public float[] getCurrentY() {
    return currentY;
  }
}
