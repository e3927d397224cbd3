/*
 * Drives the sign-up, password reset and disclaimer screens reached from the login screen, using
 * the ApiServer from AppTestBase. It checks widget state, toasts, alert dialogs and the server's
 * user list. Helpers open each screen from a new login activity through next, fill its inputs, and
 * wait for the server alerts that arrive asynchronously. press clears Util.lastClickTime before
 * each click so back-to-back clicks in a test all count. Each test relies on AppTestBase resetting
 * the server seed and the app's statics afterwards.
 */
package com.zalletix.safetybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.user.UserAddMembersActivity;
import com.zalletix.safetybox.user.UserFindPasswordActivity;
import com.zalletix.safetybox.user.UserLoginActivity;
import com.zalletix.safetybox.user.UserRegisteredActivity;
import com.zalletix.safetybox.util.StorageUtil;
import com.zalletix.safetybox.util.Util;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sign-up with an SMS code, password reset and the disclaimer page, all from the login screen. */
public class AccountJobsTest extends AppTestBase {
	/**
	 * This phone is not among the seeded users, so sign-up can create it and reset refuses it.
	 */
	private static final String NEW_PHONE = "13900000009";

	/** A click that goes through Util.isFastClick. */
	private static void press(Activity activity, int id) throws Exception {
		// Zeroing the stored time makes every press look far from the previous one, however
		// quickly the test clicks.
		setStatic(Util.class, "lastClickTime", 0L);
		click(activity, id);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the showing server alert (the loading dialog has none), or null. */
	private static String alert() {
		// An alert is recognised by its alter_dialog_info view. A loading dialog lacks that view,
		// so a showing spinner reads as no alert.
		return shownDialog() != null && shownDialog().findViewById(R.id.alter_dialog_info) != null
				? dialogText(R.id.alter_dialog_info) : null;
	}

	private static void waitForAlert(String expected) throws Exception {
		// The helper waits for any alert and then compares, so a wrong message fails with both
		// texts rather than with a timeout.
		waitFor(() -> alert() != null);
		assertEquals(expected, alert());
	}

	private static void closeAlert() {
		// The dialog buttons act on touch events, so the button is tapped rather than clicked.
		tap(shownDialog().findViewById(R.id.alter_dialog_button1));
	}

	private static void idleFor(int seconds) {
		// This advances the main looper's clock, which runs the countdown's delayed ticks without
		// any real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private UserRegisteredActivity openRegister() {
		UserLoginActivity login = openLogin();
		click(login, R.id.user_login_reginest_bt);
		return next(login, UserRegisteredActivity.class);
	}

	private void fillRegister(UserRegisteredActivity reg, String phone, String code, String pw, String pw2) {
		type(reg, R.id.user_registered_phones_input, phone);
		type(reg, R.id.user_registered_verificationcode_input, code);
		type(reg, R.id.user_registered_newpw_input, pw);
		type(reg, R.id.user_registered_surepw_input, pw2);
	}

	private UserFindPasswordActivity openReset() {
		UserLoginActivity login = openLogin();
		click(login, R.id.user_login_forgetpw_bt);
		// peek leaves the intent in place so next can still take it. The login screen must pass
		// FindPasswordType 1.
		Intent intent = shadowOf(login).peekNextStartedActivity();
		assertEquals(1, intent.getIntExtra("FindPasswordType", 0));
		return next(login, UserFindPasswordActivity.class);
	}

	private void fillReset(UserFindPasswordActivity reset, String code, String pw) {
		type(reset, R.id.user_find_password_verificationcode_input, code);
		type(reset, R.id.user_find_password_newpw_input, pw);
		type(reset, R.id.user_find_password_surepw_input, pw);
	}

	private void loginAndWait(String phone, String password) throws Exception {
		UserLoginActivity login = login(openLogin(), phone, password);
		// Either outcome ends the wait: a successful login finishes the activity, and a refusal
		// shows an alert.
		waitFor(() -> login.isFinishing() || alert() != null);
	}

	@Test
	public void registerWithSmsCodeCreatesAccountAndOpensAddChild() throws Exception {
		UserRegisteredActivity reg = openRegister();
		View send = reg.findViewById(R.id.user_registered_send_bt);
		// Send stays disabled until a phone number is typed.
		assertFalse(send.isEnabled());
		type(reg, R.id.user_registered_phones_input, NEW_PHONE);
		assertTrue(send.isEnabled());

		press(reg, R.id.user_registered_send_bt);
		waitFor(() -> reg.findViewById(R.id.user_registered_countdown).getVisibility() == View.VISIBLE);
		// The countdown starts at 90 s, and send stays disabled while it runs.
		assertEquals("90s", text(reg, R.id.user_registered_countdown));
		assertFalse(send.isEnabled());

		// server.smsCode returns the code the server issued for that phone, so the form carries
		// the right code.
		fillRegister(reg, NEW_PHONE, server.smsCode(NEW_PHONE), "abc123", "abc123");
		press(reg, R.id.user_registered_sub);
		waitFor(() -> reg.isFinishing());
		Intent addChild = shadowOf(reg).getNextStartedActivity();
		assertEquals(UserAddMembersActivity.class.getName(), addChild.getComponent().getClassName());
		assertEquals(1, addChild.getIntExtra("user_add_members_type", 0));
		assertEquals(NEW_PHONE, StorageUtil.getUserData().getPhone());
		assertEquals("abc123", StorageUtil.getUserData().getPassword());
		// The session's user id must be the new user's id, which is the last entry in
		// server.users.
		assertEquals(server.users.get(server.users.size() - 1).id, ApplicationData.getInstance().getUserId());
	}

	@Test
	public void registerCountdownRunsNinetySecondsAndReenablesSend() throws Exception {
		UserRegisteredActivity reg = openRegister();
		View send = reg.findViewById(R.id.user_registered_send_bt);
		type(reg, R.id.user_registered_phones_input, NEW_PHONE);
		press(reg, R.id.user_registered_send_bt);
		waitFor(() -> reg.findViewById(R.id.user_registered_countdown).getVisibility() == View.VISIBLE);

		idleFor(1);
		assertEquals("89s", text(reg, R.id.user_registered_countdown));
		// Clearing and retyping the phone must not re-enable send while the countdown runs.
		type(reg, R.id.user_registered_phones_input, "");
		type(reg, R.id.user_registered_phones_input, NEW_PHONE);
		assertFalse(send.isEnabled());
		// 1 + 88 seconds leaves 1 s. One more second hides the countdown and re-enables send, 90 s
		// in all.
		idleFor(88);
		assertEquals("1s", text(reg, R.id.user_registered_countdown));
		assertFalse(send.isEnabled());
		idleFor(1);
		assertEquals(View.INVISIBLE, reg.findViewById(R.id.user_registered_countdown).getVisibility());
		assertTrue(send.isEnabled());
	}

	@Test
	public void registerRefusesBadPasswordsCodesAndTakenPhones() throws Exception {
		UserRegisteredActivity reg = openRegister();
		// The user count is taken before any submit, to show later that no refused attempt created
		// a user.
		int users = server.users.size();
		fillRegister(reg, NEW_PHONE, "123456", "abc123", "abc124");
		press(reg, R.id.user_registered_sub);
		// The two local checks, matching passwords and a minimum length of six, answer with toasts
		// and contact no server. That is why no dialog shows after settle.
		assertEquals("密码和确认密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
		fillRegister(reg, NEW_PHONE, "123456", "abc12", "abc12");
		press(reg, R.id.user_registered_sub);
		assertEquals("密码不足6位！", ShadowToast.getTextOfLatestToast());
		settle();
		assertNull(shownDialog());

		// Six matching characters pass the local checks, but the server refuses a submit when no
		// code was requested first.
		fillRegister(reg, NEW_PHONE, "123456", "abc123", "abc123");
		press(reg, R.id.user_registered_sub);
		waitForAlert("请先获取验证码");
		closeAlert();

		press(reg, R.id.user_registered_send_bt);
		waitFor(() -> server.smsCode(NEW_PHONE) != null && shownDialog() == null);
		// This picks a code that differs from the issued one, whatever the server chose.
		String wrong = server.smsCode(NEW_PHONE).equals("000000") ? "000001" : "000000";
		fillRegister(reg, NEW_PHONE, wrong, "abc123", "abc123");
		press(reg, R.id.user_registered_sub);
		waitForAlert("验证码错误");
		closeAlert();
		assertFalse(reg.isFinishing());
		assertEquals(users, server.users.size());

		// A new register screen with an already seeded phone: the server refuses to send, issues
		// no code, and the countdown never shows.
		UserRegisteredActivity taken = openRegister();
		type(taken, R.id.user_registered_phones_input, "13800000001");
		press(taken, R.id.user_registered_send_bt);
		waitForAlert("该手机号已注册");
		assertNull(server.smsCode("13800000001"));
		assertEquals(View.INVISIBLE, taken.findViewById(R.id.user_registered_countdown).getVisibility());
	}

	@Test
	public void resetPasswordWithSmsCodeReplacesOldPassword() throws Exception {
		UserFindPasswordActivity reset = openReset();
		type(reset, R.id.user_find_password_phones_input, "13800000001");
		// Send for a registered phone starts the countdown and disables the button, as in sign-up.
		press(reset, R.id.user_find_password_send_bt);
		waitFor(() -> reset.findViewById(R.id.user_find_password_countdown).getVisibility() == View.VISIBLE);
		assertFalse(reset.findViewById(R.id.user_find_password_send_bt).isEnabled());

		fillReset(reset, server.smsCode("13800000001"), "654321");
		press(reset, R.id.user_find_password_sub);
		waitForAlert("操作成功");
		// The screen stays open until the success alert is closed, and then it finishes.
		assertFalse(reset.isFinishing());
		closeAlert();
		assertTrue(reset.isFinishing());

		// The old password must now be refused and the new one accepted, logging in as user 1.
		loginAndWait("13800000001", "123456");
		assertEquals("手机号或密码错误", alert());
		closeAlert();
		loginAndWait("13800000001", "654321");
		assertNull(alert());
		assertEquals(1, ApplicationData.getInstance().getUserId());
	}

	@Test
	public void resetRefusesUnknownPhoneAndWrongCode() throws Exception {
		UserFindPasswordActivity reset = openReset();
		type(reset, R.id.user_find_password_phones_input, NEW_PHONE);
		press(reset, R.id.user_find_password_send_bt);
		waitForAlert("用户不存在");
		closeAlert();
		// A refused send leaves the countdown hidden and send enabled for another try.
		assertEquals(View.INVISIBLE, reset.findViewById(R.id.user_find_password_countdown).getVisibility());
		assertTrue(reset.findViewById(R.id.user_find_password_send_bt).isEnabled());

		type(reset, R.id.user_find_password_phones_input, "13800000002");
		press(reset, R.id.user_find_password_send_bt);
		waitFor(() -> reset.findViewById(R.id.user_find_password_countdown).getVisibility() == View.VISIBLE);
		String wrong = server.smsCode("13800000002").equals("000000") ? "000001" : "000000";
		fillReset(reset, wrong, "654321");
		press(reset, R.id.user_find_password_sub);
		waitForAlert("验证码错误");
		closeAlert();
		assertFalse(reset.isFinishing());
		// After a wrong code, the stored password of the user at index 1 is still its seed value.
		assertEquals("123456", server.users.get(1).password);
	}

	@Test
	public void signUpNoticeOpensDisclaimerPage() throws Exception {
		UserRegisteredActivity reg = openRegister();
		click(reg, R.id.user_registered_notice);
		// The notice link opens the statement page with the disclaimer title, which loads
		// User/LoadStatement from the server's base URL.
		StatementAndAboutActivity page = next(reg, StatementAndAboutActivity.class);
		assertEquals("免责声明", text(page, R.id.common_title_name));
		WebView web = (WebView) page.findViewById(R.id.statement_about_webview);
		assertEquals(server.getBaseUrl() + "User/LoadStatement", shadowOf(web).getLastLoadedUrl());
		// A loading dialog shows until the web client reports the page finished, so calling
		// onPageFinished by hand must dismiss it.
		assertTrue(page.loadingDialog != null && shownDialog() != null);
		shadowOf(web).getWebViewClient().onPageFinished(web, server.getBaseUrl() + "User/LoadStatement");
		assertNull(shownDialog());
	}
}
