/*
 * Parses a dotted path such as a.b[2].c into a list of steps, each a key name or an array index,
 * for JNode to walk. parse feeds each character to a small state machine: NONE before anything,
 * IN_OBJECT while reading a name, IN_ARRAY inside brackets and ARRAY_OVER just after a closing
 * bracket. Text gathers in builder and is flushed into a step at a dot, a bracket or, through
 * stepOver, at the end. A backslash makes the next character literal, and malformed input throws.
 */
package com.zalletix.safetybox.json;

import java.util.ArrayList;
import java.util.List;

/**
 * 路径格式：a.b.c[0].d[4].d
 */
public class JPath {
	
	protected enum JNodeStatus{
		NONE,
		IN_OBJECT,
		IN_ARRAY,
		ARRAY_OVER,
	}
	
	public enum JPathNodeType{
		OBJECT,
		ARRAY,
	}
	
	
	public class JPathNode{
		
		public JPathNodeType type;
		public String name;
		public int idx;
		
		@Override
		public String toString() {
			if(type == JPathNodeType.OBJECT){
				return name;
			}else if(type == JPathNodeType.ARRAY){
				return Integer.valueOf(idx).toString();
			}else{
				return "<none>";
			}
		}
		
	}
	
	protected JNodeStatus currStatus;
	
	/**
	 * Steps in path order; getAllNodes hands out this list itself, not a copy.
	 */
	protected List<JPathNode> allNodeList = new ArrayList<JPathNode>();
	
	protected StringBuilder builder;
	
	public JPath() {
	}
	
	public JPath(String jPath) throws Exception{
		parse(jPath);
	}
	
	public List<JPathNode> getAllNodes(){
		return allNodeList;
	}
	
	public void parse(String jPath) throws Exception{
		// Clearing the node list and the buffer lets one JPath be parsed again, also after a parse
		// that threw midway.
		allNodeList.clear();
		clearSectionString();
		toNone();
		if(jPath != null){
			boolean isChangeMean = false;
			// Trace for a.b[2].c: a starts a name; the dot saves a; b is read and [ saves b and
			// opens an index; ] saves index 2 and enters ARRAY_OVER; the dot returns to names; c
			// is saved by stepOver, giving a, b, [2], c.
			for (int i = 0, len = jPath.length(); i < len; i++) {
				char c = jPath.charAt(i);
				//反斜杠转义下一个字符
				if(c == '\\' && !isChangeMean){
					isChangeMean = true;
					continue;
				}
				boolean isNormal = isNormalChar(c, isChangeMean);
				switch (currStatus) {
				case NONE:
					stepNone(c, isNormal);
					break;
				case IN_OBJECT:
					stepObject(c, isNormal);
					break;
				case IN_ARRAY:
					stepArray(c, isNormal);
					break;
				case ARRAY_OVER:
					stepArrayOver(c, isNormal);
					break;
				default:
					break;
				}
				// An escape covers just one character, so the flag is cleared after each processed
				// character.
				isChangeMean = false;
				
				
			}
		}
		//最后的处理
		stepOver();
	}
	
	
	@Override
	public String toString() {
		String result;
		// Names are rejoined with dots and indices wrapped in brackets; escapes are not restored,
		// so a name holding a dot prints without its backslash.
		if(allNodeList != null && !allNodeList.isEmpty()){
			StringBuilder builder = new StringBuilder();
			boolean isFirst = true;
			for (JPathNode node : allNodeList) {
				if(node.type == JPathNodeType.OBJECT){
					if(!isFirst){
						builder.append(".");
					}
					builder.append(node.toString());
				}else if(node.type == JPathNodeType.ARRAY){
					builder.append("[");
					builder.append(node.toString());
					builder.append("]");
				}
				if(isFirst){
					isFirst = false;
				}
			}
			result = builder.toString();
		}else{
			result = "<none>";
		}
		return result;
	}
	
	
	
	/**
	 * 把当前的解析状态转为空闲期
	 */
	protected void toNone(){
		currStatus = JNodeStatus.NONE;
	}
	
	protected void toObject(){
		currStatus = JNodeStatus.IN_OBJECT;
	} 
	
	protected void toArray(){
		currStatus = JNodeStatus.IN_ARRAY;
	}
	
	protected void toArrayOver(){
		currStatus = JNodeStatus.ARRAY_OVER;
	}
	
	
	/**
	 * 在空闲期时的解析
	 * @param c 当前字符
	 * @param isNormal true表示这个字符是普通的字符
	 */
	protected void stepNone(char c, boolean isNormal) throws Exception{
		// A path may begin with a name or with an index such as [0].a, but not with a dot or a
		// closing bracket.
		if(isNormal){
			saveCurrChar(c);
			toObject();
		}else{
			switch (c) {
			case '[':
				toArray();
				break;
			case '.':
				throw new Exception("start with .");
			default:
				throw new Exception("error char in start: " + c);
			}
		}
	}
	
