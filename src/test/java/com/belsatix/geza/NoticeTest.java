/*
 * Robolectric tests of the notice list, the collected-notice list and one notice's page, run after
 * a login in setUp. Expected lists are not hard-coded: seed() rebuilds them from backend.data()
 * with the screen's own changeTimeFormat. rows() flattens the adapter into the same
 * id|time|title|who strings, so the two compare as whole lists. list() polls until the wrapped
 * adapter holds a given number of rows, which is how each test waits for a page to land. Paging
 * and pull-to-refresh are triggered by reading the listeners from the PullToRefreshListView's
 * private fields and calling them directly.
 */
package com.belsatix.geza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belsatix.datas.DataNotice;
import com.belsatix.stub.Backend;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The notice list, the collected notices and a notice's page. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	private Backend backend;

	@Before
	public void setUp() {
		backend = Host.backend();
		Host.login();
	}

	@Test
	public void noticesOpenOnPageOneAndATapOpensTheNotice() throws Exception {
		MainNotice a = Host.open(MainNotice.class, null);
		// 11 is the row count that the first page of 8 notices gives once its day headers are
		// added.
		ListView lv = list(a.findViewById(R.id.my_notice_listview), 11);
		assertEquals(seed(a::changeTimeFormat, 8, n -> true), rows(lv));
		// Row 0 is a day header: empty id, title and who, with only the formatted time.
		assertEquals("|Dec 16,2026||", rows(lv).get(0));

		lv.performItemClick(null, 3, 3); // row 2 of the adapter, after the pull header
		Intent i = Host.next(a);
		assertEquals(NoticeContent.class.getName(), i.getComponent().getClassName());
		assertEquals("21", i.getStringExtra("id"));
		assertEquals("信息学院毕业设计选题启动", i.getStringExtra("title"));
		assertEquals("信息学院", i.getStringExtra("who"));
		assertEquals("Dec 16,2026", i.getStringExtra("time"));

		a.findViewById(R.id.main_notice_collect).performClick();
		assertEquals(MainNoticeCollect.class.getName(), Host.next(a).getComponent().getClassName());
	}

	@Test
	public void lastRowLoadsNextPagesUntilNoneAndPullReloadsPageOne() throws Exception {
		MainNotice a = Host.open(MainNotice.class, null);
		PullToRefreshListView plv = (PullToRefreshListView) a.findViewById(R.id.my_notice_listview);
		ListView lv = list(plv, 11);
		// The listener is private to the library view, so reflection fetches it to simulate
		// scrolling onto the last row.
		PullToRefreshBase.OnLastItemVisibleListener more = ReflectionHelpers.getField(plv, "mOnLastItemVisibleListener");
		int feet = lv.getFooterViewsCount();
		more.onLastItemVisible();
		// A loading footer is added while the next page is requested and removed once it lands.
		assertEquals(feet + 1, lv.getFooterViewsCount());
		// After page two the list holds the newest 16 notices with their headers.
		List<String> two = seed(a::changeTimeFormat, 16, n -> true);
		list(plv, two.size());
		assertEquals(two, rows(lv));
		assertEquals(feet, lv.getFooterViewsCount());

		more.onLastItemVisible();
		// Asking seed() for 99 gives every notice, since it caps n at the number kept.
		List<String> all = seed(a::changeTimeFormat, 99, n -> true);
		list(plv, all.size());
		// With every notice shown, one more request brings nothing, and the list must show the
		// no-more toast without changing.
		more.onLastItemVisible();
		Host.waitFor(() -> "已无更多信息~~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(all, rows(lv));
		assertEquals(feet, lv.getFooterViewsCount());
		assertEquals(5, backend.calls()); // login, pages 1 to 4

		PullToRefreshBase.OnRefreshListener<ListView> pull = ReflectionHelpers.getField(plv, "mOnRefreshListener");
		pull.onRefresh(plv);
		// Laying the list out right after the pull, before the reply, exercises the emptied
		// adapter, as in the collected-notice test.
		ReflectionHelpers.callInstanceMethod(lv, "layoutChildren");
		list(plv, 11);
		assertEquals(seed(a::changeTimeFormat, 8, n -> true), rows(lv));
	}

	@Test
	public void collectedNoticesAreTheUsersOwn() throws Exception {
		// The final wait needs the dispatcher count to fall back to this value, so no request of
		// this test is left running.
		int queues = Host.dispatchers();
		MainNoticeCollect a = Host.open(MainNoticeCollect.class, null);
		PullToRefreshListView plv = (PullToRefreshListView) a.findViewById(R.id.my_notice_collect_listview);
		ListView lv = list(plv, 6);
		// The demo user's collection is read as JSON text, and a notice is kept when its quoted id
		// appears in that text.
		String mine = backend.data().getJSONArray("users").getJSONObject(0).getJSONArray("noticeCollect").toString();
		assertEquals(seed(a::changeTimeFormat, 8, n -> mine.contains("\"" + n.optString("id") + "\"")), rows(lv));

		// a pull empties the list at once; laid out again before the reply, the list must know
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener<ListView>>getField(plv, "mOnRefreshListener").onRefresh(plv);
		ReflectionHelpers.callInstanceMethod(lv, "layoutChildren");
		// The pull reloads the same six rows.
		list(plv, 6);

		ReflectionHelpers.<PullToRefreshBase.OnLastItemVisibleListener>getField(plv, "mOnLastItemVisibleListener")
				.onLastItemVisible();
		Host.waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		// The whole collection fits on one page, so asking for more leaves the six rows as they
		// are.
		assertEquals(6, rows(lv).size());
		Host.waitFor(() -> Host.dispatchers() <= queues);
	}

	@Test
	public void aPageLostToTheNetworkIsAskedForAgain() throws Exception {
		// Collecting every notice makes the collection span more than one page, so there is a
		// second page to lose.
		collectAll(backend);
		MainNoticeCollect a = Host.open(MainNoticeCollect.class, null);
		PullToRefreshListView plv = (PullToRefreshListView) a.findViewById(R.id.my_notice_collect_listview);
		ListView lv = list(plv, 11);
		int feet = lv.getFooterViewsCount();
		PullToRefreshBase.OnLastItemVisibleListener more = ReflectionHelpers.getField(plv, "mOnLastItemVisibleListener");
		Host.offline(() -> {
			more.onLastItemVisible();
			Host.waitFor(() -> "网络出错啦~".equals(ShadowToast.getTextOfLatestToast()));
		});
		// A failed page removes the loading footer just as a successful one does.
		assertEquals(feet, lv.getFooterViewsCount());
		// The full collection is set again on the backend that Host.backend() now returns before
		// page two is requested again.
		collectAll(Host.backend());
		more.onLastItemVisible();
		// The retried page gives the same 16 notices that two pages of the plain list give.
		List<String> two = seed(a::changeTimeFormat, 16, n -> true);
		list(plv, two.size());
		assertEquals(two, rows(lv));
	}

	@Test
	public void aReplyThatIsNotJsonEndsTheLoadingOfBothLists() {
		// Each request in the block gets an HTML body; for both screens the network-error toast
		// must show and the loading dialog must be closed.
		Host.answer("<html>502 Bad Gateway</html>", () -> {
			for (Class<? extends Activity> screen : Arrays.asList(MainNotice.class, MainNoticeCollect.class)) {
				// Clearing toasts keeps the first screen's toast from satisfying the second
				// screen's wait.
				ShadowToast.reset();
				Host.open(screen, null);
				Host.waitFor(() -> "网络出错啦~".equals(ShadowToast.getTextOfLatestToast()));
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			}
		});
	}

	/** Puts every notice in the demo user's collection. */
	private static void collectAll(Backend b) throws Exception {
		JSONArray notices = b.data().getJSONArray("notices");
		JSONArray all = new JSONArray();
		for (int i = 0; i < notices.length(); i++) {
			all.put(notices.getJSONObject(i).getString("id"));
		}
		// The first entry of users is taken as the logged-in user, as in
		// collectedNoticesAreTheUsersOwn.
		b.data().getJSONArray("users").getJSONObject(0).put("noticeCollect", all);
	}

	@Test
	public void noticePageShowsTheNewsTogglesCollectAndSharesToWeChat() throws Exception {
		NoticeContent a = Host.open(NoticeContent.class, new Intent(Host.app(), NoticeContent.class).putExtra("id", "3")
				.putExtra("title", "评优通知").putExtra("who", "学生处").putExtra("time", "Dec 08,2026"));
		WebView web = (WebView) a.findViewById(R.id.notice_content_webview);
		// The page loads the notice's web page by its id, and the WebView's user agent gets an app
		// suffix.
		assertEquals("https://dove.app.example/news/3", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getUserAgentString().endsWith(" DoveApp/1.0"));
		ImageButton star = (ImageButton) a.findViewById(R.id.notice_content_collect);
		Host.toggleTwice(star, R.drawable.collect_red, R.drawable.collect_add, "noticeCollect", "3");

		// lastReq is static, so it is cleared first; the checks below then prove this share set
		// it.
		WXAPIFactory.lastReq = null;
		a.findViewById(R.id.notice_content_share).performClick();
		// Item 0 of the share dialog is the WeChat choice; its request must carry the notice URL
		// and title.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("https://dove.app.example/news/3", WXAPIFactory.lastReq.message.mediaObject.webpageUrl);
		assertEquals("评优通知", WXAPIFactory.lastReq.message.title);
	}

	/** The refreshable ListView once its notice adapter holds n rows. */
	private static ListView list(View ptr, int n) {
		ListView lv = ((PullToRefreshListView) ptr).getRefreshableView();
		// Polls until the adapter exists and the wrapped notice adapter, not counting header or
		// footers, holds exactly n rows.
		Host.waitFor(() -> lv.getAdapter() != null && notices(lv).getCount() == n);
		return lv;
	}

	private static ListAdapter notices(ListView lv) {
		// The pull-to-refresh list wraps the notice adapter in a HeaderViewListAdapter for its
		// header and footers; counts and items are read from the inner one.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static List<String> rows(ListView lv) {
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < notices(lv).getCount(); i++) {
			DataNotice d = (DataNotice) notices(lv).getItem(i);
			// A day header prints as |time|| because its id, title and who are empty.
			res.add(d.getId() + "|" + d.getTime() + "|" + d.getTitle() + "|" + d.getWho());
		}
		return res;
	}

	/** The rows of the newest n seed notices that keep accepts: a header (empty id) before each day. */
	private List<String> seed(Function<String, String> format, int n, Predicate<JSONObject> keep) throws Exception {
		JSONArray all = backend.data().getJSONArray("notices");
		List<JSONObject> kept = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			if (keep.test(all.getJSONObject(i))) {
				kept.add(all.getJSONObject(i));
			}
		}
		// Newest first, by comparing the time strings as text.
		kept.sort(Comparator.comparing((JSONObject o) -> o.optString("time")).reversed());
		List<String> res = new ArrayList<String>();
		// The start value is chosen so the first kept notice opens a day header.
		String day = "-";
		for (JSONObject o : kept.subList(0, Math.min(n, kept.size()))) {
			String time = format.apply(o.getString("time"));
			if (!o.getString("time").startsWith(day)) {
				// The first 10 characters are the day, and a header is added whenever the day
				// changes. For notices on days A, A, B the rows are header A, n1, n2, header B,
				// n3.
				day = o.getString("time").substring(0, 10);
				res.add("|" + time + "||");
			}
			res.add(o.getString("id") + "|" + time + "|" + o.getString("title") + "|" + o.getString("who"));
		}
		return res;
	}
}
