/*
 * Image view that shows a Banne item: setData keeps the item and sets its res value as the
 * background, or only logs when the item is null.
 */
package cn.callatro.jmk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.Banne;
import cn.callatro.jmk.utils.Utils;

public class BannerView extends ImageView implements View.OnClickListener {
	public BannerView(Context context) {
		super(context);
		inflate(context, R.layout.banner_img, null);
		setOnClickListener(this);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.banner_img, null);
		setOnClickListener(this);
	}

	public void setData(Banne banne) {
		this.banne = banne;
		// A null item still replaces the stored one, but the previous background stays on screen.
		if (banne == null) {
			Utils.logger("banne", "null");
		} else {
			setBackgroundResource(banne.res);
		}
	}

	Banne banne;

	@Override
	public void onClick(View v) {

	}

}
