/*
 * Lists safety knowledge articles with a thumbnail, title, subtitle and publish time. Rows are
 * recycled through convertView, and each field is rewritten on every call so no value carries over
 * from the item the row showed before. setInfos creates the thumbnail loader and must be called
 * before the list draws.
 */
package com.zalletix.safetybox.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.KnowledgeBaseSafeListData;
import com.zalletix.safetybox.imageload.BaseViewHolder;
import com.zalletix.safetybox.imageload.ImageLoader;

import java.util.List;

public class KnowledgeBaseSafeListAdapter extends BaseAdapter {

	protected List<KnowledgeBaseSafeListData> datas;
	public ImageLoader imageLoader;

	public void setInfos(List<KnowledgeBaseSafeListData> datas,final Activity activity){
		this.datas = datas;
		
		imageLoader = new ImageLoader(activity, R.drawable.common_transparent);
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public KnowledgeBaseSafeListData getItem(int position) {
		return (datas != null && position < datas.size()) ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when there is one; common_listview_item is inflated only
		// otherwise.
		View vi = convertView;

		if (convertView == null){
			vi = View.inflate(parent.getContext(), R.layout.common_listview_item, null);
		}

        KnowledgeBaseSafeListData data = getItem(position);
        
        TextView title = BaseViewHolder.get(vi,R.id.common_listview_item_title);
        TextView subTitle = BaseViewHolder.get(vi,R.id.common_listview_item_info);
        TextView time = BaseViewHolder.get(vi,R.id.common_listview_item_time);
        ImageView image = BaseViewHolder.get(vi,R.id.common_listview_item_image);
        
        // An empty thumbnail string hides the image view; otherwise the view is shown and the
        // loader is given the string.
        if(!"".equals(data.getThumnail())){
			image.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(data.getThumnail(), image);
		}else{
			image.setVisibility(View.GONE);
		}
        
		title.setText(data.getTitle());
		
		// An empty subtitle removes its line with GONE rather than leaving a blank line; a
		// non-empty one is made visible again, since a recycled row may have hidden it.
		if("".equals(data.getSubTitle())){
			subTitle.setVisibility(View.GONE);
		}else{
			subTitle.setVisibility(View.VISIBLE);
			subTitle.setText(data.getSubTitle());
		}
		
		time.setText(data.getPublishTime());
		
		return vi;
	}
}
