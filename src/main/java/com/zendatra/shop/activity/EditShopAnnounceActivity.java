/*
 * Loads the current shop announcement into an edit box and saves the edited text back, closing the
 * page when the server accepts it. initData reads the shop id from stored seller data,
 * getShopAnnounce fetches the announcement with it, and updShopAnnounce reuses it. Both requests
 * go through the app-wide Volley queue and share mLoadingDialog, which is shown before each
 * request and dismissed in its callbacks. Saving is refused while the text is empty.
 */
package com.zendatra.shop.activity;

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
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.shop.R;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;
import com.zendatra.shop.plugin.NormalPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditShopAnnounceActivity extends AppCompatActivity implements View.OnClickListener{
    private LoadingDialog mLoadingDialog;
    private ImageButton mBackBtn;
    private TextView mSaveBtn;
    private LinearLayout mLayoutBox;
    private EditText mAnnounceEdit;
    private int mShopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, which shows the dialog created there and starts the
        // load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_shop_announce);
        initPageData();
        initView();
        initEvent();
        initData();
    }


    private void initPageData() {
    }

    private void initData() {
        // The value stored under seller/ShopId is cast to Integer, and the id goes into both
        // requests.
        mShopId = (Integer) MyComonFunction.readObject(this, "seller", "ShopId");
        // The dialog is dismissed when the announcement response or an error arrives.
        mLoadingDialog.show();
        getShopAnnounce();
    }

    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mLayoutBox = (LinearLayout) findViewById(R.id.layout_box);
        mAnnounceEdit = (EditText) findViewById(R.id.edit_shop_announce_edit);
        mSaveBtn = (TextView) findViewById(R.id.edit_goods_category_save_btn);
    }

    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
    }

    public void getShopAnnounce() {
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getShopAnnounce");
        // The id travels as a URL parameter and the request body is null, so the server reads it
        // from the URL.
        iUrlMap.put("ShopId", "" + mShopId);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLoadingDialog.dismiss();
                // The form is made visible on both success and failure, so the user can still type
                // an announcement when the load fails.
                mLayoutBox.setVisibility(View.VISIBLE);
                try {
                    // The error field is read as a string and parsed. 0 means success; any other
                    // code is shown with errorname and leaves the box unchanged.
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");
                    if (iError != 0) {
                        Toast.makeText(EditShopAnnounceActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The announcement text comes from ShopObj.Announce.
                    JSONObject iShopObj = response.getJSONObject("ShopObj");
                    mAnnounceEdit.setText(iShopObj.getString("Announce"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                mLayoutBox.setVisibility(View.VISIBLE);
                Toast.makeText(EditShopAnnounceActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    public void updShopAnnounce() {
        mLoadingDialog.show();
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "updShopAnnounce");
        // ShopId and the text are sent both in the URL map and as the form fields ShopId and
        // Announce; the URL copy of the text is keyed Name.
        iUrlMap.put("ShopId", "" + mShopId);
        iUrlMap.put("Name", mAnnounceEdit.getText().toString());
        String iUrl = MyComonFunction.getUrl(iUrlMap);
        Map<String, String> iParamsMap = new HashMap<>();
        iParamsMap.put("ShopId", Integer.toString(mShopId));
        iParamsMap.put("Announce", mAnnounceEdit.getText().toString());
        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iUrl, MyComonFunction.ToPostMap(iParamsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLoadingDialog.dismiss();
                try {
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");
                    if (iError != 0) {
                        Toast.makeText(EditShopAnnounceActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only error 0 closes the page; any other code keeps the edited text for
                    // another try.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(EditShopAnnounceActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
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
            case R.id.edit_goods_category_save_btn:
                // Only a completely empty box is refused; whitespace-only text still goes to
                // updShopAnnounce.
                if(mAnnounceEdit.getText().toString().equals("")) {
                    Toast.makeText(EditShopAnnounceActivity.this, "公告不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                updShopAnnounce();
                break;
        }
    }
}
