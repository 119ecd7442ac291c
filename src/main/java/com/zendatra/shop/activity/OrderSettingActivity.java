/*
 * An order settings menu with a back button and a row that opens the auto-accept page.
 */
package com.zendatra.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zendatra.shop.R;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;

/**
 * 订单设置页面
 */
public class OrderSettingActivity extends AppCompatActivity implements View.OnClickListener{
    //返回上一层事件按钮
    private ImageButton mBackBtn;
    //加载动画对象
    private LoadingDialog mLoadingDialog;
    //商家标识
    private int mShopId;
    //自动接单按钮
    private RelativeLayout mAutoJieDanBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_setting);
        //初始化参数
        initPageData();

        //初始化视图
        initView();

        //初始化事件
        initEvent();

        //初始化数据
        initData();
    }

    /**
     * 初始化页面参数
     */
    private void initPageData() {
        // Reads the ShopId saved in the "seller" store and casts it to int.
        mShopId = (int)MyComonFunction.readObject(OrderSettingActivity.this,"seller","ShopId");
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        mBackBtn = (ImageButton)findViewById(R.id.back_btn);
        mAutoJieDanBtn = (RelativeLayout)findViewById(R.id.auto_jie_dan_btn);
    }

    /**
     * 初始化数据
     */
    private void initData() {
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mAutoJieDanBtn.setOnClickListener(this);
    }

    /**
     * 点击事件的统一处理
     * @param v
     */
    @Override
    public void onClick(View v) {
        int iId = v.getId();
        if(iId == R.id.back_btn){
            finish();
        }else if(iId == R.id.auto_jie_dan_btn) {
            //跳转到自动接单页面
            Intent iIntent = new Intent(OrderSettingActivity.this,OrderAutoReciverActivity.class);
            startActivity(iIntent);
        }
    }
}
