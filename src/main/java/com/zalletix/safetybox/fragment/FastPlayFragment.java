/*
 * Shows a paged list of fast play items in a pull-to-refresh list, opens an item's HTML content on
 * tap and tracks how many items are still unread. Pages of 10 come from FastPlayListDataRequest:
 * getData appends a page at a given offset, refreshData replaces the whole list with the first
 * page, and scrolling to the last row fetches the page after the current size. mDatas is the one
 * list shared by the adapter, the unread counter and the paging offset, so it is changed in place
 * and followed by a redraw. After each change statisticsUnReadPastplay writes the unread total to
 * ApplicationData and tells the registered listener.
 */
package com.zalletix.safetybox.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletix.safetybox.FastPlayContentActivity;
import com.zalletix.safetybox.R;
import com.zalletix.safetybox.adapter.FastPlayAdapter;
import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.FastPlayData;
import com.zalletix.safetybox.interfaces.UserBtClickListener;
import com.zalletix.safetybox.request.FastPlayListDataRequest;
import com.zalletix.safetybox.request.FastPlayReadRequest;
import com.zalletix.safetybox.util.StorageUtil;
import com.zalletix.safetybox.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：快乐播放
 */
public class FastPlayFragment extends UsualFragment implements AbsListView.OnScrollListener{
	
