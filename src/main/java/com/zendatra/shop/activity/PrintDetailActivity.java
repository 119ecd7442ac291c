/*
 * Shows the printer bound to the logged-in shop and lets the user bind or replace it by scanning a
 * code. onCreate reads the ShopId, binds the views, shows the loading dialog and posts
 * getPrintDetail. The reply fills the shared mDeviceObj and switches between the device panel and
 * the empty panel. The print button opens the scanner with request code 100, and onActivityResult
 * hands the scanned text to connectPriceDevice. That method posts it with the ShopId and renders
 * the returned device the same way. Both requests go through the application's shared Volley
 * queue, and either listener dismisses the dialog shown before the call.
 */
package com.zendatra.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.zendatra.shop.R;
import com.zendatra.shop.entity.Device;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintDetailActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageButton mBackBtn;
    private LinearLayout mPrintLayout, mNonePrintLayout;
    private ImageView mDevicePhoto;
    private TextView mDeviceNameText, mUUIDText, mAddTimeText;
    private Button mAddPrintBtn;

    /**
     * The (int) cast unboxes whatever readObject returns, so the stored value must be an Integer.
     */
    private int mShopId;//当前登录用户ShopId
    /**
     * Created once in initData and overwritten field by field by each successful reply, from
     * either the detail request or the bind request.
     */
    private Device mDeviceObj;//设备信息实体
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_detail);

        // Order matters: the listeners set in initEvent need the views found in initView, and the
        // dialog shown below is created in initView.
        initData();
        initView();
        initEvent();

        mLoadingDialog.show();
        getPrintDetail();
    }

    //初始化数据
    private void initData() {
        mShopId = (int) MyComonFunction.readObject(this, "seller", "ShopId");
        mDeviceObj = new Device();
    }

    //初始化界面
    private void initView() {
        // mLoadingDialog is assigned only here, so this creates it once, before any request can
        // show it.
        if(mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }

        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mPrintLayout = (LinearLayout) findViewById(R.id.print_layout);
        mNonePrintLayout = (LinearLayout) findViewById(R.id.none_print_layout);
        mDevicePhoto = (ImageView) findViewById(R.id.device_photo);
        mDeviceNameText = (TextView) findViewById(R.id.print_name);
        mUUIDText = (TextView) findViewById(R.id.print_uuid);
        mAddTimeText = (TextView) findViewById(R.id.bind_time);
        mAddPrintBtn = (Button) findViewById(R.id.print_btn);
    }

    //初始化事件
    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mAddPrintBtn.setOnClickListener(this);
    }

    //获取打印机详情
    private void getPrintDetail() {
        // The dialog was shown by onCreate before this call. Both listeners below dismiss it.
        Map<String,String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "getPrintDetail");
        // The int is turned into text by concatenation, e.g. 12 becomes "12".
        iUrlMap.put("ShopId", mShopId + "");
        // The map is only passed to getUrl and the POST body is null, so every parameter reaches
        // the server through the returned URL.
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("HJK-LOG", iGetListUrl);

        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        try {
                            // The error code arrives as a string such as "0". A nonzero code shows
                            // as a toast with the code and errorname joined without a space, e.g.
                            // 3 and "fail" give "3fail".
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(PrintDetailActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                            } else {
                                JSONObject iDeviceObj = response.getJSONObject("DeviceObj");
                                mDeviceObj.DeviceId = iDeviceObj.getInt("DeviceId");
                                mDeviceObj.Name = iDeviceObj.getString("Name");
                                mDeviceObj.Photo = iDeviceObj.getString("Photo");
                                mDeviceObj.UUID = iDeviceObj.getString("UUID");
                                mDeviceObj.BindTime = iDeviceObj.getString("BindTime");

                                // A DeviceId of 0 means the shop has no printer. The empty panel
                                // is shown and the button reads "bind printer"; otherwise the
                                // device panel is filled and the button reads "change printer".
                                if (mDeviceObj.DeviceId == 0) {
                                    mPrintLayout.setVisibility(View.GONE);
                                    mNonePrintLayout.setVisibility(View.VISIBLE);
                                    mAddPrintBtn.setText("绑定打印机");
                                } else {
                                    mPrintLayout.setVisibility(View.VISIBLE);
                                    mNonePrintLayout.setVisibility(View.GONE);
                                    // Photo holds only a file name, which is appended to a fixed
                                    // image base address. crossFade fades the loaded picture in.
                                    Glide.with(PrintDetailActivity.this).
                                            load("http://www.shop-images.example/pics/" + mDeviceObj.Photo).
                                            crossFade().
                                            into(mDevicePhoto);
                                    mDeviceNameText.setText(mDeviceObj.Name);
                                    mUUIDText.setText(mDeviceObj.UUID);
                                    mAddTimeText.setText(mDeviceObj.BindTime);
                                    mAddPrintBtn.setText("更换打印机");
                                }
                            }
                        } catch (JSONException e) {
                            // The dialog was already dismissed at the top of onResponse, so a
                            // malformed reply only logs the trace and leaves the views as they
                            // were.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures land here, and the toast shows Volley's message for the
                // error.
                mLoadingDialog.dismiss();
                Toast.makeText(PrintDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Adding to the queue sends the request asynchronously, and the listeners above run later
        // with the reply.
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    //绑定打印机
    private void connectPriceDevice(String UUID) {
        // The caller shows the dialog before calling. The scanned UUID is posted together with the
        // ShopId, and the reply carries the resulting device in the same shape as getPrintDetail.
        // That lets the panels update without a second fetch.
        Map<String,String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "connectPriceDevice");
        iUrlMap.put("ShopId", mShopId + "");
        iUrlMap.put("UUID", UUID);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("HJK-LOG", iGetListUrl);

        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(PrintDetailActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                            } else {
                                JSONObject iDeviceObj = response.getJSONObject("DeviceObj");
                                mDeviceObj.DeviceId = iDeviceObj.getInt("DeviceId");
                                mDeviceObj.Name = iDeviceObj.getString("Name");
                                mDeviceObj.Photo = iDeviceObj.getString("Photo");
                                mDeviceObj.UUID = iDeviceObj.getString("UUID");
                                mDeviceObj.BindTime = iDeviceObj.getString("BindTime");

                                // Same rendering as getPrintDetail, so after a successful bind the
                                // device panel shows the new printer and the button switches to
                                // "change printer".
                                if (mDeviceObj.DeviceId == 0) {
                                    mPrintLayout.setVisibility(View.GONE);
                                    mNonePrintLayout.setVisibility(View.VISIBLE);
                                    mAddPrintBtn.setText("绑定打印机");
                                } else {
                                    mPrintLayout.setVisibility(View.VISIBLE);
                                    mNonePrintLayout.setVisibility(View.GONE);
                                    Glide.with(PrintDetailActivity.this).
                                            load("http://www.shop-images.example/pics/" + mDeviceObj.Photo).
                                            crossFade().
                                            into(mDevicePhoto);
                                    mDeviceNameText.setText(mDeviceObj.Name);
                                    mUUIDText.setText(mDeviceObj.UUID);
                                    mAddTimeText.setText(mDeviceObj.BindTime);
                                    mAddPrintBtn.setText("更换打印机");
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
                Toast.makeText(PrintDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    //接收扫描数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 100 matches the request code passed to startActivityForResult in onClick, so results
        // from other launches are ignored.
        if (requestCode == 100) {
            // The scanner can return without data, e.g. when closed with back, and then nothing is
            // sent.
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // Type 1 carries the decoded text in result_string and triggers the bind. Type 2
            // reports that decoding failed, and any other type is ignored.
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                // connectPriceDevice does not show the dialog itself, so it is shown here before
                // the request.
                mLoadingDialog.show();
                connectPriceDevice(result);
            } else if (bundle.getInt("result_type") == 2) {
                Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            // The button's label changes with the bind state, but both labels open the same
            // scanner.
            case R.id.print_btn:
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, 100);
                break;
        }
    }
}
