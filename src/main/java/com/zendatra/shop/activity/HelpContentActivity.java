/*
 * Displays one help article in a web view by loading a page whose URL is built from the HelpId
 * passed in by the help list screen. initDatas must run before initView, because initView loads
 * the URL that initDatas stores.
 */
package com.zendatra.shop.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageButton;

import com.zendatra.plugin.ProgressWebView;
import com.zendatra.shop.R;
import com.zendatra.shop.my.MyComonFunction;

import java.util.HashMap;
import java.util.Map;

public class HelpContentActivity extends AppCompatActivity implements View.OnClickListener {

    private int mHelpId;
    private String mHelpContentUrl;
    private ImageButton mBackBtn;
    private ProgressWebView mHelpContentWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpcontent);
        initDatas();
        initView();
        initEvent();
    }

    // 功能：数据初始化
    private void initDatas() {
        // 获得上级页面数据
        Intent iIntent = getIntent();
        // Without the extra, the id is 0 and the page is still requested with HelpId=0.
        mHelpId = iIntent.getIntExtra("HelpId",0);
        // WebUrl
        Map<String, String> iUrlMap = new HashMap<String,String>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "getHelpContent");
        iUrlMap.put("HelpId",Integer.toString(mHelpId));
        // getUrl builds the address from the c, a and HelpId entries.
        mHelpContentUrl = MyComonFunction.getUrl(iUrlMap);
    }

    // 功能：控件初始化
    private void initView() {

        // 标题条
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        // HelpContentWebView
        mHelpContentWebView = (ProgressWebView) findViewById(R.id.helpcontent_webview);
        // JavaScript is enabled and network images are not blocked, so the article page can run
        // its scripts and show its pictures.
        mHelpContentWebView.getSettings().setJavaScriptEnabled(true);
        mHelpContentWebView.getSettings().setBlockNetworkImage(false);
        WebSettings iSettings = mHelpContentWebView.getSettings();
        // The mixed-content setting exists only from Lollipop onward, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // https pages may load http resources.
            iSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mHelpContentWebView.loadUrl(mHelpContentUrl);
    }

    // 功能：事件初始化
    private void initEvent() {
        mBackBtn.setOnClickListener(HelpContentActivity.this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
        }
    }


}
