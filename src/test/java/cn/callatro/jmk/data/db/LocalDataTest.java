/*
 * Checks the two local community stores through their shared instances. The bound store lists
 * communities newest first and is replaced whole on a sync. The recent store keeps one row per
 * community and user. Each test empties its store first, so earlier rows cannot affect the counts.
 */
package cn.callatro.jmk.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import cn.callatro.jmk.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.callatro.jmk.data.columns.VillageColumns;

@RunWith(AppTestRunner.class)
public class LocalDataTest {

	private static VillageColumns village(long id, String name, long addTime) {
		VillageColumns v = new VillageColumns();
		v.Id = id;
		v.VName = name;
		// SQId is built from the id, so id 1 gives SQ1, which the first test reads back.
		v.SQId = "SQ" + id;
		v.AddTime = addTime;
		return v;
	}

	@Test
	public void boundVillagesAreReadBackNewestFirstAndReplacedOnSync() {
		Context context = RuntimeEnvironment.getApplication();
		VillageBindManager bind = VillageBindManager.getInstance(context);
		bind.deleteAll();
		assertTrue(bind.insertList(Arrays.asList(village(1, "东湖小区", 100), village(2, "西湖小区", 200))));
		List<VillageColumns> bound = bind.queryAll();
		assertEquals(2, bound.size());
		// Ordered by AddTime, so 200 comes before 100 even though it was inserted second.
		assertEquals("西湖小区", bound.get(0).VName);
		assertEquals("SQ1", bound.get(1).SQId);

		// A sync is a deleteAll followed by insertList; afterward only community 3 remains.
		bind.deleteAll();
		bind.insertList(Arrays.asList(village(3, "南湖小区", 300)));
		assertEquals(1, bind.queryAll().size());
		assertEquals(3, bind.queryOne(3).Id);
	}

	@Test
	public void recentVillagesKeepOneRowPerVillageAndTheLaterVisit() {
		Context context = RuntimeEnvironment.getApplication();
		VillageHistoryManager history = VillageHistoryManager.getInstance(context);
		history.deleteAll();
		VillageColumns first = village(7, "北湖小区", 100);
		first.Yid = "u1";
		history.updateOne(first);
		VillageColumns again = village(7, "北湖小区", 500);
		again.Yid = "u1";
		// Three visits to community 7 with times 100, 500 and 50 leave one row holding 500, so an
		// older visit never overwrites a later one.
		history.updateOne(again);
		VillageColumns older = village(7, "北湖小区", 50);
		older.Yid = "u1";
		history.updateOne(older);
		List<VillageColumns> recent = history.queryAll(5, "u1");
		assertEquals(1, recent.size());
		assertEquals(500, recent.get(0).AddTime);
		// Rows belong to the user yid they were saved with; another user sees none.
		assertEquals(0, history.queryAll(5, "u2").size());
	}
}
