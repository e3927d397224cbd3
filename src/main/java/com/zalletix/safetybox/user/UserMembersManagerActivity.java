/*
 * A member management screen listing the children held in ApplicationData in two list views. The
 * browse list has a trailing blank entry that opens add-members; tapping another child sends a
 * switch request. In the edit list, a tap asks for confirmation and then sends a delete request.
 * The title-bar button toggles which list is visible. updateData rebuilds both lists in place from
 * ApplicationData and broadcasts nothing itself. It depends on the adapters that getData attaches
 * in onCreate, before onResume first calls it. The activity and loadingDialog fields used here are
 * inherited.
 */
package com.zalletix.safetybox.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletix.safetybox.BaseActivity;
import com.zalletix.safetybox.MainActivity;
import com.zalletix.safetybox.R;
import com.zalletix.safetybox.adapter.UserMembersEditListViewAdapter;
import com.zalletix.safetybox.adapter.UserMembersManagerListViewAdapter;
import com.zalletix.safetybox.data.AlertInfo;
import com.zalletix.safetybox.data.AlertInfo.AlertButtonInfo;
import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.ChildrenData;
import com.zalletix.safetybox.request.UserDeleteChildRequeset;
import com.zalletix.safetybox.request.UserUseChildRequeset;
import com.zalletix.safetybox.view.MyAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员管理界面
 */
public class UserMembersManagerActivity extends BaseActivity {

