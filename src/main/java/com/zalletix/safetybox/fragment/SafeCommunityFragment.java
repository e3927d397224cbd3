/*
 * Shows community notes in a pull-to-refresh list, loading them from a list request ten at a time
 * and appending the next page when the user scrolls to the bottom and the list stops. getData and
 * refreshData both fill the shared mDatas list that the adapter draws: a full reload clears it and
 * re-binds the adapter, while a page load appends to it. onResume reloads when static flags on the
 * post or detail activities are set, and a broadcast receiver reloads on the "exchange_child" and
 * "del_comment" actions. Two guard flags keep repeated taps from opening several post or detail
 * screens before the fragment resumes.
 */
package com.zalletix.safetybox.fragment;

import android.app.Activity;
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

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.SafeCommunityContextActivity;
import com.zalletix.safetybox.SafeCommunityPostActivity;
import com.zalletix.safetybox.adapter.SafeCommunityNotesListAdapter;
import com.zalletix.safetybox.data.SafeCommunityNotesData;
import com.zalletix.safetybox.interfaces.UserBtClickListener;
import com.zalletix.safetybox.request.SafeCommunityNotesListRequeset;
import com.zalletix.safetybox.util.CleanUpMemoryUtil;
import com.zalletix.safetybox.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

public class SafeCommunityFragment extends UsualFragment implements AbsListView.OnScrollListener {

