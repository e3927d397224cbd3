/*
 * Lets the user write a community post from text plus up to maxPic photos, or one video, and send
 * it. The chosen media live in the static BitmapCache lists. tempSelectBitmap holds the thumbnails
 * that the grid adapter shows, and tempSelectFile holds the files to upload; onActivityResult adds
 * to both at the same index. Tapping the trailing add cell opens PhotosUtil's picker, whose result
 * returns through onActivityResult, and tapping a thumbnail opens the gallery screen. The post
 * button builds a SafeCommunityPostRequeset, and the isPost flag ignores further taps until that
 * request completes.
 */
package com.zalletix.safetybox;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletix.safetybox.data.MyApplication;
import com.zalletix.safetybox.photo.BitmapCache;
import com.zalletix.safetybox.photo.PhotosUtil;
import com.zalletix.safetybox.request.SafeCommunityPostRequeset;
import com.zalletix.safetybox.util.BitmapUtil;
import com.zalletix.safetybox.util.CleanUpMemoryUtil;
import com.zalletix.safetybox.util.ImageItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 安心社区--发表帖子
 */
public class SafeCommunityPostActivity extends BaseActivity {


	protected EditText mInputEdit;
	protected Button mGobackBt, mPostBt;
	
	/**
	 * Set while a post request is in flight so that repeated taps on the post button send nothing;
	 * the request callback clears it whatever the outcome.
	 */
	protected boolean isPost = false;
	
	/**
	 * Passed to doPickPhotoAction as its video option. It is static and so shared by every
	 * instance. onCreate sets it to true, and adding a gallery or camera photo sets it to false.
	 */
	public static boolean isCanVideo = true;
	
	//工具类
	protected PhotosUtil photosUtil;
	
	//获取线程对象
	Timer timer = new Timer();
	
	/**
	 * Caps the selection: the grid shows at most this many cells, and onActivityResult ignores
	 * results once this many thumbnails are queued.
	 */
	public static int maxPic = 9;
	
	protected View parentView;

	private GridView noScrollgridview;
	private PostImageGridAdapter adapter;
	/**
	 * Static flag set to true after a successful post; this class itself never reads it.
	 */
	public static boolean isUpdate = false;
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The inflated root is kept because it is passed to doPickPhotoAction when the add cell is
		// tapped.
		parentView = getLayoutInflater().inflate(R.layout.safe_community_post, null);
		setContentView(parentView);

