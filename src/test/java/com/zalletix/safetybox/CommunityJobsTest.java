/*
 * Exercises the community tab end to end while logged in as the first seeded phone. It opens notes
 * from the tab's ListView, comments on them, pages through comments, deletes notes from the list
 * and from the detail screen, and posts with gallery, camera and recorded-video media. Row helpers
 * map a note's SCID to its adapter position and its on-screen child. The main screen's controller
 * is kept in main so backToList can pause and resume it to trigger reloads. Media is supplied
 * through Robolectric: gallery bytes come from the shadow content resolver, camera files are
 * written by hand, and video metadata and frames go to ShadowMediaMetadataRetriever.
 */
package com.zalletix.safetybox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalletix.safetybox.data.MyApplication;
import com.zalletix.safetybox.data.SafeCommunityNotesData;
import com.zalletix.safetybox.movie.MovieRecorderActivity;
import com.zalletix.safetybox.photo.BitmapCache;
import com.zalletix.safetybox.photo.PhotosUtil;
import com.zalletix.safetybox.request.SafeCommunityNotesDeleteRequeset;
import com.zalletix.safetybox.view.CustomVideoView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/** The community tab: a note's detail and comments, deleting one's own note, new posts. */
public class CommunityJobsTest extends AppTestBase {

	/**
	 * main is set by openCommunity, so every helper that uses it or list needs that call first.
	 */
	private ActivityController<MainActivity> main;
	private ListView list;

	/** The post screen's shared selection is process state; each test starts from a fresh process. */
	@Before
	public void freshSelection() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The device's media provider: the camera intent has its file scanned, which keeps the file URI. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Any call is answered with the given path wrapped as a file URI under EXTRA_STREAM.
			// The other operations return null or 0.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Logs in as user 1 and opens the community tab of the main screen. */
	private void openCommunity() throws Exception {
		// openMain logs in with password 123456.
		main = openMain("13800000001");
		click(main.get(), R.id.main_bottom_bt_safecommnuity);
		list = (ListView) main.get().findViewById(R.id.safe_community_context);
		// This waits until the first page of notes has arrived and been laid out as rows.
		waitFor(() -> list.getChildCount() > 0);
	}

