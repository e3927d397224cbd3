/*
 * Binds ChildrenData to rows that are either an add placeholder or a member entry with head image,
 * name and selection mark. setInfos stores the list by reference, and getItem returns null for
 * positions at or past its end. getView inflates a row only when none is recycled, looks up its
 * five views through BaseViewHolder, then picks the variant from the child's ID.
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
import com.zalletix.safetybox.imageload.BaseViewHolder;
import com.zalletix.safetybox.view.CircleImageView;

import java.util.List;

public class UserMembersManagerListViewAdapter extends BaseAdapter {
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

		RelativeLayout addLayou = (RelativeLayout) BaseViewHolder.get(vi, R.id.user_members_manager_listview_item_add_layout);
		RelativeLayout showLayou = (RelativeLayout) BaseViewHolder.get(vi, R.id.user_members_manager_listview_item_layout);
		CircleImageView head = (CircleImageView) BaseViewHolder.get(vi, R.id.user_members_manager_listview_item_head);
		TextView name = (TextView) BaseViewHolder.get(vi, R.id.user_members_manager_listview_item_name);
		ImageView select = (ImageView) BaseViewHolder.get(vi, R.id.user_members_manager_listview_item_choose);

		ChildrenData data = getItem(position);

		// A child ID of 0 marks the placeholder: an entry with ID 0 shows only the add layout,
		// while an entry with ID 7 shows head, name and mark.
		if (data.getChildID() == 0) {
			addLayou.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the hidden layout's space in the row.
			showLayou.setVisibility(View.INVISIBLE);
		} else {
			showLayou.setVisibility(View.VISIBLE);
			addLayou.setVisibility(View.INVISIBLE);

			if (!"".equals(data.getHeadImage())) {
				ApplicationData.getInstance().getHeadImageLoader().DisplayImage(data.getHeadImage(), head);
			} else
				head.setImageResource(R.drawable.common_head_portrait_ouside);

			name.setText(data.getChildName());
			// Both branches set visibility because a recycled row may still carry the previous
			// child's mark.
			if (data.isCurrentSelect())
				select.setVisibility(View.VISIBLE);
			else
				select.setVisibility(View.INVISIBLE);
		}

		return vi;
	}

	public final class ViewHolder {
		public RelativeLayout addLayou;
		public RelativeLayout showLayou;
		public CircleImageView head;
		public TextView name;
		public ImageView select;

	}
}
