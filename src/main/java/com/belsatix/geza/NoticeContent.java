/*
 * Shows one news item, chosen by the "id" intent extra, in a WebView and lets the user share it or
 * toggle it as a collected item. onCreate calls init() first. init() reads the id, binds the
 * views, opens the "info" preferences and shows a loading dialog. initData() then asks the server
 * whether the item is already collected and paints the collect button red if so. The page URL is
 * built from the same id, the title, who and time extras become the share text, and the dialog is
 * dismissed when the page finishes.
 */
package com.belsatix.geza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belsatix.datas.StaticDatas;
import com.belsatix.myinterface.Initialize;
import com.belsatix.utils.AESUtil;
import com.belsatix.utils.AdapterShare;
import com.belsatix.utils.ShareSDK;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeContent extends Activity implements Initialize{

	private ImageButton back;
	private ImageButton share,collect;
	private WebView webView;
	private String url;
	private String title,who,time;
	private ProgressDialog dialog;
	private SharedPreferences sp;
	/**
	 * Set in init() from the "id" extra; it forms the page URL and, encrypted, the creditID sent
	 * by both collect requests.
	 */
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_content);
		// init() must run before initData() and before the URL line below, because both read id
		// and the collect request's getParams reads sp, which init() assigns.
		init();
		initData();
		System.out.println("接收到的数据："+id);
		
		url = "https://dove.app.example/news/"+id;
		// title, who and time are used only for share text: title as the heading and who plus a
		// newline plus time as the summary.
		title = getIntent().getExtras().getString("title");
		who = getIntent().getExtras().getString("who");
		time = getIntent().getExtras().getString("time");
		WebSettings settings = webView.getSettings();
		
		// The app's version name is appended to the WebView's default user agent after "
		// DoveApp/"; if the package lookup fails, versionName stays empty and the agent ends in
		// "DoveApp/" with nothing after it.
		String pkName = this.getPackageName();
		String versionName="";
		try {
			versionName = this.getPackageManager()
					.getPackageInfo(pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String ua = settings.getUserAgentString()+" DoveApp/"+versionName;
		
		settings.setUserAgentString(ua);
		
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(url);
		// Keeps every followed link inside this WebView. A WebView holds one client at a time, so
		// the client set later in onCreate replaces this one.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdapterShare adapterShare = new AdapterShare(NoticeContent.this);
				AlertDialog.Builder builder = new AlertDialog.Builder(NoticeContent.this)
				.setTitle("分享到").setIcon(R.drawable.share).setAdapter(adapterShare, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A new Tencent instance is made on every pick; only the two QQ cases use
						// it.
						final Tencent mTencent = Tencent.createInstance(StaticDatas.SHARE_QQ_ID, NoticeContent.this.getApplicationContext());
						// which is the row position in AdapterShare, so these case numbers must
						// follow that adapter's row order; any position other than 0 to 3 does
						// nothing.
						switch (which) {
						case 0:
							// The last shareWei argument picks one of the two WeChat targets named
							// in the toasts: 0 here, 1 in the next case.
							ShareSDK.shareWei(url, title, who+"\n"+time, NoticeContent.this, 0);
							Toast.makeText(NoticeContent.this, "分享到微信好友", Toast.LENGTH_SHORT).show();
							break;
						case 1:
							ShareSDK.shareWei(url, title, who+"\n"+time, NoticeContent.this, 1);
							Toast.makeText(NoticeContent.this, "分享到朋友圈", Toast.LENGTH_SHORT).show();
							break;
						case 2:
							//分享给QQ好友
							final Bundle params = new Bundle();
							// QQ share built from the same title, summary and link as the WeChat
							// cases, plus a fixed icon URL.
							params.putInt("req_type", 1);
							params.putString("title", title);
							params.putString("summary",who+"\n"+time);
							params.putString("targetUrl",url);
							String img="http://203.0.113.10/geza/images/share_icon_geza.png";
							params.putString("imageUrl",img);
							mTencent.shareToQQ(NoticeContent.this, params, new BaseUiListener());
							break;
						case 3:
							//分享到QQ空间
							final Bundle qzoneParams = new Bundle();
							qzoneParams.putString("title",title);
							qzoneParams.putString("summary", who+"\n"+time);
							qzoneParams.putString("targetUrl",url);
							
							final String image = "http://203.0.113.10/geza/images/share_icon_geza.png";
							
							// Qzone takes its image URLs as a list, so the single icon is wrapped
							// in an ArrayList.
							ArrayList<String> list = new ArrayList<String>();
							list.add(image);
							
							qzoneParams.putStringArrayList("imageUrl", list);
							mTencent.shareToQzone(NoticeContent.this, qzoneParams, new BaseUiListener());
							break;
						}
					} 
				});
				builder.show();
			}
		});
		
		//添加收藏
		collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click builds a fresh queue, and both callbacks stop it after the single
				// reply, so no queue keeps running after its request.
				final RequestQueue requestQueue = Volley.newRequestQueue(NoticeContent.this);
				StringRequest stringRequest = new StringRequest(Method.POST, StaticDatas.URL_ADD_NOTICE_COLLECT, 
						new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						requestQueue.stop();
						System.out.println("response:"+response);
						String resObject = null;
						// With status "success" and results "200" the button turns red. Success
						// with any other results resets it to the add icon. A non-success status
						// or unparsable JSON leaves resObject null and changes nothing.
						try {
							JSONObject jsonObject = new JSONObject(response);
							String status = jsonObject.getString("status");
							if(status.equals("success")){
								resObject = jsonObject.getString("results");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if("200".equals(resObject)){
							collect.setImageResource(R.drawable.collect_red);
							Toast.makeText(NoticeContent.this, "已添加收藏", Toast.LENGTH_SHORT).show();
						}else if(resObject!=null){
							collect.setImageResource(R.drawable.collect_add);
							Toast.makeText(NoticeContent.this, "已取消收藏", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						requestQueue.stop();
						Toast.makeText(NoticeContent.this, "网络出错啦~", Toast.LENGTH_SHORT).show();
					}
				}){
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						String username = sp.getString("userName", "");
						String userpass = sp.getString("userPass", "");
						String aid = "0";
						// If Encrypt throws partway, values already encrypted stay so and the rest
						// are sent unchanged. A failure on the first call sends the plain name and
						// password with creditID "0", and the md5 is computed from whatever values
						// remain.
						try {
							username = AESUtil.Encrypt(username);
							userpass  = AESUtil.Encrypt(userpass);
							aid = AESUtil.Encrypt(id);
						} catch (Exception e) {
							e.printStackTrace();
						}
						String md5 = StaticDatas.makeMd5(username, userpass);
						map.put("userName", username);
						map.put("userPass", userpass);
						map.put("md5", md5);
						map.put("creditID", aid);
						return map;
					}
				};
				requestQueue.add(stringRequest);
			}
		});
		
		// This is the client in effect after onCreate; it dismisses the ProgressDialog that init()
		// showed once the page has loaded.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dialog.dismiss();
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void init() {
		// Runs first from onCreate. It reads id, binds the views, opens the private "info"
		// preferences holding the saved login, and shows the loading dialog that onPageFinished
		// dismisses.
		id = this.getIntent().getExtras().getString("id");
		back = (ImageButton) findViewById(R.id.notice_content_back);
		share = (ImageButton) findViewById(R.id.notice_content_share);
		collect = (ImageButton) findViewById(R.id.notice_content_collect);
		webView = (WebView) findViewById(R.id.notice_content_webview);
		sp = this.getSharedPreferences("info", Context.MODE_PRIVATE);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载...");
		dialog.show();
	}
	//初始化数据
	private void initData() {
		// Asks URL_NOTICE_COLLECT whether this item is collected. Only status "success" with
		// results "200" turns the button red; any other reply or a network error keeps the default
		// icon and shows nothing.
		final RequestQueue requestQueue = Volley.newRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Method.POST, StaticDatas.URL_NOTICE_COLLECT, 
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				requestQueue.stop();
				System.out.println("response:"+response);
				String resObject = null;
				try {
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.getString("status");
					if(status.equals("success")){
						resObject = jsonObject.getString("results");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if("200".equals(resObject)){
					collect.setImageResource(R.drawable.collect_red);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestQueue.stop();
			}
		}){
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Same parameters and the same encryption fallback as the collect-click request.
				Map<String, String> map = new HashMap<String, String>();
				String username = sp.getString("userName", "");
				String userpass = sp.getString("userPass", "");
				String aid = "0";
				try {
					username = AESUtil.Encrypt(username);
					userpass  = AESUtil.Encrypt(userpass);
					aid = AESUtil.Encrypt(id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String md5 = StaticDatas.makeMd5(username, userpass);
				map.put("userName", username);
				map.put("userPass", userpass);
				map.put("md5", md5);
				map.put("creditID", aid);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}
	
	/**
	 * Reports QQ and Qzone share outcomes as toasts: a success text on completion, the SDK's error
	 * message on failure, and nothing on cancel.
	 */
	private class BaseUiListener implements IUiListener{

		@Override
		public void onComplete(Object response) {
			Toast.makeText(NoticeContent.this, "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(NoticeContent.this, e.errorMessage, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands activity results back to the Tencent SDK so the share outcome reaches a
		// BaseUiListener.
		Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
	}
}
