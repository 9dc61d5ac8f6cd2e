/*
 * Combines an about screen with a feedback form and a picker for the background stored under
 * "quanBg" in the "info" preferences. Submitting sends the trimmed message and contact, with the
 * encrypted login, to URL_ABOUT through Volley. While building that request, getParams copies the
 * plain values into the y-prefixed fields. On a success reply, the Yibu task encrypts those fields
 * with AESUtil2 and posts them again to MYURL_ADVICE, and the screen restarts itself to clear the
 * form. Tapping a background button saves the choice and repaints both layout and buttons.
 */
package com.belsatix.geza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.belsatix.utils.AESUtil2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Others extends Activity implements Initialize,View.OnClickListener {

	private ImageView back;
	private TextView yinsi;
	/**
	 * Endpoint for the Volley feedback request; Yibu's second post goes to MYURL_ADVICE instead.
	 */
	private String url = StaticDatas.URL_ABOUT;
	
	private EditText content,contact;
	private Button submit;
	/**
	 * Plain copies of the submitted user name, real name, message and contact. getParams fills
	 * them, and Yibu later overwrites each in place with its encrypted form.
	 */
	private String ymessage,ycontact,yuserName,yname;
	private SharedPreferences sp;
	/**
	 * Editor shared by every background click; onClick commits it before reading the value back.
	 */
	private SharedPreferences.Editor editor;
	private ImageButton bg1,bg2,bg3,bg4,bg5;
	private RelativeLayout bgLinearlayout;
	
	private ProgressDialog dialog;
	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.others);
		init();
		String pkName = this.getPackageName();
		String versionName;
		try {
			versionName = this.getPackageManager()
					.getPackageInfo(pkName, 0).versionName;
			// The version label is set only when the package lookup succeeds; otherwise it keeps
			// the layout's text.
			version.setText("\u9e3d\u5482"+" V"+versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		yinsi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Others.this,Yinsi.class));
			}
		});
		
		//提交反馈信息
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays up until one of the three reply paths below dismisses it.
				dialog.setMessage("提交中...");
				dialog.show();
				// Field text is captured at click time as finals for the request; empty fields are
				// sent as empty strings.
				final String postContent = content.getText().toString().trim();
				final String postContact = contact.getText().toString().trim();
				final RequestQueue queue = Volley.newRequestQueue(Others.this);
				StringRequest request = new StringRequest(Method.POST,url, 
						new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						queue.stop();
						try {
							JSONObject jsonObject = new JSONObject(response);
							String status = jsonObject.getString("status");
							if(status.equals("success")){
								dialog.dismiss();
								
								Toast.makeText(Others.this, "感谢您的反馈，已提交成功啦~~", Toast.LENGTH_SHORT).show();
								// Volley calls getParams while building the request body, before
								// any reply, so the y-fields are already filled when Yibu starts
								// here. Starting a new Others and finishing this one, with the
								// same animation on both sides, shows a cleared form.
								new Yibu().execute();
								Others.this.startActivity(new Intent(Others.this,Others.class));
								
								overridePendingTransition(R.anim.activity1,R.anim.activity1);
								finish();
								
							}else{
								dialog.dismiss();
								Toast.makeText(Others.this, "网络异常，提交失败啦~~", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.dismiss();
							Toast.makeText(Others.this, "网络异常，提交失败啦~~", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						queue.stop();
						System.out.println("网络出错处理...");
						dialog.dismiss();
						Toast.makeText(Others.this, "网络出错啦~~", Toast.LENGTH_SHORT).show();
					}
				}){
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						// Besides building the form, this stores the plain values into the
						// y-fields for Yibu. Only the user name and password are encrypted;
						// message and contact are sent in clear. If encryption throws, the
						// untouched values are sent and hashed as they are.
						Map<String, String> map = new HashMap<String, String>();
						String username = sp.getString("userName", "");
						yuserName = username;
						yname = sp.getString("userTrueName", "");
						String userpass = sp.getString("userPass", "");
						ymessage = postContent;
						ycontact = postContact;
						try {
							username = AESUtil.Encrypt(username);
							userpass = AESUtil.Encrypt(userpass);
						} catch (Exception e) {
							e.printStackTrace();
						}
						String md5 = StaticDatas.makeMd5(username, userpass);
						map.put("userName", username);
						map.put("userPass", userpass);
						map.put("md5", md5);
						map.put("message", postContent);
						map.put("con", postContact);
						return map;
					}
				};
				queue.add(request);
			}
		});
	}
	
	
	@Override
	public void init() {
		back = (ImageView) findViewById(R.id.about_us_back);
		yinsi = (TextView) findViewById(R.id.about_us_yinsi);
		version = (TextView) findViewById(R.id.about_us_version);

		content = (EditText) findViewById(R.id.about_us_content);
		contact = (EditText) findViewById(R.id.about_us_contact);
		submit = (Button) findViewById(R.id.about_us_submit);
		sp = this.getSharedPreferences("info", Context.MODE_PRIVATE);
		editor = sp.edit();
		bg1 = (ImageButton) findViewById(R.id.about_us_bg1);
		bg2 = (ImageButton) findViewById(R.id.about_us_bg2);
		bg3 = (ImageButton) findViewById(R.id.about_us_bg3);
		bg4 = (ImageButton) findViewById(R.id.about_us_bg4);
		bg5 = (ImageButton) findViewById(R.id.about_us_bg5);
		bgLinearlayout = (RelativeLayout) findViewById(R.id.about_us_main);
		
		dialog = new ProgressDialog(this);
		
		bg1.setOnClickListener(this);
		bg2.setOnClickListener(this);
		bg3.setOnClickListener(this);
		bg4.setOnClickListener(this);
		bg5.setOnClickListener(this);
		// Applies the saved background at startup; with nothing saved the value is "", which
		// changeBgButton treats as bg4.
		StaticDatas.setBg(sp.getString("quanBg", ""), bgLinearlayout);
		changeBgButton(sp.getString("quanBg", ""));
		//软键盘弹出时平移页面
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	
	/**
	 * Resets all five buttons to their normal image, then highlights the one named by quanBg; ""
	 * counts as bg4, and any other unknown value leaves none highlighted. For example, "bg2" shows
	 * bg2selected and the other four plain.
	 */
	public void changeBgButton(String quanBg) {
		bg1.setImageResource(R.drawable.bg1);
		bg2.setImageResource(R.drawable.bg2);
		bg3.setImageResource(R.drawable.bg3);
		bg4.setImageResource(R.drawable.bg4);
		bg5.setImageResource(R.drawable.bg5);
		if(quanBg.equals("bg1")){
			bg1.setImageResource(R.drawable.bg1selected);
		}else if(quanBg.equals("bg2")){
			bg2.setImageResource(R.drawable.bg2selected);
		}else if(quanBg.equals("bg3")){
			bg3.setImageResource(R.drawable.bg3selected);
		}else if(quanBg.equals("bg4") || quanBg.equals("")){
			bg4.setImageResource(R.drawable.bg4selected);
		}else if(quanBg.equals("bg5")){
			bg5.setImageResource(R.drawable.bg5selected);
		}
	}
	@Override
	public void onClick(View v) {
		// Only the five background buttons are registered with this listener.
		switch (v.getId()) {
		case R.id.about_us_bg1:
			editor.putString("quanBg", "bg1");
			break;
		case R.id.about_us_bg2:
			editor.putString("quanBg", "bg2");
			break;
		case R.id.about_us_bg3:
			editor.putString("quanBg", "bg3");
			break;
		case R.id.about_us_bg4:
			editor.putString("quanBg", "bg4");
			break;
		case R.id.about_us_bg5:
			editor.putString("quanBg", "bg5");
			break;

		// An unknown id writes nothing, but the commit and repaint below still run with the stored
		// value.
		default:
			break;
		}
		// commit() writes synchronously, so the getString calls below already see the new choice.
		editor.commit();
		StaticDatas.setBg(sp.getString("quanBg", ""), bgLinearlayout);
		changeBgButton(sp.getString("quanBg", ""));
	}
	
	/**
	 * Second, blocking post over Apache HttpClient, run off the UI thread by AsyncTask. It reads
	 * the y-fields that getParams filled and replaces each with its AESUtil2 encryption before
	 * sending.
	 */
	class Yibu extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				yuserName = AESUtil2.Encrypt(yuserName);
				yname = AESUtil2.Encrypt(yname);
				ymessage = AESUtil2.Encrypt(ymessage);
				ycontact = AESUtil2.Encrypt(ycontact);
				// makeMd52 takes the already encrypted user name, so it must stay after that
				// encryption.
				String md5 = StaticDatas.makeMd52(yuserName);
				
				HttpPost httpPost = new HttpPost(StaticDatas.MYURL_ADVICE);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("userName",yuserName));
				param.add(new BasicNameValuePair("name",yname));
				param.add(new BasicNameValuePair("md5",md5));
				param.add(new BasicNameValuePair("message",ymessage));
				param.add(new BasicNameValuePair("contact",ycontact));
				System.out.println("param:"+param);
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(param,"UTF-8"));
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					// Only HTTP 200 returns the body; other status codes and every caught
					// exception fall through to the final null.
					if(httpResponse.getStatusLine().getStatusCode() == 200){
						String result = EntityUtils.toString(httpResponse.getEntity());
						System.out.println("result:"+result);
						return result;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					System.out.println("错误：ClientProtocolException");
				} catch (IOException e) {
					e.printStackTrace();
					System.out.println("错误：IOException");
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("错误：Exception");
			}
			return null;
		}
	}
	
}
