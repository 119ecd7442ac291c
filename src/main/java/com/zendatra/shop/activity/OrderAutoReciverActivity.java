/*
 * Shows and saves whether the shop auto-accepts orders. On open it loads the shop's Pm_AutoReciver
 * value from the server and sets the switch to it. After that, each toggle posts the new value
 * with setAutoRecevierOrder, and the server's echoed value sets the switch again. The switch
 * listener is registered before the load request is sent, so the load's own setChecked call passes
 * through that listener. The mFirstChange flag lets the listener tell that load, or a revert after
 * a failed save, apart from a user toggle.
 */
package com.zendatra.shop.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.shop.R;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动接单页面
 */
public class OrderAutoReciverActivity extends AppCompatActivity implements View.OnClickListener {
    //自动接单切换按钮
    private Switch mAutoSwitch;
    //加载动画对象
    private LoadingDialog mLoadingDialog;
    //商家标识
    private int mShopId;
    //返回上一页按钮
    private ImageButton mBackBtn;
    //第一次切换不触发保存，防止设置初始状态时就请求接口
    private boolean mFirstChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reciver_order);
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
        // ShopId comes from the "seller" store and is cast to int. It is sent as ShopId in both
        // requests.
        mShopId = (int) MyComonFunction.readObject(OrderAutoReciverActivity.this, "seller", "ShopId");
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mAutoSwitch = (Switch) findViewById(R.id.auto_switch);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //请求商家的接口
        getShopDetail();
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mAutoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Trace, assuming the switch starts off: if the load sets it on, this branch runs
                // with the flag false. It sets the flag and returns without saving, and every
                // later change is sent.
                if(mFirstChange == false) {
                    mFirstChange = true;
                    return;
                }
                // On sends 1 and off sends 0.
                if (b) {
                    setAutoRecevierOrder(1);
                } else {
                    setAutoRecevierOrder(0);
                }
            }
        });
    }

    /**
     * 获取商家的详情，目的是为了查看是否已经开启自动接单
     */
    public void getShopDetail() {
        // The dialog stays up until either listener of this request dismisses it.
        mLoadingDialog.show();
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getShopDetail");
        iUrlMap.put("ShopId", "" + mShopId);
        iUrlMap.put("Fields", "ShopId,Pm_AutoReciver"); //选择要查询的字段
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("TAG-HJK", iGetListUrl);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                iGetListUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is dismissed before parsing, so it closes for both success
                        // and error codes.
                        mLoadingDialog.dismiss();
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if(iError != 0) { //出错直接打印显示
                                // No saved state reaches the switch, so the user's next toggle is theirs.
                                mFirstChange = true;
                                Toast.makeText(OrderAutoReciverActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            //商家第一次进入不应该触发自动开启接口
                            JSONObject iShopData = response.getJSONObject("ShopObj");
                            //根据商家当前的设置显示开关状态
                            if(iShopData.getInt("Pm_AutoReciver") == 1) {
                                mAutoSwitch.setChecked(true);
                            }else{
                                // For a value of 0 the flag is set before setChecked(false). If
                                // the switch is already off, no change fires, and the user's first
                                // toggle is saved.
                                if(mFirstChange == false) {
                                    mFirstChange = true;
                                }
                                mAutoSwitch.setChecked(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingDialog.dismiss();
                        // A failed load sets the flag just as an error code does, so the next
                        // toggle is saved.
                        mFirstChange = true;
                        Toast.makeText(OrderAutoReciverActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * 保存用户开启或者关闭功能
     * @param vPm_AutoReciver
     */
    public void setAutoRecevierOrder(int vPm_AutoReciver) {
        mLoadingDialog.show();
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "setAutoRecevierOrder");
        iUrlMap.put("ShopId", "" + mShopId);
        // The value is 1 or 0, as chosen by the switch listener.
        iUrlMap.put("Pm_AutoReciver",""+vPm_AutoReciver);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("TAG-HJK", iGetListUrl);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                iGetListUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if(iError != 0) { //出错直接打印显示
                                Toast.makeText(OrderAutoReciverActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            //根据保存后的结果显示开关状态
                            if(response.getInt("Pm_AutoReciver") == 1) {
                                mAutoSwitch.setChecked(true);
                            }else{
                                mAutoSwitch.setChecked(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingDialog.dismiss();
                        // The switch goes back to the saved state; the flag swallows that change unsent.
                        mFirstChange = false;
                        // vPm_AutoReciver != 1 restores the state from before the toggle. A failed
                        // attempt to turn on (1) sets the switch back to false.
                        mAutoSwitch.setChecked(vPm_AutoReciver != 1);
                        Toast.makeText(OrderAutoReciverActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * 点击事件统一处理
     * @param v
     */
    @Override
    public void onClick(View v) {
        int iId = v.getId();
        if (iId == R.id.back_btn) {
            finish();
        }
    }
}
