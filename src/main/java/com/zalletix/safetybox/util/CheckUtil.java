package com.zalletix.safetybox.util;

/**
 * 输入格式检查
 */
public class CheckUtil {

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean checkMobileNumber(String mobile) {
		return mobile.matches("1\\d{10}");
	}
}