	/**
	 * 在对象期时的解析
	 * @param c 当前字符
	 * @param isNormal true表示这个字符是普通的字符
	 */
	protected void stepObject(char c, boolean isNormal) throws Exception{
		if(isNormal){
			saveCurrChar(c);
		}else{
			switch (c) {
			case '.':
			case '[':
				String str = getSectionString();
				saveStringToObjectNode(str);
				clearSectionString();
				// After a dot the buffer is empty, so a second dot at once (a..b) or a dot
				// followed by [ makes saveStringToObjectNode throw on a null name.
				if(c == '.'){
					toObject();
				}else if(c == '['){
					toArray();
				}
				break;
			case ']':
			default:
				throw new Exception("error char in object: " + c);
			}
		}
	}
	
	/**
	 * 在数组期时的解析
	 * @param c 当前字符
	 * @param isNormal true表示这个字符是普通的字符
	 */
	protected void stepArray(char c, boolean isNormal) throws Exception{
		if(isNormal){
			saveCurrChar(c);
		}else{
			switch (c) {
			case ']':
				// An empty index [] leaves no buffered text and throws in saveStringToArrayNode.
				String str = getSectionString();
				saveStringToArrayNode(str);
				clearSectionString();
				toArrayOver();
				break;
			case '.':
				throw new Exception("array idx contains .");
			default:
				throw new Exception("error char in array: " + c);
			}
		}
	}
	
	/**
	 * 在数组后期时的解析
	 * @param c 当前字符
	 * @param isNormal true表示这个字符是普通的字符
	 */
	protected void stepArrayOver(char c, boolean isNormal) throws Exception{
		// After ] only a dot or another [ may follow, so a[0]b is rejected while a[0][1] is
		// accepted.
		if(isNormal){
			throw new Exception("error char in array over: " + c);
		}else{
			switch (c) {
			case '.':
				toObject();
				break;
			case '[':
				toArray();
				break;
			default:
				throw new Exception("error char in array over: " + c);
			}
		}
	}
	
	/**
	 * 收尾工作！
	 */
	protected void stepOver() throws Exception{
		// Only a pending name needs flushing; an index was already saved at its closing bracket. A
		// trailing dot leaves no text and throws here, and so does an index left unclosed.
		if(currStatus == JNodeStatus.IN_OBJECT){
			String str = getSectionString();
			saveStringToObjectNode(str);
			clearSectionString();
		}else if(currStatus == JNodeStatus.IN_ARRAY){
			throw new Exception("array idx not closed");
		}
	}
	
	/**
	 * 把当前字符保存入缓存器中
	 * @param c 保存当前字符
	 */
	protected void saveCurrChar(char c){
		// Created lazily and reset to null on each flush, so getSectionString returns null when
		// nothing was buffered since the last flush.
		if(builder == null){
			builder = new StringBuilder();
		}
		builder.append(c);
	}
	
	/**
	 * 获取到当前缓存区中的缓存
	 * @return 没有缓存返回null
	 */
	protected String getSectionString(){
		String str;
		if(builder != null){
			str = builder.toString();
		}else{
			str = null;
		}
		return str;
	}
	
	/**
	 * 清除当前的缓存区
	 */
	protected void clearSectionString(){
		if(builder != null){
			builder = null;
		}
	}
	
	/**
	 * 判断当前字符是否是一个普通字符
	 * @param c 判断的字符
	 * @return true表示是普通字符
	 */
	protected boolean isNormalChar(char c, boolean isChangeMean){
		boolean result;
		if(isChangeMean){
			result = true;
		}else{
			// Only these three characters are structural; any other, spaces included, belongs to a
			// name or index.
			if(c == '[' || c == ']' || c == '.'){
				result = false;
			}else{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 把普通字符保存为对象
	 * @param objString 要保存的字符
	 */
	protected void saveStringToObjectNode(String objString) throws Exception{
		if(objString == null){
			throw new Exception("save obj str is null");
		}else if(objString.isEmpty()){
			throw new Exception("save obj str is \"\"");
		}
		JPathNode node = new JPathNode();
		node.type = JPathNodeType.OBJECT;
		node.name = objString;
		allNodeList.add(node);		
	}
	
	/**
	 * 把普通字符保存为数组下标
	 * @param arrIdxString 要保存的字符
	 */
	protected void saveStringToArrayNode(String arrIdxString) throws Exception{
		if(arrIdxString == null){
			throw new Exception("save array idx str is null");
		}
		try {
			// parseInt accepts a sign, so [-1] is kept as -1, while spaces or letters throw; that
			// exception is replaced with one naming the offending text.
			int idx = Integer.parseInt(arrIdxString);
			JPathNode node = new JPathNode();
			node.type = JPathNodeType.ARRAY;
			node.idx = idx;
			allNodeList.add(node);
		} catch (Exception e) {
			throw new Exception("save array idx str is not number: " + arrIdxString);
		}
		
	}
	

}
