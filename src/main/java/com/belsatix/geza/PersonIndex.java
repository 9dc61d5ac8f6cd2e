/*
 * Personal centre screen: it shows the saved real name and handles every tap through one onClick
 * switch on the view id. Three entries open MainEvent, MainNoticeCollect and MainRecruitCollect.
 * Exit asks for confirmation, then logs out: it clears the "info" preferences, drops the local
 * tables, broadcasts com.belsatix.receiverExit and returns to Login.
 */
package com.belsatix.geza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belsatix.myinterface.Initialize;

/**
 * 个人中心
 */
public class PersonIndex extends Activity implements Initialize, View.OnClickListener {

	private ImageButton back;
	private TextView name, huodong, collectNotice, collectRecruit;
	private Button exit;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_index);
		init();
		// If the userTrueName key is absent, the name shows as empty.
		name.setText(sp.getString("userTrueName", ""));
		back.setOnClickListener(this);
		huodong.setOnClickListener(this);
		collectNotice.setOnClickListener(this);
		collectRecruit.setOnClickListener(this);
		exit.setOnClickListener(this);
	}

	@Override
	public void init() {
		back = (ImageButton) findViewById(R.id.person_index_back);
		name = (TextView) findViewById(R.id.person_index_name);
		huodong = (TextView) findViewById(R.id.person_index_huodong);
		collectNotice = (TextView) findViewById(R.id.person_index_collect_notice);
		collectRecruit = (TextView) findViewById(R.id.person_index_collect_recruit);
		exit = (Button) findViewById(R.id.person_index_exit);
		sp = getSharedPreferences("info", MODE_PRIVATE);
		editor = sp.edit();
	}

	@Override
	public void onClick(View v) {
		// Each clickable view registers this activity as its listener, so this switch is the only
		// dispatch. An unknown id falls to default and does nothing.
		switch (v.getId()) {
		case R.id.person_index_back:
			finish();
			break;
		case R.id.person_index_huodong:
			startActivity(new Intent(this, MainEvent.class));
			break;
		case R.id.person_index_collect_notice:
			startActivity(new Intent(this, MainNoticeCollect.class));
			break;
		case R.id.person_index_collect_recruit:
			startActivity(new Intent(this, MainRecruitCollect.class));
			break;
		case R.id.person_index_exit:
			new AlertDialog.Builder(this)
					.setTitle("提示信息")
					.setMessage("确定注销？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 与Main的注销相同，另发广播关闭下层的Main
									editor.clear();
									editor.commit();
									// Drops the two tables Login creates. The next successful
									// login creates them again, empty.
									SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
											getFilesDir().toString() + "/geza.db3", null);
									db.execSQL("drop table geza_class");
									db.execSQL("drop table geza_grade");
									db.close();
									sendBroadcast(new Intent("com.belsatix.receiverExit"));
									// The preferences were cleared above, so Login's onCreate
									// finds no userName and shows the form instead of jumping back
									// to Main.
									startActivity(new Intent(PersonIndex.this, Login.class));
									finish();
								}
							}).setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
	}
}
