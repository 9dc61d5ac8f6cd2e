/*
 * Robolectric tests of Main, the home screen, using the intent that the login in setUp produces.
 * They cover the poster strip and its preference cache, and the refresh button that restarts Main.
 * They also cover the update link, logout, the back key and the animated top buttons. A poster's
 * view id is 2000 plus its id, and the tests find posters that way.
 */
package com.belsatix.geza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belsatix.stub.Backend;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home screen. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private Backend backend;
	private Intent mainIntent;

	@Before
	public void setUp() {
		backend = Host.backend();
		mainIntent = Host.login();
	}

	/**
	 * Every value these tests check lives in the private "info" preferences file.
	 */
	private SharedPreferences sp() {
		return Host.app().getSharedPreferences("info", Context.MODE_PRIVATE);
	}

	private Main loadedMain(Intent intent) {
		final Main main = Host.open(Main.class, intent);
		final ViewGroup parent = (ViewGroup) main.findViewById(R.id.main_bottom_image_parent);
		// Posters load asynchronously; four children in the bottom strip marks the load as
		// finished, matching the four approved posters checked below.
		Host.waitFor(() -> parent.getChildCount() == 4);
		return main;
	}

	@Test
	public void approvedPostersAreShownCachedAndOpenTheirDetail() {
		Main main = loadedMain(mainIntent);
		// Posters 1, 2, 3 and 6 must have views (ids 2001, 2002, 2003, 2006), while 4 and 5 must
		// not.
		for (int id : new int[] { 1, 2, 3, 6 }) {
			assertNotNull(main.findViewById(id + 2000));
		}
		assertNull(main.findViewById(2004));
		assertNull(main.findViewById(2005));
		// The fetched posters are cached as text under mainImages.
		assertTrue(sp().getString("mainImages", "").contains("编程马拉松报名"));

		// View 2002 is poster 2; its name, content, image file and id travel as string extras to
		// HaibaoContent.
		main.findViewById(2002).performClick();
		Intent detail = Host.next(main);
		assertEquals(HaibaoContent.class.getName(), detail.getComponent().getClassName());
		assertEquals("编程马拉松报名", detail.getStringExtra("name"));
		assertEquals("24小时组队开发，周末在图书馆报告厅。", detail.getStringExtra("content"));
		assertEquals("haibao2.jpg", detail.getStringExtra("url"));
		assertEquals("2", detail.getStringExtra("id"));
	}

	@Test
	public void cacheSparesTheFetchUntilRefresh() {
		loadedMain(mainIntent);
		int calls = backend.calls();
		Main cached = loadedMain(mainIntent);
		// The second Main finds mainImages already stored, so the call count must not rise.
		assertEquals(calls, backend.calls());

		cached.findViewById(R.id.main_bottom_refresh).performClick();
		// Refresh finishes this Main and starts a new one carrying refresh "true", which must
		// cause exactly one more fetch.
		assertTrue(cached.isFinishing());
		Intent refresh = Host.next(cached);
		assertEquals("true", refresh.getStringExtra("refresh"));
		loadedMain(refresh);
		assertEquals(calls + 1, backend.calls());
	}

	@Test
	public void newerVersionShowsTheUpdateLink() {
		// After login versionInfo is "1.0", so the link stays hidden; storing "2.0" below makes a
		// new Main show it.
		assertEquals(View.INVISIBLE, Host.open(Main.class, mainIntent).findViewById(R.id.main_update).getVisibility());
		sp().edit().putString("versionInfo", "2.0").commit();
		Main main = Host.open(Main.class, mainIntent);
		View update = main.findViewById(R.id.main_update);
		assertEquals(View.VISIBLE, update.getVisibility());
		update.performClick();
		Intent view = Host.next(main);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The link opens a VIEW intent on the stored downloadUrl.
		assertEquals(sp().getString("downloadUrl", ""), view.getDataString());
	}

	@Test
	public void logoutClearsTheUserAndTablesAndOpensLogin() {
		Main main = loadedMain(mainIntent);
		main.findViewById(R.id.main_login).performClick();
		// The confirm dialog's positive button performs the logout; idling the looper runs the
		// work it posts before the checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(sp().getAll().isEmpty());
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(Host.app().getFilesDir() + "/geza.db3", null);
		// No table whose name starts with geza_ may remain in the database file.
		assertEquals(0, db.rawQuery("select * from sqlite_master where name like 'geza_%'", null).getCount());
		db.close();
		assertEquals(Login.class.getName(), Host.next(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void backAsksOnceAndTopButtonsActAfterTheirAnimation() {
		Main main = Host.open(Main.class, mainIntent);
		// one press only: a second one within 2 s ends the JVM
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // closes the static 2 s window

		main.findViewById(R.id.main_top_chang).performClick();
		// The top buttons act only after their animation, so the looper is advanced one second
		// before the toast or the next intent is checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("此功能在下一版本开放~~", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.main_top_grade).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(MainGrade.class.getName(), Host.next(main).getComponent().getClassName());
	}
}
