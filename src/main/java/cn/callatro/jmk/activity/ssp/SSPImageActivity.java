/*
 * Decodes a local image file through Bimp.revitionImageSize and shows it in a zoomable PhotoView
 * with a back button.
 */
package cn.callatro.jmk.activity.ssp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.callatro.jmk.R;
import cn.callatro.jmk.pic.Bimp;
import cn.callatro.jmk.views.imageview.PhotoView;

/**
 * Full-screen preview of one picture from the album picker; "image_URL" is its local file path.
 */
public class SSPImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		// Created in code and added at index 0, so it sits beneath the container's existing
		// children.
		PhotoView image = new PhotoView(this);
		((ViewGroup) findViewById(R.id.container)).addView(image, 0);
		// A file that cannot be decoded is only logged, leaving the view empty.
		try {
			image.setImageBitmap(Bimp.revitionImageSize(getIntent().getStringExtra("image_URL")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
