/*
 * Lets the logged-in user move the account to a new phone number in two steps: ask for an SMS code
 * for the new number, then submit the number with that code. The send button stays disabled until
 * the phone field has text. After a code is sent, a 90-second countdown keeps the button disabled,
 * driven by a Handler and a Runnable that reposts itself. The shared isCountDown flag stops the
 * text watcher from re-enabling the button during that time. Each request shows the loading
 * dialog, and its callback dismisses the dialog whatever the status.
 */
package com.zalletix.safetybox.user;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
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
import com.zalletix.safetybox.data.UserData;
import com.zalletix.safetybox.request.UserChangePhoneRequeset;
import com.zalletix.safetybox.request.UserChangePhoneSendMessageRequeset;
import com.zalletix.safetybox.request.UserLoginRequeset;
import com.zalletix.safetybox.util.CheckUtil;
import com.zalletix.safetybox.util.Util;

/**
 * 修改手机号码
 * 
 */
public class UserChangePhoneActivity extends BaseActivity {

	protected Button mGobackBt;
	protected TextView mTitleTextView;

	protected Button sendBt, subBt;
	protected TextView countdownTextView, phoneInfoTextview;
	protected EditText phoneInput, verificationcodeInput;

	/**
	 * Seconds left in the countdown. It is reset to 90 when the countdown ends, so the next code
	 * request starts full again.
	 */
	protected int countdownTime = 90; // 倒计时
	/**
	 * Set only after a code was sent. While it is true, the runnable keeps ticking and the phone
	 * watcher leaves sendBt alone.
	 */
	protected boolean isCountDown = false;
	protected Handler handler = new Handler();
	/**
	 * Each tick subtracts one and reposts itself until it reaches 0. Starting from 90, the first
	 * tick shows "89s" and the ninetieth hides the label, re-enables sendBt and resets to 90
	 * without reposting. Any exception is swallowed, which ends the chain.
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

		setContentView(R.layout.user_change_phone);

		// The inherited activity field must be set before initView, since titles, toasts and
		// requests all use it.
		activity = UserChangePhoneActivity.this;
		initView();
	}

	private void initView() {

		mTitleTextView = (TextView) findViewById(R.id.common_title_name);
		mTitleTextView.setText(activity.getString(R.string.user_change_phone));

		mGobackBt = (Button) findViewById(R.id.common_title_goback_bt);
		RelativeLayout backlayout = (RelativeLayout) findViewById(R.id.common_title_goback_layout);
		backlayout.setVisibility(View.VISIBLE);

		sendBt = (Button) findViewById(R.id.user_change_phone_send_bt);
		// The button starts disabled; the phone watcher below enables it once the field holds
		// text.
		sendBt.setEnabled(false);
		sendBt.setBackgroundResource(R.drawable.login_send_cannot);
		countdownTextView = (TextView) findViewById(R.id.user_change_phone_countdown);
		countdownTextView.setVisibility(View.INVISIBLE);
		phoneInfoTextview = (TextView) findViewById(R.id.user_change_phone_info);
		// Appends the current number from the app-wide user data to the info text.
		phoneInfoTextview.setText(getString(R.string.user_change_phone_info)
				+ ApplicationData.getInstance().getUserData().getPhone());
		phoneInput = (EditText) findViewById(R.id.user_change_phone_phones_input);
		verificationcodeInput = (EditText) findViewById(R.id.user_change_phone_verificationcode_input);
		subBt = (Button) findViewById(R.id.user_change_phone_sub_bt);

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
				// A fast repeat tap or an empty or malformed number returns false, so no dialog or
				// request follows.
				if (checkPhoneInput()) {
					if (loadingDialog != null) {
						loadingDialog.showDialog();
					}

					UserChangePhoneSendMessageRequeset ucpsmrq = new UserChangePhoneSendMessageRequeset();
					ucpsmrq.setActivity(activity);
					ucpsmrq.setParam(phoneInput.getText().toString());
					ucpsmrq.setRequestListener(new UserChangePhoneSendMessageRequeset.RequestListener() {

						@Override
						public void onRequestComplete(UserChangePhoneSendMessageRequeset.ResponseStatus status) {
							// Only success starts the countdown. Any other status just closes the
							// dialog and leaves sendBt enabled for another try.
							if (status == UserChangePhoneSendMessageRequeset.ResponseStatus.success) { // 更换手机号码发送验证码成功

								isCountDown = true;
								// The first tick comes after one second, so "90s" is set right
								// away to fill that first second.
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
					ucpsmrq.doRequest();

				}
			}
		});
		subBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Besides the phone checks, this requires a non-empty code.
				if (checkInput()) {
					if (loadingDialog != null) {
						loadingDialog.showDialog();
					}

					UserChangePhoneRequeset ucprq = new UserChangePhoneRequeset();
					ucprq.setActivity(activity);
					ucprq.setParam(phoneInput.getText().toString(),
							verificationcodeInput.getText().toString());
					ucprq.setRequestListener(new UserChangePhoneRequeset.RequestListener() {

						@Override
						public void onRequestComplete(UserChangePhoneRequeset.ResponseStatus status) {
							if (status == UserChangePhoneRequeset.ResponseStatus.success) { // 修改手机号码成功
								UserData userData = ApplicationData
										.getInstance().getUserData();

								// Sends a login with the phone and password held in
								// ApplicationData. No listener is attached, so the screen finishes
								// without waiting for the result.
								UserLoginRequeset ulrq = new UserLoginRequeset();
								ulrq.setParam(userData.getPhone(),
										userData.getPassword());
								ulrq.doRequest();

								activity.finish();
							}

							if (loadingDialog != null) {
								loadingDialog.dismissDialog();
							}
						}
					});
					ucprq.doRequest();
				}
			}
		});

		phoneInput.addTextChangedListener(new TextWatcher() {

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
				// Edits during a countdown do not change the button. When the countdown ends, the
				// runnable enables it whatever the field then holds.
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
	 * The keyboard is hidden and the cursor removed before any check. Only the first failing check
	 * shows a toast. The result is true only for a non-repeat tap with a non-empty number that
	 * CheckUtil.checkMobileNumber accepts.
	 */
	private boolean checkPhoneInput() {
		boolean result = false;
		if (!Util.isFastClick()) {
			hideInput(phoneInput);
			phoneInput.setCursorVisible(false);
			if ("".equals(phoneInput.getText().toString())) {
				Toast.makeText(activity, "未输入手机号！", Toast.LENGTH_LONG).show();
			} else if (!CheckUtil
					.checkMobileNumber(phoneInput.getText().toString())) {
				Toast.makeText(activity, "手机号输入有误！", Toast.LENGTH_LONG).show();
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Same order as checkPhoneInput, then a non-empty code. The code's format is not checked here.
	 */
	private boolean checkInput() {
		boolean result = false;
		if (!Util.isFastClick()) {
			hideInput(phoneInput);
			phoneInput.setCursorVisible(false);
			verificationcodeInput.setCursorVisible(false);
			if ("".equals(phoneInput.getText().toString())) {
				Toast.makeText(activity, "手机号未输入！", Toast.LENGTH_LONG).show();
			} else if (!CheckUtil
					.checkMobileNumber(phoneInput.getText().toString())) {
				Toast.makeText(activity, "手机号输入有误！", Toast.LENGTH_LONG).show();
			} else if ("".equals(verificationcodeInput.getText().toString())) {
				Toast.makeText(activity, "验证码未输入！", Toast.LENGTH_LONG).show();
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
