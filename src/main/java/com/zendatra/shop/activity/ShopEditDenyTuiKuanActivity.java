/*
 * Lets a seller type a reason and, after confirming in a warning dialog, send a refusal for one
 * order to the server. onCreate reads the order id from the launching intent and the shop id from
 * stored seller data, then binds views and listeners. The save button opens a two-action dialog
 * whose confirm action calls cancelUserTuiKuan. That method posts the order id and the typed
 * reason through the app-wide Volley queue. On a zero error code it broadcasts a home refresh and
 * closes the screen.
 */
package com.zendatra.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendatra.shop.R;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;
import com.zendatra.shop.plugin.NormalPostRequest;

import java.util.HashMap;
import java.util.Map;

import net.lemonsoft.lemonhello.LemonHello;
import net.lemonsoft.lemonhello.LemonHelloAction;
import net.lemonsoft.lemonhello.LemonHelloInfo;
import net.lemonsoft.lemonhello.LemonHelloView;
import net.lemonsoft.lemonhello.interfaces.LemonHelloActionDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopEditDenyTuiKuanActivity extends AppCompatActivity implements View.OnClickListener {

    private LoadingDialog mLoadingDialog;
    private ImageButton mBackBtn;
    private LinearLayout mLayoutBox;
    private EditText mDenyTuiKuanEdit;
    private TextView mSaveBtn;
    private int mShopId;
    /**
     * Set once in initPageData from the intent extra. It is 0 when the extra is missing, and that
     * 0 is sent to the server as is.
     */
    private int mOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_deny_tuikuan);
        initPageData();
        initView();
        initEvent();
        // initView must run before initEvent, because initEvent attaches listeners to the buttons
        // that initView looks up.
        initData();
    }

    private void initPageData() {
        Intent IntentData = getIntent();
        mOrderId = IntentData.getIntExtra("OrderId",0);
    }

    private void initData() {
        // Read from the stored seller data and cast straight to int, so the stored value has to be
        // an Integer.
        mShopId = (int) MyComonFunction.readObject(this, "seller", "ShopId");
    }

    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mLayoutBox = (LinearLayout) findViewById(R.id.layout_box);
        mDenyTuiKuanEdit = (EditText) findViewById(R.id.edit_deny_reason_edit);
        mSaveBtn = (TextView) findViewById(R.id.save_btn);
    }

    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
    }

    /**
     * Called only from the dialog's confirm action. The order id and reason go into both the URL
     * parameters and the POST body. The reason is read from the field at call time, so an empty
     * field sends an empty string.
     */
    public void cancelUserTuiKuan(){
        mLoadingDialog.show();
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "cancelUserTuiKuan");
        iUrlMap.put("OrderId", Integer.toString(mOrderId));
        iUrlMap.put("DenyReason",mDenyTuiKuanEdit.getText().toString());
        String iUrl = MyComonFunction.getUrl(iUrlMap);

        Map<String,String> iParamsMap = new HashMap<>();
        iParamsMap.put("OrderId",Integer.toString(mOrderId));
        iParamsMap.put("DenyReason",mDenyTuiKuanEdit.getText().toString());
        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iUrl, MyComonFunction.ToPostMap(iParamsMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before any parsing, so the spinner goes away even when the
                        // reply lacks the expected fields.
                        mLoadingDialog.dismiss();
                        int iError = 0;
                        String iErrorName = "";
                        try {
                            // The code arrives as a string and is parsed to int, and any value
                            // other than 0 counts as failure. For error "2" with errorname "busy",
                            // the toast reads "2busy".
                            iError = Integer.parseInt(response.getString("error"));
                            iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(ShopEditDenyTuiKuanActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ShopEditDenyTuiKuanActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                                // On success the home screen is asked to refresh through a
                                // broadcast carrying updType 1 and RefreshIndex 3, and then this
                                // screen closes.
                                Intent iBIntent = new Intent();
                                iBIntent.putExtra("updType", 1);
                                iBIntent.putExtra("RefreshIndex", 3);
                                iBIntent.setAction("com.zendatra.shop.home");
                                sendBroadcast(iBIntent);
                                finish();
                            }
                        } catch (JSONException e) {
                            // A missing field leaves the screen open, with only a stack trace
                            // logged.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                // The screen stays open, so the same reason can be sent again.
                Toast.makeText(ShopEditDenyTuiKuanActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_btn:
                // Nothing is sent until the second action is picked; the first action only hides
                // the dialog.
                LemonHello.getWarningHello("提示", "确认拒绝退款？")
                        .addAction(new LemonHelloAction("取消", getResources().getColor(R.color.colorTextError), new LemonHelloActionDelegate() {
                            @Override
                            public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                helloView.hide();
                            }
                        }))
                        .addAction(new LemonHelloAction("确定", new LemonHelloActionDelegate() {
                            @Override
                            public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                helloView.hide();
                                cancelUserTuiKuan();
                            }
                        })).show(this);
                break;
            case R.id.back_btn:
                // Leaves without sending anything.
                finish();
                break;
        }
    }
}
