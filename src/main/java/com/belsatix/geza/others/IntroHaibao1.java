/*
 * First of two intro screens: its only button opens IntroHaibao2 and finishes this screen, so Back
 * does not return here.
 */
package com.belsatix.geza.others;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.belsatix.geza.R;
import com.belsatix.myinterface.Initialize;

/**
 * 海报活动介绍页面
 */
public class IntroHaibao1 extends Activity implements Initialize{

	private ImageButton next;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yin_haibao1);
		init();
		
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// finish() drops this screen from the back stack once the next one starts.
				startActivity(new Intent(IntroHaibao1.this,IntroHaibao2.class));
				finish();
			}
		});
		
	}
	
	@Override
	public void init() {
		next=(ImageButton) findViewById(R.id.yin_haibao1_next);
	}

}
