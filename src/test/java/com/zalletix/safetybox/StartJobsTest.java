/*
 * Covers what happens from launch to the main screen: the welcome guide on first start, login
 * input checks and outcomes, automatic login from stored credentials, and the offer of a newer
 * version. Each test builds the next screen from the intent the previous one started, so the order
 * of starts and their extras are checked along with what each screen shows.
 */
package com.zalletix.safetybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalletix.safetybox.data.MyApplication;
import com.zalletix.safetybox.user.UserAddMembersActivity;
import com.zalletix.safetybox.user.UserLoginActivity;
import com.zalletix.safetybox.util.StorageUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The start: guide pages, login, auto-login and the update check. */
public class StartJobsTest extends AppTestBase {

	private static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		// A drag from x 300 to x 100 at y 100 over 100 ms, timed from uptime, reads as a swipe to
		// the next page.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void firstStartShowsGuideAndEnterOpensLoginWithoutUpdateDialog() throws Exception {
		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		ViewGroup pages = (ViewGroup) welcome.findViewById(R.id.ScrollLayout);
		ViewGroup dots = (ViewGroup) welcome.findViewById(R.id.llayout);
		assertEquals(View.VISIBLE, pages.getVisibility());
		// The dot of the current page is the disabled one, so after one swipe dot 0 is enabled and
		// dot 1 is not.
		assertFalse(dots.getChildAt(0).isEnabled());

		swipeLeft(pages);
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(1).isEnabled());

		ViewGroup lastPage = (ViewGroup) pages.getChildAt(pages.getChildCount() - 1);
		// The first child of the last guide page enters the app: it records the first start as
		// done and opens login.
		lastPage.getChildAt(0).performClick();
		assertEquals(1, StorageUtil.getFirstStart());
		Intent toLogin = shadowOf(welcome).getNextStartedActivity();
		// The default of true makes a missing extra fail the check.
		assertFalse(toLogin.getBooleanExtra("user_login_autologin", true));

		Robolectric.buildActivity(UserLoginActivity.class, toLogin).setup();
		settle();
		// With no newer version on the server, a settled login screen shows no dialog.
		assertNull(shownDialog());
	}

	@Test
	public void loginChecksInputThenOpensMainOrAddChild() throws Exception {
		UserLoginActivity login = openLogin();
		login(login, "", "123456");
		assertEquals("手机号未输入！", ShadowToast.getTextOfLatestToast());
		// A 10-digit number is refused as malformed before the password is looked at.
		login(login, "2380000000", "123456");
		assertEquals("手机号输入有误！", ShadowToast.getTextOfLatestToast());
		login(login, "13800000001", "");
		assertEquals("密码未输入！", ShadowToast.getTextOfLatestToast());

		login(login, "13800000001", "wrong1");
		waitFor(() -> shownDialog().findViewById(R.id.alter_dialog_info) != null);
		assertEquals("手机号或密码错误", dialogText(R.id.alter_dialog_info));
		// A wrong password starts no activity.
		assertNull(shadowOf(login).getNextStartedActivity());

		login(login, "13800000001", "123456");
		waitFor(() -> login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		UserLoginActivity other = openLogin();
		// The second account leads to the add-child form with type 1 instead of to main.
		login(other, "13800000002", "123456");
		waitFor(() -> shadowOf(other).peekNextStartedActivity() != null);
		Intent addChild = shadowOf(other).getNextStartedActivity();
		assertEquals(UserAddMembersActivity.class.getName(), addChild.getComponent().getClassName());
		assertEquals(1, addChild.getIntExtra("user_add_members_type", 0));
	}

	@Test
	public void laterStartLogsInWithStoredCredentials() throws Exception {
		// With the first start marked done, the welcome screen skips the guide, finishes at once
		// and asks login to log in automatically.
		StorageUtil.saveFirstStart();
		server.users.get(0).password = "12\"34\\56"; // stored as JSON, so quoted there
		UserLoginActivity first = openLogin();
		login(first, "13800000001", "12\"34\\56");
		waitFor(() -> first.isFinishing());

		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		assertTrue(welcome.isFinishing());
		Intent toLogin = shadowOf(welcome).getNextStartedActivity();
		assertTrue(toLogin.getBooleanExtra("user_login_autologin", false));
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, toLogin).setup().get();
		// The stored phone is put back into the form, and the stored password, quote and backslash
		// included, logs in with no input.
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.user_login_accout_input)).getText().toString());
		waitFor(() -> login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newerVersionOffersDownloadIntoApkPath() throws Exception {
		// Version code 2 on the server makes the login screen show the update dialog.
		server.setNewestVersion(2, "1.1");
		UserLoginActivity login = openLogin();
		waitFor(() -> shownDialog() != null);
		assertEquals("发现新版本", dialogText(R.id.update_alter_dialog_title));

		shownDialog().findViewById(R.id.update_alter_dialog_button1).performClick();
		waitFor(() -> shownDialog() == null);
		// The download is saved under MyApplication.apkPath as safetybox-2.apk and must not be
		// empty; install is then requested with the package archive MIME type.
		File apk = new File(MyApplication.apkPath, "safetybox-2.apk");
		assertTrue(apk.length() > 0);
		Intent install = shadowOf(login).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
