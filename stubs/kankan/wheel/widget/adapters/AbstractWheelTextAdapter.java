// Stand-in for the kankan Android wheel widget's AbstractWheelTextAdapter.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 每项加载itemResource布局，把getItemText放进id为itemTextResource的TextView
 * （NO_RESOURCE时布局本身就是TextView）
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	public static final int NO_RESOURCE = 0;

	private LayoutInflater mInflater;
	private int mItemResource, mItemTextResource;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		mInflater = LayoutInflater.from(context);
		mItemResource = itemResource;
		mItemTextResource = itemTextResource;
	}

	public void setItemTextResource(int itemTextResource) {
		mItemTextResource = itemTextResource;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = convertView != null ? convertView : mInflater.inflate(mItemResource, parent, false);
		// A missing text view throws here; kankan's adapter skips the text when it finds none.
		TextView text = (TextView) (mItemTextResource == NO_RESOURCE ? view : view.findViewById(mItemTextResource));
		text.setText(getItemText(index));
		return view;
	}

	protected abstract CharSequence getItemText(int index);
}
