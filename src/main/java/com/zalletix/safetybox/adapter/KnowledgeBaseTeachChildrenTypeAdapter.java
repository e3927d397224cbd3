/*
 * Fills a grid with teach-children category cells that show only an image, scaled to a third of
 * the screen width. setInfos stores the list, takes an ImageLoader supplied by the caller, and
 * computes that width once from the activity's display metrics. Each getView call recycles the
 * cell, hides the title, starts the image load and installs a listener on the loader. The listener
 * resizes the view when a bitmap finishes.
 */
package com.zalletix.safetybox.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.KnowledgeBaseTeachChildrenTypeData;
import com.zalletix.safetybox.imageload.BaseViewHolder;
import com.zalletix.safetybox.imageload.ImageLoader;

import java.util.List;

public class KnowledgeBaseTeachChildrenTypeAdapter extends BaseAdapter {

	protected List<KnowledgeBaseTeachChildrenTypeData> datas;
	public ImageLoader imageLoader;
	
	/**
	 * Target image width in pixels, a third of the screen width; it stays 0 until setInfos runs.
	 */
	protected int max = 0;

	public void setInfos(List<KnowledgeBaseTeachChildrenTypeData> datas,ImageLoader imageLoader,final Activity activity){
		this.datas = datas;
		this.imageLoader = imageLoader;
		
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		max = dm.widthPixels/3;
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public KnowledgeBaseTeachChildrenTypeData getItem(int position) {
		return (datas != null && position < datas.size()) ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		if (convertView == null){
			vi = View.inflate(parent.getContext(), R.layout.common_gridview_item2, null);
			// Padding is applied only on inflation; recycled cells already carry it.
			vi.setPadding(10, 10, 10, 10);
		}

		KnowledgeBaseTeachChildrenTypeData data = getItem(position);

		TextView textView = BaseViewHolder.get(vi,R.id.common_gridview_item_title2);
		textView.setVisibility(View.GONE);
		ImageView imageView = BaseViewHolder.get(vi, R.id.common_gridview_item_image2);
		imageView.setVisibility(View.VISIBLE);
		imageLoader.DisplayImage(data.getImage(), imageView);
		
		// The listener keeps the bitmap's aspect ratio at the fixed width. With max 360, a 300×450
		// bitmap becomes 360 wide and 360×450/300 = 540 high.
		imageLoader.setImageLoaderLinstener(new ImageLoader.ImageLoaderLinstener() {

							@Override
							public void loaderFinish(ImageView imageView, Bitmap bitmap) {

								float height = bitmap.getHeight();
								float width = bitmap.getWidth();

								RelativeLayout.LayoutParams para;
								para = (RelativeLayout.LayoutParams) imageView
										.getLayoutParams();
								
								para.width = max;
								
								para.height = (int) (max*height / width);

								imageView.setLayoutParams(para);
							}
		});

		return vi;
	}
	
	// 只注销非空的观察者
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	    // The framework's observable throws on a null observer, so a null is ignored here instead.
	    if (observer != null) {
	        super.unregisterDataSetObserver(observer);
	    }
	}
}
