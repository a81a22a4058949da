/*
 * Lays out a menu and a main screen side by side and switches between them by scrolling the whole
 * group, not by moving the children. The menu is laid out at negative x, so it is off screen at
 * scrollX 0 and fully shown at scrollX equal to minus its width. openMenu and closeMenu set
 * menuShowing and start a 300 ms Scroller run, which computeScroll advances frame by frame.
 */
package cn.callatro.jmk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Two children: the menu first, the main screen second. The menu lies left of the main screen
 * (its layout_width, or 4/5 of the width when that is not a fixed size) and slides in when
 * opened.
 */
public class SlideMenu extends ViewGroup {
	private Scroller scroller;
	private boolean menuShowing;

	public SlideMenu(Context context) {
		this(context, null);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		View menu = getChildAt(0);
		// A positive layout width is a fixed pixel size, while MATCH_PARENT (-1) and WRAP_CONTENT
		// (-2) are not, so both fall back to 4/5: a 1080 px wide group gets an 864 px menu.
		int menuWidth = menu.getLayoutParams().width > 0 ? menu.getLayoutParams().width : width * 4 / 5;
		menu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), height);
		getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View menu = getChildAt(0);
		menu.layout(-menu.getMeasuredWidth(), 0, 0, b - t);
		getChildAt(1).layout(0, 0, r - l, b - t);
		// Re-applies the open position after a relayout, but only when no Scroller run is active,
		// so an animation already under way is left alone.
		if (menuShowing && scroller.isFinished())
			scrollTo(-menu.getMeasuredWidth(), 0);
	}

	public boolean isMainScreenShowing() {
		return !menuShowing;
	}

	public boolean isMenuScreenShowing() {
		return menuShowing;
	}

	public void openMenu() {
		menuShowing = true;
		smoothScrollTo(-getChildAt(0).getMeasuredWidth());
	}

	public void closeMenu() {
		menuShowing = false;
		smoothScrollTo(0);
	}

	private void smoothScrollTo(int x) {
		scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 300);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
