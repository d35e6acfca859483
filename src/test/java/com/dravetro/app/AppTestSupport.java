package com.dravetro.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dravetro.app.activity.AppApplication;
import com.dravetro.app.activity.FragmentActivity;
import com.dravetro.app.activity.LoginActivity;
import com.dravetro.server.PortalServer;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import net.tsz.afinal.FinalHttp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the screen tests: the stub server, the teacher's login through the real LoginActivity,
 * and waiting for background work.
 */
public class AppTestSupport {

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Idles the main looper until the condition holds, sleeping between idles; fails after 10 s. */
	public static void waitUntil(Condition condition) {
		try {
			// Polls every 10 ms until a 10 s deadline passes.
			for (long end = System.currentTimeMillis() + 10000;; Thread.sleep(10)) {
				// Runs the tasks posted to the main thread, such as request callbacks, before each
				// check.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.holds())
					return;
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out waiting");
			}
		} catch (Exception e) {
			// AssertionError is not an Exception, so the timeout passes through as it is. Only
			// failures thrown by holds are wrapped.
			throw new AssertionError(e);
		}
	}

	/** Waits until the app's FinalHttp has no request left and their callbacks have run (seen twice in a row). */
	public static void waitForRequests() {
		final boolean[] seen = { false };
		waitUntil(new Condition() {
			public boolean holds() throws Exception {
				// FinalHttp keeps its executor in a private field, so it is read by reflection.
				Field f = FinalHttp.class.getDeclaredField("executor");
				f.setAccessible(true);
				ThreadPoolExecutor ex = (ThreadPoolExecutor) f.get(AppApplication.getInstance().getFinalHttp());
				boolean idle = ex.getActiveCount() == 0 && ex.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
				// Idle must be seen on two polls in a row. A callback run by idle() can start a
				// new request between checks.
				boolean twice = idle && seen[0];
				seen[0] = idle;
				return twice;
			}
		});
	}

	/** Starts the stub server and opens the login as the launcher does; its news requests are done. */
	public static LoginActivity openLogin() {
		PortalServer.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		waitForRequests();
		return login;
	}

	/** Types the account and password, presses login and waits for every request it leads to. */
	public static void login(LoginActivity login, String user, String pwd) {
		((EditText) login.findViewById(R.id.edit_userName)).setText(user);
		((EditText) login.findViewById(R.id.edit_pwd)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		waitForRequests();
	}

	/** Logs the seed teacher in: grades, classes, courses, students, teacher, favourites, purchases and uploads are stored. */
	public static void loginAsTeacher() {
		LoginActivity login = openLogin();
		login(login, "teacher1", "123456");
		// Peek leaves the started intent in place for later checks.
		Intent main = shadowOf(login).peekNextStartedActivity();
		if (main == null || !main.getComponent().getClassName().equals(FragmentActivity.class.getName()))
			throw new AssertionError("the main screen was not started");
	}

	/** Puts the school server out of reach until closed: every request meets a proxy that answers 503. */
	public static AutoCloseable serverDown() throws IOException {
		// A length of -1 sends the 503 with no body.
		return proxy(ex -> { ex.sendResponseHeaders(503, -1); ex.close(); });
	}

	/** Until closed, every request goes through a proxy on this machine that the handler answers. */
	public static AutoCloseable proxy(HttpHandler handler) throws IOException {
		// Port 0 lets the system pick any free port.
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		final ProxySelector direct = ProxySelector.getDefault();
		// Replaces the JVM-wide default selector, so every connection that consults it goes
		// through this proxy until close puts the old selector back.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, server.getAddress()));
			}
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		return () -> {
			ProxySelector.setDefault(direct);
			server.stop(0);
		};
	}

	/** Pulls a refreshable list down from its first row. */
	public static void pull(View list) {
		long now = SystemClock.uptimeMillis();
		// A touch down at y 200, a move to y 600 and a lift there, all at x 100, make a 400-pixel
		// pull.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 200 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } })
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, e[0], 100, e[1], 0));
	}
}
