/*
 * Drives the housing tab through HousingTab and Screens, covering an owner's house summary and
 * resident list, and removing a tenant through a confirm popup. It also covers inviting a family
 * member and refusing a second invite, and the controls hidden from a family member. Further tests
 * cover the verification form of a user with no house and what the backend received, the side
 * menu's house bindings, and the parcels screen across tab taps and recreation. The private
 * helpers open the residents screen, read its rows as "name role" strings and send the invite
 * form. Each helper waits with Screens.until because lists and toasts appear only after their
 * loads finish.
 */
package cn.callatro.jmk.fragments;

import static cn.callatro.jmk.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import cn.callatro.jmk.AppTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.callatro.jmk.R;
import cn.callatro.jmk.Screens;
import cn.callatro.jmk.activity.anju.KuaiDiActivity;
import cn.callatro.jmk.utils.MyApplication;

@RunWith(AppTestRunner.class)
public class HousingTest {

	@Test
	public void ownerSeesTheHouseAndRemovesTheTenant() {
		Activity main = HousingTab.open("13900090101", "aj1234", "安居九一");
		// The four parts are joined with spaces: the house address, the user's role, and the count
		// of other residents, 2 here.
		assertEquals("翠苑一区 11幢 1单元 101 业主 2", text(main, R.id.xiaoqu) + " " + text(main, R.id.shenfen) + " " + text(main, R.id.qitazhuhu));
		Activity residents = residents(main);
		assertEquals("[赵强 业主, 钱红 租户, 孙丽 家人]", rows(residents).toString());
		ListView list = (ListView) residents.findViewById(R.id.list);
		// Row 1 is the tenant in the order asserted above; its remove control opens a popup window
		// rather than a dialog, so the test reaches the ok button through the application shadow.
		list.getAdapter().getView(1, null, list).findViewById(R.id.qingchu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok).performClick();
		// The removal has gone through once the list drops from three rows to two.
		Screens.until(() -> list.getAdapter().getCount() == 2);
		assertEquals("请出成功", ShadowToast.getTextOfLatestToast());
		residents.findViewById(R.id.back).performClick();
		// Coming back to the tab refreshes the count of other residents, from 2 to 1.
		Screens.returned(main, residents);
		assertEquals("1", text(main, R.id.qitazhuhu));
		assertEquals("[赵强 业主, 孙丽 家人]", rows(residents(main)).toString());
	}

