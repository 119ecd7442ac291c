package com.zendatra.shop.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.zendatra.shop.R;

// 店铺申请记录
public class ApplyShopRecordActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton mBackBtn;
    private int mSellerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_shop_record);
        initDatas();
        initView();
        initEvent();
    }

    private void initDatas() {
        mSellerId = getIntent().getIntExtra("SellerId", 0);
    }

    private void initView() {
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
    }

    private void initEvent() {
        mBackBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
