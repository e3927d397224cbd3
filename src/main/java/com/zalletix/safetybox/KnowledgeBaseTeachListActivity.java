/*
 * Pages through teaching knowledge items of one type taken from the launching Intent, with
 * load-more on scroll and pull-to-refresh. mDatas is handed to the adapter by reference in
 * initView, so getData can append a page and just notify. refreshData empties and refills that
 * same list and then rebinds it. The scroll callbacks detect when the last row is visible and,
 * once scrolling stops there, fetch the next page starting at the current item count. Tapping an
 * item shows its HTML content through ViewUtil.showContextActivity.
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

import com.zalletix.safetybox.adapter.KnowledgeBaseTeachListAdapter;
import com.zalletix.safetybox.data.KnowledgeBaseTeachListData;
import com.zalletix.safetybox.request.KnowledgeBaseTeachListRequeset;
import com.zalletix.safetybox.util.ViewUtil;
import com.zalletix.safetybox.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeBaseTeachListActivity extends BaseActivity implements AbsListView.OnScrollListener {
    protected ListView mContextListview;
    protected Button mGobackBt;
    protected TextView mTitleTextView;
    protected RefreshableView refreshableView;
    protected int typeID;
    /**
     * The adapter holds this same list object, so every append or clear must be followed by a
     * notify or a rebind before the list redraws.
     */
    protected List<KnowledgeBaseTeachListData> mDatas = new ArrayList<KnowledgeBaseTeachListData>();
    protected KnowledgeBaseTeachListAdapter mAdapter = new KnowledgeBaseTeachListAdapter();
    /**
     * True only while the bottom row was visible at the last onScroll call.
     */
    protected boolean isLastRow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.knowledage_base_teach_list);
        // Assigned first because initView and the listeners use this.activity.
        this.activity = this;
        initView();
        // Needs initView to have run, because it sets the title on mTitleTextView.
        receiveData();
        // The initial load starts from offset 0.
        getData(0);
    }

    private void initView() {
        this.mTitleTextView = (TextView) findViewById(R.id.common_title_name);
        this.mGobackBt = (Button) findViewById(R.id.common_title_goback_bt);
        findViewById(R.id.common_title_goback_layout).setVisibility(View.VISIBLE);
        this.mContextListview = (ListView) findViewById(R.id.knowledge_base_teach_list_context);
        this.mContextListview.setOnScrollListener(this);
        this.mAdapter.setInfos(this.mDatas, this.activity);
        this.mContextListview.setAdapter(this.mAdapter);
        this.refreshableView = (RefreshableView) findViewById(R.id.knowledge_base_teach_list_refreshable_view);
        setClickListener();
    }

    private void setClickListener() {
        this.mGobackBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KnowledgeBaseTeachListActivity.this.activity.finish();
            }
        });
        this.mContextListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                KnowledgeBaseTeachListData listData = (KnowledgeBaseTeachListData) adapterView.getItemAtPosition(position);
                if (listData != null) {
                    ViewUtil.showContextActivity(KnowledgeBaseTeachListActivity.this.activity, listData.getHtmlContent());
                }
            }
        });
        this.refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                KnowledgeBaseTeachListActivity.this.refreshData();
            }
        }, 4);
    }

    private void receiveData() {
        Intent intent = getIntent();
        String knowlege_base_teach_list_title = intent.getStringExtra("knowlege_base_teach_list_title");
        // A missing type falls back to 0.
        this.typeID = intent.getIntExtra("knowlege_base_teach_list_type", 0);
        if (knowlege_base_teach_list_title != null) {
            this.mTitleTextView.setText(knowlege_base_teach_list_title);
        }
    }

    /**
     * The offset equals how many items are already loaded, and 10 is passed as the third request
     * parameter.
     */
    private void getData(int position) {
        if (this.loadingDialog != null) {
            this.loadingDialog.showDialog();
        }
        KnowledgeBaseTeachListRequeset mRequeset = new KnowledgeBaseTeachListRequeset();
        mRequeset.setActivity(this.activity);
        mRequeset.setParam(this.typeID, position, 10);
        mRequeset.setRequestListener(new KnowledgeBaseTeachListRequeset.RequestListener() {
            @Override
            public void onRequestComplete(KnowledgeBaseTeachListRequeset.ResponseStatus status, List<KnowledgeBaseTeachListData> datas) {
                if (status == KnowledgeBaseTeachListRequeset.ResponseStatus.success) {
                    // A failed request changes nothing. A successful but empty page leaves mDatas
                    // as it is and skips notifyDataSetChanged.
                    KnowledgeBaseTeachListActivity.this.mDatas.addAll(datas);
                    if (datas.size() > 0) {
                        KnowledgeBaseTeachListActivity.this.mAdapter.notifyDataSetChanged();
                    }
                }
                // Hidden for every outcome, so a failed load does not leave the dialog on screen.
                if (KnowledgeBaseTeachListActivity.this.loadingDialog != null) {
                    KnowledgeBaseTeachListActivity.this.loadingDialog.dismissDialog();
                }
            }
        });
        mRequeset.doRequest();
    }

    private void refreshData() {
        KnowledgeBaseTeachListRequeset mRequeset = new KnowledgeBaseTeachListRequeset();
        mRequeset.setActivity(this.activity);
        mRequeset.setParam(this.typeID, 0, 10);
        mRequeset.setRequestListener(new KnowledgeBaseTeachListRequeset.RequestListener() {
            @Override
            public void onRequestComplete(KnowledgeBaseTeachListRequeset.ResponseStatus status, List<KnowledgeBaseTeachListData> datas) {
                // Stops the pull-to-refresh indicator first, so it also ends on failure.
                KnowledgeBaseTeachListActivity.this.refreshableView.finishRefreshing();
                if (status == KnowledgeBaseTeachListRequeset.ResponseStatus.success) {
                    // On success the first page replaces everything, and on failure the old items
                    // remain.
                    KnowledgeBaseTeachListActivity.this.mDatas.clear();
                    KnowledgeBaseTeachListActivity.this.mDatas.addAll(datas);
                    KnowledgeBaseTeachListActivity.this.mAdapter.setInfos(KnowledgeBaseTeachListActivity.this.mDatas, KnowledgeBaseTeachListActivity.this.activity);
                    KnowledgeBaseTeachListActivity.this.mContextListview.setAdapter(KnowledgeBaseTeachListActivity.this.mAdapter);
                }
            }
        });
        mRequeset.doRequest();
    }

    @Override
    protected void onDestroy() {
        // Clearing the image cache runs on its own thread, so destruction is not delayed by it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                KnowledgeBaseTeachListActivity.this.mAdapter.imageLoader.clearCache();
            }
        }).start();
        super.onDestroy();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first visible item 12, 8 visible and 20 in total gives 12 + 8 = 20, which
        // marks the end. With 0 items nothing is marked.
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
            // With 30 items loaded, this requests from offset 30. Clearing the flag stops a second
            // idle event from loading again until onScroll sees the end once more.
            getData(this.mDatas.size());
            this.isLastRow = false;
        }
    }
}
