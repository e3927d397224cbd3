/*
 * Shows the subtypes of one big type passed in the Intent, and opens KnowledgeBaseSafeListActivity
 * for the subtype that is tapped. onCreate wires the views, reads the Intent, and then issues a
 * single request. The success callback of that request creates and binds a new adapter. This
 * screen has no paging and no refresh.
 */
package com.zalletix.safetybox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletix.safetybox.adapter.KnowledgeBaseSafeSmallTypeAdapter;
import com.zalletix.safetybox.data.KnowledgeBaseSafeSmallTypeData;
import com.zalletix.safetybox.request.KnowledgeBaseSafeSmallTypeRequeset;

import java.util.List;

public class KnowledgeBaseSafeSmallTypeActivity extends BaseActivity {
    /**
     * Created fresh in the request callback rather than when the activity is constructed.
     */
    protected KnowledgeBaseSafeSmallTypeAdapter adapter;
    protected int bigTypeID;
    protected ListView mContextListview;
    protected Button mGobackBt;
    protected TextView mTitleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.knowledge_base_safe_samlltype);
        // Set before initView because the listeners registered there reference this.activity.
        this.activity = this;
        initView();
        // Runs after initView because it writes the title into mTitleTextView.
        receiveData();
        getData();
    }

    private void initView() {
        this.mTitleTextView = (TextView) findViewById(R.id.common_title_name);
        findViewById(R.id.common_title_goback_layout).setVisibility(View.VISIBLE);
        this.mGobackBt = (Button) findViewById(R.id.common_title_goback_bt);
        this.mContextListview = (ListView) findViewById(R.id.knowledge_base_safe_smalltype_context);
        setClickListener();
    }

    private void setClickListener() {
        this.mGobackBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KnowledgeBaseSafeSmallTypeActivity.this.activity.finish();
            }
        });
        this.mContextListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                KnowledgeBaseSafeSmallTypeData smallTypeData = (KnowledgeBaseSafeSmallTypeData) adapterView.getItemAtPosition(position);
                if (smallTypeData != null) {
                    Intent intent = new Intent();
                    intent.setClass(KnowledgeBaseSafeSmallTypeActivity.this.activity, KnowledgeBaseSafeListActivity.class);
                    // These extra keys must match the ones that
                    // KnowledgeBaseSafeListActivity.receiveData reads. The subtype ID becomes that
                    // screen's type, which it sends with every page request.
                    intent.putExtra("knowlege_base_safe_list_title", smallTypeData.getTypeDesc());
                    intent.putExtra("knowlege_base_safe_list_type", smallTypeData.getSmallTypeID());
                    // Each tap starts a new list screen, and this screen stays beneath it on the
                    // back stack.
                    KnowledgeBaseSafeSmallTypeActivity.this.activity.startActivity(intent);
                }
            }
        });
    }

    private void receiveData() {
        Intent intent = getIntent();
        String knowlege_base_safe_samll_title = intent.getStringExtra("knowlege_base_safe_samll_title");
        // 0 is used when no big type was passed.
        this.bigTypeID = intent.getIntExtra("knowlege_base_safe_samll_type", 0);
        if (knowlege_base_safe_samll_title != null) {
            this.mTitleTextView.setText(knowlege_base_safe_samll_title);
        }
    }

    private void getData() {
        if (this.loadingDialog != null) {
            this.loadingDialog.showDialog();
        }
        KnowledgeBaseSafeSmallTypeRequeset mRequeset = new KnowledgeBaseSafeSmallTypeRequeset();
        mRequeset.setActivity(this.activity);
        // Only the big type is sent, and the whole subtype list arrives in this one callback.
        mRequeset.setParam(this.bigTypeID);
        mRequeset.setRequestListener(new KnowledgeBaseSafeSmallTypeRequeset.RequestListener() {
            @Override
            public void onRequestComplete(KnowledgeBaseSafeSmallTypeRequeset.ResponseStatus status, List<KnowledgeBaseSafeSmallTypeData> datas) {
                // On failure no adapter is created, so the ListView stays unbound and adapter
                // stays null.
                if (status == KnowledgeBaseSafeSmallTypeRequeset.ResponseStatus.success) {
                    KnowledgeBaseSafeSmallTypeActivity.this.adapter = new KnowledgeBaseSafeSmallTypeAdapter();
                    KnowledgeBaseSafeSmallTypeActivity.this.adapter.setInfos(datas, KnowledgeBaseSafeSmallTypeActivity.this.activity);
                    // Binding happens only here, so the list shows nothing until the first
                    // successful response.
                    KnowledgeBaseSafeSmallTypeActivity.this.mContextListview.setAdapter(KnowledgeBaseSafeSmallTypeActivity.this.adapter);
                }
                // Dismissed whether or not the request succeeded.
                if (KnowledgeBaseSafeSmallTypeActivity.this.loadingDialog != null) {
                    KnowledgeBaseSafeSmallTypeActivity.this.loadingDialog.dismissDialog();
                }
            }
        });
        mRequeset.doRequest();
    }

    @Override
    protected void onDestroy() {
        // The cache is cleared off the main thread, so onDestroy is not held up by it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // the adapter only exists after a successful request
                if (KnowledgeBaseSafeSmallTypeActivity.this.adapter != null) {
                    KnowledgeBaseSafeSmallTypeActivity.this.adapter.imageLoader.clearCache();
                }
            }
        }).start();
        super.onDestroy();
    }
}
