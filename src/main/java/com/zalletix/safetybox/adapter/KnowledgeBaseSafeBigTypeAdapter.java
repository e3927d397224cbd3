/*
 * Fills a grid with large safety knowledge categories, each cell showing a type description and an
 * optional image. Cells are recycled through convertView and refilled on every call. setInfos
 * creates the image loader, so it must run before the grid first asks for a view.
 */
package com.zalletix.safetybox.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.KnowledgeBaseSafeBigTypeData;
import com.zalletix.safetybox.imageload.BaseViewHolder;
import com.zalletix.safetybox.imageload.ImageLoader;

import java.util.List;

public class KnowledgeBaseSafeBigTypeAdapter extends BaseAdapter {

	protected List<KnowledgeBaseSafeBigTypeData> datas;
	public ImageLoader imageLoader;

	public void setInfos(List<KnowledgeBaseSafeBigTypeData> datas,final Activity activity){
		this.datas = datas;
		
		imageLoader = new ImageLoader(activity,R.drawable.common_transparent);
	}
	
	public List<KnowledgeBaseSafeBigTypeData> getInfos(){
		return this.datas;
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public KnowledgeBaseSafeBigTypeData getItem(int position) {
		return (datas != null && position < datas.size()) ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Starts from the recycled cell; common_gridview_item is inflated only when there is none.
		View vi = convertView;

		if (convertView == null){
			vi = View.inflate(parent.getContext(), R.layout.common_gridview_item, null);
		}
		
		KnowledgeBaseSafeBigTypeData data = getItem(position);
		
		TextView name = BaseViewHolder.get(vi, R.id.common_gridview_item_title);
		name.setText(data.getTypeDesc());
		
		ImageView image = BaseViewHolder.get(vi, R.id.common_gridview_item_image);
		// An empty image string hides the image view; any other value shows it and passes the
		// string to the loader. Both branches set visibility because a recycled cell keeps its old
		// state.
		if(!"".equals(data.getImage())){
			image.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(data.getImage(), image);
		}else{
			image.setVisibility(View.GONE);
		}

		return vi;
	}
}
