/*
 * Shows the page at StaticDatas.URL_YINSI in a WebView, with a back button that only finishes the
 * activity. init binds both views, so it must run before loadUrl and before the listener is set.
 */
package com.belsatix.geza;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.belsatix.datas.StaticDatas;
import com.belsatix.myinterface.Initialize;

public class Yinsi extends Activity implements Initialize {

	private ImageButton back;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yinsi);
		init();
		webView.loadUrl(StaticDatas.URL_YINSI);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void init() {
		back = (ImageButton) findViewById(R.id.yinsi_back);
		webView = (WebView) findViewById(R.id.yinsi_webview);
	}
}
