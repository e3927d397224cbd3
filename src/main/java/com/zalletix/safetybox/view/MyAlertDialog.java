/*
 * Shows an alert with a title, HTML content and up to three buttons described by an AlertInfo.
 * Both constructors inflate common_alter_dialog, hide the buttons, wire their handlers and then
 * fill them from the AlertInfo. Every button closes the dialog; the first two then call the
 * ButtonClickListener. When isExitFinishActivity is set, dismissal also finishes the host activity
 * and clears RequestErrorUtil's static flag. setIsResponseBackKey decides whether Back and outside
 * touches may close it.
 */
package com.zalletix.safetybox.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.AlertInfo;
import com.zalletix.safetybox.util.RequestErrorUtil;

import java.util.List;

public class MyAlertDialog {
	/**
	 * Each callback runs after the dialog is dismissed and receives the activity given to the
	 * constructor.
	 */
	public interface ButtonClickListener{
		public void onFirstButtonClick(Activity pActivity);
		public void onSecondButtonClick(Activity pActivity);
	}
	
	private ButtonClickListener buttonClickListener = null;
	/**
	 * Left null by the Context constructor, so in that case the callbacks receive null.
	 */
	protected Activity activity;
	private Dialog dlg;
	private TextView title;
	private TextView info;
	private Button button1;
	private Button button2;
	private Button button3;
	private List<AlertInfo.AlertButtonInfo> buttonEvents;
	private boolean isResponseBackKey = true;
	/**
	 * Consulted only in dismissDialog.
	 */
	protected boolean isExitFinishActivity = false;
	
    public MyAlertDialog(Activity activity,AlertInfo alertInfo){
    	this.activity = activity;
    	dlg = new Dialog(activity,R.style.dialog);
    	dlg.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK && isResponseBackKey==false){
					return true;
				}
				return false;
			}
		});
        Window window = dlg.getWindow();
        window.setContentView(R.layout.common_alter_dialog);
        initView(window);
        setDialogInfo(alertInfo);
    }
    
    /**
     * Builds the same dialog from a plain Context without storing an activity.
     */
    public MyAlertDialog(Context context, AlertInfo alertInfo) {
		dlg = new Dialog(context,R.style.dialog);
    	dlg.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK && isResponseBackKey==false){
					return true;
				}
				return false;
			}
		});
        Window window = dlg.getWindow();
        window.setContentView(R.layout.common_alter_dialog);
        initView(window);
        setDialogInfo(alertInfo);
	}

	public void setIsResponseBackKey(boolean isResponse){
    	this.isResponseBackKey = isResponse;
    	if(dlg!=null){
    		dlg.setCanceledOnTouchOutside(isResponse);
    	}
    }
    
    public void setIsExitFinishActivity(boolean isFinish){
    	this.isExitFinishActivity = isFinish;
    }
    
    public void setButtonClickListener(ButtonClickListener listener){
    	this.buttonClickListener = listener;
    }
    
    public Dialog getDialog(){
    	return dlg;
    }
    
	/**
	 * A null alertInfo leaves the texts empty and every button hidden. Entries beyond the third
	 * are ignored. Margins are in pixels: one button gets 80 on each side, while two get 30/15 and
	 * 15/30 so the pair sits evenly. With three buttons the layout's own margins stay.
	 */
	private void setDialogInfo(AlertInfo alertInfo){
		if(alertInfo!=null){
			title.setText(alertInfo.getTitle());
			// Content is parsed as HTML, so markup in the message is rendered; plain text shows
			// unchanged.
			info.setText(Html.fromHtml(alertInfo.getContent()));
			// This local shadows the info TextView field, so inside the loop info means the button
			// entry.
			AlertInfo.AlertButtonInfo info;
			buttonEvents = alertInfo.getEvents();
			// getEvents must not return null.
			int count = buttonEvents.size();
			for(int i = 0; i < count; i++){
				info =  buttonEvents.get(i);
				if(i==0){
					button1.setVisibility(View.VISIBLE);
					button1.setText(info.getName());
					if(count==1){
						ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams)button1.getLayoutParams();
						layoutParam.setMargins(80, 0, 80, 0); 
						button1.requestLayout();
					}else if(count==2){
						ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams)button1.getLayoutParams();
						layoutParam.setMargins(30, 0, 15, 0); 
						button1.requestLayout();
					}
				}else if(i==1){
					button2.setVisibility(View.VISIBLE);
					button2.setText(info.getName());
					if(count==2){
						ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams)button2.getLayoutParams();
						layoutParam.setMargins(15, 0, 30, 0); 
						button2.requestLayout();
					}
				}else if(i==2){
					button3.setVisibility(View.VISIBLE);
					button3.setText(info.getName());
				}
			}
		}
	}
	
	/**
	 * The buttons start hidden; setDialogInfo shows only those that have an entry.
	 */
	private void initView(Window window){
		title = (TextView)window.findViewById(R.id.alter_dialog_title);
		info = (TextView)window.findViewById(R.id.alter_dialog_info);
		button1 = (Button)window.findViewById(R.id.alter_dialog_button1);
		button1.setVisibility(View.GONE);
		button2 = (Button)window.findViewById(R.id.alter_dialog_button2);
		button2.setVisibility(View.GONE);
		button3 = (Button)window.findViewById(R.id.alter_dialog_button3);
		button3.setVisibility(View.GONE);
		setClickListener();
	}
	
	private void setClickListener(){
		button1.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Uses a touch listener to swap in the pressed background on DOWN. On UP it
				// restores the background and treats the release as the click, even if the finger
				// slid off. Returning false lets the button still process the event itself.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					((Button)v).setBackgroundResource(R.drawable.common_dialog_button_press);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					((Button)v).setBackgroundResource(R.drawable.common_dialog_button);
					// The dialog is dismissed before the listener runs, so the listener sees it
					// already closed.
					onButtonClick();
					if(buttonClickListener!=null){
						buttonClickListener.onFirstButtonClick(activity);
					}
				}
				return false;
			}
		});
		button2.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					((Button)v).setBackgroundResource(R.drawable.common_dialog_button2_press);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					((Button)v).setBackgroundResource(R.drawable.common_dialog_button2);
					onButtonClick();
					if(buttonClickListener!=null){
						buttonClickListener.onSecondButtonClick(activity);
					}
				}
				return false;
			}
		});
		// ButtonClickListener has no third callback, so the third button only closes the alert.
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClick();
			}
		});
	}
	
	/**
	 * Exceptions from show, such as a window error, are printed and ignored.
	 */
	public void showDialog(){
		try{
			dlg.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The activity is finished before the dialog is dismissed. The shared RequestErrorUtil flag is
	 * reset so the next request alert will not finish its activity unless the flag is set again.
	 */
	public void dismissDialog(){
		try{
			if(isExitFinishActivity){
				RequestErrorUtil.isExitFinishActivity = false;
				activity.finish();
			}
			dlg.dismiss();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * All three buttons route through here, so any button press closes the alert.
	 */
	private void onButtonClick(){
		dismissDialog();
	}
}
