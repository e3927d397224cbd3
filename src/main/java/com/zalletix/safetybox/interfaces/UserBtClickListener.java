package com.zalletix.safetybox.interfaces;

/**
 * 用户按钮点击事件监听器
 */
public interface UserBtClickListener {

	/**
	 * 用户按钮点击事件监听
	 */
	public void onClickListener();
	
}
