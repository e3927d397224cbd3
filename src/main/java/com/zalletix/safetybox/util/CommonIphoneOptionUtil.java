/*
 * Shows bottom-anchored popup pickers for a relationship, a class, a three-level district chain
 * and a searchable school list. Each picker reports the chosen id through OnOptionSelectListener
 * and writes the label into mButton when that is a TextView. setActivity must run before any show
 * method, since popups, layouts, requests and the loading dialog all come from it. The district
 * wheels are filled one level at a time by chained requests seeded from StorageUtil. Their Finish
 * saves the ids and opens the school list for schoolQuId. Every show method overwrites the shared
 * pop field, and all close and finish handlers dismiss whatever popup that field holds when
 * clicked.
 */
package com.zalletix.safetybox.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.ClassOptionData;
import com.zalletix.safetybox.data.RelationshipData;
import com.zalletix.safetybox.data.SchoolOptionData;
import com.zalletix.safetybox.request.GetClassOptionRequeset;
import com.zalletix.safetybox.request.GetSchoolOptionRequeset;
import com.zalletix.safetybox.sortlistview.CharacterParser;
import com.zalletix.safetybox.sortlistview.ClearEditText;
import com.zalletix.safetybox.sortlistview.PinyinComparator;
import com.zalletix.safetybox.sortlistview.SideBar;
import com.zalletix.safetybox.sortlistview.SortAdapter;
import com.zalletix.safetybox.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * IOS弹出选择框控制类
 */
public class CommonIphoneOptionUtil {

	/**
	 * Host activity, used to inflate layouts, read colors, build requests and reach the input
	 * method service; null until setActivity is called.
	 */
	protected Activity activity;
	/**
	 * Popup currently on screen; each show method replaces it with a new one.
	 */
	private PopupWindow pop = null;
	/**
	 * Wheel row chosen in the relationship or class picker; -1 means no row yet, and
	 * requestQuOption also resets it to -1.
	 */
	protected int selectPos = -1;
	/**
	 * Receives the selected id; may be null, so every handler checks before calling it.
	 */
	protected OnOptionSelectListener mListener;
	protected LoadingDialog loadingDialog;
	/**
	 * View that displays the chosen label; only touched when it is a TextView.
	 */
	protected View mButton;
	/**
	 * 班级选择
	 */
	protected WheelView classWheelView;
	/**
	 * Rows backing the class wheel, index-aligned with it so Finish can map selectPos to a class;
	 * replaced only when a class request succeeds.
	 */
	protected List<ClassOptionData> classDatas = new ArrayList<ClassOptionData>();
	/**
	 * 三区县选择
	 */
	protected WheelView schoolOptionView1;
	protected WheelView schoolOptionView2;
	protected WheelView schoolOptionView3;
	/**
	 * Rows backing the three district wheels, index-aligned with their wheel positions; the change
	 * listeners read them to turn a row index into an id.
	 */
	protected List<SchoolOptionData> schoolDatas1 = new ArrayList<SchoolOptionData>();
	protected List<SchoolOptionData> schoolDatas2 = new ArrayList<SchoolOptionData>();
	protected List<SchoolOptionData> schoolDatas3 = new ArrayList<SchoolOptionData>();
	/**
	 * Level that initQuOption fills next, counting 0, 1, 2; reset to 0 each time the district
	 * picker opens.
	 */
	protected int currentSchoolIndex = 0;
	/**
	 * Keeps the district change listeners idle while initQuOption is still filling and positioning
	 * the wheels, so that preloading does not start cascading reloads.
	 */
	protected boolean initFinish = false;
	/**
	 * Id of the selected third-level district, used as the parent id when the school list is
	 * requested; stays -1 until a third-level list has loaded.
	 */
	protected int schoolQuId = -1;
	/**
	 * Selected district id per level, as strings, read from and saved to StorageUtil; each entry
	 * must parse with Integer.valueOf.
	 */
	protected String[] quShiXianOption;
	
	private CharacterParser characterParser;
	/**
	 * Full school list from the last successful request; filterData always derives the visible
	 * list from it.
	 */
	private List<SchoolOptionData> SourceDateList = new ArrayList<SchoolOptionData>();

	private PinyinComparator pinyinComparator;
	private ClearEditText mClearEditText;
	private Button mCancelButton;
	private SideBar sideBar;
	private TextView dialog;
	/**
	 * Adapter of the school list view; created only when a school request succeeds, and the side
	 * bar and item click handlers read it.
	 */
	private SortAdapter adapter;
	private ListView sortListView;
	
