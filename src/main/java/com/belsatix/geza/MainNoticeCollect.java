/*
 * Shows a paged, pull-to-refresh list of notices fetched by POST from StaticDatas.URL_NOTICE with
 * type "collect", and opens NoticeContent for a tapped row. onCreate calls init to bind the views
 * and preferences, then initData, which shows a progress dialog, requests page 1 and sets up the
 * refresh and last-item listeners. Both listeners lead into loadData, which parses the reply into
 * listDataNotices, the list handed to the adapter. The field pg is the page cursor:
 * pull-to-refresh resets it to 1, reaching the last item raises it, and a failed request lowers it
 * again.
 */
package com.belsatix.geza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

public class MainNoticeCollect extends Activity implements Initialize {
	private PullToRefreshListView listView;// ListView
	private AdapterNotice adapterNotice;//ListView的适配器
	private ProgressDialog progressDialog;
	private String postUrl = StaticDatas.URL_NOTICE;//提交数据的链接
	/**
	 * Page last asked for. loadData only reads its argument, so the listeners keep this in step
	 * with it, and the failure paths in loadData lower it again.
	 */
	private int pg=1;//请求的页数
	private SharedPreferences sp;
	/**
	 * Rows shown by the list, in server order. Each time group starts with a placeholder row that
	 * holds only the formatted time, so row indices do not match notice counts.
	 */
	private List<DataNotice> listDataNotices = new ArrayList<DataNotice>();
	
	private ImageButton back;
	
