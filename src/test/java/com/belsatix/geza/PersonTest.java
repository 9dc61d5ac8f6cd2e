/*
 * Robolectric tests of the personal centre opened from Main and of the list of the user's own
 * posters, after a login in setUp. opens() clicks a view and returns the class of the activity
 * that click starts. Logging out from the centre must reach the same end state as Main's logout:
 * empty preferences, no geza tables and Login opened. Both the centre and Main must also be
 * finishing.
 */
package com.belsatix.geza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belsatix.stub.Backend;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The personal centre and the user's posters. */
@RunWith(RobolectricTestRunner.class)
public class PersonTest {

	private Backend backend;
	private Intent main;

	@Before
	public void setUp() {
		backend = Host.backend();
		main = Host.login();
	}

	private static String opens(Activity a, int id) {
		a.findViewById(id).performClick();
		// Host.next gives the intent the activity started last; only its target class is returned.
		return Host.next(a).getComponent().getClassName();
	}

	@Test
	public void centreOpensItsListsAndLogsOutClosingMain() {
		Main m = Host.open(Main.class, main);
		m.findViewById(R.id.main_top_persion).performClick();
		// The top person button acts after a one-second animation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		PersonIndex p = Host.open(PersonIndex.class, Host.next(m));
		// The centre shows the real name stored at login.
		assertEquals("张三", ((TextView) p.findViewById(R.id.person_index_name)).getText().toString());
		assertEquals(MainEvent.class.getName(), opens(p, R.id.person_index_huodong));
		assertEquals(MainNoticeCollect.class.getName(), opens(p, R.id.person_index_collect_notice));
		assertEquals(MainRecruitCollect.class.getName(), opens(p, R.id.person_index_collect_recruit));

		p.findViewById(R.id.person_index_exit).performClick();
		// The confirm dialog's positive button triggers logout; idling the main looper runs what
		// it posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(p.getSharedPreferences("info", 0).getAll().isEmpty());
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(p.getFilesDir() + "/geza.db3", null);
		assertEquals(0, DatabaseUtils.longForQuery(db, "select count(*) from sqlite_master where name like 'geza_%'", null));
		db.close();
		assertEquals(Login.class.getName(), Host.next(p).getComponent().getClassName());
		assertTrue(p.isFinishing());
		// Logging out from the centre must finish Main too, so no logged-in screen stays behind
		// Login.
		assertTrue(m.isFinishing());
	}

	@Test
	public void myPostersShowTheirReviewState() throws Exception {
		final ListView list = (ListView) Host.open(MainEvent.class, null).findViewById(R.id.my_event_listview);
		// The list fills asynchronously; a set adapter marks it as loaded.
		Host.waitFor(() -> list.getAdapter() != null);
		ListAdapter adapter = list.getAdapter();
		// Indexed by a poster's status: 0, 1 and 2 map to these labels in order.
		String[] states = { "审核中", "审核通过", "审核未通过" };
		JSONArray posters = backend.data().getJSONArray("posters");
		int row = 0;
		for (int i = 0; i < posters.length(); i++) {
			JSONObject q = posters.getJSONObject(i);
			// Only the demo user's posters are expected, in seed order; row counts them as adapter
			// positions.
			if (q.getString("userNum").equals("20120001")) {
				android.view.View v = adapter.getView(row++, null, list);
				assertEquals(q.getString("name"), ((TextView) v.findViewById(R.id.list_my_event_name)).getText().toString());
				assertEquals(states[q.getInt("status")],
						((TextView) v.findViewById(R.id.list_my_event_status)).getText().toString());
			}
		}
		// Three seed posters belong to the user, and the adapter must hold no others.
		assertEquals(3, row);
		assertEquals(3, adapter.getCount());
	}
}
