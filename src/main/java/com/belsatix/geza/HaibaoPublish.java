/*
 * Collects a poster entry (name, text, contact, a duration of 1 to 9 days and an optional picture)
 * and uploads it as a form POST to StaticDatas.URL_SETQG. onCreate binds the views through init
 * and attaches one listener per control. The picker's reply lands in onActivityResult, which keeps
 * the decoded picture in the bitmap field. The publish listener shows a progress dialog and queues
 * a Volley request. Its getParams reads the stored credentials, encrypts them with AESUtil, signs
 * them with StaticDatas.makeMd5 and adds the form fields. The reply decides whether the screen
 * closes or a failure toast appears.
 */
package com.belsatix.geza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belsatix.datas.StaticDatas;
import com.belsatix.myinterface.Initialize;
import com.belsatix.utils.AESUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HaibaoPublish extends Activity implements Initialize{
	
	private ImageButton back, minus, add, addImage;
	private TextView intro, days;
	private EditText name, content, contact;
	private Button publish;
	/**
	 * Duration sent as the long field; init sets it to 1, and the minus and add buttons hold it
	 * within 1..9.
	 */
	private int intDays;
	/**
	 * The info preferences file, read for userName and userPass each time the body is built.
	 */
	private SharedPreferences sp;
	/**
	 * Picture chosen in the picker; null until one is picked, and replaced by each later pick.
	 */
	private Bitmap bitmap;
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.haibao_publish);
		// init must come before the listeners below, since it finds the views they attach to and
		// sets intDays to 1.
		init();
		minus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Lower bound 1: at 1 a tap leaves the value alone and just rewrites the same
				// text.
				if(intDays > 1)
					intDays--;
				days.setText(intDays+"");
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Upper bound 9: from 8 a tap gives 9, and further taps keep 9.
				if(intDays<9)
					intDays++;
				days.setText(intDays+"");
			}
		});
		intro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HaibaoPublish.this, IntroHaibao.class));
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
			    intent.setType("image/*");
			    // Request code 1 is what onActivityResult checks to know the reply belongs to this
			    // pick.
			    startActivityForResult(intent, 1);
			}
		});
		publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new dialog and request queue. Both callbacks dismiss the
				// dialog first and stop the queue.
				dialog = new ProgressDialog(HaibaoPublish.this);
				dialog.setMessage("正在上传~~");
				dialog.show();
				final RequestQueue requestQueue = Volley.newRequestQueue(HaibaoPublish.this);
				StringRequest stringRequest = new StringRequest(Request.Method.POST, StaticDatas.URL_SETQG, new Response.Listener<String>(){

					@Override
					public void onResponse(String response) {
						dialog.dismiss();
						requestQueue.stop();
						System.out.println("response:"+response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Only status "success" closes the screen. A body that is not JSON or
							// has no status is shown as a failed upload.
							if(jsonObject.getString("status").equals("success")){
								Toast.makeText(HaibaoPublish.this, "上传成功，请耐心等待审核~~", Toast.LENGTH_LONG).show();
								finish();
							}else{
								dialog.dismiss();
								Toast.makeText(HaibaoPublish.this, "上传失败~~", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(HaibaoPublish.this, "上传失败~~", Toast.LENGTH_LONG).show();
						}
					}
					
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						requestQueue.stop();
						Toast.makeText(HaibaoPublish.this, "上传失败~~", Toast.LENGTH_LONG).show();
					}
				}){

					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						// Missing credentials default to empty strings, which then go through
						// Encrypt and the checksum like any others.
						String user = sp.getString("userName", "");
						String pass = sp.getString("userPass", "");
						try {
							user = AESUtil.Encrypt(user);
							pass = AESUtil.Encrypt(pass);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The checksum is made from the encrypted values, so it covers exactly the
						// strings sent beside it.
						String md5 = StaticDatas.makeMd5(user, pass);
						map.put("userName", user);
						map.put("userPass", pass);
						map.put("md5", md5);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// The image is sent as JPEG at quality 60, then Base64 encoded. The text
						// is about 4/3 of the byte count, so 300,000 bytes become 400,000
						// characters, plus a line break every 76 characters from Base64.DEFAULT.
						// With no image picked, the image is sent empty.
						if(bitmap != null)
							bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
						byte[] datas = baos.toByteArray();
						String image = new String(Base64.encode(datas, Base64.DEFAULT));
						map.put("image", image);
						map.put("name", name.getText().toString().trim());
						map.put("content", content.getText().toString().trim());
						// The day count goes out as text under the key long, e.g. 3 days becomes
						// "3".
						map.put("long", ""+intDays);
						map.put("phone", contact.getText().toString().trim());
						return map;
					}
					
				};
				requestQueue.add(stringRequest);
			}
		});
	}

	@Override
	public void init() {
		back = (ImageButton) findViewById(R.id.haibao_publish_back);
		intro = (TextView) findViewById(R.id.haibao_publish_intro);
		minus = (ImageButton) findViewById(R.id.haibao_publish_minus);
		add = (ImageButton) findViewById(R.id.haibao_publish_add);
		addImage = (ImageButton) findViewById(R.id.haibao_publish_add_image);
		days = (TextView) findViewById(R.id.haibao_publish_days);
		intDays = 1;
		name = (EditText) findViewById(R.id.haibao_publish_name);
		content = (EditText) findViewById(R.id.haibao_publish_content);
		contact = (EditText) findViewById(R.id.haibao_publish_contact);
		publish = (Button) findViewById(R.id.haibao_publish_publish);
		sp = getSharedPreferences("info", MODE_PRIVATE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with a non-null Intent is handled, and every result still goes on to
		// super afterwards.
		if(requestCode == 1 && data != null){
			Uri uri = data.getData();
			try {
				// The image is decoded at full size, then the stream is closed. If the stream cannot
				// be opened, the previous bitmap stays.
				InputStream in = getContentResolver().openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// The button itself becomes the preview, cropped to fill its bounds.
				addImage.setImageBitmap(bitmap);
				addImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
