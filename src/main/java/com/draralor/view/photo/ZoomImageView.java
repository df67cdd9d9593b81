/*
 * Shows an image through a Matrix that the view keeps and edits in place. fitImage resets the
 * matrix to fit and centre the drawable, pinches post scales about the fingers' focus, and
 * one-finger drags post translations. currentScale tracks the total scale held in the matrix, so
 * pinches can be clamped. A new drawable or a new view size discards zoom and pan and refits the
 * image.
 */
package com.draralor.view.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that the user can zoom with two fingers and move with one. The picture first fits the
 * view, centred; zoom stays between that fit and MAX_SCALE times it.
 */
public class ZoomImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * fitScale is the scale at which the whole drawable fits. currentScale starts there and stays
     * within fitScale..fitScale*MAX_SCALE.
     */
    private float fitScale = 1f;
    private float currentScale = 1f;
    private float lastX, lastY;
    private boolean fitted = false;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Example: with fitScale 0.5, currentScale 1.8 and a gesture factor of 1.2, the
                // target 2.16 is clamped to 2.0. The factor applied becomes 2.0/1.8 ≈ 1.11, so the
                // matrix never passes the limit.
                float target = Math.max(fitScale, Math.min(fitScale * MAX_SCALE, currentScale * factor));
                factor = target / currentScale;
                currentScale = target;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Clearing fitted forces a refit, so a new picture starts fitted and centred rather than
        // at the old zoom.
        fitted = false;
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitted = false;
        fitImage();
    }

    /**
     * Scales the drawable to fit the view and centres it; waits until both sizes are known.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        // Returns early until the view has a size and the drawable has a positive intrinsic size;
        // the next size change or drawable tries again.
        if (fitted || d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // Example: a 2000x1000 drawable in a 1080x1920 view gives min(0.54, 1.92) = 0.54. The
        // picture becomes 1080x540 and is translated by (0, 690) to centre it vertically.
        fitScale = Math.min(getWidth() / dw, getHeight() / dh);
        currentScale = fitScale;
        imageMatrix.reset();
        imageMatrix.postScale(fitScale, fitScale);
        imageMatrix.postTranslate((getWidth() - dw * fitScale) / 2f, (getHeight() - dh * fitScale) / 2f);
        setImageMatrix(imageMatrix);
        fitted = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first. Returning true below keeps the rest of the
        // gesture coming to this view.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped during a pinch or with more than one finger down. The last
                // position is still updated, so the next drag does not jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(imageMatrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger continues the drag from where it is.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            default:
                break;
        }
        return true;
    }
}
