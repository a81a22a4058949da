/*
 * Shows a seven-day strip of radio buttons and, for the chosen day, a list of hourly visit slots,
 * then returns the picked slot to the caller. Each day change calls setTime, which computes the
 * day stamps and the slot list on a worker thread and posts the UI updates. dayIndex marks the
 * latest request, so an older computation that finishes late cannot overwrite the list. The first
 * row of today's list is a partial slot starting at the current moment, which the click handler
 * reports with a special label.
 */
package cn.callatro.jmk.activity.wuye;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.TimeAdapter;
import cn.callatro.jmk.data.WYTime;
import cn.callatro.jmk.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WYTimeActivity extends BaseActivity implements View.OnClickListener 
{

	RadioGroup rg;
	RadioButton rb1;
	RadioButton rb2;
	RadioButton rb3;
	RadioButton rb4;
	RadioButton rb5;
	RadioButton rb6;
	RadioButton rb7;
	
	ListView listView;
	TimeAdapter adapter;
	
	RadioButton[] rbs;
	
	List<WYTime> times = new ArrayList<WYTime>();
	
	/**
	 * Day most recently requested through setTime; each finished computation is checked against
	 * it, and stale results are dropped.
	 */
	private int dayIndex = 0; 
	
	// Day whose slots the list currently shows.
	private int shownDay = 0;
	
	/**
	 * One timestamp per day button, from DateUtils.getWeeks; it is written on the worker thread
	 * and read only in the posted UI runnable.
	 */
	long[] weeks;
	
	SimpleDateFormat format = new SimpleDateFormat("MM-dd");
	
	
	@Override
	protected void init() {
		setContentView(R.layout.activity_wy_time);
	}

	@Override
	protected void initWeight() {
		listView = (ListView)findViewById(R.id.list);
		
		rb1 = (RadioButton)findViewById(R.id.rb1);
		rb2 = (RadioButton)findViewById(R.id.rb2);
		rb3 = (RadioButton)findViewById(R.id.rb3);
		rb4 = (RadioButton)findViewById(R.id.rb4);
		rb5 = (RadioButton)findViewById(R.id.rb5);
		rb6 = (RadioButton)findViewById(R.id.rb6);
		rb7 = (RadioButton)findViewById(R.id.rb7);
		
		rg = (RadioGroup)findViewById(R.id.rg);
		
		// The array order fixes the mapping from button to day offset 0 to 6, used both for the
		// labels and for setTime.
		rbs = new RadioButton[]{rb1, rb2, rb3, rb4, rb5, rb6, rb7};
		
		setTime(0);
	}
	
	private void setTime(final int index){
		dayIndex = index;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final long now = System.currentTimeMillis();
				weeks = DateUtils.getWeeks(now, rbs.length);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						for(int i = 0; i < rbs.length; i++){
							if(i == 0){
								// Index 0 is labelled as today; the other buttons get full-width
								// spaces in place of that word so their dates line up.
								rbs[i].setText("\u3000今天\u3000\u3000"+format.format(new Date(weeks[i])));
							}else{
								rbs[i].setText("\u3000\u3000\u3000\u3000\u3000"+format.format(new Date(weeks[i])));
							}
						}
					}
				});
				
				setOneDay(now, index);
			}
		}).start();
	}
	
	/**
	 * 设置一天内时间
	 * @param index
	 */
	private void setOneDay(final long now,final int index) 
	{
		final List<WYTime> times = new ArrayList<WYTime>();
		if(index == 0)
		{
			// Today starts with a slot from now to the end of the current hour, followed by whole
			// hours up to 23; at 14:20 that gives one partial slot plus hours 15 to 23, ten rows
			// in all.
			int nowhour = DateUtils.getHourTime(now);
			long[] temp = DateUtils.getTwoTime(now,nowhour);
			times.add(new WYTime(now, temp[1]));
			for(int i = nowhour+1; i < 24; i++)
			{
				long[] ls = DateUtils.getTwoTime(now, i);
				times.add(new WYTime(ls[0], ls[1]));
			}
		}else{
			for(int i = 0; i < 24; i++){
				// Later days shift now by index whole days of 86400000 ms and list all 24 hours.
				long[] ls = DateUtils.getTwoTime(now+index*86400000L, i);
				times.add(new WYTime(ls[0], ls[1]));
			}
		}
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Drops this result if another day was selected while it was being computed.
				if(index != dayIndex){
					return;
				}
				WYTimeActivity.this.times = times;
				// Kept apart from dayIndex because the click handler must know which day the
				// visible rows belong to, while dayIndex may already point to a pending request.
				shownDay = index;
				adapter = new TimeAdapter(WYTimeActivity.this, 0, times);
				adapter.setNowTime(now);
				listView.setAdapter(adapter);
			}
		});
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top).setOnClickListener(this);
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb1:
					setTime(0);
					break;
				case R.id.rb2:
					setTime(1);
					break;
				case R.id.rb3:
					setTime(2);
					break;
				case R.id.rb4:
					setTime(3);
					break;
				case R.id.rb5:
					setTime(4);
					break;
				case R.id.rb6:
					setTime(5);
					break;
				case R.id.rb7:
					setTime(6);
					break;

				default:
					break;
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				long left = ((WYTime)adapter.getItem(position)).start;
				long right = ((WYTime)adapter.getItem(position)).end;
				
				Intent intent = new Intent();
				// The slot bounds go back to the caller as LEFT and RIGHT millisecond values.
				intent.putExtra("LEFT", left);
				intent.putExtra("RIGHT", right);
				// Today's first row is the slot that starts now.
				if(shownDay == 0 && position == 0){//~当有立刻上门特殊时间
					intent.putExtra("Id", "立刻上门");
				}else{
					intent.putExtra("Id", "");
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top:
			finish();
			break;

		default:
			break;
		}
	}
}
