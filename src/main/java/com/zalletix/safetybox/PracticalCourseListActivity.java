/*
 * Shows a paged list of practical courses for the type id and title passed in the launching
 * Intent. Pages of 10 are fetched with PracticalCourseListRequeset into mDatas, which the adapter
 * displays. Stopping a scroll on the last row loads the next page at offset mDatas.size(), and
 * pull-to-refresh reloads offset 0 and replaces the list. Tapping an item opens its HTML content.
 */
package com.zalletix.safetybox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalletix.safetybox.adapter.PracticalCourseListAdapter;
import com.zalletix.safetybox.data.PracticalCourseListData;
import com.zalletix.safetybox.request.PracticalCourseListRequeset;
import com.zalletix.safetybox.util.ViewUtil;
import com.zalletix.safetybox.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

/**
 * 实用课程页面
 */
public class PracticalCourseListActivity extends BaseActivity implements AbsListView.OnScrollListener {

	protected ListView mContextListview;
	protected TextView mTitleTextView;
	protected Button mGobackBt;
	protected RefreshableView refreshableView;
	
	protected int typeId;
	/**
	 * The same list is handed to the adapter; page loads append to it, and a successful refresh
	 * clears and refills it.
	 */
	protected List<PracticalCourseListData> mDatas = new ArrayList<PracticalCourseListData>();
	protected PracticalCourseListAdapter mAdapter = new PracticalCourseListAdapter();
	
	/**
	 * Set by onScroll and read and reset by onScrollStateChanged.
	 */
	protected boolean isLastRow = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.practical_course_list);
		
		// Assigned before initView, which passes activity to the adapter. initView in turn must
		// precede receiveData, which writes the title view, and receiveData must precede getData,
		// which sends typeId.
		activity = this;
		initView();
		receiveData();
		getData(0);
	}
	
	private void initView(){
		mTitleTextView = (TextView) findViewById(R.id.common_title_name);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.common_title_goback_layout);
		layout.setVisibility(View.VISIBLE);
		mGobackBt = (Button) findViewById(R.id.common_title_goback_bt);
		mContextListview = (ListView) findViewById(R.id.practical_course_list_context);
		mContextListview.setOnScrollListener(this);
		mAdapter.setInfos(mDatas, activity);
		mContextListview.setAdapter(mAdapter);
		refreshableView = (RefreshableView) findViewById(R.id.practical_course_list_refreshable_view);
		
		setClickListener();
	}
	
	private void setClickListener(){
		mGobackBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});
		
		mContextListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PracticalCourseListData data = (PracticalCourseListData) parent.getItemAtPosition(position);
				if (data != null){
					// Only items that resolve to non-null data open the content screen.
					ViewUtil.showContextActivity(activity, data.getHtmlContent());
				}
			}
		});
		
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}
		}, 5);
	}
	
	private void receiveData(){
		Intent intent = getIntent();
		String title = intent.getStringExtra("practicalcourse_list_title");
		// A missing extra gives type id 0; a missing title leaves the layout's default text.
		typeId = intent.getIntExtra("practicalcourse_list_type", 0);
		if (title != null){
			mTitleTextView.setText(title);
		}
	}
	
	/**
	 * start is the item offset of the page; 10 items are requested. On success, the results are
	 * appended, and the adapter is notified only when the page was not empty. The loading dialog
	 * is dismissed whatever the status.
	 */
	private void getData(int start){
		if (loadingDialog != null){
			loadingDialog.showDialog();
		}
		PracticalCourseListRequeset pclrq = new PracticalCourseListRequeset();
		pclrq.setActivity(activity);
		pclrq.setParam(typeId, start, 10);
		pclrq.setRequestListener(new PracticalCourseListRequeset.RequestListener() {
			@Override
			public void onRequestComplete(PracticalCourseListRequeset.ResponseStatus status,
					List<PracticalCourseListData> datas) {
				if (status == PracticalCourseListRequeset.ResponseStatus.success){
					mDatas.addAll(datas);
					if(datas.size()>0)
					{
					mAdapter.notifyDataSetChanged();
					}
				}
				if (loadingDialog != null){
					loadingDialog.dismissDialog();
				}
			}
		});
		pclrq.doRequest();
	}
	
	/**
	 * Reloads the first page without the loading dialog. The pull indicator is finished before the
	 * status is checked, so it also stops on failure, and the old list is kept in that case.
	 */
	private void refreshData(){
		PracticalCourseListRequeset pclrq = new PracticalCourseListRequeset();
		pclrq.setActivity(activity);
		pclrq.setParam(typeId, 0, 10);
		pclrq.setRequestListener(new PracticalCourseListRequeset.RequestListener() {
			@Override
			public void onRequestComplete(PracticalCourseListRequeset.ResponseStatus status,
					List<PracticalCourseListData> datas) {
				refreshableView.finishRefreshing();
				if (status == PracticalCourseListRequeset.ResponseStatus.success){
					mDatas.clear();
					mDatas.addAll(datas);
					mAdapter.setInfos(mDatas, activity);
					mContextListview.setAdapter(mAdapter);
				}
			}
		});
		pclrq.doRequest();
	}
	
	/** 
     * 当onDestroy方法执行的时候，将缓存的图片清理掉
     */  
    @Override
    protected void onDestroy() {  
        // The adapter's image cache is cleared on a background thread while destruction continues.
        new Thread(new Runnable() {  
              
            @Override  
            public void run() {  
            	mAdapter.imageLoader.clearCache();
            }  
        }).start();  
        super.onDestroy();  
    }

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With first=5, visible=5 and total=10, the last row is in view; a total of 0 is excluded
		// so an empty list never counts as the end.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0){
			isLastRow = true;
		}else{
			isLastRow = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		// The next page loads only when scrolling comes to rest at the end; with 10 items loaded,
		// it asks from offset 10. The flag is reset so the same stop does not request twice.
		if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			getData(mDatas.size());
			isLastRow = false;
		}
	}
}
