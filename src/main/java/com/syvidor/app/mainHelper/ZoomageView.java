/*
 * The view draws its image through drawMatrix, which is rebuilt each time as baseMatrix followed
 * by zoomMatrix. baseMatrix is the fitted, centred placement: resetZoom recomputes it whenever the
 * image or the view size changes and clears the zoom. zoomMatrix collects every pinch scale and
 * one-finger drag. After each change, applyMatrix works out the shift that keeps the image centred
 * or edge to edge and adds it to zoomMatrix as well, so later gestures start from the corrected
 * place.
 */
package com.syvidor.app.mainHelper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The zoomable product image: the image starts fitted in the view, two fingers zoom it (up to four
 * times) and one finger moves a zoomed image around.
 */
public class ZoomageView extends AppCompatImageView {
    /**
     * The limit applies on top of baseMatrix, so 1 is the fitted size and 4 is four times that.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    /**
     * This is the product of the scale factors in zoomMatrix, kept between 1 and MAX_SCALE.
     */
    private float zoom = 1f;
    /**
     * These hold the previous pointer position, so each move pans by the distance since the last
     * event.
     */
    private float lastX, lastY;

    public ZoomageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // setImageMatrix only takes effect under the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // For example, at zoom 3.5 a factor of 1.5 asks for 5.25, which is clamped to 4,
                // and the factor becomes 4 / 3.5 ≈ 1.143. This keeps the matrix scale equal to
                // zoom.
                float newZoom = Math.max(1f, Math.min(MAX_SCALE, zoom * factor));
                factor = newZoom / zoom;
                zoom = newZoom;
                // Scaling about the focus point keeps the spot between the fingers still on
                // screen.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor may set an image before this view's matrices exist.
        if (zoomMatrix != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    /** Fits the image in the view, centred, with no zoom. */
    private void resetZoom() {
        zoom = 1f;
        zoomMatrix.reset();
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        // Before layout the width is 0, and a drawable with no intrinsic size reports -1. In those
        // cases baseMatrix stays the identity.
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // At zoom 1 the image already fits, so only a zoomed image pans, and only with a
                // single finger outside a pinch.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && zoom > 1f) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                // The position updates even when no pan happens, so a pan that starts later does
                // not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen goes on moving the image from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        // Consuming ACTION_DOWN is what makes the later moves of the gesture arrive here.
        return true;
    }

    /** Draws base then zoom, keeping a zoomed image over the whole view (no gaps at its edges). */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(bounds);
            float dx = 0, dy = 0;
            // If the image is narrower than the view it is centred. For example, a width of 300 in
            // a 400 view with left at 20 gives dx = 50 − 20 = 30.
            if (bounds.width() <= getWidth()) {
                dx = (getWidth() - bounds.width()) / 2 - bounds.left;
            } else if (bounds.left > 0) {
                dx = -bounds.left;
            } else if (bounds.right < getWidth()) {
                dx = getWidth() - bounds.right;
            }
            if (bounds.height() <= getHeight()) {
                dy = (getHeight() - bounds.height()) / 2 - bounds.top;
            } else if (bounds.top > 0) {
                dy = -bounds.top;
            } else if (bounds.bottom < getHeight()) {
                dy = getHeight() - bounds.bottom;
            }
            if (dx != 0 || dy != 0) {
                // Adding the shift to zoomMatrix as well keeps the next gesture from undoing it.
                zoomMatrix.postTranslate(dx, dy);
                drawMatrix.postTranslate(dx, dy);
            }
        }
        setImageMatrix(drawMatrix);
    }
}
