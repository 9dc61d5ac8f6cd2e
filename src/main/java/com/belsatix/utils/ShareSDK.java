/*
 * Sends a web link as a share to WeChat or QQ. shareWei registers the app with WeChat, wraps the
 * url, title and description in a webpage message with a PNG thumbnail taken from a drawable, and
 * sends it under a timestamped transaction id. shareQQ fills a Bundle and passes it to either the
 * QQ friend share or the Qzone share. The WeChat handle lives in a static field that each shareWei
 * call replaces.
 */
package com.belsatix.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.belsatix.datas.StaticDatas;
import com.belsatix.geza.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ShareSDK {
	private static IWXAPI api;
	/**
	 * 分享到微信
	 * 
	 * @param url
	 * @param titile
	 * @param description
	 * @param context
	 * @param flag
	 *            类型，1为分享到朋友圈，其他为分享给好友
	 */
	public static void shareWei(String url, String titile, String description,
			Context context, int flag) {
		// A new handle is created and registered on every call, so the static field always holds
		// the most recent one.
		api = WXAPIFactory.createWXAPI(context, StaticDatas.SHARE_WEI_ID, true);
		api.registerApp(StaticDatas.SHARE_WEI_ID);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = titile;
		msg.description = description;
		// The thumbnail is recycled inside bmpToByteArray, so thumb must not be used after the
		// next line.
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.share_icon);
		msg.thumbData = bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webPage");
		// For any flag other than 1, scene keeps the request's default value.
		if (flag == 1) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		req.message = msg;
		api.sendReq(req);
	}

	private static String buildTransaction(final String type) {
		// Example: with type "webPage" and a clock of 1234 ms, this returns "webPage1234"; a null
		// type gives just "1234".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 分享到QQ
	 * 
	 * @param url
	 * @param titile
	 * @param description
	 * @param context
	 * @param flag
	 *            0表示分享到QQ好友；其他表示分享到QQ空间
	 */
	public static void shareQQ(String url, String titile, String description,
			Activity context, int flag) {
		Tencent tencent = Tencent.createInstance(StaticDatas.SHARE_QQ_ID,
				context.getApplicationContext());
		Bundle params = new Bundle();
		// The friend share sends req_type 1 and imageUrl as one string, while the Qzone branch
		// sends imageUrl as a list and no req_type. Both pass a null listener, so the outcome is
		// not reported back.
		if (flag == 0) {
			params.putInt("req_type", 1);
			params.putString("title", titile);
			params.putString("summary", description);
			params.putString("targetUrl", url);
			params.putString("imageUrl",
					"http://203.0.113.10/geza/images/share_icon_geza.png");
			tencent.shareToQQ(context, params, null);
		} else {
			params.putString("title", titile);
			params.putString("summary", description);
			params.putString("targetUrl", url);
			ArrayList<String> iconList=new ArrayList<>();
			iconList.add("http://203.0.113.10/geza/images/share_icon_geza.png");
			params.putStringArrayList("imageUrl",iconList);
			tencent.shareToQzone(context, params, null);
		}

	}

	private static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 does not change the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycling is safe here because the pixels are already encoded into output.
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
