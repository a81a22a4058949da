/*
 * Drives the repair form through its picker screens and the photo flow, then checks the result in
 * the repair history. takePhoto follows the camera path one shot at a time: picker, camera intent,
 * written file, result, and the form resumed. Photos chosen are kept in Bimp's static lists, which
 * reset clears before each test. The test backend plays the staff, moving repairs through states
 * and adding parts used. The screen's tabs must be tapped again to show the changes.
 */
package cn.callatro.jmk.activity.wuye;

import static cn.callatro.jmk.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import cn.callatro.jmk.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.activity.function.PostScreens;
import cn.callatro.jmk.adapter.SSP_Pic_GridAdapter;
import cn.callatro.jmk.fragments.HousingTab;
import cn.callatro.jmk.pic.Bimp;
import server.Housing;

@RunWith(AppTestRunner.class)
public class RepairTest {

	@Before
	public void reset() {
		// Bimp's lists outlive a test, so without this, photos from an earlier test would add to
		// the counts checked here.
		PostScreens.reset();
	}

	@Test
	public void filesARepairWithItemsSlotAndPhotosThenSeesItInTheHistory() throws Exception {
		Activity main = HousingTab.open("13900090301", "bx1234", "报修九一");
		HousingTab.tap(main, 0);
		// The form's controller lets the test stop and resume it as if the camera covered it.
		ActivityController<Activity> form = HousingTab.started();
		Activity repair = form.get();
		repair.findViewById(R.id.type).performClick();
		Activity items = Screens.opened(repair);
		ListView list = (ListView) items.findViewById(R.id.list);
		Screens.until(() -> list.getAdapter().getCount() == 5);
		((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.check)).performClick();
		items.findViewById(R.id.ssp_bottom).performClick();
		Screens.returned(repair, items);
		repair.findViewById(R.id.time).performClick();
		Activity slots = Screens.opened(repair);
		Screens.pick(slots, 0);
		long start = shadowOf(slots).getResultIntent().getLongExtra("LEFT", 0);
		Screens.returned(repair, slots);
		for (int i = 0; i < 3; i++)
			takePhoto(form);
		// Photos reach Bimp.bmp after the form resumes, so the test waits for all three.
		Screens.until(() -> Bimp.bmp.size() == 3);
		((GridView) repair.findViewById(R.id.pic)).performItemClick(null, 2, 2);
		Activity preview = Screens.next();
		assertEquals("3/3", text(preview, R.id.text));
		preview.findViewById(R.id.photo_bt_del).performClick();
		// Cycling the form's lifecycle makes it rebuild its grid; three cells remain, and the
		// detail later holds two photos.
		form.pause().stop().restart().start().resume();
		Screens.until(() -> ((GridView) repair.findViewById(R.id.pic)).getAdapter().getCount() == 3);
		repair.findViewById(R.id.ssp_bottom).performClick();
		Screens.until(() -> repair.isFinishing());
		assertEquals("报修成功", ShadowToast.getTextOfLatestToast());

		Activity history = HistoryRows.open(main, R.id.slide_wdbx);
		HistoryRows.expect(history, "[待确认 暂无]");
		Activity detail = HistoryRows.detail(history, 0);
		assertEquals("待确认 水管漏水", text(detail, R.id.state) + " " + text(detail, R.id.content));
		// Formatted in the test's default time zone, as the expected value must match the screen's
		// text.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(start), text(detail, R.id.yytime));
		GridView photos = (GridView) detail.findViewById(R.id.gridview);
		assertEquals(2, photos.getAdapter().getCount());
		photos.getAdapter().getView(1, null, photos).performClick();
		assertEquals("2/2", text(Screens.next(), R.id.text));
	}

