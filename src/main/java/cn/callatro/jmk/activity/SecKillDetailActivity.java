/*
 * Shows one flash-sale item and lets the user reserve it or buy it. setData fetches the item on a
 * worker thread with SQIpUtil.MSXQ and stores it in item. It resets item.time and restarts a
 * one-second runnable, so item.time + item.ServerTime estimates the server's current time.
 * setLocal uses that estimate to pick a sold-out, not-started, ended or running state and sets the
 * countdown, labels, prices and spec radio buttons. setButton then refines the button from the
 * chosen spec's stock. onClick sends buy or reserve requests through SQIpUtil.YYORQG on worker
 * threads and shows the reply in the contain overlay via popText.
 */
package cn.callatro.jmk.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.BaseFragmentActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.GoodPicAdapter;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.PropertyColumns;
import cn.callatro.jmk.data.columns.ResultColumns;
import cn.callatro.jmk.data.columns.SecKillColumns;
import cn.callatro.jmk.data.columns.SecKillDetailColumns;
import cn.callatro.jmk.utils.DateUtils;
import cn.callatro.jmk.utils.SQIpUtil;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.views.AddressDialog;
import cn.callatro.jmk.views.FlowRadioGroup;
import cn.callatro.jmk.views.TimeCountView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SecKillDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Filled from string resources in init and used as prefixes for the start or end time text in
	 * setLocal.
	 */
	private static String start;
	private static String end;
	/**
	 * These two values are only passed as the type argument of getPeople to choose between the
	 * bought and reserved count texts.
	 */
	private static final int STATE_BOUGHT = 1;// 已经购买
	private static final int STATE_RESERVED = 2;// 已经预约
	private static final String RESERVE_NOW_LABEL = "立即预约";
	private static final String BUY_NOW_LABEL = "立即抢购";
	SecKillDetailColumns item;
	/**
	 * -1 means no spec is selected. It is set by the radio listener or to 0 when there is a single
	 * spec, and setLocal uses it to re-check the same radio button after a reload.
	 */
	private int position = -1;// 保存选中的位置
	private long id;
	private long typeid;
	/**
	 * -1 means no spec is chosen, and both buy and reserve refuse to send a request until it holds
	 * a spec Id.
	 */
	private long aid = -1;
	TimeCountView view;
	TextView time, count;
	TextView typename_bottom, name;
	TextView content;
	TextView lowprice;
	FlowRadioGroup flowRadioGroup;
	LinearLayout radio_linear, radio_one;
	TextView highprice, people;
	TextView total_num;
	TextView button, tv_one;
	ImageView image;
	private WebView webview;
	private ViewPager viewpager;
	private TextView index1;
	ImageLoader loader;
	private GoodPicAdapter adapter;
	DecimalFormat format;
	private RelativeLayout contain;
	private LayoutInflater inflater;
	private ArrayList<RadioButton> radioButtons;
	private Handler handler;
	private Runnable runnable;
	private PullToRefreshScrollView scroll;
	/**
	 * Only one countdown may run, so setLocal and onDestroy cancel this one before it is replaced
	 * or dropped.
	 */
	MyCount mycount;
	private ProgressDialog dialog;
	private TextView popText;
	/**
	 * Decides whether a tap on the overlay or the back key may hide contain. It is false while a
	 * successful buy waits for its second message.
	 */
	private boolean isTouchDismiss = true;
	/**
	 * Set in onDestroy so that network replies arriving later are ignored instead of touching
	 * released views.
	 */
	private boolean destroyed = false;

	@Override
	protected void init() {
		// A missing Id gives -1 and the activity finishes, leaving every other field null.
		id = getIntent().getLongExtra("Id", -1);
		typeid = getIntent().getLongExtra("TypeId", -1);
		if (id == -1) {
			finish();
		} else {
			start = getResources().getString(R.string.start);
			end = getResources().getString(R.string.end);
			loader = new ImageLoader(this);
			loader.setIsZip(false);
			format = new DecimalFormat("#,##0.00");
			inflater = LayoutInflater.from(this);
			radioButtons = new ArrayList<>();
			handler = new Handler();
			// Each run adds 1000 ms to item.time and reschedules itself, so it runs until
			// removeCallbacks stops it. With ServerTime 10,000,000 and five ticks, the estimated
			// server time is 10,005,000.
			runnable = new Runnable() {

				@Override
				public void run() {
					if (item != null) {
						item.time += 1000;
					}
					handler.postDelayed(this, 1000);
				}
			};
		}
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_seckill_detail);
		// Paired with loadingStop in setData once the first fetch or the offline check has
		// finished.
		loadingStart();
		contain = (RelativeLayout) findViewById(R.id.contain);
		((TextView) findViewById(R.id.title_name)).setText("限时秒杀");
		webview = (WebView) findViewById(R.id.webview);
		BaseActivity.setWebView(webview);
		// Starts the web view with empty content, and setLocal later loads the product description
		// into it.
		BaseActivity.loadData(webview, "");
		viewpager = (ViewPager) findViewById(R.id.viewPager);
		index1 = (TextView) findViewById(R.id.index1);
		time = (TextView) findViewById(R.id.time);
		count = (TextView) findViewById(R.id.count);
		typename_bottom = (TextView) findViewById(R.id.typeview);
		name = (TextView) findViewById(R.id.nameview);
		content = (TextView) findViewById(R.id.content);
		lowprice = (TextView) findViewById(R.id.now_money);
		highprice = (TextView) findViewById(R.id.old_money);
		total_num = (TextView) findViewById(R.id.total_num);
		people = (TextView) findViewById(R.id.people);
		button = (TextView) findViewById(R.id.button);
		tv_one = (TextView) findViewById(R.id.tv_one);
		image = (ImageView) findViewById(R.id.imageview);
		// Strikes through the original price so it reads as the pre-sale price.
		highprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		view = (TimeCountView) findViewById(R.id.time_count);
		flowRadioGroup = (FlowRadioGroup) findViewById(R.id.radio_group);
		radio_linear = (LinearLayout) findViewById(R.id.radio_linear);
		radio_one = (LinearLayout) findViewById(R.id.radio_one);
		popText = (TextView) findViewById(R.id.text);
		scroll = (PullToRefreshScrollView) findViewById(R.id.scroll);
		// Pull-to-refresh stays off until the first load ends, and setData then switches it to
		// PULL_FROM_START.
		scroll.setMode(PullToRefreshBase.Mode.DISABLED);
		dialog = new ProgressDialog(this);
		// The progress dialog cannot be cancelled, so the user waits for each buy or reserve
		// reply.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void setListener() {
		button.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pulling down re-runs the whole fetch, which resets item.time and rebuilds the
				// view state.
				setData();
			}

			// Pull-up is never enabled by the mode set in setData, so this does nothing.
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
			}
		});
		flowRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Finds the checked button's index. This relies on radioButtons being
						// built in setLocal in the same order as item.propertyColumnslists, so
						// index i maps to spec i.
						int length = radioButtons.size();
						for (int i = 0; i < length; i++) {
							RadioButton radioButton = radioButtons.get(i);
							if (radioButton.getId() == checkedId) {
								PropertyColumns columns = item.propertyColumnslists
										.get(i);
								position = i;
								// Storing the spec Id here is what lets the buy and reserve
								// branches in onClick get past the "choose a spec" check.
								aid = columns.Id;
								lowprice.setText("￥"
										+ format.format(columns.SalePrice));
								highprice.setText("￥"
										+ format.format(columns.Price));
								total_num.setText("库存" + columns.SaleStock
										+ "件");
								// Recomputes the button for the newly chosen spec's stock, for
								// example switching it to the sold-out state when SaleStock is 0.
								setButton();
							}
						}
					}
				});
		// The overlay consumes every touch so the page beneath cannot be used, and it hides only
		// when isTouchDismiss allows it.
		contain.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isTouchDismiss)
					contain.setVisibility(View.GONE);
				return true;
			}
		});
		// Consuming touches on the message text keeps them from reaching contain, so tapping the
		// message itself never hides the overlay.
		popText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// The page index is zero-based, so page 0 of 3 pictures reads "1/3".
				index1.setText((arg0 + 1) + "/" + item.pics.length);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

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
					// The request runs off the UI thread, and its result is handed back through
					// runOnUiThread.
					final SecKillDetailColumns result = SQIpUtil.MSXQ(id, YID, typeid);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A reply that arrives after onDestroy is dropped.
							if (destroyed) {
								return;
							}
							if (result != null) {
								item = result;
								synchronized (item) {
									// ServerTime in the new result is current, so the elapsed
									// offset restarts from zero.
									item.time = 0;
								}
								// The old runnable is removed before posting so that two copies
								// never add 2000 ms per second.
								handler.removeCallbacks(runnable);
								handler.postDelayed(runnable, 1000);
								setLocal();
							} else {
								Toast.makeText(SecKillDetailActivity.this,
										R.string.no_data, Toast.LENGTH_SHORT)
										.show();
							}
							// Loading ends and pull-to-refresh is turned on whether or not data
							// arrived, so the user can retry.
							loadingStop();
							scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							scroll.onRefreshComplete();
						}
					});
				}
			}).start();
		} else {
			// When offline, the same loading and refresh cleanup runs without any request.
			loadingStop();
			scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			scroll.onRefreshComplete();
			Toast.makeText(this, R.string.net_not_connect, Toast.LENGTH_SHORT)
					.show();
		}

	}

	private void setLocal() {
		// Posts to the UI thread because it is also called from MyCount.onFinish and after a
		// reservation succeeds.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (item != null) {
					if (mycount != null) {
						// The old countdown is cancelled first so a stale timer cannot fire
						// onFinish and call setLocal again.
						mycount.cancel();
					}
					// Estimated server time: the ServerTime from the fetch plus the milliseconds
					// counted by the runnable since then.
					long Servernow = item.time + item.ServerTime;
					// Sold out takes priority over every time-based state.
					if (item.IsSoldOut == 1) {
						time.setText(end + DateUtils.getlineAllTime(item.EndTime));
						count.setText("距离结束");
						view.showTimeCount(0);
						people.setText(getPeople(item, STATE_BOUGHT));
						total_num.setText("剩余0件");
						button.setText("抢光了...");
						button.setEnabled(false);
						count.setVisibility(View.VISIBLE);
						view.setVisibility(View.VISIBLE);
						people.setVisibility(View.VISIBLE);
					} else if (Servernow < item.StartTime) {
						time.setText(start
								+ DateUtils.getlineAllTime(item.StartTime));
						long time = item.StartTime - Servernow;
						count.setText("距离开始");
						mycount = new MyCount(time, 1000, view);
						mycount.start();
						total_num.setText("库存" + item.Count + "件");
						count.setVisibility(View.VISIBLE);
						view.setVisibility(View.VISIBLE);
						// When IsNeedYY is 0 there is nothing to do before the start. Otherwise
						// the button offers reservation unless IsYY shows it is already done.
						if (item.IsNeedYY == 0) {
							button.setText("即将开始");
							button.setEnabled(false);
							people.setVisibility(View.GONE);
						} else {
							people.setText(getPeople(item, STATE_RESERVED));
							people.setVisibility(View.VISIBLE);
							if (item.IsYY == 1) {
								button.setText("即将开始");
								button.setEnabled(false);
							} else {
								button.setText(RESERVE_NOW_LABEL);
								button.setEnabled(true);
							}
						}
					} else if (Servernow >= item.EndTime) {
						time.setText(end + DateUtils.getlineAllTime(item.EndTime));
						count.setText("距离结束");
						view.showTimeCount(0);
						people.setText(getPeople(item, STATE_BOUGHT));
						button.setText("已结束");
						button.setEnabled(false);
						total_num.setText("剩余" + (item.Count - item.BuyCount)
								+ "件");
						people.setVisibility(View.VISIBLE);
						count.setVisibility(View.VISIBLE);
						view.setVisibility(View.VISIBLE);
					} else {
						time.setText(end + DateUtils.getlineAllTime(item.EndTime));
						count.setText("距离结束");
						mycount = new MyCount(item.EndTime - Servernow, 1000,
								view);
						mycount.start();
						people.setText(getPeople(item, STATE_BOUGHT));
						button.setText(BUY_NOW_LABEL);
						total_num.setText("剩余" + (item.Count - item.BuyCount)
								+ "件");
						button.setEnabled(true);
						people.setVisibility(View.VISIBLE);
						count.setVisibility(View.VISIBLE);
						view.setVisibility(View.VISIBLE);
						setButton();
					}
					// These two checks run after every state, so a bought item or IsYY == 2 always
					// overrides the button set above.
					if (item.IsBuy == 1) {
						button.setText("已经购买");
						button.setEnabled(false);
					}
					if (item.IsYY == 2) {
						button.setText("无法参与");
						button.setEnabled(false);
					}
					view.setVisibility(View.VISIBLE);
					button.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(item.Name)) {
						name.setText(item.Name);
					}
					// The page indicator is shown only when there are at least two pictures.
					if (item.pics != null && item.pics.length >= 2) {
						index1.setText("1/" + item.pics.length);
						index1.setVisibility(View.VISIBLE);
					} else {
						index1.setVisibility(View.GONE);
					}

					highprice.setText("￥" + format.format(item.HighPrice));
					if (item.productInfoColumns != null) {
						if (!TextUtils.isEmpty(item.productInfoColumns.ImgList)) {
							adapter = new GoodPicAdapter(
									getSupportFragmentManager(),
									item.productInfoColumns.ImgList, loader);
							viewpager.setAdapter(adapter);
						}
						if (!TextUtils.isEmpty(item.productInfoColumns.SellPoint)) {
							// A SellPoint holding the literal text "null" is treated as absent.
							if (!item.productInfoColumns.SellPoint
									.equals("null")) {
								content.setText(item.productInfoColumns.SellPoint);
							}
						}
						if (!TextUtils
								.isEmpty(item.productInfoColumns.Description)) {
							BaseActivity.loadData(webview,
									item.productInfoColumns.Description);
						}
					}
					// With no spec list, the prices come from the item itself and both spec rows
					// are hidden.
					if (item.propertyColumnslists == null) {
						radio_linear.setVisibility(View.GONE);
						radio_one.setVisibility(View.GONE);
						lowprice.setText("￥" + format.format(item.LowPrice));
						highprice.setText("￥" + format.format(item.HighPrice));
					} else if (item.propertyColumnslists.size() != 0) {
						if (item.propertyColumnslists.size() == 1) {
							PropertyColumns pc = item.propertyColumnslists
									.get(0);
							position = 0;
							if (pc != null) {
								total_num.setText("库存" + pc.SaleStock + "件");
								lowprice.setText("￥"
										+ format.format(pc.SalePrice));
								highprice.setText("￥" + format.format(pc.Price));
								// After a reservation succeeds, onClick trims the list to the one
								// reserved spec, so a single entry with PropertyCount > 1 shows
								// that spec's name in radio_one.
								if (item.PropertyCount > 1) {
									if (item.IsNeedYY == 1 && item.IsYY == 1) {
										aid = pc.Id;
										tv_one.setText(pc.Name);
										radio_linear.setVisibility(View.GONE);
										radio_one.setVisibility(View.VISIBLE);
									} else if (item.IsBuy == 1) {// 是否已购买
										tv_one.setText(pc.Name);
										radio_linear.setVisibility(View.GONE);
										radio_one.setVisibility(View.VISIBLE);
									} else {
										radio_linear.setVisibility(View.GONE);
										radio_one.setVisibility(View.GONE);
									}
								} else {
									aid = pc.Id;
									radio_linear.setVisibility(View.GONE);
									radio_one.setVisibility(View.GONE);
								}
							} else {
								radio_linear.setVisibility(View.GONE);
								radio_one.setVisibility(View.GONE);
							}
						} else {
							// 价格区间取各规格售价的最低与最高值
							double low = item.LowPrice;
							// Both bounds start from LowPrice. With LowPrice 10 and sale prices 12
							// and 15, the result is low 10 and high 15.
							double high = item.LowPrice;
							for (PropertyColumns i : item.propertyColumnslists) {
								if (low > i.SalePrice) {
									low = i.SalePrice;
								}
								if (high < i.SalePrice) {
									high = i.SalePrice;
								}
							}
							lowprice.setText("￥" + format.format(low) + " - ￥"
									+ format.format(high));
							highprice
									.setText("￥" + format.format(item.HighPrice));
							// Clears the old buttons first so a reload does not add duplicate
							// specs.
							radioButtons.clear();
							flowRadioGroup.removeAllViews();
							for (PropertyColumns i : item.propertyColumnslists) {
								RadioButton radioButton = (RadioButton) inflater
										.inflate(R.layout.view_guige, null);
								radioButtons.add(radioButton);
								radioButton.setText(i.Name);
								flowRadioGroup.addView(radioButton);
							}
							// Shows the first spec's stock until a spec is picked.
							total_num.setText("库存"
									+ item.propertyColumnslists.get(0).SaleStock
									+ "件");
							// Re-checks the spec chosen before the reload, provided the new list
							// still has that index.
							if (position != -1
									&& radioButtons.size() > position) {
								radioButtons.get(position).setChecked(true);
								total_num.setText("库存"
										+ item.propertyColumnslists
												.get(position).SaleStock + "件");
							}

							radio_linear.setVisibility(View.VISIBLE);
							radio_one.setVisibility(View.GONE);
						}
					}
				}
			}
		});
	}

	/**
	 * Adjusts the button only while the sale is running and the item is not sold out, then applies
	 * the same bought and IsYY == 2 overrides as setLocal.
	 */
	protected void setButton() {
		if (item.IsSoldOut != 1) {
			long Servernow = item.time + item.ServerTime;
			if (Servernow < item.EndTime) {
				if (Servernow >= item.StartTime) {
					if (item.propertyColumnslists == null) {
						radio_linear.setVisibility(View.GONE);
						radio_one.setVisibility(View.GONE);
						lowprice.setText("￥" + format.format(item.LowPrice));
						highprice.setText("￥" + format.format(item.HighPrice));
					} else if (item.propertyColumnslists.size() != 0) {
						if (item.propertyColumnslists.size() == 1) {
							PropertyColumns pc = item.propertyColumnslists
									.get(0);
							position = 0;
							if (pc != null) {
								total_num.setText("库存" + pc.SaleStock + "件");
								// With a single spec, that spec's stock alone decides between the
								// sold-out state and buy-now.
								if (pc.SaleStock <= 0) {
									button.setText("抢光了...");
									button.setEnabled(false);
								} else {
									button.setText(BUY_NOW_LABEL);
									button.setEnabled(true);
								}
							} else {
								radio_linear.setVisibility(View.GONE);
								radio_one.setVisibility(View.GONE);
							}
						} else {
							// With several specs, the button changes only once a spec is selected.
							// Until then it keeps whatever setLocal set.
							if (position >= 0) {
								if (item.propertyColumnslists.get(position).SaleStock <= 0) {
									button.setText("抢光了...");
									button.setEnabled(false);
								} else {
									button.setText(BUY_NOW_LABEL);
									button.setEnabled(true);
								}
							}
							radio_linear.setVisibility(View.VISIBLE);
							radio_one.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		if (item.IsBuy == 1) {
			button.setText("已经购买");
			button.setEnabled(false);
		}
		if (item.IsYY == 2) {
			button.setText("无法参与");
			button.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.button:
			Utils.logger("aid", aid + "");
			if (Utils.isConnected()) {
				// The action is chosen by the button's current text, so the labels set in setLocal
				// and setButton decide whether a click buys or reserves.
				if (button.getText().equals(BUY_NOW_LABEL)) {// 立即抢购
					// Buying needs a reservation when IsNeedYY is 1, so an unreserved user gets a
					// dismissable overlay message instead of a request.
					if (item.IsNeedYY == 1 && item.IsYY == 0) {// 判断是否需要预约 和 是否已预约
						popText.setText("很抱歉，您还没有预约，不能参与秒杀活动");
						isTouchDismiss = true;
						enable(false);
					} else {
						if (aid == -1) {
							Toast.makeText(this, "请先选择规格", Toast.LENGTH_SHORT)
									.show();
						} else {// 正常抢购
							dialog.setMessage("正在秒杀");
							dialog.show();
							// Disabling the button while the request is in flight stops repeat
							// submissions. Failure paths re-enable it.
							button.setEnabled(false);
							new Thread(new Runnable() {

								@Override
								public void run() {
									final ResultColumns resultColumns = SQIpUtil
											.YYORQG(id, YID, aid, typeid, 1, "");
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											dialog.dismiss();
											if (resultColumns != null) {
												switch (resultColumns.code) {
												// On code 0, FirstMessage is shown in an overlay
												// that cannot be dismissed and the item is reloaded.
												// After three seconds SecondMessage replaces it and
												// the overlay becomes dismissable.
												case 0: {
													popText.setText(resultColumns.FirstMessage);
													isTouchDismiss = false;
													enable(false);
													setData();
													new Thread(
															new Runnable() {

																@Override
																public void run() {
																	try {
																		Thread.sleep(3000);
																	} catch (InterruptedException e) {
																		e.printStackTrace();
																	} finally {
																		// Placed in finally so the second message still
																		// appears if the sleep is interrupted.
																		runOnUiThread(new Runnable() {

																			@Override
																			public void run() {
																				popText.setText(resultColumns.SecondMessage);
																				isTouchDismiss = true;
																				enable(false);
																			}
																		});
																	}
																}
															}).start();
												}
													break;
												default: {
													// Any other code re-enables the button and shows
													// SecondMessage in a dismissable overlay.
													button.setEnabled(true);
													popText.setText(resultColumns.SecondMessage);
													isTouchDismiss = true;
													enable(false);
												}
													break;
												}
											} else {
												button.setEnabled(true);
												Toast.makeText(
														SecKillDetailActivity.this,
														"秒杀失败，请重试",
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
								}
							}).start();

						}
					}
				} else if (button.getText().equals(RESERVE_NOW_LABEL)) {// 立即预约
					if (aid == -1) {
						Toast.makeText(this, "请先选择规格", Toast.LENGTH_SHORT)
								.show();
					} else {
						// Reserving first asks for an address, which is checked in this order:
						// empty, then Utils.checkAddress, then connectivity.
						final AddressDialog.Builder builder = new AddressDialog.Builder(
								this);
						builder.set("");
						builder.setPositiveButton(
								"确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											final DialogInterface dialog1,
											int which) {
										final String con = builder.get();
										if (TextUtils.isEmpty(con)) {
											Toast.makeText(
													SecKillDetailActivity.this,
													"请输入内容",
													Toast.LENGTH_SHORT).show();
										} else if (!Utils.checkAddress(con)) { // 检测地址的合法性
											Toast.makeText(
													SecKillDetailActivity.this,
													"地址输入有非法字符",
													Toast.LENGTH_SHORT).show();
										} else if (Utils.isConnected()) {
											dialog.setMessage("正在预约");
											dialog.show();
											new Thread(new Runnable() {
												@Override
												public void run() {
													final ResultColumns resultColumns = SQIpUtil
															.YYORQG(id, YID,
																	aid,
																	typeid, 0,
																	con);
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															dialog.dismiss();
															if (resultColumns != null) {
																switch (resultColumns.code) {
																case 0: {// 成功
																	// On success the count and IsYY are updated locally,
																	// and the spec list is cut down to the selected
																	// spec. setLocal then shows it as the single
																	// reserved spec without a new fetch.
																	item.YYCount++;
																	item.IsYY = 1;
																	ArrayList<PropertyColumns> temp = new ArrayList<PropertyColumns>();
																	temp.add(item.propertyColumnslists
																			.get(position));
																	item.propertyColumnslists = temp;
																	setLocal(); // 更新数据
																}
																	break;
																default:
																	break;
																}
																// The address dialog is closed only when a reply
																// arrived. On a null reply only a toast is shown.
																dialog1.dismiss();
																popText.setText(resultColumns.SecondMessage);
																isTouchDismiss = true;
																enable(false);
															} else {
																Toast.makeText(
																		SecKillDetailActivity.this,
																		"预约失败，请重试",
																		Toast.LENGTH_SHORT)
																		.show();
															}
														}
													});
												}
											}).start();
										} else {
											Toast.makeText(
													SecKillDetailActivity.this,
													R.string.net_not_connect,
													Toast.LENGTH_SHORT).show();
										}
									}
								});
						builder.setNegativeButton(
								"取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
				}
			} else {
				Toast.makeText(this, R.string.net_not_connect,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the overlay is visible, the back key is always consumed, and it hides the overlay
		// only when dismissal is allowed.
		if (keyCode == KeyEvent.KEYCODE_BACK && contain.isShown()) {
			if (isTouchDismiss) {
				enable(true);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Builds the bought or reserved count text with the number in orange, and returns empty text
	 * for any other type.
	 */
	private SpannableString getPeople(SecKillColumns item, int type) {
		SpannableString sp1;
		switch (type) {
		case STATE_BOUGHT:
			String p = String.valueOf(item.BuyCount);
			String s = item.BuyCount + "人已购买";

			sp1 = new SpannableString(s);
			// In the bought text the count comes first. For BuyCount 25, characters 0–1 are
			// colored.
			sp1.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.orange)), 0, p.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		case STATE_RESERVED:
			String p1 = String.valueOf(item.YYCount);
			String s1 = "已预约" + item.YYCount + "人";

			sp1 = new SpannableString(s1);
			// In the reserved text the number follows a three-character prefix. For YYCount 7,
			// only character 3 is colored.
			sp1.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.orange)), 3, 3 + p1.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		default:
			sp1 = new SpannableString("");
			break;
		}
		return sp1;
	}

	/**
	 * true hides the overlay and false shows it. The null check guards calls made before the
	 * layout is set.
	 */
	private void enable(boolean isDismiss) {
		if (contain != null) {
			if (isDismiss) {
				contain.setVisibility(View.GONE);
			} else {
				contain.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Drives the TimeCountView once per interval. When it finishes it shows zero and calls
	 * setLocal again, so crossing StartTime moves the page into the running state.
	 */
	class MyCount extends CountDownTimer {
		TimeCountView textView;

		public MyCount(long millisInFuture, long countDownInterval,
				TimeCountView textView) {
			super(millisInFuture, countDownInterval);
			this.textView = textView;
		}

		@Override
		public void onFinish() {
			if (textView != null) {
				textView.showTimeCount(0);
			}
			setLocal();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			textView.showTimeCount(millisUntilFinished);
		}
	}

	@Override
	protected void onDestroy() {
		// Set first, so that any worker-thread reply already posted sees it and returns early.
		destroyed = true;
		if (mycount != null) {
			mycount.cancel();
		}
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}
}
