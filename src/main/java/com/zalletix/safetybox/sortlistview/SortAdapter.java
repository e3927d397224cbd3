package com.zalletix.safetybox.sortlistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.SchoolOptionData;
import com.zalletix.safetybox.imageload.BaseViewHolder;

import java.util.List;

/**
 * 学校列表：每个首字母的第一行显示字母分组标题。
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

	private List<SchoolOptionData> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<SchoolOptionData> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/** 换成过滤后的列表并刷新 */
	public void updateListView(List<SchoolOptionData> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = View.inflate(mContext, R.layout.item, null);
		}
		SchoolOptionData data = list.get(position);
		TextView catalog = BaseViewHolder.get(view, R.id.catalog);
		TextView title = BaseViewHolder.get(view, R.id.title);
		if (position == getPositionForSection(getSectionForPosition(position))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(data.getSortLetters());
		} else {
			catalog.setVisibility(View.GONE);
		}
		title.setText(data.getName());
		return view;
	}

	/** 该行首字母的 char 值 */
	@Override
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/** 首字母为 section 的第一行，没有则 -1 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
