/*
 * Files a complaint through the housing tab's fourth tile, then follows it through the history
 * screen. First the user picks the second complaint type and adds words to the content. After
 * submitting, the test backend moves the complaint on a step. The history tab and the detail
 * screen must then show the new state, the handler and the staff message.
 */
package cn.callatro.jmk.activity.wuye;

import static cn.callatro.jmk.Screens.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import cn.callatro.jmk.AppTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.fragments.HousingTab;

@RunWith(AppTestRunner.class)
public class ComplaintTest {

	@Test
	public void filesAComplaintThenFollowsItToItsDetail() throws Exception {
		Activity main = HousingTab.open("13900090501", "ts1234", "投诉九一");
		HousingTab.tap(main, 3);
		Activity form = Screens.next();
		// Name and address come filled in from the user's housing record.
		assertEquals("冯静 翠苑一区 15幢 1单元 501", text(form, R.id.name) + " " + text(form, R.id.address));
		form.findViewById(R.id.type).performClick();
		Activity items = Screens.opened(form);
		ListView list = (ListView) items.findViewById(R.id.list);
		Screens.until(() -> list.getAdapter().getCount() == 5);
		((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.check)).performClick();
		items.findViewById(R.id.ssp_bottom).performClick();
		Screens.returned(form, items);
		((EditText) form.findViewById(R.id.content)).append("，楼上装修到深夜");
		form.findViewById(R.id.ssp_bottom).performClick();
		// The form closes only after the submission succeeds, so its toast is checked after that.
		Screens.until(() -> form.isFinishing());
		assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());

		Activity history = HistoryRows.open(main, R.id.slide_wdts);
		HistoryRows.expect(history, "[待确认 暂无]");
		// The history does not reload by itself; tapping re2 below shows the advanced complaint.
		Screens.backend().housing.advance("complain", Integer.parseInt(HistoryRows.id(history, 0)), 1, "已受理，将与楼上住户沟通");
		history.findViewById(R.id.re2).performClick();
		HistoryRows.expect(history, "[待派工 刘建国-客服专员]");
		Activity detail = HistoryRows.detail(history, 0);
		assertEquals("待派工 噪音扰民，楼上装修到深夜 刘建国-客服专员", text(detail, R.id.state) + " " + text(detail, R.id.content) + " "
				+ text(detail, R.id.name));
		assertEquals("[已受理，将与楼上住户沟通]", HistoryRows.timeline(detail).toString());
	}
}
