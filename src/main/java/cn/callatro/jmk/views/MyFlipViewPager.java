/*
 * ViewPager that tells a tap from a swipe. A press stores its point in downPoint, and the release
 * measures how far the finger moved from it. A short move goes to the registered
 * OnSingleTouchListener and is consumed. A longer one reaches the pager as a normal swipe.
 */
package cn.callatro.jmk.views;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyFlipViewPager extends ViewPager {

	PointF downPoint = new PointF();
	OnSingleTouchListener onSingleTouchListener;

	public MyFlipViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.x = event.getX();
			downPoint.y = event.getY();
			// With more than one page, the direct parent is told not to intercept, so a horizontal
			// drag stays with the pager inside a scrolling container.
			if (getChildCount() > 1)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (getChildCount() > 1)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;

		case MotionEvent.ACTION_UP: {
			float length = PointF.length(event.getX() - downPoint.x, event.getY() - downPoint.y);
			// The distance covers both axes, so a release 4 pixels from the press counts as a tap
			// and 6 pixels counts as a swipe.
			if (length < 5) {
				// a tap: consume it without passing it to the pager
				onSingleTouch(this);
				return true;
			}
		}
			break;
		}
		return super.onTouchEvent(event);
	}

	public void onSingleTouch(View view) {
		if (onSingleTouchListener != null)
			onSingleTouchListener.onSingleTouch(view);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	public interface OnSingleTouchListener {
		void onSingleTouch(View view);
	}

}
