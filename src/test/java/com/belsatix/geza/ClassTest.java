/*
 * Robolectric tests of the MainClass schedule screen against Host's local backend, which each
 * setUp reseeds before logging the demo user in. The tests read the app's geza.db3 database and
 * its info preferences directly to check what the screen stored, and they count backend calls to
 * tell a fetch from a cache read. The open helpers treat a set list adapter as the end of loading,
 * and grid both checks the seven day columns and lists which course ids have views.
 */
package com.belsatix.geza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belsatix.datas.StaticDatas;
import com.belsatix.stub.Backend;
import com.belsatix.utils.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The course schedule, against the seed's 13 courses (ids 1000..1012). */
@RunWith(RobolectricTestRunner.class)
public class ClassTest {

	private Backend backend;
	private SQLiteDatabase db;
	private SharedPreferences sp;

	@Before
	public void setUp() {
		backend = Host.backend();
		Host.login();
		db = SQLiteDatabase.openOrCreateDatabase(Host.app().getFilesDir() + "/geza.db3", null);
		sp = Host.app().getSharedPreferences("info", 0);
	}

	@After
	public void tearDown() {
		db.close();
	}

	@Test
	public void firstOpenFetchesStoresAndShowsTheCurrentWeek() throws Exception {
		// Read before opening so that exactly one fetch can be checked.
		int calls = backend.calls();
		MainClass a = open((String) null);
		assertEquals(calls + 1, backend.calls());
		JSONArray courses = backend.data().getJSONArray("users").getJSONObject(0).getJSONArray("courses");
		Cursor c = db.rawQuery("select id, name, jian from geza_class order by id", null);
		assertEquals(13, c.getCount());
		// Rows come back in id order and match the seed's course array position by position, each
		// with the placeholder short name.
		for (int i = 0; c.moveToNext(); i++) {
			assertEquals(1000 + i, c.getInt(0));
			assertEquals(courses.getJSONObject(i).getString("className"), c.getString(1));
			assertEquals("未编辑简称", c.getString(2));
		}
		assertTrue(sp.getString("dataClass", "").contains("StudentCourses"));
		assertEquals("第" + StaticDatas.getWeek() + "周", ((TextView) a.findViewById(R.id.main_class_week)).getText());
		// The list holds every course whatever the week; only the grid filters by week.
		assertEquals(13, list(a).getAdapter().getCount());
		grid(a);
	}

	@Test
	public void oddAndEvenWeeksAndASecondOpenFromTheDatabase() {
		// week 9: 线性代数 (1-8) and 双周 形势与政策 out, 离散数学 (9-16) and 单周 物理实验 in
		MainClass a = open("9");
		assertEquals(Arrays.asList(1000, 1001, 1002, 1003, 1004, 1005, 1007, 1009, 1010, 1011, 1012), grid(a));
		assertEquals("第9周", ((TextView) a.findViewById(R.id.main_class_week)).getText());
		// Each course block uses its course id as its view id, so 1007 finds the block directly.
		a.findViewById(1007).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("离散数学", shadowOf(d).getTitle());
		assertTrue(shadowOf(d).getMessage().toString().startsWith("教室：一教103"));

		// week 2, from the cache: 电影鉴赏 (3-10), 离散数学 and 物理实验 out, 形势与政策 in
		int calls = backend.calls();
		MainClass b = open("2");
		// No new call: the second open builds its schedule from the rows the first open stored.
		assertEquals(calls, backend.calls());
		assertEquals(Arrays.asList(1000, 1001, 1002, 1003, 1004, 1006, 1008, 1009, 1010, 1012), grid(b));
		assertEquals(13, list(b).getAdapter().getCount());
	}

