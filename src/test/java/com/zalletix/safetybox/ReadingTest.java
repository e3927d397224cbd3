/*
 * Drives the reading screens end to end against the test server: lists are opened from the main
 * tabs or straight from an intent carrying a type id, rows are clicked through their adapters, and
 * each article page is checked by fetching the URL its WebView loaded. The private helpers share
 * no state. list() waits for an exact row count before any click. scrollToEnd() and pull() feed a
 * list the scroll and touch input that load another page or reload the first. page() takes the
 * activity start the last click produced, so it must follow the click that opened the page.
 */
package com.zalletix.safetybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletix.safetybox.data.FastPlayData;
import com.zalletix.safetybox.user.UserMembersManagerActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Reading: news marked read, course lists and knowledge base lists, each opening its article page. */
public class ReadingTest extends AppTestBase {

	/**
	 * Returns the adapter view with the given id once its adapter is set and holds exactly count
	 * rows; a list with more or fewer rows never ends the wait, so count must match the fixture's
	 * page size.
	 */
	private static AdapterView<?> list(Activity a, int id, int count) throws Exception {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(id);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	private static void clickItem(AdapterView<?> list, int position) {
		// The row view is built fresh by the adapter for the click, then the main looper is
		// drained so work the click posted to the main thread has run before the caller looks at
		// the result.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title(AdapterView<?> list, int position) {
		// Reads the title of a freshly built row rather than of a row on screen, so positions past
		// the visible area work too.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.common_listview_item_title)).getText().toString();
	}

	/** Scrolls to the last row and lets the scroll come to rest, as a fling to the bottom does; waits for the answer. */
	private static void scrollToEnd(ListView list) throws Exception {
		// The list's own scroll listener is read from the AbsListView field by reflection, so the
		// list's paging code gets the same calls a real scroll would make.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		// A first visible row of 0 and a visible count equal to the total make the last visible
		// row the last row; with 10 rows that is rows 0 to 9 of 10.
		l.onScroll(list, 0, list.getCount(), list.getCount());
		// Reporting rest after the end was reached mirrors a fling that stops at the bottom; the
		// two calls come in the order a real scroll makes them.
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The newest dialog is taken as the loading dialog the scroll opened, and the wait lasts
		// until it closes.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
	}

	/** Pulls the list down from its top far enough to refresh. */
	private static void pull(ListView list) {
		// Down at y 10, move to y 400 and up there: a 390 pixel drag at x 10, timed 0, 10 and 20
		// ms, is taken as far enough to refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** Opens the article page the activity started last and checks that its WebView loads the page of `title`. */
	private static FastPlayContentActivity page(Activity from, String title) throws Exception {
		FastPlayContentActivity page = next(from, FastPlayContentActivity.class);
		// mWebView is read straight from the activity; the shadow only records the URL the page
		// asked for.
		String url = shadowOf(page.mWebView).getLastLoadedUrl();
		// The page is fetched again from that URL so its HTML can be checked; try-with-resources
		// closes the stream.
		try (InputStream in = new URL(url).openStream()) {
			// The \A delimiter makes the Scanner return the whole stream as one token, which must
			// contain the title as an h3 heading.
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h3>" + title + "</h3>"));
		}
		return page;
	}

	@Test
	public void newsItemOpensPageAndIsMarkedReadForThatChildOnly() throws Exception {
		// This account opens with its current child's news: 10 rows, 9 of which the badge counts
		// as unread.
		ActivityController<MainActivity> c = openMain("13800000001");
		MainActivity main = c.get();
		ListView news = (ListView) list(main, R.id.fast_play_context, 10);
		TextView badge = (TextView) main.findViewById(R.id.main_botton_bt_fastplay_count_text);
		waitFor(() -> "9".equals(badge.getText().toString()));

		// Item 0 is kept by reference to check its read flag later and to notice when a refresh
		// replaces it with a new object.
		FastPlayData first = (FastPlayData) news.getAdapter().getItem(0);
		clickItem(news, 0);
		FastPlayContentActivity page = page(main, "暑假防溺水安全提示");
		ImageView titleBg = (ImageView) page.findViewById(R.id.fastplay_content_title_bg);
		// The title background loads after the page opens; the wait ends when a bitmap 96 pixels
		// wide, the fixture image's width, is shown.
		waitFor(() -> titleBg.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) titleBg.getDrawable()).getBitmap().getWidth() == 96);
		page.findViewById(R.id.fastplay_content_goback_bt).performClick();
		assertTrue(page.isFinishing());

		// Pausing and resuming the main screen comes before the read state is checked: after it
		// item 0 is read, the badge drops from 9 to 8 and the row shows the read icon.
		c.pause().resume();
		assertEquals(1, first.getReadStatus());
		assertEquals("8", badge.getText().toString());
		ImageView mark = (ImageView) news.getAdapter().getView(0, null, news).findViewById(R.id.common_listview_item_image_read);
		assertEquals(R.drawable.fastplay_icon_read, shadowOf(mark.getDrawable()).getCreatedFromResId());

		// The read must have reached the server before the refresh, or the refreshed rows could
		// come back unread; the lock matches how the test reads the server's shared lists.
		waitFor(() -> {
			synchronized (server) {
				return server.reads.contains("1/1/14");
			}
		});
		// The pull replaces the rows with new objects from the server, which still marks item 0
		// read and leaves the badge at 8.
		pull(news);
		waitFor(() -> news.getAdapter().getItem(0) != first);
		assertEquals(1, ((FastPlayData) news.getAdapter().getItem(0)).getReadStatus());
		assertEquals("8", badge.getText().toString());

		// Choosing the second member makes the other child current; its news has none read, so the
		// badge returns to 10 and item 0 is unread, which shows read marks are kept per child.
		UserMembersManagerActivity members = Robolectric.buildActivity(UserMembersManagerActivity.class).setup().get();
		clickItem((AdapterView<?>) members.findViewById(R.id.user_members_manage_listview), 1);
		waitFor(() -> "10".equals(badge.getText().toString()));
		assertEquals(0, ((FastPlayData) news.getAdapter().getItem(0)).getReadStatus());
	}

