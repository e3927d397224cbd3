/*
 * Exercises the account jobs reached from the main screen's sliding sidebar, checking both what
 * the app shows and what the test server's children and users lists hold afterwards. openMain()
 * logs in, builds the main screen from the login's started activity and stores it in mainCtl and
 * main. tabList(), sidebar() and openRow() read those fields, so every test calls openMain()
 * first, and a second call replaces them. openRow() opens the sidebar and taps a row by position
 * (0 members, 1 password, 2 phone, 3 about), and open() turns that activity start into a live
 * screen. Alerts are found with alert(), which skips loading dialogs, and buttons are hit through
 * press(), which clears the click time first.
 */
package com.zalletix.safetybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.ChildrenData;
import com.zalletix.safetybox.user.UserAddMembersActivity;
import com.zalletix.safetybox.user.UserChangePasswordActivity;
import com.zalletix.safetybox.user.UserChangePhoneActivity;
import com.zalletix.safetybox.user.UserLoginActivity;
import com.zalletix.safetybox.user.UserMembersManagerActivity;
import com.zalletix.safetybox.util.Util;

import java.time.Duration;
import java.util.List;

import com.umeng.message.PushAgent;

import kankan.wheel.widget.WheelView;
import standin.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sidebar's account jobs: members, editing the current child, password, phone, about. */
public class SidebarAccountTest extends AppTestBase {
	/**
	 * Resumed after a sub-screen finishes, so that the sidebar and the tabs reload what changed.
	 */
	private ActivityController<MainActivity> mainCtl;
	private MainActivity main;

	/**
	 * Each call builds a new login screen; callers then wait either for it to finish or for an
	 * alert.
	 */
	private UserLoginActivity login(String phone, String password) throws Exception {
		return login(openLogin(), phone, password);
	}

	/** Logs in and opens the main screen the login starts, with its news loaded. */
	private void openMain(String phone, String password) throws Exception {
		UserLoginActivity login = login(phone, password);
		// The login finishing is the sign that it succeeded and started the main screen.
		waitFor(() -> login.isFinishing());
		mainCtl = open(login, MainActivity.class);
		main = mainCtl.get();
		// The news tab is found through its fragment tag; at least one row means its first load
		// has come back.
		waitFor(() -> tabList("mFastPlayFragment", R.id.fast_play_context).getCount() > 0);
	}

