/*
 * Adapts DataRecruit items into a list of date header rows and job fair rows. An item with an
 * empty place is a header: it cannot be clicked and shows either 今日招聘 or its date as reformatted
 * by StaticDatas.changeTimeFormat. Any other item shows its title, its place, the hour and minute
 * taken from rTime, and a dot of random colour. Each getView call inflates a new view chosen by
 * that same empty-place test.
 */
package com.belsatix.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsatix.datas.DataRecruit;
import com.belsatix.datas.StaticDatas;
import com.belsatix.geza.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**      
* @Name：AdapterRecruit  
* @说明： 招聘信息的数据适配器
*/ 
public class AdapterRecruit extends BaseAdapter {

	private List<DataRecruit> list;
	private Context context;
	private DataRecruit dataRecruit;
	int[] arrColors = new int[] {
			R.drawable.point_circle_color1,
			R.drawable.point_circle_color2, 
			R.drawable.point_circle_color3,
			R.drawable.point_circle_color4, 
			R.drawable.point_circle_color5,
			R.drawable.point_circle_color6,
			R.drawable.point_circle_color7, };

	/**
	 * @param list
	 *            数据容器
	 * @param context
	 *            上下文
	 */
	public AdapterRecruit(List<DataRecruit> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		System.out.println("list.size();"+list.size());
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
		dataRecruit = list.get(position);
		// Matches the header test in getView, so header rows never take clicks; a null place
		// throws.
		if (dataRecruit.getrPlace().equals("")) {
			System.out.println("不可点");
			return false;
		}else{
			System.out.println("可点");
			return super.isEnabled(position);  		//返回true 
		}
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		dataRecruit = list.get(position);
		View view;
		System.out.println(dataRecruit.getTitle());
		
		if (dataRecruit.getrPlace().equals("")) {
			view = LayoutInflater.from(context).inflate(R.layout.list_recruit_data,null);
			TextView tv = (TextView) view.findViewById(R.id.list_recruit_data_text);

			// 时间转换
			String time = StaticDatas.changeTimeFormat(dataRecruit.getrTime());
			// rTime is read as a date, then a space, then a time; the text before the first space
			// is taken as the day.
			String day=dataRecruit.getrTime().split(" ")[0];
			// 判断当前时间来设置
			Date date = new Date();
			SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
			String today=dateFormat.format(date);
			
			// When the day text ends with today's date in yyyy-MM-dd form, as it does when the two
			// are equal, the header reads 今日招聘 instead of the formatted date.
			if (day.endsWith(today)) {
				tv.setText("今日招聘");
			} else {
				tv.setText(time);
			}
			
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.list_recruit,
					null);
			TextView name = (TextView) view.findViewById(R.id.list_recruit_name);
			TextView place = (TextView) view.findViewById(R.id.list_recruit_place);
			TextView time = (TextView) view.findViewById(R.id.list_recruit_time);
			
			View point = view.findViewById(R.id.list_recruit_point);

			name.setText(dataRecruit.getTitle());
			place.setText(dataRecruit.getrPlace());

				// 取时间部分的时和分，如 13:00
				String strTime = dataRecruit.getrTime().split(" ")[1]
						.substring(0, 5);
				time.setText(strTime);
				
			int randomColor = (int) (Math.random() * 7);
			point.setBackgroundResource(arrColors[randomColor]);
		}

		return view;
	}

}
