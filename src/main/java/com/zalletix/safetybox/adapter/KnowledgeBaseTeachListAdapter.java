/*
 * Binds knowledge-base teaching entries to rows of the shared common list item layout, showing a
 * thumbnail, title, optional subtitle and publish time. setInfos must run first: it stores the
 * data list and creates the ImageLoader that getView uses, so getView before it would find
 * imageLoader null.
 */
package com.zalletix.safetybox.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.KnowledgeBaseTeachListData;
import com.zalletix.safetybox.imageload.BaseViewHolder;
import com.zalletix.safetybox.imageload.ImageLoader;

import java.util.List;

public class KnowledgeBaseTeachListAdapter extends BaseAdapter{
	protected List<KnowledgeBaseTeachListData> datas;
	
	public ImageLoader imageLoader;
	
	public void setInfos(List<KnowledgeBaseTeachListData> pDatas, Activity activity){
		datas  = pDatas;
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
	public KnowledgeBaseTeachListData getItem(int position) {
		// Positions at or past the end give null, and getView dereferences the result, so it must
		// only be called for positions below getCount().
		return (datas != null && position < datas.size()) ? 
				datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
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
		KnowledgeBaseTeachListData data = getItem(position);
		// Only an exact empty string hides the image; visibility is set in both branches because
		// the row may be a recycled view.
		if (!"".equals(data.getThumnail())) {
			image.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(data.getThumnail(), image);
		} else {
			image.setVisibility(View.GONE);
		}
		title.setText(data.getTitle());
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
