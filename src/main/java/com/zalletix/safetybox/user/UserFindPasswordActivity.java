/*
 * Recovers or resets the account password by SMS code: request a code for a phone number, then
 * submit the number, code and new password. The send button, the 90-second Handler countdown and
 * the isCountDown flag work as on the phone-change screen, so the button stays disabled while a
 * code is still valid. In onCreate, initView must run before receiveData, because receiveData
 * writes into views that initView looks up. An intent extra switches the screen into reset mode,
 * where the phone field is filled in and locked.
 */
package com.zalletix.safetybox.user;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletix.safetybox.BaseActivity;
import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.request.UserResetPasswordRequeset;
import com.zalletix.safetybox.request.UserResetPasswordSendMessageRequeset;
import com.zalletix.safetybox.util.CheckUtil;
import com.zalletix.safetybox.util.Util;

/**
 * 忘记/重置密码
 * 
 */
public class UserFindPasswordActivity extends BaseActivity {

	protected Button mGobackBt;
	protected TextView mTitleTextView;

	protected TextView infoTextView;
	protected Button sendBt, subBt;
	protected TextView countdownTextView;
	protected EditText accountInput, verificationcodeInput, passwordInput,
			suerPasswordInput;

	/**
	 * Seconds left in the countdown; the runnable puts it back to 90 when it runs out.
	 */
	protected int countdownTime = 90; // 倒计时
	protected boolean isCountDown = false;
	protected Handler handler = new Handler();
	/**
	 * Ticks once a second. From 90 it shows "89s" first; at 0 it re-enables sendBt, hides the
	 * label and stops reposting. Exceptions are swallowed and end the chain.
	 */
	protected Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (isCountDown) {
					countdownTime--;
					if (countdownTime <= 0) {
						isCountDown = false;
						countdownTime = 90;
						countdownTextView.setVisibility(View.INVISIBLE);
						sendBt.setEnabled(true);
						sendBt.setBackgroundResource(R.drawable.login_send);
					} else {
						handler.postDelayed(runnable, 1000);
						countdownTextView.setText("" + countdownTime + "s");
					}
				}
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_find_password);

		activity = UserFindPasswordActivity.this;

		initView();

		receiveData();
	}

	private void initView() {
		mTitleTextView = (TextView) findViewById(R.id.common_title_name);
		mTitleTextView
				.setText(activity.getString(R.string.user_findpassword));

		mGobackBt = (Button) findViewById(R.id.common_title_goback_bt);
		RelativeLayout backlayout = (RelativeLayout) findViewById(R.id.common_title_goback_layout);
		backlayout.setVisibility(View.VISIBLE);

		infoTextView = (TextView) findViewById(R.id.user_find_password_info);
		sendBt = (Button) findViewById(R.id.user_find_password_send_bt);
		// Disabled until the account watcher sees text, or until receiveData fills the field.
		sendBt.setEnabled(false);
		sendBt.setBackgroundResource(R.drawable.login_send_cannot);
		countdownTextView = (TextView) findViewById(R.id.user_find_password_countdown);
		countdownTextView.setVisibility(View.INVISIBLE);

		accountInput = (EditText) findViewById(R.id.user_find_password_phones_input);
		verificationcodeInput = (EditText) findViewById(R.id.user_find_password_verificationcode_input);
		passwordInput = (EditText) findViewById(R.id.user_find_password_newpw_input);
		// Both password fields are masked from code rather than only by the layout.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		suerPasswordInput = (EditText) findViewById(R.id.user_find_password_surepw_input);
		suerPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		subBt = (Button) findViewById(R.id.user_find_password_sub);

		setOnclickListener();
	}

	private void setOnclickListener() {

		mGobackBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		sendBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent for a fast repeat tap or an invalid phone number.
				if (checkPhoneInput()) {
					if (loadingDialog != null) {
						loadingDialog.showDialog();
					}

					UserResetPasswordSendMessageRequeset urpwsmrq = new UserResetPasswordSendMessageRequeset();
					urpwsmrq.setActivity(activity);
					urpwsmrq.setParam(accountInput.getText().toString());
					urpwsmrq.setRequestListener(new UserResetPasswordSendMessageRequeset.RequestListener() {

						@Override
						public void onRequestComplete(UserResetPasswordSendMessageRequeset.ResponseStatus status) {
							// The countdown starts only on success. For any other status the
							// dialog closes and sendBt stays usable.
							if (status == UserResetPasswordSendMessageRequeset.ResponseStatus.success) { // 重置用户密码-发送验证码成功

								isCountDown = true;
								// The first tick runs a second later, so the "90s" label is set
								// now.
								handler.postDelayed(runnable, 1000);
								countdownTextView.setText("" + countdownTime
										+ "s");
								countdownTextView.setVisibility(View.VISIBLE);
								sendBt.setEnabled(false);
								sendBt.setBackgroundResource(
										R.drawable.login_send_cannot);
								Toast.makeText(activity, "已向手机号发送验证码，请注意查收！", Toast.LENGTH_LONG).show();
							}

							if (loadingDialog != null) {
								loadingDialog.dismissDialog();
							}
						}
					});
					urpwsmrq.doRequest();
				}
			}
		});
		subBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (checkInput()) {
					if (loadingDialog != null) {
						loadingDialog.showDialog();
					}

					UserResetPasswordRequeset urqwrq = new UserResetPasswordRequeset();
					urqwrq.setActivity(activity);
					// Arguments are passed in the order account, new password, verification code.
					urqwrq.setParam(accountInput.getText().toString(),
							passwordInput.getText().toString(),
							verificationcodeInput.getText().toString());
					urqwrq.setRequestListener(new UserResetPasswordRequeset.RequestListener() {
						@Override
						public void onRequestComplete(UserResetPasswordRequeset.ResponseStatus status) {
							if (status == UserResetPasswordRequeset.ResponseStatus.success) { // 重置用户密码-成功
							}
							// The dialog is dismissed for every status, and the screen stays open.
							if (loadingDialog != null) {
								loadingDialog.dismissDialog();
							}
						}
					});
					urqwrq.doRequest();
				}
			}
		});

		accountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// During a countdown, edits leave the button as it is. After that, an empty field
				// disables it and any text enables it.
				if (!isCountDown) {
					String input = s.toString();
					if ("".equals(input)) {
						sendBt.setEnabled(false);
						sendBt.setBackgroundResource(R.drawable.login_send_cannot);
					} else {
						sendBt.setEnabled(true);
						sendBt.setBackgroundResource(R.drawable.login_send);
					}
				}
			}
		});
	}

	/**
	 * 接收数据
	 */
	private void receiveData() {
		// Defaults to 1 when the extra is missing, and only the value 2 changes the screen.
		int findPasswordType = getIntent().getIntExtra("FindPasswordType", 1);
		if (findPasswordType == 2) { // 重置密码

			// setText fires the account watcher, so a non-empty stored number enables sendBt even
			// though the field is then disabled.
			accountInput.setText(ApplicationData.getInstance().getUserData()
					.getPhone());
			accountInput.setEnabled(false);
			infoTextView.setText(activity.getResources().getString(
					R.string.user_findpassword_info2));
		}
	}

	/**
	 * Hides the keyboard first, then shows a toast for the first failing check. It returns true
	 * only for a non-repeat tap with a non-empty number that CheckUtil.checkMobileNumber accepts.
	 */
	private boolean checkPhoneInput() {
		boolean result = false;
		if (!Util.isFastClick()) {
			hideInput(accountInput);
			accountInput.setCursorVisible(false);
			if ("".equals(accountInput.getText().toString())) {
				Toast.makeText(activity, "未输入手机号！", Toast.LENGTH_LONG).show();
			} else if (!CheckUtil
					.checkMobileNumber(accountInput.getText().toString())) {
				Toast.makeText(activity, "手机号输入有误！", Toast.LENGTH_LONG).show();
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Checks run in a fixed order and only the first failure shows a toast: phone, code, new
	 * password, then confirmation.
	 */
	private boolean checkInput() {
		boolean result = false;
		if (!Util.isFastClick()) {
			hideInput(accountInput);
			verificationcodeInput.setCursorVisible(false);
			passwordInput.setCursorVisible(false);
			suerPasswordInput.setCursorVisible(false);
			if ("".equals(accountInput.getText().toString())) {
				Toast.makeText(activity, "手机号未输入", Toast.LENGTH_LONG).show();
			} else if (!CheckUtil
					.checkMobileNumber(accountInput.getText().toString())) {
				Toast.makeText(activity, "手机号输入有误！", Toast.LENGTH_LONG).show();
			} else if ("".equals(verificationcodeInput.getText().toString())) {
				Toast.makeText(activity, "验证码未输入！", Toast.LENGTH_LONG).show();
			} else if ("".equals(passwordInput.getText().toString())) {
				Toast.makeText(activity, "新密码未输入！", Toast.LENGTH_LONG).show();
			} else if (passwordInput.getText().toString().length() <= 5) {
				Toast.makeText(activity, "新密码不足6位！", Toast.LENGTH_LONG).show();
			} else if ("".equals(suerPasswordInput.getText().toString())) {
				Toast.makeText(activity, "确认密码未输入！", Toast.LENGTH_LONG).show();
			} else if (suerPasswordInput.getText().toString().length() <= 5) {
				Toast.makeText(activity, "确认密码不足6位！", Toast.LENGTH_LONG).show();
			} else if (!passwordInput.getText().toString()
					.equals(suerPasswordInput.getText().toString())) {
				Toast.makeText(activity, "新密码和确认密码不一致，请重新输入！",
						Toast.LENGTH_LONG).show();
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A countdown still running must not tick on a closed screen.
		handler.removeCallbacks(runnable);
	}
}
