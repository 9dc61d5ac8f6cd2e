package com.belsatix.geza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageButton;

import com.android.volley.NetworkDispatcher;
import com.belsatix.stub.Backend;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for the tests and the start: the backend replacement on 127.0.0.1 with
 * geza.server pointed at it, a logged-in user, and waiting on the main looper.
 */
final class Host {

	private static Backend backend;

	/**
	 * Starts the replacement once per sandbox and points geza.server at it (each graphics mode
	 * has its own); each call gives it its seed data again.
	 */
	static Backend backend() {
		if (backend == null) {
			backend = Backend.start(0);
		}
		System.setProperty("geza.server", backend.base());
		backend.reset();
		return backend;
	}

	/** Runs the steps while the backend is down, then starts it again at the same address. */
	static void offline(Runnable steps) {
		backend.stop();
		try {
			steps.run();
		} finally {
			backend = Backend.start(backend.port());
		}
	}

	/** Runs the steps while the backend's address answers every call with body, as a broken server might. */
	static void answer(String body, Runnable steps) {
		final int port = backend.port();
		offline(() -> {
			HttpServer server;
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			server.createContext("/", ex -> {
				byte[] b = body.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			});
			server.start();
			try {
				steps.run();
			} finally {
				server.stop(0);
			}
		});
	}

	/** Volley's network threads still running: a request queue that stops takes its threads with it. */
	static int dispatchers() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof NetworkDispatcher) {
				n++;
			}
		}
		return n;
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs the demo user in through Login, as a user does; gives the Intent of the Main it opens. */
	static Intent login() {
		final Login login = open(Login.class, null);
		type(login, R.id.login_userName, "20120001");
		type(login, R.id.login_userPass, "123456");
		login.findViewById(R.id.login_id).performClick();
		waitFor(() -> login.isFinishing());
		return next(login);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * A collect button shown collected on open, pressed twice: it shows off, then on again, with
	 * the item leaving and rejoining the demo user's collection named key in the backend.
	 */
	static void toggleTwice(ImageButton star, int on, int off, String key, String id) throws Exception {
		waitFor(() -> icon(star) == on);
		star.performClick();
		waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(off, icon(star));
		assertFalse(collection(key).contains("\"" + id + "\""));
		star.performClick();
		waitFor(() -> "已添加收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(on, icon(star));
		assertTrue(collection(key).contains("\"" + id + "\""));
	}

	private static String collection(String key) throws Exception {
		return backend.data().getJSONArray("users").getJSONObject(0).getJSONArray(key).toString();
	}

	static int icon(ImageButton b) {
		return shadowOf(b.getDrawable()).getCreatedFromResId();
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The Activity that the given one started last. */
	static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}
}
