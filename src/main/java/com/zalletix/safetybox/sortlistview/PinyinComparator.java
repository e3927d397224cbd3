package com.zalletix.safetybox.sortlistview;

import com.zalletix.safetybox.data.SchoolOptionData;

import java.util.Comparator;

/**
 * 按首字母排序，"#" 排在 A-Z 之后。
 */
public class PinyinComparator implements Comparator<SchoolOptionData> {

	@Override
	public int compare(SchoolOptionData o1, SchoolOptionData o2) {
		String a = o1.getSortLetters();
		String b = o2.getSortLetters();
		if (a.equals(b)) {
			return 0;
		}
		if ("#".equals(a)) {
			return 1;
		}
		if ("#".equals(b)) {
			return -1;
		}
		return a.compareTo(b);
	}
}
