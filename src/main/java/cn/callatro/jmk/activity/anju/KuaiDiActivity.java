/*
 * Hosts two parcel tabs, each backed by a fragment in R.id.container. onCreate adds or reuses both
 * fragments, showing the first and hiding the second. Tab clicks set the selected state of the tab
 * labels and underlines, then switch fragments through tab(). index is the requested tab and
 * currentTabIndex the one shown, and tab() keeps the two in step.
 */
package cn.callatro.jmk.activity.anju;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callatro.jmk.BaseFragmentActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.fragments.KuaiDiJLFragment;
import cn.callatro.jmk.fragments.KuaiDiWLQFragment;

public class KuaiDiActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	KuaiDiWLQFragment kuaidiwlq;
	KuaiDiJLFragment kuaidijl;
	private TextView name, name1;
	private View line, line1;
	private RelativeLayout tab, tab1;
	private TextView newtext, newtext1;
	private int index;
	private RelativeLayout tabs[];
	private Fragment fragments[];
	private int currentTabIndex;

	@Override
	protected void init() {

	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_kuaidi);
		((TextView) findViewById(R.id.title_name)).setText("快递代收");

	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These views are found after super.onCreate, so they exist only once the content view
		// from initWeight has been set.
		name = (TextView) findViewById(R.id.wlq);
		name1 = (TextView) findViewById(R.id.lqjl);
		newtext = (TextView) findViewById(R.id.new_text);
		newtext1 = (TextView) findViewById(R.id.new_text1);
		line = findViewById(R.id.line);
		line1 = findViewById(R.id.line1);
		tab = (RelativeLayout) findViewById(R.id.tab);
		tab1 = (RelativeLayout) findViewById(R.id.tab1);

		tab.setOnClickListener(this);
		tab1.setOnClickListener(this);
		name.setSelected(true);
		line.setSelected(true);
		name1.setSelected(false);
		line1.setSelected(false);
		// Looks up fragments by tag first, so a recreated activity reuses restored fragments
		// instead of adding duplicates.
		kuaidiwlq = (KuaiDiWLQFragment) getSupportFragmentManager()
				.findFragmentByTag("wlq");
		kuaidijl = (KuaiDiJLFragment) getSupportFragmentManager()
				.findFragmentByTag("jl");
		if (kuaidiwlq == null) {
			kuaidiwlq = new KuaiDiWLQFragment();
		}
		if (kuaidijl == null) {
			kuaidijl = new KuaiDiJLFragment();
		}
		// Array positions match the tab order: 0 is the first tab, 1 the second.
		tabs = new RelativeLayout[] { tab, tab1 };
		fragments = new Fragment[] { kuaidiwlq, kuaidijl };
		// Both fragments are added at once (or reused when restored) with the second hidden, so
		// currentTabIndex 0 matches the visible fragment from the start.
		FragmentTransaction initTrx = getSupportFragmentManager().beginTransaction();
		if (!kuaidiwlq.isAdded()) {
			initTrx.add(R.id.container, kuaidiwlq, "wlq");
		}
		if (!kuaidijl.isAdded()) {
			initTrx.add(R.id.container, kuaidijl, "jl");
		}
		initTrx.hide(kuaidijl).show(kuaidiwlq).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tab:
			name.setSelected(true);
			line.setSelected(true);
			name1.setSelected(false);
			line1.setSelected(false);
			index = 0;
			tab();
			break;
		case R.id.tab1:
			name1.setSelected(true);
			line1.setSelected(true);
			name.setSelected(false);
			line.setSelected(false);
			index = 1;
			tab();
			break;
		default:
			break;
		}
	}

	private void tab() {
		// For example, when 0 is showing and the second tab is tapped, index is 1, fragments[0] is
		// hidden, fragments[1] is shown and currentTabIndex becomes 1; tapping the same tab again
		// commits nothing.
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			// Both fragments are normally added in onCreate; this covers one that is not.
			if (!fragments[index].isAdded()) {
				trx.add(R.id.container, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}
		currentTabIndex = index;
	}
}