	/** Drawn for real: a course block shows its colour under its white name; an empty cell its lines. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void courseBlocksShowTheirColourAndEmptyCellsTheirLines() {
		MainClass a = open("9");
		Bitmap block = draw((View) a.findViewById(1002).getParent().getParent());
		// A point left of and above the centre, taken as the fill rather than the name text; the
		// name is white, so 1.05/(L+0.05) is its contrast with the fill, e.g. L 0.3 gives 3.0,
		// which just passes.
		int fill = block.getPixel(block.getWidth() / 5, block.getHeight() / 4);
		assertTrue(1.05 / (luminance(fill) + 0.05) >= 3);

		LinearLayout column = (LinearLayout) a.findViewById(R.id.my_class_column3);
		View empty = column.getChildAt(0);
		// Week 9 has no course in the first slot of column 3, so that child is a plain cell and
		// not a FrameLayout.
		assertFalse(empty instanceof FrameLayout);
		Bitmap cell = draw(empty);
		// The left edge carries a grid line while the middle stays the white background.
		assertFalse(cell.getPixel(0, cell.getHeight() / 2) == Color.WHITE);
		assertEquals(Color.WHITE, cell.getPixel(cell.getWidth() / 2, cell.getHeight() / 2));
	}

	@Test
	public void weekPickerReopensOnTheChosenWeek() {
		MainClass a = open((String) null);
		a.findViewById(R.id.main_class_week).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) d.findViewById(R.id.week_picker_picker)).setSeletion(4);
		press(d);
		// The screen finishes and starts itself again with the picked week in weekHui rather than
		// redrawing in place.
		assertTrue(a.isFinishing());
		Intent next = Host.next(a);
		assertEquals(MainClass.class.getName(), next.getComponent().getClassName());
		assertEquals("5", next.getStringExtra("weekHui"));
		assertEquals("第5周", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listRowEditsTheShortNameWithinTwoCharactersARow() {
		MainClass a = open("9");
		TextView block = (TextView) a.findViewById(1002);
		// Five characters are refused with a toast, and nothing is stored.
		edit(a, 2, "数据结构体");
		assertEquals("超出限定长度", ShadowToast.getTextOfLatestToast());
		assertEquals("未编辑简称", jian(1002));

		edit(a, 2, "数构基础");
		assertEquals("数构基础", jian(1002));
		assertEquals("数构基础", block.getText().toString());
		ListView lv = list(a);
		assertEquals("数构基础", ((TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.list_class_jian)).getText());

		// An empty name puts back the stored placeholder, and the block falls back to the full
		// course name.
		edit(a, 2, "");
		assertEquals("未编辑简称", jian(1002));
		assertEquals("数据结构", block.getText().toString());

		// 线性代数 is not on week 9's grid, and is stored all the same
		edit(a, 6, "线代");
		assertEquals("线代", jian(1006));
	}

	@Test
	public void refreshEmptiesTheCacheAndFetchesAgain() {
		MainClass a = open((String) null);
		a.findViewById(R.id.my_class_refresh).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog());
		// Refresh empties the table and blanks the cached reply before restarting without a week,
		// so the next open has to fetch.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "geza_class"));
		assertEquals("", sp.getString("dataClass", null));
		assertTrue(a.isFinishing());
		Intent next = Host.next(a);
		assertNull(next.getStringExtra("weekHui"));

		int calls = backend.calls();
		open(next);
		assertEquals(calls + 1, backend.calls());
		assertEquals(13, DatabaseUtils.queryNumEntries(db, "geza_class"));
	}

	@Test
	public void aNetworkErrorClosesTheLoadingDialog() {
		// With the backend stopped the fetch fails; waitFor idles until the error toast appears,
		// and by then the loading dialog must be closed.
		Host.offline(() -> {
			Host.open(MainClass.class, new Intent(Host.app(), MainClass.class));
			Host.waitFor(() -> "网络错误~".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}

	private MainClass open(String week) {
		Intent intent = new Intent(Host.app(), MainClass.class);
		// Without weekHui the screen uses the current week, which the first test checks against
		// StaticDatas.getWeek().
		if (week != null) {
			intent.putExtra("weekHui", week);
		}
		return open(intent);
	}

	private MainClass open(Intent intent) {
		MainClass a = Host.open(MainClass.class, intent);
		// Waits until the adapter is set, which these tests take as the end of loading.
		Host.waitFor(() -> list(a).getAdapter() != null);
		return a;
	}

	private static ListView list(MainClass a) {
		return (ListView) a.findViewById(R.id.my_class_listview);
	}

	/** Checks that each day column holds exactly 12 rows; gives the course ids on the grid. */
	private static List<Integer> grid(MainClass a) {
		int[] columns = { R.id.my_class_column1, R.id.my_class_column2, R.id.my_class_column3,
				R.id.my_class_column4, R.id.my_class_column5, R.id.my_class_column6, R.id.my_class_column7 };
		for (int id : columns) {
			LinearLayout column = (LinearLayout) a.findViewById(id);
			int rows = 0;
			for (int i = 0; i < column.getChildCount(); i++) {
				// Each slot is 180 px tall, so a block spanning two slots counts 2; for example,
				// children of 360, 180 and 1620 px add up to 12.
				rows += column.getChildAt(i).getLayoutParams().height / 180;
			}
			assertEquals(12, rows);
		}
		List<Integer> shown = new ArrayList<Integer>();
		// Probes all 13 seed ids; a course that is not on this week's grid has no view.
		for (int id = 1000; id <= 1012; id++) {
			if (a.findViewById(id) != null) {
				shown.add(id);
			}
		}
		return shown;
	}

	/** The view drawn on the screen's white background. */
	private static Bitmap draw(View view) {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		// Painted white first, so transparent parts of the view read as the screen's background.
		canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return b;
	}

	/** Relative luminance, as contrast ratios use it. */
	private static double luminance(int color) {
		double l = 0;
		double[] weights = { 0.2126, 0.7152, 0.0722 };
		int[] channels = { Color.red(color), Color.green(color), Color.blue(color) };
		for (int i = 0; i < 3; i++) {
			double c = channels[i] / 255.0;
			// Each sRGB channel is linearised and weighted; white gives 1.0 and black gives 0.
			l += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
		}
		return l;
	}

	private static void edit(MainClass a, int row, String text) {
		ListView lv = list(a);
		// A fresh row view, passed to performItemClick so the list's click listener gets the same
		// arguments as a tap would give.
		View view = lv.getAdapter().getView(row, null, lv);
		lv.performItemClick(view, row, row);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.dialog_edit_text)).setText(text);
		press(d);
	}

	/** Presses the dialog's positive button and runs its listener. */
	private static void press(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper, such as a toast or a restart.
		ShadowLooper.idleMainLooper();
	}

	private String jian(int id) {
		return DatabaseUtils.stringForQuery(db, "select jian from geza_class where id=?", new String[] { "" + id });
	}
}
