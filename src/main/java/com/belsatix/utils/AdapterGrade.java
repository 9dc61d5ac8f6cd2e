/*
 * Builds the grade list from DataGrade items, and position alone decides each row's type. Row 0 is
 * a profile header, row 1 holds three summary figures, and each later row is one course. The
 * header avatar comes from a local JPEG named after the stored userName; if that file is missing,
 * Volley downloads it and setPicToView writes it back. Summary cells open explanatory dialogs when
 * tapped. Course rows with an empty time are drawn greyed and without detail, and isEnabled makes
 * those rows unclickable.
 */
package com.belsatix.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.belsatix.datas.DataGrade;
import com.belsatix.datas.StaticDatas;
import com.belsatix.geza.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**      
* @Name：AdapterGrade  
* @说明： 成绩列表的数据适配器
*/ 
public class AdapterGrade extends BaseAdapter {

	private List<DataGrade> list;		// 存放成绩数据结构的list
	private Context context;			// 上下文参数
	/**
	 * Holds the last item read by isEnabled or getView; each call overwrites it, so it carries no
	 * state between calls.
	 */
	private DataGrade dataGrade;
	private SharedPreferences sp;		// 轻量级存储工具类
	// 颜色数组
	int[] colorArr = new int[] {
			R.drawable.point_circle_color1,
			R.drawable.point_circle_color2,
			R.drawable.point_circle_color3,
			R.drawable.point_circle_color4,
			R.drawable.point_circle_color5,
			R.drawable.point_circle_color6,
			R.drawable.point_circle_color7 };
			
	/**
	 * @param list
	 *            存放数据的list
	 * @param context
	 *            上下文参数
	 */
	public AdapterGrade(List<DataGrade> list, Context context) {
		// Stored by reference; the caller must place the profile item at index 0 and the summary
		// item at index 1, since getView picks the layout by index.
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// A row is clickable only if its time is non-empty, which is the same test getView uses to
		// grey a course row; a null time throws.
		dataGrade = list.get(position);
		if (dataGrade.getTime().equals("")) {
			System.out.println("不可点");
			return false;
		} else {
			System.out.println("可点");
			return super.isEnabled(position);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		dataGrade = list.get(position);
		View view;
		// Every call inflates a new view, and the first two items are always rendered as header
		// and summary whatever their content.
		if (position==0 ) {
			view = LayoutInflater.from(context).inflate(R.layout.list_grade_0, null); // 用户信息栏一个，页头
			TextView name = (TextView) view.findViewById(R.id.list_grade_0_name); // 姓名
			TextView profession = (TextView) view .findViewById(R.id.list_grade_0_profession);// 信息。包括学院、专业、级别、班级
			
			final CircleImageView head = (CircleImageView) view.findViewById(R.id.list_grade_0_head);
			// The user name saved under "userName" in the private "info" preferences names both
			// the local avatar file and the remote image.
			sp=context.getSharedPreferences("info", Context.MODE_PRIVATE);
			final String userName=sp.getString("userName", "");
			// 获取头像
			Bitmap bt = BitmapFactory.decodeFile(StaticDatas.PATH_HEAD + userName + ".jpg"); 	// 优先从本地获取(不存在则为null)
			// decodeFile gives null when the file is absent or cannot be decoded, and that null
			// sends control to the download branch.
			if (bt != null) {
				Drawable drawable = new BitmapDrawable(bt);
				head.setImageDrawable(drawable);
			} else {
				/**
				 * 如果本地不存在的话直接从服务器拉取，设置并且保存到本地
				 */            			    	
		    	String imageUrl = StaticDatas.URL_HEAD+userName+".jpg";
		    	// A new Volley queue is made on each header bind, so row 0 downloads again until
		    	// the file has been saved; the queue stops once its download ends. The request
		    	// caps the bitmap at 200x200 in ARGB_8888, and errors are ignored, leaving the
		    	// layout's default image.
		    	final RequestQueue mQueue=Volley.newRequestQueue(context);
		    	ImageRequest mImageRequest = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
		    	    @Override
		    	    public void onResponse(Bitmap response) {
		    	    	// The queue serves only this one request, so stopping it here ends its
		    	    	// work.
		    	    	mQueue.stop();
		    	    	head.setImageBitmap(response);								// 加载到头像中
		    	    	 // Saving under the same name lets the next bind find the file and skip
		    	    	 // the download.
		    	    	 setPicToView(response,userName+".jpg");					// 存入本地
		    	    }
		    	}, 200, 200, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
		    	    @Override
		    	    public void onErrorResponse(VolleyError error) {
		    	    	mQueue.stop();
		    	    }
		    	});
		    	 mQueue.add(mImageRequest);   
			}
			
