/*
 * Side menu showing the current child's profile and a four-row menu list. The profile fields are
 * read from the ApplicationData singleton on each onResume, so changes made elsewhere show when
 * the menu is resumed. Menu rows come from two parallel arrays drawn by an inner adapter that
 * caches each row, and the item listener maps positions 0 to 3 to target screens. onAttach stores
 * the host activity that every navigation method uses, so these need the fragment attached.
 */
package com.zalletix.safetybox.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.StatementAndAboutActivity;
import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.ChildrenData;
import com.zalletix.safetybox.user.UserAddMembersActivity;
import com.zalletix.safetybox.user.UserChangePasswordActivity;
import com.zalletix.safetybox.user.UserChangePhoneActivity;
import com.zalletix.safetybox.user.UserLoginActivity;
import com.zalletix.safetybox.user.UserMembersManagerActivity;
import com.zalletix.safetybox.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SidebarFragment extends Fragment {

	private View view;
	/**
	 * Host activity saved in onAttach. It is used to start activities and to get the package name
	 * for drawable lookup.
	 */
	private Activity activity;
	protected CircleImageView head;
	protected TextView childName;
	protected TextView account;
	protected TextView nexus;
	protected TextView schoolName;
	protected TextView className;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_sidebar, container, false);
		initView();
		return view;
	}
	
	private void initView() {
		head = (CircleImageView)view.findViewById(R.id.sidebar_head);
		childName = (TextView) view.findViewById(R.id.sidebar_child_name);
		account = (TextView)view.findViewById(R.id.sidebar_account);
		nexus = (TextView)view.findViewById(R.id.sidebar_nexus);
		schoolName = (TextView)view.findViewById(R.id.sidebar_school);
		className = (TextView)view.findViewById(R.id.sidebar_class);
		ListView listView = (ListView)view.findViewById(R.id.sidebar_bt_listviwe);
		
		ArrayList<SidebarInfo> infos = new ArrayList<SidebarFragment.SidebarInfo>();
		// The arrays are parallel: index i pairs a label with a drawable name. Their order must
		// match the position switch in ListViewListener.
		String nameKey[] = {"子女管理","修改密码","更换手机号","关于"};
		String image[] = {"sidebar_icon_member","sidebar_icon_setting","sidebar_icon_phone","sidebar_icon_about"};
		for (int i = 0;i < nameKey.length;i++) {
			SidebarInfo info = new SidebarInfo();
			info.setName(nameKey[i]);
			info.setImage(image[i]);
			infos.add(info);
		}
		MySidebarListViewAdapter listAdapter = new MySidebarListViewAdapter();
		listAdapter.setInfos(infos);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new ListViewListener());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateUserInfo();
	}
	
	private void updateUserInfo() {
		ApplicationData appData = ApplicationData.getInstance();
		ChildrenData childData = appData.getCurrentChildData();
		// An empty head image string shows the default drawable; otherwise the image is loaded
		// through the shared head image loader.
		if (!"".equals(childData.getHeadImage())) {
			appData.getHeadImageLoader().DisplayImage(childData.getHeadImage(),head);
		} else {
			head.setImageResource(R.drawable.common_head_portrait_ouside);
		}
		// A resource label prefix is joined to each value. District and school names below are
		// joined with no separator.
		childName.setText(getResources().getString(R.string.sidebar_chilename) + childData.getChildName());
		account.setText(getResources().getString(R.string.user_account) + appData.getUserData().getPhone());
		nexus.setText(childData.getRelationshipName());
		schoolName.setText(childData.getDistrictName() + childData.getSchoolName());
		className.setText(childData.getClassName());
	} 
	
	class ListViewListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions follow the array order in initView. The last entry opens the
			// statement/about screen with a type extra of 1, and any other position does nothing.
			switch (position) {
			case 0:
				toActivity(UserMembersManagerActivity.class);
				break;
			case 1:
				toActivity(UserChangePasswordActivity.class);
				break;
			case 2:
				toActivity(UserChangePhoneActivity.class);
				break;
			case 3:
				Intent intent = new Intent(activity,
						StatementAndAboutActivity.class);
				intent.putExtra("statement_about_type",1);
				activity.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Pairs a menu label with the name of its drawable resource.
	 */
	public class SidebarInfo {
		public String nameKey;
		public String image;

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getName() {
			return nameKey;
		}

		public void setName(String name) {
			this.nameKey = name;
		}
	}

	public class MySidebarListViewAdapter extends BaseAdapter {

		/**
		 * Rows are cached by position and convertView is ignored, so each position is inflated
		 * once for the adapter's lifetime.
		 */
		private SparseArray<View> viewMap = new SparseArray<View>();
		protected List<SidebarInfo> datas;
		
		public void setInfos(List<SidebarInfo> datas) {
			this.datas = datas;
		}
		
		@Override
		public int getCount() {
			// With no list set, the menu shows no rows.
			return this.datas != null ? this.datas.size() : 0;
		}

		@Override
		public SidebarInfo getItem(int position) {
			// Returns null for positions past the end or when no list is set.
			return this.datas != null && position < this.datas.size() ? this.datas
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0; the listener relies on position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = viewMap.get(position);
	        if (rowView == null) {
	            rowView = View.inflate(parent.getContext(), R.layout.siderbar_list_item, null);
				SidebarInfo data = getItem(position);
				//init
				TextView tv = (TextView)rowView.findViewById(R.id.sidebar_list_name);
				tv.setText(data.getName());
				ImageView iv = (ImageView)rowView.findViewById(R.id.sidebar_list_image);
				Context ctx = activity.getBaseContext();
				// The drawable is looked up by name at runtime. A name with no match gives 0.
				int resId = getResources().getIdentifier(data.getImage(), "drawable", ctx.getPackageName());
				iv.setImageResource(resId);
	            viewMap.put(position, rowView);
	        }
			return rowView;
		}

	}

	public void onExitAccountClick(View view) {
		// The account is cleared, then login is opened and the host is finished so Back does not
		// return to it.
		ApplicationData.getInstance().exitAccount();
		Intent intent = new Intent();
		intent.setClass(activity, UserLoginActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

	public void onUserInfoClick(View view) {
		Intent intent = new Intent(activity,
				UserAddMembersActivity.class);
		// Opens the members screen in mode 2 with the current child passed as a serializable
		// extra.
		intent.putExtra("user_add_members_type",2);
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("user_add_members_child", ApplicationData
				.getInstance().getCurrentChildData());
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * Starts the given activity class from the host activity with no extras.
	 */
	private void toActivity(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(activity, cls);
		activity.startActivity(intent);
	}
}
