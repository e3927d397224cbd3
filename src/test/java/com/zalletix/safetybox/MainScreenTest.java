/*
 * Drives the main screen after a login. Each bottom button must show only its own tab with a
 * highlighted icon and colour. Lists page on scrolling and refresh on pulling down, the news tab's
 * unread count appears as a badge, and the title button toggles the sidebar. Exit account clears
 * the stored user, and a push message raises an alert. Tests reach views through the tab fragments
 * MainActivity holds. Before the action that reloads, they set the server's answers through its
 * reads, tables and notes fields. Touch input is built by hand from MotionEvents, and waitFor is
 * given the condition that marks a load as finished.
 */
package com.zalletix.safetybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;
import com.zalletix.safetybox.fragment.UsualFragment;
import com.zalletix.safetybox.user.UserLoginActivity;
import com.zalletix.safetybox.util.StorageUtil;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen: tabs and their lists, paging and refresh, the unread badge, sidebar, exit account, push. */
public class MainScreenTest extends AppTestBase {

	/** Bottom button, its name, plain icon, highlighted icon. */
	private static final int[][] TABS = {
		{R.id.main_bottom_bt_fastplay, R.id.main_bottom_bt_fastplay_name, R.drawable.common_menu_icon_fastplay, R.drawable.common_menu_icon_fastplay_press},
		{R.id.main_bottom_bt_smalltest, R.id.main_bottom_bt_smalltest_name, R.drawable.common_menu_test, R.drawable.common_menu_test_press},
		{R.id.main_bottom_bt_safecommnuity, R.id.main_bottom_bt_safecommunity_name, R.drawable.common_menu_icon_community, R.drawable.common_menu_icon_community_press},
		{R.id.main_bottom_bt_practicalcourse, R.id.main_bottom_bt_practicalcourse_name, R.drawable.common_menu_class, R.drawable.common_menu_class_press},
		{R.id.main_bottom_bt_konwledgebase, R.id.main_bottom_bt_konwledgebase_name, R.drawable.common_menu_knowledge, R.drawable.common_menu_knowledge_press},
	};

	/** Logs in through the login screen and returns the MainActivity it opens, lists loaded. */
	private ActivityController<MainActivity> loginAs(String phone) throws Exception {
		ActivityController<MainActivity> main = openMain(phone);
		// The news tab loads first. Waiting for its rows and then settling lets callers assert on
		// a finished screen.
		waitFor(() -> list(main.get().mFastPlayFragment, R.id.fast_play_context).getCount() > 0);
		settle();
		return main;
	}

	private static UsualFragment[] tabs(MainActivity main) {
		// The order must match the rows of TABS, because tests index both with the same t.
		return new UsualFragment[] {main.mFastPlayFragment, main.mSmallTestFragment, main.mSafeCommunityFragment,
				main.mPracticalCourseFragment, main.mKnowledgeBaseFragment};
	}

	private static <T extends View> T in(UsualFragment tab, int id) {
		return tab.getView().findViewById(id);
	}

	private static AbsListView list(UsualFragment tab, int id) {
		return in(tab, id);
	}

	private static int icon(ImageView v) {
		// Compares icons by the resource id each drawable was created from, as Robolectric's
		// shadow records it.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static String badge(MainActivity main) {
		View layout = main.findViewById(R.id.main_bottom_bt_fastplay_count_layout);
		// null covers both INVISIBLE and GONE, so callers test "hidden" with a single null check.
		return layout.getVisibility() == View.VISIBLE
				? ((TextView) main.findViewById(R.id.main_botton_bt_fastplay_count_text)).getText().toString() : null;
	}

	/** A slow finger drag (no fling) over the list; negative dy moves the content up. */
	private static void drag(View v, int dy) {
		// For dy = -300 the finger starts at y 350 and moves in ten 30-pixel steps, 50 ms apart,
		// to y 50. It then holds still for 500 ms before lifting, so the last velocity is near
		// zero and no fling starts.
		long t = SystemClock.uptimeMillis();
		// Upward drags start low and downward drags start high, so a 300-pixel path stays between
		// 10 and 350.
		int y = dy < 0 ? 350 : 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	/** Scrolls until the last row shows and the scroll stops there; waits for the page asked for. */
	private static void scrollToEnd(AbsListView list) throws Exception {
		// Stops as soon as the last row is visible. The cap of 20 drags ends the loop if the list
		// cannot scroll further.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(list, -300);
		}
		// Reaching the end is expected to open a loading dialog. Without one, no page was
		// requested, so the test fails here rather than timing out later.
		assertNotNull("no page asked for", shownDialog());
		waitFor(() -> shownDialog() == null);
	}

