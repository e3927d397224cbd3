/*
 * Base fragment holding a lazily created loading dialog and a one-time hook: show makes the dialog
 * on its first call and runs getConfigData only once per instance.
 */
package com.zalletix.safetybox.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.zalletix.safetybox.view.LoadingDialog;

/**
 * 一些需要长期使用的公用变量放在这里 
 */
public class UsualFragment extends Fragment {
	
	public boolean isFirstShow = false;
	
	public LoadingDialog loadingDialog = null;
	
	public void show(Activity activity){
		
		if(loadingDialog == null){
			loadingDialog = new LoadingDialog(activity);
		}
		
		if(!isFirstShow){
			isFirstShow = true;
			getConfigData();
		}

	}
	
	public void getConfigData(){
		//子类在此获取配置，仅在第一次显示时调用
	}

}
