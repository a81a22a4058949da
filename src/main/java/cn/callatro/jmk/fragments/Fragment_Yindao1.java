/*
 * First guide page. It inflates its layout; in onActivityCreated it loads the two fade animations
 * and finds the title image and tip text. start() makes both views visible, runs one animation on
 * each and clears isFirstShow. It calls start() itself only while isFirstShow is still set.
 */
package cn.callatro.jmk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callatro.jmk.R;

/**
 * First guide page. The pager never selects the page it opens on, so this one starts its own
 * animation once its views exist.
 */
public class Fragment_Yindao1 extends MyFragment {

	private Animation alphaAnimation1;
	private Animation alphaAnimation2;
	private ImageView titleImage;
	private TextView tipText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_yindao1, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		alphaAnimation1 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.yindao_anim1);
		alphaAnimation2 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.yindao_anim2);
		// start() uses these fields, so it works only after onActivityCreated has filled them; any
		// earlier call would meet null views.
		titleImage = (ImageView) getView().findViewById(R.id.titleImage);
		tipText = (TextView) getView().findViewById(R.id.tipText);
		// isFirstShow is inherited from MyFragment and is cleared by start(), so this page starts
		// itself at most once per isFirstShow value.
		if (isFirstShow) {
			start();
		}
	}

	@Override
	public void start() {
		super.start();
		titleImage.setVisibility(View.VISIBLE);
		tipText.setVisibility(View.VISIBLE);
		titleImage.startAnimation(alphaAnimation1);
		tipText.startAnimation(alphaAnimation2);
		isFirstShow = false;
	}
}
