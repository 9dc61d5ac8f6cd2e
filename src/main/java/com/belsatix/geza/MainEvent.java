/*
 * Lists the posters the logged-in user has submitted. onCreate binds the views, then initData
 * posts the stored credentials, encrypted and with an md5 checksum, to URL_MY_QG through a Volley
 * queue made for this one request. A success response's results array becomes DataEvent rows shown
 * by AdapterEvent; any other outcome shows a toast. The back button only finishes the activity.
 */
package com.belsatix.geza;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belsatix.datas.DataEvent;
import com.belsatix.datas.StaticDatas;
import com.belsatix.myinterface.Initialize;
import com.belsatix.utils.AESUtil;
import com.belsatix.utils.AdapterEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我发起的海报及其审核状态
 */
public class MainEvent extends Activity implements Initialize {

	private ImageButton back;
	private ListView listView;
	private SharedPreferences sp;
	private List<DataEvent> list = new ArrayList<DataEvent>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_event);
		init();
		// init must run first, because getParams reads sp and the response handler uses listView.
		initData();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void init() {
		back = (ImageButton) findViewById(R.id.my_event_back);
		listView = (ListView) findViewById(R.id.my_event_listview);
		sp = getSharedPreferences("info", MODE_PRIVATE);
	}

	private void initData() {
		final RequestQueue requestQueue = Volley.newRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Method.POST,
				StaticDatas.URL_MY_QG, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Stopping the queue before parsing shuts down this single-request queue
						// whether or not parsing succeeds.
						requestQueue.stop();
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getString("status").equals("success")) {
								JSONArray results = jsonObject.getJSONArray("results");
								for (int i = 0; i < results.length(); i++) {
									JSONObject item = results.getJSONObject(i);
									// Each item needs name, content, url and status keys. A
									// missing key throws, which leaves earlier rows in list with
									// no adapter set and shows the empty toast.
									list.add(new DataEvent(item.getString("name"),
											item.getString("content"),
											item.getString("url"),
											item.getString("status")));
								}
								// The adapter is set only after every row is added, so a partly
								// parsed list is never shown.
								listView.setAdapter(new AdapterEvent(MainEvent.this, list));
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Toast.makeText(MainEvent.this, "暂无海报信息~~", Toast.LENGTH_SHORT).show();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						requestQueue.stop();
						Toast.makeText(MainEvent.this, "网络出错啦~", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Unlike FragmentRecruit, no tag is sent. If encryption throws, the value that was
				// not yet encrypted is sent and hashed as is.
				Map<String, String> map = new HashMap<String, String>();
				String name = sp.getString("userName", "");
				String pass = sp.getString("userPass", "");
				try {
					name = AESUtil.Encrypt(name);
					pass = AESUtil.Encrypt(pass);
				} catch (Exception e) {
					e.printStackTrace();
				}
				map.put("userName", name);
				map.put("userPass", pass);
				map.put("md5", StaticDatas.makeMd5(name, pass));
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}
}
