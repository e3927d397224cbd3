package com.zalletix.safetybox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.ChildrenData;
import com.zalletix.safetybox.data.MyApplication;
import com.zalletix.safetybox.data.SchoolOptionData;
import com.zalletix.safetybox.photo.BitmapCache;
import com.zalletix.safetybox.user.UserAddMembersActivity;
import com.zalletix.safetybox.user.UserLoginActivity;
import com.zalletix.safetybox.util.HttpFileUpTool;
import com.zalletix.safetybox.util.StorageUtil;
import com.zalletix.safetybox.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/** Completing the profile: the add-child form with its pickers, head photo and upload. */
public class CompleteProfileTest extends AppTestBase {
	/**
	 * The three wheels of the shared option popup. The relationship and class pickers read only
	 * W1. The area picker uses all three: W1 for the area, W2 for the sub-area and W3 for the
	 * district, as the tests below turn them.
	 */
	private static final int W1 = R.id.common_iphone_option_1, W2 = R.id.common_iphone_option_2, W3 = R.id.common_iphone_option_3;

	/**
	 * Logs in with the fixed password and returns once the login activity has started its next
	 * activity. The peek does not consume that intent, so callers can still take it with next() or
	 * getNextStartedActivity().
	 */
	private UserLoginActivity login(String phone) throws Exception {
		UserLoginActivity login = login(openLogin(), phone, "123456");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return login;
	}

	/** The form as a user without children reaches it: logged in, relationships loaded. */
	private UserAddMembersActivity openForm(UserLoginActivity login) throws Exception {
		UserAddMembersActivity form = next(login, UserAddMembersActivity.class);
		// The relationship picker is filled from this list, so the form is handed back only after
		// at least one relationship has loaded.
		waitFor(() -> ApplicationData.getInstance().getRelationDatas().size() > 0);
		return form;
	}

