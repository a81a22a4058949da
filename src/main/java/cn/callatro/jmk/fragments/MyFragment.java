/*
 * Base fragment giving subclasses an overridable start() hook and an isFirstShow flag that starts
 * true.
 */
package cn.callatro.jmk.fragments;

import android.support.v4.app.Fragment;

public class MyFragment extends Fragment {
	public boolean isFirstShow = true;

	public void start() {
	}
}
