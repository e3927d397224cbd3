/*
 * Every screen gets a reference to itself and a LoadingDialog, both created in onCreate, so both
 * stay null until super.onCreate has run.
 */
package com.zalletix.safetybox;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zalletix.safetybox.view.LoadingDialog;

/**
 * Base of the app's screens: holds the activity and its loading dialog. Subclasses call
 * setContentView themselves after super.onCreate.
 */
public class BaseActivity extends Activity {

	protected Activity activity;

	public LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		loadingDialog = new LoadingDialog(this);
	}

	/**
	 * 隐藏软键盘
	 */
	protected void hideInput(EditText editText) {
		// Flag 0 hides the keyboard tied to the EditText's window without extra conditions.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

}
