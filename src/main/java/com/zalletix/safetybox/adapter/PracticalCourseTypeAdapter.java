/*
 * Fills grid cells of the common grid item layout with a practical course type's name and image.
 * setInfos stores the types and creates the ImageLoader used for the cell images; getInfos hands
 * back that same list.
 */
package com.zalletix.safetybox.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.PracticalCourseTypeData;
import com.zalletix.safetybox.imageload.BaseViewHolder;
import com.zalletix.safetybox.imageload.ImageLoader;

import java.util.List;

public class PracticalCourseTypeAdapter extends BaseAdapter{
	protected List<PracticalCourseTypeData> datas;
	public ImageLoader imageLoader;
	
	public void setInfos(List<PracticalCourseTypeData> pDatas, Activity activity){
		datas = pDatas;
		imageLoader = new ImageLoader(activity,R.drawable.common_transparent);
	}
	
	public List<PracticalCourseTypeData> getInfos(){
		return datas;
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
	public PracticalCourseTypeData getItem(int position) {
		// Out-of-range positions yield null, which getView does not check, so calls must stay
		// below getCount().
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
			// A new cell is inflated only when the grid has no view to recycle.
			vi = View.inflate(parent.getContext(), R.layout.common_gridview_item, null);
		}
		
		PracticalCourseTypeData data = getItem(position);
		TextView name = (TextView) BaseViewHolder.get(vi, R.id.common_gridview_item_title);
		name.setText(data.getName());
		ImageView image = (ImageView)BaseViewHolder.get(vi, R.id.common_gridview_item_image);
		// An empty image string hides the image view; any other value, including null, is handed
		// to the loader.
		if (!"".equals(data.getImage())) {
			image.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(data.getImage(), image);
		} else {
			image.setVisibility(View.GONE);
		}
		return vi;
	}

}
