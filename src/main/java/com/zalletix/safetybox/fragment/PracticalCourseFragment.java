/*
 * Shows practical course categories in a grid and opens a category's course list on tap. The
 * categories are fetched once, silently, when the view is built; show fetches again with a loading
 * dialog only if no data has arrived yet. Each successful fetch replaces the adapter, and
 * onDestroy clears its image cache on a background thread.
 */
package com.zalletix.safetybox.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.zalletix.safetybox.PracticalCourseListActivity;
import com.zalletix.safetybox.R;
import com.zalletix.safetybox.adapter.PracticalCourseTypeAdapter;
import com.zalletix.safetybox.data.PracticalCourseTypeData;
import com.zalletix.safetybox.interfaces.UserBtClickListener;
import com.zalletix.safetybox.request.PracticalCourseTypeRequeset;

import java.util.List;

/**
 * 功能：实操培训
 */
public class PracticalCourseFragment extends UsualFragment {
	
	protected View view;
	protected Button mUserBt;
	protected GridView mContextGridView;
	/**
	 * Null until a fetch succeeds; show checks it to decide whether to fetch again.
	 */
	protected PracticalCourseTypeAdapter adapter;
	protected UserBtClickListener mUserBtClickListener;
	
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
			Bundle savedInstanceState) {  

		view = inflater.inflate(R.layout.fragment_practical_course, container, false);
		
		initUI();
		
		return view;
	}
	
	private void initUI(){

		mUserBt = (Button)view.findViewById(R.id.common_title_user_bt);		
		mUserBt.setVisibility(View.VISIBLE);
		
		TextView title = (TextView)view.findViewById(R.id.common_title_name);
		title.setText(R.string.practical_course_title);
		
		mContextGridView = (GridView)view.findViewById(R.id.practical_course_context);
		
		setClickListener();
		
		// The first load passes false, so no dialog appears while the fragment is being built.
		getData(false);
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
		
		mContextGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> directionParent, View v,
					int direction, long id) {
				PracticalCourseTypeData data = (PracticalCourseTypeData)directionParent.getItemAtPosition(direction);
				if(data != null) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), PracticalCourseListActivity.class);
					// The next screen gets the category name as its title and the type ID to pick
					// which courses to list.
					intent.putExtra("practicalcourse_list_title", data.getName());
					intent.putExtra("practicalcourse_list_type", data.getTypeId());
					getActivity().startActivity(intent);
				}
			}
		});
	}

	/**
	 * Request data method
	 */
	private void getData(boolean isShowLoading) {
		// The dialog is shown and dismissed under the same flag, so a dialog shown here is closed
		// on success or failure.
		if(isShowLoading && loadingDialog != null)loadingDialog.showDialog();
		PracticalCourseTypeRequeset pctrq = new PracticalCourseTypeRequeset();
		pctrq.setActivity(getActivity());
		pctrq.setRequestListener(new PracticalCourseTypeRequeset.RequestListener() {
			@Override
			public void onRequestComplete(PracticalCourseTypeRequeset.ResponseStatus rs, List<PracticalCourseTypeData> datas) {
				if(rs == PracticalCourseTypeRequeset.ResponseStatus.success) {
					// On failure the old adapter stays and the grid keeps what it showed.
					adapter = new PracticalCourseTypeAdapter();
					adapter.setInfos(datas, getActivity());
					mContextGridView.setAdapter(adapter);
				}
				
				if(isShowLoading && loadingDialog != null)loadingDialog.dismissDialog();
			}
		});
		pctrq.doRequest();
	}
	
	@Override
	public void onDestroy() {
		//Clean up the cache
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on its own thread; the null checks cover a fragment whose fetch never
				// succeeded.
				if(adapter != null && adapter.imageLoader != null)adapter.imageLoader.clearCache();
			}
		}).start();
		
		super.onDestroy();
	}
	
	@Override
	public void show(Activity activiyt) {
		super.show(activiyt);
		
		// Covers an earlier failed or empty fetch: each time the fragment is shown it retries
		// until data is present.
		if(adapter == null || adapter.getInfos().size() <= 0){
			getData(true);
		}
	}
	
}
