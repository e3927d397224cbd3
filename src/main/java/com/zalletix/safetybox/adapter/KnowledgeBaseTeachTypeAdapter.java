/*
 * Builds a two-level menu of teaching categories: each list row shows a big type's description
 * above a grid of its child types, and tapping a child opens KnowledgeBaseTeachListActivity for
 * that child. setInfos supplies the activity, the data and one ImageLoader that every child grid
 * on every row shares.
 */
package com.zalletix.safetybox.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalletix.safetybox.KnowledgeBaseTeachListActivity;
import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.KnowledgeBaseTeachChildrenTypeData;
import com.zalletix.safetybox.data.KnowledgeBaseTeachTypeData;
import com.zalletix.safetybox.imageload.BaseViewHolder;
import com.zalletix.safetybox.imageload.ImageLoader;
import com.zalletix.safetybox.view.GridViewForListView;

import java.util.List;

public class KnowledgeBaseTeachTypeAdapter extends BaseAdapter {
	protected List<KnowledgeBaseTeachTypeData> datas;
	protected Activity activity;
	public ImageLoader imageLaLoader;

	public KnowledgeBaseTeachTypeAdapter() {
	}

	public void setInfos(Activity pActivity,
			List<KnowledgeBaseTeachTypeData> pDatas) {
		activity = pActivity;
		datas = pDatas;
		imageLaLoader = new ImageLoader(activity,
				R.drawable.common_transparent);
	}

	/**
	 * Returns the same list reference that setInfos stored.
	 */
	public List<KnowledgeBaseTeachTypeData> getInfos() {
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
	public KnowledgeBaseTeachTypeData getItem(int position) {
		return (datas != null && position < datas.size()) ? datas.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		if (convertView == null) {
			vi = View.inflate(parent.getContext(),
					R.layout.knowledge_base_teach_listview_item, null);
		}

		KnowledgeBaseTeachTypeData data = getItem(position);

		TextView title = (TextView) BaseViewHolder.get(vi,
				R.id.knowledge_base_teach_listview_item_title);
		title.setText(data.getBigTypeDesc());

		GridViewForListView context = (GridViewForListView) BaseViewHolder.get(
				vi, R.id.knowledge_base_teach_listview_item_context);
		context.setFocusable(true);
		// A fresh child adapter is built on every bind, so a recycled row never keeps the previous
		// category's children.
		KnowledgeBaseTeachChildrenTypeAdapter adapter = new KnowledgeBaseTeachChildrenTypeAdapter();
		adapter.setInfos(data.getChildren(), imageLaLoader, activity);
		context.setAdapter(adapter);
		// The listener is replaced on each bind for the same reason; it reads the tapped child
		// from the grid's own adapter, not from this adapter's data.
		context.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int itemPosition,
					long itemId) {
				KnowledgeBaseTeachChildrenTypeData data = (KnowledgeBaseTeachChildrenTypeData) adapterView
						.getItemAtPosition(itemPosition);
				// A null item from the grid starts nothing.
				if (null != data) {
					Intent intent = new Intent();
					intent.setClass(activity,
							KnowledgeBaseTeachListActivity.class);
					// The extras are keyed by these exact strings, spelled as written; the child's
					// description goes in as the list title and its small type id as the type.
					intent.putExtra("knowlege_base_teach_list_title",
							data.getTypeDesc());
					intent.putExtra("knowlege_base_teach_list_type",
							data.getSmallTypeID());

					activity.startActivity(intent);
				}
			}

		});

		return vi;
	}

}
