/*
 * Last intro screen: its OK button writes "haibaoFirst" = "true" into the "info" preferences, then
 * opens HaibaoPublish and finishes, so Back does not return to the intro.
 */
package com.belsatix.geza.others;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belsatix.geza.HaibaoPublish;
import com.belsatix.geza.R;
import com.belsatix.myinterface.Initialize;

/**
 * 海报活动介绍页面
 */
public class IntroHaibao2 extends Activity implements Initialize{

	private Button ok;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yin_haibao2);
		init();
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editor.putString("haibaoFirst", "true");
				// commit() writes synchronously, so the flag is saved before HaibaoPublish starts.
				editor.commit();
				startActivity(new Intent(IntroHaibao2.this,HaibaoPublish.class));
				finish();
			}
		});
		
	}
	
	@Override
	public void init() {
		ok=(Button) findViewById(R.id.yin_haibao2_ok);
		sp=getSharedPreferences("info", MODE_PRIVATE);
		editor=sp.edit();
	}

}