	@Test
	public void staffProgressShowsUnderItsStatusWithHandlerTimelineAndBill() throws Exception {
		Activity main = HousingTab.open("13900090401", "bx2345", "报修九二");
		Activity filedFrom = HistoryRows.open(main, R.id.slide_wdbx);
		// Filing from the history screen's baoxiu button; afterward that history screen finishes,
		// so a new one is opened.
		filedFrom.findViewById(R.id.baoxiu).performClick();
		Activity repair = Screens.opened(filedFrom);
		((EditText) repair.findViewById(R.id.content)).setText("卫生间水龙头漏水");
		repair.findViewById(R.id.ssp_bottom).performClick();
		Screens.until(() -> repair.isFinishing());
		Screens.returned(filedFrom, repair);
		assertTrue(filedFrom.isFinishing());
		Activity history = HistoryRows.open(main, R.id.slide_wdbx);
		HistoryRows.expect(history, "[待确认 暂无]");

		int id = Integer.parseInt(HistoryRows.id(history, 0));
		Housing staff = Screens.backend().housing;
		// State 1, then 2, each with a message the timeline later shows, newest first.
		staff.advance("repair", id, 1, "物业已受理");
		staff.advance("repair", id, 2, "已派何师傅上门维修");
		// Two faucets used become the bill total shown on the detail.
		staff.consume(id, "水龙头", 2);
		history.findViewById(R.id.re3).performClick();
		HistoryRows.expect(history, "[待维修 何师傅-水电工]");
		// The re1 tab has no rows for a repair in this state; going back to re3 must list it
		// again.
		history.findViewById(R.id.re1).performClick();
		HistoryRows.expect(history, "[]");
		history.findViewById(R.id.re3).performClick();
		HistoryRows.expect(history, "[待维修 何师傅-水电工]");
		Activity detail = HistoryRows.detail(history, 0);
		assertEquals("待维修 何师傅-水电工 13700090002 71.00", text(detail, R.id.state) + " " + text(detail, R.id.name) + " "
				+ text(detail, R.id.tel) + " " + text(detail, R.id.total));
		assertEquals("[已派何师傅上门维修, 物业已受理]", HistoryRows.timeline(detail).toString());
	}

	@Test
	public void aPullDownWithoutNetworkStopsRefreshing() {
		Activity main = HousingTab.open("13900090102", "bx4567", "报修九四");
		Activity history = HistoryRows.open(main, R.id.slide_wdbx);
		PullToRefreshListView pull = (PullToRefreshListView) history.findViewById(R.id.pull_refresh_list);
		// This mode shows the first load has finished, so the pull below is the only request in
		// flight.
		Screens.until(() -> pull.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
		Screens.offline(true);
		// Puts the list into its refreshing state; the listener is then called directly, so only
		// the failed offline request can end it.
		pull.setRefreshing(false);
		PullToRefreshBase.OnRefreshListener2<ListView> listener = ReflectionHelpers.getField(pull, "mOnRefreshListener2");
		listener.onPullDownToRefresh(pull);
		Screens.idle();
		Screens.offline(false);
		assertFalse(pull.isRefreshing());
	}

	@Test
	public void aRepairNeedsADescriptionAndTakesAtMostSixPhotos() throws Exception {
		Activity main = HousingTab.open("13900090302", "bx3456", "报修九三");
		HousingTab.tap(main, 0);
		ActivityController<Activity> form = HousingTab.started();
		for (int i = 0; i < 6; i++)
			takePhoto(form);
		// Bimp.max reaching 6 shows all six shots were taken in.
		Screens.until(() -> Bimp.max == 6);
		form.get().findViewById(R.id.camera).performClick();
		// A seventh tap on the camera is refused with a toast, not opened.
		assertEquals("最多6张图片", ShadowToast.getTextOfLatestToast());
		form.get().findViewById(R.id.ssp_bottom).performClick();
		// Submitting with six photos but no description is refused, and the form stays open.
		assertEquals("请输入报修内容", ShadowToast.getTextOfLatestToast());
		assertFalse(form.get().isFinishing());
	}

	/** Opens the photo picker from the form, takes a picture with the camera, and comes back to the form. */
	private static void takePhoto(ActivityController<Activity> form) throws Exception {
		form.get().findViewById(R.id.camera).performClick();
		// The form is paused and stopped as if covered by the picker, and restarted at the end.
		form.pause().stop();
		Activity picker = Screens.next();
		GridView grid = (GridView) picker.findViewById(R.id.pic_select);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.img).performClick();
		// The camera is started for a result; clearing the started list keeps Screens.next from
		// returning it later.
		Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The JPEG is written where the app's grid adapter expects the camera's file, before the
		// result arrives.
		try (FileOutputStream out = new FileOutputStream(SSP_Pic_GridAdapter.path)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// RESULT_OK with no data tells the picker to read that file.
		shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
		Screens.idle();
		form.restart().start().resume();
		Screens.idle();
	}
}
