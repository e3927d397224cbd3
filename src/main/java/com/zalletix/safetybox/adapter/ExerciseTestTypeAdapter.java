/*
 * Lists exercise test categories as text rows with an optional icon. It reuses the list's
 * convertView, so every call must set all fields again. The icon loader is created in setInfos,
 * which must run before the first row is drawn.
 */
package com.zalletix.safetybox.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.ExerciseTestTypeData;
import com.zalletix.safetybox.imageload.BaseViewHolder;
import com.zalletix.safetybox.imageload.ImageLoader;

import java.util.List;

public class ExerciseTestTypeAdapter extends BaseAdapter {

	protected List<ExerciseTestTypeData> datas;
	public ImageLoader imageLoader;

	public void setInfos(List<ExerciseTestTypeData> datas,final Activity activity){
		this.datas = datas;
		
		imageLoader = new ImageLoader(activity, R.drawable.common_transparent);
	}
	
	public List<ExerciseTestTypeData> getInfos(){
		return datas;
	}
	
	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public ExerciseTestTypeData getItem(int position) {
		return (datas != null && position < datas.size()) ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// A new row is inflated only when the list has none to recycle; otherwise the old row is
		// refilled below.
		if (convertView == null){
			vi = View.inflate(parent.getContext(), R.layout.common_listview_item_unpic, null);
		}

        ExerciseTestTypeData data = getItem(position);
        
        TextView name = BaseViewHolder.get(vi, R.id.common_listview_item_unpic_title);
        name.setText(data.getName());
        
        ImageView image = BaseViewHolder.get(vi, R.id.common_listview_item_unpic_title_image);
        // Both branches set visibility explicitly because a recycled row may still show the
        // previous item's icon state.
        if(!"".equals(data.getImage())){
			image.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(data.getImage(), image);
		}else{
			image.setVisibility(View.GONE);
		}
        
		return vi;
	}
}
