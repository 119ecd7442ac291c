/*
 * Screen with a back button and an image view. onCreate reads the logged-in ShopId, finds the
 * views, creates a loading dialog, binds the back click and then runs initData. Only the back
 * button responds to clicks, and it finishes the activity.
 */
package com.zendatra.shop.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zendatra.shop.R;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;

public class ScanActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageButton mBackBtn;
    private ImageView mQrcodeImage;

    private int mShopId;//当前登录用户ShopId
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        initPageData();

        initView();

        initEvent();

        initData();
    }

    //初始化页面数据
    private void initPageData() {
        // The (int) cast unboxes the value stored for the seller, so it must be an Integer.
        mShopId = (int) MyComonFunction.readObject(this, "seller", "ShopId");
    }

    //初始化界面
    private void initView() {
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mLoadingDialog = new LoadingDialog(this);
        mQrcodeImage = (ImageView) findViewById(R.id.qrcode_image);
    }

    //初始化事件
    private void initEvent() {
        mBackBtn.setOnClickListener(this);
    }

    //初始化数据
    private void initData() {

    }

    @Override
    public void onClick(View v) {
        // Only back_btn is registered with this listener in initEvent, so no other id reaches this
        // switch.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
