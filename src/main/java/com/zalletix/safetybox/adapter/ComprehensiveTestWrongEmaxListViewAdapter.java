/*
 * Lists the questions a user got wrong in a comprehensive test, each row showing the question
 * text, an optional picture, up to four options, the correct answer and an optional explanation.
 * setInfos stores the list and creates one ImageLoader and one DrawableLoader on the application
 * context, so it must be called before the first row is drawn. Rows are built once per position
 * and cached. Question pictures are resized to a third of the screen width once their bitmap
 * arrives.
 */
package com.zalletix.safetybox.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.ComrehensiveTestWrongExamData;
import com.zalletix.safetybox.data.TestQuestionOptionsData;
import com.zalletix.safetybox.imageload.DrawableLoader;
import com.zalletix.safetybox.imageload.ImageLoader;

import java.util.List;

public class ComprehensiveTestWrongEmaxListViewAdapter extends BaseAdapter {
	
	protected Activity activity;
	public ImageLoader imageLoader;
	public DrawableLoader drawableLoader;
	
	protected List<ComrehensiveTestWrongExamData> datas;
	/**
	 * Keeps each position's finished row; cached rows are returned without being refilled.
	 */
	private SparseArray<View> viewMap = new SparseArray<View>();
	
	public void setInfos(Activity activity,List<ComrehensiveTestWrongExamData> datas){
		this.activity = activity;
		this.datas = datas;
		
		drawableLoader = new DrawableLoader(activity.getApplicationContext());
		imageLoader = new ImageLoader(activity.getApplicationContext(), R.drawable.common_transparent);
	}
	
	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public ComrehensiveTestWrongExamData getItem(int position) {
		return (datas != null && position < datas.size()) ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = viewMap.get(position);
        if (vi == null) {
        	vi = View.inflate(parent.getContext(), R.layout.test_comprehensive_wrongexam_listview_item, null);
        	ComrehensiveTestWrongExamData data = getItem(position);
        	
        	TextView quesContent = (TextView) vi.findViewById(R.id.test_comprehensive_wrongexam_listview_question);
        	quesContent.setText(data.getQuizContent());
        	
        	ImageView content_image = (ImageView)vi.findViewById(R.id.test_comprehensive_wrongexam_listview_image);
        	// Hidden by default so questions without a picture take no space; an empty content
        	// image string keeps it hidden.
        	content_image.setVisibility(View.GONE);
        	if(!"".equals(data.getContentImage())){
        		content_image.setVisibility(View.VISIBLE);
        		imageLoader.DisplayImage(data.getContentImage(), content_image);
        		// The listener runs when a bitmap finishes loading and scales the view to a third
        		// of the screen width, keeping the bitmap's aspect ratio. On a 1080-pixel-wide
        		// screen, a 400×200 bitmap gets 360×180.
        		imageLoader.setImageLoaderLinstener(new ImageLoader.ImageLoaderLinstener() {
					@Override
					public void loaderFinish(ImageView imageView, Bitmap bitmap) {
						float height = bitmap.getHeight();
						float width = bitmap.getWidth();
				    	
						//等比例缩放图片
						RelativeLayout.LayoutParams para;
						para = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
						
						DisplayMetrics dm = new DisplayMetrics();
						activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
						int max = dm.widthPixels/3;
						
						para.width = max;
						para.height = (int) (max*height/width);

						imageView.setLayoutParams(para);
					}
				});
        	}
        	
        	// The layout has exactly four option slots, so data must carry at most four options; a
        	// fifth index would run past this array.
        	TextView[] chooses = new TextView[4];
        	chooses[0] = (TextView) vi.findViewById(R.id.test_comprehensive_wrongexam_listview_choose1);
        	chooses[1] = (TextView) vi.findViewById(R.id.test_comprehensive_wrongexam_listview_choose2);
        	chooses[2] = (TextView) vi.findViewById(R.id.test_comprehensive_wrongexam_listview_choose3);
        	chooses[3] = (TextView) vi.findViewById(R.id.test_comprehensive_wrongexam_listview_choose4);
        	
        	for(int i = 0;i<data.getOptioanlContent().size();i++){
        		TestQuestionOptionsData option = data.getOptioanlContent().get(i);
        		chooses[i].setVisibility(View.VISIBLE);
        		// Each option reads as its label, a closing parenthesis, then its text; a
        		// non-empty option image is loaded into the same TextView by the drawable loader.
        		chooses[i].setText(option.getSalisa()+")"+option.getOptionText());
        		if(!"".equals(option.getOptionImage())){
        			drawableLoader.DisplayImage(option.getOptionImage(), chooses[i]);
        		}
        	}
        	
        	TextView answer = (TextView)vi.findViewById(R.id.test_comprehensive_wrongexam_listview_anwser);
        	// The answer line is a localized prefix from resources followed by the raw answer
        	// value.
        	answer.setText(activity.getResources().getString(R.string.test_comprehensive_wrongexam_listview_answer)+data.getAnswer());
        	
        	TextView answserExplain = (TextView)vi.findViewById(R.id.test_comprehensive_wrongexam_listview_explain);
        	if("".equals(data.getAnswerExplain())){
        		answserExplain.setVisibility(View.GONE);
        	}else{
        		answserExplain.setVisibility(View.VISIBLE);
        		answserExplain.setText(data.getAnswerExplain());
        	}
        	
            viewMap.put(position, vi);	
        }else{
        	return vi;
        }
		return vi;
	}
}
