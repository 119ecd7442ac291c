/*
 * Edits or creates one goods category of the seller's shop. initData reads the shop id from the
 * stored seller data and the category id from the intent. A nonzero id first fetches the category
 * and fills the form, while 0 shows an empty form at once. Save copies the form into
 * mGoodsCategory and posts it with the shop id, and the server's error field decides between a
 * toast and closing the screen. mLoadingDialog is shown around both requests and dismissed on
 * every response or network error.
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
import com.zendatra.shop.entity.GoodsCategory;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;
import com.zendatra.shop.plugin.NormalPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds (GoodsCategoryId 0) or edits one goods category: its name and description.
 */
public class EditGoodsCategoryActivity extends AppCompatActivity implements View.OnClickListener {
    private LoadingDialog mLoadingDialog;
    private ImageButton mBackBtn;
    private TextView mSaveBtn;
    private LinearLayout mLayoutBox;
    private EditText mNameEdit;
    private EditText mDescribeEdit;
    /**
     * Holds the id from the intent, the loaded values, and on save the text taken from the form;
     * the save request is built from it.
     */
    private GoodsCategory mGoodsCategory;
    private int mShopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_goods_category);
        initView();
        initEvent();
        // Runs last because it uses mLoadingDialog and mLayoutBox, which initView creates and
        // looks up.
        initData();
    }

    private void initData() {
        mShopId = (Integer) MyComonFunction.readObject(this, "seller", "ShopId");
        mGoodsCategory = new GoodsCategory();
        mGoodsCategory.GoodsCategoryId = getIntent().getIntExtra("GoodsCategoryId", 0);
        // With an id, the form stays hidden until the detail arrives; a new category shows it
        // straight away.
        if (mGoodsCategory.GoodsCategoryId != 0) {
            mLoadingDialog.show();
            getGoodsCategoryDetail();
        } else {
            mLayoutBox.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mLayoutBox = (LinearLayout) findViewById(R.id.layout_box);
        mNameEdit = (EditText) findViewById(R.id.edit_goods_category_name_edit);
        mDescribeEdit = (EditText) findViewById(R.id.edit_goods_category_describe_edit);
        mSaveBtn = (TextView) findViewById(R.id.edit_goods_category_save_btn);
    }

    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
    }

    public void getGoodsCategoryDetail() {
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getGoodsCategoryDetail");
        iUrlMap.put("GoodsCategoryId", "" + mGoodsCategory.GoodsCategoryId);
        // getUrl builds the address from the map's entries. The category id travels in the
        // address, and the POST carries no JSON body.
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLoadingDialog.dismiss();
                // The form is shown even when the answer is an error, so the fields may stay
                // empty.
                mLayoutBox.setVisibility(View.VISIBLE);
                try {
                    // The error field arrives as a string and is parsed to int. A nonzero code is
                    // shown followed by its name, e.g. error 3 with name x gives the toast 3x.
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");
                    if (iError != 0) {
                        Toast.makeText(EditGoodsCategoryActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject iGoodsCategoryObj = response.getJSONObject("GoodsCategoryObj");
                    mGoodsCategory.Name = iGoodsCategoryObj.getString("Name");
                    mGoodsCategory.Describe = iGoodsCategoryObj.getString("Describe");
                    mNameEdit.setText(mGoodsCategory.Name);
                    mDescribeEdit.setText(mGoodsCategory.Describe);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(EditGoodsCategoryActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Queued on the app's shared Volley queue; the callbacks run later, on the main thread.
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    public void saveGoodsCategory() {
        mLoadingDialog.show();
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "saveGoodsCategory");
        Map<String, String> iParamsMap = new HashMap<>();
        // All values are sent as strings; a category opened without an id sends 0.
        iParamsMap.put("GoodsCategoryId", "" + mGoodsCategory.GoodsCategoryId);
        iParamsMap.put("ShopId", "" + mShopId);
        iParamsMap.put("Name", mGoodsCategory.Name);
        iParamsMap.put("Describe", mGoodsCategory.Describe);
        // Unlike the detail request, the fields go in a parameter map rather than in the address.
        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(MyComonFunction.getUrl(iUrlMap), MyComonFunction.ToPostMap(iParamsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLoadingDialog.dismiss();
                try {
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");
                    if (iError != 0) {
                        Toast.makeText(EditGoodsCategoryActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The category lists reload in onResume.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(EditGoodsCategoryActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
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
                mGoodsCategory.Name = mNameEdit.getText().toString();
                mGoodsCategory.Describe = mDescribeEdit.getText().toString();
                // Only the name is required; an empty description is sent as an empty string. A
                // name made only of spaces passes this check.
                if (mGoodsCategory.Name.equals("")) {
                    Toast.makeText(this, "分类名称不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                saveGoodsCategory();
                break;
        }
    }
}
