/*
 * Collapsible panel: tapping the header row toggles the arrow image's selected state and shows or
 * hides a section to match. The selected state is the only record of whether the panel is open, so
 * the arrow and the section always change together.
 */
package cn.callatro.jmk.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.callatro.jmk.R;

public class KuaiDiJLFragment extends Fragment implements View.OnClickListener {

	private ListView list;
	private RelativeLayout rela;
	private ImageView btn;
	private LinearLayout llll;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_kuaidi_jl, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		list = (ListView) getView().findViewById(R.id.list);
		rela = (RelativeLayout) getView().findViewById(R.id.rela);
		btn = (ImageView) getView().findViewById(R.id.btn);
		llll = (LinearLayout) getView().findViewById(R.id.llllll);
		rela.setOnClickListener(this);
		// Starts selected, matching the section's initial visible state, so the first tap
		// collapses it.
		btn.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rela:
			// Selected means expanded: a tap on an open panel sets the arrow unselected and hides
			// the section with GONE, so it takes no space.
			if (btn.isSelected()) {
				btn.setSelected(false);
				llll.setVisibility(View.GONE);
			} else {
				btn.setSelected(true);
				llll.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}
}
