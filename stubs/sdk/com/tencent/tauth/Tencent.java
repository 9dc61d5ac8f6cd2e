// Stand-in for the QQ SDK's Tencent (the real SDK is not served by any registry): a share is
// kept in lastShare and lastTarget ("qq" or "qzone") and reported complete to the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

	/** The params of the last share and where it went, for tests to read. */
	public static Bundle lastShare;
	public static String lastTarget;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share("qq", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share("qzone", params, listener);
	}

	/** No share ever waits for an activity result here, so there is nothing to hand over. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		return false;
	}

	private static void share(String target, Bundle params, IUiListener listener) {
		lastShare = params;
		lastTarget = target;
		if (listener != null) {
			listener.onComplete(params);
		}
	}
}
