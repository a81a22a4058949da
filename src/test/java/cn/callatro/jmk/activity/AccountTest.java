package cn.callatro.jmk.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.callatro.jmk.Screens;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void loginOpensTheMainScreen() {
		Activity main = Screens.loggedIn("13800000001", "abc123", "张三");
		assertTrue(Screens.describe(main), main instanceof MainActivity);
	}
}
