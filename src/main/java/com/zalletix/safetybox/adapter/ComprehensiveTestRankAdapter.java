/*
 * Builds the ranking list for a comprehensive test, one row per entry with name, avatar, school
 * and score. The top three ranks get a medal image and a rank-specific name colour, while every
 * other rank shows its number as text. Rows are cached by position and built only once. setInfos
 * must run before any row is drawn, because the colours are read through the stored activity.
 */
package com.zalletix.safetybox.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.ComrehensiveTestRankData;
import com.zalletix.safetybox.view.CircleImageView;

import java.util.List;

public class ComprehensiveTestRankAdapter extends BaseAdapter {

	protected List<ComrehensiveTestRankData> datas;
	protected Activity activity;

	/**
	 * Position-to-row cache; a cached row is returned as is, so later changes to the data list do
	 * not reach rows already built.
	 */
	private SparseArray<View> viewMap = new SparseArray<View>();

	/**
	 * 功能描述 ： 设置列表数据
	 * @param		datas ：列表数据
	 */
	public void setInfos(List<ComrehensiveTestRankData> datas,final Activity activity){
		this.datas = datas;
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public ComrehensiveTestRankData getItem(int position) {
		return (datas != null && position < datas.size()) ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled convertView is never used; a position is inflated and filled only on its
		// first request.
		View vi = viewMap.get(position);
        if (vi == null) {
        	vi = View.inflate(parent.getContext(), R.layout.test_comprehensive_rank_listview_item, null);
        	ComrehensiveTestRankData data = getItem(position);
        	
        	ImageView rankImage = (ImageView)vi.findViewById(R.id.test_comprehensive_rank_image);
        	TextView rankNum = (TextView)vi.findViewById(R.id.test_comprehensive_rank_text);
        	
        	TextView name = (TextView)vi.findViewById(R.id.test_comprehensive_rank_username);
        	name.setText(data.getChildName());
        	
        	// Rank is compared as a string, so only the exact texts "1", "2" and "3" pick a medal;
        	// a value such as "01" goes to the numeric text branch.
        	if("1".equals(data.getRankNum())){
        		rankImage.setVisibility(View.VISIBLE);
        		rankImage.setImageResource(R.drawable.test_result_ranking_first);
        		name.setTextColor(activity.getResources().getColor(R.color.test_result_rank1));
        	}else if("2".equals(data.getRankNum())){
        		rankImage.setVisibility(View.VISIBLE);
        		rankImage.setImageResource(R.drawable.test_result_ranking_second);
        		name.setTextColor(activity.getResources().getColor(R.color.test_result_rank2));
        	}else if("3".equals(data.getRankNum())){
        		rankImage.setVisibility(View.VISIBLE);
        		rankImage.setImageResource(R.drawable.test_result_ranking_third);
        		name.setTextColor(activity.getResources().getColor(R.color.test_result_rank3));
        	}else{
        		rankNum.setVisibility(View.VISIBLE);
        		rankNum.setText(data.getRankNum());
        		name.setTextColor(activity.getResources().getColor(R.color.test_result_rank));
        	}
        	
        	CircleImageView head = (CircleImageView)vi.findViewById(R.id.test_comprehensive_rank_head);
    		// An empty head string selects the bundled default portrait; any other value is handed
    		// to the app-wide head image loader held by ApplicationData.
    		if("".equals(data.getHead())){
    			head.setImageResource(R.drawable.common_head_portrait_ouside);
    		}else{
    			ApplicationData.getInstance().getHeadImageLoader().DisplayImage(data.getHead(), head);
    		}
        	
        	TextView addrs = (TextView)vi.findViewById(R.id.test_comprehensive_rank_addrs);
        	addrs.setText(data.getSchoolName());
        	
        	TextView score = (TextView)vi.findViewById(R.id.test_comprehensive_rank_score);
        	// The score is shown with the 分 unit appended, so a score of 95 reads as 95分.
        	score.setText(data.getScore()+"分");
            
            viewMap.put(position, vi);	
        }
		return vi;
	}
}
