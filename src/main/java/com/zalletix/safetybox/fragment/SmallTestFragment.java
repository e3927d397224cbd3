/*
 * Shows two switchable lists on one screen: exercise question types and comprehensive test papers.
 * onCreateView inflates the layout, and initUI wires the title bar, the two tab buttons and both
 * lists, then fetches both lists at once without the loading dialog. Each fetch builds a fresh
 * adapter only on a success response, so a failed load leaves that list as it was. The tabs toggle
 * which list is visible and refetch, this time with the dialog, only when that list has no adapter
 * or no rows yet. Tapping a row opens the matching test screen with the row's title and id as
 * extras.
 */
package com.zalletix.safetybox.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.adapter.ComprehensiveTestPaperAdapter;
import com.zalletix.safetybox.adapter.ExerciseTestTypeAdapter;
import com.zalletix.safetybox.data.ComprehensiveTestPaperData;
import com.zalletix.safetybox.data.ExerciseTestTypeData;
import com.zalletix.safetybox.interfaces.UserBtClickListener;
import com.zalletix.safetybox.request.ComprehensiveTestPaperRequeset;
import com.zalletix.safetybox.request.ExerciseTestTypeRequeset;
import com.zalletix.safetybox.test.ComprehensiveTestActivity;
import com.zalletix.safetybox.test.ExerciseTestActivity;

import java.util.List;

/**
 * 练习考试页面
 */
public class SmallTestFragment extends UsualFragment {
	
	/**
	 * Root view set in onCreateView; initUI and every findViewById below depend on it being
	 * assigned first.
	 */
	protected View view;
	
	//标题栏用户名按钮
	protected Button mUserBt;
	/**
	 * 用户按钮点击事件监听器
	 */
	protected UserBtClickListener mUserBtClickListener;
	
//--------------------------------------------------------------------------------------	
	
	//练习测试按钮
	protected RadioButton mExercisetestBt;
	//综合测试按钮
	protected RadioButton mComprehensivetestBt;
	
	//当前测试类型 1练习测试 2综合测试
	protected int mTestType = 1;
	//显示练习测试题型列表
	protected ListView mTypeListView;
	//显示综合测试试卷列表
	protected ListView mTestNameListview;
	
