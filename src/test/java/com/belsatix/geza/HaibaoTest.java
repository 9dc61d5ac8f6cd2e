/*
 * Robolectric tests of the poster screens: the HaibaoContent detail and its four-row share dialog,
 * ShareSDK.shareQQ's choice of target, the first-time intro before HaibaoPublish, and publishing
 * through HaibaoPublish to Host's backend. WXAPIFactory.lastReq, Tencent.lastShare and
 * Tencent.lastTarget record the last share request, so setUp clears them to keep one test's
 * request from satisfying the next.
 */
package com.belsatix.geza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belsatix.geza.others.IntroHaibao1;
import com.belsatix.geza.others.IntroHaibao2;
import com.belsatix.stub.Backend;
import com.belsatix.utils.ShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Poster detail and share, publishing a poster, and ShareSDK.shareQQ. */
@RunWith(RobolectricTestRunner.class)
public class HaibaoTest {

	/**
	 * The share link the detail screen is expected to build for poster id 2; every target must
	 * receive this same link.
	 */
	private static final String LINK = "https://app.example/square/bg=2&id=2";

	private Backend backend;

	@Before
	public void setUp() {
		backend = Host.backend();
		WXAPIFactory.lastReq = null;
		Tencent.lastShare = null;
	}

	/** The detail screen as Main opens it for poster 2. */
	private HaibaoContent detail() {
		Intent intent = new Intent().putExtra("name", "编程马拉松报名").putExtra("content", "24小时组队开发")
				.putExtra("url", "haibao2.jpg").putExtra("id", "2");
		return Host.open(HaibaoContent.class, intent);
	}

	private void share(HaibaoContent content, int row) {
		content.findViewById(R.id.haibao_content_share).performClick();
		// Opens the share dialog and picks a target by its row, in the order the first test
		// checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
	}

