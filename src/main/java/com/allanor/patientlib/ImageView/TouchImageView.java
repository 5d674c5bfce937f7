/*
 * Shows a drawable through one matrix that pinch and drag gestures change in place, so zoom and
 * pan build up over time. A single touch listener passes every event to a scale detector, whose
 * callback scales about the fingers' focus, and handles one-finger drags itself. Both paths then
 * call keepInView to push the picture back onto the view. A new drawable or a new view size refits
 * the picture and sets the zoom back to 1. mScale tracks the total zoom so each pinch step can be
 * clamped between fitted and MAX_SCALE.
 */
package com.allanor.patientlib.ImageView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that the user can pinch to zoom (from the fitted size up to four times) and drag.
 * The picture starts fitted and centred in the view.
 */
public class TouchImageView extends AppCompatImageView {
    /**
     * Largest total zoom, as a multiple of the fitted size.
     */
    private static final float MAX_SCALE = 4f;
    /**
     * Holds the whole current transform; it is changed in place and handed to setImageMatrix after
     * each change.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Last touch position in view pixels; each drag step is the distance from it to the current
     * event.
     */
    private final PointF mLast = new PointF();
    private ScaleGestureDetector mScaleDetector;
    /**
     * Zoom relative to the fitted picture: 1 is fitted.
     */
    private float mScale = 1f;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Matrix mode makes the view draw with the matrix given to setImageMatrix instead of its
        // own scaling.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so the total zoom stays between 1 and 4: at mScale 3 a factor of
                // 1.5 becomes min(1.5, 4/3) ≈ 1.33, bringing the total to 4; at mScale 1 a factor
                // of 0.8 becomes max(1, 0.8) = 1.
                float factor = Math.max(1f / mScale, Math.min(detector.getScaleFactor(), MAX_SCALE / mScale));
                mScale *= factor;
                // postScale applies on top of the current transform, about the pinch focus, so the
                // point between the fingers stays where it is.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The scale detector sees each event first, so isInProgress below already reflects
                // this event.
                mScaleDetector.onTouchEvent(event);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mLast.set(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging is skipped during a pinch and whenever more than one finger is
                        // down.
                        if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                            mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
                            keepInView();
                        }
                        // Updated even when no drag was applied, so the next move does not jump by
                        // the distance covered while pinching.
                        mLast.set(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Resets the anchor when one finger of several lifts, so the next move is
                        // measured from this event's position.
                        mLast.set(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        // The listener consumes every event, so the view's own click handling
                        // never runs; this call fires any click listener on release.
                        performClick();
                        break;
                }
                // Returning true claims the whole gesture, so the later moves and the release keep
                // arriving here.
                return true;
            }
        });
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Refits on a new picture, because the old transform was made for the previous picture's
        // size.
        fitToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits on resize, so a new layout size starts again from the fitted state.
        fitToView();
    }

    /**
     * Scales the picture to fit the view and centres it, which resets the zoom.
     */
    private void fitToView() {
        Drawable drawable = getDrawable();
        // mMatrix is null when setImageDrawable is called from the super constructor, because
        // fields are assigned only after it returns. A zero size means the view has no layout yet,
        // and onSizeChanged calls again once it does.
        if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        // CENTER keeps the aspect ratio, scaling by the smaller ratio and centring: a 2000×1000
        // picture in a 1000×1000 view scales by 0.5 to 1000×500, leaving 250 pixels above and
        // below.
        mMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        // The fitted state defines zoom 1 for the clamp in onScale.
        mScale = 1f;
        setImageMatrix(mMatrix);
    }

    /**
     * Moves the picture back so that it covers the view where it is larger than the view, and is
     * centred where it is smaller.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The drawable's bounds, mapped through the matrix, give where the picture lies on screen
        // now.
        mMatrix.mapRect(rect);
        mMatrix.postTranslate(correction(rect.left, rect.right, getWidth()), correction(rect.top, rect.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    /**
     * Returns the shift along one axis. A 500-wide picture starting at 100 in a 1000-wide view is
     * centred: (1000 - 500) / 2 - 100 = 150, moving it to 250..750. A 2000-wide picture starting
     * at 50 gets -50, and one spanning -1100..900 gets 100, so its edge meets the view's edge.
     */
    private static float correction(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
