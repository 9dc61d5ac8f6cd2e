/*
 * Robolectric tests of the talk list, the collected-talk list and one talk's page, after a login
 * in setUp. Both list screens show a fragment list of DataRecruit items, in which a day header is
 * an item with an empty id. rows() renders the adapter as ids, with - for headers, so a whole list
 * compares as one string. Seed times are relative to today, so expected dates are built from
 * LocalDate.now(). Switching to past talks replaces the fragment's ListView, and list() waits for
 * the new instance.
 */
package com.belsatix.geza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belsatix.datas.DataRecruit;
import com.belsatix.datas.StaticDatas;
import com.belsatix.stub.Backend;
import com.tencent.tauth.Tencent;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The talk lists (seed talks 5, 6 today, 7..10 later, 1..4 past; 2, 5, 7 collected) and a talk's page. */
@RunWith(RobolectricTestRunner.class)
public class RecruitTest {

	private Backend backend;

	@Before
	public void setUp() {
		backend = Host.backend();
		Host.login();
	}

	@Test
	public void recruitListsUpcomingTalksByDayThenPastOnesAndATapOpensTheTalk() {
		MainRecruit a = Host.open(MainRecruit.class, null);
		ListView lv = list(a, null);
		// Today's 5 and 6 share one header; 7, then 8 and 9, then 10 each fall on a later day of
		// their own.
		assertEquals("-,5,6,-,7,-,8,9,-,10", rows(lv));
		// Today's header shows a fixed label rather than a date; later headers use
		// StaticDatas.changeTimeFormat.
		assertEquals("今日招聘", header(lv, 0));
		String later = LocalDate.now().plusDays(2) + " 14:00:00";
		// Index 3 is talk 7, two days ahead at 14:00.
		assertEquals(later, item(lv, 3).getrTime());
		assertEquals(StaticDatas.changeTimeFormat(later), header(lv, 3));

		// Position 1 is talk 5, the first row under today's header; this list has no pull header,
		// so position and adapter index agree.
		lv.performItemClick(null, 1, 1);
		Intent i = Host.next(a);
		assertEquals(RecruitContent.class.getName(), i.getComponent().getClassName());
		assertEquals("5", i.getStringExtra("id"));
		assertEquals("星河科技秋招宣讲会", i.getStringExtra("title"));
		assertEquals(LocalDate.now() + " 14:00:00", i.getStringExtra("time"));
		assertEquals("图书馆报告厅", i.getStringExtra("place"));

		a.findViewById(R.id.my_recruit_had).performClick();
		// Passing the old list makes list() wait for the replacement rather than return the
		// upcoming list.
		lv = list(a, lv);
		// Past talks come newest first: 4 yesterday, then 3 and 2 on one day, then 1.
		assertEquals("-,4,-,3,2,-,1", rows(lv));
		assertEquals(StaticDatas.changeTimeFormat(LocalDate.now().minusDays(1) + " 15:30:00"), header(lv, 0));
		// The selected tab gets a red background.
		assertEquals(a.getResources().getColor(R.color.red),
				((ColorDrawable) a.findViewById(R.id.my_recruit_had).getBackground()).getColor());
	}

	@Test
	public void collectedTalksAreTheUsersOwnUpcomingThenPast() {
		MainRecruitCollect a = Host.open(MainRecruitCollect.class, null);
		ListView lv = list(a, null);
		// Each collected talk gets its own day header, and the two tabs split them by date.
		assertEquals("-,5,-,7", rows(lv));
		a.findViewById(R.id.my_recruit_collect_had).performClick();
		assertEquals("-,2", rows(list(a, lv)));
	}

	@Test
	public void talkPageShowsTheTalkTogglesCollectAndSharesToQzone() throws Exception {
		RecruitContent a = Host.open(RecruitContent.class, new Intent(Host.app(), RecruitContent.class).putExtra("id", "5")
				.putExtra("title", "星河科技秋招宣讲会").putExtra("time", "2026-12-17 14:00:00").putExtra("place", "图书馆报告厅"));
		assertEquals("星河科技秋招宣讲会", ((TextView) a.findViewById(R.id.recruit_content_name)).getText().toString());
		// The page loads the talk's page by id in its WebView.
		assertEquals("https://recruit.example/credit/5", shadowOf((WebView) a.findViewById(R.id.recruit_content_webview)).getLastLoadedUrl());
		ImageButton star = (ImageButton) a.findViewById(R.id.recruit_content_collect);
		Host.toggleTwice(star, R.drawable.collect_white, R.drawable.collect_add_white, "recruitCollect", "5");

		// lastTarget is static, so it is cleared first; the check then proves this share set it.
		Tencent.lastTarget = null;
		a.findViewById(R.id.recruit_content_share).performClick();
		// Item 3 of the share dialog shares to Qzone with the talk's URL and title.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("qzone", Tencent.lastTarget);
		assertEquals("https://recruit.example/credit/5", Tencent.lastShare.getString("targetUrl"));
		assertEquals("星河科技秋招宣讲会", Tencent.lastShare.getString("title"));
	}

	/** The fragment's list once a new one (not old) has its adapter. */
	private static ListView list(Activity a, ListView old) {
		Host.waitFor(() -> {
			ListView lv = (ListView) a.findViewById(R.id.fragment_recruit_listview);
			// While the fragment is replaced the view can be missing or still be the old list, so
			// all three conditions must hold.
			return lv != null && lv != old && lv.getAdapter() != null;
		});
		return (ListView) a.findViewById(R.id.fragment_recruit_listview);
	}

	private static DataRecruit item(ListView lv, int i) {
		return (DataRecruit) lv.getAdapter().getItem(i);
	}

	/** Talk ids in list order, "-" for a day header. */
	private static String rows(ListView lv) {
		StringBuilder res = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			String id = item(lv, i).getId();
			// A header row has an empty id and prints as -.
			res.append(i == 0 ? "" : ",").append(id.isEmpty() ? "-" : id);
		}
		return res.toString();
	}

	private static String header(ListView lv, int i) {
		// Builds the row view afresh to read its text, independent of what is on screen.
		View v = lv.getAdapter().getView(i, null, lv);
		return ((TextView) v.findViewById(R.id.list_recruit_data_text)).getText().toString();
	}
}