	protected Button mGobackBt;// 返回按钮
	protected Button mEditBt;// 编辑按钮
	protected TextView mTitleTextView;// 标题
	protected ListView membersListview;// 用于浏览
	protected ListView membersEditListview;// 用于编辑
	protected UserMembersManagerListViewAdapter adapter;// 用于浏览
	protected UserMembersEditListViewAdapter editAdapter;// 用于编辑
	/**
	 * Value 1 means browse mode and the button reads 编辑; value 2 means edit mode and it reads 完成.
	 */
	protected int editBtStatue = 1;// 1为编辑，2为完成
	/**
	 * The adapter is given this same list object. updateData clears and refills it rather than
	 * replacing it, so the adapter keeps seeing the current data.
	 */
	protected List<ChildrenData> datas = new ArrayList<ChildrenData>();// 浏览数据
	/**
	 * Holds the same children as datas but without the trailing add entry, so every edit row is a
	 * real child.
	 */
	protected List<ChildrenData> editDatas = new ArrayList<ChildrenData>();// 编辑数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_members_manage);
		activity = this;
		initView();
		// Attaches the adapters here. updateData in onResume calls notifyDataSetChanged on them
		// and needs them to exist.
		getData();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mTitleTextView = (TextView) findViewById(R.id.common_title_name);
		mTitleTextView.setText(activity
				.getString(R.string.user_members_manager));
		mGobackBt = (Button) findViewById(R.id.common_title_goback_bt);
		RelativeLayout mGobackBtLayout = (RelativeLayout) findViewById(R.id.common_title_goback_layout);
		mGobackBtLayout.setVisibility(View.VISIBLE);
		mEditBt = (Button) findViewById(R.id.common_title_world_bt);
		mEditBt.setVisibility(View.VISIBLE);
		mEditBt.setText("编辑");
		membersListview = (ListView) findViewById(R.id.user_members_manage_listview);
		membersEditListview = (ListView) findViewById(R.id.user_members_edit_listview);
		setOnclickListener();
	}

	/**
	 * 注册点击事件
	 */
	private void setOnclickListener() {
		mGobackBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.finish();

			}
		});

		mEditBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only visibility changes. Both lists stay populated, and INVISIBLE keeps each
				// one's layout space.
				if (editBtStatue == 1) {
					editBtStatue = 2;
					mEditBt.setText("完成");
					membersListview.setVisibility(View.INVISIBLE);
					membersEditListview.setVisibility(View.VISIBLE);
				} else {
					editBtStatue = 1;
					mEditBt.setText("编辑");
					membersListview.setVisibility(View.VISIBLE);
					membersEditListview.setVisibility(View.INVISIBLE);
				}
			}
		});

		membersListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ChildrenData data = (ChildrenData) arg0
						.getItemAtPosition(arg2);
				if (data == null)
					return;
				// A child ID of 0 is handled as the add-member entry and opens add-members with
				// type 1's sibling value 3.
				if (data.getChildID() == 0) {
					Intent intent = new Intent(activity,
							UserAddMembersActivity.class);
					intent.putExtra("user_add_members_type", 3);
					activity.startActivity(intent);
				} else {
					// 不是当前选中的孩子
					if (data.getChildID() != ApplicationData.getInstance()
							.getChildId()) {
						if (loadingDialog != null) {
							loadingDialog.showDialog();
						}
						UserUseChildRequeset uucrq = new UserUseChildRequeset();
						uucrq.setActivity(activity);
						uucrq.setParam(data.getChildID());
						uucrq.setRequestListener(new UserUseChildRequeset.RequestListener() {

							public void onRequestComplete(
									UserUseChildRequeset.ResponseStatus status) {
								if (status == UserUseChildRequeset.ResponseStatus.success) {
									// On success the lists are rebuilt from ApplicationData. The
									// "exchange_child" broadcast reaches any receiver registered
									// for that action.
									updateData();
									Toast.makeText(activity, "子女切换成功", Toast.LENGTH_LONG)
											.show();

									// 刷新主界面的数据处理
									Intent mIntent = new Intent(
											"exchange_child");
									sendBroadcast(mIntent);

								}
								// Dismissed for every status, so a failed switch does not leave
								// the dialog up.
								if (loadingDialog != null) {
									loadingDialog.dismissDialog();
								}
							}
						});
						uucrq.doRequest();
					}

				}
			}
		});

		membersEditListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ChildrenData data = (ChildrenData) arg0
						.getItemAtPosition(arg2);
				if (data == null)
					return;
				AlertInfo alertInfo = new AlertInfo();
				alertInfo.setTitle(getString(R.string.exercise_test_alter_title));
				alertInfo.setContent("是否删除该孩子？");
				AlertButtonInfo buttonInfo1 = new AlertButtonInfo();
				buttonInfo1.setName(getString(R.string.alter_sure_bt));
				AlertButtonInfo buttonInfo2 = new AlertButtonInfo();
				buttonInfo2.setName(getString(R.string.alter_cancel_bt));
				List<AlertButtonInfo> events = new ArrayList<AlertButtonInfo>();
				events.add(buttonInfo1);
				events.add(buttonInfo2);
				alertInfo.setEvents(events);
				MyAlertDialog ald = new MyAlertDialog(activity, alertInfo);
				ald.showDialog();
				ald.setButtonClickListener(new MyAlertDialog.ButtonClickListener() {

					// The cancel button sends no request and changes no data.
					@Override
					public void onSecondButtonClick(Activity pActivity) {
					}

					@Override
					public void onFirstButtonClick(Activity pActivity) {
						if (loadingDialog != null) {
							loadingDialog.showDialog();
						}
						UserDeleteChildRequeset udcrq = new UserDeleteChildRequeset();
						udcrq.setActivity(activity);
						// Uses the row's child captured from the enclosing onItemClick.
						udcrq.setParam(data.getChildID());
						udcrq.setRequestListener(new UserDeleteChildRequeset.RequestListener() {

							public void onRequestComplete(
									UserDeleteChildRequeset.ResponseStatus status) {
								if (status == UserDeleteChildRequeset.ResponseStatus.success) {
									// If children remain after a successful delete, it refreshes
									// and broadcasts like a switch does. If the last child is
									// gone, it opens login and finishes both this screen and
									// MainActivity through its static reference.
									if (ApplicationData.getInstance()
											.getChildrenDatas().size() > 0) {
										updateData();
										// 刷新主界面的数据处理
										Intent mIntent = new Intent(
												"exchange_child");
										sendBroadcast(mIntent);
									} else {
										Intent intent = new Intent(activity,
												UserLoginActivity.class);
										activity.startActivity(intent);
										activity.finish();
										MainActivity.activity.finish();
									}
								}
								if (loadingDialog != null) {
									loadingDialog.dismissDialog();
								}
							}
						});
						udcrq.doRequest();
					}
				});
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so children added on the add-members screen appear on return.
		updateData();
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		adapter = new UserMembersManagerListViewAdapter();
		adapter.setInfos(datas);
		membersListview.setAdapter(adapter);

		editAdapter = new UserMembersEditListViewAdapter();
		editAdapter.setInfos(editDatas);
		membersEditListview.setAdapter(editAdapter);
	}

	/**
	 * 更新视图
	 */
	private void updateData() {
		// With two children in ApplicationData, this leaves datas at 3 items (two children plus
		// the add entry) and editDatas at 2.
		datas.clear();
		editDatas.clear();
		for (int i = 0; i < ApplicationData.getInstance().getChildrenDatas()
				.size(); i++) {
			datas.add(ApplicationData.getInstance().getChildrenDatas().get(i));
			editDatas.add(ApplicationData.getInstance().getChildrenDatas()
					.get(i));
		}
		// 末尾的空数据项用于“添加成员”
		ChildrenData addData = new ChildrenData();
		datas.add(addData);

		// Both adapters are notified, since both backing lists were refilled.
		adapter.notifyDataSetChanged();
		editAdapter.notifyDataSetChanged();

	}

}
