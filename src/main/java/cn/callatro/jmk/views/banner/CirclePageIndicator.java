/*
 * Draws page dots for a ViewPager and follows the pager by becoming its page-change listener,
 * forwarding every callback to the optional listener given to setOnPageChangeListener.
 * onPageScrolled supplies the page and its fractional offset, so the filled dot slides between
 * positions during a drag. onPageSelected moves the dot only when the pager is idle and leaves
 * mid-scroll positions to onPageScrolled. The last scroll state is kept so isScroll can report it,
 * and setViewPager must run before setCurrentItem.
 */
package cn.callatro.jmk.views.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles under a ViewPager, one per page, the current one filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private final float radius;
    private final Paint paintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private float mPageOffset;
    private int mScrollState;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 3 dp converted to pixels, and dots are spaced three radii apart, centre to
        // centre.
        radius = 3 * getResources().getDisplayMetrics().density;
        paintPage.setColor(0x88FFFFFF);
        paintFill.setColor(0xFFFFFFFF);
    }

    /** True while the pager is being dragged or settling, so an automatic turn should wait. */
    public boolean isScroll() {
        return mScrollState != ViewPager.SCROLL_STATE_IDLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null)
            return;
        int count = mViewPager.getAdapter().getCount();
        if (count == 0)
            return;
        float step = radius * 3;
        // Centres the row. With a 6 px radius the step is 18 px, and 5 dots span 4 steps, or 72
        // px, so on a 200 px wide view the first centre falls at 64 px.
        float left = (getWidth() - step * (count - 1)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++)
            canvas.drawCircle(left + i * step, cy, radius, paintPage);
        // The filled dot sits at page plus offset, so page 1 with offset 0.5 lands halfway between
        // the second and third dots.
        canvas.drawCircle(left + (mCurrentPage + mPageOffset) * step, cy, radius, paintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is whatever the parent offers. The height asks for one dot diameter plus
        // vertical padding and one pixel of slack, limited by the spec.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                resolveSize((int) (radius * 2 + getPaddingTop() + getPaddingBottom() + 1), heightMeasureSpec));
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // This replaces any listener already set on the pager. An earlier listener keeps getting
        // callbacks only if it is passed to setOnPageChangeListener.
        mViewPager.setOnPageChangeListener(this);
        mCurrentPage = view.getCurrentItem();
        mPageOffset = 0;
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mListener != null)
            mListener.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null)
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mPageOffset = 0;
            invalidate();
        }
        if (mListener != null)
            mListener.onPageSelected(position);
    }
}
