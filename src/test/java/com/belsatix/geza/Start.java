/*
 * Prints the Login screen as an indented view tree, and given geza.user and geza.pass it also
 * prints the screen after logging in. With a user it types the credentials, clicks login and waits
 * for Login to finish or a toast to show. On a toast it prints the text and stops. Otherwise it
 * opens Main from the intent Login started, waits until posters are cached under mainImages and
 * prints Main.
 */
package com.belsatix.geza;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test: mvn test -Dtest=Start [-Dgeza.user=... -Dgeza.pass=...]. It starts the
 * backend replacement, opens the launcher Login under Robolectric and prints its screen; given a
 * user and password it logs in and prints the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		System.out.println("backend: " + Host.backend().base());
		final Login login = Host.open(Login.class, null);
		print(login);
		String user = System.getProperty("geza.user");
		// Without geza.user only Login is printed.
		if (user == null) {
			return;
		}
		((EditText) login.findViewById(R.id.login_userName)).setText(user);
		((EditText) login.findViewById(R.id.login_userPass)).setText(System.getProperty("geza.pass", ""));
		login.findViewById(R.id.login_id).performClick();
		// Finishing means the login went through; a toast means it was refused or failed.
		Host.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		if (!login.isFinishing()) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		final Main main = Host.open(Main.class, Host.next(login));
		Host.waitFor(() -> !main.getSharedPreferences("info", Context.MODE_PRIVATE)
				.getString("mainImages", "").equals(""));
		print(main);
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A hidden view is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
				: view.getContentDescription() != null ? " (" + view.getContentDescription() + ")" : "";
		// An id of zero or less means none; app resource ids (top byte 0x7f) print by entry name,
		// other ids as numbers.
		String id = view.getId() <= 0 ? "" : view.getId() >>> 24 == 0x7f
				? " #" + view.getResources().getResourceEntryName(view.getId()) : " #" + view.getId();
		// A view with neither id nor text is not printed, but its children still are.
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + id + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
