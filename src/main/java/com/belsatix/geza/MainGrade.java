/*
 * Shows the signed-in student's grade summary and course grades, grouped into half-year terms.
 * onCreate first adds a profile header row from SharedPreferences. If no successful reply has been
 * cached under "datasGrade", initData posts the encrypted credentials, and saveToDB writes the
 * summary fields to preferences and the course rows to the geza_grade table. loadData then runs on
 * either path: it reads the table back and groups rows with formMon, maoSort and getGroupGrade.
 * The database handle opened in init is closed at the end of loadData or in the request's error
 * listener.
 */
package com.belsatix.geza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.belsatix.datas.DataGrade;
import com.belsatix.datas.StaticDatas;
import com.belsatix.myinterface.Initialize;
import com.belsatix.utils.AESUtil;
import com.belsatix.utils.AdapterGrade;
import com.belsatix.utils.FlexiListView;
import com.belsatix.utils.MyStringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainGrade extends Activity implements Initialize,View.OnClickListener{

	private String gradeUrl=StaticDatas.URL_GRADE;
	private FlexiListView listView;
	private ImageButton back;
	private ProgressDialog progressDialog;
	private SQLiteDatabase db;
	private List<DataGrade> list;
	private AdapterGrade adapterGrade;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	/**
	 * Term labels picked in loadData by counting back from the number of groups, so it needs at
	 * least as many entries as there are groups.
	 */
	private String[] term=StaticDatas.TERM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_grade);
		init();
		initEvent();
		listView.setDivider(null);
		// The first list entry is a profile header: the name goes in the subject slot and the
		// profession in the attr slot, falling back to the stored default text when nothing was
		// saved.
		String spName=sp.getString("userTrueName", "未知");
		String spProfession=sp.getString("userProfession", "未知");
		list.add(new DataGrade(spName,"","",spProfession,""));
		// An empty cache means no successful reply has been saved yet, so fetch; otherwise the
		// rows are assumed to be in geza_grade already and are read locally.
		if(sp.getString("datasGrade", "").equals("")){
			initData();
		}else{
			loadData();
		}
	}
	@Override
	public void init() {
		// Opened in the app's private files directory on every creation; loadData or the error
		// listener closes it, so it is used only once per activity.
		db = SQLiteDatabase.openOrCreateDatabase(getFilesDir().toString()+"/geza.db3", null);
		back=(ImageButton) findViewById(R.id.main_grade_back);
		listView=(FlexiListView) findViewById(R.id.my_grade_listview);
		sp=getSharedPreferences("info", MODE_PRIVATE);
		editor=sp.edit();
		list=new ArrayList<DataGrade>();
		// Shown at once and dismissed by loadData or by the network error path.
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("正在加载...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.show();
		System.out.println("111");
	}

	public void initEvent() {
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_grade_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void initData(){
		// A fresh queue per fetch, stopped in both callbacks after the single request finishes.
		final RequestQueue requestQueue=Volley.newRequestQueue(MainGrade.this);
		MyStringRequest stringRequest=
				new MyStringRequest(Request.Method.POST, gradeUrl, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						requestQueue.stop();
						// Volley delivers this on the main thread, so the parse and the list build
						// run there. loadData runs even when the status is not success, showing
						// preference values and any rows already in the table.
						saveToDB(response);
						loadData();
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						requestQueue.stop();
						progressDialog.dismiss();
						// The success path closes the database in loadData, so the error path
						// closes it here instead.
						db.close();
						Toast.makeText(MainGrade.this, "网络错误~", Toast.LENGTH_SHORT).show();
					}
				
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				String name=sp.getString("userName", "");
				String pass=sp.getString("userPass", "");
				try {
					name=AESUtil.Encrypt(name);
					pass=AESUtil.Encrypt(pass);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String md5=StaticDatas.makeMd5(name,pass);
				map.put("userName",name);
				map.put("userPass",pass);
				map.put("md5", md5);
				return map;
			}
		};
	requestQueue.add(stringRequest);
	}
	/*
	 * 数据解析,并存入数据库中
	 */
	private void saveToDB(String result){
		// Does nothing unless status is "success"; any JSONException is printed and the rest of
		// the parse is abandoned.
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			String jsonStatus=jsonObject.getString("status");
			System.out.println("jsonStatus"+jsonStatus);
			if(jsonStatus.equals("success")){
				// results is read with getString and parsed again, so it can arrive as a nested
				// object or as a JSON-encoded string.
				JSONObject jsonResults=new JSONObject(jsonObject.getString("results"));
				String StudentGPA=jsonResults.getString("StudentGPA");
				String StudentAvarage=jsonResults.getString("StudentAvarage");
				String StudentCreditGot=jsonResults.getString("StudentCreditGot");
				String StudentCreditTotle=jsonResults.getString("StudentCreditTotle");
				String StudentDays=jsonResults.getString("StudentDays");
				String StudentPercent=jsonResults.getString("StudentPercent");
				
				//绩点保留至多两位小数，其余取整数部分；没有小数点的保持原样
				int pointStudentGPA=StudentGPA.indexOf(".");
				// Truncates rather than rounds: "3.4567" has its point at 1, so it is cut to
				// min(6, 4) = 4 chars, giving "3.45"; "3.4" keeps min(3, 4) = 3 chars.
				if(pointStudentGPA>=0){
					StudentGPA=StudentGPA.substring(0,Math.min(StudentGPA.length(),pointStudentGPA+3));
				}
				int pointStudentAvarage=StudentAvarage.indexOf(".");
				// Average and credits keep only the integer part, e.g. "87.6" becomes "87".
				if(pointStudentAvarage>=0){
					StudentAvarage=StudentAvarage.substring(0,pointStudentAvarage);
				}
				int pointStudentCreditGot=StudentCreditGot.indexOf(".");
				if(pointStudentCreditGot>=0){
					StudentCreditGot=StudentCreditGot.substring(0,pointStudentCreditGot);
				}
				
				int pointStudentCreditTotle=StudentCreditTotle.indexOf(".");
				if(pointStudentCreditTotle>=0){
					StudentCreditTotle=StudentCreditTotle.substring(0,pointStudentCreditTotle);
				}
				//只缓存成功的回复，失败的下次打开时重新获取
				editor.putString("datasGrade", result);
				editor.putString("gpa",StudentGPA);
				editor.putString("avgGrade",StudentAvarage);
				editor.putString("credit",StudentCreditGot);
				editor.putString("creditTotle", StudentCreditTotle);
				editor.putString("studentDays",StudentDays);
				editor.putString("studentPercent",StudentPercent);
				editor.commit();
				//解析课程数据
				String StudentCourseData=jsonResults.getString("StudentCourseData");
				JSONArray jsonArray=new JSONArray(StudentCourseData);
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject2=jsonArray.getJSONObject(i);
					String sqlInsert="insert into geza_grade values(?,?,?,?,?,?)";
					// Six positional values: an id from createId, then subject, grade, time, attr,
					// credit; loadData later reads the last five back by column name.
					db.execSQL(sqlInsert,new Object[]{
					String.valueOf(createId(i)),
			    	jsonObject2.getString("subject"),
					jsonObject2.getString("grade"),
			    	jsonObject2.getString("time"),
					jsonObject2.getString("attr"),
			    	jsonObject2.getString("credit")});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	private void loadData(){
		String spgGpa=sp.getString("gpa", "");
		String spAvgGrade=sp.getString("avgGrade", "");
		String spCredit=sp.getString("credit", "");
		// The second entry is a summary row that reuses DataGrade slots: credit in subject, GPA in
		// grade, average in attr.
		list.add(new DataGrade(spCredit, spgGpa, "", spAvgGrade, ""));
		String sqlQuery="select * from geza_grade";
		Cursor cursor=db.rawQuery(sqlQuery, null);
		List<DataGrade> listTem=new ArrayList<DataGrade>();
		while(cursor.moveToNext()){
			String subject=cursor.getString(cursor.getColumnIndex("subject"));
			String grade=cursor.getString(cursor.getColumnIndex("grade"));
			String time=cursor.getString(cursor.getColumnIndex("time"));
			String attr=cursor.getString(cursor.getColumnIndex("attr"));
			String credit=cursor.getString(cursor.getColumnIndex("credit"));
			listTem.add(new DataGrade(subject, grade, time, attr, credit));
		}
		// Groups come back newest first, because maoSort orders by time descending.
		List<List<DataGrade>> listGroup=getGroupGrade(listTem);
		System.out.println("listGroup.size():"+listGroup.size());
		for(int i=0;i<listGroup.size();i++){
			//添加分组实体
			list.add(new DataGrade(term[listGroup.size()-i-1],"", "", "", ""));
			//根据每组的实体分别添加到新的List<DataGrade>中
			List<DataGrade> listTem1=listGroup.get(i);
			for(int j=0;j<listTem1.size();j++){
				String subject=listTem1.get(j).getSubject();
				String grade=listTem1.get(j).getGrade();
				String time=listTem1.get(j).getTime();
				String attr=listTem1.get(j).getAttr();
				String credit=listTem1.get(j).getCredit();
				list.add(new DataGrade(subject, grade, time, attr, credit));
			}
		}

		// The adapter is created once, after the whole list is built. Then the dialog is dismissed
		// and the cursor and database are closed.
		adapterGrade=new AdapterGrade(list, this);
		listView.setAdapter(adapterGrade);
		progressDialog.dismiss();
		cursor.close();
		db.close();
	}
	//自动生成ID
	private int createId(int i){
		// Ids follow the position in the reply's course array: index 0 gives 1000, index 5 gives
		// 1005.
		return 1000+i;
	}
	/*
	 * 方法自动把拿出的list分成一个List<List<DataGrade>>.
	 * 根据月份分组，包含多个每组的实体
	 */
	private List<List<DataGrade>> getGroupGrade(List<DataGrade> list){
		// Splits the rows into runs of equal time. For example, after the sort, times yyyy06,
		// yyyy06, (yyyy-1)06 give [[a, b], [c]]. An empty table returns an empty list, so loadData
		// adds no term headers.
		List<List<DataGrade>> listRes=new ArrayList<List<DataGrade>>();
		list=formMon(list);
		List<DataGrade> list1=maoSort(list);
		if(list1.isEmpty()){
			return listRes;
		}
		// The time is assumed to be four year digits followed by the month code that formMon
		// wrote.
		String year=list1.get(0).getTime().substring(0, 4);
		String mon=list1.get(0).getTime().substring(4);
		List<DataGrade>  listTem=new ArrayList<DataGrade>();
		for(int i=0;i<list1.size();i++){
			String yearTem=list1.get(i).getTime().substring(0, 4);
			String monTem=list1.get(i).getTime().substring(4);
			if(yearTem.equals(year)&&monTem.equals(mon)){
				listTem.add(list1.get(i));
			}else{
				// A change in year or month code closes the current run and starts a new one with
				// this row.
				listRes.add(listTem);
				listTem=new  ArrayList<DataGrade>();
				listTem.clear();

				year=list1.get(i).getTime().substring(0, 4);
				mon=list1.get(i).getTime().substring(4);
				listTem.add(list1.get(i));
			}
		}
		// The last run is only flushed here, because the loop adds a run to listRes only when the
		// time changes.
		listRes.add(listTem); //把最后一次读取到的再给listRes
		return listRes;
	}
	//为了方便分组比较，把time里的月份归为学期：10-3月记为01，其余记为06
	private List<DataGrade> formMon(List<DataGrade> list){
		// Rewrites each row's time in place, keeping the year: "yyyy11" and "yyyy02" both become
		// "yyyy01", and "yyyy05" becomes "yyyy06", so months 11 and 02 of the same year share a
		// group.
		for(int i=0;i<list.size();i++){
			DataGrade tem=list.get(i);
			String year=tem.getTime().substring(0,4);
			int mon=Integer.parseInt(tem.getTime().substring(4));
			if((mon >=10&&mon <=12)||(mon >=1&&mon <=3)){
				list.get(i).setTime(year+"01");
			}else{
				list.get(i).setTime(year+"06");
			}
		}
		return list;
	}
	//按照time排序的方法
	private List<DataGrade> maoSort(List<DataGrade> list){
		int len=list.size();
		boolean b=true;
		// Bubble sort in place, descending by year and then month code, with at most len - 1
		// passes. For example, the pair yyyy01, yyyy06 is swapped to yyyy06, yyyy01.
		for(int i=len;i>1;i--){
			for(int j=0;j<len-1;j++){
				int year1=Integer.parseInt(list.get(j).getTime().substring(0,4));
				int year2=Integer.parseInt(list.get(j+1).getTime().substring(0,4));
				int mon1=Integer.parseInt(list.get(j).getTime().substring(4));
				int mon2=Integer.parseInt(list.get(j+1).getTime().substring(4));
				if(year1<year2||(year1==year2&&mon1<mon2)){
					DataGrade tem=list.get(j);
					list.set(j, list.get(j+1));
					list.set(j+1, tem);
					b=false;
				}
			}
			//当一次循环后需要调换位置的判断标志的值还一直为true时 说明不需要再排了 直接跳出循环。
			if(b){
				return list;
			}
		}
		return list;
	}
}
