/*
 * Binds practical course entries to rows of the shared common list item layout, with thumbnail,
 * title, optional subtitle and publish time, using the same row logic as the knowledge-base
 * teaching list. setInfos must be called before the list draws, since it stores the data and
 * creates the ImageLoader that getView relies on.
 */
package com.zalletix.safetybox.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.PracticalCourseListData;
import com.zalletix.safetybox.imageload.BaseViewHolder;
import com.zalletix.safetybox.imageload.ImageLoader;

import java.util.List;

public class PracticalCourseListAdapter extends BaseAdapter{
	protected List<PracticalCourseListData> datas;
	public ImageLoader imageLoader;
	
	public void setInfos(List<PracticalCourseListData> pData, Activity activity){
		datas = pData;
		imageLoader = new ImageLoader(activity, R.drawable.common_transparent);
	}
	
	/**
	 * 获取列表的条数
	 */
	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}
	
	/**
	 * 获取指定位置的数据
	 */
	@Override
	public PracticalCourseListData getItem(int position) {
		// Returns null past the end of the list; getView assumes a non-null item.
		return (datas != null && position < datas.size()) ? 
				datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		
		if(convertView == null){
			vi = View.inflate(parent.getContext(), R.layout.common_listview_item, null);
		}
		
		TextView title = (TextView) BaseViewHolder.get(vi, R.id.common_listview_item_title);
		TextView subTitle = (TextView) BaseViewHolder.get(vi, R.id.common_listview_item_info);
		TextView time = (TextView) BaseViewHolder.get(vi, R.id.common_listview_item_time);
		ImageView image = (ImageView)BaseViewHolder.get(vi, R.id.common_listview_item_image);
		PracticalCourseListData data = getItem(position);
		// A null thumbnail is not equal to the empty string, so it takes the display branch.
		if (!"".equals(data.getThumnail())) {
			image.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(data.getThumnail(), image);
		} else {
			image.setVisibility(View.GONE);
		}
		title.setText(data.getTitle());
		// Both branches set visibility because the row may be a recycled view.
		if ("".equals(data.getSubTitle())) {
			subTitle.setVisibility(View.GONE);
		} else {
			subTitle.setVisibility(View.VISIBLE);
			subTitle.setText(data.getSubTitle());
		}
		time.setText(data.getPublishTime());
		return vi;
	}

}
