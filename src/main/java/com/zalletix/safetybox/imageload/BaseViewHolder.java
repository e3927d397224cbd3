/*
 * The first get on a row installs the cache; later calls for the same id skip findViewById.
 */
package com.zalletix.safetybox.imageload;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的控件缓存：findViewById 的结果按 id 存在行视图 tag 里的 SparseArray 中。
 */
public class BaseViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The row's tag must be null or this SparseArray; any other tag fails the cast.
		SparseArray<View> holder = (SparseArray<View>) view.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
