package cn.callatro.jmk.activity.chat;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.activity.function.ActivityDetailActivity;
import cn.callatro.jmk.activity.function.MarketDetailActivity;
import cn.callatro.jmk.activity.function.OtherDetailActivity;
import cn.callatro.jmk.adapter.ZanAdapter;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.AllZanColumns;
import cn.callatro.jmk.data.columns.MessageColumns;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.SharedPreferencesUtils;
import cn.callatro.jmk.utils.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 赞我的消息列表
 *
 */
public class ZanActivity extends BaseActivity implements OnClickListener {
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private List<AllZanColumns> lists;
	private ZanAdapter adapter;
	ImageLoader loader;

	@Override
	protected void init() {
		loader = new ImageLoader(this);
		SharedPreferences.Editor editor = SharedPreferencesUtils
				.getEditor(this);
		/** 清除赞未读消息 */
		editor.putInt("ZAN_UNREAD", 0);
		editor.commit();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
				.cancel(12);
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_zan);
		((TextView) findViewById(R.id.title_name)).setText("赞我的");
		loadingStart();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setLoadingDrawable(null);
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开以加载");
		mPullRefreshListView.setMode(Mode.DISABLED);
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page = 1;
						setData();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						page = page + 1;
						setData();

					}
				});
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AllZanColumns temp = lists.get(position - 1);
				MessageColumns columns = new MessageColumns();
				columns.SourceId = temp.SourceId;
				columns.TypeId = temp.FunctionId;
				columns.CreateYid = YID;
				switch (temp.Mark) {
				case 1:
					startActivity(new Intent(ZanActivity.this,
							ActivityDetailActivity.class).putExtra("UID",
							columns));
					break;
				case 2:
					startActivity(new Intent(ZanActivity.this,
							OtherDetailActivity.class).putExtra("UID", columns));
					break;
				case 3:
					startActivity(new Intent(ZanActivity.this,
							MarketDetailActivity.class).putExtra("UID", columns));
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void setData() {
		super.setData();
		if (Utils.isConnected()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<AllZanColumns> lists2 = SQIpUtil.ALLZAN(page,
							10, YID);
					if (page == 1) {
						lists = lists2;
						if (lists2 == null) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(ZanActivity.this,
											R.string.no_data, Toast.LENGTH_SHORT).show();
								}
							});
						}
					} else {
						if (lists2 == null || lists == null) {
							page--;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(ZanActivity.this,
											R.string.nodata, Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							lists = new ArrayList<AllZanColumns>(lists);
							lists.addAll(lists2);
						}
					}
					set();
				}
			}).start();
		} else {
			if (page > 1) {
				page--;
			}
			mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			mPullRefreshListView.onRefreshComplete();
			loadingStop();
			Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void set() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingStop();
				if (lists != null) {
					adapter = new ZanAdapter(ZanActivity.this, lists, loader);
					listView.setAdapter(adapter);
					mPullRefreshListView.setMode(Mode.BOTH);
					// 翻页之后返回当前页的第一条，否则返回尾部
					if ((page - 1) * 10 < lists.size()) {
						try {
							listView.setSelection((page - 1)
									* 10);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						listView.setSelection(lists.size() - 1);
					}
				} else {
					mPullRefreshListView.setAdapter(null);
					mPullRefreshListView.setMode(Mode.PULL_FROM_START);
				}
				mPullRefreshListView.onRefreshComplete();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		loadingStart();
		setData();
		SharedPreferences.Editor editor = SharedPreferencesUtils
				.getEditor(this);
		/** 清除赞未读消息 */
		editor.putInt("ZAN_UNREAD", 0);
		editor.commit();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
				.cancel(12);
	}
}