		activity = this;
		initView();  
		// Reset on each creation because the static flag may still be false from an earlier post
		// screen that picked a photo.
		isCanVideo = true;
	}
	
	private void initView() {
		((TextView) findViewById(R.id.common_title_name)).setVisibility(View.INVISIBLE);
		((RelativeLayout) findViewById(R.id.common_title_goback_layout)).setVisibility(View.VISIBLE);
		mGobackBt = (Button) findViewById(R.id.common_title_goback_bt);
		
		mPostBt = (Button) findViewById(R.id.common_title_world_bt);
		mPostBt.setVisibility(View.VISIBLE);
		
		mInputEdit = (EditText) findViewById(R.id.safe_community_post_edittext);
		
		// Shows the keyboard on the text field after 998 ms. The task runs on the Timer's own
		// thread, and onDestroy cancels the timer so that a task still pending never runs.
		timer.schedule(new TimerTask(){

			@Override
			public void run() {
				InputMethodManager inputManager =  
		                (InputMethodManager)mInputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		        inputManager.showSoftInput(mInputEdit, 0);
			}
			
		}, 998);  
		
		photosUtil = new PhotosUtil();
		photosUtil.setActivity(activity);
		
		noScrollgridview = (GridView) findViewById(R.id.safe_community_post_image_gridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new PostImageGridAdapter(this);
		// update() starts loading(), whose background thread sends message 1, and the handler then
		// calls notifyDataSetChanged on the main thread.
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		
		//添加点击事件监听器
		setClickListener();
	}
	
	private void setClickListener(){
		mGobackBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);
				activity.finish();
			}
		});
		
		mPostBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spaces are removed only to test for emptiness; the Content parameter sends the
				// input exactly as typed.
				String str = mInputEdit.getText().toString().replaceAll(" ", "");
				// A post needs non-blank text or at least one queued file; otherwise the keyboard
				// is hidden and a toast reports empty content.
				if("".equals(str) && BitmapCache.tempSelectFile.size() <= 0){
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);
					Toast.makeText(activity, "帖子内容为空", Toast.LENGTH_LONG).show();
				} else {
					CleanUpMemoryUtil.doCleanUp(activity);
					if(!isPost){
						isPost = true;
						if(loadingDialog != null){
							loadingDialog.showDialog();
						}
						SafeCommunityPostRequeset scorq = new SafeCommunityPostRequeset();
						scorq.setActivity(activity);
						Map<String, String> params = new HashMap<String, String>();
						params.put("Content", mInputEdit.getText().toString());
						// Photos go up under the keys photo1.jpg, photo2.jpg and so on, in list
						// order. In video mode only the first queued file is sent, as video.mp4.
						if(BitmapCache.isVideo == false){
							Map<String, File> imageFiles = new HashMap<String, File>();
							for(int i = 0; i < BitmapCache.tempSelectFile.size(); i++){
								imageFiles.put("photo" + (i + 1) + ".jpg", BitmapCache.tempSelectFile.get(i));
							}
							scorq.setParam(params, imageFiles, null);
						} else {
							Map<String, File> videoFiles = new HashMap<String, File>();
							videoFiles.put("video.mp4", BitmapCache.tempSelectFile.get(0));
							scorq.setParam(params, null, videoFiles);
						}
						
						scorq.setRequestListener(new SafeCommunityPostRequeset.RequestListener() {
							@Override
							public void onRequestComplete(SafeCommunityPostRequeset.ResponseStatus status) {
								// On success the shared BitmapCache state is reset, the bitmaps
								// are recycled on a worker thread and video mode is cleared before
								// the screen closes. On any other status nothing is cleared, so
								// the queued media stays for another attempt.
								if(status == SafeCommunityPostRequeset.ResponseStatus.success){
									SafeCommunityPostActivity.isUpdate = true;
									BitmapCache.reSetBitmapCache();
									new Thread(new Runnable(){
									
										@Override
										public void run() {
											BitmapUtil.recycleBitmap();
										}
										
									}).start();
									BitmapCache.isVideo = false;
									activity.finish();
								}
								// Runs for every status, so the dialog closes and isPost is
								// released even when the post fails.
								if(loadingDialog != null){
									loadingDialog.dismissDialog();
								}
								isPost = false;
							}
						});
						scorq.doRequest();
					}
				}
			}
		});

		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// The cell just past the last thumbnail is the add cell. With 3 thumbnails,
		    	// positions 0 to 2 open the gallery at that index and position 3 opens the picker.
		    	// At maxPic thumbnails, getCount leaves out the add cell, so no tap reaches the
		    	// picker.
		    	if(position == BitmapCache.tempSelectBitmap.size()){
						photosUtil.doPickPhotoAction(parentView, isCanVideo);
					} else {
						Intent intent = new Intent(activity, SafeCommunityPostImageGalleryActivity.class);
					    intent.putExtra("position", "1");
					    intent.putExtra("ID", position);
					    startActivity(intent);
					}
		    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);
		    }
		});
	}
	
	@SuppressLint("HandlerLeak")
	public class PostImageGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * shape and selectedPosition are only stored and returned; getView reads neither.
		 */
		private boolean shape;
		private int selectedPosition = -1;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public PostImageGridAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Created without a Looper argument, so it runs on the thread that built the adapter, here
		 * the main thread, which lets background code refresh the grid through message 1.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		public void update() {
			loading();
		}

		public int getCount() {
			// For example, 4 thumbnails give 5 cells (4 plus the add cell), while 9 give exactly 9
			// and drop the add cell.
			if (BitmapCache.tempSelectBitmap.size() == maxPic) {
				return maxPic;
			}
			return (BitmapCache.tempSelectBitmap.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}
		
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}
		
		/**
		 * GridView Item设置
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.safe_community_post_imagegrida_item,	parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.safe_community_post_imagegrida_item_image);
				holder.videoImage = (ImageView) convertView.findViewById(R.id.safe_community_post_imagegrida_item_video_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The cell at index size() is the add cell and shows the placeholder icon; every other
			// cell shows the thumbnail at its own index.
			if ((position == BitmapCache.tempSelectBitmap.size())) {
				holder.image.setImageResource(R.drawable.icon_addpic_unfocused);
				if (position == maxPic) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(BitmapCache.tempSelectBitmap.get(position).getBitmap());
			}
			
			// The video badge follows the global isVideo flag rather than the cell, so in video
			// mode every cell shows it, the add cell included.
			if(BitmapCache.isVideo){
				holder.videoImage.setVisibility(View.VISIBLE);
			} else {
				holder.videoImage.setVisibility(View.GONE);
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			public ImageView videoImage;
		}

		/**
		 * Sends message 1 from a new thread so that the refresh runs on the main thread. If
		 * BitmapCache.max differs from the thumbnail count, it is first raised by one; for
		 * example, max 2 with 3 thumbnails becomes 3 before the refresh.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					if (BitmapCache.max == BitmapCache.tempSelectBitmap.size()) {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					} else {
						BitmapCache.max += 1;
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				}
			}).start();
			
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are handled only for RESULT_OK and while fewer than maxPic thumbnails are
		// queued; otherwise the result is ignored.
		if (resultCode == RESULT_OK && BitmapCache.tempSelectBitmap.size() < maxPic) {
			switch (requestCode) {
			// For video, a 300×300 micro thumbnail of the recorded file is shown in the grid while
			// the file itself is queued for upload. A missing or empty file adds nothing, and a
			// thumbnail that fails to decode shows a toast instead.
			case PhotosUtil.VIDEO_WITH_DATA:
				//分享视频
				if(PhotosUtil.mCurrentPhotoFile != null && PhotosUtil.mCurrentPhotoFile.length() > 0){
					try {
						Bitmap bitMap = BitmapUtil.getVideoThumbnail(PhotosUtil.mCurrentPhotoFile.getAbsolutePath(), 300, 300, MediaStore.Images.Thumbnails.MICRO_KIND);
						if(bitMap != null){
							BitmapUtil.addBitmap(bitMap);
							ImageItem takePhoto1 = new ImageItem();
							takePhoto1.setBitmap(bitMap);
							BitmapCache.tempSelectBitmap.add(takePhoto1);
							BitmapCache.isVideo = true;
							BitmapCache.tempSelectFile.add(PhotosUtil.mCurrentPhotoFile);
						} else {
							Toast.makeText(activity, "文件已损坏，请重新拍摄", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// For a gallery pick, the full image is loaded, cropped to a centred 300×300 thumbnail
			// and recycled. The thumbnail is then saved to a temporary file, and that file, not
			// the original, is uploaded.
			case PhotosUtil.PHOTO_PICKED_WITH_DATA:
				//图库选择图片
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData(); // 获得图片的uri
				try {
					Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri); // 显得到bitmap图片
					if (photo != null) {
						Bitmap smallBitmap = ThumbnailUtils.extractThumbnail(photo, 300, 300);
						photo.recycle();
						BitmapUtil.addBitmap(smallBitmap);
						// The name uses the current file count; with 2 files queued this gives
						// temppic2.jpg. If saving fails, neither the thumbnail nor a file is
						// queued, so both lists keep one index.
						String path = MyApplication.photoPath + "temppic" + BitmapCache.tempSelectFile.size() + ".jpg";
						if(BitmapUtil.saveBitmap2file(smallBitmap, path)){
							File f = new File(path);
							BitmapCache.tempSelectFile.add(f);
							ImageItem takePhoto = new ImageItem();
							takePhoto.setBitmap(smallBitmap);
							BitmapCache.tempSelectBitmap.add(takePhoto);
						}
						// Choosing any photo leaves video mode and turns off video for later
						// picks, even when saving the file failed.
						BitmapCache.isVideo = false;
						isCanVideo = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PhotosUtil.CAMERA_WITH_DATA:
				//读取当前照片文件
				try {
					// Reads the camera output from PhotosUtil.mCurrentPhotoFile. A file that does
					// not decode adds nothing.
					FileInputStream in = new FileInputStream(PhotosUtil.mCurrentPhotoFile);
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap == null)
						break;
					// Follows the same steps as a gallery pick, except that the file is named
					// tempphoto plus the current file count.
					Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bitmap, 300, 300);
					bitmap.recycle();
					BitmapUtil.addBitmap(newBitmap);
					String path = MyApplication.photoPath + "tempphoto" + BitmapCache.tempSelectFile.size() + ".jpg";
					if(BitmapUtil.saveBitmap2file(newBitmap, path)){
						File f = new File(path);
						BitmapCache.tempSelectFile.add(f);
						ImageItem takePhoto = new ImageItem();
						takePhoto.setBitmap(newBitmap);
						BitmapCache.tempSelectBitmap.add(takePhoto);
					}
					// As with a gallery pick, these flags are cleared even when saving the file
					// failed.
					BitmapCache.isVideo = false;
					isCanVideo = false;
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, which Android schedules after onActivityResult, so
		// media added there appears in the grid.
		adapter.update();
		CleanUpMemoryUtil.doCleanUp(activity);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any keyboard task still pending from initView.
		timer.cancel();
	}
}
