/*
 * Handles sign-in. onCreate jumps straight to Main when a userName is already saved. Otherwise the
 * button checks that both fields are non-empty and starts LoginTask, which encrypts them and posts
 * them with an md5 checksum to URL_LOGIN off the main thread. On success it saves the name,
 * password and profile fields from the server to the "info" preferences, creates the local
 * geza_class and geza_grade tables, and opens Main. The task reads the name and pass fields stored
 * by the last click.
 */
package com.belsatix.geza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belsatix.datas.StaticDatas;
import com.belsatix.myinterface.Initialize;
import com.belsatix.utils.AESUtil;
import com.belsatix.utils.HttpPostDatas;
import com.belsatix.utils.JsonParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class Login extends Activity implements Initialize {

	private EditText userName, userPass;
	private Button login;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private ProgressDialog dialog;
	private String name, pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		init();
		// 已登录则直接进入主界面
		if (!sp.getString("userName", "").equals("")) {
			startActivity(new Intent(this, Main.class));
			finish();
			return;
		}
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are trimmed, so input made only of spaces counts as empty.
				name = userName.getText().toString().trim();
				pass = userPass.getText().toString().trim();
				if (name.equals("") || pass.equals("")) {
					Toast.makeText(Login.this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.setMessage("正在登录...");
				dialog.show();
				new LoginTask().execute();
			}
		});
	}

	@Override
	public void init() {
		userName = (EditText) findViewById(R.id.login_userName);
		userPass = (EditText) findViewById(R.id.login_userPass);
		login = (Button) findViewById(R.id.login_id);
		sp = getSharedPreferences("info", MODE_PRIVATE);
		editor = sp.edit();
		dialog = new ProgressDialog(this);
	}

	class LoginTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... arg0) {
			// The three pairs are added only after both encryptions succeed. If either throws,
			// none are added and the empty list is still posted.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			try {
				String encName = AESUtil.Encrypt(name);
				String encPass = AESUtil.Encrypt(pass);
				params.add(new BasicNameValuePair("userName", encName));
				params.add(new BasicNameValuePair("userPass", encPass));
				params.add(new BasicNameValuePair("md5", StaticDatas.makeMd5(encName, encPass)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return HttpPostDatas.getStringPostParams(StaticDatas.URL_LOGIN, params);
		}

		@Override
		protected void onPostExecute(String res) {
			// A null result is treated as a failed login. The dialog is dismissed before either
			// path continues.
			JSONObject results = JsonParse.getData(res);
			dialog.dismiss();
			if (results == null) {
				Toast.makeText(Login.this, "登录失败，请检查用户名和密码~~", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// The unencrypted name and password are stored, and later requests such as
				// FragmentRecruit's encrypt them again. A missing profile key stops the remaining
				// puts, but the puts made before it are still committed below.
				editor.putString("userName", name);
				editor.putString("userPass", pass);
				editor.putString("userTrueName", results.getString("userTrueName"));
				editor.putString("userProfession", results.getString("userProfession"));
				editor.putString("versionInfo", results.getString("versionInfo"));
				editor.putString("downloadUrl", results.getString("downloadUrl"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			editor.commit();
			// The database file lives in the app's files directory. "if not exists" lets these
			// statements run again on later logins without error; PersonIndex drops both tables on
			// logout.
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getFilesDir().toString() + "/geza.db3", null);
			db.execSQL("create table if not exists geza_class(id integer primary key, js text, jxl text, from1 integer, name text, num text, number text, y text, x text, xq text, to1 integer, score text, teacher text, type text, h text, jian text)");
			db.execSQL("create table if not exists geza_grade(id text, subject text, grade text, time text, attr text, credit text)");
			db.close();
			startActivity(new Intent(Login.this, Main.class));
			finish();
		}
	}
}
