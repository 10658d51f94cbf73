/*
 * An image view whose drawing is transformed by a ZoomTransform. At each first touch-down it
 * passes the current image and view bounds to the transform. It routes touches to the transform
 * and concatenates the transform's matrix before drawing. Matrix changes come back through
 * onMatrixChanged, which triggers a redraw.
 */
package com.cyvenix.status_saver.custom_widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.view.GenericDraweeView;

/** A Drawee view that pinch-zooms and pans its image through a {@link TransformTarget}. */
public class ZoomableDraweeView extends GenericDraweeView implements TransformTarget.MatrixListener {
  private final TransformTarget transform = new ZoomTransform(TouchTransformTracker.create());
  private final RectF imageBounds = new RectF();
  private final RectF viewBounds = new RectF();

  public ZoomableDraweeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    transform.setMatrixListener(this);
  }

  public TransformTarget getTransform() {
    return transform;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The bounds are read again at each new first touch, so a gesture uses the current layout and
    // image size.
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      getHierarchy().getActualImageBounds(imageBounds);
      viewBounds.set(0, 0, getWidth(), getHeight());
      transform.setContentRect(imageBounds);
      transform.updateRect(viewBounds);
    }
    // The short-circuit means the base view sees the event only when the transform declines it.
    return transform.onTouchEvent(event) || super.onTouchEvent(event);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The save and restore confine the zoom matrix to this view's own drawing.
    int saveCount = canvas.save();
    canvas.concat(transform.getMatrix());
    super.onDraw(canvas);
    canvas.restoreToCount(saveCount);
  }

  @Override
  public void onMatrixChanged(Matrix matrix) {
    // This schedules onDraw, which applies the new matrix.
    invalidate();
  }
}
