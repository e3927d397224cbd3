/*
 * Base class for the app's Robolectric tests. A static block starts one ApiServer on a free port
 * (0) for the whole JVM and puts its base URL in the safetybox.baseUrl system property before any
 * test runs app code. Requests run on real threads, so waitFor and settle alternate between
 * draining the main looper and sleeping. The navigation helpers open screens as a user would and
 * hand each started intent to Robolectric. The @After method resets the server and the app statics
 * listed there.
 */
package com.zalletix.safetybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.photo.BitmapCache;
import com.zalletix.safetybox.user.UserLoginActivity;
import com.zalletix.safetybox.util.RequestErrorUtil;
import com.zalletix.safetybox.util.ShowPuchMassageUtil;
import com.zalletix.safetybox.util.Util;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServer;

/**
 * Runs the app in Robolectric against the stand-in server, started once in this JVM; the app's
 * BASE_URL points at it. Requests run on real threads, so tests wait for their answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final ApiServer server;

	static {
		try {
			server = ApiServer.start(0);
		} catch (Exception e) {
			// Wrapping the exception makes a failed start fail class initialisation, so the tests
			// error out instead of running without a server.
			throw new ExceptionInInitializerError(e);
		}
		// The property is set as soon as the first subclass loads, ahead of any test method and
		// any app code that reads it.
		System.setProperty("safetybox.baseUrl", server.getBaseUrl());
	}

	/** The app keeps its session in statics; each test starts from a clean process and seed. */
	@After
	public void resetAppAndServer() throws Exception {
		server.reset();
		// Nulling the private singleton field by reflection drops the previous test's session.
		setStatic(ApplicationData.class, "sApplicationData", null);
		RequestErrorUtil.setCurrentActivity(null);
		RequestErrorUtil.isExitFinishActivity = false;
		ShowPuchMassageUtil.setCurrentActivity(null);
		setStatic(Util.class, "lastClickTime", 0L);
		BitmapCache.reSetBitmapCache();
		SafeCommunityPostActivity.isUpdate = false;
		SafeCommunityPostActivity.isCanVideo = true;
		SafeCommunityContextActivity.isPostComment = false;
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		// setAccessible allows writing private fields. Only static fields work, because the target
		// object is null.
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Runs the main looper until the condition holds, failing after 10 s. A condition that throws
	 * (its view is not there yet) counts as not holding.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds of idling plus a 20 ms sleep cap the wait at about 10 s. The sleep gives
		// request threads time to post their answers.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call()) {
					return;
				}
			} catch (RuntimeException notYet) {
			}
			Thread.sleep(20);
		}
		// A last check outside the catch means a condition that still throws reports its own
		// exception rather than the timeout message.
		assertTrue("timed out waiting", condition.call());
	}

	/** Lets running requests finish and their answers arrive. */
	protected static void settle() throws Exception {
		// This runs a fixed 25 rounds, about half a second, with no condition. It is for checks
		// that nothing further happens.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Builds and resumes the activity that `from` started last, checking its class. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent, so a second call for the same start finds
		// nothing.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start, resume and visible, so it is ready to
		// click.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The login screen as the guide's Enter opens it: no auto-login. */
	protected static UserLoginActivity openLogin() {
		Intent intent = new Intent().putExtra("user_login_autologin", false);
		return Robolectric.buildActivity(UserLoginActivity.class, intent).setup().get();
	}

	/** Types the phone and password on the login screen and taps login. */
	protected static UserLoginActivity login(UserLoginActivity login, String phone, String password) throws Exception {
		setStatic(Util.class, "lastClickTime", 0L);
		type(login, R.id.user_login_accout_input, phone);
		type(login, R.id.user_login_password_input, password);
		click(login, R.id.user_login_login_bt);
		return login;
	}

	/** Logs in through the login screen and returns the main screen it opens. */
	protected static ActivityController<MainActivity> openMain(String phone) throws Exception {
		// The login uses password 123456 for the given phone. A refused login never finishes the
		// activity, so the wait times out and fails the test.
		UserLoginActivity login = login(openLogin(), phone, "123456");
		waitFor(() -> login.isFinishing());
		Intent toMain = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, toMain).setup();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// One idle runs what the click posted to the main looper, but not answers still pending on
		// request threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Taps a view with a down and an up event (the app's dialog buttons act on touch). */
	protected static void tap(View v) {
		// Both events land at (1, 1) inside the view with zero times. The down must come first for
		// the up to act as a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The latest dialog, when it is showing. */
	protected static Dialog shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog may already be dismissed, so only a showing one is returned.
		return d != null && d.isShowing() ? d : null;
	}

	/** Whether a loading spinner is on screen. */
	protected static boolean loading() {
		// Any shown dialog that holds the loading icon counts, not only the latest one.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.common_loading_icon) != null) {
				return true;
			}
		}
		return false;
	}

	/** The text of a view in the latest showing dialog. */
	protected static String dialogText(int id) {
		// This throws when no dialog is showing, which waitFor treats as not yet.
		return ((TextView) shownDialog().findViewById(id)).getText().toString();
	}
}
