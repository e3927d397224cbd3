/*
 * Frees memory on a background thread by asking the ActivityManager to kill the background
 * processes of running apps that rank below visible. It repeats until available memory exceeds 350
 * MB or six passes have run. doCleanUp returns at once, and getAvailMemory supplies the stop test
 * in whole megabytes.
 */
package com.zalletix.safetybox.util;

import android.app.Activity;
import android.app.ActivityManager;

import java.util.List;

// 清理内存工具类
public class CleanUpMemoryUtil {
	
	// 开始清理
	public static void doCleanUp(final Activity activity){
		// The loop runs on its own thread, not the caller's, and waits nothing between passes.
		new Thread(new Runnable() {	
			@Override
			public void run() {
				ActivityManager activityManager=(ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE); 
				boolean isExit=false;
				// The test doCount>5 ends the loop after the sixth pass even if memory stays low.
				int doCount=0;
				while(!isExit){
					doCount++;
					List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList=activityManager.getRunningAppProcesses();
			        // If the list is null the pass kills nothing but still counts toward the six.
			        if (runningAppProcessInfoList!=null) {
			        	for (int i=0; i<runningAppProcessInfoList.size(); i++) {
			        		try {
								ActivityManager.RunningAppProcessInfo runningAppProcessInfo=runningAppProcessInfoList.get(i);
								// A higher importance number means less important. A process
								// passes if its number exceeds either constant, which means it
								// ranks below visible.
								if (runningAppProcessInfo.importance>ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE ||
										runningAppProcessInfo.importance>ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
									String[] pkgList=runningAppProcessInfo.pkgList;
									for (int j=0; j<pkgList.length; j++) {
										activityManager.killBackgroundProcesses(pkgList[j]);//kill noactive
									}
								}
							} catch (Exception e) {}
						}
					}
					// 可用内存超过350MB或已清理5次以上时结束
					if(getAvailMemory(activityManager)>350 || doCount>5){
						isExit=true;
					}
				}
			}
		}).start();
	}
	
	// 获取可用内存(MB)
	private static long getAvailMemory(ActivityManager activityManager) {
		ActivityManager.MemoryInfo memoryInfo=new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		// availMem is in bytes and is divided down to whole megabytes. For example, 367001600
		// bytes gives 350, which is not above 350, so the loop continues.
		return memoryInfo.availMem / (1024 * 1024);
	}
}