	private View footView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_notice_collect);
		// init must run first, because initData uses listView and footView, which init looks up.
		init();
		initData();
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//item点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				System.out.println("position的值是:"+position);
				DataNotice dataNotice = listDataNotices.get(position-1);//减一是因为列表默认增加了一个header，实际上第一项的位置是1
				//将数据传入至NoticeContent
				Intent intent = new Intent();
				intent.setClass(MainNoticeCollect.this, NoticeContent.class);
				intent.putExtra("id", dataNotice.getId());
				intent.putExtra("title", dataNotice.getTitle());
				intent.putExtra("who", dataNotice.getWho());
				intent.putExtra("time", dataNotice.getTime());
				System.out.println("传入的数据Id："+dataNotice.getId());
				startActivity(intent);//跳转到NoticeContent
			}
		});
	}
	
	private void initData() {
		//ProgressDialog加载中自定义
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.show();
		loadData(1);//第一次进来页面获取第一页的数据
		
		//设置下拉刷新监听
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting pg before the call lets later scroll loads count on from page 1, and
				// loadData(1) also clears the current rows.
				pg=1;//刷新时初始化页数为1
				loadData(pg);
				
			}
		});
		
		//设置滑动到最后一个Item监听
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){

			@Override
			public void onLastItemVisible() {
				// The footer shows while the next page loads, and every response path in loadData
				// removes it.
				addFootView(listView, footView);
				pg++;//上拉加载页数加1
				loadData(pg);
			}
		});
	}
	@Override
	public void init(){
		back = (ImageButton) findViewById(R.id.my_notice_collect_back);
		sp = getSharedPreferences("info", MODE_PRIVATE);
		listView = (PullToRefreshListView) findViewById(R.id.my_notice_collect_listview);
		footView = View.inflate(MainNoticeCollect.this,R.layout.listview_footview,null);
	}
	/**
	 * 将发布时间的格式改为"月 日,年"的格式
	 * time:原始的时间
	 * @return 改变时间格式后的时间
	 */
	@SuppressLint("SimpleDateFormat")
	public String changeTimeFormat(String time){
		// The three parts start empty, so a time that fails to parse returns just a space followed
		// by a comma.
		String month = "";
		String day = "";
		String year = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(time);
			// Date.toString() gives day of week, month, day, clock, zone and year separated by
			// spaces. Indices 1, 2 and 5 pick the month abbreviation, the two-digit day and the
			// year, so a parsed time comes back as month, space, day, comma, year, with no space
			// after the comma.
			String[] arrDate = date.toString().split(" ");
			month = arrDate[1];
			day = arrDate[2];
			year = arrDate[5];
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String res = month+" "+day+","+year;
		return res;
	}
	/**
	 * 加载数据，提交页数到服务器，解析JSON返回时间栏和id，title，who
	 * @param postPg 要加载的页数
	 */
	private void loadData(final int postPg){
		//如果是第一页，清空List，因为下拉刷新是刷新第一页的数据
		if(postPg==1){
			// The rows are cleared before the reply arrives, so if this request fails the list
			// stays empty.
			listDataNotices.clear();
			if(adapterNotice!=null){
				adapterNotice.notifyDataSetChanged();//列表已清空，通知组件
			}
		}
		// Each call makes a new queue, and each listener stops its own queue once its single
		// request has been answered.
		final RequestQueue mQueue = Volley.newRequestQueue(this);

		StringRequest stringRequest = new StringRequest(Request.Method.POST, postUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				mQueue.stop();//一个队列只发这一个请求
				System.out.println("response:"+response);
				/**
				 * 在这里解析JSON,将ArrayList从服务器拿下来
				 */
				JSONObject jsonObject = new JSONObject();//不是JSON的回复留下空对象，读status时失败，按出错处理
				try {
					jsonObject = new JSONObject(response);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					// A missing status key throws here and lands in the catch below, just like a
					// reply that is not JSON.
					String status = jsonObject.getString("status");
					

					if (status.equals("success")) {
						JSONArray results = jsonObject.getJSONArray("results");
						for(int i = 0;i<results.length();i++){
							// Each result carries a time array of notices that share one time, and
							// it is flattened into listDataNotices in order.
							JSONArray time = results.getJSONObject(i).getJSONArray("time");//小的time数组
							for(int j = 0;j<time.length();j++){
								JSONObject listTime = time.getJSONObject(j);//时间相同的那一团通知加在一起
								String itemId = listTime.getString("id");
								System.out.println("itemId"+itemId);
								String itemTime = listTime.getString("time");
								String itemTitle = listTime.getString("title");
								String itemWho = listTime.getString("who");
								System.out.println("itemTitle"+itemTitle);
								System.out.println("时间转化前："+itemTime);
								itemTime = changeTimeFormat(itemTime);
								System.out.println("时间转化后："+itemTime);
								// Only the first notice of a group adds the placeholder row, which
								// takes its time from that notice. For example, a group of three
								// notices adds four rows.
								if(j==0){
									listDataNotices.add(new DataNotice("",itemTime,"",""));//有数据才会有一个空标题，故此跟着有数据才放在里面
									listDataNotices.add(new DataNotice(itemId,itemTime,itemTitle,itemWho));//有数据才会加这么一项，故此放在里面
								}else{
									listDataNotices.add(new DataNotice(itemId,itemTime,itemTitle,itemWho));
								}
							}						
						}
						
						if(postPg==1){
							// Page 1 builds a new adapter over listDataNotices and replays the
							// entrance animation. Later pages reuse the adapter and only notify
							// it.
							adapterNotice = new AdapterNotice(listDataNotices, MainNoticeCollect.this);//ListView的适配器
							listView.setAdapter(adapterNotice);
							//ListView
							Animation animation = AnimationUtils.loadAnimation(MainNoticeCollect.this, R.anim.listview_in);//ListView进入方式
							listView.startAnimation(animation);
							
							progressDialog.dismiss();//网络好了加载中就消失啦
						}else{
							//下拉加载不是第一页，加载完刷新组件，并且要移除footView
							adapterNotice.notifyDataSetChanged();//通知组件刷新
							removeFootView(listView, footView);
						}
						listView.onRefreshComplete();//重置按钮状态
					}else{
						//后面没有啦
						Toast.makeText(MainNoticeCollect.this, "没有更多了", Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();//网络好了加载中就消失啦
						listView.onRefreshComplete();//重置按钮状态
						removeFootView(listView, footView);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					//回复读不出来，和网络出错一样处理
					listView.onRefreshComplete();//重置按钮状态
					progressDialog.dismiss();
					removeFootView(listView, footView);
					if(postPg>1){
						// Example: a failed page 3 sets pg back to 2, so the next scroll's pg++
						// asks for page 3 again.
						pg=postPg-1;//这一页没拿到，下次上拉重新请求它
					}
					Toast.makeText(MainNoticeCollect.this, "网络出错啦~", Toast.LENGTH_SHORT).show();
				}
			}

		}, new Response.ErrorListener() {
			// A network or server error gets the same cleanup and page rollback as an unreadable
			// reply above.
			public void onErrorResponse(VolleyError error) {
				mQueue.stop();
				System.out.println("Volley请求错误："+error);
				listView.onRefreshComplete();//重置按钮状态
				progressDialog.dismiss();
				removeFootView(listView, footView);
				if(postPg>1){
					pg=postPg-1;//这一页没拿到，下次上拉重新请求它
				}
				Toast.makeText(MainNoticeCollect.this, "网络出错啦~", Toast.LENGTH_SHORT).show();
			}
		}) {
			// Volley calls this when it builds the POST body. The credentials come from the "info"
			// preferences, as empty strings when absent, and the page number is sent as text.
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map = new HashMap<String, String>();
				String userName = sp.getString("userName", "");
				String userPass = sp.getString("userPass", "");
				String pg = postPg+"";
				
				try {
					userName = AESUtil.Encrypt(userName);
					userPass = AESUtil.Encrypt(userPass);
					pg = AESUtil.Encrypt(pg);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// The md5 field is computed from the values after AESUtil.Encrypt, not from the
				// stored ones.
				String md5 = StaticDatas.makeMd5(userName,userPass);
				map.put("userName", userName);
				map.put("userPass", userPass);//已加密的
				map.put("md5", md5);
				map.put("pg",pg);
				map.put("type", "collect");
				return map;
			}
		};

		mQueue.add(stringRequest);
		
	}
	/**
	 * 给下拉刷新添加footView
	 */
	private void addFootView(PullToRefreshListView plv,View footView){
		// Footers go on the inner ListView that PullToRefreshListView wraps, which
		// getRefreshableView returns.
		ListView lv = plv.getRefreshableView();
		lv.addFooterView(footView);
	}
	/**
	 * 给下拉刷新移除footView
	 */
	private void removeFootView(PullToRefreshListView plv,View footView){
		ListView lv = plv.getRefreshableView();
		lv.removeFooterView(footView);
	}
}
