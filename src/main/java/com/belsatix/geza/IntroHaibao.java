/*
 * Shows the poster introduction layout, which the publish screen opens, and closes when its back
 * button is tapped.
 */
package com.belsatix.geza;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.belsatix.myinterface.Initialize;

public class IntroHaibao extends Activity implements Initialize{
	
	private ImageButton back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_haibao);
		// init finds the back button before the listener is attached to it.
		init();
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void init() {
		back = (ImageButton) findViewById(R.id.intro_haibao_back);
	}
	
}
