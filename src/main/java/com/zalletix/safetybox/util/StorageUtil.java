/*
 * Reads and writes app preferences through Storage, creating a fresh Storage for every call. It
 * keeps a first-start flag (0 until saveFirstStart writes 1) and user data serialized by
 * ParseUtil. It also keeps a read-fastplay string and school options stored as one comma-joined
 * string.
 */
package com.zalletix.safetybox.util;

import com.zalletix.safetybox.data.UserData;
import com.zalletix.safetybox.json.JNode;

public class StorageUtil {
	
	public static int getFirstStart() {
		Storage storage = new Storage();
		return storage.getInt("firstStart", 0);
	}
	
	public static void saveFirstStart() {
		Storage storage = new Storage();
		storage.putInt("firstStart", 1);
	}
	
	/**
	 * A null user stores an empty string, which getUserData later hands to JNode like any other
	 * stored text.
	 */
	public static void saveUserData(UserData userData){
		String userDataStr;
		if(userData==null){
			userDataStr = "";
			Storage storage = new Storage();
			storage.putString("userData", userDataStr);
		}else{
			userDataStr = ParseUtil.parseUserInfo(userData);
			Storage storage = new Storage();
			storage.putString("userData", userDataStr);
		}
	}
	
	public static UserData getUserData(){
		Storage storage = new Storage();
		String userDataStr = storage.getString("userData", "");
		return ParseUtil.parseUserInfo(new JNode(userDataStr));
	}
	
	public static void saveReadFastPlay(String readFastplay){
		Storage storage = new Storage();
		storage.putString("ReadFastplay", readFastplay);
	}
	
	public static String getReadFastPlay(){
		Storage storage = new Storage();
		return storage.getString("ReadFastplay", "");
	}
	
	/**
	 * Joins the entries with commas, so {"3","1","2"} becomes "3,1,2". The array needs at least
	 * one element, because the last element is appended after the loop.
	 */
	public static void saveSchoolOption(String[] option){
		String str = "";
		for(int i=0;i<option.length-1;i++){
			str = str + option[i] + ",";
		}
		str = str + option[option.length-1];
		Storage storage = new Storage();
		storage.putString("SchoolOption", str);
	}
	
	public static String[] getSchoolOption() {
		Storage storage = new Storage();
		// With nothing saved, "0,0,0" splits into three "0" entries. String.split drops trailing
		// empty pieces, so a stored "a,," comes back as just {"a"}.
		String str = storage.getString("SchoolOption", "0,0,0");
		return str.split(",");
	}
}
