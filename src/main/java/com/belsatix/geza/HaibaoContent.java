/*
 * Shows one poster entry passed in through the launching Intent and lets the user share it.
 * onCreate sets the layout, then init binds the views, initData reads the extras into the display
 * and share fields, and initEvent wires both buttons to onClick. The share button opens a dialog
 * whose rows, by position, go to ShareSDK.shareWei or to QQ and Qzone calls on a Tencent instance.
 * Results of the Tencent activities come back through onActivityResult into a BaseUiListener,
 * which reports them as toasts.
 */
package com.belsatix.geza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsatix.datas.StaticDatas;
import com.belsatix.myinterface.Initialize;
import com.belsatix.utils.AdapterShare;
import com.belsatix.utils.ShareSDK;
import com.squareup.picasso.Picasso;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class HaibaoContent extends Activity implements Initialize, View.OnClickListener{
	
	private ImageButton back, share;
	private TextView name, content;
	private ImageView image;
	/**
	 * Extras as received; strUrl is a path appended to StaticDatas.URL_HBG to load the picture.
	 */
	private String strName, strContent, strUrl;
	/**
	 * What every share target sends: title, summary and a link built from the id extra.
	 */
	private String shareUrl, shareName, shareContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.haibao_content);
		// init must run first, because initData and initEvent use the views it finds and would
		// throw NullPointerException on null fields.
		init();
		initData();
		initEvent();
	}

	@Override
	public void init() {
		back = (ImageButton) findViewById(R.id.haibao_content_back);
		share = (ImageButton) findViewById(R.id.haibao_content_share);
		name = (TextView) findViewById(R.id.haibao_content_name);
		content = (TextView) findViewById(R.id.haibao_content_content);
		image = (ImageView) findViewById(R.id.haibao_content_image);
	}

	private void initEvent(){
		back.setOnClickListener(this);
		share.setOnClickListener(this);
	}
	
	private void initData(){
		strName = getIntent().getStringExtra("name");
		strContent = getIntent().getStringExtra("content");
		strUrl = getIntent().getStringExtra("url");
		shareUrl = "https://app.example/square/bg=2&id="+getIntent().getStringExtra("id");
		shareContent= strContent;
		shareName= strName;
		
		name.setText(strName);
		name.setInputType(InputType.TYPE_NULL);
		content.setText(strContent);
		Picasso.with(this).load(StaticDatas.URL_HBG + strUrl).into(image);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.haibao_content_back:
			finish();
			break;

		case R.id.haibao_content_share:
			// The adapter supplies the dialog rows, and the row position, not its label, picks the
			// case below.
			final AdapterShare adapterShare=new AdapterShare(HaibaoContent.this);
			new AlertDialog.Builder(HaibaoContent.this)
					.setTitle("分享到").setIcon(R.drawable.share).setAdapter(adapterShare, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A Tencent instance is created on every row tap, including taps on
							// rows 0 and 1, which never use it.
							Tencent mTencent = Tencent.createInstance(StaticDatas.SHARE_QQ_ID, HaibaoContent.this.getApplicationContext());
							switch (which) {
							case 0:
								// Rows 0 and 1 make the same ShareSDK call and differ only in the
								// last argument, 0 here and 1 below.
								ShareSDK.shareWei(shareUrl, shareName, shareContent, HaibaoContent.this, 0);
								Toast.makeText(HaibaoContent.this, "分享到微信好友", Toast.LENGTH_SHORT).show();
								break;
								
							case 1:
								ShareSDK.shareWei(shareUrl, shareName, shareContent, HaibaoContent.this, 1);
								Toast.makeText(HaibaoContent.this, "分享到朋友圈", Toast.LENGTH_SHORT).show();
								break;
								
							case 2:
								// The QQ bundle carries req_type 1 and the image link as a single
								// string, while the Qzone bundle below has no req_type and carries
								// the image as a string list.
								Bundle params=new Bundle();
								params.putInt("req_type", 1);
								params.putString("title", shareName);
								params.putString("summary", shareContent);
								params.putString("targetUrl", shareUrl);
								params.putString("imageUrl", "http://203.0.113.10/geza/images/share_icon_geza.png");
								mTencent.shareToQQ(HaibaoContent.this, params, new BaseUiListener());
								break;
								
							case 3:
								Bundle qzoneParams = new Bundle();
								qzoneParams.putString("title", shareName);//必填
								qzoneParams.putString("summary", shareContent);//选填
								qzoneParams.putString("targetUrl", shareUrl);//必填
								ArrayList<String> list=new ArrayList<String>();
								list.add("http://203.0.113.10/geza/images/share_icon_geza.png");
								qzoneParams.putStringArrayList("imageUrl", list);
								mTencent.shareToQzone(HaibaoContent.this, qzoneParams, new BaseUiListener());
								break;
								
							default:
								break;
							}
						}
					}).show();
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every activity result to the Tencent library together with a fresh
		// BaseUiListener, which then reports the outcome as a toast.
		Tencent.onActivityResultData(requestCode, resultCode, data,new BaseUiListener());
	}
	
	/**
	 * Turns share outcomes into toasts: fixed text on completion, the library's error message on
	 * error, and nothing on cancel.
	 */
	private class BaseUiListener implements IUiListener {
	    @Override
	    public void onComplete(Object obj) {
	        Toast.makeText(HaibaoContent.this, "分享成功", Toast.LENGTH_SHORT).show();
	    }
	    @Override
	    public void onError(UiError e) {
	        Toast.makeText(HaibaoContent.this, e.errorMessage, Toast.LENGTH_SHORT).show();
	    }
	    @Override
	    public void onCancel() {
    	}
    }

}
