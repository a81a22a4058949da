/*
 * Horizontal scroll view with fixed top and bottom padding that tells a tap from a drag. A press
 * stores its point in downPoint. A release within 5 pixels of that point goes to
 * OnSingleTouchListener and is consumed, so the scroll view does not see it. Other releases scroll
 * as usual.
 */
package cn.callatro.jmk.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import cn.callatro.jmk.R;

public class MyHorizontalScrollview extends HorizontalScrollView {

	PointF downPoint = new PointF();
	OnSingleTouchListener onSingleTouchListener;

	public MyHorizontalScrollview(Context context) {
		super(context);
		// The padding comes from the sy_menu_top and sy_menu_bottom dimensions. Because it is set
		// after the super constructor has applied the XML attributes, it overrides any padding
		// declared in layout XML.
		setPadding(0, getResources().getDimensionPixelOffset(R.dimen.sy_menu_top), 0, getResources()
				.getDimensionPixelOffset(R.dimen.sy_menu_bottom));
	}

	public MyHorizontalScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPadding(0, getResources().getDimensionPixelOffset(R.dimen.sy_menu_top), 0, getResources()
				.getDimensionPixelOffset(R.dimen.sy_menu_bottom));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.x = event.getX();
			downPoint.y = event.getY();
			if (getChildCount() > 1) {
				ViewParent v = this.getParent();
				while (v.getParent() != null) {
					v.requestDisallowInterceptTouchEvent(true);
					v = v.getParent();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (getChildCount() > 1)
				getParent().getParent().requestDisallowInterceptTouchEvent(true);
			break;

		case MotionEvent.ACTION_UP: {
			// The distance uses both axes. A release 3 pixels right and 3 pixels down of the press
			// is about 4.2 pixels, so it counts as a tap. A straight 5-pixel drag does not.
			float length = PointF.length(event.getX() - downPoint.x, event.getY() - downPoint.y);
			if (length < 5) {
				// a tap: consume it without passing it to the scroll view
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
