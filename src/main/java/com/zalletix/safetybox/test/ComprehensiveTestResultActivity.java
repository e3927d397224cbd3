/*
 * Shows the outcome of a submitted quiz. The result object and title come from the Intent sent by
 * ComprehensiveTestActivity; the counts, score and rank are written into text views, and a rank
 * list is fetched for the same exam. The order in onCreate matters: views are bound first,
 * receiveData then fills resultData, and updateShow and getRank both skip all work when it is
 * null. The look button opens ComprehensiveTestWrongExamActivity for the result's id and leaves
 * this screen open beneath it.
 */
package com.zalletix.safetybox.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalletix.safetybox.BaseActivity;
import com.zalletix.safetybox.R;
import com.zalletix.safetybox.adapter.ComprehensiveTestRankAdapter;
import com.zalletix.safetybox.data.ComrehensiveTestRankData;
import com.zalletix.safetybox.data.ComrehensiveTestResultData;
import com.zalletix.safetybox.request.ComprehensiveTestRankRequest;

import java.util.List;

/**
 * 综合测试结果
 */
public class ComprehensiveTestResultActivity extends BaseActivity{

	// 返回和标题
	protected TextView mTitleTextView;
	protected Button mGobackBt;
	
	protected TextView rightCountText;
	protected TextView wrangCountText;
	protected Button lookBt;
	protected TextView scoreText;
	protected TextView randText;
	protected ListView randList;

	/**
	 * Null when the Intent has no comprehensive_text_result extra. Every method that uses it
	 * checks for null first.
	 */
	protected ComrehensiveTestResultData resultData;	// 试卷结果
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_comprehensive_result);
		activity = this;
		initView();
		receiveData();
		updateShow();
		getRank();
	}
	
	/**
	 * 初始化UI对象
	 */
	private void initView(){
		mTitleTextView = (TextView) findViewById(R.id.common_title_name);
		RelativeLayout goBackLayout = (RelativeLayout) findViewById(R.id.common_title_goback_layout);
		goBackLayout.setVisibility(View.VISIBLE);
		mGobackBt = (Button) findViewById(R.id.common_title_goback_bt);
		
		rightCountText = (TextView) findViewById(R.id.test_comprehensive_result_rightcount);	 		//	正确数量
		wrangCountText = (TextView) findViewById(R.id.test_comprehensive_result_wrongcount);			//	错误数量
		lookBt = (Button) findViewById(R.id.test_comprehensive_result_look_bt);						//	查看按钮（查看错题的按钮）
		scoreText = (TextView) findViewById(R.id.test_comprehensive_result_score_text);					//	综合测试成绩
		randText = (TextView) findViewById(R.id.test_comprehensive_result_rank);						//	排行
		randList = (ListView) findViewById(R.id.test_comprehensive_result_rank_listview);				//	排行列表
		
		setClickListener();
	}

	/**
	 * 设置点击事件监听
	 */
	private void setClickListener(){
		
		// 返回按钮的点击事件
		mGobackBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});
		
		// 查看（查看错题）的点击事件
		lookBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				
				if(resultData != null){
					
					
					Intent intent = new Intent();
					intent.setClass(activity, ComprehensiveTestWrongExamActivity.class);
					intent.putExtra("comprehensive_text_wrongexam_title", mTitleTextView.getText().toString());
					// The wrong-exam screen receives the result id and the current title.
					intent.putExtra("comprehensive_text_wrongexam_resultId", resultData.getQuizResultID());
					activity.startActivity(intent);
					
				}
			}
		});
		
	}
	/**
	 * 刷新界面
	 */
	private void updateShow(){
		
		if(resultData != null){
			// Each line is a string-resource label followed by the raw value, for example the
			// right-count label followed by getRightNum().
			rightCountText.setText(getResources().getString(R.string.comprehensive_test_result_rightcount) + resultData.getRightNum());
			wrangCountText.setText(getResources().getString(R.string.comprehensive_test_result_wrongcount) + resultData.getErrorNum());
			
			// 如果错题的数量为0的话，就不显示查看（错题查看）的按钮。
			if("0".equals(resultData.getErrorNum())){
				// The error count is compared as text, so only the exact string "0" hides the
				// button. INVISIBLE keeps the button's space in the layout.
				lookBt.setVisibility(View.INVISIBLE);
			}else {
				lookBt.setVisibility(View.VISIBLE);
			}
			
			// 成绩
			scoreText.setText(getResources().getString(R.string.comprehensive_test_score) + resultData.getScore());
			randText.setText(getResources().getString(R.string.comprehensive_test_rank) + resultData.getRankNum());
		}
	}
	
	/**
	 * 获取排行榜单
	 * */
	private void getRank(){
		// The rank request uses the result's exam id. On any status other than success, the list
		// gets no adapter and stays empty.
		if(resultData != null){
			ComprehensiveTestRankRequest ctrrq = new ComprehensiveTestRankRequest();
			ctrrq.setActivity(activity);
			ctrrq.setParam(resultData.getExamID());
			ctrrq.setRequestListener(new ComprehensiveTestRankRequest.RequestListener() {
				
				@Override
				public void onRequestComplete(ComprehensiveTestRankRequest.ResponseStatus status,
						List<ComrehensiveTestRankData> datas) {
					 if (status == ComprehensiveTestRankRequest.ResponseStatus.success) {
						 
						 ComprehensiveTestRankAdapter adapter = new ComprehensiveTestRankAdapter();
						 adapter.setInfos(datas, activity);
						 randList.setAdapter(adapter);
					 }
					
				}
			});
			ctrrq.doRequest();
		}
		
	}

	
	/**
	 * 接收数据
	 */
	private void receiveData(){
		
		Intent intent = getIntent();
		String title = intent.getStringExtra("comprehensive_text_result_title");
		
		if(title != null){
			mTitleTextView.setText(title);
		}
		// Read here so that updateShow and getRank, which onCreate calls next, see the result.
		resultData = (ComrehensiveTestResultData) intent.getSerializableExtra("comprehensive_text_result");	//	测试结果
	}
}
