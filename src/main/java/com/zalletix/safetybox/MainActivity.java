/*
 * Hosts a sliding side menu and five tab screens that share one content container, with a bottom
 * bar of buttons to switch between them. onCreate sets up the sidebar, starts push registration
 * and the update check, and removes any tab fragments the system restored. It then adds fresh
 * instances, all hidden, and initView selects the fast-play tab. Switching tabs hides the fragment
 * recorded in mShowedFragment and shows the chosen one. Leaving the app takes two back presses
 * inside a short window counted down by handler and runnable.
 */
package com.zalletix.safetybox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.fragment.FastPlayFragment;
import com.zalletix.safetybox.fragment.KnowledgeBaseFragment;
import com.zalletix.safetybox.fragment.PracticalCourseFragment;
import com.zalletix.safetybox.fragment.SafeCommunityFragment;
import com.zalletix.safetybox.fragment.SidebarFragment;
import com.zalletix.safetybox.fragment.SmallTestFragment;
import com.zalletix.safetybox.fragment.UsualFragment;
import com.zalletix.safetybox.interfaces.UserBtClickListener;
import com.zalletix.safetybox.user.UserLoginActivity;
import com.zalletix.safetybox.util.ShowPuchMassageUtil;
import com.zalletix.safetybox.util.UmengPushUtil;
import com.zalletix.safetybox.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends SlidingFragmentActivity {
	
	/**
	 * Set to the current instance in onCreate and handed to the push, update and fragment show
	 * helpers, so it refers to whichever MainActivity was created last.
	 */
	public static Activity activity;
	
	protected SidebarFragment mSidebarFragment;
	
	/**
	 * Typed as UsualFragment so showFragment can treat all five tabs alike; they are cast to their
	 * concrete classes only where their listeners are attached.
	 */
	protected UsualFragment mFastPlayFragment;
	protected UsualFragment mSmallTestFragment;
	protected UsualFragment mSafeCommunityFragment;
	protected UsualFragment mPracticalCourseFragment;
	protected UsualFragment mKnowledgeBaseFragment;
	
	protected ImageButton mFastplayBt;
	protected TextView mFastplayBtName;
	protected RelativeLayout mFastPlayCountLayout;
	protected TextView mFastPlayCountText;
	protected ImageButton mSmallTestBt;
	protected TextView mSmallTestBtName;
	protected ImageButton mSafeCommunityBt;
	protected TextView mSafeCommunityBtName;
	protected ImageButton mPracticalCourseBt;
	protected TextView mPracticalCourseBtName;
	protected ImageButton mKnowledgeBaseBt;
	protected TextView mKnowledgeBaseBtName;
	
	/**
	 * The tab fragment currently shown, or null before the first switch; showFragment hides it
	 * before showing the next one.
	 */
	protected UsualFragment mShowedFragment;
	
	/**
	 * Countdown in one-second runnable ticks; while isExit is true, a second back press exits, and
	 * the runnable puts both values back to 2 and false when it reaches zero.
	 */
	private int exitWaiteTime = 2;
	private boolean isExit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		activity = this;
		
		//初始化侧边栏
		initSlidingMenu(savedInstanceState);
		
		//显示推送信息
		ShowPuchMassageUtil.setCurrentActivity(activity);
		// Registers for push messages using the tag of the current child record from
		// ApplicationData.
		UmengPushUtil.getInstance().init(ApplicationData.getInstance().getCurrentChildData().getPushTag());
		
		//检查版本更新
		ViewUtil.checkUpdate(activity);
		
		// After rotation or process recreation, the FragmentManager has already restored the five
		// fragments under the tags used in the add transaction below. They are looked up and
		// removed so the new instances created next do not sit on top of stale copies. Every
		// lookup must find its fragment, because isAdded is called on each result.
		if (savedInstanceState != null){
			//如果是屏幕翻转 或者由于内存不足被回收,自动保存的Fragment 要移除
			FragmentManager fm = getSupportFragmentManager();
			mFastPlayFragment = (UsualFragment) fm.findFragmentByTag("mFastPlayFragment");
			mSmallTestFragment = (UsualFragment) fm.findFragmentByTag("mSmallTestFragment");
			mSafeCommunityFragment = (UsualFragment) fm.findFragmentByTag("mSafeCommunityFragment");
			mPracticalCourseFragment = (UsualFragment) fm.findFragmentByTag("mPracticalCourseFragment");
			mKnowledgeBaseFragment = (UsualFragment) fm.findFragmentByTag("mKnowledgeBaseFragment");
			boolean add1 = mFastPlayFragment.isAdded();
			boolean add2 = mSmallTestFragment.isAdded();
			boolean add3 = mSafeCommunityFragment.isAdded();
			boolean add4 = mPracticalCourseFragment.isAdded();
			boolean add5 = mKnowledgeBaseFragment.isAdded();
			System.out.println("" + add1 + add2 + add3 + add4 + add5);
			
			fm.beginTransaction().
				remove(mFastPlayFragment).
				remove(mSmallTestFragment).
				remove(mSafeCommunityFragment).
				remove(mPracticalCourseFragment).
				remove(mKnowledgeBaseFragment).
				commit();
		}
		
		// Each tab's user button toggles the sliding menu; the fast-play tab also reports when its
		// refresh finishes so the unread badge can be recounted.
		mFastPlayFragment = new FastPlayFragment();
		((FastPlayFragment)mFastPlayFragment).setUserBtClickListener(new UserBtClickListener() {
			@Override
			public void onClickListener() {
				//显示（或者关闭）侧边栏
				toggle();
			}
		});
		((FastPlayFragment)mFastPlayFragment).setRefreshableFastplayListener(new FastPlayFragment.RefreshableFastplayListener() {
			@Override
			public void refreshableFinish() {
				updateFastplayCount();
			}
		});
		
		mSmallTestFragment = new SmallTestFragment();
		((SmallTestFragment)mSmallTestFragment).setUserBtClickListener(new UserBtClickListener() {
			@Override
			public void onClickListener() {
				//显示（或者关闭）侧边栏
				toggle();
			}
		});
		
		mSafeCommunityFragment = new SafeCommunityFragment();
		((SafeCommunityFragment)mSafeCommunityFragment).setUserBtClickListener(new UserBtClickListener() {
			@Override
			public void onClickListener() {
				//显示（或者关闭）侧边栏
				toggle();
			}
		});
		
		mPracticalCourseFragment = new PracticalCourseFragment();
		((PracticalCourseFragment)mPracticalCourseFragment).setUserBtClickListener(new UserBtClickListener() {
			@Override
			public void onClickListener() {
				//显示（或者关闭）侧边栏
				toggle();
			}
		});
		
		mKnowledgeBaseFragment = new KnowledgeBaseFragment();
		((KnowledgeBaseFragment)mKnowledgeBaseFragment).setUserBtClickListener(new UserBtClickListener() {
			@Override
			public void onClickListener() {
				//显示（或者关闭）侧边栏
				toggle();
			}
		});
		
		FragmentManager fm = getSupportFragmentManager();
		// All five are added to the same container under fixed tags, which the restore branch
		// above relies on, and hidden in the same transaction, so nothing is visible until
		// switchToTab shows one.
		fm.beginTransaction().
			add(R.id.main_content, mFastPlayFragment, "mFastPlayFragment").
			add(R.id.main_content, mSmallTestFragment, "mSmallTestFragment").
			add(R.id.main_content, mSafeCommunityFragment, "mSafeCommunityFragment").
			add(R.id.main_content, mPracticalCourseFragment, "mPracticalCourseFragment").
			add(R.id.main_content, mKnowledgeBaseFragment, "mKnowledgeBaseFragment").
			hide(mFastPlayFragment).
			hide(mSmallTestFragment).
			hide(mSafeCommunityFragment).
			hide(mPracticalCourseFragment).
			hide(mKnowledgeBaseFragment).
			commit();
		
		// Has to run after the fragments exist, because it ends by calling switchToTab, which
		// reads mFastPlayFragment.
		initView();
	}
	
	private void initSlidingMenu(Bundle savedInstanceState) {
		// set the Behind View
        setBehindContentView(R.layout.fragment_sidebar);
        // The sidebar fragment fills the layout set as the behind view; onExitAccountClick and
        // onUserInfoClick below forward to this instance.
        mSidebarFragment = new SidebarFragment();
        getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.activity_sidebar_layout, mSidebarFragment)
		.commit();
        
        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        // Full-screen touch mode lets a swipe anywhere on the content open the menu; the offset
        // resource sets how much of the content stays visible while the menu is open.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        getHelper().setSlidingEnabled(true);
	}

	private void initView(){
		mFastplayBt = (ImageButton) findViewById(R.id.main_bottom_bt_fastplay);
		mFastplayBt.setOnClickListener(bottomBtClickListener);
		mFastplayBtName = (TextView) findViewById(R.id.main_bottom_bt_fastplay_name);
		mSmallTestBt = (ImageButton) findViewById(R.id.main_bottom_bt_smalltest);
		mSmallTestBt.setOnClickListener(bottomBtClickListener);
		mSmallTestBtName = (TextView) findViewById(R.id.main_bottom_bt_smalltest_name);
		mSafeCommunityBt = (ImageButton) findViewById(R.id.main_bottom_bt_safecommnuity);
		mSafeCommunityBt.setOnClickListener(bottomBtClickListener);
		mSafeCommunityBtName = (TextView) findViewById(R.id.main_bottom_bt_safecommunity_name);
		mPracticalCourseBt = (ImageButton) findViewById(R.id.main_bottom_bt_practicalcourse);
		mPracticalCourseBt.setOnClickListener(bottomBtClickListener);
		mPracticalCourseBtName = (TextView) findViewById(R.id.main_bottom_bt_practicalcourse_name);
		mKnowledgeBaseBt = (ImageButton) findViewById(R.id.main_bottom_bt_konwledgebase);
		mKnowledgeBaseBt.setOnClickListener(bottomBtClickListener);
		mKnowledgeBaseBtName = (TextView) findViewById(R.id.main_bottom_bt_konwledgebase_name);
		
		mFastPlayCountLayout = (RelativeLayout) findViewById(R.id.main_bottom_bt_fastplay_count_layout);
		mFastPlayCountText = (TextView) findViewById(R.id.main_botton_bt_fastplay_count_text);
		
		// The fast-play tab is the default selection each time the activity is created.
		switchToTab(R.id.main_bottom_bt_fastplay);
	}
	
	/**
	 * Only slides the menu closed to reveal the content view.
	 */
	public void switchContent(Fragment fragment) {
		getSlidingMenu().showContent();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// No extra state is saved; after recreation, the tab fragments are recovered by their tags
		// in onCreate.
		super.onSaveInstanceState(outState);
	}
	
	
	/**
	 * One listener serves all five bottom buttons; the clicked view's id chooses the tab.
	 */
	private View.OnClickListener bottomBtClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switchToTab(v.getId());
		}
	};
	
	/**
	 * Resets every button to its normal look, then highlights the one matching checkedId and shows
	 * its fragment. An unknown id leaves all buttons unhighlighted and the current fragment still
	 * on screen, since fragment stays null.
	 */
	protected void switchToTab(int checkedId) {
		UsualFragment fragment = null;
		
		reSetBottomBt();
		
		switch (checkedId) {
		case R.id.main_bottom_bt_fastplay :
			fragment = mFastPlayFragment;
			mFastplayBt.setImageResource(R.drawable.common_menu_icon_fastplay_press);
			mFastplayBtName.setTextColor(getResources().getColor(R.color.text_bule));
			break;
		case R.id.main_bottom_bt_smalltest :
			fragment = mSmallTestFragment;
			mSmallTestBt.setImageResource(R.drawable.common_menu_test_press);
			mSmallTestBtName.setTextColor(getResources().getColor(R.color.text_bule));
			break;
		case R.id.main_bottom_bt_safecommnuity :
			fragment = mSafeCommunityFragment;
			mSafeCommunityBt.setImageResource(R.drawable.common_menu_icon_community_press);
			mSafeCommunityBtName.setTextColor(getResources().getColor(R.color.text_bule));
			break;
		case R.id.main_bottom_bt_practicalcourse :
			fragment = mPracticalCourseFragment;
			mPracticalCourseBt.setImageResource(R.drawable.common_menu_class_press);
			mPracticalCourseBtName.setTextColor(getResources().getColor(R.color.text_bule));
			break;
		case R.id.main_bottom_bt_konwledgebase :
			fragment = mKnowledgeBaseFragment;
			mKnowledgeBaseBt.setImageResource(R.drawable.common_menu_knowledge_press);
			mKnowledgeBaseBtName.setTextColor(getResources().getColor(R.color.text_bule));
			break;
		default:
			break;
		}
		
		if (fragment != null){
			showFragment(fragment);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// If the app was not started normally, the user is sent to the login screen and this
		// activity finishes; otherwise analytics session tracking resumes, matching the onPause
		// call below.
		if (!ApplicationData.getInstance().isNormalStart()){
			Intent intent = new Intent(MainActivity.this, UserLoginActivity.class);
			MainActivity.this.startActivity(intent);
			finish();
		}else{
			MobclickAgent.onResume(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Calls the fragment's show first so it can react to being displayed, then empties the back
	 * stack and swaps the visible fragment in a single transaction.
	 */
	protected void showFragment(UsualFragment fragment){
		fragment.show(activity); //分发显示消息
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tran = fm.beginTransaction();
		
		// One popBackStack call per entry; with a count of 3, three pops are queued, and each one
		// runs asynchronously.
		int size = fm.getBackStackEntryCount();
        for (int i = 0; i < size; ++i) {
        	fm.popBackStack();
        }
        
		if (mShowedFragment != null){
			// The previous fragment is hidden only if it is currently visible; the reference is
			// cleared either way.
			if (mShowedFragment.isVisible()){
				tran.hide(mShowedFragment);
			}
			mShowedFragment = null;
		}
		if (fragment != null){
			tran.show(fragment);
		}
		mShowedFragment = fragment;
		tran.commit();
	}
	
	/**
	 * Puts every bottom button back to its unpressed icon and black label so that switchToTab can
	 * highlight just one.
	 */
	private void reSetBottomBt(){
		mFastplayBt.setImageResource(R.drawable.common_menu_icon_fastplay);
		mFastplayBtName.setTextColor(getResources().getColor(R.color.text_black));
		
		mSmallTestBt.setImageResource(R.drawable.common_menu_test);
		mSmallTestBtName.setTextColor(getResources().getColor(R.color.text_black));
		
		mSafeCommunityBt.setImageResource(R.drawable.common_menu_icon_community);
		mSafeCommunityBtName.setTextColor(getResources().getColor(R.color.text_black));
		
		mPracticalCourseBt.setImageResource(R.drawable.common_menu_class);
		mPracticalCourseBtName.setTextColor(getResources().getColor(R.color.text_black));
		
		mKnowledgeBaseBt.setImageResource(R.drawable.common_menu_knowledge);
		mKnowledgeBaseBtName.setTextColor(getResources().getColor(R.color.text_black));
	}
	
	//侧边栏按钮点击事件，交给侧边栏Fragment处理
	public void onExitAccountClick(View view){
		mSidebarFragment.onExitAccountClick(view);
	}
	
	public void onUserInfoClick(View view){
		mSidebarFragment.onUserInfoClick(view);
	}
	
	/**
	 * 根据最快新闻的未读消息记录数，更新小红夹
	 */
	protected void updateFastplayCount(){
		// Shows the badge with the unread count, so 3 displays "3". A count of 0 or less hides it
		// with INVISIBLE, which keeps its space in the layout.
		int count = ApplicationData.getInstance().getUnReadFastplayCount();
		if (count > 0){
			mFastPlayCountLayout.setVisibility(View.VISIBLE);
			mFastPlayCountText.setText(count + "");
		}else{
			mFastPlayCountLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is first offered to the sliding-menu helper, which may consume it, for example to
		// close an open menu. Otherwise, the first press arms the exit window and shows a toast,
		// and a second press while isExit is still true kills the process.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(getHelper().onKeyUp(keyCode, event)){
				return false;
			}else{
				if(!isExit){
					handler.postDelayed(runnable, 1000);
					isExit = true;
					Toast.makeText(activity, "再次点击退出程序", Toast.LENGTH_SHORT).show();
				} else {
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
			}
		}
		// Every path returns false.
		return false;
	}
	
	Handler handler = new Handler();
	/**
	 * A first back press at t=0 runs this at t=1, which drops exitWaiteTime from 2 to 1 and
	 * reposts. At t=2 it reaches 0, resets to 2 and clears isExit, so the second press must come
	 * within about two seconds. Any exception is swallowed.
	 */
	Runnable runnable = new Runnable() {
	    @Override
	    public void run() {
	        try{
	            if (isExit){
	                exitWaiteTime--;
	                if(exitWaiteTime <= 0){
	                    exitWaiteTime = 2;
	                    isExit = false;
	                }else{
	                    handler.postDelayed(this, 1000);
	                }
	            }
	        }catch (Exception e) {     
	        }   
	    }   
	};
	
}
