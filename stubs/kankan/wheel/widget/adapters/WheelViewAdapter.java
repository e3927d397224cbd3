// Stand-in for the kankan Android wheel widget's WheelViewAdapter.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lacks the library's empty-item and data-observer methods.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	/** 第index项的View，超出范围返回null */
	View getItem(int index, View convertView, ViewGroup parent);
}
