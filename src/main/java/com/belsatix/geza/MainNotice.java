/*
 * Lists notices in a pull-to-refresh list, loaded page by page from the server. initData shows a
 * dialog and requests page 1. Pulling down resets pg to 1 and reloads; reaching the last item adds
 * a footer and requests the next page. Each reply holds day groups, whose time arrays are
 * flattened into listDataNotices, with a header entry carrying only the formatted time before each
 * group's first notice. Page 1 builds a new adapter and plays the layout animation, while later
 * pages notify the existing adapter. Tapping a row opens NoticeContent, and the collect button
 * opens MainNoticeCollect.
 */
package com.belsatix.geza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belsatix.datas.DataNotice;
import com.belsatix.datas.StaticDatas;
import com.belsatix.myinterface.Initialize;
import com.belsatix.utils.AESUtil;
import com.belsatix.utils.AdapterNotice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainNotice extends Activity implements Initialize {

	private ImageButton back;
	private ImageButton collect;
	private PullToRefreshListView listView;
	private View footView;

	private ProgressDialog progressDialog;

	private SharedPreferences sp;
	private String postUrl = StaticDatas.URL_NOTICE;



	/**
	 * The page most recently requested. The error paths step it back so that the next scroll to
	 * the end asks for the same page again.
	 */
	private int pg = 1;
	/**
	 * Handed to each new AdapterNotice. loadData clears it for page 1 and appends to it for later
	 * pages.
	 */
	private List<DataNotice> listDataNotices = new ArrayList<DataNotice>();

	private AdapterNotice adapterNotice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_notice);
		init();
		initData();
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainNotice.this,
						MainNoticeCollect.class));
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				System.out.println("position的值是:" + position);
				// Clicked positions run one ahead of the list index, hence the -1. Tapping a day
				// header also lands here and passes its empty id, title and who.
				DataNotice dataNotice = listDataNotices.get(position - 1);

				Intent intent = new Intent();
				intent.setClass(MainNotice.this, NoticeContent.class);
				intent.putExtra("id", dataNotice.getId());
				intent.putExtra("title", dataNotice.getTitle());
				intent.putExtra("who", dataNotice.getWho());
				intent.putExtra("time", dataNotice.getTime());
				System.out.println("传入的数据Id：" + dataNotice.getId());
				startActivity(intent);
			}
		});
	}

	/*
	 * Data数据加载方法：
	 */
	private void initData() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.show();
		// 加载数据
		loadData(1);

		// 下拉刷新
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// loadData(1) clears the list before the request, so a pull-down replaces rather
				// than appends.
				pg = 1;
				loadData(pg);
			}
		});
		// 上拉加载
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The footer is shown before the request and removed on every outcome: a later
				// page's success, a non-success status, a parse failure or a network error.
				addFootView(listView, footView);
				pg++;
				loadData(pg);
			}
		});
	}

	@Override
	public void init() {
		back = (ImageButton) findViewById(R.id.main_notice_back);
		collect = (ImageButton) findViewById(R.id.main_notice_collect);
		sp = getSharedPreferences("info", MODE_PRIVATE);
		listView = (PullToRefreshListView) findViewById(R.id.my_notice_listview);
		footView = View.inflate(this, R.layout.listview_footview, null);
	}

	@SuppressLint("SimpleDateFormat")
	public String changeTimeFormat(String time) {
		String month = "";
		String day = "";
		String year = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(time);
			// 从 Date.toString() 的结果中取出月、日、年
			String[] arrDate = date.toString().split(" ");
			month = arrDate[1];
			day = arrDate[2];
			year = arrDate[5];
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String res = month + " " + day + "," + year;
		return res;
	}

	private void loadData(final int postPg) {

		// Clearing and notifying up front empties the view while page 1 is still loading.
		if (postPg == 1) {
			listDataNotices.clear();
			if (adapterNotice != null) {
				adapterNotice.notifyDataSetChanged();
			}
		}
		// A new queue per page request; each callback stops it after the single reply.
		final RequestQueue mQueue = Volley.newRequestQueue(MainNotice.this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, postUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						mQueue.stop();
						System.out.println("response:" + response);
						// A body that is not JSON leaves this empty; its missing status then
						// fails below like any unreadable reply.
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject = new JSONObject(response);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							// A missing or non-readable status throws JSONException and takes the
							// catch path below.
							String status = jsonObject.getString("status");
							if (status.equals("success"))
							{
								JSONArray results = jsonObject
										.getJSONArray("results");
								// results is an array of groups, and each group's "time" array
								// holds the notices for that group.
								for (int i = 0; i < results.length(); i++) {
									JSONArray times = results.getJSONObject(i)
											.getJSONArray("time");
									for (int j = 0; j < times.length(); j++) {
										JSONObject listTime = times
												.getJSONObject(j);
										String itemId = listTime
												.getString("id");
										System.out.println("itemId" + itemId);
										String itemTime = listTime
												.getString("time");
										String itemTitle = listTime
												.getString("title");
										String itemWho = listTime
												.getString("who");
										System.out.println("itemTitle"
												+ itemTitle);
										System.out.println("时间转化前："
												+ itemTime);
										itemTime = changeTimeFormat(itemTime);
										System.out.println("时间转化后："
												+ itemTime);
										// 在每一天的第一个数据，把时间日期放入Data进行显示
										if (j == 0) {
											listDataNotices
													.add(new DataNotice("",
															itemTime, "", ""));
											listDataNotices
													.add(new DataNotice(itemId,
															itemTime,
															itemTitle, itemWho));
										} else {
											listDataNotices
													.add(new DataNotice(itemId,
															itemTime,
															itemTitle, itemWho));
										}
									}
								}
								// Only page 1 replaces the adapter, resets the animation and
								// dismisses the initial dialog.
								if (postPg == 1) {
									adapterNotice = new AdapterNotice(
											listDataNotices, MainNotice.this);
									listView.setAdapter(adapterNotice);

									// 添加Listview动画
									LayoutAnimationController lac = new LayoutAnimationController(
											AnimationUtils
													.loadAnimation(
															MainNotice.this,
															R.anim.listview_in));
									// 设置Listview中列表中条目的顺序
									lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
									// 设置Listview加载动画
									listView.setLayoutAnimation(lac);
									listView.startLayoutAnimation();
									progressDialog.dismiss();
								} else {
									// Later pages append to the same list, so notifying the
									// current adapter shows the new rows.
									adapterNotice.notifyDataSetChanged();
									removeFootView(listView, footView);
								}
								listView.onRefreshComplete();
							} else {
								// Any status other than "success" is shown to the user as no more
								// notices, and the footer, dialog and refresh state are all reset.
								removeFootView(listView, footView);
								progressDialog.dismiss();
								listView.onRefreshComplete();
								Toast.makeText(MainNotice.this, "已无更多信息~~",
										Toast.LENGTH_LONG).show();

							}
						} catch (JSONException e) {
							e.printStackTrace();
							listView.onRefreshComplete();
							progressDialog.dismiss();
							removeFootView(listView, footView);
							// The failed page is undone, so the next scroll requests it again;
							// page 1 is left as is.
							if (postPg > 1) {
								pg = postPg - 1;
							}
							Toast.makeText(MainNotice.this, "网络出错啦~", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mQueue.stop();
						System.out.println("Volley请求错误：" + error);
						listView.onRefreshComplete();
						progressDialog.dismiss();
						// the footer goes, and the next scroll asks for this page again
						removeFootView(listView, footView);
						if (postPg > 1) {
							pg = postPg - 1;
						}
						Toast.makeText(MainNotice.this, "网络出错啦~", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// The page number is sent as an encrypted string, like the credentials. If
				// encryption throws, the values reached so far are sent unencrypted, and the md5
				// covers the pair actually sent.
				Map<String, String> map = new HashMap<String, String>();
				String userName = sp.getString("userName", "");
				String userPass = sp.getString("userPass", "");
				String pg = postPg + "";
				try {
					userName = AESUtil.Encrypt(userName);
					userPass = AESUtil.Encrypt(userPass);
					pg = AESUtil.Encrypt(pg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String md5=StaticDatas.makeMd5(userName, userPass);
				map.put("userName", userName);
				map.put("userPass", userPass);
				map.put("md5", md5);
				map.put("pg", pg);
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	private void addFootView(PullToRefreshListView plv, View footView) {
		// The footer goes on the inner ListView, not on the pull-to-refresh wrapper.
		ListView lv = plv.getRefreshableView();
		lv.addFooterView(footView);
	}

	private void removeFootView(PullToRefreshListView plv, View footView) {
		// Called on several paths whether or not the footer is present; ListView.removeFooterView
		// just returns false when it is absent.
		ListView lv = plv.getRefreshableView();
		lv.removeFooterView(footView);
	}
}
