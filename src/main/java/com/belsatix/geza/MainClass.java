/*
 * Shows a student's timetable as seven day columns of twelve rows, above a list of every stored
 * course whose short label can be edited. onCreate first runs init to bind views, open the local
 * database and show a progress dialog, then reads an optional week from the intent and runs
 * initData. When preferences hold no cached reply, initData posts the saved credentials to the
 * server; postRequest then hands the reply to saveToDB, which fills the geza_class table, and then
 * to LoadData. Otherwise initData goes straight to LoadData. LoadData fills list with the selected
 * week's courses and listAll with every row, and initDataClass lays out the grid. Refreshing and
 * changing week both restart this activity rather than redrawing in place.
 */
package com.belsatix.geza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.belsatix.datas.DataClass;
import com.belsatix.datas.StaticDatas;
import com.belsatix.myinterface.Initialize;
import com.belsatix.utils.AESUtil;
import com.belsatix.utils.AdapterClass;
import com.belsatix.utils.JsonParse;
import com.belsatix.utils.MyStringRequest;
import com.belsatix.utils.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainClass extends Activity implements Initialize {

	private List<DataClass> list;//courses of the selected week
	private List<DataClass> listAll;//all stored courses
	private AdapterClass adapter;
	private SQLiteDatabase db;
	private String postUrl = StaticDatas.URL_CLASS;
	private ListView listView;
	private ProgressDialog dialog;
	private LinearLayout listLayout, weekPicker;
	private LinearLayout column1, column2, column3, column4, column5, column6, column7;
	private ImageButton back,refrsh;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Week shown, starting at one as used in the title and the SQL. init sets it from
	 * StaticDatas.getWeek(), and the intent extra may replace it.
	 */
	private int weekSelected;
	private Button classWeek;
	/**
	 * Pixel height of one timetable row; a course spanning h rows is h times this tall.
	 */
	private final int CLASS_HEIGHT = 180;
	/**
	 * Marker stored in the jian column when a course has no short label. saveToDB inserts every
	 * row with it, and getClassView shows the full name whenever jian equals it.
	 */
	private String weiBianji="未编辑简称";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_class);
		// init must run before initData, which uses sp, db, dialog and classWeek.
		init();
		// A missing bundle or a non-numeric extra throws and is caught here, leaving the week init
		// chose.
		try{
			Bundle bundle = this.getIntent().getExtras();
			String weekJie = bundle.getString("weekHui");
			this.weekSelected = Integer.parseInt(weekJie);
		}
		catch(Exception e){e.printStackTrace();}
		
		initData();
		
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		refrsh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				new AlertDialog.Builder(MainClass.this)
				.setTitle("提醒")
				.setMessage("确认刷新?")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// Clearing the cached reply and every row makes the restarted activity's
						// initData fetch from the server again.
						editor.putString("dataClass", "");
				    	editor.commit();
						db.execSQL("delete from geza_class");
						
						// The restart carries no week extra, so the new instance starts at
						// StaticDatas.getWeek().
						Intent intent = new Intent(MainClass.this,MainClass.class);
				    	startActivity(intent);
						overridePendingTransition(R.anim.activity1, R.anim.activity1);
						finish();
					}
				})
				.setNegativeButton("取消", null)
				.create().show();
			}
		});
		
		classWeek.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Inflated anew on each click, so each dialog gets a picker view with no parent.
				weekPicker = (LinearLayout) LayoutInflater.from(MainClass.this).inflate(R.layout.week_picker, null);
				final WheelView wv = (WheelView) weekPicker.findViewById(R.id.week_picker_picker);
				wv.setOffset(2);
				String[] arr = StaticDatas.WEEKS;
				System.out.println(Arrays.toString(arr));
				wv.setItems(Arrays.asList(arr));
				// The picker opens at index weekSelected-1 of StaticDatas.WEEKS; the listener
				// stores the reported index minus one as the new week.
				wv.setSeletion(weekSelected-1);
				wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
					
					public void onSelected(int selectedIndex, String item) {
						weekSelected = selectedIndex-1;
					}
				});
				new AlertDialog.Builder(MainClass.this)
				.setTitle("选择周次").setView(weekPicker)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						// The week travels as a string extra, the form onCreate parses; with a
						// cached reply present, the new instance loads straight from the database.
						intent.putExtra("weekHui", weekSelected+"");
						intent.setClass(MainClass.this, MainClass.class);
						startActivity(intent);
						overridePendingTransition(R.anim.activity1, R.anim.activity1);
						finish();
						Toast.makeText(MainClass.this, "第"+weekSelected+"周", Toast.LENGTH_LONG).show();
					}
				}).show();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				// Positions index listAll, the list bound to the adapter.
				DataClass itemClass = listAll.get(position);
				final int id = itemClass.getId();
				final String name = itemClass.getName();
				final String jian = itemClass.getJian();
				// Short labels may hold at most h*2 characters, so a course two rows tall allows
				// 4.
				final int h = Integer.parseInt(itemClass.getH());
				
				
				System.out.println("课表上的ID："+name+id);
				// Each grid label was given its course's database id in getClassView. A course
				// missing from the shown week has no label, so tview is null and the setText calls
				// below throw inside their try blocks. Only the list and the database change then.
				TextView tv = (TextView) findViewById(id);
				LinearLayout lLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_edit, null);
				final TextView tview = tv;
				final EditText editText = (EditText) lLayout.findViewById(R.id.dialog_edit_text);
				editText.setText(jian);
				
				new AlertDialog.Builder(MainClass.this).setTitle(name)
				.setView(lLayout).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
						String jian = editText.getText().toString().trim();
						if (jian.length() > h*2) {
							Toast.makeText(MainClass.this, "超出限定长度", Toast.LENGTH_LONG).show();
						}
						else{
							// An empty entry or the marker itself resets the course: the grid
							// shows the full name at 14sp and 3 ems, and the marker is stored.
							if (jian.equals("") || jian.equals(weiBianji)) {
								try{
									tview.setText(name);
									tview.setEms(3);
									tview.setTextSize(14);
								}catch(Exception e){e.printStackTrace();}
								
								DataClass class1 = listAll.get(position);
								class1.setJian(weiBianji);
								listAll.set(position, class1);
								
								adapter.notifyDataSetChanged();
								
								// The row is matched by id, the value createId assigned when the
								// row was inserted.
								String sql = "update geza_class set jian=? where id="+id;
								db.execSQL(sql, new Object[]{weiBianji});
							}
							else {	
								// A real short label is drawn one character per line (1 em) at
								// 24sp, the same style getClassView uses.
								try{
									tview.setText(jian);
									tview.setEms(1);
									tview.setTextSize(24);
								}catch(Exception e){e.printStackTrace();}
								
								DataClass class1 = listAll.get(position);
								class1.setJian(jian);
								listAll.set(position, class1);
								
								adapter.notifyDataSetChanged();
								
								String sql = "update geza_class set jian=? where id="+id;
								db.execSQL(sql, new Object[]{jian});
							}
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
			}
		});
	}

	public void init() {
		weekSelected = StaticDatas.getWeek();
		listLayout = (LinearLayout) findViewById(R.id.my_class_listlayout);
		back = (ImageButton) findViewById(R.id.my_class_back);
		refrsh = (ImageButton) findViewById(R.id.my_class_refresh);
		listView = (ListView) findViewById(R.id.my_class_listview);
		column1 = (LinearLayout) findViewById(R.id.my_class_column1);
		column2 = (LinearLayout) findViewById(R.id.my_class_column2);
		column3 = (LinearLayout) findViewById(R.id.my_class_column3);
		column4 = (LinearLayout) findViewById(R.id.my_class_column4);
		column5 = (LinearLayout) findViewById(R.id.my_class_column5);
		column6 = (LinearLayout) findViewById(R.id.my_class_column6);
		column7 = (LinearLayout) findViewById(R.id.my_class_column7);
		classWeek = (Button) findViewById(R.id.main_class_week);
		
		// Every read and write in this activity goes to the geza_class table of this file in the
		// app's files directory.
		db = SQLiteDatabase.openOrCreateDatabase(getFilesDir().toString()+"/geza.db3", null);
		sp = this.getSharedPreferences("info", Context.MODE_PRIVATE);
		editor = sp.edit();
		list = new ArrayList<DataClass>();
		listAll = new ArrayList<DataClass>();
		listView.setDivider(null);
		
		// Dismissed at the end of LoadData or in the network error callback.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载...");
		dialog.show();
	}

	
	private void initData() {
		// An empty cached reply means nothing has been fetched yet, or a refresh cleared it, so
		// the courses are requested; otherwise they are read from the database.
		if (sp.getString("dataClass","").equals("")) {
			postRequest();
		}	
		else {
			LoadData(weekSelected);
			System.out.println("执行LoadData函数");
		}
	}
	
	/**
	 * One empty cell for row i. Rows 5 to 9 get the second thin background, so row 7 uses
	 * bg_square_thin2 and row 10 uses bg_square_thin.
	 */
	private View getEmptyView(int i) {
		View view = new View(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CLASS_HEIGHT);
		view.setLayoutParams(params);
		if (i>=5 && i<=9) {
			view.setBackgroundResource(R.drawable.bg_square_thin2);
		}
		else {
			view.setBackgroundResource(R.drawable.bg_square_thin);
		}
		return view;
	}
	
	/**
	 * Builds one course block h rows tall, for example h=3 gives 3*180 = 540 pixels. It is
	 * underlaid with h thin cells, so its grid lines match the empty cells beside it. Each cell
	 * takes the background rule for rows 5 to 9 from its own row, y plus its offset.
	 */
	private View getClassView(int id,int h, String className, String jian,String y, String x) {
		
		final int yy=Integer.parseInt(y);
		FrameLayout fLayout = new FrameLayout(this);
		LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h*CLASS_HEIGHT);
		fLayout.setLayoutParams(lpLayout);
		// The thick border is drawn around the whole block, over the thin cells inside it.
		fLayout.setBackgroundResource(R.drawable.bg_square_thick);
		LinearLayout lLayout = new LinearLayout(this);
		lLayout.setOrientation(LinearLayout.VERTICAL);
		lLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		for (int i = 0; i < h; i++) {
			
			View view = new View(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CLASS_HEIGHT);
			view.setLayoutParams(params);
			if (yy+i>=5 && yy+i<=9) {
				view.setBackgroundResource(R.drawable.bg_square_thin2);
			}
			else {
				view.setBackgroundResource(R.drawable.bg_square_thin);
			}
			lLayout.addView(view);
		}
		
		// The centred label layer sits on top of the cell layer in the same FrameLayout.
		LinearLayout lev = new LinearLayout(this);
		lev.setGravity(Gravity.CENTER);
		lev.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		TextView textView = new TextView(this);
		textView.setId(id);
		System.out.println("textView.setId(id);"+id);
		// Unedited courses show the full name at default size. Edited ones show the short label
		// one character per line at 24sp.
		if (jian.equals(weiBianji)) {
			textView.setText(className);
		}else{
			textView.setText(jian);
			textView.setEms(1);
			textView.setTextSize(24);
		}
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(getResources().getColor(R.color.white));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity=Gravity.CENTER;
		textView.setLayoutParams(lp);
		
		DataClass dingData=null;
		
		// The details dialog uses the first course in list with the same day x and start row y.
		// initDataClass builds blocks from this same list, so each block has a match.
		for (int i = 0; i < list.size(); i++) {
			
			DataClass zhong = list.get(i);
			if (zhong.getX().equals(x)&&zhong.getY().equals(y)) {
				dingData=zhong;
				break;
			}
		}
		final DataClass dingData2=dingData;
		textView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				new AlertDialog.Builder(MainClass.this).setTitle(dingData2.getName())
				.setMessage("教室："+dingData2.getJxl()+dingData2.getJs()+"\n属性："+dingData2.getType()+"\n"
						+ "老师："+dingData2.getTeacher()+"\n学分："+dingData2.getScore())
				.setPositiveButton("确定", null)
				.create().show();
			}
		});
		
		lev.addView(textView);
		
		fLayout.addView(lLayout);
		fLayout.addView(lev);
		
		return fLayout;
	}
	
	/**
	 * Measures every adapter row with no size limit and adds their heights plus one divider
	 * between each pair. For example, 3 rows of 100 px with a 2 px divider give 304. The sum is
	 * written into listView's own params and returned; LoadData adds 60 and applies it to
	 * listLayout. With no rows the divider term is minus one divider height.
	 */
	private int setListViewHeightBasedOnChildren(ListView listView) { 
		// 获取ListView对应的Adapter 
		ListAdapter listAdapter = listView.getAdapter(); 
		if (listAdapter == null) { 
			return 0; 
		} 
		int totalHeight = 0; 
		for (int i = 0; i < listAdapter.getCount(); i++) { 
			// listAdapter.getCount()返回数据项的数目 
			View listItem = listAdapter.getView(i, null, listView); 
			listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec( 
					0, View.MeasureSpec.UNSPECIFIED)); // 计算子项View 的宽高 
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度 
		} 
		ViewGroup.LayoutParams params = listView.getLayoutParams(); 
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)); 
		// listView.getDividerHeight()获取子项间分隔符占用的高度 
		// params.height最后得到整个ListView完整显示需要的高度 
		return params.height;
	}
	
	
	/**
	 * Day index i 0 to 6 fills column1 to column7, and each column walks rows 1 to 12. A course
	 * starting at row j becomes one block and j jumps past its span. For example, a course at y=3
	 * with h=2 covers rows 3 and 4, and the loop resumes at 5. A row where no course starts gets
	 * an empty cell. x and y must equal the plain decimal strings of these numbers to match.
	 */
	private void initDataClass(List<DataClass> list) {
		
		for (int i = 0; i <= 6; i++) {
			List<DataClass> itemList = getMatch(list, i);
			itemList = sortList(itemList);
			for (int j = 1; j <= 12; j++) {
				
				int p;
				// The search stops at the first course starting on row j; reaching the end (p
				// equal to size) means no course starts there.
				for (p = 0; p < itemList.size(); p++) {
					if (itemList.get(p).getY().equals(""+j)) {
						String name = itemList.get(p).getName();
						String h = itemList.get(p).getH();
						String y = itemList.get(p).getY();
						String x = itemList.get(p).getX();
						String jian = itemList.get(p).getJian();
						int id = itemList.get(p).getId();
						System.out.println("String x = itemList.get(j).getX();"+x);
						System.out.println("int id = itemList.get(j).getId();"+id);
						
						int intH = Integer.parseInt(h);
						
						switch (i) {
						case 0:
							column1.addView(getClassView(id, intH, name, jian,y, x));
							break;
						case 1:
							column2.addView(getClassView(id, intH, name, jian,y, x));
							break;
						case 2:
							column3.addView(getClassView(id, intH, name, jian,y, x));
							break;
						case 3:
							column4.addView(getClassView(id, intH, name, jian,y, x));
							break;
						case 4:
							column5.addView(getClassView(id, intH, name, jian,y, x));
							break;
						case 5:
							column6.addView(getClassView(id, intH, name, jian,y, x));
							break;
						case 6:
							column7.addView(getClassView(id, intH, name, jian,y, x));
							break;
						default:
							break;
						}
						
						// skip the rows covered by this course
						j=j+intH-1;
						// Only one course is drawn per starting row; a second course with the same
						// y in the same column is not shown.
						break;
					}
				}
				if (p == itemList.size()) {
					switch (i) {
					case 0:
						column1.addView(getEmptyView(j));
						break;
					case 1:
						column2.addView(getEmptyView(j));
						break;
					case 2:
						column3.addView(getEmptyView(j));
						break;
					case 3:
						column4.addView(getEmptyView(j));
						break;
					case 4:
						column5.addView(getEmptyView(j));
						break;
					case 5:
						column6.addView(getEmptyView(j));
						break;
					case 6:
						column7.addView(getEmptyView(j));
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Keeps, in their original order, the courses whose x equals the day index written as a
	 * string.
	 */
	private List<DataClass> getMatch(List<DataClass> list, int i){
		
		List<DataClass> res = new ArrayList<DataClass>();
		for (int j = 0; j < list.size(); j++) {
			DataClass dataClass = list.get(j);
			if (dataClass.getX().equals(""+i)) {
				res.add(dataClass);
			}
		}
		return res;
	}
	
	
	/**
	 * Orders courses by start row by scanning the list once per row from 1 to 12. Courses sharing
	 * a y keep their relative order, and a course whose y is not 1 to 12 is dropped.
	 */
	private List<DataClass> sortList(List<DataClass> list){
		
		List<DataClass> res = new ArrayList<DataClass>();
		for (int i = 1; i <= 12; i++) {
			for (int j = 0; j < list.size(); j++) {
				DataClass itemData = list.get(j);
				if (itemData.getY().equals(""+i)) {
					res.add(itemData);
				}
			}
		}
		return res;
	}
	
	/**
	 * Database ids are the course's position in the reply plus 1000, so the third course gets
	 * 1002.
	 */
	private int createId(int i){
		return i+1000;
	}
	
	private void saveToDB(String res){
		
		// A null parse result stores nothing and is not cached, so the next open asks again.
		// Otherwise the reply is cached, and a JSONException stops at the failing entry and keeps
		// the rows inserted before it.
		JSONObject result = JsonParse.getData(res);
		try {
			if (result != null) {
				editor.putString("dataClass", res);
				editor.commit();
					
				// Each entry must carry every key read below; getString throws JSONException for a
				// missing one.
				JSONArray array = result.getJSONArray("StudentCourses");
				for (int i = 0; i < array.length(); i++) {
					JSONObject itemRes = array.getJSONObject(i);
					String classJS=itemRes.getString("classJS");
					String classJXL=itemRes.getString("classJXL");
					String classFrom=itemRes.getString("classFrom");
					String className=itemRes.getString("className");
					String classNum=itemRes.getString("classNum");
					String classNumber=itemRes.getString("classNumber");
					String classY=itemRes.getString("classY");
					String classX=itemRes.getString("classX");
					String classXQ=itemRes.getString("classXQ");
					String classTo=itemRes.getString("classTo");
					String classScore=itemRes.getString("classScore");
					String classTeacher=itemRes.getString("classTeacher");
					String classType=itemRes.getString("classType");
					String classH=itemRes.getString("classH");
					
					int dbID = createId(i);
					System.out.println("int dbID = createId(i);"+dbID);
					
					// Values are matched to the table's columns by position: the id, the fourteen
					// reply fields, then jian set to the unedited marker.
					String sqlInsert ="insert into geza_class values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					db.execSQL(sqlInsert, new Object[]{
							dbID, classJS,
							classJXL, classFrom,
							className, classNum,
							classNumber, classY,
							classX, classXQ,
							classTo, classScore,
							classTeacher, classType,
							classH, weiBianji});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the selected week's courses into list and every course into listAll, binds listAll to
	 * the list view, sizes its container, then draws the grid from list.
	 */
	private void LoadData(int weekIndex){
		classWeek.setText("第"+weekIndex+"周");
		String sqlQueery = "";
		// AND binds tighter than OR, so a row matches when the week lies within from1 to to1, or
		// when from1 holds the even-week marker (even weeks) or the odd-week marker (odd weeks).
		// Week 4, for example, takes rows with from1<=4 and to1>=4 plus even-week rows.
		if (weekIndex%2 == 0) {
			sqlQueery = "select * from geza_class where from1<="+weekIndex+" and to1>="+weekIndex+" or from1=\'双周上课\'";
		}else{
			sqlQueery = "select * from geza_class where from1<="+weekIndex+" and to1>="+weekIndex+" or from1=\'单周上课\'";
		}
		String sqlQueeryAll = "select * from geza_class";
		Cursor itemRes = db.rawQuery(sqlQueery, null);
		Cursor itemResAll = db.rawQuery(sqlQueeryAll, null);
		System.out.println("itemRes的条数："+itemRes.getCount());
		// list and listAll are appended to, never cleared; each activity instance calls LoadData
		// once, either directly or from the network reply.
		while (itemRes.moveToNext()) {
			
			int id = itemRes.getInt(itemRes.getColumnIndex("id"));
			String classJS=itemRes.getString(itemRes.getColumnIndex("js"));
			String classJXL=itemRes.getString(itemRes.getColumnIndex("jxl"));
			String classFrom=itemRes.getString(itemRes.getColumnIndex("from1"));
			String className=itemRes.getString(itemRes.getColumnIndex("name"));
			String classNum=itemRes.getString(itemRes.getColumnIndex("num"));
			String classNumber=itemRes.getString(itemRes.getColumnIndex("number"));
			String classY=itemRes.getString(itemRes.getColumnIndex("y"));
			String classX=itemRes.getString(itemRes.getColumnIndex("x"));
			String classXQ=itemRes.getString(itemRes.getColumnIndex("xq"));
			String classTo=itemRes.getString(itemRes.getColumnIndex("to1"));
			String classScore=itemRes.getString(itemRes.getColumnIndex("score"));
			String classTeacher=itemRes.getString(itemRes.getColumnIndex("teacher"));
			String classType=itemRes.getString(itemRes.getColumnIndex("type"));
			String classH=itemRes.getString(itemRes.getColumnIndex("h"));
			String classJian=itemRes.getString(itemRes.getColumnIndex("jian"));
			System.out.println(classType+classJian);
			
			System.out.println("list中的id:"+className+id);
			list.add(new DataClass(id, classJS, classJXL, classFrom, className, classNum, classNumber,
					classY, classX, classXQ, classTo, classScore, classTeacher, classType, classH, classJian));
		}
		
		System.out.println("itemResAll的条数："+itemResAll.getCount());
		while (itemResAll.moveToNext()) {
			
			int id = itemResAll.getInt(itemResAll.getColumnIndex("id"));
			String classJS=itemResAll.getString(itemResAll.getColumnIndex("js"));
			String classJXL=itemResAll.getString(itemResAll.getColumnIndex("jxl"));
			String classFrom=itemResAll.getString(itemResAll.getColumnIndex("from1"));
			String className=itemResAll.getString(itemResAll.getColumnIndex("name"));
			String classNum=itemResAll.getString(itemResAll.getColumnIndex("num"));
			String classNumber=itemResAll.getString(itemResAll.getColumnIndex("number"));
			String classY=itemResAll.getString(itemResAll.getColumnIndex("y"));
			String classX=itemResAll.getString(itemResAll.getColumnIndex("x"));
			String classXQ=itemResAll.getString(itemResAll.getColumnIndex("xq"));
			String classTo=itemResAll.getString(itemResAll.getColumnIndex("to1"));
			String classScore=itemResAll.getString(itemResAll.getColumnIndex("score"));
			String classTeacher=itemResAll.getString(itemResAll.getColumnIndex("teacher"));
			String classType=itemResAll.getString(itemResAll.getColumnIndex("type"));
			String classH=itemResAll.getString(itemResAll.getColumnIndex("h"));
			String classJian=itemResAll.getString(itemResAll.getColumnIndex("jian"));
			System.out.println(classType+classJian);
			
			System.out.println("list中的id:"+className+id);
			listAll.add(new DataClass(id, classJS, classJXL, classFrom, className, classNum, classNumber,
					classY, classX, classXQ, classTo, classScore, classTeacher, classType, classH, classJian));
		}
		System.out.println("111");
		adapter = new AdapterClass(this, listAll);
		System.out.println("222");
		listView.setAdapter(adapter);
		System.out.println("333");
		// The list's container gets the full measured height of every row plus 60 px, so it holds
		// every row at once.
		ViewGroup.LayoutParams params = listLayout.getLayoutParams();
		params.height = setListViewHeightBasedOnChildren(listView)+60;
		listLayout.setLayoutParams(params);
		itemRes.close();
		itemResAll.close();
		// The grid uses only list, so it is drawn after both cursors are closed.
		initDataClass(list);
		dialog.dismiss();
	}
	
	private void postRequest() {
		// A new queue serves this one request, and each callback stops it once the reply arrives.
		final RequestQueue requestQueue = Volley.newRequestQueue(this);
		MyStringRequest stringRequest = new MyStringRequest(Request.Method.POST, postUrl,
		// on success: store the courses and show them
				new Response.Listener<String>() {
					public void onResponse(String response) {
						requestQueue.stop();
						System.out.println("response:" + response);
						// Rows are inserted, and a successful reply cached, before LoadData, so
						// the query sees them.
						saveToDB(response);
						LoadData(weekSelected);
					}
				},
				new Response.ErrorListener() {
					
					public void onErrorResponse(VolleyError error) {
						requestQueue.stop();
						System.out.println("错误信息："+error);
						// A failure caches nothing, so the next open requests again.
						dialog.dismiss();
						Toast.makeText(MainClass.this, "网络错误~", Toast.LENGTH_SHORT).show();
					}
				})
		// POST parameters: encrypted credentials and their checksum
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				
				// Credentials come from the userName and userPass preferences and are encrypted
				// with AESUtil. If encryption throws, the values stay as read, and the md5
				// checksum is computed over whatever values result.
				Map<String, String> map = new HashMap<String, String>();
				String name = sp.getString("userName", "");
				String pass = sp.getString("userPass", "");
				String md5 = "";
				try {
					name = AESUtil.Encrypt(name);
					pass = AESUtil.Encrypt(pass);
				} catch (Exception e) {
					e.printStackTrace();
				}
				md5 =StaticDatas.makeMd5(name, pass);
				map.put("userName", name);
				map.put("userPass", pass);
				map.put("md5", md5);
				System.out.println("map:" + map.keySet());
				return map;
			}
		};
		// The reply arrives later on a callback, so the progress dialog shown in init stays up
		// until one of the listeners runs.
		requestQueue.add(stringRequest);
	}
}
