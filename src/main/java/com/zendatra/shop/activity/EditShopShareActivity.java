/*
 * Lets a seller edit the shop's share text. It fetches ShareStr for the stored shop id, shows it
 * in one EditText, and posts the edited text back on save. The content box is made visible once
 * the fetch answers, and the loading dialog covers both the fetch and the save. A blank text is
 * refused before any request is made. A successful save closes the activity, while server or
 * network errors only show a toast.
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

public class EditShopShareActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read from stored seller data in initData and used in the query of both requests and in the
     * save's post body.
     */
    private int mShopId;

    //自定义控件
    private LoadingDialog mLoadingDialog;

    //页面控件
    private ImageButton mBackBtn;
    private LinearLayout mLayoutBox;
    private EditText mShareEdit;
    private TextView mSaveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_shop_share);
        // initView must run before initData, which shows the loading dialog created there.
        initPageData();
        initView();
        initEvent();
        initData();
    }

    private void initPageData() {

    }

    private void initData() {
        // The stored value is cast to Integer and must be set before getShopShare builds its URL.
        mShopId = (Integer) MyComonFunction.readObject(this, "seller", "ShopId");
        mLoadingDialog.show();
        getShopShare();
    }

    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mLayoutBox = (LinearLayout) findViewById(R.id.layout_box);
        mShareEdit = (EditText) findViewById(R.id.edit_shop_share_edit);
        mSaveBtn = (TextView) findViewById(R.id.save_btn);
    }

    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
    }

    public void getShopShare() {
        Map<String, String> iUrlMap = new HashMap<String, String>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getShopShare");
        iUrlMap.put("ShopId", "" + mShopId);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLoadingDialog.dismiss();
                // The content box becomes visible once any response or error arrives.
                mLayoutBox.setVisibility(View.VISIBLE);
                try {
                    // error arrives as a string and is parsed. A non-zero code shows the code
                    // followed by errorname, and the field is left as it was.
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");
                    if (iError != 0) {
                        Toast.makeText(EditShopShareActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject iShopObj = response.getJSONObject("ShopObj");
                        // Fills the editor with the current share text, so saving without changes
                        // resends the same text.
                        mShareEdit.setText(iShopObj.getString("ShareStr"));
                    }
                } catch (JSONException e) {
                    // A missing field is only logged; the box is already visible, so the user can
                    // still type and save.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                mLayoutBox.setVisibility(View.VISIBLE);
                Toast.makeText(EditShopShareActivity.this, error.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * The share text is read from the editor when this method is called, so the request carries
     * exactly what was on screen when save was tapped.
     */
    public void updShopShare() {
        mLoadingDialog.show();
        Map<String, String> iUrlMap = new HashMap<String, String>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "updShopShare");
        iUrlMap.put("ShopId", "" + mShopId);
        String iUrl = MyComonFunction.getUrl(iUrlMap);

        Map<String, String> iParamsMap = new HashMap<String, String>();
        iParamsMap.put("ShopId", Integer.toString(mShopId));
        iParamsMap.put("ShareStr", mShareEdit.getText().toString());

        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iUrl, MyComonFunction.ToPostMap(iParamsMap), new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                mLoadingDialog.dismiss();
                try {
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");
                    if (iError != 0) {
                        Toast.makeText(EditShopShareActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                    } else {
                        // Closes the page only on error 0; any other outcome keeps the edits on
                        // screen for another try.
                        EditShopShareActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mLoadingDialog.dismiss();
                Toast.makeText(EditShopShareActivity.this, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                EditShopShareActivity.this.finish();
                break;
            case R.id.save_btn:
                // Only a fully empty field is refused; text made of spaces alone is still sent.
                if (mShareEdit.getText().toString().equals("")) {
                    Toast.makeText(EditShopShareActivity.this, "分享不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    updShopShare();
                }
                break;
        }
    }
}
