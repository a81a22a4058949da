/*
 * Shows one Banner as a full-size ImageView page, or a bare ImageView when the banner is null.
 * onCreateView reads the banner from the arguments when they exist, overriding the constructor
 * value, so both creation paths end with the same banner. Only a non-null banner gets
 * fill-the-page layout, FIT_XY scaling and a click listener, and a click just shows a short toast.
 */
package cn.callatro.jmk.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.callatro.jmk.data.Banner;

public final class BannerFragment extends Fragment implements View.OnClickListener {

	/**
	 * 工厂方法，用于创建BannerFragment实例。
	 * @param banner 当前实例需要展示的banner数据，当传递参数为null时，创建的实例为空白页。
	 * @return 当前创建的BannerFragment实例
	 */
	public static BannerFragment newInstance(Banner banner) {
		// The banner also goes into the arguments, which a fragment recreated by the system keeps.
		BannerFragment fragment = new BannerFragment(banner);
		Bundle args = new Bundle();
		args.putSerializable("banner", banner);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Set by either constructor, then replaced from the arguments in onCreateView.
	 */
	private Banner banner = null;

	/**
	 * 构造方法，建议使用newInstance方法创建实例。
	 */
	public BannerFragment(Banner banner) {
		this.banner = banner;
	}

	/**
	 * 必须的默认构造方法 ，任何Fragment子类 都应定义一个默认构造方法。
	 */
	public BannerFragment() {
		this.banner = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments win, so a fragment rebuilt through the default constructor still gets its
		// banner back.
		if (getArguments() != null)
			this.banner = (Banner) getArguments().getSerializable("banner");

		ImageView imageView = new ImageView(getActivity());

		// A null banner leaves the ImageView without layout params, scaling or click handling.
		if (null != this.banner) {
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			if (!TextUtils.isEmpty(this.banner.Picture) && !this.banner.Picture.equals("null")) {
			}

			imageView.setOnClickListener(this);
		}
		return imageView;
	}

	@Override
	public void onClick(View v) {
		Toast.makeText(getActivity(), "别点了，没东西", Toast.LENGTH_SHORT).show();
	}
}
