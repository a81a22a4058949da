/*
 * Shows one remote picture full screen in a zoomable PhotoView, loaded through an ImageLoader
 * whose cache is cleared when the activity is destroyed.
 */
package cn.callatro.jmk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.callatro.jmk.R;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.views.imageview.PhotoView;

/**
 * Full-screen view of a post's only picture; "image" is its gurl on the SQ image service.
 */
public class ImageActivity extends Activity {

	private ImageLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		loader = new ImageLoader(this);
		loader.setIsZip(false);
		PhotoView image = new PhotoView(this);
		((ViewGroup) findViewById(R.id.container)).addView(image, 0);
		// With an image extra of abc, the request asks ImgLoad.ashx for w=800&h=800&gurl=abc; a
		// missing extra is formatted as the text null.
		loader.DisplayImage(String.format(IpUtil.SQ_API
				+ "/Common/ImgLoad.ashx?w=%s&h=%s&gurl=%s", 800, 800,
				getIntent().getStringExtra("image")), image, false);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		loader.clearCache();
		super.onDestroy();
	}
}
