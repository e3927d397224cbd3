/*
 * Shows the knowledge base as two tabs: a grid of safety categories and a list of teaching
 * categories, switched by radio buttons that toggle which view is visible. Both tabs are fetched
 * once in initUI without a loading dialog; a tab click fetches again, with the dialog, only if
 * that tab has no adapter yet or an empty one. Each successful fetch builds a fresh adapter and
 * attaches it, and tapping a safety category opens its sub-category screen. On destroy, the
 * adapters' image caches are cleared on a background thread.
 */
package com.zalletix.safetybox.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalletix.safetybox.KnowledgeBaseSafeSmallTypeActivity;
import com.zalletix.safetybox.R;
import com.zalletix.safetybox.adapter.KnowledgeBaseSafeBigTypeAdapter;
import com.zalletix.safetybox.adapter.KnowledgeBaseTeachTypeAdapter;
import com.zalletix.safetybox.data.KnowledgeBaseSafeBigTypeData;
import com.zalletix.safetybox.data.KnowledgeBaseTeachTypeData;
import com.zalletix.safetybox.interfaces.UserBtClickListener;
import com.zalletix.safetybox.request.KnowledgeBaseSafeBigTypeRequeset;
import com.zalletix.safetybox.request.KnowledgeBaseTeachTypeRequeset;

import java.util.List;

/**
 * 功能：知识库
 */
public class KnowledgeBaseFragment extends UsualFragment {
	
	protected View view;
	
	protected Button mUserBt;
	protected RadioButton mSafeBt;
	protected RadioButton mTeachBt;
	protected GridView mSafeGridview;
	protected ListView mTeachListview;
	
	/**
	 * Null until the first successful safety fetch; the tab click uses this to decide whether to
	 * fetch again.
	 */
	protected KnowledgeBaseSafeBigTypeAdapter safeAdapter;
	/**
	 * Plays the same role for the teaching tab.
	 */
	protected KnowledgeBaseTeachTypeAdapter teachAdapter;
	
	protected UserBtClickListener mUserBtClickListener;
	
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
			Bundle savedInstanceState) {  

		view = inflater.inflate(R.layout.fragment_knowledge_base, container, false);
		
		initUI();
		
		return view;
	}
	
	private void initUI(){

		mUserBt = (Button)view.findViewById(R.id.common_title_user_bt);		
		mUserBt.setVisibility(View.VISIBLE);
		
		TextView title = (TextView)view.findViewById(R.id.common_title_name);
		title.setText(R.string.knowledge_base_title);
		
		mSafeBt = (RadioButton)view.findViewById(R.id.knowledge_base_tab_safe);
		mTeachBt = (RadioButton)view.findViewById(R.id.knowledge_base_tab_teach);
		mSafeGridview = (GridView)view.findViewById(R.id.knowledge_base_safe_context);
		mTeachListview = (ListView)view.findViewById(R.id.knowledge_base_teach_context);
		
		setClickListener();
		// Both tabs are requested up front, so switching tabs usually needs no further request.
		getSafeData(false);
		getTeachData(false);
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
		mUserBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mUserBtClickListener != null)mUserBtClickListener.onClickListener();
			}
		});
		
		mSafeBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mSafeGridview.setVisibility(View.VISIBLE);
				// INVISIBLE keeps the hidden view laid out while the other tab is shown.
				mTeachListview.setVisibility(View.INVISIBLE);
				
				// A failed or empty earlier fetch leaves no adapter or an empty one, so the tab
				// retries; otherwise the loaded data is reused.
				if(safeAdapter == null || safeAdapter.getInfos().size() <= 0){
					getSafeData(true);
				}
			}
		});
		
		mTeachBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mSafeGridview.setVisibility(View.INVISIBLE);
				mTeachListview.setVisibility(View.VISIBLE);
				
				if(teachAdapter == null || teachAdapter.getInfos().size() <= 0){				
					getTeachData(true);
				}
			}
		});
		
		mSafeGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> directionParent, View v,
					int direction, long id) {
				KnowledgeBaseSafeBigTypeData data = (KnowledgeBaseSafeBigTypeData)directionParent.getItemAtPosition(direction);
				// Passes the category's description as the next screen's title and its big type ID
				// as the type to load.
				if(data != null){
					Intent intent = new Intent();
					intent.setClass(getActivity(), KnowledgeBaseSafeSmallTypeActivity.class);
					intent.putExtra("knowlege_base_safe_samll_title", data.getTypeDesc());
					intent.putExtra("knowlege_base_safe_samll_type", data.getBigTypeID());
					getActivity().startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Request data method
	 */
	private void getSafeData(boolean isShowLoading) {
		// The dialog is shown only when asked for and dismissed under the same condition, so the
		// silent startup load never touches it.
		if(isShowLoading && loadingDialog != null)loadingDialog.showDialog();
		KnowledgeBaseSafeBigTypeRequeset kbsbtrq = new KnowledgeBaseSafeBigTypeRequeset();
		kbsbtrq.setActivity(getActivity());
		kbsbtrq.setRequestListener(new KnowledgeBaseSafeBigTypeRequeset.RequestListener() {
			@Override
			public void onRequestComplete(KnowledgeBaseSafeBigTypeRequeset.ResponseStatus rs, List<KnowledgeBaseSafeBigTypeData> datas) {
				if(rs == KnowledgeBaseSafeBigTypeRequeset.ResponseStatus.success) {
					// On failure the previous adapter, if any, stays attached.
					safeAdapter = new KnowledgeBaseSafeBigTypeAdapter();
					safeAdapter.setInfos(datas, getActivity());
					mSafeGridview.setAdapter(safeAdapter);
				}
				
				if(isShowLoading 
						&& loadingDialog != null)loadingDialog.dismissDialog();
			}
		});
		kbsbtrq.doRequest();
	}
	private void getTeachData(boolean isShowLoading) {
		// Mirrors getSafeData for the teaching list; this adapter's setInfos takes the context
		// first.
		if(isShowLoading && loadingDialog != null)loadingDialog.showDialog();
		KnowledgeBaseTeachTypeRequeset kbttrq = new KnowledgeBaseTeachTypeRequeset();
		kbttrq.setActivity(getActivity());
		kbttrq.setRequestListener(new KnowledgeBaseTeachTypeRequeset.RequestListener() {
			@Override
			public void onRequestComplete(KnowledgeBaseTeachTypeRequeset.ResponseStatus rs, List<KnowledgeBaseTeachTypeData> datas) {
				if(rs == KnowledgeBaseTeachTypeRequeset.ResponseStatus.success) {
					teachAdapter = new KnowledgeBaseTeachTypeAdapter();
					teachAdapter.setInfos(getActivity(), datas);
					mTeachListview.setAdapter(teachAdapter);
				}
				
				if(isShowLoading 
						&& loadingDialog != null)loadingDialog.dismissDialog();
			}
		});
		kbttrq.doRequest();
	}
	
	@Override
	public void onDestroy() {
		//Clean up the cache
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(safeAdapter != null && safeAdapter.imageLoader != null)safeAdapter.imageLoader.clearCache();
				if(teachAdapter != null && teachAdapter.imageLaLoader != null)teachAdapter.imageLaLoader.clearCache();
			}
		}).start();
		
		super.onDestroy();
	}
	
}