	/**
	 * Must be the first call, because the loading dialog is created here from the same activity.
	 */
	public void setActivity(Activity activity){
		this.activity = activity;
		loadingDialog = new LoadingDialog(activity);
	}
	
	public void setListener(OnOptionSelectListener listener){
		this.mListener = listener;
	}
	
	public void setOptionBtn(View v){
		this.mButton = v;
	}

	/**
	 * 关系选择
	 */
	@SuppressLint("InflateParams")
	public void showRelationshipOption(View parentView){
		pop = new PopupWindow(activity);
		// Starts at the first row so Finish works even if the wheel is never turned.
		selectPos = 0;
		
		View view = activity.getLayoutInflater().inflate(R.layout.common_iphone_option, null);
		
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		
		WheelView elationshipView = (WheelView) view.findViewById(R.id.common_iphone_option_1);
		elationshipView.setVisibility(View.VISIBLE);
		
		RelashionshipOptionAdapter adapter = new RelashionshipOptionAdapter(activity);
		// The adapter keeps the application's relationship list, so selectPos indexes the same
		// rows that the wheel shows.
		adapter.setContents(ApplicationData.getInstance().getRelationDatas());
		elationshipView.setViewAdapter(adapter);
		elationshipView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectPos = newValue;
			}
		});
		
		Button closeBt = (Button) view.findViewById(R.id.common_iphone_option_close_bt);
		closeBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		
		Button finishBt = (Button) view.findViewById(R.id.common_iphone_option_finish_bt);
		finishBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finish looks up the row again in the application list at the wheel's current
				// index and reports its relationship id.
				RelationshipData data = ApplicationData.getInstance().getRelationDatas().get(selectPos);
				if(data != null){
					if(mButton != null && mButton instanceof TextView){
						TextView tv = (TextView) mButton;
						tv.setText(data.getRelationship());
						tv.setTextColor(activity.getResources().getColor(R.color.text_black));
					}
					if(mListener != null)
						mListener.onSelected(data.getRelationshipID());
					pop.dismiss();
				}
			}
		});
		
		// Anchored to the bottom of parentView's window at full width.
		pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 班级选择
	 */
	@SuppressLint("InflateParams")
	public void showClassOption(View parentView, int schoolId){
		// Opens the wheel empty and fills it when the class request returns; selectPos is not
		// reset here, so Finish guards its range.
		pop = new PopupWindow(activity);
		View view = activity.getLayoutInflater().inflate(R.layout.common_iphone_option, null);
		
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		
		classWheelView = (WheelView) view.findViewById(R.id.common_iphone_option_1);
		classWheelView.setVisibility(View.VISIBLE);
		classWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectPos = newValue;
			}
		});
		
		Button closeBt = (Button) view.findViewById(R.id.common_iphone_option_close_bt);
		closeBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		
		Button finishBt = (Button) view.findViewById(R.id.common_iphone_option_finish_bt);
		finishBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fallback used when no valid row is chosen: the grey placeholder text and id 0.
				String textStr = "请选择孩子班级";
				int select = 0;
				int color = activity.getResources().getColor(R.color.text_grey);
				
				// Rejects -1 and any stale index beyond classDatas; for example, with 3 classes
				// and selectPos 5, the placeholder is reported.
				if(selectPos != -1 && selectPos < classDatas.size()){
					ClassOptionData data = classDatas.get(selectPos);
					if(data != null){
						textStr = data.getName();
						select = data.getClassID();
						color = activity.getResources().getColor(R.color.text_black);
					}
				}
				if(mButton != null && mButton instanceof TextView){
					TextView tv = (TextView) mButton;
					tv.setText(textStr);
					tv.setTextColor(color);
				}
				
				if(mListener != null)
					mListener.onSelected(select);
				
				pop.dismiss();
			}
		});
		
		pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		
		// The request starts after the popup is shown, so the loading dialog covers the visible
		// popup.
		requestClassOption(schoolId);
	}
	
	/**
	 * 请求获取孩子班级
	 * @param schoolId
	 */
	protected void requestClassOption(int schoolId){
		// The loading dialog is dismissed in the callback on success and on failure alike.
		loadingDialog.showDialog();
		
		GetClassOptionRequeset gcorq = new GetClassOptionRequeset();
		gcorq.setActivity(activity);
		gcorq.setParam(schoolId);
		gcorq.setRequestListener(new GetClassOptionRequeset.RequestListener() {
			
			@Override
			public void onRequestComplete(GetClassOptionRequeset.ResponseStatus status,List<ClassOptionData> datas) {
				if(status == GetClassOptionRequeset.ResponseStatus.success){
					ClassOptionAdapter adapter = new ClassOptionAdapter(activity);
					adapter.setContents(datas);
					classWheelView.setViewAdapter(adapter);
					classWheelView.setCurrentItem(0);
					
					// An empty class list empties classDatas, so Finish reports the placeholder
					// and id 0. The wheel still gets the new, empty adapter.
					classDatas.clear();
					if(datas.size() > 0){
						// A non-empty list selects its first row, matching the setCurrentItem(0)
						// above.
						selectPos = 0;
						classDatas.addAll(datas);
					}
				}
				loadingDialog.dismissDialog();
			}
		});
		gcorq.doRequest();
	}
	
	/**
	 * 三区县选择
	 */
	@SuppressLint("InflateParams")
	public void showQuShiXianOption(final View parentView){
		// Builds three side-by-side wheels for the district levels; the first is seeded from the
		// saved ids, and the rest follow via initQuOption.
		pop = new PopupWindow(activity);
		View view = activity.getLayoutInflater().inflate(R.layout.common_iphone_option, null);
		
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		
		schoolOptionView1 = (WheelView) view.findViewById(R.id.common_iphone_option_1);
		schoolOptionView1.setVisibility(View.VISIBLE);
		schoolOptionView1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Turning level 1 reloads level 2, and through the cascade level 3 as well, then
				// records the new level-1 id.
				if(initFinish && schoolDatas1.size() > 0){
					requestQuOption(2, schoolDatas1.get(newValue).getId());
					quShiXianOption[0] = String.valueOf(schoolDatas1.get(newValue).getId());
				}
			}
		});
		
		schoolOptionView2 = (WheelView) view.findViewById(R.id.common_iphone_option_2);
		schoolOptionView2.setVisibility(View.VISIBLE);
		schoolOptionView2.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(initFinish && schoolDatas2.size() > 0){
					requestQuOption(3, schoolDatas2.get(newValue).getId());
					quShiXianOption[1] = String.valueOf(schoolDatas2.get(newValue).getId());
				}
			}
		});
		
		schoolOptionView3 = (WheelView) view.findViewById(R.id.common_iphone_option_3);
		schoolOptionView3.setVisibility(View.VISIBLE);
		schoolOptionView3.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The last level starts no request; it only records the id and updates the
				// district used for the school search.
				if(initFinish && schoolDatas3.size() > 0){
					quShiXianOption[2] = String.valueOf(schoolDatas3.get(newValue).getId());
					
					schoolQuId = schoolDatas3.get(newValue).getId();
				}
			}
		});
		
		Button closeBt = (Button) view.findViewById(R.id.common_iphone_option_close_bt);
		closeBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		
		Button finishBt = (Button) view.findViewById(R.id.common_iphone_option_finish_bt);
		finishBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the per-level ids so the next opening preselects them, then replaces this
				// popup with the school list for schoolQuId.
				StorageUtil.saveSchoolOption(quShiXianOption);
				pop.dismiss();
				showSchoolOption(parentView);
			}
		});
		
		pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		
		// Level 1 is requested with parent id 0, preselecting the saved level-1 id.
		quShiXianOption = StorageUtil.getSchoolOption();
		currentSchoolIndex = 0;
		initQuOption(Integer.valueOf(quShiXianOption[0]), 0);
		
		// The dialog stays up until the initQuOption chain ends, while initFinish keeps the
		// listeners from reacting.
		loadingDialog.showDialog();
		initFinish = false;
	}

	/**
	 * 某一区县选择时自动加载下一级区县
	 * @param type
	 * @param quId
	 */
	protected void requestQuOption(final int type, int quId) {
		// Loads the children of quId into wheel number type (1 to 3), selects the first row, and
		// recurses one level deeper with that row's id. For example, type 2 with 4 rows fills
		// wheel 2 and then requests level 3 for row 0's id. The chain stops at level 3, on an
		// empty list or on a failed request, and only then dismisses the dialog.
		loadingDialog.showDialog();
		
		GetSchoolOptionRequeset gsorq = new GetSchoolOptionRequeset();
		gsorq.setActivity(activity);
		gsorq.setParam(quId);
		gsorq.setRequestListener(new GetSchoolOptionRequeset.RequestListener(){
			@Override
			public void onRequestComplete(GetSchoolOptionRequeset.ResponseStatus status,List<SchoolOptionData> datas) {
				if(status == GetSchoolOptionRequeset.ResponseStatus.success){
					// Whatever was picked in another wheel picker is dropped when a district level
					// reloads.
					selectPos = -1;
					SchoolOptionAdapter adapter = new SchoolOptionAdapter(activity);
					adapter.setContents(datas);
					if(type == 1){
						schoolOptionView1.setViewAdapter(adapter);
						schoolDatas1.clear();
						schoolDatas1.addAll(datas);
						schoolOptionView1.setCurrentItem(0);
					}else if(type == 2){
						schoolOptionView2.setViewAdapter(adapter);
						schoolDatas2.clear();
						schoolDatas2.addAll(datas);
						schoolOptionView2.setCurrentItem(0);
					}else if(type == 3){
						schoolOptionView3.setViewAdapter(adapter);
						schoolDatas3.clear();
						schoolDatas3.addAll(datas);
						schoolOptionView3.setCurrentItem(0);
						
						// Updated only for a non-empty third level; an empty one leaves the
						// previous schoolQuId in place.
						if(schoolDatas3.size() > 0){
							schoolQuId = schoolDatas3.get(0).getId();
						}
					}
					
					// When a level comes back empty, the wheels below it keep their earlier rows.
					if(datas.size() > 0 && type < 3){
						requestQuOption(type + 1, datas.get(0).getId());
					}else{
						loadingDialog.dismissDialog();
					}
				}else{
					loadingDialog.dismissDialog();
				}
			}
		});
		gsorq.doRequest();
	}
	
	/**
	 * Fills wheel currentSchoolIndex with the children of quId and positions it on the row whose
	 * id equals showQuId, or on row 0 when no row matches or showQuId is 0. The id of the chosen
	 * row becomes the parent for the next level. For example, rows 10, 12, 15 with showQuId 12
	 * select row 1 and request level 2 under 12. Every ending branch dismisses the dialog and sets
	 * initFinish.
	 */
	@SuppressWarnings("static-access")
	protected void initQuOption(final int showQuId, int quId){
		GetSchoolOptionRequeset gsorq = new GetSchoolOptionRequeset();
		gsorq.setActivity(activity);
		gsorq.setParam(quId);
		gsorq.setRequestListener(new GetSchoolOptionRequeset.RequestListener(){
			@Override
			public void onRequestComplete(GetSchoolOptionRequeset.ResponseStatus status,List<SchoolOptionData> datas) {
				if(status == GetSchoolOptionRequeset.ResponseStatus.success){
					if(datas.size() > 0){
						SchoolOptionAdapter adapter = new SchoolOptionAdapter(activity);
						adapter.setContents(datas);
						// This local quId holds the parent id for the next level and shadows the
						// parameter.
						int quId = 0;
						if(currentSchoolIndex == 0){
							schoolOptionView1.setViewAdapter(adapter);
							schoolDatas1.clear();
							schoolDatas1.addAll(datas);
							
							quId = datas.get(0).getId();
							schoolOptionView1.setCurrentItem(0);
							
							if(showQuId != 0){
								for(int i=0; i<datas.size(); i++){
									if(showQuId == datas.get(i).getId()){
										schoolOptionView1.setCurrentItem(i);
										quId = showQuId;
										break;
									}
								}
							}
						}else if(currentSchoolIndex == 1){
							schoolOptionView2.setViewAdapter(adapter);
							schoolDatas2.clear();
							schoolDatas2.addAll(datas);
							
							quId = datas.get(0).getId();
							schoolOptionView2.setCurrentItem(0);
							
							if(showQuId != 0){
								for(int i=0; i<datas.size(); i++){
									if(showQuId == datas.get(i).getId()){
										schoolOptionView2.setCurrentItem(i);
										quId = showQuId;
										break;
									}
								}
							}
						}else if(currentSchoolIndex == 2){
							schoolOptionView3.setViewAdapter(adapter);
							schoolDatas3.clear();
							schoolDatas3.addAll(datas);
							
							// The third level ignores showQuId and always starts on its first row,
							// which also sets schoolQuId.
							schoolQuId = schoolDatas3.get(0).getId();
							schoolOptionView3.setCurrentItem(0);
						}
						
						currentSchoolIndex++;
						// The chain runs once per saved level, so the array length bounds the
						// recursion.
						if(currentSchoolIndex < quShiXianOption.length){
							initQuOption(Integer.valueOf(quShiXianOption[currentSchoolIndex]), quId);
						}else{
							loadingDialog.dismissDialog();
							initFinish = true;
						}
					}else{
						loadingDialog.dismissDialog();
						initFinish = true;
					}
				}else{
					loadingDialog.dismissDialog();
					initFinish = true;
				}
			}
		});
		gsorq.doRequest();
	}
	
	/**
	 * 学校选择
	 */
	@SuppressLint("InflateParams")
	public void showSchoolOption(final View parentView){
		// Shows a searchable, letter-indexed school list for the district in schoolQuId; picking a
		// row reports its id.
		pop = new PopupWindow(activity);
		View view = activity.getLayoutInflater().inflate(R.layout.select_school, null);
		
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		
		TextView title = (TextView) view.findViewById(R.id.common_title_name);
		title.setText("选择学校");
		
		RelativeLayout gobackLayout = (RelativeLayout) view.findViewById(R.id.common_title_goback_layout);
		gobackLayout.setVisibility(View.VISIBLE);
		final Button gobackBt = (Button) view.findViewById(R.id.common_title_goback_bt);
		gobackBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		
		mCancelButton = (Button) view.findViewById(R.id.select_school_cancel_bt);
		mCancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel hides itself and the keyboard, then clears the filter, which through the
				// text watcher restores the full list.
				mCancelButton.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
				mClearEditText.setText("");
			}
		});
		
		// The views must exist before the request, because its callback attaches the adapter to
		// sortListView.
		initViews(view);
		
		requestSchoolOption(schoolQuId);
	}
	
	/**
	 * Wires the side-bar letter jump, the item pick, live filtering and keyboard handling onto the
	 * freshly inflated school layout.
	 */
	private void initViews(View view) {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		
		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		dialog = (TextView) view.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps to the first row whose section matches the touched letter; -1 means no
				// such row and leaves the list in place.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView = (ListView) view.findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter holds the filtered list, so position matches the rows on screen.
				SchoolOptionData data = (SchoolOptionData) adapter.getItem(position);
				String textStr = "请选择孩子学校";
				int select = 0;
				int color = activity.getResources().getColor(R.color.text_grey);
				
				if(data != null){
					textStr = data.getName();
					select = data.getId();
					color = activity.getResources().getColor(R.color.text_black);
				}
				
				if(mButton != null && mButton instanceof TextView){
					TextView tv = (TextView) mButton;
					tv.setText(textStr);
					tv.setTextColor(color);
				}
				
				if(mListener != null)
					mListener.onSelected(select);
				
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
				
				pop.dismiss();
			}
		});

		mClearEditText = (ClearEditText) view.findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Every text change refilters from the full list.
				filterData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		mClearEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCancelButton.setVisibility(View.VISIBLE);
			}
		});
		
		mClearEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	// Enter only hides the keyboard; returning false leaves the key to the view's own
            	// handling.
            	if(keyCode==KeyEvent.KEYCODE_ENTER){
            		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
    				imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
            	}
                return false;
            }
        });
	}

	/**
	 * 按拼音首字母设置排序字母
	 */
	protected void filledData(){
		// Gives each school an uppercase first letter of its pinyin spelling, or "#" when that
		// letter is outside A to Z; for example, pinyin "beijing" gives "B".
		for (int i = 0; i < SourceDateList.size(); i++) {
			String pinyin = characterParser.getSelling(SourceDateList.get(i).getName());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if(sortString.matches("[A-Z]")){
				SourceDateList.get(i).setSortLetters(sortString.toUpperCase());
			}else{
				SourceDateList.get(i).setSortLetters("#");
			}
		}
	}
	
	/**
	 * 过滤
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		// An empty filter shows the whole list, so SourceDateList itself is sorted and handed to
		// the adapter. Any other text keeps schools whose name contains it or whose pinyin
		// spelling starts with it.
		List<SchoolOptionData> filterDateList = new ArrayList<SchoolOptionData>();
		if(TextUtils.isEmpty(filterStr)){
			filterDateList = SourceDateList;
		}else{
			filterDateList.clear();
			for(SchoolOptionData sortModel : SourceDateList){
				String name = sortModel.getName();
				if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())){
					filterDateList.add(sortModel);
				}
			}
		}
		// The result is re-sorted with the same comparator as the initial load, so the letter
		// grouping stays consistent.
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
	
	/**
	 * 请求获取所有学校
	 * @param quId
	 */
	protected void requestSchoolOption(int quId){
		// Replaces the school list for district quId and rebuilds the adapter; on failure the
		// previous list and adapter stay as they were.
		loadingDialog.showDialog();
		
		GetSchoolOptionRequeset gsorq = new GetSchoolOptionRequeset();
		gsorq.setActivity(activity);
		gsorq.setParam(quId);
		gsorq.setRequestListener(new GetSchoolOptionRequeset.RequestListener() {
			
			@Override
			public void onRequestComplete(GetSchoolOptionRequeset.ResponseStatus status,List<SchoolOptionData> datas) {
				if(status == GetSchoolOptionRequeset.ResponseStatus.success){
					SourceDateList.clear();
					SourceDateList.addAll(datas);
					
					// Sort letters are assigned before sorting, so every item carries its letter
					// when it is sorted and shown.
					filledData();
	
					Collections.sort(SourceDateList, pinyinComparator);
					adapter = new SortAdapter(activity, SourceDateList);
					sortListView.setAdapter(adapter);
				}
				loadingDialog.dismissDialog();
			}
		});
		gsorq.doRequest();
	}
	
	/**
	 * 关系适配器
	 */
	public class RelashionshipOptionAdapter extends AbstractWheelTextAdapter {
		
		/**
		 * Wheel text adapter over relationship rows; setContents must be called before the wheel
		 * reads the count, and the list is kept by reference.
		 */
		protected List<RelationshipData> mContents;
		
		public List<RelationshipData> getContents() {
			return mContents;
		}

		public void setContents(List<RelationshipData> contents) {
			this.mContents = contents;
		}

		protected RelashionshipOptionAdapter(Context context) {
            super(context, R.layout.common_option_layout, NO_RESOURCE);

            setItemTextResource(R.id.common_option_item_text);
        }
		
		/**
		 * Delegates unchanged to the base adapter, which fills the item text view from
		 * getItemText.
		 */
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}
		
		@Override
		public int getItemsCount() {
			// The row count comes straight from the list handed in through setContents.
			return mContents.size();
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			// Each row shows the relationship label of its entry.
			return mContents.get(index).getRelationship();
		}
		
	}
		
	/**
	 * 孩子班级适配器
	 */
	public class ClassOptionAdapter extends AbstractWheelTextAdapter {
			
		/**
		 * Wheel text adapter over class rows, holding the list passed to setContents; each row
		 * shows the class name.
		 */
		protected List<ClassOptionData> mContents;
		
		public List<ClassOptionData> getContents() {
			return mContents;
		}

		public void setContents(List<ClassOptionData> contents) {
			this.mContents = contents;
		}

		protected ClassOptionAdapter(Context context) {
            super(context, R.layout.common_option_layout, NO_RESOURCE);

            setItemTextResource(R.id.common_option_item_text);
        }
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}
		
		@Override
		public int getItemsCount() {
			return mContents.size();
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			return mContents.get(index).getName();
		}
			
	}
	
	/**
	 * 学校适配器
	 */
	public class SchoolOptionAdapter extends AbstractWheelTextAdapter {
		
		/**
		 * Wheel text adapter over one district level, holding the list passed to setContents; each
		 * row shows the district name.
		 */
		protected List<SchoolOptionData> mContents;
		
		public List<SchoolOptionData> getContents() {
			return mContents;
		}

		public void setContents(List<SchoolOptionData> contents) {
			this.mContents = contents;
		}

		protected SchoolOptionAdapter(Context context) {
            super(context, R.layout.common_option_layout, NO_RESOURCE);

            setItemTextResource(R.id.common_option_item_text);
        }
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}
		
		@Override
		public int getItemsCount() {
			return mContents.size();
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			return mContents.get(index).getName();
		}
		
	}
	
	/**
	 * 选择回调函数
	 */
	public interface OnOptionSelectListener{
		/**
		 * Receives the chosen id; the class and school pickers report 0 when nothing valid was
		 * chosen.
		 */
		public void onSelected(int selectedId);
	}
}
