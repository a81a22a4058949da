/*
 * Callback through which SYFragment reports whether its content is scrolled down.
 */
package cn.callatro.jmk.fragments;

public interface ScrollShow {
	/**
	 * 
	 * @param b
	 *            如果为true，需要显示，如果为false,需要隐藏
	 */
	void scrollshow(boolean b);
}
