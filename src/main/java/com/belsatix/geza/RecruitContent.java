/*
 * Shows one recruitment notice: the id, title, time and place arrive as Intent extras, the id is
 * appended to a fixed base address, and the page is loaded in a WebView whose user agent carries
 * the app version. At start, a POST with the user's encrypted credentials sets the filled collect
 * icon when the reply's results is "200". The collect button sends the same kind of POST to
 * another address and sets the icon from the reply. The share button offers four targets, and
 * results from QQ come back through onActivityResult to BaseUiListener. init must run first,
 * because every later step reads the views, extras and preferences it sets.
 */
package com.belsatix.geza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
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

/**
 * 招新公告显示
 */
public class RecruitContent extends Activity implements Initialize{

	private WebView webView;
	private String id,title,time,place;
	private ImageButton back,share,collect;
	private TextView tvTitle;
	private String url,urlFront="https://recruit.example/credit/";
	/**
	 * Shown in init before any page loads and dismissed in onPageFinished.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The "info" preferences, read for the stored userName and userPass each time request
	 * parameters are built.
	 */
	private SharedPreferences sp;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recruit_content);
		// init has to come before initData and before the next lines, since they read id, title,
		// sp and the views that init sets.
		init();
		initData();
		
		tvTitle.setText(title);
		url=urlFront+id;
		
		/**
		 * webView设置
		 */
		WebSettings settings=webView.getSettings();
		/**
		 * 在浏览器标识后追加客户端名称和版本号
		 */
		String pkg=getPackageName();
		// Stays empty if the package lookup fails, so the agent then ends in "CampusApp/".
		String version="";
		try {
			version = this.getPackageManager().getPackageInfo(pkg, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String oldAgent=settings.getUserAgentString();
		// The existing agent is kept whole and the client tag is appended after a space.
		String newAgent=oldAgent+" CampusApp/"+version;
		settings.setUserAgentString(newAgent);
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every followed link opens in this same WebView, and returning true keeps it from
				// going to another app. The parameter url hides the field here, so the field still
				// holds the notice address used for sharing.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs at the end of every page load, including later link clicks, and closes the
				// dialog that init opened.
				progressDialog.dismiss();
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
		
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AdapterShare adapter = new AdapterShare(RecruitContent.this);
				new AlertDialog.Builder(RecruitContent.this)
						.setTitle("分享到")
						.setIcon(R.drawable.share)
						.setAdapter(adapter, new DialogInterface.OnClickListener() {
							// item is the position of the tapped row in AdapterShare; rows 0 to 3
							// are handled, and any other row does nothing.
							public void onClick(DialogInterface dialog, int item) {
								//获得qq实例
								Tencent mTencent = Tencent.createInstance(StaticDatas.SHARE_QQ_ID, getApplicationContext());
								switch (item) {
								case 0:
									// Cases 0 and 1 differ only in the last argument to shareWei;
									// the summary puts time and place on two lines, e.g. "19:00"
									// and "Hall A".
									ShareSDK.shareWei(url, title, time+"\n"+place, RecruitContent.this, 0);
									Toast.makeText(RecruitContent.this, "分享到微信好友", Toast.LENGTH_SHORT).show();
									break;
								case 1:
									ShareSDK.shareWei(url, title, time+"\n"+place, RecruitContent.this, 1);
									Toast.makeText(RecruitContent.this, "分享到朋友圈", Toast.LENGTH_SHORT).show();
									break;
								case 2:
									Bundle params = new Bundle();
					                // For QQ the image goes in as a single address string, while
					                // the Qzone case below passes it as a list under the same key.
					                params.putInt("req_type", 1);
					                params.putString("title", title);//分享的标题
					                params.putString("summary",  time+"\n"+place);//分享的内容
					                params.putString("targetUrl",  url);//点击后的跳转页面
					                params.putString("imageUrl", "http://203.0.113.10/geza/images/share_icon_geza.png");//分享的图片URL
					                mTencent.shareToQQ(RecruitContent.this, params, new BaseUiListener());
									break;
								case 3:
									Bundle qzoneParams = new Bundle();
									qzoneParams.putString("title",title);//分享的标题
									qzoneParams.putString("summary",  time+"\n"+place);//分享的内容
									qzoneParams.putString("targetUrl",  url);//点击后的跳转页面
					                ArrayList<String> imageUrls = new ArrayList<String>();
					                imageUrls.add("http://203.0.113.10/geza/images/share_icon_geza.png");//分享的图片, 以ArrayList<String>的类型传入
					                qzoneParams.putStringArrayList("imageUrl", imageUrls);
					                // The result comes back through onActivityResult and is passed
					                // to a new BaseUiListener there.
					                mTencent.shareToQzone(RecruitContent.this, qzoneParams, new BaseUiListener());
									
								default:
									break;
								}
							}
					}
				).show();
			}
		});
		
		collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new queue is made on each tap, and both listeners stop it after the one reply
				// so its threads do not keep running.
				final RequestQueue requestQueue=Volley.newRequestQueue(RecruitContent.this);
				StringRequest stringRequest=new StringRequest(Request.Method.POST, StaticDatas.URL_ADD_RECRUIT_COLLECT, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						requestQueue.stop();
						System.out.println("response:"+response);
						// Stays null when status is not "success" or the JSON cannot be parsed,
						// and then neither branch below runs, so the icon does not change.
						String resObject = null;
						try {
							JSONObject jsonObject=new JSONObject(response);
							if(jsonObject.getString("status").equals("success"))
								resObject=jsonObject.getString("results");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Results "200" shows the filled icon and the added message; any other
						// non-null results shows the outline icon and the removed message.
						if("200".equals(resObject)){
							collect.setImageResource(R.drawable.collect_white);
							Toast.makeText(RecruitContent.this, "已添加收藏", Toast.LENGTH_SHORT).show();
						}
						else if(resObject!=null){
							collect.setImageResource(R.drawable.collect_add_white);
							Toast.makeText(RecruitContent.this, "已取消收藏", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						requestQueue.stop();
						// On a network failure only a message is shown, and the icon keeps its
						// state.
						Toast.makeText(RecruitContent.this, "网络出错啦~", Toast.LENGTH_SHORT).show();
					}
				}){
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map=new HashMap<String, String>();
						
						// Empty strings are used when the user has no stored credentials.
						String userName=sp.getString("userName", "");
						String userPass=sp.getString("userPass", "");
						String postId="0";
						// If Encrypt throws, the values not yet replaced are sent as they were,
						// and postId stays "0" when the id was not reached.
						try {
							userName=AESUtil.Encrypt(userName);
							userPass=AESUtil.Encrypt(userPass);
							postId=AESUtil.Encrypt(id);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The digest is built from the already encrypted name and password.
						String md5=StaticDatas.makeMd5(userName, userPass);
					
						map.put("userName", userName);
						map.put("userPass", userPass);
						map.put("md5", md5);
						map.put("creditID", postId);
						
						return map;
					}	
				};
				requestQueue.add(stringRequest);
				
			}
		});
	}
	
	/**
	 * Sends the same four parameters as the collect button, but to URL_RECRUIT_COLLECT. It can
	 * only switch the icon to filled on "200" and never resets it.
	 */
	private void initData(){
		final RequestQueue requestQueue=Volley.newRequestQueue(RecruitContent.this);
		StringRequest stringRequest=new StringRequest(Request.Method.POST, StaticDatas.URL_RECRUIT_COLLECT, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				requestQueue.stop();
				System.out.println("response:"+response);
				String resObject = null;
				try {
					JSONObject jsonObject=new JSONObject(response);
					if(jsonObject.getString("status").equals("success"))
						resObject=jsonObject.getString("results");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if("200".equals(resObject))
					collect.setImageResource(R.drawable.collect_white);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Failures are ignored except for stopping the queue, so the icon keeps its layout
				// default.
				requestQueue.stop();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				
				String userName=sp.getString("userName", "");
				String userPass=sp.getString("userPass", "");
				String postId="0";
				try {
					userName=AESUtil.Encrypt(userName);
					userPass=AESUtil.Encrypt(userPass);
					postId=AESUtil.Encrypt(id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String md5=StaticDatas.makeMd5(userName, userPass);
			
				map.put("userName", userName);
				map.put("userPass", userPass);
				map.put("md5", md5);
				map.put("creditID", postId);
				
				return map;
			}	
		};
		requestQueue.add(stringRequest);
	}
	
	@Override
	public void init() {
		// The starting Intent must carry extras; without them getExtras() returns null and this
		// line throws.
		id=getIntent().getExtras().getString("id");
		
		title=getIntent().getExtras().getString("title");
		time=getIntent().getExtras().getString("time");
		place=getIntent().getExtras().getString("place");
		
		back=(ImageButton) findViewById(R.id.recruit_content_back);
		share=(ImageButton) findViewById(R.id.recruit_content_share);
		webView=(WebView) findViewById(R.id.recruit_content_webview);
		tvTitle=(TextView) findViewById(R.id.recruit_content_name);
		
		collect=(ImageButton) findViewById(R.id.recruit_content_collect);
		progressDialog=new ProgressDialog(RecruitContent.this);
		progressDialog.setMessage("正在加载...");
		// The dialog stays up until the WebView reports a finished page.
		progressDialog.show();
		
		sp=getSharedPreferences("info", MODE_PRIVATE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes activity results to the Tencent SDK so that a QQ or Qzone share reports to a
		// BaseUiListener.
		Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
	}
	
    /**
     * Shows a success or error message for a share; a cancel is silent.
     */
    private class BaseUiListener implements IUiListener {

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object obj) {
			Toast.makeText(RecruitContent.this, "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(RecruitContent.this, e.errorMessage, Toast.LENGTH_SHORT).show();
		}
    	
    }

}
