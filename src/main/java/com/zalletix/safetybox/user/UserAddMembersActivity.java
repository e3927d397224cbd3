/*
 * Collects a child's name, relationship, school, class and optional head photo, then creates a new
 * child record or edits the current one, depending on the integer intent extra
 * user_add_members_type. onCreate builds the views, reads that extra (prefilling every field in
 * mode 2), and requests the relationship list only when ApplicationData's cached list is empty.
 * The three option pickers write ids into shared fields that checkInput requires to be non-zero.
 * Choosing a school resets the class, since class options are loaded per school. Photo results
 * arrive in onActivityResult, which shrinks them to a 100x100 thumbnail and keeps it as headFile
 * for upload with the finish request.
 */
package com.zalletix.safetybox.user;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletix.safetybox.BaseActivity;
import com.zalletix.safetybox.MainActivity;
import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.ChildrenData;
import com.zalletix.safetybox.data.MyApplication;
import com.zalletix.safetybox.photo.BitmapCache;
import com.zalletix.safetybox.photo.PhotosUtil;
import com.zalletix.safetybox.request.GetRelationshipRequeset;
import com.zalletix.safetybox.request.UserAddChildRequeset;
import com.zalletix.safetybox.request.UserEditChildRequeset;
import com.zalletix.safetybox.request.UserUseChildRequeset;
import com.zalletix.safetybox.util.BitmapUtil;
import com.zalletix.safetybox.util.CommonIphoneOptionUtil;
import com.zalletix.safetybox.util.CommonIphoneOptionUtil.OnOptionSelectListener;
import com.zalletix.safetybox.util.Util;
import com.zalletix.safetybox.view.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户添加子女页面
 */
public class UserAddMembersActivity extends BaseActivity
{

	protected CircleImageView headImageView;
	protected TextView accountTextview;
    protected EditText childNameInput;
    protected Button finishBt,mGobackBt,childnexusBt,schoolBt,classBt;
    /**
     * Root view, kept so the option popups and the photo chooser can be anchored to it.
     */
    protected View parentView;
    /**
     * Starts the album or camera pick; its results come back through onActivityResult under
     * PhotosUtil's request codes.
     */
    protected PhotosUtil photosUtil;
    /**
     * Ids filled by the option pickers or by mode-2 prefill; 0 means not chosen, and checkInput
     * blocks submission until all three are non-zero.
     */
    protected int relashionshipId=0,schoolId=0,classId=0;
    protected TextView mTitleTextView;
    /**
     * Saved thumbnail of the picked head photo; while null, the file map sent with the request
     * stays empty.
     */
    protected File headFile;
    protected int mType;//0:默认空;1:新用户注册或登录添加子女;2:修改宝宝资料;3:添加新子女
    
    @SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Inflated by hand so the same root view can be stored in parentView and passed to popups
		// later.
		parentView=this.getLayoutInflater().inflate(R.layout.user_add_members, null);
		setContentView(parentView);
		activity = this;
		
		// initView must run before receiveData, because receiveData writes into the title and
		// input views looked up there.
		initView();
		receiveData();
        getData();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView()
	{
		mTitleTextView=(TextView)findViewById(R.id.common_title_name);
		mTitleTextView.setText(activity.getString(R.string.user_regisitered));

		mGobackBt=(Button)findViewById(R.id.common_title_goback_bt);
		((RelativeLayout)findViewById(R.id.common_title_goback_layout)).setVisibility(View.VISIBLE);
		
		headImageView=(CircleImageView)findViewById(R.id.user_add_members_head);
		accountTextview=(TextView)findViewById(R.id.user_add_members_account);
		// The account line shows the phone number of the user held in ApplicationData.
		accountTextview.setText(getString(R.string.user_account)+ApplicationData.getInstance().getUserData().getPhone());
	
		childNameInput=(EditText)findViewById(R.id.user_add_members_childname_input);
		childnexusBt=(Button)findViewById(R.id.user_add_members_childnexus_input);
		schoolBt=(Button)findViewById(R.id.user_add_members_school_input);
		classBt=(Button)findViewById(R.id.user_add_members_class_input);
		finishBt=(Button)findViewById(R.id.user_add_members_finish_bt);
		
		photosUtil=new PhotosUtil();
		photosUtil.setActivity(activity);
		
		setOnclickListener();
	}
	
