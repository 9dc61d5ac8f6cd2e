/*
 * Shows the page at StaticDatas.URL_YI in a WebView, with a back button that only finishes the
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

public class YiContent extends Activity implements Initialize {

	private ImageButton back;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yi_content);
		init();
		webView.loadUrl(StaticDatas.URL_YI);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void init() {
		back = (ImageButton) findViewById(R.id.yi_content_back);
		webView = (WebView) findViewById(R.id.yi_content_webview);
	}
}
