/*
 * Binds a list of ChildrenData to rows that show each child's head image and name, with the delete
 * icon always shown. setInfos stores the given list by reference, and getCount and getItem read
 * that list on every call, so it should be set before the list view asks for rows. getView
 * inflates a row only when none is recycled.
 */
package com.zalletix.safetybox.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.ChildrenData;
import com.zalletix.safetybox.view.CircleImageView;

import java.util.List;

public class UserMembersEditListViewAdapter extends BaseAdapter {
	protected List<ChildrenData> datas;

	public void setInfos(List<ChildrenData> datas) {
		this.datas = datas;
	}

	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	public ChildrenData getItem(int position) {
		return datas != null && position < datas.size() ? datas.get(position) : null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = View.inflate(parent.getContext(), R.layout.user_members_manager_listview_item, null);
		}

		ChildrenData data = getItem(position);
		RelativeLayout parentLayou = (RelativeLayout) vi.findViewById(R.id.user_members_manager_listview_item_layout);
		// The row layout is shared with the manager adapter, which can hide this section, so here
		// it is always made visible.
		parentLayou.setVisibility(View.VISIBLE);
		ImageView dele = (ImageView) vi.findViewById(R.id.user_members_manager_listview_item_dele);
		dele.setVisibility(View.VISIBLE);

		CircleImageView head = (CircleImageView) vi.findViewById(R.id.user_members_manager_listview_item_head);
		// An empty head URL falls back to the default portrait, and only a non-empty value goes to
		// the shared loader.
		if (!"".equals(data.getHeadImage())) {
			ApplicationData.getInstance().getHeadImageLoader().DisplayImage(data.getHeadImage(), head);
		} else
			head.setImageResource(R.drawable.common_head_portrait_ouside);

		TextView name = (TextView) vi.findViewById(R.id.user_members_manager_listview_item_name);
		name.setText(data.getChildName());

		return vi;
	}
}
