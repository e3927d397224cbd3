package com.zalletix.safetybox.jsonlib;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON数组，由 JSONObject.Parser 解析
 */
public class JSONArray {

	final List<Object> list = new ArrayList<Object>();

	JSONArray() {
	}

	public JSONArray(String text) throws JSONException {
		list.addAll(((JSONArray) JSONObject.Parser.parse(text, JSONArray.class)).list);
	}

	/** 值的类型同 JSONObject.get；下标越界时抛异常 */
	public Object get(int index) throws JSONException {
		if (index < 0 || index >= list.size()) {
			throw new JSONException("index " + index + " out of range");
		}
		return list.get(index);
	}

	public int length() {
		return list.size();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			JSONObject.write(sb, list.get(i));
		}
		return sb.append(']').toString();
	}
}
