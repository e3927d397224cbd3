/*
 * Binds comment records to rows showing the author's head image, name, creation time and text.
 * setInfos stores the activity and data and obtains the LayoutInflater that getView needs, so it
 * must run before the list is drawn; head images come from the head image loader held by the
 * ApplicationData singleton rather than from a loader owned here.
 */
package com.zalletix.safetybox.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.SafeCommunityCommentData;
import com.zalletix.safetybox.imageload.BaseViewHolder;
import com.zalletix.safetybox.view.CircleImageView;

import java.util.List;

public class SafeCommunityCommentListViewAdatper extends BaseAdapter{
	/**
	 * Static, so all instances share one inflater and each setInfos call replaces it.
	 */
	private static LayoutInflater inflater = null;
	protected Activity activity;
	protected List<SafeCommunityCommentData> datas;
	
	public void setInfos(Activity pActivity, List<SafeCommunityCommentData> pDatas){
		activity = pActivity;
		datas = pDatas;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public SafeCommunityCommentData getItem(int position) {
		return (datas != null && position < datas.size()) ? 
				datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		
		if(convertView == null){
			// Inflating with a null parent is what the InflateParams suppression covers.
			vi = inflater.inflate(R.layout.safe_community_comment_listview_item, null);
		}
		SafeCommunityCommentData data = getItem(position);
		CircleImageView head = (CircleImageView) BaseViewHolder.get(vi, R.id.safe_community_comment_listviwe_item_head);
		// An empty head string sets the default portrait explicitly, so a recycled row doesn't
		// keep another author's picture.
		if (!"".equals(data.getHead())) {
			ApplicationData.getInstance().getHeadImageLoader().DisplayImage(data.getHead(), head);
		} else {
			head.setImageResource(R.drawable.common_head_portrait_ouside);
		}
		TextView name = (TextView) BaseViewHolder.get(vi, R.id.safe_community_comment_listviwe_item_name);
		name.setText(data.getChildName());
		TextView time = (TextView) BaseViewHolder.get(vi, R.id.safe_community_comment_listviwe_item_time);
		time.setText(data.getCreateTime());
		TextView info = (TextView) BaseViewHolder.get(vi, R.id.safe_community_comment_listviwe_item_context);
		info.setText(data.getContent());
		return vi;
	}

	/**
	 * BaseAdapter's observable rejects a null observer with an IllegalArgumentException; skipping
	 * null here avoids that throw.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
		super.unregisterDataSetObserver(observer);
		}
	}
}
