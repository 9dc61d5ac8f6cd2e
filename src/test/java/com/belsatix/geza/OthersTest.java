/*
 * Robolectric tests of the Others screen (version label, background picker, feedback form, privacy
 * link) and of the yi and privacy web pages, after a login in setUp. res() asks Robolectric which
 * resource a drawable was loaded from, so images are compared by resource id. The background test
 * keeps Main alive through an ActivityController, so it can be stopped and resumed to see the new
 * choice. Feedback is checked on both sides: the toast and navigation in the app, and the feedback
 * and advice arrays in backend.data().
 */
package com.belsatix.geza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belsatix.datas.StaticDatas;
import com.belsatix.stub.Backend;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings and feedback, and the yi and privacy pages. */
@RunWith(RobolectricTestRunner.class)
public class OthersTest {

	private Backend backend;
	private Intent main;

	@Before
	public void setUp() {
		backend = Host.backend();
		main = Host.login();
	}

	private static int res(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	private static int button(Activity a, int id) {
		return res(((ImageButton) a.findViewById(id)).getDrawable());
	}

	@Test
	public void versionAndBackgroundShownHereAndOnMain() {
		// setup() takes Main through create, start and resume, so it can later be paused, stopped
		// and restarted as if it sat behind Others.
		ActivityController<Main> mc = Robolectric.buildActivity(Main.class, main).setup();
		mc.get().findViewById(R.id.main_others).performClick();
		Others o = Host.open(Others.class, Host.next(mc.get()));
		// Main is stopped while Others is in front, so the resume below must pick up the new
		// background.
		mc.pause().stop();
		assertEquals("鸽咂 V1.0", ((TextView) o.findViewById(R.id.about_us_version)).getText().toString());
		// bg4 is the starting choice: its button shows the selected image and the screen shows the
		// big one.
		assertEquals(R.drawable.bg4selected, button(o, R.id.about_us_bg4));
		assertEquals(R.drawable.bg4big, res(o.findViewById(R.id.about_us_main).getBackground()));

		o.findViewById(R.id.about_us_bg2).performClick();
		// Choosing bg2 stores quanBg, swaps the big background, marks bg2 selected and returns bg4
		// to its plain image.
		assertEquals("bg2", o.getSharedPreferences("info", Context.MODE_PRIVATE).getString("quanBg", ""));
		assertEquals(R.drawable.bg2big, res(o.findViewById(R.id.about_us_main).getBackground()));
		assertEquals(R.drawable.bg2selected, button(o, R.id.about_us_bg2));
		assertEquals(R.drawable.bg4, button(o, R.id.about_us_bg4));
		mc.restart().resume();
		// Brought back, Main must show the same background as Others.
		assertEquals(R.drawable.bg2big, res(mc.get().findViewById(R.id.main_main).getBackground()));
	}

	@Test
	public void feedbackGoesToAboutThenToAdvice() throws Exception {
		final Others o = Host.open(Others.class, null);
		Host.type(o, R.id.about_us_content, "课表很好用");
		Host.type(o, R.id.about_us_contact, "qq 10001");
		o.findViewById(R.id.about_us_submit).performClick();
		Host.waitFor(() -> "感谢您的反馈，已提交成功啦~~".equals(ShadowToast.getTextOfLatestToast()));
		// The feedback entry keeps the text under message and the contact under con.
		JSONObject f = backend.data().getJSONArray("feedback").getJSONObject(0);
		assertEquals("课表很好用", f.getString("message"));
		assertEquals("qq 10001", f.getString("con"));
		assertTrue(o.isFinishing());
		// Success finishes the form and opens Others again.
		assertEquals(Others.class.getName(), Host.next(o).getComponent().getClassName());

		final JSONArray advice = backend.data().getJSONArray("advice");
		// The advice entry can arrive after the toast, so the test waits for it; it also carries
		// the logged-in user's number and name.
		Host.waitFor(() -> advice.length() > 0);
		JSONObject a = advice.getJSONObject(0);
		assertEquals("20120001", a.getString("userName"));
		assertEquals("张三", a.getString("name"));
		assertEquals("课表很好用", a.getString("message"));
		assertEquals("qq 10001", a.getString("contact"));
	}

	@Test
	public void refusedOrUnsentFeedbackKeepsTheScreen() throws Exception {
		// A wrong stored password makes the backend refuse the submission, which must give a
		// different toast from a network failure.
		Host.app().getSharedPreferences("info", Context.MODE_PRIVATE).edit().putString("userPass", "bad").commit();
		final Others o = Host.open(Others.class, null);
		Host.type(o, R.id.about_us_content, "x");
		o.findViewById(R.id.about_us_submit).performClick();
		Host.waitFor(() -> "网络异常，提交失败啦~~".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog must be closed after each kind of failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Inside Host.offline the request gets no reply and must show the network-error toast.
		Host.offline(() -> {
			o.findViewById(R.id.about_us_submit).performClick();
			Host.waitFor(() -> "网络出错啦~~".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(o.isFinishing());
		assertNull(Host.next(o));
		// Neither failure may have stored any feedback.
		assertEquals(0, Host.backend().data().getJSONArray("feedback").length());
	}

	@Test
	public void yiAndPrivacyPagesLoadAndGoBack() {
		Main m = Host.open(Main.class, main);
		m.findViewById(R.id.main_top_yi).performClick();
		// The yi button opens its page only after one second of animation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		YiContent yi = Host.open(YiContent.class, Host.next(m));
		assertEquals(StaticDatas.URL_YI, shadowOf((android.webkit.WebView) yi.findViewById(R.id.yi_content_webview)).getLastLoadedUrl());
		yi.findViewById(R.id.yi_content_back).performClick();
		// The back button only finishes the page.
		assertTrue(yi.isFinishing());

		Others o = Host.open(Others.class, null);
		o.findViewById(R.id.about_us_yinsi).performClick();
		Yinsi y = Host.open(Yinsi.class, Host.next(o));
		assertEquals(StaticDatas.URL_YINSI, shadowOf((android.webkit.WebView) y.findViewById(R.id.yinsi_webview)).getLastLoadedUrl());
		y.findViewById(R.id.yinsi_back).performClick();
		assertTrue(y.isFinishing());
	}
}
