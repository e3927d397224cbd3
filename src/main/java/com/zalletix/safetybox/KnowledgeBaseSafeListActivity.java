/*
 * Lists safety knowledge items of one type, given by the launching Intent, with load-more on
 * scroll and pull-to-refresh. getData appends a page to mDatas, which the adapter shares by
 * reference, so it only needs notifyDataSetChanged; refreshData replaces the contents and rebinds
 * the adapter. onScroll records whether the last row is visible, and onScrollStateChanged uses
 * that flag to request the next page once scrolling stops. Tapping an item opens its HTML content
 * through ViewUtil.showContextActivity.
 */
package com.zalletix.safetybox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletix.safetybox.adapter.KnowledgeBaseSafeListAdapter;
import com.zalletix.safetybox.data.KnowledgeBaseSafeListData;
import com.zalletix.safetybox.request.KnowledgeBaseSafeListRequeset;
import com.zalletix.safetybox.util.ViewUtil;
import com.zalletix.safetybox.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeBaseSafeListActivity extends BaseActivity implements AbsListView.OnScrollListener {
    protected ListView mContextListview;
    protected Button mGobackBt;
    protected TextView mTitleTextView;
    protected RefreshableView refreshableView;
    protected int typeID;
    /**
     * Handed to mAdapter through setInfos in initView, so changes here appear once the adapter is
     * notified or set again.
     */
    protected List<KnowledgeBaseSafeListData> mDatas = new ArrayList<KnowledgeBaseSafeListData>();
    protected KnowledgeBaseSafeListAdapter mAdapter = new KnowledgeBaseSafeListAdapter();
    /**
     * Set by onScroll when the final row is on screen, and consumed and cleared by
     * onScrollStateChanged.
     */
    protected boolean isLastRow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.knowledage_base_safe_list);
        // Assigned before initView because the adapter setup and the click handlers use
        // this.activity.
        this.activity = this;
        initView();
        receiveData();
        // The first page starts at item 0; later pages start at the current item count.
        getData(0);
    }

    private void initView() {
        this.mTitleTextView = (TextView) findViewById(R.id.common_title_name);
        findViewById(R.id.common_title_goback_layout).setVisibility(View.VISIBLE);
        this.mGobackBt = (Button) findViewById(R.id.common_title_goback_bt);
        this.mContextListview = (ListView) findViewById(R.id.knowledge_base_safe_list_context);
        this.mContextListview.setOnScrollListener(this);
        this.mAdapter.setInfos(this.mDatas, this.activity);
        this.mContextListview.setAdapter(this.mAdapter);
        this.refreshableView = (RefreshableView) findViewById(R.id.knowledge_base_safe_list_refreshable_view);
        setClickListener();
    }

    private void setClickListener() {
        this.mGobackBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KnowledgeBaseSafeListActivity.this.activity.finish();
            }
        });
        this.mContextListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                KnowledgeBaseSafeListData listData = (KnowledgeBaseSafeListData) adapterView.getItemAtPosition(position);
                if (listData != null) {
                    ViewUtil.showContextActivity(KnowledgeBaseSafeListActivity.this.activity, listData.getHtmlContent());
                }
            }
        });
        this.refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                KnowledgeBaseSafeListActivity.this.refreshData();
            }
        }, 3);
    }

    private void receiveData() {
        Intent intent = getIntent();
        String knowlege_base_safe_list_title = intent.getStringExtra("knowlege_base_safe_list_title");
        // Defaults to 0 when the launcher supplied no type.
        this.typeID = intent.getIntExtra("knowlege_base_safe_list_type", 0);
        if (knowlege_base_safe_list_title != null) {
            this.mTitleTextView.setText(knowlege_base_safe_list_title);
        }
    }

    /**
     * position is the start offset sent with the request; the third request argument is fixed at
     * 10.
     */
    private void getData(int position) {
        if (this.loadingDialog != null) {
            this.loadingDialog.showDialog();
        }
        KnowledgeBaseSafeListRequeset mRequeset = new KnowledgeBaseSafeListRequeset();
        mRequeset.setActivity(this.activity);
        mRequeset.setParam(this.typeID, position, 10);
        mRequeset.setRequestListener(new KnowledgeBaseSafeListRequeset.RequestListener() {
            @Override
            public void onRequestComplete(KnowledgeBaseSafeListRequeset.ResponseStatus status, List<KnowledgeBaseSafeListData> datas) {
                if (status == KnowledgeBaseSafeListRequeset.ResponseStatus.success) {
                    // Appends rather than replaces. An empty page adds nothing and skips the
                    // redraw, and a failed request leaves the list as it was.
                    KnowledgeBaseSafeListActivity.this.mDatas.addAll(datas);
                    if (datas.size() > 0) {
                        KnowledgeBaseSafeListActivity.this.mAdapter.notifyDataSetChanged();
                    }
                }
                // The dialog is dismissed on both success and failure.
                if (KnowledgeBaseSafeListActivity.this.loadingDialog != null) {
                    KnowledgeBaseSafeListActivity.this.loadingDialog.dismissDialog();
                }
            }
        });
        mRequeset.doRequest();
    }

    private void refreshData() {
        KnowledgeBaseSafeListRequeset mRequeset = new KnowledgeBaseSafeListRequeset();
        mRequeset.setActivity(this.activity);
        mRequeset.setParam(this.typeID, 0, 10);
        mRequeset.setRequestListener(new KnowledgeBaseSafeListRequeset.RequestListener() {
            @Override
            public void onRequestComplete(KnowledgeBaseSafeListRequeset.ResponseStatus status, List<KnowledgeBaseSafeListData> datas) {
                // The refresh indicator is stopped before the status check, so it also ends when
                // the request fails.
                KnowledgeBaseSafeListActivity.this.refreshableView.finishRefreshing();
                if (status == KnowledgeBaseSafeListRequeset.ResponseStatus.success) {
                    // Clearing and refilling keeps the same list object, so later getData calls
                    // still append to what the adapter shows.
                    KnowledgeBaseSafeListActivity.this.mDatas.clear();
                    KnowledgeBaseSafeListActivity.this.mDatas.addAll(datas);
                    KnowledgeBaseSafeListActivity.this.mAdapter.setInfos(KnowledgeBaseSafeListActivity.this.mDatas, KnowledgeBaseSafeListActivity.this.activity);
                    KnowledgeBaseSafeListActivity.this.mContextListview.setAdapter(KnowledgeBaseSafeListActivity.this.mAdapter);
                }
            }
        });
        mRequeset.doRequest();
    }

    @Override
    protected void onDestroy() {
        // The adapter's image cache is cleared on a separate thread, so onDestroy does not wait
        // for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                KnowledgeBaseSafeListActivity.this.mAdapter.imageLoader.clearCache();
            }
        }).start();
        super.onDestroy();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible item 5, 5 on screen and 10 in total gives 5 + 5 = 10, so the last
        // row is showing. An empty list never counts as the end.
        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
            this.isLastRow = true;
        } else {
            this.isLastRow = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // load the next page once scrolling stops at the last row
        if (this.isLastRow && scrollState == SCROLL_STATE_IDLE) {
            // With 20 items loaded, this asks for items starting at 20. Resetting the flag means
            // another idle event does nothing until onScroll sees the end again.
            getData(this.mDatas.size());
            this.isLastRow = false;
        }
    }
}
