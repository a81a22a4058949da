package cn.callatro.jmk.views.banner;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views number and the current visible view.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view 空间
     */
    public void setViewPager(ViewPager view);


    /**
     * <p>Bind the indicator to a ViewPager.</p>
     *
     * @param view 空间
     * @param initialPosition 初始化位置
     */
    public void setViewPager(ViewPager view, int initialPosition);

    /**
     * 设置位置
     *
     * @param item
     */
    public void setCurrentItem(int item);

    /**
     * 设置滚动监听
     *
     * @param listener
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * 通知数据变动
     */
    public void notifyDataSetChanged();

}
