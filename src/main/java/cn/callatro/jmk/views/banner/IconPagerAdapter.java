package cn.callatro.jmk.views.banner;

/**
 * Adapter that supplies an icon for every page.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    /**
     * 获取数量
     * 
     * @return the count of the total pages
     */
    int getCount();
}