	/** Scrolls back to the top and pulls down past the refresh distance. */
	private static void pullDown(AbsListView list) {
		// Keeps dragging down until position 0 is first and its top is not above the list's edge,
		// that is, until the list is fully at the top.
		for (int i = 0; i < 20 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++) {
			drag(list, 300);
		}
		// This extra drag starts with the list already at the top, so it becomes the pull past the
		// refresh distance.
		drag(list, 300);
	}

	private static void back(MainActivity main) {
		// Both key down and key up are sent, as a real press would send them.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void loginOpensNewsTabAndEachButtonShowsItsListedTab() throws Exception {
		MainActivity main = loginAs("13800000001").get();
		assertTrue(main.mFastPlayFragment.isVisible());
		assertEquals(10, list(main.mFastPlayFragment, R.id.fast_play_context).getCount());
		// On the first page of 10 news rows, 9 are unread.
		assertEquals("9", badge(main));
		assertNull(shownDialog());

		// Entries follow TABS order: the row count each tab's first list must reach, and the id of
		// that list.
		int[] sizes = {10, 2, 10, 3, 2};
		int[] lists = {R.id.fast_play_context, R.id.small_test_exercisetype_list, R.id.safe_community_context,
				R.id.practical_course_context, R.id.knowledge_base_safe_context};
		for (int t = 0; t < TABS.length; t++) {
			click(main, TABS[t][0]);
			AbsListView shown = list(tabs(main)[t], lists[t]);
			int size = sizes[t];
			waitFor(() -> shown.getCount() == size);
			assertTrue(shown.isShown());
			for (int o = 0; o < TABS.length; o++) {
				boolean on = o == t;
				assertEquals(on, tabs(main)[o].isVisible());
				// Column 3 of a TABS row is the highlighted icon and column 2 the plain one. Only
				// the selected tab's name uses text_bule.
				assertEquals(TABS[o][on ? 3 : 2], icon((ImageButton) main.findViewById(TABS[o][0])));
				assertEquals(main.getResources().getColor(on ? R.color.text_bule : R.color.text_black),
						((TextView) main.findViewById(TABS[o][1])).getCurrentTextColor());
			}
		}
		AbsListView papers = list(main.mSmallTestFragment, R.id.small_test_comprehensive_list);
		AbsListView parenting = list(main.mKnowledgeBaseFragment, R.id.knowledge_base_teach_context);
		// The second lists of the quiz and knowledge tabs also load. The test ends only once both
		// hold 2 rows and no dialog shows.
		waitFor(() -> papers.getCount() == 2 && parenting.getCount() == 2 && shownDialog() == null);
	}

	@Test
	public void newsAndCommunityPageToAnEmptyPageAndPullToRefresh() throws Exception {
		MainActivity main = loginAs("13800000001").get();
		AbsListView news = list(main.mFastPlayFragment, R.id.fast_play_context);
		// The first scroll loads a page of 4 more rows, giving 14 and a badge of 13. The second
		// asks for a page that comes back empty, so the count stays at 14.
		scrollToEnd(news);
		assertEquals(14, news.getCount());
		assertEquals("13", badge(main));
		scrollToEnd(news);
		assertEquals(14, news.getCount());

		// Added before the pull. After the refresh the list is back to 10 rows, and the badge
		// drops from the first load's 9 to 8.
		server.reads.add("1/1/14");
		pullDown(news);
		View header = in(main.mFastPlayFragment, R.id.pull_to_refresh_head);
		assertTrue(header.isShown());
		// The header shows the refreshing text only while the reload runs, so the wait below ends
		// when it hides.
		assertEquals("正在刷新…", ((TextView) in(main.mFastPlayFragment, R.id.description)).getText().toString());
		waitFor(() -> !header.isShown());
		assertEquals(10, news.getCount());
		assertEquals("8", badge(main));

		click(main, R.id.main_bottom_bt_safecommnuity);
		AbsListView notes = list(main.mSafeCommunityFragment, R.id.safe_community_context);
		waitFor(() -> notes.getCount() == 10);
		assertEquals("欢迎大家来安全社区分享经验！", ((TextView) notes.getChildAt(0).findViewById(R.id.safe_community_listview_item_title)).getText());
		// Community pages the same way: 10 rows, then 3 more to 13, then an empty page. A pull
		// then returns it to 10.
		scrollToEnd(notes);
		assertEquals(13, notes.getCount());
		scrollToEnd(notes);
		assertEquals(13, notes.getCount());
		pullDown(notes);
		waitFor(() -> notes.getCount() == 10);
		assertNull(shownDialog());
	}

