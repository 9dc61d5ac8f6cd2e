/*
 * Shows DataEvent items as list_my_event rows with an image, the name, the content and a review
 * status label. A row is reused when the list passes a recycled view. Each bind loads the image
 * with Picasso from StaticDatas.URL_HBG joined with the item's url.
 */
package com.belsatix.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsatix.datas.DataEvent;
import com.belsatix.datas.StaticDatas;
import com.belsatix.geza.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * @Name:AdapterEvent.java
 * @说明：展示发起的活动
 */
public class AdapterEvent extends BaseAdapter {

	private List<DataEvent> list = new ArrayList<>();
	private Context context;
	private DataEvent dataEvent;

	public AdapterEvent(Context context, List<DataEvent> list) {
		this.context = context;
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
			view=LayoutInflater.from(context).inflate(R.layout.list_my_event, null);
		}else{
			view=convertView;
		}
		// The field is overwritten on every bind; only the current call's item is used below.
		dataEvent = list.get(position);
		ImageView image = (ImageView) view.findViewById(R.id.list_my_event_image);
		TextView name = (TextView) view.findViewById(R.id.list_my_event_name);
		TextView content = (TextView) view.findViewById(R.id.list_my_event_content);
		TextView status = (TextView) view.findViewById(R.id.list_my_event_status);
		// Picasso loads asynchronously, so the image fills in after getView returns.
		Picasso.with(context)
		.load(StaticDatas.URL_HBG+dataEvent.getUrl())
		.into(image);
		name.setText(dataEvent.getName());
		content.setText(dataEvent.getContent());
		// Status "0", "1" and "2" map to pending, approved and rejected, each with its own colour.
		// Any other value leaves the status text and colour as the view already had them, and a
		// null status throws.
		if(dataEvent.getStatus().equals("0")){
			status.setText("审核中");
			status.setTextColor(context.getResources().getColor(R.color.yellow));
		}else if(dataEvent.getStatus().equals("1")){
			status.setText("审核通过");
			status.setTextColor(context.getResources().getColor(R.color.blue1));
		}else if(dataEvent.getStatus().equals("2")){
			status.setText("审核未通过");
			status.setTextColor(context.getResources().getColor(R.color.gray2));
		}
		
		return view;
	}

}
