/*
 * A login screen that checks the phone and password fields, sends a login request, and on success
 * routes to the main screen or to the add-members screen, depending on whether ApplicationData
 * holds any children. On creation, the intent extra "user_login_autologin" picks between
 * auto-login from stored user data and an update check. The static activity field is assigned
 * before initView, because the loading dialog and every listener and request use it instead of
 * this. The back key needs two presses within about two seconds to end the process, with a Handler
 * runnable counting down the window.
 */
package com.zalletix.safetybox.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalletix.safetybox.MainActivity;
import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.UserData;
import com.zalletix.safetybox.request.UserLoginRequeset;
import com.zalletix.safetybox.request.UserLoginRequeset.RequestListener;
import com.zalletix.safetybox.request.UserLoginRequeset.ResponseStatus;
import com.zalletix.safetybox.util.CheckUtil;
import com.zalletix.safetybox.util.StorageUtil;
import com.zalletix.safetybox.util.Util;
import com.zalletix.safetybox.util.ViewUtil;
import com.zalletix.safetybox.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户登录界面
 */
public class UserLoginActivity extends Activity {
	/**
	 * Static reference to the current instance, set in onCreate. Listeners, dialogs and requests
	 * all go through it.
	 */
	public static Activity activity;

	protected EditText accountInput;// 账号
	protected EditText passwordInput;// 密码
	protected Button loginBt;// 登录
	protected Button registerBt;// 注册
	protected Button forgetPwBt;// 忘记密码
	protected LoadingDialog loadingDialog;// 加载框

	/**
	 * Countdown for the double-back-press window in seconds. The runnable below resets it to 2
	 * whenever the window closes.
	 */
	private int exitWaiteTime = 2;// 两次返回键退出程序,倒计时，单位:秒
	/**
	 * True while a first back press is waiting for a second one. While it is true, the runnable
	 * keeps reposting itself.
	 */
	private boolean isExit = false;// 是否退出

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		// Must come before initView, since LoadingDialog is constructed from this field.
		activity = this;
		initView();
		receiveData();
		ApplicationData.getInstance().setNormalStart(true);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		accountInput = (EditText) findViewById(R.id.user_login_accout_input);
		passwordInput = (EditText) findViewById(R.id.user_login_password_input);
		// Combining the text class with the password variation masks the typed characters.
		passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_TEXT);
		loginBt = (Button) findViewById(R.id.user_login_login_bt);
		registerBt = (Button) findViewById(R.id.user_login_reginest_bt);
		forgetPwBt = (Button) findViewById(R.id.user_login_forgetpw_bt);

		loadingDialog = new LoadingDialog(activity);

		setClickListener();
	}

	/**
	 * 登录、注册、忘记密码点击事件
	 */
	private void setClickListener() {
		loginBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// checkInput also returns false for a rapid repeat tap, so a double tap does not
				// send two login requests.
				if (checkInput()) {
					loginRequest(accountInput.getText().toString(),
							passwordInput.getText().toString());// 登录
				}
			}
		});
		registerBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity,
						UserRegisteredActivity.class);
				activity.startActivity(intent);// 注册

			}
		});
		forgetPwBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity,
						UserFindPasswordActivity.class);
				intent.putExtra("FindPasswordType", 1);// 找回密码
				activity.startActivity(intent);

			}
		});

	}

	/**
	 * 接收上级传的参数
	 */
	private void receiveData() {
		// A missing extra counts as true, so a caller must pass false to skip auto-login. In that
		// case only the update check runs.
		boolean isAutoLogin = getIntent().getBooleanExtra(
				"user_login_autologin", true);
		if (isAutoLogin) {
			autoLogin();
		} else {
			ViewUtil.checkUpdate(activity);
		}
	}

	/**
	 * 自动登陆
	 */
	private void autoLogin() {
		UserData userData = StorageUtil.getUserData();
		accountInput.setText(userData.getPhone());
		accountInput.setSelection(userData.getPhone().length());
		// The account field is already filled at this point. When there is no stored user ID,
		// phone or password, it returns with the password left empty and no request sent.
		if (userData == null || userData.getUserID() == 0
				|| "".equals(userData.getPhone())
				|| "".equals(userData.getPassword())) {
			return;
		}
		passwordInput.setText(userData.getPassword());
		loginRequest(userData.getPhone(), userData.getPassword());
	}

	/**
	 * 登陆请求
	 */
	private void loginRequest(String account, String password) {
		// The dialog is shown before the request and dismissed in the listener for any status.
		if (loadingDialog != null) {
			loadingDialog.showDialog();
		}
		UserLoginRequeset ulrq = new UserLoginRequeset();
		ulrq.setActivity(activity);
		ulrq.setParam(account, password);
		ulrq.setRequestListener(new RequestListener() {

			@Override
			public void onRequestComplete(ResponseStatus status) {
				if (status == ResponseStatus.success) {

					// With at least one child, it opens the main screen and finishes this one.
					// With none, it opens add-members with type 1 and leaves the login screen on
					// the back stack.
					if (ApplicationData.getInstance().getChildrenDatas().size() > 0) {
						Intent intent = new Intent();
						intent.setClass(activity, MainActivity.class);
						activity.startActivity(intent);
						activity.finish();
					} else {
						Intent intent = new Intent();
						intent.setClass(activity, UserAddMembersActivity.class);
						intent.putExtra("user_add_members_type", 1);
						activity.startActivity(intent);
					}

				}
				// Runs outside the success branch, so a failed login also dismisses the dialog.
				if (loadingDialog != null) {
					loadingDialog.dismissDialog();
				}
			}
		});
		ulrq.doRequest();
	}

	/**
	 * 输入项验证
	 */
	private boolean checkInput() {
		boolean ischeck = false;
		// A fast click returns false without any toast.
		if (Util.isFastClick()) {
			return ischeck;
		}
		// Checks run in order: empty phone, phone format via CheckUtil, then empty password. Only
		// the first failure shows its toast, and true is returned only when all pass.
		if ("".equals(accountInput.getText().toString())) {
			Toast.makeText(activity, "手机号未输入！", Toast.LENGTH_LONG).show();
		} else if (!CheckUtil.checkMobileNumber(accountInput.getText()
				.toString())) {
			Toast.makeText(activity, "手机号输入有误！", Toast.LENGTH_LONG).show();
		} else if ("".equals(passwordInput.getText().toString())) {
			Toast.makeText(activity, "密码未输入！", Toast.LENGTH_LONG).show();
		} else {
			ischeck = true;
		}

		return ischeck;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	Handler handler = new Handler();
	/**
	 * Starting at 2, the first run after 1s drops the count to 1 and reposts. The run at 2s drops
	 * it to 0, so isExit and the count reset and the next back press starts a new window.
	 */
	Runnable runnable = new Runnable() {

		public void run() {
			try {
				if (isExit) {
					exitWaiteTime = exitWaiteTime - 1;
					if (exitWaiteTime <= 0) {
						exitWaiteTime = 2;
						isExit = false;
						return;
					}
					handler.postDelayed(this, 1000);
				}
			} catch (Exception e) {

			}
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				// 2秒内再次按返回键才退出
				handler.postDelayed(runnable, 1000);
				isExit = true;
				Toast.makeText(activity, "再次点击退出程序", Toast.LENGTH_SHORT).show();
			} else {
				// A second press inside the window kills the app's own process instead of just
				// finishing the activity.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		}
		return false;
	}

}
