/*
 * Adapts DataNotice items into a list that mixes date header rows with notice rows. An item whose
 * id is empty is a header: it shows its time in list_notice_data, and isEnabled reports it as
 * unclickable. Any other item shows its title in list_notice_content beside a dot whose colour is
 * picked at random from arrColors. getView inflates a new view on each call, choosing the layout
 * by that same id test.
 */
package com.belsatix.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsatix.datas.DataNotice;
import com.belsatix.geza.R;

import java.util.List;

/**
 * @Name：AdapterNotice
 * @说明： 通知公告的数据适配器
 */
public class AdapterNotice extends BaseAdapter {

	private List<DataNotice> list;
	private Context context;
	private DataNotice dataNotice;
	int[] arrColors = new int[] { R.drawable.point_circle_color1,
			R.drawable.point_circle_color2, R.drawable.point_circle_color3,
			R.drawable.point_circle_color4, R.drawable.point_circle_color5,
			R.drawable.point_circle_color6, R.drawable.point_circle_color7, };

	/**
	 * @param list
	 *            数据容器
	 * @param context
	 *            上下文
	 */
	public AdapterNotice(List<DataNotice> list, Context context) {
		super();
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
		// A null id throws; both this method and getView treat an empty id as the header marker.
		dataNotice = list.get(position);
		if (dataNotice.getId().equals("")) {
			System.out.println("不可点");
			return false;
		} else {
			System.out.println("可点");
			return super.isEnabled(position);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("getView-position:" + position);
		dataNotice = list.get(position);
		System.out.println("ID"+dataNotice.getId());
		View view;
		if (dataNotice.getId().equals("")) {
			view = LayoutInflater.from(context).inflate(
					R.layout.list_notice_data, null);
			TextView tv = (TextView) view.findViewById(R.id.list_notice_data_text);
			tv.setText(dataNotice.getTime());
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.list_notice_content, null);
			TextView title = (TextView) view .findViewById(R.id.list_notice_content_text);
			View point = view.findViewById(R.id.list_notice_content_point);
			title.setText(dataNotice.getTitle());
			// Math.random() * 7 gives an index from 0 to 6, which fits the seven colours; a row
			// may change colour each time it is redrawn.
			int randomColor = (int) (Math.random() * 7);
			point.setBackgroundResource(arrColors[randomColor]);
		}
		return view;
	}

}
