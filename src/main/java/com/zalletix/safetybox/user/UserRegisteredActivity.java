/*
 * Registers a user by phone number. Typing in the account field enables the send-code button. A
 * successful code request starts a 90-second countdown, driven by a Handler that re-posts a
 * Runnable each second. The submit button validates every field before sending the registration
 * request. The isCountDown flag is shared by the text watcher, the request callback and the
 * runnable, so during a countdown the send button comes back only when the countdown ends, not
 * when the user types. A successful registration opens UserAddMembersActivity and closes this
 * screen.
 */
package com.zalletix.safetybox.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletix.safetybox.BaseActivity;
import com.zalletix.safetybox.R;
import com.zalletix.safetybox.StatementAndAboutActivity;
import com.zalletix.safetybox.request.UserRegisteredRequeset;
import com.zalletix.safetybox.request.UserRegisteredSendMessageRequeset;
import com.zalletix.safetybox.util.CheckUtil;
import com.zalletix.safetybox.util.Util;

// 注册界面
public class UserRegisteredActivity extends BaseActivity{
	
	protected TextView mTitleTextView;
	// 返回按钮
	protected Button mGobackBt;
	// 发送验证码
	protected Button sendBt;
	// 计时器view
	protected TextView countdownTextView;
	/**
	 * Seconds left before another code can be requested. The runnable lowers it once per tick and
	 * resets it to 90 at zero, so the next send starts from the full count.
	 */
	protected int countdownTime=90;
	// 输入框-账号
	protected EditText accountInput;
	// 输入框-验证码
	protected EditText verificationcodeInput;
	// 输入框-密码
	protected EditText passwordInput;
	// 输入框-确认密码
	protected EditText suerPasswordInput;
	// 确认按钮
	protected Button subBt;
	// 免责协议
	protected TextView statementText;
	// 是否开始倒计时
	protected boolean isCountDown=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_registered);
		// activity comes from BaseActivity and is the context used by the listeners and requests
		// below, so it must be set before initView wires them.
		activity=this;
		initView();
	}
	
	private void initView() {
		// 标题栏文字
		mTitleTextView = (TextView) findViewById(R.id.common_title_name);
		mTitleTextView.setText(activity.getString(R.string.user_regisitered));
		// 标题栏左侧按钮
		mGobackBt=(Button) findViewById(R.id.common_title_goback_bt);
		((RelativeLayout) findViewById(R.id.common_title_goback_layout)).setVisibility(View.VISIBLE);
		// 发送验证码按钮,默认不可点击
		sendBt=(Button) findViewById(R.id.user_registered_send_bt);
		// The button starts disabled and is turned on by the account field's text watcher once the
		// field holds text.
		sendBt.setEnabled(false);
		sendBt.setBackgroundResource(R.drawable.login_send_cannot);
		// 显示发送验证码倒计时
		countdownTextView=(TextView) findViewById(R.id.user_registered_countdown);
		countdownTextView.setVisibility(View.INVISIBLE);
		// 输入账号
		accountInput=(EditText) findViewById(R.id.user_registered_phones_input);
		// 输入验证码
		verificationcodeInput=(EditText) findViewById(R.id.user_registered_verificationcode_input);
		// 输入密码
		passwordInput=(EditText) findViewById(R.id.user_registered_newpw_input);
		// 设置为密码输入框
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// 输入确认密码
		suerPasswordInput=(EditText) findViewById(R.id.user_registered_surepw_input);
		// 设置为密码输入框
		suerPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// 确认按钮
		subBt=(Button) findViewById(R.id.user_registered_sub);
		// 声明
		statementText=(TextView) findViewById(R.id.user_registered_notice);
		// The second string is wrapped in a font tag so Html.fromHtml shows it in a different
		// colour after the first; tapping this text opens the statement screen.
		statementText.setText(Html.fromHtml(getResources().getString(R.string.user_registered_info2)+
				"<font color=\"#51C4D4\">"+getResources().getString(R.string.user_registered_info3)+"</font>"));
		// Listeners are attached only after every view lookup above, because they read these
		// fields.
		setOnclickListener();
	}
	
	private void setOnclickListener() {
		// 返回按钮
		mGobackBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		// 发送验证码按钮
		sendBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// checkPhoneInput also returns false on a rapid repeat tap, so a double tap starts
				// only one request.
				if(checkPhoneInput()){
					if(loadingDialog!=null){
						loadingDialog.showDialog();
					}
					// 发送手机验证码
					UserRegisteredSendMessageRequeset ursmrq=new UserRegisteredSendMessageRequeset();
					ursmrq.setActivity(activity);
					ursmrq.setParam(accountInput.getText().toString());
					ursmrq.setRequestListener(new UserRegisteredSendMessageRequeset.RequestListener() {
						
						@Override
						public void onRequestComplete(UserRegisteredSendMessageRequeset.ResponseStatus status) {
							// On any status other than success no countdown starts and the button
							// stays enabled so the user can retry; the loading dialog is dismissed
							// in both cases.
							if(status==UserRegisteredSendMessageRequeset.ResponseStatus.success){
								// 开始倒计时
								isCountDown=true;
								// The first tick runs one second from now. The label is set to 90s
								// at once, so it reads 90s, then 89s after the first tick.
								handler.postDelayed(runnable, 1000);
								countdownTextView.setText(new StringBuilder(String.valueOf(countdownTime))
								.append("s").toString());
								countdownTextView.setVisibility(View.VISIBLE);
								sendBt.setEnabled(false);
								sendBt.setBackgroundResource(R.drawable.login_send_cannot);
								Toast.makeText(activity, "已向手机号发送验证码，请注意查收！", Toast.LENGTH_LONG).show();
							}
							if(loadingDialog!=null){
								loadingDialog.dismissDialog();
							}
						}
					});
					ursmrq.doRequest();
				}
			}
		});
		// 注册按钮
		subBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkInput()){
					if(loadingDialog!=null){
						loadingDialog.showDialog();
					}
					// 发送注册请求
					UserRegisteredRequeset urrq=new UserRegisteredRequeset();
					urrq.setActivity(activity);
					urrq.setParam(accountInput.getText().toString(),passwordInput.getText().toString(),verificationcodeInput.getText().toString());
					urrq.setRequestListener(new UserRegisteredRequeset.RequestListener(){

						@Override
						public void onRequestComplete(UserRegisteredRequeset.ResponseStatus status) {
							// UserAddMembersActivity receives the extra user_add_members_type set
							// to 1. Finishing here takes the registration screen out of the back
							// stack.
							if(status==UserRegisteredRequeset.ResponseStatus.success){
								Intent intent=new Intent();
								intent.setClass(activity, UserAddMembersActivity.class);
								intent.putExtra("user_add_members_type", 1);
								activity.startActivity(intent);
								activity.finish();
							}
							if(loadingDialog!=null){
								loadingDialog.dismissDialog();
							}
						}
						
					});
					urrq.doRequest();
				}
			}
		});
		// 声明
		statementText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity,StatementAndAboutActivity.class);
				intent.putExtra("statement_about_type", 2);
				activity.startActivity(intent);
			}
		});
		accountInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// While a countdown runs, edits must not re-enable the send button. Otherwise an
				// empty field disables it and any text enables it.
				if(!isCountDown){
					String input=s.toString();
					if("".equals(input)){
						sendBt.setEnabled(false);
						sendBt.setBackgroundResource(R.drawable.login_send_cannot);
					}else{
						sendBt.setEnabled(true);
						sendBt.setBackgroundResource(R.drawable.login_send);
					}
				}
			}
		});
	}
	
	// 倒计时
	protected Handler handler=new Handler();
	/**
	 * Each tick lowers countdownTime and either re-posts itself one second later or, at zero, ends
	 * the countdown: it clears the flag, resets the count to 90, hides the label and re-enables
	 * the send button. Starting from 90, the button returns after 90 ticks, about 90 seconds after
	 * the code was sent.
	 */
	protected Runnable runnable=new Runnable() {
			
		@Override
		public void run() {
			try{
				if(isCountDown){
					countdownTime--;
					if(countdownTime<=0){
						isCountDown=false;
						countdownTime=90;
						countdownTextView.setVisibility(View.INVISIBLE);
						sendBt.setEnabled(true);
						sendBt.setBackgroundResource(R.drawable.login_send);
					}else{
						handler.postDelayed(runnable, 1 * 1000);
						countdownTextView.setText(new StringBuilder(String.valueOf(countdownTime))
						.append("s").toString());
					}
				}
			}catch(Exception e){}
		}
	};
	
	/**
	 * Returns false with no message on a rapid repeat tap. Otherwise it hides the keyboard and
	 * requires the phone field to be non-empty and accepted by CheckUtil.checkMobileNumber,
	 * showing a toast on either failure.
	 */
	private boolean checkPhoneInput() {
		if (Util.isFastClick())
			return false;
		// 隐藏软键盘
		hideInput(accountInput);
		accountInput.setCursorVisible(false);
		
		if("".equals(accountInput.getText().toString())){
			Toast.makeText(activity, "未输入手机号！",Toast.LENGTH_LONG).show();
			return false;
		}else if(!CheckUtil.checkMobileNumber(accountInput.getText().toString())){
			Toast.makeText(activity, "手机号输入有误！", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	// 检查用户输入
	private boolean checkInput() {
		// 防止重复点击
		if (Util.isFastClick())
			return false;
		// 隐藏软键盘
		hideInput(accountInput);
		// Cursors are hidden on every input field so the form looks settled while the request
		// runs.
		verificationcodeInput.setCursorVisible(false);
		passwordInput.setCursorVisible(false);
		suerPasswordInput.setCursorVisible(false);
		
		// The checks run top to bottom and return at the first failure, so only one message shows
		// at a time.
		if("".equals(accountInput.getText().toString())){
			Toast.makeText(activity, "手机号未输入！",Toast.LENGTH_LONG).show();
			return false;
		}else if(!CheckUtil.checkMobileNumber(accountInput.getText().toString())){
			Toast.makeText(activity, "手机号输入有误！", Toast.LENGTH_LONG).show();
			return false;
		}else if("".equals(verificationcodeInput.getText().toString())){
			Toast.makeText(activity, "验证码未输入！",Toast.LENGTH_LONG).show();
			return false;
		}else if("".equals(passwordInput.getText().toString())){
			Toast.makeText(activity, "密码未输入！",Toast.LENGTH_LONG).show();
			return false;
		}else if(passwordInput.getText().toString().length()<=5){
			Toast.makeText(activity, "密码不足6位！",Toast.LENGTH_LONG).show();
			return false;
		}else if("".equals(suerPasswordInput.getText().toString())){
			Toast.makeText(activity, "确认密码未输入！",Toast.LENGTH_LONG).show();
			return false;
		}else if(suerPasswordInput.getText().toString().length()<=5){
			Toast.makeText(activity, "确认密码不足6位！",Toast.LENGTH_LONG).show();
			return false;
		}else if(!passwordInput.getText().toString().equals(suerPasswordInput.getText().toString())){
			Toast.makeText(activity, "密码和确认密码不一致，请重新输入！", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A countdown still running must not tick on a closed screen.
		handler.removeCallbacks(runnable);
	}
}
