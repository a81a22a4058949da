/*
 * Shows a picture through three matrices. baseMatrix fits the drawable into the view and is
 * rebuilt whenever the drawable or the size changes, which also resets the zoom. suppMatrix holds
 * the user's zoom and pan, and drawMatrix is their product handed to the ImageView. Each pinch,
 * drag or animated zoom step posts onto suppMatrix and then goes through apply, which recentres or
 * clamps the mapped picture. canScrollHorizontally reports whether the picture still extends past
 * an edge, which is what a parent ViewPager checks before it takes a horizontal drag.
 */
package cn.callatro.jmk.views.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture to the view and lets the user zoom it (pinch, or double-tap
 * to toggle) up to MAX_SCALE and pan it while zoomed. Inside a ViewPager the pager turns pages only
 * once the picture is panned to its edge.
 */
public class PhotoView extends ImageView {
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3f;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        super(context);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Once a pinch begins, the parent may no longer intercept, so a pager cannot turn
                // pages during the pinch.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the step so the total zoom stays between 1 and MAX_SCALE. At scale 2.5, a
                // pinch factor of 1.5 is cut to 3 / 2.5 = 1.2, and at scale 1 any shrinking factor
                // becomes 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                suppMatrix.postTranslate(-distanceX, -distanceY);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 1.75, a double tap zooms in to 1.75 about the tapped point. At or above
                // it, a double tap zooms back out to 1.
                zoomTo(getScale() < MID_SCALE ? MID_SCALE : 1f, e.getX(), e.getY());
                return true;
            }
        });
    }

    /** The base scale type is always FIT_CENTER; zooming needs MATRIX underneath. */
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBaseMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Drags are ignored while a pinch is in progress, so the focus moving during a two-finger
        // gesture is not also read as a pan.
        if (!scaleDetector.isInProgress())
            gestureDetector.onTouchEvent(event);
        // Always consumes the event so both detectors see the whole gesture from its down event.
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!displayRect())
            return false;
        // Half a pixel of slack keeps float rounding at an edge that is already aligned from
        // counting as scrollable.
        return direction > 0 ? rect.right > getWidth() + 0.5f : rect.left < -0.5f;
    }

    private float getScale() {
        suppMatrix.getValues(values);
        // Only suppMatrix is read, so the result is the zoom relative to the fitted size, where 1
        // means unzoomed.
        return values[Matrix.MSCALE_X];
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        // With no drawable, no width yet, or a drawable without intrinsic size, there is nothing
        // to fit, and the matrices are left unchanged.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0)
            return;
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        suppMatrix.reset();
        apply();
    }

    /** Maps the drawable's bounds through the current matrix into rect; false without a drawable. */
    private boolean displayRect() {
        Drawable d = getDrawable();
        if (d == null)
            return false;
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return true;
    }

    /** Keeps the picture centred where it is smaller than the view and edge to edge elsewhere. */
    private void apply() {
        if (!displayRect())
            return;
        float dx = 0, dy = 0;
        if (rect.width() <= getWidth())
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        else if (rect.left > 0)
            dx = -rect.left;
        else if (rect.right < getWidth())
            dx = getWidth() - rect.right;
        if (rect.height() <= getHeight())
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        else if (rect.top > 0)
            dy = -rect.top;
        else if (rect.bottom < getHeight())
            dy = getHeight() - rect.bottom;
        // The correction is posted onto suppMatrix, so it carries over into later gestures.
        suppMatrix.postTranslate(dx, dy);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    /** Zooms to target about (x, y) over 200 ms. */
    private void zoomTo(final float target, final float x, final float y) {
        final float start = getScale();
        final long startTime = AnimationUtils.currentAnimationTimeMillis();
        postOnAnimationCompat(new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (AnimationUtils.currentAnimationTimeMillis() - startTime) / 200f);
                // Divides by the current scale because postScale multiplies. Going from 1 to 1.75,
                // the wanted scale halfway through is 1.375, so if the scale is 1.2 now, the
                // factor is 1.375 / 1.2.
                float factor = (start + (target - start) * t) / getScale();
                suppMatrix.postScale(factor, factor, x, y);
                apply();
                if (t < 1f)
                    postOnAnimationCompat(this);
            }
        });
    }

    private void postOnAnimationCompat(Runnable runnable) {
        if (Build.VERSION.SDK_INT >= 16)
            SDK16.postOnAnimation(this, runnable);
        else
            postDelayed(runnable, 16);
    }
}
