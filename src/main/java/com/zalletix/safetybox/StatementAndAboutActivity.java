/*
 * Shows either the About page or the disclaimer in a WebView, chosen by the integer extra
 * statement_about_type. onCreate sets up the title bar and back button first, so mTitleTextView
 * exists when receiveData reads the type, sets the matching title and calls showContent. That
 * method loads BASE_URL plus User/LoadAbout for type 1 or User/LoadStatement for type 2.
 */
package com.zalletix.safetybox;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalletix.safetybox.data.MyApplication;
import com.zalletix.safetybox.util.ViewUtil;

/**
 * 免责声明、关于
 */
public class StatementAndAboutActivity extends BaseActivity {

	protected TextView mTitleTextView;
	protected Button mGobackBt;
	
	protected int mType = 1;
	
	protected WebView mContextWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statement_and_about);
		
		initView();
		
		receiveData();
		
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView(){
		mTitleTextView = (TextView) findViewById(R.id.common_title_name);
		mGobackBt = (Button) findViewById(R.id.common_title_goback_bt);
		
		((RelativeLayout) findViewById(R.id.common_title_goback_layout)).setVisibility(View.VISIBLE);
		
		setClickListener();
	}
	
	private void setClickListener(){
		mGobackBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
	
	private void showContent(){
		if(mType == 1){
			// The loadingDialog inherited from BaseActivity goes to ViewUtil along with the page
			// address.
			mContextWebView = ViewUtil.showWebView(this, R.id.statement_about_webview, MyApplication.BASE_URL + "User/LoadAbout", loadingDialog);
		}else if(mType == 2){
			mContextWebView = ViewUtil.showWebView(this, R.id.statement_about_webview, MyApplication.BASE_URL + "User/LoadStatement", loadingDialog);
		}
	}
	
	private void receiveData(){
		// A missing extra defaults to 1, the About page. Any value other than 1 or 2 leaves the
		// title unset, and showContent loads no page.
		mType = getIntent().getIntExtra("statement_about_type", 1);
		if(mType == 1){
			mTitleTextView.setText("关于");
		}else if(mType == 2){
			mTitleTextView.setText("免责声明");
		}
		
		showContent();
	}
	
}
