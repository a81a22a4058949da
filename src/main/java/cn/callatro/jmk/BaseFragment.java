package cn.callatro.jmk;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Base for the tab fragments: the loading animation of R.id.loading in the fragment's view and the
 * WebView set-up, as BaseActivity gives them to activities.
 */
public class BaseFragment extends Fragment {

	private TextView loading;
	private AnimationDrawable animationDrawable;

	// 进度条开始
	public void loadingStart() {
		// Without a view (not created yet, or already destroyed) there is nothing to show.
		if (getView() == null)
			return;
		loading = (TextView) getView().findViewById(R.id.loading);
		if (loading != null) {
			loading.setVisibility(View.VISIBLE);
			animationDrawable = (AnimationDrawable) loading.getCompoundDrawables()[1];
			if (animationDrawable != null) {
				loading.post(new Runnable() {
					@Override
					public void run() {
						animationDrawable.start();
					}
				});
			}
		}
	}

	// 进度条结束
	public void loadingStop() {
		if (getView() == null)
			return;
		loading = (TextView) getView().findViewById(R.id.loading);
		if (loading != null) {
			loading.setVisibility(View.GONE);
			animationDrawable = (AnimationDrawable) loading.getCompoundDrawables()[1];
			if (animationDrawable != null) {
				loading.post(new Runnable() {
					@Override
					public void run() {
						animationDrawable.stop();
					}
				});
			}
		}
	}

	public static void setWebView(WebView webView) {
		BaseActivity.setWebView(webView);
	}
}
