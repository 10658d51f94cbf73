package com.cyvenix.status_saver.custom_widgets;

import android.view.MotionEvent;

/** Tracks centroid drag, pinch scale, and rotation from a series of {@link MotionEvent}s. */
public class TouchTransformTracker implements GestureTracker.GestureListener {
  private final GestureTracker detector;
  private TransformListener listener = null;

  /** Observes start, update, and end of a transform gesture. */
  public interface TransformListener {
    void onBegin(TouchTransformTracker tracker);

    void onUpdate(TouchTransformTracker tracker);

    void onEnd(TouchTransformTracker tracker);
  }

  /** Creates a tracker over a fresh {@link GestureTracker#create()} instance. */
  public static TouchTransformTracker create() {
    return new TouchTransformTracker(GestureTracker.create());
  }

  /** Wraps the given {@link GestureTracker} and registers itself as its listener. */
  public TouchTransformTracker(GestureTracker detector) {
    this.detector = detector;
    this.detector.setListener(this);
  }

  /** Registers the single observer notified on gesture begin/update/end. */
  public void setListener(TransformListener listener) {
    this.listener = listener;
  }

  public boolean onTouchEvent(MotionEvent event) {
    return detector.onTouchEvent(event);
  }

  public void reset() {
    detector.reset();
  }

  public void resetTransform() {
    detector.resetBaseline();
  }

  @Override
  public void onGestureBegin(GestureTracker tracker) {
    if (listener != null) {
      listener.onBegin(this);
    }
  }

  @Override
  public void onGestureUpdate(GestureTracker tracker) {
    if (listener != null) {
      listener.onUpdate(this);
    }
  }

  @Override
  public void onGestureEnd(GestureTracker tracker) {
    if (listener != null) {
      listener.onEnd(this);
    }
  }

  /** Mean start-x across active pointers. */
  public float getCentroidX() {
    return average(detector.getStartX(), detector.getPointerCount());
  }

  /** Mean start-y across active pointers. */
  public float getCentroidY() {
    return average(detector.getStartY(), detector.getPointerCount());
  }

  /** Horizontal pan: current centroid-x minus start centroid-x. */
  public float getDeltaX() {
    return average(detector.getCurrentX(), detector.getPointerCount())
        - average(detector.getStartX(), detector.getPointerCount());
  }

  /** Vertical pan: current centroid-y minus start centroid-y. */
  public float getDeltaY() {
    return average(detector.getCurrentY(), detector.getPointerCount())
        - average(detector.getStartY(), detector.getPointerCount());
  }

  /** Current/start pinch-span ratio; 1 with fewer than two pointers. */
  public float getScale() {
    if (detector.getPointerCount() < 2) {
      return 1.0f;
    }
    float startDx = detector.getStartX()[1] - detector.getStartX()[0];
    float startDy = detector.getStartY()[1] - detector.getStartY()[0];
    float currentDx = detector.getCurrentX()[1] - detector.getCurrentX()[0];
    float currentDy = detector.getCurrentY()[1] - detector.getCurrentY()[0];
    float startLength = (float) Math.hypot(startDx, startDy);
    float currentLength = (float) Math.hypot(currentDx, currentDy);
    return currentLength / startLength;
  }

  /** Current minus start two-pointer angle in radians; 0 with fewer than two pointers. */
  public float getRotation() {
    if (detector.getPointerCount() < 2) {
      return 0f;
    }
    float startDx = detector.getStartX()[1] - detector.getStartX()[0];
    float startDy = detector.getStartY()[1] - detector.getStartY()[0];
    float currentDx = detector.getCurrentX()[1] - detector.getCurrentX()[0];
    float currentDy = detector.getCurrentY()[1] - detector.getCurrentY()[0];
    float startAngle = (float) Math.atan2(startDy, startDx);
    float currentAngle = (float) Math.atan2(currentDy, currentDx);
    return currentAngle - startAngle;
  }

  private float average(float[] values, int count) {
    float sum = 0.0f;
    for (int index = 0; index < count; index++) {
      sum += values[index];
    }
    return count > 0 ? sum / count : 0.0f;
  }
}
