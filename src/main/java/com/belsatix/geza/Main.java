/*
 * Home screen: a grid of top buttons that each play a short animation and then open another
 * screen, and a bottom strip of poster images. The poster data comes from a POST to the server or
 * from a JSON response cached in shared preferences. onCreate runs init, then initData, then
 * initEvent, and all three use the same "info" preferences and editor. Poster JSON goes through
 * loadDataImages, which fills the list and adds one clickable view per poster; each view's id
 * encodes its poster id, and onClick decodes it through getHaiBaoById. Logout wipes the
 * preferences and two local tables, and the back key must be pressed twice within two seconds to
 * quit.
 */
package com.belsatix.geza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belsatix.datas.DataHaibao;
import com.belsatix.datas.StaticDatas;
import com.belsatix.geza.others.IntroHaibao1;
import com.belsatix.myinterface.Initialize;
import com.belsatix.myinterface.ScrollViewListener;
import com.belsatix.utils.AESUtil;
import com.belsatix.utils.ElasticityScrollView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends Activity implements Initialize, OnClickListener, ScrollViewListener {

	private ImageButton others, mainPersion, mainGrade, mainOffer, mainYi,
			mainClass, mainNotice, mainChang, haibaoAdd, haibaoRefresh;
	private TextView mainMessage, versionUpdate;
	private ImageView exit;
	private RelativeLayout mainMain;
	private LinearLayout bottomImageParent;

	/**
	 * Posters parsed from the latest response; the default branch of onClick resolves a tapped
	 * view against this list, so it has to hold every poster whose view is on screen.
	 */
	private List<DataHaibao> list;
	/**
	 * The "info" file holds the stored credentials, the cached poster JSON, the background key and
	 * the version data; the single editor is shared so that logout can clear it and the response
	 * handler can cache into it.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	private String postUrl = StaticDatas.URL_QG;
	/**
	 * Opened only inside the logout handler and closed again there.
	 */
	private SQLiteDatabase db;

	/**
	 * Shown while the poster request is in flight and dismissed by both the success and the error
	 * callback.
	 */
	private ProgressDialog progressDialog;
	private MyReceiver myReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// init must come first because initData reads sp, list and the views it looks up.
		init();
		initData();
		initEvent();

		// Any broadcast with this action closes Main, so other screens can end it without holding
		// a reference. onDestroy unregisters it.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belsatix.receiverExit");
		registerReceiver(myReceiver, filter);

		exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout confirmation; the negative button passes a null listener, so it only
				// dismisses the dialog.
				new AlertDialog.Builder(Main.this)
						.setTitle("提示信息")
						.setMessage("确定注销？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// clear followed by commit removes every key in "info",
										// including the credentials and the cached posters, so the
										// next Main will have to fetch again.
										editor.clear();
										editor.commit();
										// Opens geza.db3 in the app's files directory so the class
										// and grade tables can be dropped before returning to
										// Login.
										db = SQLiteDatabase
												.openOrCreateDatabase(
														getFilesDir()
																.toString()
																+ "/geza.db3",
														null);
										String sqlDeleteClass = "drop table geza_class";
										db.execSQL(sqlDeleteClass);
										String sqlDeleteGrade = "drop table geza_grade";
										db.execSQL(sqlDeleteGrade);
										db.close();
										// Main finishes after starting Login, so back from Login
										// does not return to it.
										startActivity(new Intent(Main.this,
												Login.class));
										finish();
									}
								}).setNegativeButton("取消", null).show();
			}
		});
	}

	@Override
	public void init() {
		others = (ImageButton) findViewById(R.id.main_others);
		mainPersion = (ImageButton) findViewById(R.id.main_top_persion);
		mainGrade = (ImageButton) findViewById(R.id.main_top_grade);
		mainOffer = (ImageButton) findViewById(R.id.main_top_offer);
		mainYi = (ImageButton) findViewById(R.id.main_top_yi);
		mainClass = (ImageButton) findViewById(R.id.main_top_class);
		mainNotice = (ImageButton) findViewById(R.id.main_top_notice);
		mainChang = (ImageButton) findViewById(R.id.main_top_chang);
		haibaoAdd = (ImageButton) findViewById(R.id.main_bottom_add);
		haibaoRefresh = (ImageButton) findViewById(R.id.main_bottom_refresh);
		mainMessage = (TextView) findViewById(R.id.main_message);
		versionUpdate = (TextView) findViewById(R.id.main_update);
		exit = (ImageView) findViewById(R.id.main_login);
		mainMain = (RelativeLayout) findViewById(R.id.main_main);
		bottomImageParent = (LinearLayout) findViewById(R.id.main_bottom_image_parent);

		list = new ArrayList<DataHaibao>();
		sp = getSharedPreferences("info", MODE_PRIVATE);
		editor = sp.edit();
		mainMessage.setVisibility(View.INVISIBLE);
		// The stored background key defaults to an empty string when none has been saved;
		// StaticDatas.setBg interprets it.
		StaticDatas.setBg(sp.getString("quanBg", ""), mainMain);
	}

	/**
	 * Routes every fixed button to this activity's onClick; poster views get the same listener
	 * later in loadDataImages, because they only exist after the data is parsed.
	 */
	public void initEvent() {
		others.setOnClickListener(this);
		mainPersion.setOnClickListener(this);
		mainGrade.setOnClickListener(this);
		mainOffer.setOnClickListener(this);
		mainYi.setOnClickListener(this);
		mainClass.setOnClickListener(this);
		mainNotice.setOnClickListener(this);
		mainChang.setOnClickListener(this);
		mainMessage.setOnClickListener(this);
		mainChang.setOnClickListener(this);
		haibaoAdd.setOnClickListener(this);
		haibaoRefresh.setOnClickListener(this);
	}

	private void initData() {
		versionUpdate.setVisibility(View.INVISIBLE);
		// If the package lookup fails, this stays 0.0, so any stored server version above zero
		// shows the update link.
		Float appVersion = 0.0f;
		String pkName = this.getPackageName();
		try {
			String versionName = this.getPackageManager().getPackageInfo(
					pkName, 0).versionName;
			appVersion = Float.parseFloat(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// With no stored value the server version is taken as "1.0". For example, installed "1.0"
		// and stored "1.1" gives 1.0 < 1.1, so the link appears and a click opens the stored
		// download URL with ACTION_VIEW.
		String versionInfo = sp.getString("versionInfo", "1.0");
		Float serverVersion = Float.parseFloat(versionInfo);
		if (appVersion < serverVersion) {
			versionUpdate.setVisibility(View.VISIBLE);
			versionUpdate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String downloadUrl = sp.getString("downloadUrl",
							"http://app.mi.com/download/122359");
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(downloadUrl));
					startActivity(intent);
				}
			});
		}

		String mainImages = sp.getString("mainImages", "");
		String refresh = getIntent().getStringExtra("refresh");
		System.out.println("refresh:" + refresh);
		// The network is used when nothing is cached or when the intent carries any non-null
		// "refresh" extra, which the refresh button sets; otherwise the cached JSON is rendered
		// with no request.
		if (mainImages.equals("") || refresh != null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在加载...");
			progressDialog.show();
			// A new queue is made per load, and each callback stops it because it serves only this
			// one request.
			final RequestQueue requestQueue = Volley.newRequestQueue(this);
			StringRequest stringRequest = new StringRequest(Method.POST,
					postUrl, new Listener<String>() {
						@Override
						public void onResponse(String response) {
							requestQueue.stop();
							Toast.makeText(Main.this, "加载成功~",
									Toast.LENGTH_SHORT).show();
							progressDialog.dismiss();
							System.out.println("response:" + response);
							// The raw response is cached before its status is checked;
							// loadDataImages applies the same "success" check whether the JSON
							// comes from the network or from the cache.
							editor.putString("mainImages", response);
							editor.commit();
							loadDataImages(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							requestQueue.stop();
							System.out.println("错误信息：" + error);
							Toast.makeText(Main.this, "网络错误~",
									Toast.LENGTH_SHORT).show();
							progressDialog.dismiss();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					String name = sp.getString("userName", "");
					String pass = sp.getString("userPass", "");
					try {
						name = AESUtil.Encrypt(name);
						pass = AESUtil.Encrypt(pass);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String md5 = StaticDatas.makeMd5(name, pass);
					map.put("userName", name);
					map.put("userPass", pass);
					map.put("md5", md5);
					return map;
				}
			};
			requestQueue.add(stringRequest);
		} else {
			loadDataImages(mainImages);
		}
		// The entrance animation starts at once and does not wait for the poster request.
		setAnimation();
	}

	@Override
	public void onClick(View v) {
		// Fixed view ids have their own cases, and any other id is treated as a poster view.
		switch (v.getId()) {
		// The message view is hidden, and a click on it does nothing.
		case R.id.main_message:
			break;
		case R.id.main_others:
			startActivity(new Intent(this, Others.class));
			break;
		case R.id.main_top_persion:
			// Each top button plays main_top_button on itself and starts its target screen only in
			// onAnimationEnd, so the new screen opens after the animation finishes.
			Animation persionAnimation = AnimationUtils.loadAnimation(this,
					R.anim.main_top_button);
			mainPersion.startAnimation(persionAnimation);
			persionAnimation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					startActivity(new Intent(Main.this, PersonIndex.class));
				}
			});
			break;
		case R.id.main_top_grade:
			Animation gradeAnimation = AnimationUtils.loadAnimation(this,
					R.anim.main_top_button);
			mainGrade.startAnimation(gradeAnimation);
			gradeAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					startActivity(new Intent(Main.this, MainGrade.class));
				}
			});
			break;
		case R.id.main_top_offer:
			Animation offerAnimation = AnimationUtils.loadAnimation(this,
					R.anim.main_top_button);
			mainOffer.startAnimation(offerAnimation);
			offerAnimation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					startActivity(new Intent(Main.this, MainRecruit.class));
				}
			});
			break;
		case R.id.main_top_yi:
			Animation yiAnimation = AnimationUtils.loadAnimation(this,
					R.anim.main_top_button);
			mainYi.startAnimation(yiAnimation);
			yiAnimation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					startActivity(new Intent(Main.this, YiContent.class));
				}
			});
			break;
		case R.id.main_top_class:
			Animation classAnimation = AnimationUtils.loadAnimation(this,
					R.anim.main_top_button);
			mainClass.startAnimation(classAnimation);
			classAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					startActivity(new Intent(Main.this, MainClass.class));
				}
			});
			break;
		case R.id.main_top_notice:
			Animation noticeAnimation = AnimationUtils.loadAnimation(this,
					R.anim.main_top_button);
			mainNotice.startAnimation(noticeAnimation);
			noticeAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					startActivity(new Intent(Main.this, MainNotice.class));
				}
			});
			break;
		case R.id.main_top_chang:
			Animation changAnimation = AnimationUtils.loadAnimation(this,
					R.anim.main_top_button);
			mainChang.startAnimation(changAnimation);
			changAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				// This button shows a toast instead of opening a screen.
				@Override
				public void onAnimationEnd(Animation animation) {
					Toast.makeText(Main.this, "此功能在下一版本开放~~",
							Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.main_bottom_add:
			// A missing or empty "haibaoFirst" sends the user to the intro screen; any non-empty
			// value goes straight to the publish screen.
			String haibaoFirst = sp.getString("haibaoFirst", "");
			if (haibaoFirst.equals("")) {
				startActivity(new Intent(this, IntroHaibao1.class));
			} else {
				startActivity(new Intent(this, HaibaoPublish.class));
			}
			break;
		case R.id.main_bottom_refresh:
			// Restarts Main with the refresh extra so that initData fetches again; the current
			// instance finishes, and activity1 is used for both the enter and exit transition.
			Intent refreshIntent = new Intent();
			refreshIntent.putExtra("refresh", "true");
			refreshIntent.setClass(this, Main.class);
			startActivity(refreshIntent);
			overridePendingTransition(R.anim.activity1, R.anim.activity1);
			finish();
			break;
		default:
			// poster views carry their poster id offset by 2000
			int id = v.getId() - 2000;
			// For example, a view with id 2007 gives 7, which is matched against list; the
			// poster's name, content, url and id (as a string) are then passed to the detail
			// screen.
			DataHaibao dataHaibao = getHaiBaoById(id);
			Intent detailIntent = new Intent();
			detailIntent.putExtra("name", dataHaibao.getName());
			detailIntent.putExtra("content", dataHaibao.getContent());
			detailIntent.putExtra("url", dataHaibao.getUrl());
			detailIntent.putExtra("id", dataHaibao.getId() + "");
			detailIntent.setClass(this, HaibaoContent.class);
			startActivity(detailIntent);
			break;
		}

	}

	@Override
	protected void onResume() {
		// The background is re-read on every resume, so a change made on another screen shows on
		// return.
		StaticDatas.setBg(sp.getString("quanBg", ""), mainMain);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	@Override
	public void onScrollChanged(ElasticityScrollView who, int x, int y,
			int oldx, int oldy) {

	}

	/**
	 * Inflates one poster cell, and Picasso loads the image into it asynchronously. The cell id is
	 * the poster id plus 2000, matching the default branch of onClick; for example, poster 15
	 * becomes view 2015.
	 */
	private LinearLayout getHaibaoImage(int id, String url) {
		LinearLayout resView = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.main_bottom_image, null);
		ImageView imageView = (ImageView) resView
				.findViewById(R.id.main_bottom_image_image);
		Picasso.with(this).load(url).into(imageView);
		resView.setId(id + 2000);
		return resView;
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();

		}

	}

	/**
	 * Linear search that returns the first poster with a matching id, or null when none matches.
	 */
	private DataHaibao getHaiBaoById(int id) {
		DataHaibao res = null;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() == id) {
				res = list.get(i);
				break;
			}
		}
		return res;
	}

	/**
	 * Expects an object with "status" and "results". Only status "success" yields an array, and a
	 * parse failure or any other status returns without adding a view.
	 */
	private void loadDataImages(String response) {
		JSONArray jsonArray = null;
		try {
			JSONObject jsonObject = new JSONObject(response);
			String status = jsonObject.getString("status");
			if (status.equals("success")) {
				jsonArray = jsonObject.getJSONArray("results");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "数据加载失败~~", Toast.LENGTH_SHORT).show();
		}
		if (jsonArray == null) {
			return;
		}
		// Each entry is parsed on its own: an entry missing a field shows a toast and is skipped,
		// while the others are still added.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// The id arrives as a string and is converted to an int, because the view id
				// arithmetic and getHaiBaoById both compare ints.
				int resId = Integer.parseInt(jsonObject.getString("id"));
				String resUserNum = jsonObject.getString("userNum");
				String resWhen = jsonObject.getString("when");
				String resLongs = jsonObject.getString("longs");
				String resName = jsonObject.getString("name");
				String resContent = jsonObject.getString("content");
				String resPhone = jsonObject.getString("phone");
				String resUrl = jsonObject.getString("url");
				String resStatus = jsonObject.getString("status");
				list.add(new DataHaibao(resId, resUserNum, resWhen, resLongs,
						resName, resContent, resPhone, resUrl, resStatus));
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "数据加载失败~~", Toast.LENGTH_SHORT).show();
			}
		}

		// Renders the whole list in its order. Each image URL is the URL_HBG prefix joined to the
		// poster's url field.
		for (int i = 0; i < list.size(); i++) {
			DataHaibao dataHaibao = list.get(i);
			LinearLayout imageView = getHaibaoImage(dataHaibao.getId(),
					StaticDatas.URL_HBG + dataHaibao.getUrl());
			imageView.setOnClickListener(this);
			bottomImageParent.addView(imageView);
		}
	}

	/**
	 * Static, so it is shared by every Main instance; it is true for two seconds after the first
	 * back press.
	 */
	private static boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			res = false;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	/**
	 * The first press sets the flag, shows a toast and queues a message 2000 ms later that clears
	 * it. A second press inside that window finishes the activity and calls System.exit(0), which
	 * ends the process.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * Resets the double-press flag when the delayed message arrives; created with the activity, so
	 * it runs on the main thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	private void setAnimation() {
		// The cast requires main_anim's root to be a set. A delay of 0 makes all children of a row
		// animate at the same moment, and one controller is shared by both top rows.
		AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(
				this, R.anim.main_anim);
		LayoutAnimationController control = new LayoutAnimationController(
				animation, 0);
		control.setOrder(LayoutAnimationController.ORDER_NORMAL);
		LinearLayout mainTop1 = (LinearLayout) findViewById(R.id.main_top_main_1);
		LinearLayout mainTop2 = (LinearLayout) findViewById(R.id.main_top_main_2);
		mainTop1.setLayoutAnimation(control);
		mainTop1.startLayoutAnimation();
		mainTop2.setLayoutAnimation(control);
		mainTop2.startLayoutAnimation();
	}
}