	private static View popup() {
		// Returns whatever popup was shown last, so it must be called right after the click that
		// opens one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps a form button (through the fast-click guard) and returns the popup it shows. */
	private static View open(Activity a, int id) throws Exception {
		// Zeroing Util.lastClickTime makes the guard see no recent tap. Without it, back-to-back
		// test clicks could fall inside its window and be dropped.
		setStatic(Util.class, "lastClickTime", 0L);
		click(a, id);
		return popup();
	}

	/** The wheel's middle row: its current item. */
	private static String shown(View pop, int wheel) {
		View row = ((WheelView) pop.findViewById(wheel)).getChildAt(2);
		// getChildAt(2) is null or not a TextView while the wheel is still empty, so "" is
		// returned and waitShown keeps polling instead of throwing.
		return row instanceof TextView ? ((TextView) row).getText().toString() : "";
	}

	private static void turn(View pop, int wheel, int index) {
		((WheelView) pop.findViewById(wheel)).setCurrentItem(index);
	}

	private static void waitShown(View pop, int wheel, String text) throws Exception {
		// Wheel contents load after the popup opens or after an outer wheel turns, so the text is
		// polled rather than read once.
		waitFor(() -> text.equals(shown(pop, wheel)));
	}

	private static void finish(View pop) {
		click(pop, R.id.common_iphone_option_finish_bt);
	}

	private static void click(View pop, int id) {
		pop.findViewById(id).performClick();
		// Idling the main looper runs the work the click posted, so the form's fields are updated
		// before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The school list popup after the area picker's Finish, once its schools are loaded. */
	private static ListView schools(int count) throws Exception {
		View pop = popup();
		ListView list = (ListView) pop.findViewById(R.id.country_lvcountry);
		// The exact count tells the lists apart: four schools for 浦东新区, three for the Beijing
		// districts used here.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	private static List<String> names(ListView list) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			l.add(((SchoolOptionData) list.getAdapter().getItem(i)).getName());
		}
		return l;
	}

	/**
	 * The filter field lives two parents above the list. The tests read names right after setting
	 * the text, so they rely on the filtering being applied by then.
	 */
	private static void search(ListView list, String text) {
		((TextView) ((View) list.getParent().getParent()).findViewById(R.id.filter_edit)).setText(text);
	}

	private static File galleryImage() throws Exception {
		// A 240x160 solid-colour PNG stands in for a gallery pick. The form is expected to scale
		// it to a width of 100.
		File f = File.createTempFile("pick", ".png");
		f.deleteOnExit();
		Bitmap b = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 40, 40));
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/**
	 * Downloads the head-image URL the server reports, so its bytes can be compared with the local
	 * file the form saved.
	 */
	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void newAccountCompletesProfileAndNextLoginReturnsTheChild() throws Exception {
		UserLoginActivity login = login("13800000002");
		UserAddMembersActivity form = openForm(login);
		assertEquals("完善资料", text(form, R.id.common_title_name));
		type(form, R.id.user_add_members_childname_input, "小刚");

		View pop = open(form, R.id.user_add_members_childnexus_input);
		// The relationship wheel opens on its first entry. Index 1 is 妈妈, which Finish copies into
		// the field.
		assertEquals("爸爸", shown(pop, W1));
		turn(pop, W1, 1);
		finish(pop);
		assertEquals("妈妈", text(form, R.id.user_add_members_childnexus_input));

		pop = open(form, R.id.user_add_members_school_input);
		// Districts load last, so waiting on W3 means all three wheels are filled. Turning W1 to
		// index 1 reloads W2 and W3 with Shanghai's entries.
		waitShown(pop, W3, "海淀区");
		turn(pop, W1, 1);
		waitShown(pop, W3, "浦东新区");
		assertEquals("上海市辖区", shown(pop, W2));
		finish(pop);
		ListView list = schools(4);
		// Search matches the start of the pinyin, so "dong" keeps 东方小学 but not 浦东实验学校, whose
		// pinyin only contains it further in.
		search(list, "dong");
		assertEquals(Arrays.asList("东方小学"), names(list));
		// Position 0 refers to the filtered list, so 东方小学 is chosen rather than ABC双语学校, the first
		// school of the full list.
		list.performItemClick(null, 0, 0);
		assertEquals("东方小学", text(form, R.id.user_add_members_school_input));

		pop = open(form, R.id.user_add_members_class_input);
		waitShown(pop, W1, "二年级3班");
		turn(pop, W1, 1);
		finish(pop);
		assertEquals("三年级1班", text(form, R.id.user_add_members_class_input));

		form.findViewById(R.id.user_add_members_head).performClick();
		pop = popup();
		click(pop, R.id.photo_choose_popupwindows_Photo);
		ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The queue size before the pick does two jobs. It shows the head photo is not queued, and
		// it names the saved file checked at the end.
		int queued = BitmapCache.tempSelectFile.size();
		shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(galleryImage())));
		shadowOf(form).clearNextStartedActivities();
		Bitmap head = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.user_add_members_head)).getDrawable()).getBitmap();
		assertEquals(100, head.getWidth());
		assertEquals("the head photo stays out of the community post's upload list", queued, BitmapCache.tempSelectFile.size());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The camera path needs mounted external storage and a MediaStore provider to create its
		// output URI.
		Robolectric.setupContentProvider(CommunityJobsTest.MediaProvider.class, MediaStore.AUTHORITY);
		form.findViewById(R.id.user_add_members_head).performClick();
		click(popup(), R.id.photo_choose_popupwindows_camera);
		ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
		// The camera's output file is created empty. With invalid image data disallowed it cannot
		// decode, so the head must remain the very same bitmap.
		new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).close();
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null); // a photo file that does not decode
		shadowOf(form).clearNextStartedActivities();
		assertSame(head, ((BitmapDrawable) ((ImageView) form.findViewById(R.id.user_add_members_head)).getDrawable()).getBitmap());

		setStatic(Util.class, "lastClickTime", 0L);
		click(form, R.id.user_add_members_finish_bt);
		waitFor(() -> form.isFinishing());
		// Finishing opens MainActivity and also finishes the login activity behind the form.
		assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		ChildrenData current = ApplicationData.getInstance().getCurrentChildData();
		assertEquals("小刚", current.getChildName());
		assertEquals(current.getChildID(), ApplicationData.getInstance().getChildId());

		// With a child on the account, the second login goes straight to MainActivity and loads
		// that child as the current one.
		UserLoginActivity again = login("13800000002");
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		List<ChildrenData> children = ApplicationData.getInstance().getChildrenDatas();
		assertEquals(1, children.size());
		ChildrenData c = children.get(0);
		assertEquals(current.getChildID(), c.getChildID());
		assertEquals(Arrays.asList("小刚", "妈妈", "东方小学", "三年级1班", "浦东新区"),
				Arrays.asList(c.getChildName(), c.getRelationshipName(), c.getSchoolName(), c.getClassName(), c.getDistrictName()));
		assertSame(c, ApplicationData.getInstance().getCurrentChildData());
		// The head photo is saved under photoPath as temppic plus the earlier queue size. Its
		// bytes must equal what the server serves, which proves this file was uploaded.
		File saved = new File(MyApplication.photoPath, "temppic" + queued + ".jpg");
		assertArrayEquals(Files.readAllBytes(saved.toPath()), fetch(c.getHeadImage()));
	}

	@Test
	public void finishWithAMissingFieldToastsAndSendsNothing() throws Exception {
		UserAddMembersActivity form = openForm(login("13800000002"));
		// The server's child count is recorded so the end of the test can show that no AddChild
		// request arrived.
		int children = server.children.size();
		// Toasts in the order the form checks its fields. Only the first missing field is
		// reported, so each loop step fills one field and expects the next toast.
		String[] toasts = {"孩子姓名未输入！", "与孩子关系未选择！", "所属学校未选择！", "所在班级未选择！"};

		// A name of spaces only counts as missing.
		type(form, R.id.user_add_members_childname_input, "  ");
		setStatic(Util.class, "lastClickTime", 0L);
		click(form, R.id.user_add_members_finish_bt);
		assertEquals(toasts[0], ShadowToast.getTextOfLatestToast());

		type(form, R.id.user_add_members_childname_input, "小刚");
		for (int step = 1; step < 4; step++) {
			setStatic(Util.class, "lastClickTime", 0L);
			click(form, R.id.user_add_members_finish_bt);
			assertEquals(toasts[step], ShadowToast.getTextOfLatestToast());
			if (step == 1) { // the wheel's Finish without turning takes the first relationship
				finish(open(form, R.id.user_add_members_childnexus_input));
				assertEquals("爸爸", text(form, R.id.user_add_members_childnexus_input));
			} else if (step == 2) {
				View pop = open(form, R.id.user_add_members_school_input);
				waitShown(pop, W3, "海淀区");
				finish(pop);
				// 海淀区, the default district, lists three schools. Item 0 is chosen.
				schools(3).performItemClick(null, 0, 0);
			}
		}

		// A class is picked, then another school clears it again.
		View pop = open(form, R.id.user_add_members_class_input);
		// The class wheel for that school opens on 一年级1班.
		waitShown(pop, W1, "一年级1班");
		finish(pop);
		assertEquals("一年级1班", text(form, R.id.user_add_members_class_input));
		pop = open(form, R.id.user_add_members_school_input);
		waitShown(pop, W3, "海淀区");
		finish(pop);
		// Choosing a different school, at index 1, resets the class field to its hint, so Finish
		// reports the class as missing again.
		schools(3).performItemClick(null, 1, 1);
		assertEquals("请选择孩子班级", text(form, R.id.user_add_members_class_input));
		setStatic(Util.class, "lastClickTime", 0L);
		click(form, R.id.user_add_members_finish_bt);
		assertEquals(toasts[3], ShadowToast.getTextOfLatestToast());

		// settle() lets pending work run before the test checks that nothing reached the server or
		// started an activity.
		settle();
		assertEquals(children, server.children.size());
		assertFalse(form.isFinishing());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void areaWheelsWalkTheTreeAndSchoolListSortsAndNarrows() throws Exception {
		UserAddMembersActivity form = openForm(login("13800000002"));
		View pop = open(form, R.id.user_add_members_school_input);
		waitShown(pop, W3, "海淀区");
		assertEquals(Arrays.asList("北京市", "北京市辖区"), Arrays.asList(shown(pop, W1), shown(pop, W2)));
		turn(pop, W3, 1);
		// The district turned at W3 is dropped, because changing the area reloads W2 and W3 from
		// their first entries.
		turn(pop, W1, 1); // a new area reloads sub-areas and districts
		waitShown(pop, W3, "浦东新区");
		finish(pop);
		// Index 2 of the saved school option holds the district, and it must match the one the
		// picker showed.
		assertEquals("the district shown is the one saved", "7", StorageUtil.getSchoolOption()[2]);

		// The server lists 东方, 浦东实验, 新星, ABC; the list sorts them by pinyin initial.
		ListView list = schools(4);
		// Schools are sorted by the sort letter of their first character, so ABC双语学校 comes under
		// A, ahead of the Chinese names.
		assertEquals(Arrays.asList("ABC双语学校", "东方小学", "浦东实验学校", "新星小学"), names(list));
		List<String> letters = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			letters.add(((SchoolOptionData) list.getAdapter().getItem(i)).getSortLetters());
		}
		assertEquals(Arrays.asList("A", "D", "P", "X"), letters);
		// Row 1 is the first school under D, so its catalog header shows the letter.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("D", ((TextView) row.findViewById(R.id.catalog)).getText().toString());

		// The letter bar scrolls to the first school of a letter; a letter without schools does nothing.
		View bar = ((View) list.getParent()).findViewById(R.id.sidrbar);
		// touchLetter assumes the bar starts at A at the top, with 10 px per letter.
		bar.layout(0, 0, 30, 270); // 10 px a letter
		touchLetter(bar, 'P');
		assertEquals(2, list.getSelectedItemPosition());
		// No school sorts under C, so the selection stays on position 2 from the P touch.
		touchLetter(bar, 'C');
		assertEquals(2, list.getSelectedItemPosition());

		// Search: by a part of the name or the start of the pinyin; clearing shows all again.
		search(list, "学校");
		assertEquals(Arrays.asList("ABC双语学校", "浦东实验学校"), names(list));
		search(list, "xin");
		assertEquals(Arrays.asList("新星小学"), names(list));
		search(list, "");
		assertEquals(4, list.getAdapter().getCount());

		// The chosen area is saved: the picker reopens on it (the district always on its first entry).
		list.performItemClick(null, 0, 0);
		pop = open(form, R.id.user_add_members_school_input);
		waitShown(pop, W3, "浦东新区");
		assertEquals("上海市", shown(pop, W1));
		turn(pop, W1, 0);
		waitShown(pop, W3, "海淀区");
		turn(pop, W3, 1);
		finish(pop);
		// Beijing's district at index 1 lists these three schools, sorted by pinyin.
		assertEquals(Arrays.asList("北京朝阳小学", "实验二小朝阳分校", "阳光双语学校"), names(schools(3)));
	}

	@Test
	public void areaAndSchoolRequestsThatFailCloseTheirLoading() throws Exception {
		UserAddMembersActivity form = openForm(login("13800000002"));
		// Taking the Areas table away makes every area request fail. The test only requires that
		// the loading indicator closes.
		List<Map<String, Object>> areas = server.tables.remove("Areas"); // the server fails every area request
		open(form, R.id.user_add_members_school_input);
		waitFor(() -> !loading());
		server.tables.put("Areas", areas);
		View pop = open(form, R.id.user_add_members_school_input);
		waitShown(pop, W3, "海淀区");
		// Removing the table again makes the reload triggered by turning W1 fail. The school
		// request sent by Finish must close its loading as well.
		server.tables.remove("Areas");
		turn(pop, W1, 1);
		waitFor(() -> !loading());
		finish(pop);
		waitFor(() -> !loading());
	}

	private static void touchLetter(View bar, char letter) {
		// The touch lands mid-band for the letter. For 'P': (15 × 10) + 5 = 155 px.
		int y = (letter - 'A') * 10 + 5;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
	}

	@Test
	public void uploadSendsTextAndFilePartsAsTheStandInReceivesThem() throws Exception {
		File photo = galleryImage();
		Map<String, String> text = new HashMap<String, String>();
		text.put("UserID", "2");
		text.put("ChildName", "小 刚");
		text.put("Relationship", "3");
		text.put("SchoolID", "101");
		text.put("ClassID", "1002");
		Map<String, File> images = Collections.singletonMap("face.jpg", photo);
		// Calls the uploader directly. The text map becomes text parts and the images map becomes
		// file parts under the HeadImage field, with the map key as the file name.
		String body = HttpFileUpTool.post(server.getBaseUrl() + "User/AddChild", text, images, "HeadImage", null);
		assertTrue(body, body.contains("\"ChildName\":\"小 刚\""));
		ApiServer.Child c = server.children.get(server.children.size() - 1);
		assertEquals(Arrays.asList(3, 101, 1002), Arrays.asList(c.relationship, c.schoolId, c.classId));
		// The server stores the file under its part name, so the head URL ends in /face.jpg.
		assertTrue(c.head, c.head.endsWith("/face.jpg"));
		// The key in server.files is everything after "Files/", hence the offset of 6.
		ApiServer.Blob stored = server.files.get(c.head.substring(c.head.indexOf("Files/") + 6));
		assertEquals("image/jpeg", stored.type);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), stored.data);

		// A request to an unknown action makes post return null rather than a body.
		assertNull(HttpFileUpTool.post(server.getBaseUrl() + "User/NoSuchAction", text, images, "HeadImage", null));
	}
}
