/*
 * Keeps the zoom and pan matrix that ZoomableDraweeView draws with, and rebuilds it from a touch
 * tracker's gesture values. Each gesture start snapshots the current matrix. Each update then
 * reapplies the tracker's scale about the centroid and its translation to that snapshot, so the
 * tracker's values count from the gesture start. A result that would shrink the image below the
 * fitted size resets the matrix to identity. Each change is reported to the MatrixListener.
 */
package com.cyvenix.status_saver.custom_widgets;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * The {@link TransformTarget} of {@link ZoomableDraweeView}: pans with the pointers' centroid and zooms
 * about the pinch centre, never below the fitted size (scale 1).
 */
public class ZoomTransform implements TransformTarget, TouchTransformTracker.TransformListener {
  private final TouchTransformTracker tracker;
  private final Matrix matrix = new Matrix();
  /**
   * This is the matrix as it stood when the current gesture began. Every update starts over from
   * it.
   */
  private final Matrix baseMatrix = new Matrix();
  private final float[] values = new float[9];
  private final RectF contentRect = new RectF();
  private final RectF viewRect = new RectF();
  private MatrixListener listener = null;
  private boolean interactive = true;

  public ZoomTransform(TouchTransformTracker tracker) {
    this.tracker = tracker;
    tracker.setListener(this);
  }

  @Override
  public boolean canReset() {
    // True once any gesture has left the matrix zoomed or panned. After a shrink reset it is false
    // again.
    return !matrix.isIdentity();
  }

  @Override
  public void setInteractive(boolean isInteractive) {
    interactive = isInteractive;
    if (!isInteractive) {
      // Clears the tracker's pointers so that no gesture carries on after interaction is turned
      // off.
      tracker.reset();
    }
  }

  /** The image's bounds in the view, at the fitted size. */
  @Override
  public void setContentRect(RectF rect) {
    contentRect.set(rect);
  }

  @Override
  public void setMatrixListener(MatrixListener listener) {
    this.listener = listener;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // When not interactive this returns false, so the view's own touch handling runs instead.
    return interactive && tracker.onTouchEvent(event);
  }

  @Override
  public Matrix getMatrix() {
    return matrix;
  }

  @Override
  public float getScale() {
    matrix.getValues(values);
    // Only a uniform scale and a translation are ever applied, so the x scale is the whole zoom
    // factor.
    return values[Matrix.MSCALE_X];
  }

  /** The view's own bounds. */
  @Override
  public void updateRect(RectF rect) {
    viewRect.set(rect);
  }

  @Override
  public void onBegin(TouchTransformTracker tracker) {
    baseMatrix.set(matrix);
  }

  @Override
  public void onUpdate(TouchTransformTracker tracker) {
    matrix.set(baseMatrix);
    float scale = tracker.getScale();
    matrix.postScale(scale, scale, tracker.getCentroidX(), tracker.getCentroidY());
    matrix.postTranslate(tracker.getDeltaX(), tracker.getDeltaY());
    // Example: a matrix at scale 2 pinched by 0.4 comes to 0.8. That is below 1, so the matrix
    // goes back to identity (fitted, not panned) and the tracker is asked to reset its transform.
    if (getScale() < 1.0f) {
      matrix.reset();
      tracker.resetTransform();
    }
    if (listener != null) {
      listener.onMatrixChanged(matrix);
    }
  }

  @Override
  public void onEnd(TouchTransformTracker tracker) {
  }
}