	private int position(int scid) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A linear search over the adapter that returns -1 when the note is not in the list.
			if (((SafeCommunityNotesData) list.getAdapter().getItem(i)).getSCID() == scid) {
				return i;
			}
		}
		return -1;
	}

	private View row(int scid) {
		// This only works for a visible row. The child index is the position minus the first
		// visible position, so an off-screen note gives null.
		return list.getChildAt(position(scid) - list.getFirstVisiblePosition());
	}

	private SafeCommunityContextActivity openNote(int scid) throws Exception {
		// performItemClick calls the list's item listener directly, with no touch events.
		list.performItemClick(row(scid), position(scid), 0);
		return next(main.get(), SafeCommunityContextActivity.class);
	}

	private static void shown(SafeCommunityContextActivity note) throws Exception {
		// The time field fills once the note's detail has loaded, so it serves as the sign that
		// the note is shown.
		waitFor(() -> !text(note.findViewById(R.id.safe_community_context_time)).isEmpty());
	}

	/** Back on the main screen: the tab's onResume reloads when a flag was set. */
	private void backToList() {
		// Pausing and resuming the controller replays the main screen's lifecycle without
		// recreating it.
		main.pause().resume();
	}

	/** The first row, once the list has reloaded and shows the note with this text. */
	private View firstRow(String content) throws Exception {
		// This waits until the reloaded first item has this content, then settles so the rows and
		// their images can load.
		waitFor(() -> list.getAdapter().getCount() > 0 && content.equals(((SafeCommunityNotesData) list.getAdapter().getItem(0)).getContent()));
		settle();
		return list.getChildAt(0);
	}

	private static <T extends Activity> ActivityController<T> start(Intent intent, Class<T> type) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The "+" of the community tab opens the post screen. */
	private ActivityController<SafeCommunityPostActivity> openPost() {
		// The community fragment is found by its tag to reach its title's right button.
		View tab = main.get().getSupportFragmentManager().findFragmentByTag("mSafeCommunityFragment").getView();
		tab.findViewById(R.id.common_title_right_bt).performClick();
		return start(shadowOf(main.get()).getNextStartedActivity(), SafeCommunityPostActivity.class);
	}

	/** Taps grid cell `cell` of the post screen, then a button of the photo popup. */
	private IntentForResult choose(SafeCommunityPostActivity post, int cell, int button) {
		GridView grid = (GridView) post.findViewById(R.id.safe_community_post_image_gridview);
		// A null view is enough for the grid's item listener. The tap opens a popup, and the
		// chosen button starts an activity for a result.
		grid.performItemClick(null, cell, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		return shadowOf(post).getNextStartedActivityForResult();
	}

	/** The gallery app answers with a red picture. */
	private void pickRedFromGallery(SafeCommunityPostActivity post) {
		IntentForResult gallery = choose(post, 0, R.id.photo_choose_popupwindows_Photo);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		Uri red = Uri.parse("content://media/external/images/media/7");
		// The registered stream answers the post screen's read of that content URI with a 400x300
		// red PNG.
		shadowOf(post.getContentResolver()).registerInputStream(red, new ByteArrayInputStream(picture(Color.RED, Bitmap.CompressFormat.PNG)));
		shadowOf(post).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(red));
	}

	private static byte[] picture(int color, Bitmap.CompressFormat format) {
		return picture(color, format, 400, 300);
	}

	private static byte[] picture(int color, Bitmap.CompressFormat format, int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(format, 100, out);
		return out.toByteArray();
	}

	private static void press(View v, int action) {
		// The event has down time 0 and the current time, at (10, 10). Idling lets the handlers
		// react at once.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static void confirm() {
		// Button 1 confirms a question and also closes an alert.
		tap(shownDialog().findViewById(R.id.alter_dialog_button1));
	}

	private static void waitForAlert(String text) throws Exception {
		// The text must match, so a loading dialog or an earlier alert does not satisfy the wait.
		waitFor(() -> shownDialog() != null && text.equals(dialogText(R.id.alter_dialog_info)));
	}

	@Test
	public void noteShowsTextPicturesCommentsAndTakesAComment() throws Exception {
		openCommunity();
		SafeCommunityContextActivity note = openNote(12);
		shown(note);
		assertEquals("和孩子一起做了防地震演练。", text(note.findViewById(R.id.safe_community_context_context)));
		assertEquals("小明", text(note.findViewById(R.id.safe_community_context_name)));
		// The first picture row is visible. The test then waits for the second image to be decoded
		// and for the no-comment layout, since the note starts with no comments.
		assertEquals(View.VISIBLE, note.findViewById(R.id.common_safe_community_comment_image_layout1).getVisibility());
		ImageView second = (ImageView) note.findViewById(R.id.common_safe_community_comment_image_image_2);
		waitFor(() -> second.getDrawable() instanceof BitmapDrawable
				&& note.findViewById(R.id.safe_community_context_comment_no_content_layout).getVisibility() == View.VISIBLE);

		// Text of only spaces counts as empty and is refused with a toast.
		type(note, R.id.safe_community_context_comment_post_edit, "  ");
		click(note, R.id.safe_community_context_comment_post_bt);
		assertEquals("评论内容为空", ShadowToast.getTextOfLatestToast());

		type(note, R.id.safe_community_context_comment_post_edit, "路口一定要看红绿灯");
		click(note, R.id.safe_community_context_comment_post_bt);
		// The posted comment becomes the only entry.
		waitFor(() -> note.mDatas.size() == 1);
		assertEquals("路口一定要看红绿灯", note.mDatas.get(0).getContent());
		assertEquals(View.VISIBLE, note.findViewById(R.id.safe_community_context_comment_notice_layout).getVisibility());
		note.finish();
		backToList();
		// Once the reloaded list shows the expected first item, note 12's row must report one
		// comment.
		firstRow("欢迎大家来安全社区分享经验！");
		assertEquals("1", text(row(12).findViewById(R.id.safe_community_listview_item_commentnum_text)));
	}

	@Test
	public void commentsLoadTenAtATimeAndTheNextPageOnADragAtTheBottom() throws Exception {
		// Ten added comments on note 13 exactly fill a first page of ten. The seeded ones follow
		// on the second page, twelve in all.
		for (int i = 0; i < 10; i++) {
			ApiServer.Comment c = new ApiServer.Comment();
			c.id = 100 + i;
			c.noteId = 13;
			c.userId = 1;
			c.childId = 1;
			c.content = "评论" + i;
			c.time = "2015-05-14 10:00:00";
			server.comments.add(c);
		}
		openCommunity();
		SafeCommunityContextActivity note = openNote(13);
		// The test waits for the first page, then settles so no late answer changes it.
		waitFor(() -> note.mDatas.size() == 10);
		settle();
		// The last added comment comes first.
		assertEquals("评论9", note.mDatas.get(0).getContent());

		ScrollView scroll = (ScrollView) note.findViewById(R.id.safe_community_context_scrollview);
		// With the view scrolled to the bottom, a drag whose move goes up to y = -90 asks for the
		// next page.
		scroll.scrollTo(0, 100000);
		for (int drag = 0; drag < 2; drag++) { // the second drag comes before the first page arrives
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
				scroll.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, action == MotionEvent.ACTION_MOVE ? -90 : 10, 0));
			}
		}
		waitFor(() -> note.mDatas.size() == 12);
		settle();
		// There are still twelve entries after settling, so the second drag did not add the page
		// twice.
		assertEquals(12, note.mDatas.size());
		assertEquals("谢谢分享！", note.mDatas.get(11).getContent());

		server.tables.remove("Areas"); // comments can be posted, but no longer listed
		type(note, R.id.safe_community_context_comment_post_edit, "已转发");
		click(note, R.id.safe_community_context_comment_post_bt);
		// Posting reloads the comments. That load now comes back empty, clearing both the data and
		// the list.
		waitFor(() -> note.mDatas.isEmpty());
		settle();
		assertEquals(0, ((ListView) note.findViewById(R.id.safe_community_context_comment_context_list)).getCount());
	}

	@Test
	public void ownNoteIsDeletedFromItsDetailOthersHaveNoDeleteAndAStaleOneCloses() throws Exception {
		openCommunity();
		SafeCommunityContextActivity other = openNote(13);
		shown(other);
		// Note 13 belongs to someone else, so its detail hides the delete button.
		assertEquals(View.GONE, other.findViewById(R.id.safe_community_context_delete_bt).getVisibility());
		other.finish();
		backToList();

		SafeCommunityContextActivity own = openNote(12);
		shown(own);
		// Delete asks for confirmation, then shows a success alert, and closing that alert
		// finishes the detail screen.
		click(own, R.id.safe_community_context_delete_bt);
		confirm();
		waitForAlert("操作成功");
		confirm();
		assertTrue(own.isFinishing());
		backToList();
		firstRow("欢迎大家来安全社区分享经验！");
		// After the reload, the deleted note is gone.
		assertEquals(-1, position(12));

		// Note 10 is removed on the server while the list still shows it. Its detail then shows
		// the deleted-note alert, and confirming that alert closes the screen.
		server.notes.removeIf(n -> n.id == 10);
		SafeCommunityContextActivity stale = openNote(10);
		waitForAlert("帖子已删除");
		confirm();
		assertTrue(stale.isFinishing());
	}

	@Test
	public void ownNoteIsDeletedFromTheListAndOnlyTheOwnerMayDelete() throws Exception {
		openCommunity();
		// The row's delete control is invisible on another user's note and is clicked on the
		// user's own note.
		assertEquals(View.INVISIBLE, row(13).findViewById(R.id.safe_community_listview_item_del).getVisibility());
		row(12).findViewById(R.id.safe_community_listview_item_del).performClick();
		confirm();
		waitForAlert("操作成功");
		// The row disappears before the alert is closed, and closing the alert leaves the main
		// screen open.
		waitFor(() -> position(12) == -1);
		confirm();
		assertFalse(main.get().isFinishing());

		// The delete request is called directly for note 13, which the UI does not offer. The
		// server refuses, the request reports netError, and the note stays.
		AtomicReference<SafeCommunityNotesDeleteRequeset.ResponseStatus> status = new AtomicReference<>();
		SafeCommunityNotesDeleteRequeset delete = new SafeCommunityNotesDeleteRequeset();
		delete.setParam(13, false);
		delete.setActivity(main.get());
		delete.setRequestListener(status::set);
		delete.doRequest();
		waitForAlert("操作失败");
		assertEquals(SafeCommunityNotesDeleteRequeset.ResponseStatus.netError, status.get());
		assertTrue(server.notes.stream().anyMatch(n -> n.id == 13));
	}

	@Test
	public void singlePicturesInTheListKeepTheirOwnShape() throws Exception {
		// A 200x100 picture and a 100x200 picture become the single images of notes 12 and 13.
		server.files.put("wide.png", new ApiServer.Blob(picture(Color.RED, Bitmap.CompressFormat.PNG, 200, 100), "image/png"));
		server.files.put("tall.png", new ApiServer.Blob(picture(Color.BLUE, Bitmap.CompressFormat.PNG, 100, 200), "image/png"));
		for (ApiServer.Note n : server.notes) {
			if (n.id == 12 || n.id == 13) {
				n.images = Arrays.asList(server.getBaseUrl() + "Files/" + (n.id == 12 ? "wide.png" : "tall.png"));
			}
		}
		openCommunity();
		ImageView wide = (ImageView) row(12).findViewById(R.id.safe_community_listview_item_one_image);
		ImageView tall = (ImageView) row(13).findViewById(R.id.safe_community_listview_item_one_image);
		waitFor(() -> wide.getDrawable() instanceof BitmapDrawable && tall.getDrawable() instanceof BitmapDrawable);
		settle();
		// Each single image keeps its 2:1 shape in its layout params: the wide one is twice as
		// wide as it is tall, and the tall one the reverse.
		assertEquals(2 * wide.getLayoutParams().height, wide.getLayoutParams().width);
		assertEquals(2 * tall.getLayoutParams().width, tall.getLayoutParams().height);
	}

	@Test
	public void aPhotoThatCannotBeStoredIsNotOfferedForPosting() throws Exception {
		// A directory at the path of the first temp photo file keeps that file from being written.
		File blocked = new File(MyApplication.photoPath + "temppic0.jpg");
		blocked.delete();
		assertTrue(blocked.mkdirs());
		try {
			openCommunity();
			ActivityController<SafeCommunityPostActivity> post = openPost();
			pickRedFromGallery(post.get());
			// A count of 1 means no photo was added next to the grid's adding cell.
			assertEquals(1, ((GridView) post.get().findViewById(R.id.safe_community_post_image_gridview)).getAdapter().getCount());

			// Registering MediaProvider under the media authority gives the camera flow's scan
			// call an answer.
			Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
			IntentForResult camera = choose(post.get(), 0, R.id.photo_choose_popupwindows_camera);
			// The output file is empty. With invalid image data disallowed it does not decode, and
			// it is also left out.
			new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).close();
			ShadowBitmapFactory.setAllowInvalidImageData(false);
			shadowOf(post.get()).receiveResult(camera.intent, Activity.RESULT_OK, null); // a photo file that does not decode
			assertEquals(1, ((GridView) post.get().findViewById(R.id.safe_community_post_image_gridview)).getAdapter().getCount());
		} finally {
			// Removing the directory clears the path for later tests.
			blocked.delete();
		}
	}

	@Test
	public void postWithGalleryAndCameraPhotosOneRemovedShowsTheOther() throws Exception {
		openCommunity();
		ActivityController<SafeCommunityPostActivity> post = openPost();
		// Posting with no text and no media is refused with a toast.
		click(post.get(), R.id.common_title_world_bt);
		assertEquals("帖子内容为空", ShadowToast.getTextOfLatestToast());

		pickRedFromGallery(post.get());

		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// The camera is chosen from cell 1, since cell 0 now holds the gallery photo.
		IntentForResult camera = choose(post.get(), 1, R.id.photo_choose_popupwindows_camera);
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			out.write(picture(Color.BLUE, Bitmap.CompressFormat.JPEG));
		}
		shadowOf(post.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Both photos are held in BitmapCache.tempSelectFile, the selection shared between the
		// screens.
		assertEquals(2, BitmapCache.tempSelectFile.size());

		GridView grid = (GridView) post.get().findViewById(R.id.safe_community_post_image_gridview);
		grid.performItemClick(null, 0, 0);
		ActivityController<SafeCommunityPostImageGalleryActivity> preview = start(shadowOf(post.get()).getNextStartedActivity(),
				SafeCommunityPostImageGalleryActivity.class);
		// Cell 0 opens the preview of the red photo. Deleting it and finishing leaves one photo
		// plus the adding cell once the post screen resumes.
		click(preview.get(), R.id.safe_community_post_camera_gallery_del);
		click(preview.get(), R.id.safe_community_post_camera_gallery_finish_bt);
		assertTrue(preview.get().isFinishing());
		post.pause().resume();
		settle();
		assertEquals(2, grid.getAdapter().getCount());

		type(post.get(), R.id.safe_community_post_edittext, "蓝色的消防车");
		click(post.get(), R.id.common_title_world_bt);
		waitFor(() -> post.get().isFinishing());
		backToList();
		ImageView photo = (ImageView) firstRow("蓝色的消防车").findViewById(R.id.safe_community_listview_item_one_image);
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
		int pixel = ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5);
		// The posted single image is the blue camera photo. A pixel with high blue and low red
		// allows for JPEG loss.
		assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60);
	}

	@Test
	public void postWithARecordedVideoShowsItsVideo() throws Exception {
		openCommunity();
		ActivityController<SafeCommunityPostActivity> post = openPost();
		IntentForResult video = choose(post.get(), 0, R.id.photo_choose_popupwindows_video);
		ActivityController<MovieRecorderActivity> recorder = start(video.intent, MovieRecorderActivity.class);
		View shoot = recorder.get().findViewById(R.id.shoot_button);
		// A one-second hold is refused as too short and leaves the recorder open.
		press(shoot, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		press(shoot, MotionEvent.ACTION_UP);
		assertEquals("视频录制时间太短", ShadowToast.getTextOfLatestToast());
		assertFalse(recorder.get().isFinishing());

		press(shoot, MotionEvent.ACTION_DOWN);
		// A three-second hold. The recorder's output path is PhotosUtil.mCurrentPhotoFile.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// What the camera and recorder would have written; the shadows write nothing.
		String path = PhotosUtil.mCurrentPhotoFile.getAbsolutePath();
		byte[] mp4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 1, 2, 3, 4};
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(mp4);
		}
		// Metadata and a frame at 1.5 s, given in microseconds, are registered for that path so
		// the video's size and thumbnail can be read.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		ShadowMediaMetadataRetriever.addFrame(path, 1500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		press(shoot, MotionEvent.ACTION_UP);
		assertTrue(recorder.get().isFinishing());
		// The recorder's result is handed to the post screen by hand.
		shadowOf(post.get()).receiveResult(video.intent, shadowOf(recorder.get()).getResultCode(),
				shadowOf(recorder.get()).getResultIntent());
		assertTrue(BitmapCache.isVideo);

		// Removing the first user makes the first post fail, and putting it back at index 0 lets
		// the retry succeed.
		ApiServer.User user = server.users.remove(0); // the first try fails
		click(post.get(), R.id.common_title_world_bt);
		waitForAlert("帖子发布失败");
		confirm();
		server.users.add(0, user);
		click(post.get(), R.id.common_title_world_bt);
		waitFor(() -> post.get().isFinishing());
		backToList();
		// A video-only post has empty text, so the first row is found by empty content.
		View row = firstRow("");
		SafeCommunityNotesData note = (SafeCommunityNotesData) list.getItemAtPosition(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.safe_community_listview_item_videoimage_layout).getVisibility());
		String url = note.getVideo().get(0);
		// The uploaded file is looked up by the name after Files/ in the video URL, and its bytes
		// must equal what was written.
		assertArrayEquals(mp4, server.files.get(url.substring(url.indexOf("Files/") + 6)).data);

		SafeCommunityContextActivity detail = openNote(note.getSCID());
		shown(detail);
		CustomVideoView player = (CustomVideoView) detail.findViewById(R.id.safe_community_context_video_view);
		assertEquals(View.VISIBLE, player.getVisibility());
		// The detail's player is visible and points at the same URL.
		assertEquals(url, shadowOf(player).getVideoURIString());
	}
}
