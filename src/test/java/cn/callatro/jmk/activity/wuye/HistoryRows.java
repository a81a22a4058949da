package cn.callatro.jmk.activity.wuye;

import static cn.callatro.jmk.Screens.text;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.data.WYHistory;
import cn.callatro.jmk.data.WYTSHistory;

/** The repair and complaint history screens in tests: opened from the 我的 tab, their rows, and a row's detail. */
class HistoryRows {

	/** The history screen that the 我的 tab's entry (slide_wdbx repairs, slide_wdts complaints) opens. */
	static Activity open(Activity main, int entry) {
		main.findViewById(R.id.lt).performClick();
		Screens.idle();
		main.findViewById(entry).performClick();
		return Screens.next();
	}

	private static ListView list(Activity history) {
		return ((PullToRefreshListView) history.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static Adapter rows(Activity history) {
		return ((HeaderViewListAdapter) list(history).getAdapter()).getWrappedAdapter();
	}

	/** Waits until the rows show these statuses and handlers, e.g. "[待确认 暂无]". */
	static void expect(Activity history, String rows) {
		try {
			Screens.until(() -> shown(history).equals(rows));
		} catch (AssertionError e) {
			throw new AssertionError(Screens.describe(history) + " rows " + shown(history) + ", not " + rows);
		}
	}

	private static String shown(Activity history) {
		List<String> shown = new ArrayList<String>();
		Adapter rows = rows(history);
		try {
			for (int i = 0; i < rows.getCount(); i++) {
				View row = rows.getView(i, null, list(history));
				shown.add(text(row, R.id.state) + " " + text(row, R.id.name));
			}
		} catch (IndexOutOfBoundsException e) {
			return "(changing)";
		}
		return shown.toString();
	}

	static String id(Activity history, int row) {
		Object item = rows(history).getItem(row);
		return item instanceof WYHistory ? ((WYHistory) item).id : ((WYTSHistory) item).id;
	}

	/** The detail screen of a row, once loaded. */
	static Activity detail(Activity history, int row) {
		ListView list = list(history);
		list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
		Activity detail = Screens.next();
		Screens.until(() -> text(detail, R.id.state).length() > 0);
		return detail;
	}

	/** The messages of a detail screen's timeline, latest first. */
	static List<String> timeline(Activity detail) {
		ListView list = (ListView) detail.findViewById(R.id.gzlist);
		List<String> messages = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			messages.add(text(list.getAdapter().getView(i, null, list), R.id.bottom));
		return messages;
	}
}
