/*
 * Layout that draws a row of up_circle bitmaps along its bottom edge. It fits as many as its width
 * allows, with equal gaps at both ends and between them, and keeps the last gap in w for the next
 * draw.
 */
package cn.callatro.jmk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.callatro.jmk.R;

public class UI_Up_Circle extends LinearLayout {

	private Bitmap bitmap;
	int bwidth;
	int bheight;
	int w;
	int num;
	Paint p;

	public UI_Up_Circle(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
		init();
	}

	public UI_Up_Circle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UI_Up_Circle(Context context) {
		super(context);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int tw = getWidth();
		int w1 = bwidth + w;

		int h = getHeight();
		// Each bitmap's top sits at the view height minus the bitmap height, so its bottom rests
		// on the view's bottom edge. With height 50 and bitmap height 20, it is drawn at y 30.
		int h1 = h - bheight;
		num = tw / w1;
		w = (tw - num * bwidth) / (num + 1);
		w1 = bwidth + w;
		for (int i = 0; i < num; i++) {
			canvas.drawBitmap(bitmap, w + i * w1, h1, p);
		}
	}

	private void init() {
		bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.up_circle);
		bwidth = bitmap.getWidth();
		bheight = bitmap.getHeight();
		w = getResources().getDimensionPixelOffset(R.dimen.five);
		p = new Paint();
	}
}
