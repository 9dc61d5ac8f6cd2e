/*
 * Robolectric tests of the Login screen. A correct password must store the user's fields and the
 * server's version data in the "info" preferences, create the local geza tables and open Main. An
 * empty field must send nothing, a wrong password must keep the screen, and a stored user name
 * must skip straight to Main. setUp takes a fresh backend from Host.backend(), and its calls()
 * count shows whether a request went out.
 */
package com.belsatix.geza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belsatix.stub.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logging in from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private Backend backend;

	@Before
	public void setUp() {
		backend = Host.backend();
	}

	@Test
	public void rightPasswordStoresTheUserCreatesTheTablesAndOpensMain() {
		// The intent from Host.login() must target Main; the checks after it read what that login
		// left behind.
		assertEquals(Main.class.getName(), Host.login().getComponent().getClassName());
		SharedPreferences sp = Host.app().getSharedPreferences("info", Context.MODE_PRIVATE);
		assertEquals("20120001", sp.getString("userName", ""));
		assertEquals("123456", sp.getString("userPass", ""));
		assertEquals("张三", sp.getString("userTrueName", ""));
		assertEquals("1.0", sp.getString("versionInfo", ""));
		assertFalse(sp.getString("downloadUrl", "").isEmpty());
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(Host.app().getFilesDir() + "/geza.db3", null);
		// from1 has integer affinity, so a week stored as text compares as a number
		db.execSQL("insert into geza_class(id, from1, to1) values(1, ?, ?)", new Object[] { "3", "12" });
		// With from1 3 and to1 12, week 10 lies inside the range, so exactly one row matches; the
		// query fails outright if geza_class was not created.
		Cursor c = db.rawQuery("select * from geza_class where from1<=10 and to1>=10", null);
		assertEquals(1, c.getCount());
		// geza_grade must exist and start empty.
		assertEquals(0, db.rawQuery("select * from geza_grade", null).getCount());
		db.close();
	}

	@Test
	public void emptyFieldSendsNothingAndWrongPasswordIsRefused() {
		final Login login = Host.open(Login.class, null);
		Host.type(login, R.id.login_userName, "20120001");
		login.findViewById(R.id.login_id).performClick();
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		// Zero calls shows the empty-field check runs before any request is made.
		assertEquals(0, backend.calls());

		Host.type(login, R.id.login_userPass, "wrong");
		login.findViewById(R.id.login_id).performClick();
		// The reply is handled asynchronously, so the test polls for the failure toast before
		// counting calls.
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
		assertEquals(1, backend.calls());
		assertFalse(login.isFinishing());
		assertNull(Host.next(login));
		// An empty userName shows the refused login stored nothing.
		assertEquals("", login.getSharedPreferences("info", Context.MODE_PRIVATE).getString("userName", ""));
	}

	@Test
	public void storedUserOpensMainAtOnce() {
		// commit() writes synchronously, so the stored user is in place before Login is created.
		Host.app().getSharedPreferences("info", Context.MODE_PRIVATE).edit().putString("userName", "20120001").commit();
		Login login = Host.open(Login.class, null);
		assertTrue(login.isFinishing());
		assertEquals(Main.class.getName(), Host.next(login).getComponent().getClassName());
	}
}