	@Test
	public void courseTypeListsItsCoursesPagesRefreshesAndOpensPage() throws Exception {
		// The first of three course types opens a list titled with its name; 10 rows come first
		// and scrolling to the end adds the remaining 2.
		MainActivity main = openMain("13800000001").get();
		click(main, R.id.main_bottom_bt_practicalcourse);
		clickItem(list(main, R.id.practical_course_context, 3), 0);
		PracticalCourseListActivity courses = next(main, PracticalCourseListActivity.class);
		assertEquals("应急自救", ((TextView) courses.findViewById(R.id.common_title_name)).getText().toString());
		ListView l = (ListView) list(courses, R.id.practical_course_list_context, 10);
		scrollToEnd(l);
		assertEquals(12, l.getCount());
		assertEquals("溺水自救", title(l, 11));

		// A pull reloads only the first page, so the 12 rows shrink back to 10 before row 1 is
		// opened.
		pull(l);
		waitFor(() -> l.getCount() == 10);
		clickItem(l, 1);
		page(courses, "鼻子出血怎么办");
	}

	/** Opens a list screen with the type extra its caller sets and waits for its first page. */
	private static ListView openList(Class<? extends Activity> type, String extra, int typeId, int listId, int count) throws Exception {
		// The type id goes under the extra key each screen reads, spelled as that screen expects.
		Intent intent = new Intent().putExtra(extra, typeId);
		return (ListView) list(Robolectric.buildActivity(type, intent).setup().get(), listId, count);
	}

	@Test
	public void listsShowOnlyTheirTypeAndAnEmptyPageEndsThem() throws Exception {
		// Type 2 has only 2 courses, so the first page is already short; scrolling to the end
		// loads nothing more and the count stays 2.
		ListView courses = openList(PracticalCourseListActivity.class, "practicalcourse_list_type", 2, R.id.practical_course_list_context, 2);
		assertEquals("安全过马路", title(courses, 0));
		assertEquals("安全骑自行车", title(courses, 1));
		scrollToEnd(courses);
		assertEquals(2, courses.getCount());

		ListView teach = openList(KnowledgeBaseTeachListActivity.class, "knowlege_base_teach_list_type", 4, R.id.knowledge_base_teach_list_context, 2);
		assertEquals("按时睡觉", title(teach, 0));
		scrollToEnd(teach);
		assertEquals(2, teach.getCount());

		// Safety type 1 fills a first page of 10 and a second page of 2.
		ListView safes = openList(KnowledgeBaseSafeListActivity.class, "knowlege_base_safe_list_type", 1, R.id.knowledge_base_safe_list_context, 10);
		scrollToEnd(safes);
		assertEquals(12, safes.getCount());
		assertEquals("放学排队出校门", title(safes, 11));
		// A further scroll after the short page adds nothing, so 12 stays 12.
		scrollToEnd(safes);
		assertEquals(12, safes.getCount());
		// The pull drops the later pages and goes back to the first 10.
		pull(safes);
		waitFor(() -> safes.getCount() == 10);
	}

