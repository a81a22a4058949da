/*
 * Binds flash-sale items to list rows and sets each row's label, countdown and button from an
 * estimated server clock. The constructor starts a one-second Handler loop that adds 1000 ms to
 * every item's time offset, so time plus ServerTime follows server time between loads. getView
 * puts each item in one of four states (sold out, not started, ended, running) and attaches a
 * MyCount countdown for the two timed ones. When a countdown finishes it calls
 * notifyDataSetChanged, so the row is bound again in its next state. Every ViewHolder is kept in
 * holders so that stopTime can cancel all the countdowns along with the clock loop.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.SecKillColumns;
import cn.callatro.jmk.utils.DateUtils;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.Utils;
import cn.callatro.jmk.views.TimeCountView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SecKillAdapter extends BaseAdapter
{

	List<SecKillColumns> lists;
	Context context;
	ImageLoader loader;
	LayoutInflater inflater;
	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that builds the
	 * adapter, and the clock runnable runs there.
	 */
	private Handler handler;
	private Runnable runnable;
	/**
	 * Every holder created, added once per inflated row, so stopTime can reach each row's
	 * countdown.
	 */
	private final List<ViewHolder> holders = new ArrayList<ViewHolder>();
	/**
	 * The pattern groups thousands and keeps two decimals, e.g. 1234.5 becomes "1,234.50".
	 */
	DecimalFormat format;
	private static final int TYPE_BUY = 1;
	private static final int TYPE_RESERVE = 2;

	/**
	 * Static, so both resource strings are loaded on the first getView and then shared by every
	 * instance.
	 */
	private static String start;
	private static String end;

	public SecKillAdapter(List<SecKillColumns> lists, ImageLoader loader)
	{
		this.lists = lists;
		this.loader = loader;
		format = new DecimalFormat("#,##0.00");
		handler = new Handler();
		runnable = new Runnable()
		{
			@Override
			public void run()
			{
				// Advances each item's elapsed offset by one second; rows only see the new value
				// when getView binds them again.
				for (SecKillColumns secKillColumns : lists)
				{
					secKillColumns.time += 1000;
				}
				// Posting itself again keeps the loop running until stopTime removes it.
				handler.postDelayed(this, 1000);
			}
		};

		handler.postDelayed(runnable, 1000);
	}

	/**
	 * This removes the per-second clock and cancels the countdowns already started in rows.
	 */
	public void stopTime()
	{
		Utils.logger("stop", "stop");
		handler.removeCallbacks(runnable);
		for (ViewHolder h : holders)
		{
			if (h.mycount != null)
			{
				h.mycount.cancel();
			}
		}
	}

	@Override
	public int getCount()
	{
		return lists.size();
	}

	@Override
	public Object getItem(int position)
	{
		return lists.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return lists.get(position).Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Context comes from the first parent seen; getPeople reads resources through it, so it
		// must be set here before getPeople runs.
		if (context == null)
		{
			context = parent.getContext();
		}
		if (start == null)
		{
			start = context.getResources().getString(R.string.start);
		}
		if (end == null)
		{
			end = context.getResources().getString(R.string.end);
		}
		if (inflater == null)
		{
			inflater = LayoutInflater.from(context);
		}
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_seckill, null);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.typename_top = (TextView) convertView
					.findViewById(R.id.typename_top);
			holder.typename_bottom = (TextView) convertView
					.findViewById(R.id.typeview);
			holder.name = (TextView) convertView.findViewById(R.id.nameview);
			holder.lowprice = (TextView) convertView
					.findViewById(R.id.now_money);
			holder.highprice = (TextView) convertView
					.findViewById(R.id.old_money);
			holder.people = (TextView) convertView.findViewById(R.id.people);
			holder.button = (TextView) convertView.findViewById(R.id.button);
			holder.image = (ImageView) convertView.findViewById(R.id.imageview);
			holder.view = (TimeCountView) convertView
					.findViewById(R.id.time_count);
			holder.highprice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			convertView.setTag(holder);
			// Registered only when a row is inflated, so recycled rows are not added twice.
			holders.add(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		SecKillColumns item = lists.get(position);
		// Estimated server time is the server timestamp plus the ms counted by the clock loop,
		// e.g. ServerTime 1,000,000 and time 5,000 give 1,005,000.
		long Servernow = item.time + item.ServerTime;
		if (TextUtils.isEmpty(item.typename_top))
		{
			holder.typename_top.setText("限时秒杀");
		} else
		{
			holder.typename_top.setText(item.typename_top);
		}
		if (TextUtils.isEmpty(item.typename_bottom))
		{
			holder.typename_bottom.setText("秒杀");
		} else
		{
			holder.typename_bottom.setText(item.typename_bottom);
		}

		if (TextUtils.isEmpty(item.Name))
		{
			holder.name.setText("");
		} else
		{
			holder.name.setText(item.Name);
		}
		holder.lowprice.setText("￥" + format.format(item.LowPrice));
		holder.highprice.setText("￥" + format.format(item.HighPrice));
		if (!TextUtils.isEmpty(item.SecKillImg))
		{
			// Requests the item image through the common image endpoint at 800 by 800, with
			// SecKillImg as the gurl parameter.
			String avatar = String.format(IpUtil.SQ_API
					+ "/Common/ImgLoad.ashx?w=%s&h=%s&gurl=%s", 800, 800,
					item.SecKillImg);
			loader.DisplayImage(avatar, holder.image, false);
			holder.image.setVisibility(View.VISIBLE);
		} else
		{
			holder.image.setVisibility(View.INVISIBLE);
		}
		// A recycled row still carries the previous item's timer; cancelling it first keeps two
		// timers from writing into the same TimeCountView.
		if (holder.mycount != null)
		{
			holder.mycount.cancel();
		}
		// Sold out is checked before any time comparison, so it wins even for a sale that has not
		// started.
		if (item.IsSoldOut == 1)
		{
			holder.time.setText(end + DateUtils.getlineAllTime(item.EndTime));
			holder.count.setText("距离结束");
			holder.view.showTimeCount(0);
			holder.people.setText(getPeople(item, TYPE_BUY));
			holder.button.setText("抢光了...");
			holder.button.setEnabled(false);
			holder.count.setVisibility(View.VISIBLE);
			holder.view.setVisibility(View.VISIBLE);
			holder.people.setVisibility(View.VISIBLE);
		} else if (Servernow < item.StartTime)
		{
			holder.time.setText(start
					+ DateUtils.getlineAllTime(item.StartTime));
			// e.g. StartTime 1,065,000 with Servernow 1,005,000 gives a 60,000 ms countdown.
			long time = item.StartTime - Servernow;
			holder.count.setText("距离开始");
			holder.mycount = new MyCount(time, 1000, holder.view);
			holder.mycount.start();
			holder.count.setVisibility(View.VISIBLE);
			holder.view.setVisibility(View.VISIBLE);
			// With no reservation needed, the button stays disabled and the count is hidden;
			// otherwise IsYY 1 means already reserved and anything else enables reserving.
			if (item.IsNeedYY == 0)
			{
				holder.button.setText("即将开始");
				holder.button.setEnabled(false);
				holder.people.setVisibility(View.GONE);
			} else
			{
				holder.people.setText(getPeople(item, TYPE_RESERVE));
				holder.people.setVisibility(View.VISIBLE);

				if (item.IsYY == 1)
				{
					holder.button.setText("即将开始");
					holder.button.setEnabled(false);
				} else
				{
					holder.button.setText("立即预约");
					holder.button.setEnabled(true);
				}
			}
		} else if (Servernow >= item.EndTime)
		{
			// Reached once the start has passed and Servernow is at or past EndTime; the view
			// shows zero and no timer is started.
			holder.time.setText(end + DateUtils.getlineAllTime(item.EndTime));
			holder.count.setText("距离结束");
			holder.view.showTimeCount(0);
			holder.people.setText(getPeople(item, TYPE_BUY));
			holder.button.setText("已结束");
			holder.button.setEnabled(false);
			holder.people.setVisibility(View.VISIBLE);
			holder.count.setVisibility(View.VISIBLE);
			holder.view.setVisibility(View.VISIBLE);
		} else
		{
			holder.time.setText(end + DateUtils.getlineAllTime(item.EndTime));
			holder.count.setText("距离结束");
			// Running sale: counts down the time left until EndTime; when it finishes, the rebind
			// lands in the ended branch.
			holder.mycount = new MyCount(item.EndTime - Servernow, 1000,
					holder.view);
			holder.mycount.start();
			holder.people.setText(getPeople(item, TYPE_BUY));
			holder.button.setText("立即抢购");
			holder.button.setEnabled(true);
			holder.people.setVisibility(View.VISIBLE);
			holder.count.setVisibility(View.VISIBLE);
			holder.view.setVisibility(View.VISIBLE);
		}
		// 判断是否购买过
		if (item.IsBuy == 1)
		{
			// Runs after the state branches and overrides whatever button they set.
			holder.button.setText("已经购买");
			holder.button.setEnabled(false);
		}

		// 判断是否有权参加
		if (item.IsYY == 2)
		{
			// Applied last, so it takes precedence over the state branches and over the purchased
			// label.
			holder.button.setText("无法参与");
			holder.button.setEnabled(false);
		}

		return convertView;
	}

	/**
	 * Builds the count line and colours only the digits orange: for TYPE_BUY the number leads, so
	 * BuyCount 25 gives "25人已购买" with the span from 0 to 2; for TYPE_RESERVE a three-character
	 * prefix comes first, so YYCount 7 gives the span from 3 to 4. Any other type yields an empty
	 * string.
	 */
	private SpannableString getPeople(SecKillColumns item, int type)
	{
		SpannableString sp1;
		String p;
		String s;
		switch (type)
		{
		case TYPE_BUY:
			p = String.valueOf(item.BuyCount);
			s = item.BuyCount + "人已购买";
			sp1 = new SpannableString(s);
			sp1.setSpan(new ForegroundColorSpan(context.getResources().getColor(
					R.color.orange)), 0, p.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;

		case TYPE_RESERVE:
			p = String.valueOf(item.YYCount);
			s = "已预约" + item.YYCount + "人";
			sp1 = new SpannableString(s);
			sp1.setSpan(new ForegroundColorSpan(context.getResources().getColor(
					R.color.orange)), 3, 3 + p.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;

		default:
			sp1 = new SpannableString("");
			break;
		}

		return sp1;
	}

	public class ViewHolder
	{
		TextView typename_top;
		TextView typename_bottom;
		TextView name;
		TextView lowprice;
		TextView highprice;
		TextView button;
		TextView people;
		ImageView image;
		TextView time;
		TextView count;
		TimeCountView view;
		/**
		 * The countdown driving this row's view, replaced on each timed bind and cancelled before
		 * each rebind or by stopTime.
		 */
		MyCount mycount;
	}

	/**
	 * Pushes the remaining milliseconds into one TimeCountView at each tick, checking the view for
	 * null at every callback.
	 */
	class MyCount extends CountDownTimer
	{
		TimeCountView textView;

		public MyCount(long millisInFuture, long countDownInterval,
				TimeCountView textView)
		{
			super(millisInFuture, countDownInterval);
			this.textView = textView;
		}

		@Override
		public void onFinish()
		{
			if (textView != null)
			{
				textView.showTimeCount(0);
			}
			// Rebinding all rows lets getView move this item into its next state using the clock's
			// updated offset.
			notifyDataSetChanged();
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			if (textView != null)
			{
				textView.showTimeCount(millisUntilFinished);
			}
		}
	}

}
