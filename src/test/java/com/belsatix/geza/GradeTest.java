/*
 * Robolectric tests of the MainGrade screen against Host's local backend. A first open fetches the
 * grades, keeps the totals in the info preferences and the 17 grades in geza_grade, and lists a
 * profile row, a totals row, then each term header followed by its courses, newest term first. A
 * later open reads the database, and Host.answer swaps in a fixed reply to test unusual totals and
 * a refused reply.
 */
package com.belsatix.geza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Grades, against the seed's 17 grades of 20120001 (enrolled 2012-09-01, 160 credits required). */
@RunWith(RobolectricTestRunner.class)
public class GradeTest {

	@Before
	public void setUp() {
		Host.backend();
		Host.login();
	}

	@Test
	public void firstOpenFetchesTheGradesAndListsThemByTermNewestFirst() {
		// Counts NetworkDispatcher threads before opening, so the end of the test can check that
		// the screen's request queues were stopped.
		int queues = Host.dispatchers();
		ListView lv = open();
		SharedPreferences sp = Host.app().getSharedPreferences("info", 0);
		// passed grades only: GPA 3.2449, average 83.13, 49 of 160 credits
		assertEquals("3.24", sp.getString("gpa", ""));
		assertEquals("83", sp.getString("avgGrade", ""));
		assertEquals("49", sp.getString("credit", ""));
		assertEquals("160", sp.getString("creditTotle", ""));
		assertEquals("" + ChronoUnit.DAYS.between(LocalDate.of(2012, 9, 1), LocalDate.now()), sp.getString("studentDays", ""));
		// 49 of 160 credits: 49/160*100 = 30.625, shown to two places as 30.63.
		assertEquals("30.63", sp.getString("studentPercent", ""));
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(Host.app().getFilesDir() + "/geza.db3", null);
		assertEquals(17, DatabaseUtils.queryNumEntries(db, "geza_grade"));
		db.close();

		assertEquals("张三", text(lv, 0, R.id.list_grade_0_name));
		assertEquals(sp.getString("userProfession", null), text(lv, 0, R.id.list_grade_0_profession));
		assertEquals("49", text(lv, 1, R.id.list_grade_1_credit));
		assertEquals("3.24", text(lv, 1, R.id.list_grade_1_gpa));
		assertEquals("83", text(lv, 1, R.id.list_grade_1_average));
		// 201501 | 201406 | 201401 | 201306 and 201307 | 201301
		StringBuilder rows = new StringBuilder();
		// From row 2 on come five term headers and 17 grades, which with the two fixed rows makes
		// 24.
		for (int i = 2; i < lv.getAdapter().getCount(); i++) {
			rows.append(text(lv, i, R.id.list_grade_class)).append(',');
		}
		assertEquals("大三上学期,操作系统,计算机网络,大二下学期,离散数学,计算机组成原理,羽毛球,"
				+ "大二上学期,大学物理,数据结构,高等数学A(下)重修,电影鉴赏,"
				+ "大一下学期,高等数学A(下),大学英语(二),线性代数,小学期实训,"
				+ "大一上学期,高等数学A(上),大学英语(一),程序设计基础,大学生心理健康,", rows.toString());
		// the grade and avatar requests are done, and their queues stop
		Host.waitFor(() -> Host.dispatchers() <= queues);
	}

	@Test
	public void totalsWithOneOrNoDecimalsAreShownAsSent() {
		// A one-course reply whose totals have no second decimal; they must appear unchanged, not
		// padded, and the course follows its term header at row 3.
		Host.answer("{\"status\":\"success\",\"results\":{\"StudentGPA\":\"3.2\",\"StudentAvarage\":\"83\","
				+ "\"StudentCreditGot\":\"49\",\"StudentCreditTotle\":\"160\",\"StudentDays\":\"9\",\"StudentPercent\":\"30.63\","
				+ "\"StudentCourseData\":[{\"subject\":\"线性代数\",\"grade\":\"88\",\"time\":\"201306\",\"attr\":\"必修\",\"credit\":\"3\"}]}}", () -> {
			ListView lv = open();
			assertEquals("3.2", text(lv, 1, R.id.list_grade_1_gpa));
			assertEquals("83", text(lv, 1, R.id.list_grade_1_average));
			assertEquals("49", text(lv, 1, R.id.list_grade_1_credit));
			assertEquals("线性代数", text(lv, 3, R.id.list_grade_class));
		});
	}

	@Test
	public void aRefusedReplyShowsNoGradesAndTheNextOpenAsksAgain() {
		// An error status leaves only the profile and totals rows; the real backend is back for
		// the second open, which fetches the full 24 rows, so nothing from the refusal was kept.
		Host.answer("{\"status\":\"error\"}", () -> assertEquals(2, open().getAdapter().getCount()));
		assertEquals(24, open().getAdapter().getCount());
	}

	@Test
	public void totalsRowExplainsEachFigure() {
		ListView lv = open();
		View row = lv.getAdapter().getView(1, null, lv);
		// Each label in the totals row opens a dialog explaining that figure.
		row.findViewById(R.id.list_grade_1_lcredit).performClick();
		assertEquals("已修学分:49\n要求学分:160", message());
		row.findViewById(R.id.list_grade_1_lgpa).performClick();
		assertTrue(message().contains("绩点计算"));
		row.findViewById(R.id.list_grade_1_laverage).performClick();
		assertTrue(message().startsWith("平均分计算"));
	}

	@Test
	public void secondOpenReadsTheDatabase() {
		open();
		// shown at once, with no reply awaited; a refetch would add the 17 rows again
		MainGrade b = Host.open(MainGrade.class, new Intent(Host.app(), MainGrade.class));
		ListView lv = (ListView) b.findViewById(R.id.my_grade_listview);
		assertEquals(24, lv.getAdapter().getCount());
		assertEquals("3.24", text(lv, 1, R.id.list_grade_1_gpa));
	}

	private static ListView open() {
		MainGrade a = Host.open(MainGrade.class, new Intent(Host.app(), MainGrade.class));
		ListView lv = (ListView) a.findViewById(R.id.my_grade_listview);
		Host.waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	private static String text(ListView lv, int row, int id) {
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
