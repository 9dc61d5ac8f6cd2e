/*
 * Same tab-and-fragment screen as MainRecruit, but for the collect view. A FragmentRecruit in
 * my_recruit_collect_content gets tagUrl "3" at start-up and from the first button, and "2" from
 * the second. init opens the transaction that initData commits with the first fragment, so their
 * order in onCreate matters, and each tab click replaces the fragment using a new transaction.
 */
package com.belsatix.geza;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.belsatix.myinterface.Initialize;

public class MainRecruitCollect extends Activity implements Initialize {
	private Button recruitWill;
	private Button recruitHad;
	private ImageButton back;
	
	private FragmentRecruit fragmentRecruit;
	private FragmentManager fragmentManager;
	/**
	 * Holds the transaction opened in init. It is committed once in initData and not used again.
	 */
	private FragmentTransaction fragmentTransaction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_recruit_collect);
		init();
		initData();
		recruitWill.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				formatButton(recruitWill);
				// Each click creates a new fragment with its own arguments and replaces whatever
				// the container shows, even when the same tab is pressed again.
				fragmentRecruit = new FragmentRecruit();
				Bundle bundle = new Bundle();//bundle用于向fragmentRecruit传入数据
				String tagUrl = "3";//传入的整型数值必须加引号，转化为字符串
				bundle.putString("tagUrl", tagUrl);//传入tagUrl
				fragmentRecruit.setArguments(bundle);// 向fragmentRecruit传入数据
				fragmentTransaction.replace(R.id.my_recruit_collect_content,fragmentRecruit);
				fragmentTransaction.commit();// 提交事务
			}
		});
		
		recruitHad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				formatButton(recruitHad);
				fragmentRecruit = new FragmentRecruit();
				Bundle bundle = new Bundle();//bundle用于向fragmentRecruit传入数据
				// The second tab asks the fragment for tagUrl "2", while the first uses "3", the
				// same value as the start-up fragment.
				String tagUrl = "2";//传入的整型数值必须加引号，转化为字符串
				bundle.putString("tagUrl", tagUrl);//传入tagUrl
				fragmentRecruit.setArguments(bundle);// 向fragmentRecruit传入数据
				fragmentTransaction.replace(R.id.my_recruit_collect_content,fragmentRecruit);
				fragmentTransaction.commit();// 提交事务		
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	// 初始化fragment，加入内容区
	private void initData() {
		fragmentRecruit = new FragmentRecruit();
		Bundle bundle = new Bundle();//bundle用于向fragmentRecruit传入数据
		String tagUrl = "3";//传入的整型数值必须加引号，转化为字符串
		bundle.putString("tagUrl", tagUrl);//传入tagUrl
		fragmentRecruit.setArguments(bundle);// 向fragmentRecruit传入数据
		// The first fragment is added without calling formatButton, so the buttons keep the colors
		// set in the layout until the first click.
		fragmentTransaction.add(R.id.my_recruit_collect_content,fragmentRecruit);
		fragmentTransaction.commit();// 提交事务
	}
	@Override
	public void init(){
		recruitWill = (Button) findViewById(R.id.my_recruit_collect_will);
		recruitHad = (Button) findViewById(R.id.my_recruit_collect_had);
		back = (ImageButton) findViewById(R.id.my_recruit_collect_back);
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
	}
	/**
	 * Grays out both buttons first, so only the passed button stays highlighted in red.
	 */
	private void formatButton(Button button){
		recruitWill.setBackgroundResource(R.color.gray1);
		recruitWill.setTextColor(getResources().getColor(R.color.gray5));
		recruitHad.setBackgroundResource(R.color.gray1);
		recruitHad.setTextColor(getResources().getColor(R.color.gray5));
		button.setBackgroundResource(R.color.red);
		button.setTextColor(getResources().getColor(R.color.white));
	}
}
