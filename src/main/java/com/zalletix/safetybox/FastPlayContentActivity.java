/*
 * Shows one content page: a WebView loaded from a URL passed in the launching Intent, plus an
 * optional title background image fetched through ImageLoader. onCreate builds the views before
 * reading the Intent, because receiveData uses the ImageLoader and title view that initView
 * creates. The stored WebView is then paused and resumed along with the activity's own lifecycle.
 */
package com.zalletix.safetybox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.zalletix.safetybox.imageload.ImageLoader;
import com.zalletix.safetybox.util.ViewUtil;

public class FastPlayContentActivity extends BaseActivity {
    protected ImageLoader imageLoader;
    protected WebView mWebView;
    protected ImageView titleBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fastplay_content);
        initView();
        // Must run after initView, because it calls DisplayImage on the loader and the ImageView
        // created there.
        receiveData();
    }

    private void initView() {
        Button mGobackBt = (Button) findViewById(R.id.fastplay_content_goback_bt);
        mGobackBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FastPlayContentActivity.this.activity.finish();
            }
        });
        this.titleBg = (ImageView) findViewById(R.id.fastplay_content_title_bg);
        this.imageLoader = new ImageLoader(this.activity, R.drawable.common_transparent);
    }

    private void receiveData() {
        Intent intent = getIntent();
        String contentUrl = intent.getStringExtra("fastplayContentUrl");
        String titleBgUrl = intent.getStringExtra("fastplayContentTitleBgUrl");
        this.mWebView = ViewUtil.showWebView(this, R.id.fastplay_content_wevview, contentUrl, this.loadingDialog);
        // When the extra is absent, no image request is made and the title background is left
        // untouched.
        if (titleBgUrl != null) {
            this.imageLoader.DisplayImage(titleBgUrl, this.titleBg);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any failure of the reflective call is printed and swallowed, so the activity's pause
        // still completes.
        try {
            // WebView.onPause is invoked reflectively
            if (this.mWebView != null) {
                this.mWebView.getClass().getMethod("onPause").invoke(this.mWebView, (Object[]) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // WebView.onResume is invoked reflectively
            if (this.mWebView != null) {
                // The same reflective call as in onPause, wrapped the same way so a failure never
                // stops the resume.
                this.mWebView.getClass().getMethod("onResume").invoke(this.mWebView, (Object[]) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