	@Test
	public void listsEmptiedForAReloadThatFailsShowNoOldRows() throws Exception {
		ActivityController<MainActivity> c = loginAs("13800000001");
		MainActivity main = c.get();
		click(main, R.id.main_bottom_bt_safecommnuity);
		AbsListView news = list(main.mFastPlayFragment, R.id.fast_play_context);
		AbsListView notes = list(main.mSafeCommunityFragment, R.id.safe_community_context);
		waitFor(() -> notes.getCount() == 10);
		// The broadcast reloads news, and the isUpdate flag makes the community tab reload on
		// resume. Both reloads fail, and both lists must end at 0 rows rather than keep their
		// earlier ones.
		server.tables.remove("FastPlays"); // both lists fail to load from here on
		server.notes = null;
		main.sendBroadcast(new Intent("update_fastplay"));
		SafeCommunityPostActivity.isUpdate = true; // back from a new post
		c.pause().resume();
		settle();
		assertEquals(0, news.getCount());
		assertEquals(0, notes.getCount());
	}

	@Test
	public void unreadBadgeCountsUnreadNewsAndHidesAtZero() throws Exception {
		ActivityController<MainActivity> c = loginAs("13800000001");
		MainActivity main = c.get();
		ListView news = (ListView) list(main.mFastPlayFragment, R.id.fast_play_context);
		// Opening the first row is expected to make the server record it as read. The wait then
		// checks that entry, and the resume refreshes the badge to 8 and the row's icon to the
		// read picture.
		news.performItemClick(news.getChildAt(0), 0, 0);
		assertEquals(FastPlayContentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> server.reads.contains("1/1/14"));
		c.pause().resume();
		settle();
		assertEquals("8", badge(main));
		assertEquals(R.drawable.fastplay_icon_read, icon((ImageView) news.getChildAt(0).findViewById(R.id.common_listview_item_image_read)));

		// Ids 1 to 14 under the third account's prefix are all marked read, so that login has no
		// unread news. Its badge layout is INVISIBLE rather than showing 0.
		for (int id = 1; id <= 14; id++) {
			server.reads.add("3/3/" + id);
		}
		MainActivity allRead = loginAs("13800000003").get();
		assertEquals(10, list(allRead.mFastPlayFragment, R.id.fast_play_context).getCount());
		assertEquals(View.INVISIBLE, allRead.findViewById(R.id.main_bottom_bt_fastplay_count_layout).getVisibility());
	}

	@Test
	public void innerTabsSwapListsAndEveryTabsUserButtonTogglesSidebar() throws Exception {
		MainActivity main = loginAs("13800000001").get();
		for (int t = 0; t < TABS.length; t++) {
			click(main, TABS[t][0]);
			// Each tab's own title button toggles the same sliding menu: the first click opens it
			// and the second closes it.
			in(tabs(main)[t], R.id.common_title_user_bt).performClick();
			assertTrue(main.getSlidingMenu().isMenuShowing());
			in(tabs(main)[t], R.id.common_title_user_bt).performClick();
			assertFalse(main.getSlidingMenu().isMenuShowing());
		}

		UsualFragment test = main.mSmallTestFragment;
		// Inner tabs swap their two lists with INVISIBLE, not GONE.
		in(test, R.id.small_test_tab_comprehensive).performClick();
		assertEquals(View.INVISIBLE, in(test, R.id.small_test_exercisetype_list).getVisibility());
		assertEquals(View.VISIBLE, in(test, R.id.small_test_comprehensive_list).getVisibility());
		in(test, R.id.small_test_tab_excrcise).performClick();
		assertEquals(View.VISIBLE, in(test, R.id.small_test_exercisetype_list).getVisibility());
		assertEquals(View.INVISIBLE, in(test, R.id.small_test_comprehensive_list).getVisibility());

		UsualFragment kb = main.mKnowledgeBaseFragment;
		in(kb, R.id.knowledge_base_tab_teach).performClick();
		assertEquals(View.INVISIBLE, in(kb, R.id.knowledge_base_safe_context).getVisibility());
		assertEquals(View.VISIBLE, in(kb, R.id.knowledge_base_teach_context).getVisibility());
		in(kb, R.id.knowledge_base_tab_safe).performClick();
		assertEquals(View.VISIBLE, in(kb, R.id.knowledge_base_safe_context).getVisibility());
		assertEquals(View.INVISIBLE, in(kb, R.id.knowledge_base_teach_context).getVisibility());
	}

