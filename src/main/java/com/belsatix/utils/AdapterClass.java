/*
 * Binds a list of DataClass items to rows of the list_class layout, one row per item, in list
 * order. getView reuses the recycled row when it is given one. It then fills a coloured dot, the
 * class name and the short name, greying the short name when it equals the placeholder text.
 */
package com.belsatix.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsatix.datas.DataClass;
import com.belsatix.datas.StaticDatas;
import com.belsatix.geza.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Name:AdapterClass.java
 * @说明：班级fragment的listview的适配器
 */
public class AdapterClass extends BaseAdapter {

	private Context context;
	private DataClass dataClass;
	private List<DataClass> list = new ArrayList<>();

	int[] colorArr = new int[] { R.drawable.point_circle_color1,
			R.drawable.point_circle_color2, R.drawable.point_circle_color3,
			R.drawable.point_circle_color4, R.drawable.point_circle_color5,
			R.drawable.point_circle_color6, R.drawable.point_circle_color7 };

	/**
	 * @param context
	 *            上下文
	 * @param list
	 *            数据
	 */
	public AdapterClass(Context context, List<DataClass> list) {
		this.context = context;
		// The list is kept by reference, so later changes to it show once notifyDataSetChanged is
		// called.
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.list_class,null);
		} else {
			view = convertView;
		}
		View point = view.findViewById(R.id.list_class_point);				// 小圆点
		point.setBackgroundResource(StaticDatas.getRandomColor());			// 设置颜色
		TextView name = (TextView) view.findViewById(R.id.list_class_name); // 班级名
		TextView jian = (TextView) view.findViewById(R.id.list_class_jian); // 班级简称
		// Holds the last bound item; each call overwrites it.
		dataClass = list.get(position);
		String strJian = dataClass.getJian();								// 获取班级简称
		jian.setText(strJian);
		// Both branches set the colour, so a recycled row never keeps the colour of the row it
		// last showed; a null short name makes equals throw.
		if (!strJian.equals("未编辑简称")) {									// 如果编辑了简称则显示黑色
			jian.setTextColor(Color.BLACK);
		} else {
			jian.setTextColor(context.getResources().getColor(R.color.gray2));	// 未编辑简称显示灰色
		}
		name.setText(dataClass.getName());
		return view;
	}
}
