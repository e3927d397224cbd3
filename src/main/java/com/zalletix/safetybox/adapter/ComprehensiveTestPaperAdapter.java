/*
 * Shows each comprehensive test paper as a one-line text row, using the exam description as the
 * row title. Rows are built once per position and kept in a position-keyed cache, so the list's
 * recycled view is never used and every row stays alive for the adapter's lifetime.
 */
package com.zalletix.safetybox.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.ComprehensiveTestPaperData;

import java.util.List;

public class ComprehensiveTestPaperAdapter extends BaseAdapter {

	protected List<ComprehensiveTestPaperData> datas;
	/**
	 * Holds the built row for each position; entries are never removed, so a row keeps the text it
	 * was built with even after setInfos supplies a new list.
	 */
	private SparseArray<View> viewMap = new SparseArray<View>();

	/**
	 * 功能描述 ： 设置列表数据
	 * @param		datas ：列表数据
	 */
	public void setInfos(List<ComprehensiveTestPaperData> datas){
		this.datas = datas;
	}
	
	/**
	 * 功能描述 ： 获取列表数据
	 * @return	返回列表数据
	 */
	public List<ComprehensiveTestPaperData> getInfos(){
		return this.datas;
	}
	
	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public ComprehensiveTestPaperData getItem(int position) {
		return (datas != null && position < datas.size()) ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = viewMap.get(position);
        if (vi == null) {
        	vi = View.inflate(parent.getContext(), R.layout.common_listview_item_unpic, null);
        	
        	TextView textView = (TextView)vi.findViewById(R.id.common_listview_item_unpic_title);
        	ComprehensiveTestPaperData data = getItem(position);
        	textView.setText(data.getExamDesc());
            
            viewMap.put(position, vi);	
        }
		return vi;
	}
}
