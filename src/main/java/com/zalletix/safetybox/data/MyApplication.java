/*
 * Application subclass holding app-wide constants: the server base URL, an SMS timeout and folders
 * under external storage.
 */
package com.zalletix.safetybox.data;

import android.app.Application;
import android.os.Environment;

public class MyApplication extends Application {
	/** The server address; the JVM system property safetybox.baseUrl overrides it. */
	public static final String BASE_URL = System.getProperty("safetybox.baseUrl", "https://api.example/safety/index.php/");

	public static final int smsOuttime = 90;

	/**
	 * Each path is built once at class load and ends with a slash, so file names can be appended
	 * directly.
	 */
	public static final String photoPath = Environment.getExternalStorageDirectory() + "/safety/Camera/";

	public static final String imageCachePath = Environment.getExternalStorageDirectory() + "/safety/LazyList/";
	public static final String apkPath = Environment.getExternalStorageDirectory() + "/safety/Apk/";

}
