package cn.callatro.jmk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView that shows all its rows (for use inside a scrolling parent) and reports taps on the
 * blank area that no cell covers.
 */
public class MyGridView extends GridView {
	private OnTouchBlankPositionListener mTouchBlankPosListener;

	public interface OnTouchBlankPositionListener {
		boolean onTouchBlankPosition();
	}

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
		mTouchBlankPosListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchBlankPosListener != null && event.getAction() == MotionEvent.ACTION_UP
				&& pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
			super.onTouchEvent(event);
			return mTouchBlankPosListener.onTouchBlankPosition();
		}
		return super.onTouchEvent(event);
	}
}
