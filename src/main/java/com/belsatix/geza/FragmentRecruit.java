/*
 * Shows a recruitment list fetched from the server. onCreateView reads the tagUrl argument and the
 * "info" preferences, then loadData posts the saved credentials, encrypted, together with that tag
 * to URL_RECRUIT through a Volley queue made for this one request. The response is flattened into
 * list, with a date row before each day's entries, and handed to AdapterRecruit. Tapping a row
 * opens RecruitContent with that row's id, title, time and place. Positions in the ListView are
 * indices into list.
 */
package com.belsatix.geza;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belsatix.datas.DataRecruit;
import com.belsatix.datas.StaticDatas;
import com.belsatix.utils.AESUtil;
import com.belsatix.utils.AdapterRecruit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招聘列表，tagUrl：1 即将举行，0 已经举行，3、2 为收藏的
 */
public class FragmentRecruit extends Fragment {

	private ListView listView;
	private SharedPreferences sp;
	private String tag;
	/**
	 * Filled by loadData and never cleared. The click handler indexes straight into it by adapter
	 * position.
	 */
	private List<DataRecruit> list = new ArrayList<DataRecruit>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recruit, container, false);
		listView = (ListView) view.findViewById(R.id.fragment_recruit_listview);
		sp = getActivity().getSharedPreferences("info", Context.MODE_PRIVATE);
		// The fragment must be created with an arguments Bundle, or this line throws. The tagUrl
		// string is sent unchanged as the tag parameter.
		tag = getArguments().getString("tagUrl");
		loadData();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Date rows can be tapped too. For them the intent carries an empty id, title and
				// place.
				DataRecruit dataRecruit = list.get(position);
				Intent intent = new Intent(getActivity(), RecruitContent.class);
				intent.putExtra("id", dataRecruit.getId());
				intent.putExtra("title", dataRecruit.getTitle());
				intent.putExtra("time", dataRecruit.getrTime());
				intent.putExtra("place", dataRecruit.getrPlace());
				startActivity(intent);
			}
		});
		return view;
	}

	private void loadData() {
		// A new queue is made for each load. Both listeners stop it as soon as the single response
		// or error arrives.
		final RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		StringRequest stringRequest = new StringRequest(Method.POST,
				StaticDatas.URL_RECRUIT, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						requestQueue.stop();
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getString("status").equals("success")) {
								JSONArray results = jsonObject.getJSONArray("results");
								// Example: results [{time:[a,b]},{time:[c]}] give a date row with
								// a's time, then a and b, then a date row with c's time, then c.
								// That is five rows from three entries.
								for (int i = 0; i < results.length(); i++) {
									JSONArray times = results.getJSONObject(i).getJSONArray("time");
									for (int j = 0; j < times.length(); j++) {
										JSONObject item = times.getJSONObject(j);
										String itemTime = item.getString("time");
										// 每天第一条之前放入日期行（地点为空）
										if (j == 0) {
											list.add(new DataRecruit("", "", itemTime, ""));
										}
										list.add(new DataRecruit(item.getString("id"),
												item.getString("title"), itemTime,
												item.getString("place")));
									}
								}
								listView.setAdapter(new AdapterRecruit(list, getActivity()));
								// Returning here skips the "no information" toast. That toast
								// shows for a non-success status or any JSON error; rows added
								// before a mid-parse error stay in list, but no adapter is set.
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Toast.makeText(getActivity(), "暂无招聘信息~~", Toast.LENGTH_SHORT).show();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						requestQueue.stop();
						Toast.makeText(getActivity(), "网络出错啦~", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Credentials come from the "info" preferences saved at login. If encryption
				// throws, the value that was not yet encrypted is sent as is, and md5 is computed
				// over whatever name and pass end up holding.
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
				map.put("tag", tag);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}
}
