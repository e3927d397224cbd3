/*
 * Wraps one JSON value together with a tag telling whether it is an object, array, number, string
 * or nothing. Values enter as JSON text or as raw values from the JSON library, and leave through
 * typed getters that fall back to a default instead of throwing. Paths such as a.b[0] are parsed
 * by JPath and walked one step at a time from this node, and a failed lookup yields a NONE node,
 * so callers test with isNone or contains rather than catching exceptions.
 */
package com.zalletix.safetybox.json;

import com.zalletix.safetybox.jsonlib.JSONArray;
import com.zalletix.safetybox.jsonlib.JSONObject;
import com.zalletix.safetybox.util.RequestErrorUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * JSON节点，封装对象、数组、数值、字符串等值
 */
public class JNode {

	public JNode() {
		setNone();
	}
	
	/**
	 * Only text starting with { or [ parses; a bare number or string gives NONE.
	 */
	public JNode(String json){
		setJson(json);
	}
	/**
	 * json类型
	 */
	public enum JType {
		OBJECT,
		ARRAY,
		NUMBER,
		STRING,
		NONE,
	}
	
	/**
	 * The setters here write node and type together; the is* checks still verify both.
	 */
	protected Object node;
	
	protected JType type;

	
	
	//-----------------------------------------------------------------------
	// get child
	
	/**
	 * 通过路径去获取子节点
	 * @param jPath 路径
	 * @return 若子节点无数据，则会是节点类型为none
	 */
	public JNode getChild(String jPath){
		return getChildByPath(jPath);
	}
	
	/**
	 * 这个JNode必须是数组对象才能用
	 * @param idx 数组下标
	 * @return 若取不到，则会是节点类型为none
	 */
	public JNode getChild(int idx){
		// The result starts as NONE and is replaced only on success, so a non-array node, a bad
		// index or any thrown exception all give an empty node.
		JNode jNode = new JNode();
		try {
			if(isArray()){
				Object temp = getArray().get(idx);
				jNode.setObjectValue(temp);
			}
		} catch (Exception e) {
		}
		return jNode;
	}
	
	//-----------------------------------------------------------------------
	// set value
	/**
	 * 构造一个值类型节点
	 * @param n 数字类型
	 */
	public void setValue(Number n){
		if(n != null){
			node = n;
			type = JType.NUMBER;
		}else{
			setNone();
		}
	}
	
	/**
	 * 构造一个字符串类型节点
	 * @param str 字符串
	 */
	public void setValue(String str){
		if(str != null){
			node = str;
			type = JType.STRING;
		}else{
			setNone();
		}
	}
	
	/**
	 * 构造一个对象类型节点
	 * @param obj 对象
	 */
	public void setValue(JSONObject obj){
		if(obj != null){
			node = obj;
			type = JType.OBJECT;
		}else{
			setNone();
		}
	}
	
	/**
	 * 构造一个数组类型节点
	 * @param arr 数组
	 */
	public void setValue(JSONArray arr){
		if(arr != null){
			node = arr;
			type = JType.ARRAY;
		}else{
			setNone();
		}
	}
	
	/**
	 * 设置无类型节点
	 */
	public void setNone(){
		node = null;
		type = JType.NONE;
	}
	
	/**
	 * 通过Object来构造节点
	 * @param o 任何对象，会根据类型自己判断
	 * @see JSONObject#get(String)
	 * @see JSONArray#get(int)
	 */
	public void setObjectValue(Object o){
		// Dispatches on runtime class; any other type, such as a Boolean, becomes NONE since no
		// JType exists for it.
		if(o != null){
			if(o instanceof Number){
				setValue((Number) o);
			}else if(o instanceof String){
				setValue((String) o);
			}else if(o instanceof JSONObject){
				setValue((JSONObject) o);
			}else if(o instanceof JSONArray){
				setValue((JSONArray) o);
			}else{
				setNone();
			}
		}else{
			setNone();
		}
	}
	