	protected Button 						mUserBt;
	protected Button 						mAddBt;
	protected RefreshableView 				refreshableView;
	protected View 							view;
	protected ListView 						mContextListView;		
	/**
	 * Set when the add button opens the post screen and cleared in onResume, so extra taps before
	 * returning do nothing.
	 */
	protected boolean 						isToAdd = false;
	/**
	 * Same guard for list item taps. It is set even when the tapped item is null, so later taps
	 * are ignored until onResume.
	 */
	protected boolean 						isToAdd2 = false;
	protected UserBtClickListener  			mUserBtClickListener;
	/**
	 * Backing list handed to the adapter. The request callbacks change it in place, then either
	 * call notifyDataSetChanged or re-bind the adapter.
	 */
	protected List<SafeCommunityNotesData>  mDatas = new ArrayList<SafeCommunityNotesData>();
	protected SafeCommunityNotesListAdapter mAdapter 	  = new SafeCommunityNotesListAdapter();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_safe_community, container, false);
		initUI();	
		registerBoradcastReceiver();
		return view;
	}
	
	@Override
	public void getConfigData() {
		// The first load starts at offset 0, replaces the list and shows no loading dialog.
		getData(0,true,false);
	}
	
	//UI初始化
	private void initUI() {
		mUserBt  = (Button) view.findViewById(R.id.common_title_user_bt);
		mUserBt.setVisibility(View.VISIBLE);
		
		TextView title = (TextView) view.findViewById(R.id.common_title_name);
		title.setText(R.string.safe_community_titel);
		
		mAddBt = (Button) view.findViewById(R.id.common_title_right_bt);
		mAddBt.setVisibility(View.VISIBLE);
		mAddBt.setBackgroundResource(R.drawable.add_button_selector);
		
		//获取默认数据
		mContextListView = (ListView) view.findViewById(R.id.safe_community_context);
		mContextListView.setOnScrollListener(this);
		mAdapter.setInfos(getActivity(), mDatas);
		mContextListView.setAdapter(mAdapter);
		
		//刷新
		refreshableView = (RefreshableView) view.findViewById(R.id.safe_community_refreshable_view);

		setClickListener();
	}
	
	//添加子女点击事件监听
	public void setUserBtClickListener(UserBtClickListener listener) {
		this.mUserBtClickListener = listener;
	}
	
	//点击监听
	private void setClickListener() {
		mUserBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mUserBtClickListener != null) {
					mUserBtClickListener.onClickListener();
				}
			}
		});
		
		mAddBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isToAdd) {
					isToAdd = true;
					Intent intent = new Intent();
					intent.setClass(getActivity(), SafeCommunityPostActivity.class);
					getActivity().startActivity(intent);
				}
			}
		});
		
		mContextListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (!isToAdd2) {
					isToAdd2 = true;
					SafeCommunityNotesData data = (SafeCommunityNotesData) arg0.getItemAtPosition(arg2);
					if (data != null) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), SafeCommunityContextActivity.class);
						// The detail screen receives the note id under this extra key.
						intent.putExtra("safecommunity_context_id", data.getSCID());
						getActivity().startActivity(intent);
					} 
				}
			}
		});
		
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}
		}, 2);
	}
	
	//获取数据
	private void getData(int start,final boolean updateListPos,final boolean isShowLoading) {
		if (isShowLoading && loadingDialog != null) {
			loadingDialog.showDialog();
		}
		SafeCommunityNotesListRequeset scnlrq = new SafeCommunityNotesListRequeset();
		scnlrq.setActivity(getActivity());
		// onScrollStateChanged passes mDatas.size() as start, so with 20 notes loaded the next
		// page request starts at 20.
		scnlrq.setParam(start,10);
		scnlrq.setRequestListener(new SafeCommunityNotesListRequeset.RequestListener() {
			@Override
			public void onRequestComplete(SafeCommunityNotesListRequeset.ResponseStatus status,List<SafeCommunityNotesData> datas) {
				if (status == SafeCommunityNotesListRequeset.ResponseStatus.success) {
					if (updateListPos) {
						// Read before setAdapter so the list can be put back on the same row after
						// re-binding.
						int firstVisiblePosition = mContextListView.getFirstVisiblePosition();
						mDatas.clear();
						mDatas.addAll(datas);
						mAdapter.setInfos(getActivity(), mDatas);
						mContextListView.setAdapter(mAdapter);
						mContextListView.setSelection(firstVisiblePosition);
					} else {
						mDatas.addAll(datas);
						// An empty page leaves the list as it was and skips the redraw.
						if (datas.size() > 0) {
							mAdapter.notifyDataSetChanged();
						}
					}
				}
				// The dialog is dismissed whether or not the request succeeded.
				if (isShowLoading) {
					loadingDialog.dismissDialog();
				}
			}
		});
		scnlrq.doRequest();
	}
	
	//刷新数据
	private void refreshData() {
		SafeCommunityNotesListRequeset scnlrq = new SafeCommunityNotesListRequeset();
		scnlrq.setActivity(getActivity());
		scnlrq.setParam(0,10);
		scnlrq.setRequestListener(new SafeCommunityNotesListRequeset.RequestListener() {
			@Override
			public void onRequestComplete(SafeCommunityNotesListRequeset.ResponseStatus status,List<SafeCommunityNotesData> datas) {
				// Called before the status check, so the refresh indicator stops on failure too.
				refreshableView.finishRefreshing();
				if (status == SafeCommunityNotesListRequeset.ResponseStatus.success) {
					mDatas.clear();
					mDatas.addAll(datas);
					mAdapter.setInfos(getActivity(), mDatas);
					mContextListView.setAdapter(mAdapter);
				} 
			}
		});
		scnlrq.doRequest();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isToAdd = false;
		isToAdd2 = false;
		// The static flag is cleared as it is read, so each setting causes one reload. The list is
		// emptied first so old notes vanish while the request runs.
		if (SafeCommunityPostActivity.isUpdate) {
			SafeCommunityPostActivity.isUpdate = false;
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			getData(0,true,true);
		}
		// If both flags are set, two identical first-page reloads are issued.
		if (SafeCommunityContextActivity.isPostComment) {
			SafeCommunityContextActivity.isPostComment = false;
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			getData(0,true,true);
		}
	}
	
	@Override
	public void onDestroy() {
		// The three image caches are cleared on a background thread, and super.onDestroy does not
		// wait for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mAdapter.imageLoader.clearCache();
				mAdapter.imageLoader2.clearCache();
				mAdapter.vedioImageLoader.clearCache();
			}
		}).start();
		super.onDestroy();
	}	
	
	// 创建一个广播接收器
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() { 	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions are handled the same way: clear the list, then reload the first page
			// without a dialog.
			if (action.equals("exchange_child")) {
				mDatas.clear();
				mAdapter.notifyDataSetChanged();
				getData(0,true,false);
			} else if (action.equals("del_comment")) {
				mDatas.clear();
				mAdapter.notifyDataSetChanged();
				getData(0,true,false);
			}
		}
	};
	
	// 注册广播
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("exchange_child");
		// The same receiver is registered a second time with a separate filter, one filter per
		// action.
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
		
		IntentFilter myIntentFilter2 = new IntentFilter();
		myIntentFilter2.addAction("del_comment");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter2);
	}
	
	/**
	 * A single unregisterReceiver call removes every filter registered for mBroadcastReceiver.
	 */
	@Override
	public void onDestroyView() {
		// Registered with each view in onCreateView, so released with it.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroyView();
	}

	/**
	 * Set by onScroll when the last item is visible, and read by onScrollStateChanged.
	 */
	protected boolean isLastRow = false;
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		// The arguments are the first visible index, the visible count and the total count. For
		// example, 15 + 5 == 20 marks the last row. A total of 0 is excluded so an empty list
		// never counts as bottom.
		if (((arg1 + arg2) == arg3)&&arg3!=0) {
			isLastRow = true;
		} else {
			isLastRow = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		// A page is fetched only once scrolling has settled at the bottom. The flag is reset so
		// the next idle event does not fetch again unless onScroll sets it.
		if (isLastRow && arg1 == SCROLL_STATE_IDLE) {
			getData(mDatas.size(), false, true);
			isLastRow = false;
		} 
	}
	
	
	@Override
	public void show(Activity activiyt) {
		super.show(activiyt);
		CleanUpMemoryUtil.doCleanUp(getActivity());
	}
}