	/** Like next(), keeping the controller to resume the screen later. */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		// getNextStartedActivity() removes the intent from the shadow's queue, so a second call
		// for the same start finds nothing.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, and the controller is returned so a test can
		// pause and resume the screen later.
		return Robolectric.buildActivity(type, intent).setup();
	}

	private ListView tabList(String tag, int id) {
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
		// Throws if no fragment with that tag is added or its view is not created yet.
		return (ListView) f.getView().findViewById(id);
	}

	private View sidebar() {
		return main.getSupportFragmentManager().findFragmentById(R.id.activity_sidebar_layout).getView();
	}

	private String sidebarText(int id) {
		return ((TextView) sidebar().findViewById(id)).getText().toString();
	}

	/** Opens the sidebar with the title's user button and taps its row at position. */
	private <T extends Activity> ActivityController<T> openRow(int position, Class<T> type) {
		// The user button in the news tab's title bar opens the sliding menu; the assertion
		// confirms it opened before a row is tapped.
		main.getSupportFragmentManager().findFragmentByTag("mFastPlayFragment").getView()
				.findViewById(R.id.common_title_user_bt).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		ListView rows = (ListView) sidebar().findViewById(R.id.sidebar_bt_listviwe);
		// The row view is built by the adapter for the click; the started activity is then taken
		// from main, not from the sidebar fragment.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, 0);
		return open(main, type);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void press(Activity a, int id) throws Exception {
		// lastClickTime is set back to 0 before each click, so clicks a test makes in quick
		// succession are each taken as a new click.
		setStatic(Util.class, "lastClickTime", 0L);
		click(a, id);
	}

	/** Opens a picker of the child form and waits until its lists have loaded. */
	private static View picker(Activity form, int buttonId) throws Exception {
		press(form, buttonId);
		// Opening a picker may show a loading dialog while its lists are fetched; the popup is
		// read only once no dialog is showing.
		waitFor(() -> shownDialog() == null);
		// The application's newest popup window is taken as the picker just opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void finishPicker(View popup) throws Exception {
		popup.findViewById(R.id.common_iphone_option_finish_bt).performClick();
		waitFor(() -> shownDialog() == null);
	}

	/** The app's alert on screen; loading dialogs may have opened after it. */
	private static Dialog alert() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Scanning from the newest shown dialog backwards returns the latest alert still showing;
		// dialogs without the alter_dialog_info view are passed over, and null means no alert is
		// showing.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.alter_dialog_info) != null) {
				return shown.get(i);
			}
		}
		return null;
	}

	private static String alertText() {
		return ((TextView) alert().findViewById(R.id.alter_dialog_info)).getText().toString();
	}

	/** The device's push tags. */
	private static String pushTags() throws Exception {
		// The tag manager's add() result is turned into text, so a test can search it for a tag
		// such as class_1001.
		return PushAgent.getInstance(null).getTagManager().add().toString();
	}

	private static ApiServer.Child serverChild(String name) {
		// Linear search by exact name: the first match wins, and null means the server no longer
		// holds such a child, as after a delete.
		for (ApiServer.Child c : server.children) {
			if (c.name.equals(name)) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void switchingChildMakesItCurrentAndReloadsTabs() throws Exception {
		openMain("13800000001", "123456");
		TextView badge = (TextView) main.findViewById(R.id.main_botton_bt_fastplay_count_text);
		assertEquals("9", badge.getText().toString()); // news 13 is read for child 1 only
		// The members screen lists 3 rows: the two children and the add row.
		ActivityController<UserMembersManagerActivity> ctl = openRow(0, UserMembersManagerActivity.class);
		ListView list = (ListView) ctl.get().findViewById(R.id.user_members_manage_listview);
		assertEquals(3, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0); // the current child: nothing to do
		settle();
		// A null latest toast shows that the tap on the current child produced no switch message.
		assertNull(ShadowToast.getTextOfLatestToast());

		server.children.get(1).parent = 3; // meanwhile not this account's child: the server refuses
		list.performItemClick(null, 1, 0);
		waitFor(() -> alert() != null);
		assertEquals("操作失败", alertText());
		assertEquals(1, ApplicationData.getInstance().getChildId());
		// settle() lets pending work finish before the push tags are read, so a tag change made
		// late would still be caught.
		settle();
		assertTrue("the current child keeps its push tags", pushTags().contains("class_1001"));
		tap(alert().findViewById(R.id.alter_dialog_button1));

		// With parent set back to 1 the same tap succeeds: the toast appears, child 2 becomes
		// current both in ApplicationData and in the server's user record, and its row is marked
		// selected.
		server.children.get(1).parent = 1;
		list.performItemClick(null, 1, 0);
		waitFor(() -> "子女切换成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, ApplicationData.getInstance().getChildId());
		assertEquals(2, server.users.get(0).childId);
		assertTrue(((ChildrenData) list.getAdapter().getItem(1)).isCurrentSelect());
		// The new child's news has none read, so the badge shows all 10, and the safe community
		// tab must also have reloaded rows.
		waitFor(() -> "10".equals(badge.getText().toString())
				&& tabList("mSafeCommunityFragment", R.id.safe_community_context).getCount() > 0);
		ctl.get().finish();
		// Resuming main after the members screen closes brings the new child's name into the
		// sidebar.
		mainCtl.pause().resume();
		assertEquals("孩子姓名：小红", sidebarText(R.id.sidebar_child_name));
	}

	@Test
	public void addRowOpensFormThatAddsThirdChild() throws Exception {
		openMain("13800000001", "123456");
		ActivityController<UserMembersManagerActivity> ctl = openRow(0, UserMembersManagerActivity.class);
		ListView list = (ListView) ctl.get().findViewById(R.id.user_members_manage_listview);
		// Position 2 is the add row that follows the two children.
		list.performItemClick(null, 2, 0);
		UserAddMembersActivity form = next(ctl.get(), UserAddMembersActivity.class);
		assertEquals("添加子女", text(form, R.id.common_title_name));

		type(form, R.id.user_add_members_childname_input, "小刚");
		// The relation picker's lists come from ApplicationData, so the test waits until they are
		// filled before opening it.
		waitFor(() -> ApplicationData.getInstance().getRelationDatas().size() > 0);
		finishPicker(picker(form, R.id.user_add_members_childnexus_input));
		finishPicker(picker(form, R.id.user_add_members_school_input));
		// Finishing the school picker leaves a further popup with a school list; its first row is
		// chosen by a direct item click.
		View schools = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) schools.findViewById(R.id.country_lvcountry)).performItemClick(null, 0, 0);
		finishPicker(picker(form, R.id.user_add_members_class_input));
		press(form, R.id.user_add_members_finish_bt);
		waitFor(() -> form.isFinishing());

		// The school and class chosen give ids 101 and 1001; the new child belongs to user 1 and
		// becomes current both locally and on the server.
		ApiServer.Child added = serverChild("小刚");
		assertEquals(1, added.parent);
		assertEquals(101, added.schoolId);
		assertEquals(1001, added.classId);
		assertEquals(added.id, ApplicationData.getInstance().getChildId());
		assertEquals(added.id, server.users.get(0).childId);
		// After resume the list holds 4 rows, with the new child at position 2 and marked current.
		ctl.pause().resume();
		assertEquals(4, list.getAdapter().getCount());
		ChildrenData row = (ChildrenData) list.getAdapter().getItem(2);
		assertEquals("小刚", row.getChildName());
		assertTrue(row.isCurrentSelect());
	}

	@Test
	public void deletingCurrentChildAfterConfirmingMakesFirstRemainingCurrent() throws Exception {
		openMain("13800000001", "123456");
		UserMembersManagerActivity members = openRow(0, UserMembersManagerActivity.class).get();
		// The title's word button switches the screen to its edit list, where every row shows a
		// delete mark and the button's label changes.
		press(members, R.id.common_title_world_bt);
		assertEquals("完成", text(members, R.id.common_title_world_bt));
		ListView edit = (ListView) members.findViewById(R.id.user_members_edit_listview);
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals(View.VISIBLE, edit.getAdapter().getView(0, null, edit)
				.findViewById(R.id.user_members_manager_listview_item_dele).getVisibility());

		// Tapping row 0, the current child, asks for confirmation; button2 cancels, and the server
		// still holds both of user 1's children.
		edit.performItemClick(null, 0, 0);
		assertEquals("是否删除该孩子？", alertText());
		tap(alert().findViewById(R.id.alter_dialog_button2)); // cancel
		settle();
		assertEquals(2, server.children.stream().filter(c -> c.parent == 1).count());

		// Confirming with button1 deletes the child; the first remaining child, id 2, becomes
		// current locally and on the server, and the edit list drops to 1 row.
		edit.performItemClick(null, 0, 0);
		tap(alert().findViewById(R.id.alter_dialog_button1));
		waitFor(() -> ApplicationData.getInstance().getChildId() == 2 && edit.getAdapter().getCount() == 1);
		assertEquals("操作成功", alertText());
		assertNull(serverChild("小明"));
		assertEquals(2, server.users.get(0).childId);
		assertEquals("小红", ApplicationData.getInstance().getCurrentChildData().getChildName());
		ListView list = (ListView) members.findViewById(R.id.user_members_manage_listview);
		assertTrue(((ChildrenData) list.getAdapter().getItem(0)).isCurrentSelect());
		members.finish();
		mainCtl.pause().resume();
		assertEquals("孩子姓名：小红", sidebarText(R.id.sidebar_child_name));
	}

	@Test
	public void deletingCurrentChildClosesLoadingAlsoWhenSwitchingToTheNextFails() throws Exception {
		openMain("13800000001", "123456");
		UserMembersManagerActivity members = openRow(0, UserMembersManagerActivity.class).get();
		press(members, R.id.common_title_world_bt);
		server.children.get(1).parent = 3; // the child that would become current is no longer this account's
		((ListView) members.findViewById(R.id.user_members_edit_listview)).performItemClick(null, 0, 0);
		tap(alert().findViewById(R.id.alter_dialog_button1));
		// Even though the switch to child 2 fails, the loading dialog must close, and the delete
		// itself has gone through on the server.
		waitFor(() -> !loading());
		assertNull(serverChild("小明"));
	}

	@Test
	public void deletingLastChildLeadsThroughLoginToAddChildForm() throws Exception {
		openMain("13800000001", "123456");
		UserMembersManagerActivity members = openRow(0, UserMembersManagerActivity.class).get();
		press(members, R.id.common_title_world_bt);
		ListView edit = (ListView) members.findViewById(R.id.user_members_edit_listview);

		edit.performItemClick(null, 1, 0); // 小红, not the current child
		tap(alert().findViewById(R.id.alter_dialog_button1));
		waitFor(() -> edit.getAdapter().getCount() == 1 && alert() != null);
		assertEquals("操作成功", alertText());
		// Deleting a child that is not current leaves child 1 current on both sides.
		tap(alert().findViewById(R.id.alter_dialog_button1));
		assertEquals(1, ApplicationData.getInstance().getChildId());
		assertEquals(1, server.users.get(0).childId);

		// Deleting the only child left finishes both the members screen and main and opens the
		// login screen.
		edit.performItemClick(null, 0, 0);
		tap(alert().findViewById(R.id.alter_dialog_button1));
		waitFor(() -> members.isFinishing());
		assertTrue(main.isFinishing());
		UserLoginActivity login = next(members, UserLoginActivity.class);
		// The login screen starts the form only later, so the wait peeks at the queue and leaves
		// the intent for the next line to take; the form comes with type 1.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent addChild = shadowOf(login).getNextStartedActivity();
		assertEquals(UserAddMembersActivity.class.getName(), addChild.getComponent().getClassName());
		assertEquals(1, addChild.getIntExtra("user_add_members_type", 0));
	}

	@Test
	public void editingCurrentChildFromSidebarShowsChangeThereAndAtNextLogin() throws Exception {
		openMain("13800000001", "123456");
		// The form is reached from the child info block above the rows, not from a row, so the
		// menu is toggled directly instead of through openRow().
		main.getSlidingMenu().toggle();
		sidebar().findViewById(R.id.sidebar_userinfo_layout).performClick();
		UserAddMembersActivity form = next(main, UserAddMembersActivity.class);
		// In this mode the form arrives filled with the current child's name and school.
		assertEquals("修改资料", text(form, R.id.common_title_name));
		assertEquals("小明", text(form, R.id.user_add_members_childname_input));
		assertEquals("北京市海淀区第一小学", text(form, R.id.user_add_members_school_input));

		// The name is typed with a trailing newline, and the sidebar later shows it without one.
		type(form, R.id.user_add_members_childname_input, "小明明\n");
		View classes = picker(form, R.id.user_add_members_class_input);
		((WheelView) classes.findViewById(R.id.common_iphone_option_1)).setCurrentItem(1);
		finishPicker(classes);
		assertEquals("一年级2班", text(form, R.id.user_add_members_class_input));
		press(form, R.id.user_add_members_finish_bt);
		waitFor(() -> form.isFinishing());

		mainCtl.pause().resume();
		assertEquals("孩子姓名：小明明", sidebarText(R.id.sidebar_child_name));
		assertEquals("一年级2班", sidebarText(R.id.sidebar_class));
		ChildrenData current = ApplicationData.getInstance().getCurrentChildData();
		assertTrue(current.isCurrentSelect());
		assertTrue(current.getHeadImage().endsWith("Img/head1.png")); // no new head: the old one stays

		// A fresh login replaces main and mainCtl and must show the same values, so the change was
		// stored on the server and not only on the device.
		openMain("13800000001", "123456");
		assertEquals("孩子姓名：小明明", sidebarText(R.id.sidebar_child_name));
		assertEquals("一年级2班", sidebarText(R.id.sidebar_class));
	}

	@Test
	public void changingPasswordNeedsRightOldOneThenOnlyNewOneLogsIn() throws Exception {
		openMain("13800000001", "123456");
		UserChangePasswordActivity screen = openRow(1, UserChangePasswordActivity.class).get();
		type(screen, R.id.user_change_password_oldpw_input, "123456");
		// A five-letter new password is refused by a toast, and a six-letter one with a differing
		// confirmation by another.
		type(screen, R.id.user_change_password_newpw_input, "abcde");
		type(screen, R.id.user_change_password_surepw_input, "abcde");
		press(screen, R.id.user_change_password_save_bt);
		assertEquals("新密码不足6位！", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.user_change_password_newpw_input, "abcdef");
		type(screen, R.id.user_change_password_surepw_input, "abcdeg");
		press(screen, R.id.user_change_password_save_bt);
		assertEquals("新密码和确认密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());

		// A wrong old password comes back from the server as an alert, and the screen stays open.
		type(screen, R.id.user_change_password_oldpw_input, "654321");
		type(screen, R.id.user_change_password_surepw_input, "abcdef");
		press(screen, R.id.user_change_password_save_bt);
		waitFor(() -> alert() != null);
		assertEquals("原密码错误", alertText());
		tap(alert().findViewById(R.id.alter_dialog_button1));
		assertFalse(screen.isFinishing());

		type(screen, R.id.user_change_password_oldpw_input, "123456");
		press(screen, R.id.user_change_password_save_bt);
		waitFor(() -> alert() != null);
		assertEquals("操作成功", alertText());
		tap(alert().findViewById(R.id.alter_dialog_button1));
		assertTrue(screen.isFinishing());
		settle();

		// Afterwards only the new password logs in: the old one gets the wrong phone or password
		// alert and its login screen stays open.
		UserLoginActivity old = login("13800000001", "123456");
		waitFor(() -> alert() != null);
		assertEquals("手机号或密码错误", alertText());
		assertFalse(old.isFinishing());
		UserLoginActivity fresh = login("13800000001", "abcdef");
		waitFor(() -> fresh.isFinishing());
	}

	@Test
	public void changingPhoneWithItsCodeMakesItTheLogin() throws Exception {
		openMain("13800000001", "123456");
		UserChangePhoneActivity screen = openRow(2, UserChangePhoneActivity.class).get();
		assertEquals("当前绑定的手机号：13800000001", text(screen, R.id.user_change_phone_info));
		// The send button starts disabled while the phone field is empty.
		assertFalse(screen.findViewById(R.id.user_change_phone_send_bt).isEnabled());

		// A phone already held by another account is refused with an alert.
		type(screen, R.id.user_change_phone_phones_input, "13800000002");
		press(screen, R.id.user_change_phone_send_bt);
		waitFor(() -> alert() != null);
		assertEquals("该手机号已注册", alertText());
		tap(alert().findViewById(R.id.alter_dialog_button1));

		String phone = "13900000009";
		type(screen, R.id.user_change_phone_phones_input, phone);
		press(screen, R.id.user_change_phone_send_bt);
		// The wait needs both the code the server stored for that phone and a toast from the app.
		waitFor(() -> server.smsCode(phone) != null && ShadowToast.getTextOfLatestToast() != null);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.user_change_phone_countdown).getVisibility());
		assertFalse(screen.findViewById(R.id.user_change_phone_send_bt).isEnabled());
		// Running the main looper 90 seconds ahead lets the countdown end, which hides it and
		// enables the send button again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.user_change_phone_countdown).getVisibility());
		assertTrue(screen.findViewById(R.id.user_change_phone_send_bt).isEnabled());

		String code = server.smsCode(phone);
		// Adding 1 modulo 1000000 and padding to six digits always gives a wrong code: 123456
		// becomes 123457 and 999999 becomes 000000.
		type(screen, R.id.user_change_phone_verificationcode_input, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		press(screen, R.id.user_change_phone_sub_bt);
		waitFor(() -> alert() != null);
		assertEquals("验证码错误", alertText());
		tap(alert().findViewById(R.id.alter_dialog_button1));
		assertFalse(screen.isFinishing());

		type(screen, R.id.user_change_phone_verificationcode_input, code);
		press(screen, R.id.user_change_phone_sub_bt);
		waitFor(() -> screen.isFinishing());
		// On success the new phone is stored locally and on the server, and the sidebar shows it
		// after main resumes.
		assertEquals(phone, ApplicationData.getInstance().getUserData().getPhone());
		assertEquals(phone, server.users.get(0).phone);
		settle();
		mainCtl.pause().resume();
		assertEquals("账号：" + phone, sidebarText(R.id.sidebar_account));

		// The old phone no longer exists as a user, while the new one logs in with the unchanged
		// password.
		UserLoginActivity old = login("13800000001", "123456");
		waitFor(() -> alert() != null);
		assertEquals("用户不存在", alertText());
		UserLoginActivity fresh = login(phone, "123456");
		waitFor(() -> fresh.isFinishing());
	}

	@Test
	public void aboutRowLoadsAboutPage() throws Exception {
		openMain("13800000001", "123456");
		StatementAndAboutActivity about = openRow(3, StatementAndAboutActivity.class).get();
		assertEquals("关于", text(about, R.id.common_title_name));
		WebView page = (WebView) about.findViewById(R.id.statement_about_webview);
		// The page URL is the server's base URL with User/LoadAbout appended.
		assertEquals(server.getBaseUrl() + "User/LoadAbout", shadowOf(page).getLastLoadedUrl());
	}
}
