/*
 * Converts UserData to and from its JSON text. One overload reads UserID, Phone, Password and
 * Status from a JNode, and the other writes the same four keys, so its output can be read back by
 * the first.
 */
package com.zalletix.safetybox.util;

import com.zalletix.safetybox.data.UserData;
import com.zalletix.safetybox.json.JNode;
import com.zalletix.safetybox.jsonlib.JSONObject;

public class ParseUtil {
	
	// 解析用户信息
	public static UserData parseUserInfo(JNode userNode) {
		UserData info = new UserData();// 用户信息

		if (info != null) {
			// Numeric fields use getStringToInt, so an empty value becomes 0.
			info.setUserID(JsonUtil.getStringToInt(userNode, "UserID"));
			info.setPhone(userNode.getChild("Phone").getString());
			info.setPassword(userNode.getChild("Password").getString());
			info.setStatus(JsonUtil.getStringToInt(userNode, "Status"));
		}

		return info;
	}

	// 解析构造用户信息
	public static String parseUserInfo(UserData userData) {
		StringBuilder user = new StringBuilder();
		user.append("{");
		if (userData != null) {
			// The numbers are written inside quotes, which matches how getStringToInt reads them
			// back.
			user.append("\"UserID\":" + "\"" + userData.getUserID() + "\",");
			JSONObject.quote(user.append("\"Phone\":"), userData.getPhone()).append(",");
			JSONObject.quote(user.append("\"Password\":"), userData.getPassword()).append(",");
			user.append("\"Status\":" + "\"" + userData.getStatus() + "\""); 
		}
		// When userData is null the result is "{}".
		user.append("}");
		return user.toString();
	}
}