	@Test
	public void ownerInvitesAFamilyMemberOnce() {
		Activity main = HousingTab.open("13900090201", "aj2345", "安居九二");
		invite(main, "林芳", "13900090202");
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[周明 业主, 林芳 家人]", rows(residents(main)).toString());
		// The same name and phone a second time must be refused, and the invite screen must stay
		// open.
		Activity again = invite(main, "林芳", "13900090202");
		assertEquals("请不要重复邀请", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}

	@Test
	public void aFamilyMemberCannotInviteOrRemoveResidents() {
		Activity main = HousingTab.open("13900090103", "aj3456", "安居九三");
		assertEquals("家人", text(main, R.id.shenfen));
		// INVISIBLE rather than GONE, so the button still takes its place in the layout.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.inviteButton).getVisibility());
		Activity residents = residents(main);
		ListView list = (ListView) residents.findViewById(R.id.list);
		// Every row's remove control must be GONE for a family member, checked on rows built
		// straight from the adapter.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			assertEquals(View.GONE, list.getAdapter().getView(i, null, list).findViewById(R.id.qingchu).getVisibility());
	}

	@Test
	public void aUserWithoutAHouseAsksToBeVerified() {
		MyApplication.user = null;
		Activity main = Screens.inCommunity("13900090901", "rz1234", "认证九一");
		main.findViewById(R.id.aj).performClick();
		Screens.idle();
		// Position 0 is the repair entry; with no house it shows a dialog whose positive button
		// opens the verification form.
		HousingTab.tap(main, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Activity form = Screens.next();
		// The form arrives with the user's phone and community already filled in.
		assertEquals("13900090901 翠苑一区", text(form, R.id.tel) + " " + text(form, R.id.village));
		String[] values = { "黄蓉", "9幢", "2单元", "7", "702", "新搬来" };
		// values and fields are parallel arrays: values[i] is typed into fields[i], so both must
		// keep the same order and length.
		int[] fields = { R.id.name, R.id.loudong, R.id.unit, R.id.louceng, R.id.fanghao, R.id.beizhu };
		for (int i = 0; i < fields.length; i++)
			((EditText) form.findViewById(fields[i])).setText(values[i]);
		form.findViewById(R.id.ssp_bottom).performClick();
		// The form finishes only after the request is accepted, which is when the toast below is
		// shown.
		Screens.until(() -> form.isFinishing());
		assertEquals("您的申请正在受理，请耐心等待！", ShadowToast.getTextOfLatestToast());
		// optString gives an empty string for a missing key, so an absent field shows as an empty
		// slot in the joined text instead of throwing.
		JSONObject sent = Screens.backend().housing.lastVerification("13900090901");
		assertEquals("黄蓉 翠苑一区 9幢 2单元 7 702", sent.optString("TrueName") + " " + sent.optString("VillageName") + " "
				+ sent.optString("BuildingName") + " " + sent.optString("UnitName") + " " + sent.optString("Floor") + " "
				+ sent.optString("HouseNum"));
	}

	@Test
	public void theSideMenuListsHouseBindings() {
		MyApplication.user = null;
		Activity main = Screens.loggedIn("13900090911", "fw1234", "房屋九一");
		// Drops the activities started during login so that the next started screen is the one the
		// side menu opens.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		main.findViewById(R.id.slide_fwbd).performClick();
		Activity houses = Screens.next();
		// subList(2, 6) skips the first two texts on the screen and takes address and role for
		// each of the two bindings.
		assertEquals(Arrays.asList("太原市老军营小区盛伟大厦11层F座", "业主", "太原市老军营小区盛伟大厦11层F座", "租客"),
				Screens.texts(houses).subList(2, 6));
	}

	@Test
	public void parcelsSwitchBetweenWaitingAndCollected() {
		// Called only to set up the backend; the parcels screen is then launched directly, with no
		// login.
		Screens.backend();
		Activity parcels = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), KuaiDiActivity.class));
		assertTrue(Screens.texts(parcels).contains("暂无待领取的快递"));
		parcels.findViewById(R.id.tab1).performClick();
		Screens.idle();
		assertFalse(Screens.texts(parcels).contains("暂无待领取的快递"));
		// After tab1 the empty-waiting message is gone and the llllll view shows; a tap on rela
		// hides that view again.
		assertTrue(parcels.findViewById(R.id.llllll).isShown());
		parcels.findViewById(R.id.rela).performClick();
		assertFalse(parcels.findViewById(R.id.llllll).isShown());
	}

	@Test
	public void parcelsShowOneListAfterTheScreenIsRecreated() {
		Screens.backend();
		ActivityController<KuaiDiActivity> parcels = Robolectric.buildActivity(KuaiDiActivity.class).setup();
		parcels.recreate();
		Screens.idle();
		// The empty message must appear exactly once after recreate, so the recreated screen must
		// not show a second list beside the first.
		assertEquals(1, Collections.frequency(Screens.texts(parcels.get()), "暂无待领取的快递"));
	}

	/** The residents screen that the housing tab opens, once its list is loaded. */
	private static Activity residents(Activity main) {
		main.findViewById(R.id.zuhuButton).performClick();
		Activity residents = Screens.opened(main);
		ListView list = (ListView) residents.findViewById(R.id.list);
		Screens.until(() -> list.getAdapter() != null);
		return residents;
	}

	/**
	 * Builds each row from the adapter with no recycled view, so rows off the screen are read too.
	 */
	private static List<String> rows(Activity residents) {
		ListView list = (ListView) residents.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.name) + " " + text(row, R.id.shenfen));
		}
		return rows;
	}

	/** Fills the invite screen of the housing tab for a family member and sends it; that screen. */
	private static Activity invite(Activity main, String name, String phone) {
		main.findViewById(R.id.inviteButton).performClick();
		Activity invite = Screens.next();
		((EditText) invite.findViewById(R.id.nameEdit)).setText(name);
		((EditText) invite.findViewById(R.id.telEdit)).setText(phone);
		// Clearing old toasts makes the wait below end on this invite's toast rather than one left
		// from an earlier call.
		ShadowToast.reset();
		invite.findViewById(R.id.okButton).performClick();
		Screens.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return invite;
	}
}
