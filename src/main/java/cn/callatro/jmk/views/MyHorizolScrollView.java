/*
 * Horizontal scroll view that reports its scroll offset to a listener while it is touched and also
 * while it keeps moving after release. Every touch event passes the current offset. A release
 * starts a handler that reads getScrollX every 5 ms, comparing each read with lastScrollX.
 */
package cn.callatro.jmk.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyHorizolScrollView extends HorizontalScrollView {
	private int lastScrollX;
	private OnScrollListener onScrollListener;

	public interface OnScrollListener {
		void onScroll(int x);
	}

	public MyHorizolScrollView(Context context) {
		this(context, null);
	}

	public MyHorizolScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyHorizolScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.onScrollListener = listener;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int scrollX = getScrollX();
			// Polling continues only while the offset changed since the previous check. Once two
			// reads 5 ms apart match, the loop ends, and the listener still receives that final
			// value.
			if (lastScrollX != scrollX) {
				lastScrollX = scrollX;
				handler.sendMessageDelayed(handler.obtainMessage(), 5);
			}
			if (onScrollListener != null) {
				onScrollListener.onScroll(scrollX);
			}
		};
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onScrollListener != null) {
			lastScrollX = getScrollX();
			onScrollListener.onScroll(lastScrollX);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			handler.sendMessageDelayed(handler.obtainMessage(), 5);
			break;
		}
		return super.onTouchEvent(ev);
	}
}
