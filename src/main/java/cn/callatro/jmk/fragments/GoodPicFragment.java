/*
 * Shows one image out of a JSON array of media ids, picked by position. The constructor parses the
 * array string and keeps the entry at that position. onActivityCreated builds an 800x800
 * image-load URL from it and hands it to the shared ImageLoader. Tapping the image opens
 * ImageZoomActivity with the position and the whole array string, so the zoom screen can rebuild
 * the same list.
 */
package cn.callatro.jmk.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.function.ImageZoomActivity;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.utils.IpUtil;

import org.json.JSONArray;
import org.json.JSONException;

//商品照片页
public class GoodPicFragment extends Fragment implements View.OnClickListener {
	private ImageView image;
	private String mediaid = "";
	String array;
	ImageLoader loader;
	int position;

	/**
	 * With this constructor mediaid stays empty and loader stays null; onActivityCreated then
	 * skips both the load and the click listener, so loader is never used.
	 */
	public GoodPicFragment() {

	}

	public GoodPicFragment(int position, String array, ImageLoader loader) {
		this.array = array;
		this.position = position;
		this.loader = loader;
		try {
			// optString returns an empty string when position is past the end, which also disables
			// loading and clicking.
			mediaid = new JSONArray(array).optString(position);
		} catch (JSONException e) {
			e.printStackTrace();
			mediaid = "";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.adapter_good_pic, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		image=(ImageView) getView().findViewById(R.id.image);
		if (!TextUtils.isEmpty(mediaid)) {
			// Example: mediaid "abc" gives SQ_API + "/Common/ImgLoad.ashx?w=800&h=800&gurl=abc".
			String path = String.format(
					IpUtil.SQ_API + "/Common/ImgLoad.ashx?" + "w=%s&h=%s"
							+ "&gurl=%s", 800, 800, mediaid);
			loader.DisplayImage(path, image, false);
			// The listener is attached only when there is an image to zoom.
			image.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(getActivity(), ImageZoomActivity.class);
		i.putExtra("image", position);
		i.putExtra("image_URL", array);
		getActivity().startActivity(i);
	}
}
