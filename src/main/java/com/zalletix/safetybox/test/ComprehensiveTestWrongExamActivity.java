/*
 * Shows the wrong answers of one finished comprehensive test. onCreate binds the title bar and
 * list, reads the title and result id from the launching Intent, then requests the wrong-answer
 * data for that id. When the request reports success, a new adapter is built from the returned
 * list and attached to the list view. The loading dialog, if present, is dismissed whatever the
 * outcome. The adapter's image caches are cleared on a background thread when the activity is
 * destroyed.
 */
package com.zalletix.safetybox.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalletix.safetybox.BaseActivity;
import com.zalletix.safetybox.R;
import com.zalletix.safetybox.adapter.ComprehensiveTestWrongEmaxListViewAdapter;
import com.zalletix.safetybox.data.ComrehensiveTestWrongExamData;
import com.zalletix.safetybox.request.ComprehensiveTestWrongExamRequest;

import java.util.List;

public class ComprehensiveTestWrongExamActivity extends BaseActivity
{
    protected Activity activity;

    protected TextView mTitleTextView;
    protected Button   mGobackBt;

    protected ListView  mContentList;

    protected ComprehensiveTestWrongEmaxListViewAdapter adapter;

    protected int quizResultID;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.test_comprehensive_wrongexam);

        activity=this;

        // Order matters: receiveData writes into the title view found here, and getData sends the
        // quizResultID that receiveData reads.
        initView();

        receiveData();

        getData();
    }

    /**
     * 初始化试图
     */
    private void initView()
    {
        mTitleTextView=(TextView)findViewById(R.id.common_title_name);

        RelativeLayout r=(RelativeLayout)findViewById(R.id.common_title_goback_layout);
        r.setVisibility(View.VISIBLE);

        mGobackBt=(Button)findViewById(R.id.common_title_goback_bt);

        mContentList=(ListView)findViewById(R.id.test_comprehensive_wrongexam_content);

        setClickListener();
    }

    /**
     * 设置点击监听
     */
    private void setClickListener()
    {
        mGobackBt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                activity.finish();
            }
        });
    }

    private void getData()
    {
        if(loadingDialog!=null)
        {
            loadingDialog.showDialog();
        }

        ComprehensiveTestWrongExamRequest ctwerq=new ComprehensiveTestWrongExamRequest();
        ctwerq.setActivity(activity);
        // quizResultID is 0 when the Intent carried no result id extra, and that 0 is sent
        // unchanged.
        ctwerq.setParam(quizResultID);
        ctwerq.setRequestListener(new ComprehensiveTestWrongExamRequest.RequestListener()
        {
            @Override
            public void onRequestComplete(ComprehensiveTestWrongExamRequest.ResponseStatus status,
                    List<ComrehensiveTestWrongExamData> datas)
            {
                // On any non-success status no adapter is created, so the list stays empty and
                // adapter stays null.
                if(status==ComprehensiveTestWrongExamRequest.ResponseStatus.success)
                {
                    adapter=new ComprehensiveTestWrongEmaxListViewAdapter();
                    adapter.setInfos(activity, datas);
                    mContentList.setAdapter(adapter);
                }

                // Dismissed whatever the status, pairing with the showDialog call above.
                if(loadingDialog!=null)
                {
                    loadingDialog.dismissDialog();
                }
            }
        });
        ctwerq.doRequest();
    }

    /**
     * 接收参数
     */
    private void receiveData()
    {
        Intent intent=getIntent();

        // A missing title extra leaves the layout's own title text in place.
        String title=intent.getStringExtra("comprehensive_text_wrongexam_title");
        if(title!=null)
        {
            mTitleTextView.setText(title);
        }

        quizResultID=intent.getIntExtra("comprehensive_text_wrongexam_resultId", 0);
    }

    @Override
    protected void onDestroy()
    {
        // Clearing runs off the main thread so the cache work does not hold up teardown, and it
        // may still be running after super.onDestroy returns.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // 请求失败时适配器未创建
                if(adapter!=null)
                {
                    adapter.imageLoader.clearCache();
                    adapter.drawableLoader.clearCache();
                }
            }
        }).start();

        super.onDestroy();
    }
}
