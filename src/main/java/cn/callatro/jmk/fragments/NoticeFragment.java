/*
 * Shows one notice as a tappable row. The notice arrives in the arguments bundle under "notice"
 * and is read back once the activity exists. It fills a content text view and a time text view.
 * Tapping the fragment's root view opens the detail screen with the notice's Id and SystemFlag.
 */
package cn.callatro.jmk.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.NoticeDetailActivity;
import cn.callatro.jmk.data.columns.NoticeColumns;
import cn.callatro.jmk.utils.DateUtils;
import cn.callatro.jmk.utils.Utils;

public class NoticeFragment extends Fragment implements OnClickListener{
	
	NoticeColumns notice;
	
	public NoticeFragment() {
		super();
	}

	/**
	 * Putting the notice in the arguments as well as the field lets it come back when the
	 * framework recreates the fragment through the no-argument constructor.
	 */
	public NoticeFragment(NoticeColumns gongGao) {
		super();
		this.notice = gongGao;
		Bundle args = new Bundle();
		args.putParcelable("notice", gongGao);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_gg, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments bundle takes priority over the field; with no arguments, the field is used
		// as it stands, possibly null.
		if (getArguments() != null)
			notice = getArguments().getParcelable("notice");
		
		TextView tv = (TextView) getView().findViewById(R.id.content);	
		TextView time = (TextView) getView().findViewById(R.id.time);
		if(notice == null){
			Utils.logger("gao", "null");
		}else{
			if(notice.NoticeTypeId == 0){
				tv.setText(notice.Title);
			}else{
				// The type name is padded with two spaces on each side so the coloured badge has
				// margins. Both spans cover only 0 to imp.length(): a 2-character type name gives
				// a 6-character badge, and the four-space gap and the title stay uncoloured.
				String imp = "  "+notice.TypeName+"  ";			
				SpannableString sp = new SpannableString(imp+"    "+notice.Title);
				//背景色
				sp.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.important)), 0, imp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				//前景色
				sp.setSpan(new ForegroundColorSpan(Color.parseColor("#C58F60")), 0, imp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				tv.setText(sp);
			}
					 
			time.setText(DateUtils.getTimeDisplay(notice.AddTime, getActivity(), false));
			// The listener is attached only when a notice exists, so onClick is never reached with
			// a null notice through this view.
			getView().setOnClickListener(this);
		}
	}		

	@Override
	public void onClick(View v) {			
		startActivity(new Intent(getActivity(), NoticeDetailActivity.class).putExtra("Id", notice.Id).putExtra("SystemFlag", notice.SystemFlag));
	}

}
