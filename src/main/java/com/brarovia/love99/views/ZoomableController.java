package com.brarovia.love99.views;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Turns MotionEvents into a transform Matrix over the given image and view bounds.
 */
public interface ZoomableController {

    /**
     * Sets image bounds in view-absolute coordinates.
     */
    public void setImageBounds(RectF imageBounds);

    /**
     * Sets view bounds. View may be a viewport, in which case the transform enables navigation
     * of the image inside this viewport.
     */
    public void setViewBounds(RectF viewBounds);

    /**
     * Returns the current scale factor.
     */
    public float getScaleFactor();

    /**
     * Gets the current transform.
     */
    public Matrix getTransform();

    /**
     * Sets the listener.
     */
    public void setListener(Listener listener);

    /**
     * Checks whether zoomable transformation is enabled.
     */
    public boolean isEnabled();

    /**
     * Enables or disables zoomable trasformation.
     */
    public void setEnabled(boolean enabled);

    /**
     * Passes touch events to the controller to produce zoomable transformation.
     */
    public boolean onTouchEvent(MotionEvent event);

    /**
     * Receives the new Matrix after each change; getTransform returns the current one on demand.
     */
    public interface Listener {
        /**
         * Called by the controller whenever the transform changes.
         */
        public void onTransformChanged(Matrix transform);
    }
}