			name.setText(dataGrade.getSubject());							// 姓名
			profession.setText(dataGrade.getAttr());						// 完整信息
		} else if (position==1) {
			view = LayoutInflater.from(context).inflate(R.layout.list_grade_1, null); // 成绩统计，第一行
			
	// 设置监听，点击显示说明对话框
			LinearLayout lcredit=(LinearLayout) view.findViewById(R.id.list_grade_1_lcredit);
			LinearLayout lgpa=(LinearLayout) view.findViewById(R.id.list_grade_1_lgpa);
			LinearLayout laverage=(LinearLayout) view.findViewById(R.id.list_grade_1_laverage);
			
			// Final so the click listener can read the credit value shown on screen at tap time.
			final TextView credit=(TextView) view.findViewById(R.id.list_grade_1_credit);	// 已修学分
			TextView gpa = (TextView) view.findViewById(R.id.list_grade_1_gpa);		// 绩点
			TextView average = (TextView) view.findViewById(R.id.list_grade_1_average);// 平均分
			                
			// In the summary item, subject holds credits earned, grade the GPA and attr the
			// average score.
			credit.setText(dataGrade.getSubject());					// 3个重要数据
			gpa.setText(dataGrade.getGrade());
			average.setText(dataGrade.getAttr());

	// 设置监听，点击显示说明对话框	
		lcredit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					 //弹出一个提示框, 
					sp=context.getSharedPreferences("info", Context.MODE_PRIVATE);
					// The required credit total is read from "creditTotle" in the same
					// preferences; when it is absent, the default text asking the user to log in
					// again is shown.
					String creditTotle=sp.getString("creditTotle", "重新登录方可看到");
					String creditStr=credit.getText().toString();								// 已选学分
				  // The OK button's handler is empty, so tapping it only dismisses the dialog.
				  AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					  dialog.setMessage("已修学分:" + creditStr +"\n"+"要求学分:"+creditTotle)
					   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					      @Override
					      public void onClick(DialogInterface dialog, int which) {
					      }
					   }).setTitle("说明").show();
					
				};
			});
					
					// 绩点
					lgpa.setOnClickListener(new View.OnClickListener() {
						// Shows fixed text explaining how the GPA is worked out; it reads no row
						// data.
						public void onClick(View v) {
							//弹出一个提示框, 
							  AlertDialog.Builder dialog = new AlertDialog.Builder(context);
								  dialog.setMessage("成绩那里的 上面的三个数，" +
								  		"点击后弹个对话框解释一下" +
								  		"我们的计算方法" +
								  		"绩点计算采用的是所有及格成绩，其中包括双学位课程和小学期课程，" +
								  		"重修课程也会重复计算。鸽咂未能成功区分它们，所得绩点与其他计算结果都不同，" +
								  		"仅供自嗨，" +
								  		"请原谅")
								   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
								      @Override
								      public void onClick(DialogInterface dialog, int which) {
								      }
								   }).setTitle("说明").show();
								
							};
						});
							
		
							// 平均分
							laverage.setOnClickListener(new View.OnClickListener() {
								// Shows fixed text explaining how the average is worked out.
								public void onClick(View v) {
									//弹出一个提示框, 
									AlertDialog.Builder dialog = new AlertDialog.Builder(context);
									dialog.setMessage("平均分计算采用的是所有及格成绩，其中包括双学位课程和小学期课程，" +
											"重修课程也会重复计算。鸽咂未能成功区分它们，所得平均分与其他计算结果都不同，"+
											"仅供自嗨，" +
											"请原谅。")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									}).setTitle("说明").show();
									
								};
							});
					
		} else {									// 以下为成绩的详细信息
			ViewHolder holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.list_grade,null);
			holder.vhClass = (TextView) view.findViewById(R.id.list_grade_class);
			holder.vhAttr = (TextView) view.findViewById(R.id.list_grade_attr);
			holder.vhGrade = (TextView) view.findViewById(R.id.list_grade_grade);
			holder.vhPoint = view.findViewById(R.id.list_grade_point);
			view.setTag(holder);
			// Math.random() is below 1, so the index runs 0 to 6 and matches the seven colours;
			// for example, 0.95 * 7 = 6.65 truncates to 6, the last colour.
			int randomColor = (int) (Math.random() * 7);						// 随机圆点的颜色
			holder.vhPoint.setBackgroundResource(colorArr[randomColor]);
			
			// trim strips surrounding whitespace from the course name and, below, from the grade;
			// a null value throws.
			String kecheng =dataGrade.getSubject().trim();
			
			holder.vhClass.setText(kecheng);
			String attr;
			// Attribute "0" is shown as required, and every other value is shown as elective.
			if (dataGrade.getAttr().equals("0")) {								// 课程属性
				attr = "必修";
			} else {
				attr = "选修";
			}
			holder.vhAttr.setText("属性:" + attr + "  学分:" + dataGrade.getCredit());
			
			holder.vhGrade.setText(dataGrade.getGrade().trim());
			// INVISIBLE keeps the hidden views' space, so a greyed course row keeps the same
			// layout as the others.
			if (dataGrade.getTime().equals("")) { 
				holder.vhPoint.setVisibility(View.INVISIBLE);						// 圆点隐藏
				holder.vhAttr.setVisibility(View.INVISIBLE);						// 属性及学分隐藏
				holder.vhGrade.setVisibility(View.INVISIBLE);						// 成绩隐藏
				holder.vhClass.setTextColor(context.getResources().getColor(R.color.gray1));
			}
			
		} return view;
	}

	private static class ViewHolder {
		TextView vhClass;
		TextView vhAttr;
		TextView vhGrade;
		View vhPoint;
	}

	/**
    * 保存图片到本地
    *@param mBitmap 要保存的彩图 
    * */
   private void setPicToView(Bitmap mBitmap, String name) {
   	// Nothing is written unless external storage is mounted.
   	String sdStatus = Environment.getExternalStorageState();
   		if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) { 
   			return ;
   		}
   		FileOutputStream b = null;
   		File file = new File(StaticDatas.PATH_HEAD);
   		// If the directory cannot be made, opening the stream fails with the FileNotFoundException
   		// caught below.
   		file.mkdirs();
   		String fileName = StaticDatas.PATH_HEAD + name; 
   		try {
   			b = new FileOutputStream(fileName);
   			// Quality 30 gives a small JPEG; compress writes straight into the stream.
   			mBitmap.compress(Bitmap.CompressFormat.JPEG, 30, b); // 把数据写入文件
   		} catch (FileNotFoundException e) {
   			e.printStackTrace();
   		} finally {
   			// The stream is flushed and closed whether or not writing worked; a failed open leaves
   			// b null, so there is nothing to close.
   			if (b != null) {
   				try {
   					b.flush();
   					b.close();
   				} catch (IOException e) {
   					e.printStackTrace();
   				}
   			}
   	}
   }
}