    /**
     * 设置点击事件监听器
     */
	private void setOnclickListener()
	{
		mGobackBt.setOnClickListener(
				new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						activity.finish();
					}
				});

		childnexusBt.setOnClickListener(
				new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// Rapid repeat taps are ignored, so a burst of clicks opens one popup.
						if(!Util.isFastClick())
						{
							CommonIphoneOptionUtil optionUtil=new CommonIphoneOptionUtil();
							optionUtil.setActivity(activity);
							optionUtil.showRelationshipOption(parentView);
							optionUtil.setOptionBtn(childnexusBt);
							optionUtil.setListener(new OnOptionSelectListener()
							{
								
								@Override
								public void onSelected(int selectId)
								{
									// Only the id is stored here; the picker is given childnexusBt
									// so it can show the chosen label.
									relashionshipId=selectId;
								}
							});
							
							// Hides the soft keyboard that may still be open from the name field.
							hideInput();
						}
					}
				});
		
		schoolBt.setOnClickListener(
				new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						if(!Util.isFastClick())
						{
							CommonIphoneOptionUtil optionUtil=new CommonIphoneOptionUtil();
							optionUtil.setActivity(activity);
							optionUtil.showQuShiXianOption(parentView);
							optionUtil.setOptionBtn(schoolBt);
							optionUtil.setListener(new OnOptionSelectListener()
							{
								
								@Override
								public void onSelected(int selectId)
								{
									schoolId=selectId;
									
									// A class belongs to the previously chosen school, so it is
									// cleared; for example, switching school from 5 to 7 turns a
									// classId of 12 back to 0, and checkInput then asks for a
									// class again.
									classId=0;
									classBt.setText("请选择孩子班级");
								}
							});
							
							hideInput();
						}
					}
				});
		
		classBt.setOnClickListener(
				new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						if(!Util.isFastClick())
						{
							CommonIphoneOptionUtil optionUtil=new CommonIphoneOptionUtil();
							optionUtil.setActivity(activity);
							// Class options are requested for the current schoolId, which is still
							// 0 if no school has been picked.
							optionUtil.showClassOption(parentView,schoolId);
							optionUtil.setOptionBtn(classBt);
							optionUtil.setListener(new OnOptionSelectListener()
							{
								
								@Override
								public void onSelected(int selectId)
								{
									classId=selectId;
								}
							});
						}
					}
				});
		
		finishBt.setOnClickListener(
				new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// checkInput carries its own fast-click guard and shows a toast for the
						// first missing field.
						if(checkInput())
						{
							if(loadingDialog!=null)
							{
								loadingDialog.showDialog();
							}
							// Modes 1 and 3 create a child; any other value, including 2 and the
							// default 0, takes the edit branch.
							if((mType==1)||(mType==3))
							{
								UserAddChildRequeset uacrq = new UserAddChildRequeset();
								uacrq.setActivity(activity);
								Map<String, String> params = new HashMap<String, String>();
								params.put("ChildName", childNameInput.getText().toString());
								// Ids are sent as decimal strings, e.g. relashionshipId 3 becomes
								// "3".
								params.put("Relationship", relashionshipId+"");
								params.put("SchoolID", schoolId+"");
								params.put("ClassID", classId+"");
								Map<String, File> files = new HashMap<String, File>();
								// The photo goes under the part name head.jpg and is left out
								// entirely when nothing was picked.
								if (headFile != null)
									files.put("head.jpg", headFile);
								uacrq.setParam(params, files);
								uacrq.setRequestListener(new UserAddChildRequeset.RequestListener()
								{

									@Override
									public void onRequestComplete(UserAddChildRequeset.ResponseStatus status, ChildrenData data)
									{
										if(loadingDialog!=null)
										{
											loadingDialog.dismissDialog();
										}
										
										if (status == UserAddChildRequeset.ResponseStatus.success)
										{
											// Mode 3 closes the page and broadcasts exchange_child
											// so receivers can react to the new child.
											if(mType==3) {
												activity.finish();
												Intent mIntent = new Intent("exchange_child");
												sendBroadcast(mIntent);
											}else if(mType==1) {
												// Mode 1 chains a second request that makes the new
												// child current, using the id returned by the add
												// request; on success it opens MainActivity and
												// closes both this page and the login page through
												// UserLoginActivity's static activity field.
												UserUseChildRequeset uucrq=new UserUseChildRequeset();
												uucrq.setParam(data.getChildID());
												uucrq.setRequestListener(new UserUseChildRequeset.RequestListener () {

													@Override
													public void onRequestComplete(UserUseChildRequeset.ResponseStatus status)
													{
														if (status == UserUseChildRequeset.ResponseStatus.success)
														{
															//进入学生
															Intent intent = new Intent(activity,
																	MainActivity.class);
															activity.startActivity(intent);
															activity.finish();
															UserLoginActivity.activity.finish();
														}
													}

												});
												uucrq.doRequest();
											}
											
										}
									}
								});
								uacrq.doRequest();
								
							}else {
								
								UserEditChildRequeset uecrq=new UserEditChildRequeset();
								uecrq.setActivity(activity);
								Map<String,String> params=new HashMap<String,String>();
								// The edit targets the child id currently held in ApplicationData,
								// not an id taken from the intent.
								params.put("ModifyChildID", ApplicationData.getInstance().getChildId()+"");
								// Line breaks are stripped from the name before it is sent.
								params.put("ChildName", childNameInput.getText().toString().replaceAll("\n|\r", ""));
								params.put("Relationship", relashionshipId+"");
								params.put("SchoolID", schoolId+"");
								params.put("ClassID", classId+"");
								Map<String, File> files = new HashMap<String, File>();
								if (headFile != null)
									files.put("head.jpg", headFile);
								uecrq.setParam(params,files);
								
								uecrq.setRequestListener(new UserEditChildRequeset.RequestListener() {

									@Override
									public void onRequestComplete(UserEditChildRequeset.ResponseStatus status, ChildrenData data) {
										// On failure the page stays open so the user can retry;
										// the dialog is dismissed for every status.
										if (status == UserEditChildRequeset.ResponseStatus.success)
										{
											activity.finish();
											Intent mIntent = new Intent("exchange_child");
											sendBroadcast(mIntent);
										}
										
										if(loadingDialog!=null)
										{
											loadingDialog.dismissDialog();
										}
									}

								});
								uecrq.doRequest();
								
							}
						}
					}
				});
	}
	
	
	/**
	 * Opens the photo chooser anchored to parentView and hides the keyboard; the pick result
	 * returns through onActivityResult.
	 */
	public void onHeadClick(View v) 
	{
		photosUtil.doPickPhotoAction(parentView,false);
		hideInput();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored, so headFile and the displayed head keep their
		// previous values.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode)
		{

		/**** 从相册选择图片的处理器 *****/
		case PhotosUtil.PHOTO_PICKED_WITH_DATA: // 直接从相册获取
		{
			ContentResolver resolver = getContentResolver();
			Uri originalUri = data.getData(); // 获得图片的URI
			Bitmap photo;
			try
			{
				photo = MediaStore.Images.Media.getBitmap(resolver, originalUri); // 显得到bitmap图片
				if (photo != null)
				{
					// extractThumbnail crops and scales to 100x100; the full bitmap is recycled
					// right after to free its memory.
					Bitmap smallBitmap = ThumbnailUtils.extractThumbnail(photo, 100, 100);
					photo.recycle();
					headImageView.setImageBitmap(smallBitmap);
					
					// The file suffix is the size of BitmapCache.tempSelectFile, e.g. two entries
					// give temppic2.jpg under photoPath; headFile changes only if the save
					// succeeds.
					String tempPath = MyApplication.photoPath + "temppic" + BitmapCache.tempSelectFile.size()
							+ ".jpg";
					if (BitmapUtil.saveBitmap2file(smallBitmap, tempPath))
						headFile = new File(tempPath);
				}
			}
			catch (Exception e)
			{
				// Any failure while loading or saving is only logged, leaving the head as it was.
				e.printStackTrace();
			}
			break;
		}
		
		// 拍照返回
		case PhotosUtil.CAMERA_WITH_DATA:
		{
			try 
			{
				// The camera result is read from PhotosUtil.mCurrentPhotoFile, not from the
				// returned Intent. A file that does not decode leaves the head unchanged.
				FileInputStream in = new FileInputStream(PhotosUtil.mCurrentPhotoFile);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap == null)
					break;
				Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
				bitmap.recycle();
				headImageView.setImageBitmap(newBitmap);

				// The tempphoto prefix keeps camera files apart from album files named temppic.
				String tempPath = MyApplication.photoPath + "tempphoto" + BitmapCache.tempSelectFile.size() + ".jpg";
				if (BitmapUtil.saveBitmap2file(newBitmap, tempPath))
				{
					headFile = new File(tempPath);
				}
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			break;
		}
		
		default:
			break;
		}
	}
	
	
	
	
	/*接收上一个页面的数据*/
	private void receiveData()
	{
		Intent intent=getIntent();
		
		// Defaults to 0 when the extra is absent, which later routes finish to the edit branch.
		mType=intent.getIntExtra("user_add_members_type", 0);
		if(mType==1) 
		{
			mTitleTextView.setText("完善资料");
		}else if(mType==2) 
		{
			mTitleTextView.setText("修改资料");
			
			// Only mode 2 reads the serialized child; if it is missing, the fields stay empty and
			// the ids stay 0.
			ChildrenData childData=(ChildrenData) intent.getSerializableExtra("user_add_members_child");
			
			if(childData!=null) 
			{
				ApplicationData.getInstance().getHeadImageLoader().DisplayImage(childData.getHeadImage(), headImageView);
				childNameInput.setText(childData.getChildName());
				// Puts the cursor at the end of the prefilled name.
				childNameInput.setSelection(childData.getChildName().length());
				// Prefilling the ids lets checkInput pass without the user picking them again.
				relashionshipId=childData.getRelationship();
				childnexusBt.setText(childData.getRelationshipName());
				childnexusBt.setTextColor(activity.getResources().getColor(R.color.text_black));
				classId=childData.getClassID();
				classBt.setText(childData.getClassName());
				classBt.setTextColor(activity.getResources().getColor(R.color.text_black));
				schoolId=childData.getSchoolID();
				schoolBt.setText(childData.getSchoolName());
				schoolBt.setTextColor(activity.getResources().getColor(R.color.text_black));
			}
		}else if(mType==3) 
		{
			mTitleTextView.setText("添加子女");
		}
		
	}
	
	/**
	 * 获取与孩子的关系
	 */
	private void getData() 
	{
		// The relationship request is sent only when the cached list is empty, and no listener is
		// attached here.
		if(ApplicationData.getInstance().getRelationDatas().size()<=0) 
		{		
			GetRelationshipRequeset grsrq=new GetRelationshipRequeset();
			grsrq.setActivity(activity);
			grsrq.doRequest();
		}
	}
	
	private boolean checkInput()
	{
		// Stays false when the tap is rejected as a fast click, so a double tap sends at most one
		// request.
		boolean flag=false;
		
		if(!Util.isFastClick()) 
		{
			// Spaces are removed only for the emptiness test; a name of "   " becomes "" and is
			// rejected, while the sent name keeps its spaces.
			String name=childNameInput.getText().toString().replaceAll(" ", "");
	
			
			if("".equals(name)) 
			{
				Toast.makeText(activity, "孩子姓名未输入！", Toast.LENGTH_LONG).show();
			}else if(relashionshipId==0)
			{
				Toast.makeText(activity, "与孩子关系未选择！", Toast.LENGTH_LONG).show();
			}else if(schoolId==0)
			{
				Toast.makeText(activity, "所属学校未选择！", Toast.LENGTH_LONG).show();
			}else if(classId==0)
			{
				Toast.makeText(activity, "所在班级未选择！", Toast.LENGTH_LONG).show();
			}else 
			{
				flag=true;
			}
		}
		
		return flag;
	}
	/**
	 * 隐藏系统键盘
	 */
	private void hideInput()
	{
		InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the name field's window token, which belongs to this activity's window.
		imm.hideSoftInputFromWindow(childNameInput.getWindowToken(), 0);
	}
}
