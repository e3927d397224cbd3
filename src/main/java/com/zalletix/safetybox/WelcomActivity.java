/*
 * Launch screen that branches on a stored first-start flag. On a first start it shows the
 * swipeable intro pages in MyScrollLayout, with one indicator dot per page; onEnter then saves the
 * flag and moves to the login screen. Otherwise it shows a background and at once hands over to
 * UserLoginActivity with auto-login requested, closing itself. loginRequest logs in with given
 * credentials and, on success, opens the main screen or the add-members screen depending on
 * whether members exist.
 */
package com.zalletix.safetybox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.request.UserLoginRequeset;
import com.zalletix.safetybox.user.UserAddMembersActivity;
import com.zalletix.safetybox.user.UserLoginActivity;
import com.zalletix.safetybox.util.StorageUtil;
import com.zalletix.safetybox.view.LoadingDialog;
import com.zalletix.safetybox.view.MyScrollLayout;

public class WelcomActivity extends Activity implements MyScrollLayout.OnViewChangeListener {

	protected Activity activity;

	public LoadingDialog loadingDialog;
	
	private MyScrollLayout mScrollLayout;
	private ImageView[] imgs;
	private int count;
	private int currentItem;
	private LinearLayout pointLLayout;
	private Button startBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcom);

		activity = this;
		
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setIsResponseBackKey(false);

		initView();
	}

	private void initView(){
		//判断如果第一次进入APP则去到引导页面，否则自动登录
		if(StorageUtil.getFirstStart() == 0){
			mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
			pointLLayout = (LinearLayout) findViewById(R.id.llayout);
			
			mScrollLayout.setVisibility(View.VISIBLE);
			pointLLayout.setVisibility(View.VISIBLE);
			
			startBtn = (Button) findViewById(R.id.startBtn);
			startBtn.setOnClickListener(onClick);
			startBtn.setVisibility(View.GONE);
			
			// Dots match scroll pages by index, so the dot container needs at least as many
			// ImageView children as the layout has pages. Each dot's tag holds its page index.
			count = mScrollLayout.getChildCount();
			imgs = new ImageView[count];
			for (int i = 0; i < count; i++) {
				imgs[i] = (ImageView) pointLLayout.getChildAt(i);
				imgs[i].setEnabled(true);
				imgs[i].setTag(i);
			}

			currentItem = 0;
			// A disabled dot marks the current page, and page 0 starts selected.
			imgs[currentItem].setEnabled(false);
			mScrollLayout.SetOnViewChangeListener(this);
		} else {
			//非第一次进入APP，则自动登录
			RelativeLayout autoLoginBg = (RelativeLayout) findViewById(R.id.welcom_autologin_bg);
			autoLoginBg.setVisibility(View.VISIBLE);
			//自动登录
			autoLogin();
		}
	}
	
	/**
	 * Handles the start button, which goes to login without saving the first-start flag, unlike
	 * onEnter.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.startBtn:
				toLoginActivity();
				break;
			}

		}
	};

	/**
	 * 进入按钮点击，记录已进入过APP并转到登录页面
	 */
	public void onEnter(View view){
		// The flag is saved only when unset, so later launches take the auto-login path in
		// initView.
		if(StorageUtil.getFirstStart() == 0)
			//第一次进入APP后设置已进入过的标志
			StorageUtil.saveFirstStart();
		//转到登录页面
		toLoginActivity();
	}
	
	@Override
	public void OnViewChange(int position) {
		setcurrentPoint(position);
	}

	private void setcurrentPoint(int position) {
		// Ignores out-of-range pages and the page already shown. For example, with 3 pages, moving
		// from 0 to 2 enables dot 0 again and disables dot 2.
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}
		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);

		currentItem = position;
	}

	/**
	 * 非第一次进入APP，则自动登录
	 */
	private void autoLogin(){
		// The true extra asks UserLoginActivity to log in by itself; finishing removes this screen
		// from the back stack.
		Intent intent = new Intent(activity, UserLoginActivity.class);
		intent.putExtra("user_login_autologin", true);
		activity.startActivity(intent);
		activity.finish();
		//动画效果
		overridePendingTransition(R.anim.zoom_out_enter, R.anim.zoom_out_exit);
	}
	
	/**
	 * 用于保存的用户信息，登录以更新成员信息
	 * @param account 登录的用户名
	 * @param password 登录的密码
	 */
	protected void loginRequest(String account, String password){
		if(loadingDialog != null){	//显示正在登陆的提示框
			loadingDialog.showDialog();
		}
		UserLoginRequeset ulrq = new UserLoginRequeset();
		ulrq.setParam(account, password);
		ulrq.setRequestListener(new UserLoginRequeset.RequestListener() {
			@Override
			public void onRequestComplete(UserLoginRequeset.ResponseStatus status) {
				// On success with members, normal start is set and MainActivity opens, closing
				// this screen. With no members, UserAddMembersActivity opens with type 1 and this
				// screen stays. Any other status leads to the manual login screen.
				if(status == UserLoginRequeset.ResponseStatus.success){
					if(ApplicationData.getInstance().getChildrenDatas().size() > 0){
						/** 判断成员信息数量如果数量大于0，则进入主界面；否则进入添加成员界面 */
						ApplicationData.getInstance().setNormalStart(true);
						Intent intent = new Intent();
						//登录成功后进入相应的功能页面
						intent.setClass(activity, MainActivity.class);
						activity.startActivity(intent);
						activity.finish();
					}else {
						//当前成员信息不存在则添加成员信息
						Intent intent = new Intent();
						intent.setClass(activity, UserAddMembersActivity.class);
						intent.putExtra("user_add_members_type", 1);
						activity.startActivity(intent);
					}
				} else {
					//自动登录失败 则去到登录页面重新登录
					toLoginActivity();
				}
				// Dismissed in every branch, after the navigation has been started.
				if(loadingDialog != null){
					loadingDialog.dismissDialog();
				}
			}
		});
		ulrq.doRequest();
	}
	
	/**
	 * 转到登录界面，第一次启动APP登录、自动登录失败
	 */
	private void toLoginActivity(){
		Intent intent = new Intent(activity, UserLoginActivity.class);
		// false tells UserLoginActivity to wait for manual login, unlike autoLogin, which passes
		// true.
		intent.putExtra("user_login_autologin", false);
		activity.startActivity(intent);
		activity.finish();
		overridePendingTransition(R.anim.zoom_out_enter, R.anim.zoom_out_exit);
	}
	
}
