/*
 * Lists fast-play items with title, optional subtitle, time and a read or unread marker. The first
 * inflation looks up the four child views and stores them in a ViewHolder set as the row's tag.
 * Recycled rows take the holder back from the tag instead of searching again. setInfos must supply
 * the list before rows are drawn.
 */
package com.zalletix.safetybox.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.FastPlayData;

import java.util.List;

public class FastPlayAdapter extends BaseAdapter {

	protected Activity activity;
	protected List<FastPlayData> datas;

	public void setInfos(Activity activity, List<FastPlayData> datas) {
		this.activity = activity;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public FastPlayData getItem(int position) {
		return (datas != null && position < datas.size()) ? datas.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(),
					R.layout.common_listview_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.common_listview_item_title);
			holder.subTitle = (TextView) convertView
					.findViewById(R.id.common_listview_item_info);
			holder.time = (TextView) convertView
					.findViewById(R.id.common_listview_item_time);
			holder.readImage = (ImageView) convertView
					.findViewById(R.id.common_listview_item_image_read);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// When getItem returns null, the row is returned without being refilled and keeps whatever
		// content it last showed.
		if (holder != null) {
			FastPlayData data = getItem(position);
			if (data != null) {
				holder.title.setText(data.getTitle());
				if ("".equals(data.getSubTitle())) {
					holder.subTitle.setVisibility(View.GONE);
				} else {
					holder.subTitle.setVisibility(View.VISIBLE);
					holder.subTitle.setText(data.getSubTitle());
				}
				holder.time.setText(data.getTime());
				// Only a read status of exactly 1 shows the read icon; any other value, such as 0
				// or 2, shows the unread icon.
				holder.readImage.setVisibility(View.VISIBLE);
				if (1 == data.getReadStatus()) {
					holder.readImage
							.setImageResource(R.drawable.fastplay_icon_read);
				} else {
					holder.readImage
							.setImageResource(R.drawable.fastplay_icon_unread);
				}
			}
		}
		return convertView;
	}

	/**
	 * Caches the four child views of one row so recycling skips findViewById.
	 */
	public final class ViewHolder { // 记录每个Item的布局控件，优化ListView一部分
		public TextView title;
		public TextView subTitle;
		public TextView time;
		public ImageView readImage;
	}
}
