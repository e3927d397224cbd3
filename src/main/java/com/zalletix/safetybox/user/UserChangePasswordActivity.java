/*
 * Lets a signed-in user change the password: three masked fields are validated locally, then a
 * change-password request is sent. On success, a login request is issued with the phone and
 * password held in ApplicationData's user data. A loading dialog stays up while the request runs
 * and is dismissed whatever the status. A separate button opens UserFindPasswordActivity with
 * FindPasswordType 2.
 */
package com.zalletix.safetybox.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletix.safetybox.BaseActivity;
import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.UserData;
import com.zalletix.safetybox.request.UserChangePasswordRequeset;
import com.zalletix.safetybox.request.UserLoginRequeset;
import com.zalletix.safetybox.util.Util;

/**
 * 修改密码页面
 */
public class UserChangePasswordActivity extends BaseActivity
{
	protected EditText oldPwInput,newPwInput,surePwInput;
	protected Button saveBt,forgetPwBt,mGobackBt;
	protected TextView mTitleTextView;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_change_password);
		activity = this;
		
		initView();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView()
	{
		mTitleTextView=(TextView)findViewById(R.id.common_title_name);
		mTitleTextView.setText(activity.getString(R.string.user_change_password));
		mGobackBt=(Button)findViewById(R.id.common_title_goback_bt);
		((RelativeLayout)findViewById(R.id.common_title_goback_layout)).setVisibility(View.VISIBLE);

		oldPwInput=(EditText)findViewById(R.id.user_change_password_oldpw_input);
		// Each field is set to a masked text type so typed characters are hidden.
		oldPwInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newPwInput=(EditText)findViewById(R.id.user_change_password_newpw_input);
		newPwInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		surePwInput=(EditText)findViewById(R.id.user_change_password_surepw_input);
		surePwInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		saveBt=(Button)findViewById(R.id.user_change_password_save_bt);
		forgetPwBt=(Button)findViewById(R.id.user_change_password_forget_pw_bt);
		
		setClickListener();
	}

	/**
	 * 设置点击事件监听器
	 */
	private void setClickListener()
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

		saveBt.setOnClickListener(
				new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						if(checkInput())
						{
							if(loadingDialog!=null)
							{
								loadingDialog.showDialog();
							}
							UserChangePasswordRequeset ucprq=new UserChangePasswordRequeset();
							ucprq.setActivity(activity);
							ucprq.setActivity(activity);
							// Old, new and confirmation values are sent as typed, with no
							// trimming.
							ucprq.setParam(oldPwInput.getText().toString(), newPwInput.getText().toString(), surePwInput.getText().toString());
							ucprq.setRequestListener(new UserChangePasswordRequeset.RequestListener()
							{
								
								@Override
								public void onRequestComplete(UserChangePasswordRequeset.ResponseStatus status)
								{
									if(status==UserChangePasswordRequeset.ResponseStatus.success) 
									{
										//重新登录
										UserData userData = ApplicationData.getInstance()
												.getUserData();
										UserLoginRequeset ulrq = new UserLoginRequeset();
										// The login uses the stored user data, not the values
										// typed on this page, and its result is not observed here.
										ulrq.setParam(userData.getPhone(), userData.getPassword());
										ulrq.doRequest();
									}
									
									// Runs on every status, so a failed change still closes the
									// dialog.
									if(loadingDialog!=null)
									{
										loadingDialog.dismissDialog();
									}
								}
							});
							ucprq.doRequest();
						}
					}
				});
		
		forgetPwBt.setOnClickListener(
				new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						Intent intent=new Intent(activity,UserFindPasswordActivity.class);
						//0:默认空；1:忘记密码；2:修改密码页的忘记密码
						intent.putExtra("FindPasswordType", 2);
						activity.startActivity(intent);
					}
				});
	}
	
	private boolean checkInput()
	{
		boolean flag=false;
		
		// A rejected fast click returns false without showing any message.
		if(!Util.isFastClick()) 
		{
			hideInput(oldPwInput);
			
			// Cursors are hidden in all three fields once validation starts.
			oldPwInput.setCursorVisible(false);
			newPwInput.setCursorVisible(false);
			surePwInput.setCursorVisible(false);

			// Checks run in order: old empty, new empty, new too short, confirm empty, confirm too
			// short, mismatch; only the first failure is shown.
			if ("".equals(oldPwInput.getText().toString()))
			{
				Toast.makeText(activity, "旧密码未输入！", Toast.LENGTH_LONG).show();
			}
			else if ("".equals(newPwInput.getText().toString()))
			{
				Toast.makeText(activity, "新密码未输入！", Toast.LENGTH_LONG).show();
			}
			else if (newPwInput.getText().toString().length() <= 5)
			{
				Toast.makeText(activity, "新密码不足6位！", Toast.LENGTH_LONG).show();
			}
			else if ("".equals(surePwInput.getText().toString()))
			{
				Toast.makeText(activity, "确认密码未输入！", Toast.LENGTH_LONG).show();
			}
			else if (surePwInput.getText().toString().length() <= 5)
			{
				Toast.makeText(activity, "确认密码不足6位！", Toast.LENGTH_LONG).show();
			}
			else if (!newPwInput.getText().toString().equals(surePwInput.getText().toString()))
			{
				Toast.makeText(activity, "新密码和确认密码不一致，请重新输入！", Toast.LENGTH_LONG)
						.show();
			}
			else
			{
				flag=true;
			}
		}
		
		return flag;
	}
}