	@Test
	public void sidebarShowsCurrentChildAndBackClosesItThenAsksAgain() throws Exception {
		MainActivity main = loginAs("13800000001").get();
		in(main.mFastPlayFragment, R.id.common_title_user_bt).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		View bar = main.mSidebarFragment.getView();
		assertTrue(bar.isShown());
		// The sidebar shows the logged-in user's child, relation, school and class. The head image
		// then changes from the default picture once its load finishes.
		assertEquals("孩子姓名：小明", ((TextView) bar.findViewById(R.id.sidebar_child_name)).getText().toString());
		assertEquals("账号：13800000001", ((TextView) bar.findViewById(R.id.sidebar_account)).getText().toString());
		assertEquals("爸爸", ((TextView) bar.findViewById(R.id.sidebar_nexus)).getText().toString());
		assertEquals("海淀区北京市海淀区第一小学", ((TextView) bar.findViewById(R.id.sidebar_school)).getText().toString());
		assertEquals("一年级1班", ((TextView) bar.findViewById(R.id.sidebar_class)).getText().toString());
		ImageView head = bar.findViewById(R.id.sidebar_head);
		waitFor(() -> icon(head) != R.drawable.common_head_portrait_ouside);
		ListView rows = bar.findViewById(R.id.sidebar_bt_listviwe);
		String[] names = {"子女管理", "修改密码", "更换手机号", "关于"};
		int[] icons = {R.drawable.sidebar_icon_member, R.drawable.sidebar_icon_setting, R.drawable.sidebar_icon_phone, R.drawable.sidebar_icon_about};
		assertEquals(4, rows.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			// Rows are built directly from the adapter with no convertView, so they are checked
			// even if the list has not laid them out.
			View row = rows.getAdapter().getView(i, null, rows);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.sidebar_list_name)).getText().toString());
			assertEquals(icons[i], icon((ImageView) row.findViewById(R.id.sidebar_list_image)));
		}

		// The first back only closes the open menu, with no toast. The second back shows the exit
		// prompt, and the activity keeps running.
		back(main);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertFalse(bar.isShown());
		assertNull(ShadowToast.getTextOfLatestToast());
		back(main);
		assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void exitAccountClearsUserAndNextLaunchShowsLoginForm() throws Exception {
		// Saved up front so that the later WelcomActivity launch leads to UserLoginActivity.
		StorageUtil.saveFirstStart();
		ActivityController<MainActivity> c = loginAs("13800000001");
		MainActivity main = c.get();
		in(main.mFastPlayFragment, R.id.common_title_user_bt).performClick();
		main.mSidebarFragment.getView().findViewById(R.id.sidebar_exit_account_layout).performClick();
		assertTrue(main.isFinishing());
		// Exit account resets the stored user to id 0 with an empty password.
		assertEquals(0, StorageUtil.getUserData().getUserID());
		assertEquals("", StorageUtil.getUserData().getPassword());

		Intent toLogin = shadowOf(main).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), toLogin.getComponent().getClassName());
		c.pause().stop().destroy();
		// settle runs any queued work, so a receiver still attached to a destroyed tab would act
		// before the login screen is built.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("exchange_child")); // the closed tabs no longer listen
		settle();
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, toLogin).setup().get();
		settle();
		// The login screen opened by exit must stay open and start nothing, which shows it does
		// not log in again with the cleared data.
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());

		WelcomActivity launch = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		UserLoginActivity form = next(launch, UserLoginActivity.class);
		settle();
		assertFalse(form.isFinishing());
		assertNull(shadowOf(form).getNextStartedActivity());
		// The account field starts empty because exit cleared the stored account.
		assertEquals("", ((TextView) form.findViewById(R.id.user_login_accout_input)).getText().toString());
	}

	@Test
	public void pushMessageShowsAlertAndOkReloadsNews() throws Exception {
		TagManager tags = PushAgent.getInstance(RuntimeEnvironment.getApplication()).getTagManager();
		// Clearing the tags first means the wait below sees only the tags this login registers.
		tags.reset();
		MainActivity main = loginAs("13800000001").get();
		// Reads TagManager's private tags set by reflection. The wait ends once both the school
		// and the class tag are present.
		Field f = TagManager.class.getDeclaredField("tags");
		f.setAccessible(true);
		waitFor(() -> ((Set<?>) f.get(tags)).contains("school_101") && ((Set<?>) f.get(tags)).contains("class_1001"));

		UMessage msg = new UMessage();
		msg.title = "安全提醒";
		msg.text = "明天有暴雨，请注意出行安全";
		msg.builder_id = 1;
		// Adds one more read to the server's answers, so the reload the OK button triggers comes
		// back with a badge of 8.
		server.reads.add("1/1/14");
		PushAgent.getInstance(main).getMessageHandler().dealWithNotificationMessage(main.getApplicationContext(), msg);
		assertEquals("安全提醒", dialogText(R.id.alter_dialog_title));
		assertEquals("明天有暴雨，请注意出行安全", dialogText(R.id.alter_dialog_info));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification uses the push library's own layout. The badge stays at 9 until the
		// alert is answered.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.layout.umeng_push_notification_view, n.contentView.getLayoutId());
		assertEquals("9", badge(main));

		// OK reloads the news: the badge falls to 8, the list holds 10 rows, and the alert closes.
		tap(shownDialog().findViewById(R.id.alter_dialog_button1));
		waitFor(() -> "8".equals(badge(main)));
		assertEquals(10, list(main.mFastPlayFragment, R.id.fast_play_context).getCount());
		assertNull(shownDialog());
	}
}