	@Test
	public void listKeepsItsItemsWhenTheNetworkIsDown() throws Exception {
		ListView courses = openList(PracticalCourseListActivity.class, "practicalcourse_list_type", 1, R.id.practical_course_list_context, 10);
		// Both Wi-Fi and mobile are marked disconnected in the shadow connectivity manager, so a
		// check of either network finds it down.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		pull(courses);
		// The pull without a network ends in the app's alert showing the unopne_error text.
		waitFor(() -> shownDialog() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unopne_error), dialogText(R.id.alter_dialog_info));
		assertEquals(10, courses.getCount());
		// The first child of the list's parent must be hidden again after the failed refresh, and
		// the 10 rows already shown remain, also after a scroll to the end.
		assertEquals(View.GONE, ((ViewGroup) courses.getParent()).getChildAt(0).getVisibility());
		scrollToEnd(courses);
		assertEquals(10, courses.getCount());
	}

	@Test
	public void safetyTypeOpensSmallTypesThenArticlesThenPage() throws Exception {
		MainActivity main = openMain("13800000001").get();
		click(main, R.id.main_bottom_bt_konwledgebase);
		// The second safety type opens its small types screen, titled with the type's name.
		clickItem(list(main, R.id.knowledge_base_safe_context, 2), 1);
		KnowledgeBaseSafeSmallTypeActivity small = next(main, KnowledgeBaseSafeSmallTypeActivity.class);
		assertEquals("居家安全", ((TextView) small.findViewById(R.id.common_title_name)).getText().toString());
		AdapterView<?> types = list(small, R.id.knowledge_base_safe_smalltype_context, 2);
		// Small type rows use the row layout without a picture, so the name is read from its
		// second title field.
		assertEquals("防火防烫", ((TextView) types.getAdapter().getView(1, null, types).findViewById(R.id.common_listview_item_unpic_title2)).getText().toString());
		clickItem(types, 1);
		// Choosing a small type opens its article list titled with the small type's name; its
		// second article opens the page.
		KnowledgeBaseSafeListActivity safes = next(small, KnowledgeBaseSafeListActivity.class);
		assertEquals("防火防烫", ((TextView) safes.findViewById(R.id.common_title_name)).getText().toString());
		ListView l = (ListView) list(safes, R.id.knowledge_base_safe_list_context, 2);
		clickItem(l, 1);
		page(safes, "火柴打火机要收好");
	}

	@Test
	public void parentingCellOpensArticlesThenPage() throws Exception {
		MainActivity main = openMain("13800000001").get();
		click(main, R.id.main_bottom_bt_konwledgebase);
		click(main, R.id.knowledge_base_tab_teach);
		AdapterView<?> groups = list(main, R.id.knowledge_base_teach_context, 2);
		// Each teach group row holds its own cell list; the row is built fresh by the adapter and
		// never attached, so clicking its first cell relies on getView setting up the cell list,
		// click handling included.
		AdapterView<?> cells = (AdapterView<?>) groups.getAdapter().getView(1, null, groups).findViewById(R.id.knowledge_base_teach_listview_item_context);
		clickItem(cells, 0);
		KnowledgeBaseTeachListActivity teach = next(main, KnowledgeBaseTeachListActivity.class);
		assertEquals("学习习惯", ((TextView) teach.findViewById(R.id.common_title_name)).getText().toString());
		ListView l = (ListView) list(teach, R.id.knowledge_base_teach_list_context, 2);
		clickItem(l, 0);
		page(teach, "固定的作业时间");
	}
}
