// Stand-in for the WeChat SDK's SendMessageToWX: the request a share sends.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

	public static class Req {
		/** Chat with a friend, the default scene. */
		public static final int WXSceneSession = 0;
		/** Moments. */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