	protected View view;
	protected UserBtClickListener mUserBtClickListener;
	/**
	 * Handed by reference to mAdapter in initUI; its size is also the offset of the next page to
	 * request.
	 */
	protected List<FastPlayData> mDatas = new ArrayList<FastPlayData>();
	protected FastPlayAdapter mAdapter = new FastPlayAdapter();
	protected ListView fastplayList;
	private RefreshableView refreshableView; 
	/**
	 * Called after every unread recount, which happens on load, refresh and resume.
	 */
	protected RefreshableFastplayListener listener;
	/**
	 * Both actions clear the list and reload from offset 0; the clear is pushed to the adapter
	 * before the request, so stale rows vanish while the new page loads.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){  
        @Override  
        public void onReceive(Context context, Intent intent) { //重写该方法  
            String action = intent.getAction();//获取Intent中的Action  
            if(action.equals("exchange_child")) {
            	mDatas.clear();
            	mAdapter.notifyDataSetChanged();
            	getData(0);
            }else if(action.equals("update_fastplay")){
            	mDatas.clear();
            	mAdapter.notifyDataSetChanged();
            	getData(0);
            }
        }
	};
	public void setRefreshableFastplayListener(RefreshableFastplayListener listener) {
		this.listener = listener;
	}
	
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
			Bundle savedInstanceState) {  

		view = inflater.inflate(R.layout.fragment_fast_play, container, false);
		
		initUI();
		// The adapter was already attached by initUI, so the first page shows as soon as it
		// arrives.
		getData(0);
		ApplicationData.getInstance().setReadFastplay(StorageUtil.getReadFastPlay());
		registerBoradcastReceiver();
		
		return view;
	}
	/**
	 * Set by onScroll when the last row is visible and consumed by onScrollStateChanged to trigger
	 * the next page.
	 */
	protected boolean isLastRow = false;
	private void initUI(){

		//Initialize the component
		Button userBt = (Button)view.findViewById(R.id.common_title_user_bt);		
		userBt.setVisibility(View.VISIBLE);
		userBt.setBackgroundResource(R.drawable.user_button_selector);
		userBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mUserBtClickListener != null)mUserBtClickListener.onClickListener();
			}
		});
		
		TextView title = (TextView)view.findViewById(R.id.common_title_name);
		title.setText(R.string.fase_play_title);
		
		fastplayList = (ListView)view.findViewById(R.id.fast_play_context);
		fastplayList.setOnScrollListener(this);
		mAdapter.setInfos(getActivity(), mDatas);
		fastplayList.setAdapter(mAdapter);
		
		refreshableView = (RefreshableView)view.findViewById(R.id.fast_play_refreshable_view);
		
		setClickListener();
	}
	
	/**
	 * Set the User button click response
	 * @param listener
	 */
	public void setUserBtClickListener(UserBtClickListener listener){
		mUserBtClickListener = listener;
	}
	
	/**
	 * Set the button response
	 */
	private void setClickListener(){
		fastplayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> directionParent, View v,
					int direction, long id) {
				FastPlayData data = (FastPlayData)directionParent.getItemAtPosition(direction);
				if(data != null){
					Intent intent = new Intent(getActivity(), FastPlayContentActivity.class);
					intent.putExtra("fastplayContentUrl", data.getHtmlContent());
					intent.putExtra("fastplayContentTitleBgUrl", data.getTypeImage());
					getActivity().startActivity(intent);
					
					// Only unread items (status 0) are marked, so the read request goes out once
					// per item; the local flag changes at once, and onResume recounts unread items
					// when the user returns.
					if(data.getReadStatus() == 0){
						data.setReadStatus(1);
						
						FastPlayReadRequest fprrq = new FastPlayReadRequest();
						fprrq.setParam(data.getId());
						fprrq.doRequest();
					}
				}
			}
		});
		
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}
		},1);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws read-state changes made on item click and refreshes the unread total.
		mAdapter.notifyDataSetChanged();
		statisticsUnReadPastplay();
	}
	
	/**
	 * Request data method
	 */
	public void getData(int start) {
		// Dismissed in the callback whatever the response status, so a failed request does not
		// leave the dialog showing.
		if(loadingDialog != null)loadingDialog.showDialog();
		
		FastPlayListDataRequest fpldrq = new FastPlayListDataRequest();
		fpldrq.setActivity(getActivity());
		fpldrq.setParam(start, 10);
		fpldrq.setRequestListener(new FastPlayListDataRequest.RequestListener() {
			@Override
			public void onRequestComplete(FastPlayListDataRequest.ResponseStatus rs, List<FastPlayData> datas) {
				if(rs == FastPlayListDataRequest.ResponseStatus.success) {
					// An empty page adds nothing and skips the redraw and recount; a failed
					// request leaves the list as it was.
					mDatas.addAll(datas);
					if(datas.size() > 0){
						mAdapter.notifyDataSetChanged();
						
						statisticsUnReadPastplay();
					}
				}
				
				if(loadingDialog != null)loadingDialog.dismissDialog();
			}
		});
		fpldrq.doRequest();
	}
	
	private void refreshData(){
		//拉数据
		FastPlayListDataRequest fpldrq = new FastPlayListDataRequest();
		fpldrq.setActivity(getActivity());
		fpldrq.setParam(0, 10);
		fpldrq.setRequestListener(new FastPlayListDataRequest.RequestListener() {
			@Override
			public void onRequestComplete(FastPlayListDataRequest.ResponseStatus rs, List<FastPlayData> datas) {
				// Ends the pull-to-refresh animation whether or not the request succeeded; on
				// failure the old list stays.
				refreshableView.finishRefreshing();
				if(rs == FastPlayListDataRequest.ResponseStatus.success){					
					mDatas.clear();
					mDatas.addAll(datas);
					
					// The list is replaced rather than appended, and the adapter is attached to
					// the list view again.
					mAdapter.setInfos(getActivity(), mDatas);
					fastplayList.setAdapter(mAdapter);
					
					statisticsUnReadPastplay();
				}
			}
		});
		fpldrq.doRequest();
	}

	/**
	 * 统计未读数
	 */
	private void statisticsUnReadPastplay(){
		// Counts items whose read status is 0; for statuses 0, 1, 0 the total written is 2.
		ApplicationData.getInstance().setUnReadFastplayCount(0);
		
		int finishNum = 0;
		for(int i = 0;i<mDatas.size();i++){
			FastPlayData data = mDatas.get(i);
			if(data.getReadStatus()==0){
				finishNum = finishNum + 1;
			}
		}
		ApplicationData.getInstance().setUnReadFastplayCount(finishNum);
		
		if(listener != null)listener.refreshableFinish();
	}
	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver(){
	    IntentFilter myIntentFilter = new IntentFilter();
	    myIntentFilter.addAction("exchange_child");
	    //注册广播
	    getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	    
	    IntentFilter myIntentFilter2 = new IntentFilter();
	    myIntentFilter2.addAction("update_fastplay");
	    getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter2);
	}
	
	@Override
	public void onDestroyView() {
		// Registered with each view in onCreateView, so released with it.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroyView();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True only when the final row is on screen, e.g. first 5 plus visible 5 equals total 10;
		// the zero check keeps an empty list from counting as scrolled to the end.
		if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
			isLastRow = true;
		}else{
			isLastRow = false;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load the next page once scrolling stops at the last row
		if(isLastRow && scrollState == SCROLL_STATE_IDLE) {
			// Asks for the page starting at the current item count, so with 10 items loaded it
			// requests offset 10; clearing the flag stops a second idle event from fetching again.
			getData(mDatas.size());
			isLastRow = false;
		}
	}
	
	/**
	 * Implemented by the host to learn that the unread count has been recomputed.
	 */
	public interface RefreshableFastplayListener{
		void refreshableFinish();
	}
	
}
