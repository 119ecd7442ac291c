/*
 * A splash screen that sends the seller to HomeActivity or LoginActivity. It reads the stored
 * SellerId and ShopId, then checks six runtime permissions. If all are granted, a three-second
 * Timer leads to startView; otherwise it requests them and starts the timer only if a recheck
 * after the reply finds all granted. The button skips the wait by cancelling any timer and routing
 * at once, and onDestroy cancels a pending timer.
 */
package com.zendatra.shop.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.zendatra.shop.R;
import com.zendatra.shop.my.MyComonFunction;

import java.util.Timer;
import java.util.TimerTask;

public class StartLoadActivity extends AppCompatActivity implements View.OnClickListener {
    private Button mInMainBtn;
    /**
     * Stays null until the permissions are granted; startTimer, onClick and onDestroy all share
     * it.
     */
    private Timer mTimer = null;
    /**
     * Kept as Object so a missing stored value can be null, which startView checks before casting
     * to int.
     */
    private Object mSellerId, mShopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startload);
        initView();
        initEvent();
        initData();
        showContacts();
    }

    private void initView () {
        mInMainBtn = (Button)findViewById(R.id.in_main_btn);
    }

    private void initData () {
        mSellerId = MyComonFunction.readObject(this, "seller", "SellerId");
        mShopId = MyComonFunction.readObject(this, "seller", "ShopId");
    }

    private void initEvent () {
        mInMainBtn.setOnClickListener(this);
    }

    /**
     * The task runs on the Timer's own thread after 3000 ms and cancels its Timer once it has
     * routed.
     */
    private void startTimer() {
        mTimer = new Timer();
        TimerTask iTask = new TimerTask() {
            @Override
            public void run() {
                startView();
                mTimer.cancel();
            }
        };
        mTimer.schedule(iTask, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void startView () {
        // Only non-null, non-zero ids for both open HomeActivity; null or zero for either opens
        // LoginActivity. Every path calls finish, so back does not return to this screen.
        if (mSellerId != null && mShopId != null) {
            int iSellerIdTemp = (int)mSellerId;
            int iShopIdTemp = (int)mShopId;
            if (iSellerIdTemp != 0 && iShopIdTemp != 0) {
                Intent iIntent = new Intent(this, HomeActivity.class);
                startActivity(iIntent);
                finish();
            } else {
                Intent iIntent = new Intent(this, LoginActivity.class);
                startActivity(iIntent);
                finish();
            }
        } else {
            Intent iIntent = new Intent(this, LoginActivity.class);
            startActivity(iIntent);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request in showContacts. The grant array is not read; the permissions
        // are rechecked instead, so any denial leaves the button as the only way on.
        if (requestCode == 1) {
            if(isHadPower()) {
                startTimer();
            }
        }
    }

    private boolean isHadPower() {
        // Stays true only if all six permissions are granted.
        boolean Pm_HadPower = true;
        //判断是否有相关权限
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Pm_HadPower = false;
        }
        return Pm_HadPower;
    }

    public void showContacts() {
        if (isHadPower()) {
            startTimer();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE }, 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.in_main_btn: {
                // Cancelling first keeps the timer from routing a second time after this tap.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                startView();
                break;
            }
            default:
                break;
        }
    }
}