	//练习测试Adpater
	protected ExerciseTestTypeAdapter exerciseAdapter;
	//综合测试Adapter
	protected ComprehensiveTestPaperAdapter comprehensiveAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_small_test, container, false);
		// initUI must run after view is assigned, because all of its lookups go through view.
		initUI();
		return view;
	}
	
	private void initUI(){
		
		//标题栏用户名按钮
		mUserBt = (Button)view.findViewById(R.id.common_title_user_bt);
		mUserBt.setVisibility(View.VISIBLE);
		//标题名
		TextView titleTextView = (TextView)view.findViewById(R.id.common_title_name);
		titleTextView.setText(R.string.small_test_title);
		
		mExercisetestBt = (RadioButton)view.findViewById(R.id.small_test_tab_excrcise);
		mComprehensivetestBt = (RadioButton)view.findViewById(R.id.small_test_tab_comprehensive);
		
		mTypeListView = (ListView)view.findViewById(R.id.small_test_exercisetype_list);
		mTestNameListview = (ListView)view.findViewById(R.id.small_test_comprehensive_list);

		// Listeners are attached before loading; the item listeners read rows from whichever
		// adapter the list holds at tap time, so they need no re-registration when a fetch swaps
		// the adapter.
		setClickListener();
		
		//初始化数据
		getExerciseData(false);
		// Both lists load up front with isCanAnim false, so no dialog shows; the hidden list is
		// then usually filled before its tab is chosen.
		getComprehensiveData(false);
		
	}
	
	/**
	 * 设置用户按钮点击事件监听器
	 * @param listener
	 */
	public void setUserBtClickListener(UserBtClickListener listener){
		// May be null or set at any time; the user button checks it on every press, so setting it
		// after the view exists still takes effect.
		mUserBtClickListener = listener;
	}
	
	/**
	 * 设置按钮，列表点击事件
	 */
	private void setClickListener(){
		
		mUserBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a listener a press on the user button does nothing.
				if(mUserBtClickListener != null){
					mUserBtClickListener.onClickListener();
				}
			}
		});

		//练习测试点击事件
		mExercisetestBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTestType = 1;

				mTypeListView.setVisibility(View.VISIBLE);
				mTestNameListview.setVisibility(View.INVISIBLE);
				
				// Refetch only when the startup load failed or returned no rows; a filled list is
				// reused, so switching tabs back and forth sends no new requests.
				if(exerciseAdapter == null || exerciseAdapter.getInfos().size() <= 0){
					getExerciseData(true);
				}
			}
		});
		//综合测试点击事件
		mComprehensivetestBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTestType = 2;
	
				mTypeListView.setVisibility(View.INVISIBLE);
				mTestNameListview.setVisibility(View.VISIBLE);
				
				// Same rule as the exercise tab: reload only if the paper list never loaded or
				// came back empty.
				if(comprehensiveAdapter == null || comprehensiveAdapter.getInfos().size() <= 0){
					getComprehensiveData(true);
				}				
			}
		});
		
		//题型点击事件
		mTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				ExerciseTestTypeData exerciseInfo = (ExerciseTestTypeData) parent.getItemAtPosition(position);
				// A null row opens nothing.
				if(exerciseInfo != null){
					Intent intent = new Intent();
					intent.setClass(getActivity(), ExerciseTestActivity.class);
					// These two extras are all the exercise screen receives: the type name under
					// the title key and the type id under the type key.
					intent.putExtra("exercise_test_title", exerciseInfo.getName());
					intent.putExtra("exercise_test_type", exerciseInfo.getTypeId());
					startActivity(intent);
				}
			}
		});
		
		//试卷点击事件
		mTestNameListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				ComprehensiveTestPaperData tInfo = (ComprehensiveTestPaperData) parent.getItemAtPosition(position);
				if(tInfo != null){
					Intent intent = new Intent();
					intent.setClass(getActivity(), ComprehensiveTestActivity.class);
					// The paper description goes under the title key and the exam id under the
					// exam key.
					intent.putExtra("comprehensive_test_title", tInfo.getExamDesc());
					intent.putExtra("comprehensive_test_exam", tInfo.getExamID());
					startActivity(intent);
				}
			}
		});
		
	}
	
	/**
	 * Loads the exercise type list through ExerciseTestTypeRequeset. isCanAnim is captured final
	 * so the callback dismisses the dialog only when this call showed it. The dialog also stays
	 * off while loadingDialog is null, which holds until show in UsualFragment has created it.
	 */
	private void getExerciseData(final boolean isCanAnim){
		
		//显示加载动画
		if(isCanAnim && loadingDialog != null){			
			loadingDialog.showDialog();
		}
		
		//发起网络请求，练习测试题型列表
		ExerciseTestTypeRequeset ettrq = new ExerciseTestTypeRequeset();
		ettrq.setActivity(getActivity());
		ettrq.setRequestListener(new ExerciseTestTypeRequeset.RequestListener() {
			
			@Override
			public void onRequestComplete(ExerciseTestTypeRequeset.ResponseStatus status, List<ExerciseTestTypeData> dataList) {
				
				// On any other status the old adapter and its rows stay in place; only the dialog
				// is closed.
				if(status == ExerciseTestTypeRequeset.ResponseStatus.success){
					
					//刷新列表数据
					exerciseAdapter = new ExerciseTestTypeAdapter();
					exerciseAdapter.setInfos(dataList,getActivity());				
					mTypeListView.setAdapter(exerciseAdapter);
					
				}
				//关闭加载动画				
				if(isCanAnim && loadingDialog != null){
					loadingDialog.dismissDialog();
				}
			}
		});		
		// Everything is configured before doRequest; results come back only through the listener
		// set above.
		ettrq.doRequest();
		
	}
	
	/**
	 * Same flow as getExerciseData for the comprehensive paper list: on success the paper adapter
	 * is replaced, otherwise the current list stays.
	 */
	private void getComprehensiveData(final boolean isCanAnim){
		
		//显示加载动画
		if(isCanAnim && loadingDialog != null){			
			loadingDialog.showDialog();
		}
		
		//发起网络请求，综合试卷列表
		ComprehensiveTestPaperRequeset ctprq = new ComprehensiveTestPaperRequeset();
		ctprq.setActivity(getActivity());
		ctprq.setRequestListener(new ComprehensiveTestPaperRequeset.RequestListener() {
			
			@Override
			public void onRequestComplete(ComprehensiveTestPaperRequeset.ResponseStatus status, List<ComprehensiveTestPaperData> dataList) {
				
				if(status == ComprehensiveTestPaperRequeset.ResponseStatus.success){
					
					//刷新列表数据
					comprehensiveAdapter = new ComprehensiveTestPaperAdapter();
					comprehensiveAdapter.setInfos(dataList);
					mTestNameListview.setAdapter(comprehensiveAdapter);
					
				}
				//关闭加载动画				
				if(isCanAnim && loadingDialog != null){
					loadingDialog.dismissDialog();
				}
			}
		});
		ctprq.doRequest();
		
	}
	
	/**
	 * Cache clearing runs on its own thread so onDestroy does not wait for it; any exception there
	 * is swallowed, and only the exercise adapter's image loader is cleared.
	 */
	@Override
	public void onDestroy() {
			
		//清缓存
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if(exerciseAdapter != null && exerciseAdapter.imageLoader != null){
						exerciseAdapter.imageLoader.clearCache();
					}
				} catch (Exception e) {
				}				
			}
		}).start();
		
		super.onDestroy();
	}
	
}
