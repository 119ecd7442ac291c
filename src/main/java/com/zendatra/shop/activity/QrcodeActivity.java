/*
 * Shows a QR code for the logged-in shop. The code is generated on the device from a fixed text
 * prefix followed by the ShopId, drawn at 400 by 400 pixels, with the launcher icon passed as the
 * logo bitmap. The back button closes the screen.
 */
package com.zendatra.shop.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zendatra.shop.R;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;
import com.uuzuche.lib_zxing.activity.CodeUtils;

public class QrcodeActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageButton mBackBtn;
    private ImageView mQrcodeImage;

    private int mShopId;//当前登录用户ShopId
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        initPageData();

        initView();

        initEvent();

        initData();
    }

    //初始化页面数据
    private void initPageData() {
        // The (int) cast unboxes the stored value, so it must have been saved as an Integer.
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
        // The ShopId is appended to the text, e.g. 12 ends the encoded text with "12". The bitmap
        // is generated synchronously on the main thread during onCreate.
        Bitmap iCodeBitmap = CodeUtils.createImage("明哥哥，明哥哥，明哥哥" + mShopId, 400, 400, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        mQrcodeImage.setImageBitmap(iCodeBitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
