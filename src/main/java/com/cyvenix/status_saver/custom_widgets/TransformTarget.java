package com.cyvenix.status_saver.custom_widgets;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/** A pan/zoom surface driven by touch events that exposes its transform matrix and scale. */
public interface TransformTarget {
  /** Receives the target's matrix. */
  interface MatrixListener {
    void onMatrixChanged(Matrix matrix);
  }

  boolean canReset();

  void setInteractive(boolean isInteractive);

  void setContentRect(RectF rect);

  /** Registers the listener that receives the target's matrix. */
  void setMatrixListener(MatrixListener listener);

  /** Offers a touch event to the target; returns whether it was handled. */
  boolean onTouchEvent(MotionEvent event);

  /** Returns the current matrix. */
  Matrix getMatrix();

  /** Returns the current scale factor. */
  float getScale();

  void updateRect(RectF rect);
}
