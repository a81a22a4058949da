/*
 * Row view for one notice. It inflates its layout into itself, then setData fills a title and a
 * relative time from a NoticeColumns record. A tap opens NoticeDetailActivity with the record's Id
 * and SystemFlag. Tapping before setData stores a record does nothing.
 */
package cn.callatro.jmk.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.NoticeDetailActivity;
import cn.callatro.jmk.data.columns.NoticeColumns;
import cn.callatro.jmk.utils.DateUtils;
import cn.callatro.jmk.utils.Utils;

public class NoticeView extends RelativeLayout implements View.OnClickListener {
	public NoticeView(Context context) {
		super(context);
		init();
	}

	public NoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	void init() {
		inflate(getContext(), R.layout.fragment_gg, this);
		tv = (TextView) findViewById(R.id.content);
		time = (TextView) findViewById(R.id.time);
		setOnClickListener(this);
	}

	TextView tv;
	TextView time;

	public void setData(NoticeColumns gao) {
		this.gao = gao;
		if (gao == null) {
			Utils.logger("gao", "null");
		} else {
			// Type id 0 shows the plain title. Any other type puts the type name, padded with two
			// spaces on each side, in front of four spaces and the title.
			if (gao.NoticeTypeId == 0) {
				tv.setText(gao.Title);
			} else {
				String imp = "  " + gao.TypeName + "  ";
				SpannableString sp = new SpannableString(imp + "    " + gao.Title);
				// Both spans cover only the padded type name. For a three-character TypeName they
				// colour the first seven characters and leave the spacer and the title plain.
				sp.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.important)), 0, imp.length(),
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				sp.setSpan(new ForegroundColorSpan(Color.parseColor("#4d3200")), 0, imp.length(),
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				tv.setText(sp);
			}
			String timeStr = DateUtils.getTimeDisplay(gao.AddTime, getContext(), false);
			time.setText(timeStr);
		}
	}

	NoticeColumns gao;

	@Override
	public void onClick(View v) {
		if (gao != null) {
			getContext().startActivity(
					new Intent(getContext(), NoticeDetailActivity.class)
							.putExtra("Id", gao.Id)
							.putExtra("SystemFlag", gao.SystemFlag));
		}
	}

}
