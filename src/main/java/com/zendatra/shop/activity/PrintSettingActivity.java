/*
 * Settings screen with an auto-print switch and a row that shows the bound printer's name.
 * getPrintDetail loads the shop's Pm_AutoPrint value and the device, then sets the switch and the
 * row text. Toggling the switch posts setAutoPrintOrder with 1 or 0. mFirstChange lets the first
 * onCheckedChanged pass unsent, so a switch set from loaded data is not posted back. mHadGetDate
 * is set by the first fetch and makes onResume fetch again, so returning from PrintDetailActivity
 * shows the new printer name.
 */
package com.zendatra.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.shop.R;
import com.zendatra.shop.entity.Device;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintSettingActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageButton mBackBtn;
    private Switch mAutoPrintSwitch;
    private RelativeLayout mAddPrintBtn;
    private TextView mPrintTipText;

    private int mShopId;//当前登录用户ShopId
    private Device mDeviceObj;//打印机信息实体
    private boolean mHadGetDate = false;//是否加载过数据（仅用于绑定打印机的时候，跟新打印机名称，不用每次重新进入的时候加载数据）
    private LoadingDialog mLoadingDialog;
    private boolean mFirstChange = false;//Switch组件第一次改变状态指定初始化的改变，不发送数据（因为初始化的时候，不会指定在什么时机）
    @Override
    protected void onResume() {
        super.onResume();

        // onCreate's fetch has already set the flag by the first onResume, so this also fetches on
        // first launch and again on every return to the screen.
        if(mHadGetDate) {
            getPrintDetail();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_setting);

        // The switch listener is attached in initEvent before initData fetches, so the reply's
        // setChecked reaches the listener and is absorbed by mFirstChange.
        initPageData();

        initView();

        initEvent();

        initData();
    }

    //初始化页面数据
    private void initPageData() {
        mShopId = (int) MyComonFunction.readObject(this, "seller", "ShopId");
        mDeviceObj = new Device();
    }

    //初始化界面
    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mAutoPrintSwitch = (Switch) findViewById(R.id.auto_print_switch);
        mAddPrintBtn = (RelativeLayout) findViewById(R.id.add_print_btn);
        mPrintTipText = (TextView) findViewById(R.id.print_name);
    }

    //初始化数据
    private void initData() {
        getPrintDetail();
    }

    //初始化事件
    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mAddPrintBtn.setOnClickListener(this);
        mAutoPrintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(!mFirstChange) {
                    mFirstChange = true;
                    return;
                }

                // The checked state maps to the server value: on sends 1 and off sends 0.
                if(b) {
                    setAutoPrintOrder(1);
                } else {
                    setAutoPrintOrder(0);
                }
            }
        });
    }

    //获取打印机详情
    public void getPrintDetail(){
        // Unlike PrintDetailActivity, this method shows the dialog itself, so both callers
        // (initData and onResume) rely on it.
        mLoadingDialog.show();

        Map<String,String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getPrintDetail");
        iUrlMap.put("ShopId", mShopId + "");
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        // Set as soon as the request is built, before any reply, so even a failed first load makes
        // onResume fetch again.
        mHadGetDate = true;
        Log.i("TAG-HJK", iGetListUrl);

        //发送网络请求
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                // No server value reaches the switch, so the user's next toggle is theirs.
                                mFirstChange = true;
                                Toast.makeText(PrintSettingActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                            } else {
                                JSONObject iShopObj = response.getJSONObject("ShopObj");
                                int iPrintMode = iShopObj.getInt("Pm_AutoPrint");
                                // With the switch starting unchecked, setChecked(true) changes the
                                // state and its callback consumes the first-change flag.
                                if (iPrintMode == 1) {
                                    mAutoPrintSwitch.setChecked(true);
                                } else {
                                    // setChecked(false) on a switch that is already off fires no
                                    // callback, so the flag is set by hand here. Without it, the
                                    // user's first real toggle would be swallowed.
                                    if(!mFirstChange) {
                                        mFirstChange = true;
                                    }
                                    mAutoPrintSwitch.setChecked(false);
                                }

                                // DeviceObj sits beside ShopObj in the same reply. Only the fields
                                // this screen uses are read, and BindTime is not among them.
                                JSONObject iDeviceObj = response.getJSONObject("DeviceObj");
                                mDeviceObj.DeviceId = iDeviceObj.getInt("DeviceId");
                                mDeviceObj.Name = iDeviceObj.getString("Name");
                                mDeviceObj.Photo = iDeviceObj.getString("Photo");
                                mDeviceObj.UUID = iDeviceObj.getString("UUID");

                                // A DeviceId of 0 shows the "no printer added" text in the error
                                // color; otherwise the printer's name is shown in the primary
                                // color.
                                if (mDeviceObj.DeviceId == 0) {
                                    mPrintTipText.setText("未添加打印机");
                                    mPrintTipText.setTextColor(getResources().getColor(R.color.colorTextError));
                                } else {
                                    mPrintTipText.setText(mDeviceObj.Name);
                                    mPrintTipText.setTextColor(getResources().getColor(R.color.colorPrimary));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                // No server value will reach the switch, so the flag is cleared out of the way and
                // the user's next toggle is sent.
                mFirstChange = true;
                Toast.makeText(PrintSettingActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    //设置自动打印
    public void setAutoPrintOrder(int vPm_AutoPrint){
        mLoadingDialog.show();

        Map<String,String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "setAutoPrintOrder");
        iUrlMap.put("ShopId", mShopId + "");
        // For example, turning the switch off sends Pm_AutoPrint=0.
        iUrlMap.put("Pm_AutoPrint", vPm_AutoPrint + "");
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("TAG-HJK", iGetListUrl);

        //发送网络请求
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(PrintSettingActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                            } else {
                                // Here Pm_AutoPrint is read from the top level of the reply, not
                                // from ShopObj. When it matches the switch's current state,
                                // setChecked changes nothing and no new request follows.
                                int iPrintMode = response.getInt("Pm_AutoPrint");
                                if (iPrintMode == 1) {
                                    mAutoPrintSwitch.setChecked(true);
                                } else {
                                    mAutoPrintSwitch.setChecked(false);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                // The switch goes back to the saved value; the flag swallows that change unsent.
                mFirstChange = false;
                // Reverts to the value held before the toggle: a failed request for 1 sets the
                // switch off, and a failed request for 0 sets it on.
                mAutoPrintSwitch.setChecked(vPm_AutoPrint != 1);
                Toast.makeText(PrintSettingActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.add_print_btn:
                // PrintDetailActivity is started without expecting a result. Any printer change
                // made there appears through the onResume refetch.
                Intent intent = new Intent(PrintSettingActivity.this, PrintDetailActivity.class);
                startActivity(intent);
                break;
        }
    }

}
