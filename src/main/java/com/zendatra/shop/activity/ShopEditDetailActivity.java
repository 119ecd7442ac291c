/*
 * Shows a shop's name, category and progress through four editing steps, and opens a step's edit
 * screen only when the step before it is finished. initData takes the shop id from the launching
 * intent and calls getShopDetail. getShopDetail posts to the server, copies the reply into mShop
 * and updates the step tips. A broadcast receiver for the shop-update action calls getShopDetail
 * again. It is registered in onCreate and unregistered in onDestroy, so refreshes arrive only
 * while this screen exists.
 */
package com.zendatra.shop.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.shop.R;
import com.zendatra.shop.entity.Shop;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopEditDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private LoadingDialog mLoadingDialog;
    private ImageButton mBackBtn;
    private LinearLayout mLayout;
    private RelativeLayout mStep1Btn;
    private RelativeLayout mStep2Btn;
    private RelativeLayout mStep3Btn;
    private RelativeLayout mStep4Btn;
    private TextView mNameText;
    private TextView mCategoryText;
    private TextView mStep2Text;
    private TextView mStep3Text;
    private TextView mStep4Text;
    /**
     * Holds only the id until the first reply. After that it carries the step flags that onClick
     * uses to gate the step rows.
     */
    private Shop mShop;

    /**
     * Reloads the details without showing the loading dialog; only initData shows it.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action){
                case "com.zendatra.shop.upshop":
                    getShopDetail();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_edit_detail);
        initView();
        initEvent();
        initData();
        IntentFilter iIntentFilter = new IntentFilter();
        iIntentFilter.addAction("com.zendatra.shop.upshop");
        // Registered after initData, so the first fetch is already queued when refresh broadcasts
        // start arriving.
        registerReceiver(mReceiver,iIntentFilter);
    }

    private void initView(){
        mLoadingDialog = new LoadingDialog(this);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mLayout = (LinearLayout) findViewById(R.id.layout_box);
        mStep1Btn = (RelativeLayout) findViewById(R.id.shop_edit_step_1);
        mStep2Btn = (RelativeLayout) findViewById(R.id.shop_edit_step_2);
        mStep3Btn = (RelativeLayout) findViewById(R.id.shop_edit_step_3);
        mStep4Btn = (RelativeLayout) findViewById(R.id.shop_edit_step_4);
        mNameText = (TextView) findViewById(R.id.shop_edit_name);
        mCategoryText = (TextView) findViewById(R.id.shop_edit_category);
        mStep2Text = (TextView) findViewById(R.id.shop_edit_step_tip_2);
        mStep3Text = (TextView) findViewById(R.id.shop_edit_step_tip_3);
        mStep4Text = (TextView) findViewById(R.id.shop_edit_step_tip_4);
    }

    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mStep1Btn.setOnClickListener(this);
        mStep2Btn.setOnClickListener(this);
        mStep3Btn.setOnClickListener(this);
        mStep4Btn.setOnClickListener(this);
    }

    private void initData(){
        mShop = new Shop();
        Intent iIntent = getIntent();
        Bundle iBundle = iIntent.getExtras();
        // The intent must carry extras. A missing ShopId key gives 0, which is then sent to the
        // server.
        mShop.ShopId = iBundle.getInt("ShopId",0);
        // Shown only for the first load; both response handlers dismiss it.
        mLoadingDialog.show();
        getShopDetail();
    }

    public void getShopDetail() {
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getShopDetail");
        iUrlMap.put("ShopId",""+mShop.ShopId);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        // POST with no body; the shop id travels only in the URL parameters.
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                        }
                        // The content layout is made visible on both the success and failure
                        // paths, so the screen appears once any reply arrives.
                        mLayout.setVisibility(View.VISIBLE);
                        int iError = 0;
                        String iErrorDesc = "";
                        try {
                            iError = Integer.parseInt(response.getString("error"));
                            iErrorDesc = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(ShopEditDetailActivity.this, iError + iErrorDesc, Toast.LENGTH_SHORT).show();
                            } else {
                                // Every listed field must be present. A missing one throws
                                // JSONException partway through, which leaves mShop partly updated
                                // and the texts unchanged.
                                JSONObject iShopObj = response.getJSONObject("ShopObj");
                                mShop.ShopId = iShopObj.getInt("ShopId");
                                mShop.ShopCategoryId = iShopObj.getInt("ShopCategoryId");
                                mShop.Name = iShopObj.getString("Name");
                                mShop.ShopCategoryStr = iShopObj.getString("ShopCategoryStr");
                                mShop.Pm_FinishStep1 = iShopObj.getInt("Pm_FinishStep1");
                                mShop.Pm_FinishStep2 = iShopObj.getInt("Pm_FinishStep2");
                                mShop.Pm_FinishStep3 = iShopObj.getInt("Pm_FinishStep3");
                                mShop.Pm_FinishStep4 = iShopObj.getInt("Pm_FinishStep4");
                                mShop.LastEditTime = iShopObj.getString("LastEditTime");
                                mShop.Status = iShopObj.getInt("Status");
                                mNameText.setText(mShop.Name);
                                mCategoryText.setText(mShop.ShopCategoryStr);

                                // Tips are updated in step order, and a later finished step
                                // overrides an earlier clear. With flags 1,1,0,1, tip 2 is marked
                                // and tip 3 is left untouched. The step-3 branch then clears tip
                                // 4, and the step-4 check marks it again. These branches only set
                                // the marker text and primary color and never restore a default,
                                // so a tip keeps its earlier text unless a clearing branch empties
                                // it.
                                if(mShop.Pm_FinishStep1 == 0) {
                                    mStep2Text.setText("");
                                    mStep3Text.setText("");
                                    mStep4Text.setText("");
                                }

                                if(mShop.Pm_FinishStep2 == 1) {
                                    mStep2Text.setText("已录入");
                                    mStep2Text.setTextColor(getResources().getColor(R.color.colorPrimary));
                                } else {
                                    mStep3Text.setText("");
                                    mStep4Text.setText("");
                                }

                                if(mShop.Pm_FinishStep3 == 1){
                                    mStep3Text.setText("已录入");
                                    mStep3Text.setTextColor(getResources().getColor(R.color.colorPrimary));
                                } else{
                                    mStep4Text.setText("");
                                }

                                if(mShop.Pm_FinishStep4 == 1){
                                    mStep4Text.setText("已录入");
                                    mStep4Text.setTextColor(getResources().getColor(R.color.colorPrimary));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the success path, this dismisses without a null check; mLoadingDialog is
                // set in initView before any request is made.
                mLoadingDialog.dismiss();
                mLayout.setVisibility(View.VISIBLE);
                Toast.makeText(ShopEditDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_edit_step_1:
                Intent step1Intent = new Intent(this, ShopEdit1Activity.class);
                // Each step screen gets the same ShopId extra.
                step1Intent.putExtra("ShopId",mShop.ShopId);
                startActivity(step1Intent);
                break;
            case R.id.shop_edit_step_2:
                // A step row opens only when the previous step's flag is nonzero; a 0 flag makes
                // the tap do nothing. Step 1 has no such gate.
                if (mShop.Pm_FinishStep1 == 0) {
                    return;
                } else {
                    Intent step2Intent = new Intent(this, ShopEdit2Activity.class);
                    step2Intent.putExtra("ShopId",mShop.ShopId);
                    startActivity(step2Intent);
                }
                break;
            case R.id.shop_edit_step_3:
                if (mShop.Pm_FinishStep2 == 0) {
                    return;
                } else {
                    Intent step3Intent = new Intent(this, ShopEdit3Activity.class);
                    step3Intent.putExtra("ShopId",mShop.ShopId);
                    startActivity(step3Intent);
                }
                break;
            case R.id.shop_edit_step_4:
                if (mShop.Pm_FinishStep3 == 0) {
                    return;
                } else {
                    Intent step4Intent = new Intent(this, ShopEdit4Activity.class);
                    step4Intent.putExtra("ShopId",mShop.ShopId);
                    startActivity(step4Intent);
                }
                break;
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. A receiver left registered after the activity
        // is destroyed is reported by Android as leaked.
        unregisterReceiver(mReceiver);
    }
}
