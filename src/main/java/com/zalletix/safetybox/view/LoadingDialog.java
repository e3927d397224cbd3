/*
 * Shows a modal loading indicator: a dialog with the common_loading layout whose icon spins at
 * constant speed. The animation starts in the constructor and is cleared in dismissDialog.
 * setIsResponseBackKey decides whether Back and touches outside the dialog may close it.
 */
package com.zalletix.safetybox.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zalletix.safetybox.R;

public class LoadingDialog {
	private Activity activity;
	private Dialog dlg;
	/**
	 * Defaults to true, but outside-touch cancelling is only set once setIsResponseBackKey is
	 * called.
	 */
	private boolean isResponseBackKey = true;
	
	private ImageView iconImage;
	
    public LoadingDialog(Activity activity){
    	this.activity = activity;
    	dlg = new Dialog(activity,R.style.dialog);
    	dlg.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consuming Back when responses are off stops the dialog from being cancelled;
				// other keys and the allowed case fall through to default handling.
				if(keyCode == KeyEvent.KEYCODE_BACK && isResponseBackKey==false){
					return true;
				}
				return false;
			}
		});
        Window window = dlg.getWindow();
        window.setContentView(R.layout.common_loading);
        initView(window);
    }
    
    /**
     * false blocks both Back and outside-touch cancelling; true allows both.
     */
    public void setIsResponseBackKey(boolean isResponse){
    	this.isResponseBackKey = isResponse;
    	if(dlg!=null){
    		dlg.setCanceledOnTouchOutside(isResponse);
    	}
    }
	
	private void initView(Window window){
		iconImage = (ImageView)window.findViewById(R.id.common_loading_icon);
		Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.loading_anim);
		LinearInterpolator lin = new LinearInterpolator();
		// Swaps in a linear interpolator so the rotation keeps an even speed instead of easing in
		// and out.
		operatingAnim.setInterpolator(lin);
		iconImage.startAnimation(operatingAnim);
	}
	
	public void showDialog(){
		if(dlg!=null){
			dlg.show();
		}
	}
	
	public void dismissDialog(){
		// The animation is stopped before dismissing so the icon does not keep animating once
		// hidden.
		if(iconImage!=null){
			iconImage.clearAnimation();
		}
		if(dlg!=null){
			dlg.dismiss();
		}
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener listener){
		if(dlg!=null){
			dlg.setOnDismissListener(listener);
		}
	}
	
}