	/**
	 * 通过JSON来解析构造节点
	 * @param jsonStr 标准json字符串
	 */
	public void setJson(String jsonStr){
		// Stays false for null, for text starting with neither { nor [, and for parse errors; all
		// of these report the text through RequestErrorUtil and leave the node NONE.
		boolean isSuccess = false;
		if(jsonStr != null){
			// Trimming first lets leading whitespace before { or [ still be recognised.
			jsonStr = jsonStr.trim();
			try {
				if(jsonStr.startsWith("{")){
					//是json对象
					JSONObject jObj = new JSONObject(jsonStr);
					setValue(jObj);
					isSuccess = true;
				}else if(jsonStr.startsWith("[")){
					//是json数组
					JSONArray jArr = new JSONArray(jsonStr);
					setValue(jArr);
					isSuccess = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(!isSuccess){
			RequestErrorUtil.showRequestError(jsonStr);
			setNone();
		}
	}
	
	/**
	 * 判断节点的值是否是JSON对象
	 * @return true表示是
	 */
	public boolean isObject(){
		return type == JType.OBJECT && node != null && node instanceof JSONObject;
	}
	
	/**
	 * 判断节点的值是否是JSON数组
	 * @return true表示是
	 */
	public boolean isArray(){
		return type == JType.ARRAY && node != null && node instanceof JSONArray;
	}
	
	/**
	 * 判断节点的值是否是数值
	 * @return true表示是
	 */
	public boolean isNumber(){
		return type == JType.NUMBER && node != null && node instanceof Number;
	}
	
	/**
	 * 判断节点是否是字符串
	 * @return true表示是
	 */
	public boolean isString(){
		return type == JType.STRING && node != null && node instanceof String;
	}
	
	/**
	 * 判断节点是否无值类型
	 * @return true表示是
	 */
	public boolean isNone(){
		// Unlike the other checks this is an OR, so a null value counts as none whatever the type
		// says.
		return type == JType.NONE || node == null;
	}
	
	//----------------------------------------------------------------------
	// get type data
	
	/**
	 * 获取int类型的值
	 * @return 默认获取不到返回0
	 */
	public int getInt(){
		// Narrows the long from getLong, so values beyond int range wrap, e.g. 4294967297 becomes
		// 1.
		return (int) getLong(0);
	}
	
	/**
	 * 获取int类型的值
	 * @param def 默认返回值
	 * @return 取到的值
	 */
	public int getInt(int def){
		return (int) getLong(def);
	}
	
	/**
	 * 获取long类型的值
	 * @return 默认获取不到返回0
	 */
	public long getLong(){
		return getLong(0);
	}
	
	/**
	 * 获取long类型的值
	 * @param def 默认返回值
	 * @return 取到的值
	 */
	public long getLong(long def){
		// Numbers are truncated by longValue, e.g. 3.9 gives 3; strings must be whole integers, so
		// "42" gives 42 but "4.2" fails to parse and returns def.
		long result = def;
		if(isNumber()){
			try {
				Number l = (Number) node;
				result = l.longValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(isString()){
			try {
				result = Long.valueOf(getString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 获取float类型的值
	 * @return 默认获取不到返回0
	 */
	public float getFloat(){
		return (float) getDouble(0);
	}
	
	/**
	 * 获取float类型的值
	 * @param def 默认返回值
	 * @return 取到的值
	 */
	public float getFloat(float def){
		return (float) getDouble(def);
	}
	
	
	
	/**
	 * 获取double类型的值
	 * @return 默认获取不到返回0
	 */
	public double getDouble(){
		return getDouble(0);
	}
	
	/**
	 * 获取double类型的值
	 * @param def 默认返回值
	 * @return 取到的值
	 */
	public double getDouble(double def){
		// Strings parse with Double.valueOf, so "4.2" gives 4.2; objects, arrays and NONE return
		// def.
		double result = def;
		if(isNumber()){
			try {
				Number doub = (Number) node;
				result = doub.doubleValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(isString()){
			try {
				result = Double.valueOf(getString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 获取字符串的值
	 * @return 默认获取不到返回""
	 */
	public String getString(){
		return getString("");
	}
	
	/**
	 * 获取字符串的值
	 * @param def 默认返回值
	 * @return 取到的值
	 */
	public String getString(String def){
		// A non-string value is rendered with toString, so a number node returns its digits and an
		// object its JSON text; only a null value returns def.
		String result = def;
		if(isString()){
			try {
				result = (String) node;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(node != null){
			result = node.toString();
		}
		return result;
	}
	
	/**
	 * 获取json对象
	 * @return 默认获取不到返回null
	 */
	public JSONObject getObject(){
		JSONObject result = null;
		if(isObject()){
			try {
				result = (JSONObject) node;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	/**
	 * 获取json数组
	 * @return 默认获取不到返回null
	 */
	public JSONArray getArray(){
		JSONArray result = null;
		if(isArray()){
			try {
				result = (JSONArray) node;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 获取本节点下的json字符串
	 * @return 标准JSON格式，获取不到返回空字符串
	 */
	public String getJsonString(){
		// Number and string nodes also give an empty string here; getString covers those.
		String result = "";
		if(isObject()){
			result = getObject().toString();
		}else if(isArray()){
			result = getArray().toString();
		}
		return result;
	}
	
	/**
	 * 获取数组的长度
	 * @return 默认获取不到返回0
	 */
	public int length(){
		// Any non-array node reports 0, so this cannot tell an empty array from a missing one.
		int result = 0;
		JSONArray json = getArray();
		if(json != null){
			result = json.length();
		}
		return result;
	}
	
	/**
	 * 获取json对象的关键字之和
	 * @return json对象的关键字  （若不是json对象则为empty）
	 */
	public List<String> getKeys(){
		// Key order is whatever the library iterator yields; a non-object gives an empty list, not
		// null.
		List<String> list = new ArrayList<String>();
		if(isObject()){
			JSONObject json = (JSONObject) node;
			Iterator<String> iterator = json.keys();
			while(iterator.hasNext()){
				String key = iterator.next();
				list.add(key);
			}
		}
		
		return list;
	}
	
	//------------------------------------------------------------------------
	// get path
	
	/**
	 * 该当前json下，是否有某个路径
	 * @param jPath json路径
	 * @return true表示有此路径
	 */
	public boolean contains(String jPath){
		boolean result = false;
		// A path that fails to parse, does not exist or ends at an unsupported value counts as
		// absent.
		JNode jNode = getChild(jPath);
		if(jNode != null && !jNode.isNone()){
			result = true;
		}
		return result;
	}
	
	/**
	 * 通过jPath查找子对象
	 * @param jPath 路径名称
	 * @return 若子节点无数据，则会是节点类型为none
	 */
	public JNode getChildByPath(String jPath){
		JNode result;
		try {
			JPath path = new JPath(jPath);
			result = getChildByPath(path);
			// Every failure, from a JPath parse error to a wrong step type, becomes a NONE node
			// instead of an exception.
			if(result == null){
				result = new JNode();
			}
		} catch (Exception e) {
			result = new JNode();
		}
		return result;
	}
	
	/**
	 * 通过jPath查找子对象
	 * @param jPath 路径节点
	 * @return 若子节点无数据，则会是节点类型为none
	 */
	public JNode getChildByPath(JPath jPath)throws Exception{
		List<JPath.JPathNode> allNodes = jPath.getAllNodes();
		return getChildByPathes(allNodes);
	}
	
	/**
	 * 通过path节点集合【一层一层的】查找子对象
	 * @param pathes 路径集合
	 * @return 若子节点无数据，则会是节点类型为none
	 */
	public JNode getChildByPathes(List<JPath.JPathNode> pathes)throws Exception{
		// An empty path throws here instead of returning this node, so getChild with an empty
		// string yields NONE rather than itself.
		if(node == null || pathes == null || pathes.isEmpty()){
			throw new NullPointerException("json object or path is null.");
		}
		Object obj = node;
		// Example: on {"a":{"b":[10,20]}} the path a.b[1] steps into key a, then key b, then index
		// 1, ending at 20. Each step requires the current value to be the matching container type
		// and throws otherwise.
		for (JPath.JPathNode pathNode : pathes) {
			if(pathNode.type == JPath.JPathNodeType.OBJECT){
				if(obj instanceof JSONObject){
					obj = ((JSONObject)obj).get(pathNode.name);
				}else{
					throw new Exception("error path");
				}
			}else if(pathNode.type == JPath.JPathNodeType.ARRAY){
				if(obj instanceof JSONArray){
					obj = ((JSONArray)obj).get(pathNode.idx);
				}else{
					throw new Exception("error path");
				}
			}
		}
		// A final value of an unsupported type turns into NONE through setObjectValue.
		JNode jNode = new JNode();
		jNode.setObjectValue(obj);
		return jNode;
	}
	
	
	//------------------------------------------------------------------------
	
	@Override
	public String toString() {
		String result;
		if(type == JType.NONE){
			result = "<none>";
		}else{
			if(node != null){
				result = node.toString();
			}else{
				result = super.toString();
			}
		}
			
		return result;
	}

}
