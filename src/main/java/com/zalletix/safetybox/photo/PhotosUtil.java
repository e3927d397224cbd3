/*
 * Shows a bottom popup for choosing the camera, the gallery or the in-app video recorder, and
 * starts the chosen activity for a result. The result request code is one of the constants below,
 * and the host activity's onActivityResult has to handle them. Before launching, a choice sets
 * SafeCommunityPostActivity.maxPic to 9 for photos or 1 for video. The camera and video paths
 * record their target file in the static mCurrentPhotoFile, which doCropPhoto reads later.
 * setActivity must be called before any other method, because each one uses the stored activity.
 */
package com.zalletix.safetybox.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.SafeCommunityPostActivity;
import com.zalletix.safetybox.data.MyApplication;
import com.zalletix.safetybox.movie.MovieRecorderActivity;

import java.io.File;

public class PhotosUtil {
    /**
     * Built once, when the class initializes, from MyApplication.photoPath as it is at that
     * moment.
     */
    public final static File PHOTO_DIR = new File(MyApplication.photoPath);
    public static final int PHOTO_PICKED_WITH_DATA = 3021;
    public static final int CAMERA_WITH_DATA = 3023;
    public static final int VIDEO_WITH_DATA = 3020;
    /**
     * Static, so it is shared by all instances and keeps the last camera or video target until it
     * is overwritten.
     */
    public static File mCurrentPhotoFile;
    /**
     * Per-instance counter for photo names: temp0.jpg, temp1.jpg and so on. A new instance starts
     * again at temp0.jpg.
     */
    private int mCount = 0;
    protected Activity activity;
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Built on the first doPickPhotoAction call and reused after that.
     */
    private PopupWindow pop = null;
    private LinearLayout ll_popup;
    private View view = null;

    /**
     * 视频、照片选择器
     *
     * @param parentView
     * @param isVideo
     */
    @SuppressLint({"InflateParams", "InflateParams"})
    public void doPickPhotoAction(View parentView, boolean isVideo) {
        // Only the first call inflates the layout and attaches listeners; later calls skip
        // straight to the visibility update and show.
        if (pop == null) {
            pop = new PopupWindow(activity);
            view = activity.getLayoutInflater().inflate(
                    R.layout.photo_choose_popupwindows, null);
            ll_popup = (LinearLayout) view.findViewById(R.id.photo_choose_popupwindows_ll_popup);
            pop.setWidth(LayoutParams.MATCH_PARENT);
            pop.setHeight(LayoutParams.WRAP_CONTENT);
            pop.setBackgroundDrawable(new BitmapDrawable());
            pop.setFocusable(true);
            pop.setOutsideTouchable(true);
            pop.setContentView(view);

            RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
            Button bt1 = (Button) view
                    .findViewById(R.id.photo_choose_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.photo_choose_popupwindows_Photo);
            Button bt3 = (Button) view
                    .findViewById(R.id.photo_choose_popupwindows_video);
            Button bt4 = (Button) view
                    .findViewById(R.id.photo_choose_popupwindows_cancel);
            // Tapping the root layout around the panel closes the popup.
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop.dismiss();
                    ll_popup.clearAnimation();
                }
            });
            // 添加按钮监听
            /**
             * 拍照
             */
            bt1.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("InflateParams")
                @Override
                public void onClick(View v) {
                    // The camera is started only when external storage is mounted; otherwise a "no
                    // SD card" toast is shown. In both cases the popup is closed.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        SafeCommunityPostActivity.maxPic = 9;
                        doTakePhoto();
                    } else {
                        Toast.makeText(activity, "没有SD卡", Toast.LENGTH_LONG).show();
                    }
                    pop.dismiss();
                    ll_popup.clearAnimation();
                }
            });
            /**
             * 图库选择
             */
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SafeCommunityPostActivity.maxPic = 9;
                    doPickPhotoFromGallery();

                    pop.dismiss();
                    ll_popup.clearAnimation();
                }
            });
            /**
             * 录像
             */
            bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // Video allows a single item, unlike the 9 allowed for photos.
                        SafeCommunityPostActivity.maxPic = 1;
                        doTakeVideo();
                    } else {
                        Toast.makeText(activity, "没有SD卡", Toast.LENGTH_LONG).show();
                    }
                    pop.dismiss();
                    ll_popup.clearAnimation();
                }
            });
            /**
             * 取消
             */
            bt4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop.dismiss();
                    ll_popup.clearAnimation();
                }
            });
        }
        // The video row and its divider show only when isVideo is true, on every call.
        LinearLayout video_layout=(LinearLayout) view
                .findViewById(R.id.photo_choose_popupwindows_video_layout);
        video_layout.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        ImageView line = (ImageView) view
                .findViewById(R.id.photo_choose_popupwindows_video_line);
        line.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        // The slide-in animation replays on each show, and each dismiss path clears it.
        ll_popup.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.activity_translate_in));
        // Shown at the bottom of the window that holds parentView, with no offset.
        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }
    protected void doTakePhoto() {
        try {
            if (!PHOTO_DIR.exists()) {
                PHOTO_DIR.mkdirs();
            }
            // With mCount at 2, this gives PHOTO_DIR/temp2.jpg, and the counter moves on to 3.
            mCurrentPhotoFile = new File(PHOTO_DIR, "temp" + mCount + ".jpg");
            mCount++;
            Intent intent = getTakePickIntent(mCurrentPhotoFile);
            activity.startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    public static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file URI goes in EXTRA_OUTPUT, the standard capture extra that tells the camera
        // where to save the full image.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }
    protected void doPickPhotoFromGallery() {
        try {
            // Launch picker to choose a photo
            final Intent intent = getPhotoPickIntent();
            activity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    protected Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }
    protected void doTakeVideo() {
        // Called for its side effect: mCurrentPhotoFile now points to VIDEO_test.mp4, and the
        // returned Uri is discarded.
        getOutputMediaFileUri();
        Intent intent = new Intent(activity, MovieRecorderActivity.class);
        activity.startActivityForResult(intent, VIDEO_WITH_DATA);
    }
    protected Uri getOutputMediaFileUri() {
        if (!PHOTO_DIR.exists()) {
            PHOTO_DIR.mkdirs();
        }
        // Every recording uses this same fixed name in PHOTO_DIR.
        mCurrentPhotoFile = new File(PHOTO_DIR, "VIDEO_test.mp4");

        return Uri.fromFile(mCurrentPhotoFile);
    }
    /**
     * Crops whatever mCurrentPhotoFile points to, normally the last camera photo. The result
     * arrives under PHOTO_PICKED_WITH_DATA, the same code the gallery uses, and any exception is
     * only printed.
     */
    public void doCropPhoto() {
        try {
            // Launch gallery to crop the photo
            final Intent intent = getCropImageIntent(Uri.fromFile(mCurrentPhotoFile));
            activity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    protected Intent getCropImageIntent(Uri photoUri) {
        // Asks for a square 1:1 crop scaled to 300 by 300, with the cropped image returned in the
        // result data.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        return intent;
    }
}
