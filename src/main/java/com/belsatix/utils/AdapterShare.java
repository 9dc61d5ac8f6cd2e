/*
 * Supplies the four share targets to a list. images and texts are parallel arrays, so index i
 * pairs icon i with label i, and the count comes from texts.
 */
package com.belsatix.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsatix.geza.R;

/**
 * @Name:AdapterShare
 * @说明: 分享对话框的列表适配器，顺序与分享时的switch一致：0微信好友 1朋友圈 2QQ好友 3QQ空间
 */
public class AdapterShare extends BaseAdapter {

	private Context context;
	private int[] images = new int[] { R.drawable.share_weixin,
			R.drawable.share_pengyouquan, R.drawable.share_qq, R.drawable.share_qzone };
	private String[] texts = new String[] { "微信好友", "朋友圈", "QQ好友", "QQ空间" };

	public AdapterShare(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return texts.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the label, not the icon resource.
		return texts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Reuses a recycled row when one is given. Every call resets both the icon and the label,
		// so a reused row never keeps its old target.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.list_share, null);
		} else {
			view = convertView;
		}
		ImageView image = (ImageView) view.findViewById(R.id.list_share_image);
		TextView text = (TextView) view.findViewById(R.id.list_share_text);
		image.setImageResource(images[position]);
		text.setText(texts[position]);
		return view;
	}
}