	@Test
	public void detailShowsThePosterAndSharesToMoments() {
		HaibaoContent content = detail();
		assertEquals("编程马拉松报名", ((TextView) content.findViewById(R.id.haibao_content_name)).getText().toString());
		assertEquals("24小时组队开发", ((TextView) content.findViewById(R.id.haibao_content_content)).getText().toString());
		content.findViewById(R.id.haibao_content_share).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter rows = dialog.getListView().getAdapter();
		String[] names = { "微信好友", "朋友圈", "QQ好友", "QQ空间" };
		assertEquals(names.length, rows.getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], rows.getItem(i));
		}
		// Row 1 posts a web page to the timeline scene with the poster's name, text and link.
		shadowOf(dialog).clickOnItem(1);
		SendMessageToWX.Req req = WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertTrue(req.transaction.startsWith("webPage"));
		assertEquals("编程马拉松报名", req.message.title);
		assertEquals("24小时组队开发", req.message.description);
		assertEquals(LINK, req.message.mediaObject.webpageUrl);
	}

	@Test
	public void otherRowsShareToFriendQqAndQzone() {
		HaibaoContent content = detail();
		share(content, 0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.lastReq.scene);
		assertEquals(LINK, WXAPIFactory.lastReq.message.mediaObject.webpageUrl);
		String[] targets = { "qq", "qzone" };
		for (int i = 0; i < 2; i++) {
			// Cleared so that the second target's toast can't be mistaken for the first target's.
			ShadowToast.reset();
			share(content, 2 + i);
			assertEquals(targets[i], Tencent.lastTarget);
			assertEquals(LINK, Tencent.lastShare.getString("targetUrl"));
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void shareQQSendsFlagZeroToQqAndOthersToQzone() {
		// Opened only to serve as the Activity that shareQQ needs.
		Activity activity = Host.open(IntroHaibao.class, null);
		ShareSDK.shareQQ(LINK, "t", "d", activity, 0);
		assertEquals("qq", Tencent.lastTarget);
		// Flag 0 goes to qq with a single image URL string; flag 2 goes to qzone with a list of
		// one URL.
		assertTrue(Tencent.lastShare.get("imageUrl") instanceof String);
		ShareSDK.shareQQ(LINK, "t", "d", activity, 2);
		assertEquals("qzone", Tencent.lastTarget);
		assertEquals(1, Tencent.lastShare.getStringArrayList("imageUrl").size());
	}

	@Test
	public void addGoesThroughTheIntroOnlyTheFirstTime() {
		Main main = Host.open(Main.class, Host.login());
		main.findViewById(R.id.main_bottom_add).performClick();
		// The first press of the add button starts the first intro page, whose next button leads
		// to the second page.
		Activity intro1 = Host.open(IntroHaibao1.class, Host.next(main));
		intro1.findViewById(R.id.yin_haibao1_next).performClick();
		Activity intro2 = Host.open(IntroHaibao2.class, Host.next(intro1));
		intro2.findViewById(R.id.yin_haibao2_ok).performClick();
		// Finishing the intro stores haibaoFirst, so the second press goes straight to
		// HaibaoPublish.
		assertEquals("true", main.getSharedPreferences("info", Context.MODE_PRIVATE).getString("haibaoFirst", ""));
		assertEquals(HaibaoPublish.class.getName(), Host.next(intro2).getComponent().getClassName());
		main.findViewById(R.id.main_bottom_add).performClick();
		assertEquals(HaibaoPublish.class.getName(), Host.next(main).getComponent().getClassName());
	}

	@Test
	public void publishSendsAPendingPosterAndEmptyNameIsRefused() throws Exception {
		Host.login();
		final HaibaoPublish publish = Host.open(HaibaoPublish.class, null);
		TextView days = (TextView) publish.findViewById(R.id.haibao_publish_days);
		publish.findViewById(R.id.haibao_publish_minus).performClick();
		// One minus press leaves the day count at 1; nine adds from there still read 9, so the
		// count stops at 9.
		assertEquals("1", days.getText().toString());
		for (int i = 0; i < 9; i++) {
			publish.findViewById(R.id.haibao_publish_add).performClick();
		}
		assertEquals("9", days.getText().toString());
		// Back to 8, the longs value that the stored poster carries at the end.
		publish.findViewById(R.id.haibao_publish_minus).performClick();
		// with no image picked yet the poster still goes to the server, which refuses it
		int calls = backend.calls();
		// No image has been picked, yet the form still makes one backend call, which the backend
		// refuses.
		publish.findViewById(R.id.haibao_publish_publish).performClick();
		Host.waitFor(() -> "上传失败~~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(calls + 1, backend.calls());
		ShadowToast.reset();

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/1");
		// A real 4x4 PNG behind a content URI, so the picked image can be read back.
		shadowOf(publish.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		publish.findViewById(R.id.haibao_publish_add_image).performClick();
		Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Delivers the picker's result as if the user had chosen that image.
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

		Host.type(publish, R.id.haibao_publish_content, "周日下午操场");
		Host.type(publish, R.id.haibao_publish_contact, "13800000009");
		publish.findViewById(R.id.haibao_publish_publish).performClick();
		// Without a name the publish fails with the same toast, and the screen stays open.
		Host.waitFor(() -> "上传失败~~".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(publish.isFinishing());

		Host.type(publish, R.id.haibao_publish_name, "风筝节");
		publish.findViewById(R.id.haibao_publish_publish).performClick();
		Host.waitFor(() -> publish.isFinishing());
		assertEquals("上传成功，请耐心等待审核~~", ShadowToast.getTextOfLatestToast());
		JSONArray posters = backend.data().getJSONArray("posters");
		// The new poster is appended last, owned by the demo user, with status 0 (awaiting review,
		// as the success toast says) and 8 days.
		JSONObject poster = posters.getJSONObject(posters.length() - 1);
		assertEquals("风筝节", poster.getString("name"));
		assertEquals("20120001", poster.getString("userNum"));
		assertEquals("0", poster.getString("status"));
		assertEquals("8", poster.getString("longs"));
	}
}
