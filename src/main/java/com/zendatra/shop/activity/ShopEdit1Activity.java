/*
 * First step of a shop editing flow: it collects a shop name and a business category, then creates
 * a new shop or updates an existing one on the server. onCreate runs initView, initEvent and
 * initData in that order. initData reads ShopId from the launching intent: a nonzero id triggers
 * getShopDetail to prefill the form, while zero just reveals the form. All form state lives in
 * mShopObj, which the category window, the server detail and the name field fill, and which
 * insShop or updShop turns into request parameters. On a successful save it opens
 * ShopEdit2Activity with the returned ShopId, broadcasts a change and finishes.
 */
package com.zendatra.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.zendatra.shop.window.SelectCategoryWindow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks; onClick dispatches on the clicked view's id.
 */
public class ShopEdit1Activity extends AppCompatActivity implements View.OnClickListener{

    private LoadingDialog mLoadingDialog;
    /**
     * Working copy of the shop being edited. It is created in initData, so the category listener
     * and onClick depend on initData having run before any user action.
     */
    private Shop mShopObj;
    private ImageButton mBackBtn;
    private EditText mShopNameText;//店铺名称
    private Button mBuildBtn;//建店按钮
    private RelativeLayout mSelectCategoryBtn;//选择分类按钮
    private TextView mCategoryText;//已选分类
    private SelectCategoryWindow mSelectCategoryWindow;//选择分类窗口
    /**
     * Root container. It is made visible at once for a new shop, or when getShopDetail answers,
     * whether the request succeeds or fails.
     */
    private LinearLayout mLayout;//整个背景

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initEvent registers clicks on buttons found in initView, and initData
        // shows mLayout while getShopDetail writes into views that initView looked up.
        initView();
        initEvent();
        initData();
    }

    private void initView(){
        setContentView(R.layout.activity_shop_edit_1);
        mLoadingDialog = new LoadingDialog(this);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mLayout = (LinearLayout) findViewById(R.id.layout_box);
        mShopNameText = (EditText)findViewById(R.id.shop_edit_1);
        mBuildBtn = (Button) findViewById(R.id.shop_edit_add_btn);
        mSelectCategoryBtn = (RelativeLayout)findViewById(R.id.shop_edit_select_category);
        mCategoryText = (TextView)findViewById(R.id.shop_edit_area_text);

        // a window still open when the screen was made again comes back without its listener
        mSelectCategoryWindow = (SelectCategoryWindow) getSupportFragmentManager().findFragmentByTag("ShopEdit1Activity");
        if(mSelectCategoryWindow == null){
            mSelectCategoryWindow = new SelectCategoryWindow();
        }
        mSelectCategoryWindow.setOnItemClickListener(new SelectCategoryWindow.onItemClickListener() {
            @Override
            public void clickItem(int result, Object obj) {
                // Only result 0 is applied; any other result leaves the chosen category as it was.
                // The map must carry an int CategoryId and a CategoryStr, and both are copied into
                // mShopObj so that a later submit sends them.
                if(result == 0) {
                    Map<String, Object> iMap = (Map<String, Object>) obj;
                    mShopObj.ShopCategoryId = (int)iMap.get("CategoryId");
                    mShopObj.ShopCategoryStr = iMap.get("CategoryStr").toString();
                    mCategoryText.setText(mShopObj.ShopCategoryStr);
                }
            }
        });
    }

    private void initEvent(){
        mBackBtn.setOnClickListener(this);
        mBuildBtn.setOnClickListener(this);
        mSelectCategoryBtn.setOnClickListener(this);
    }

    private void initData(){
        mShopObj = new Shop();
        Intent iIntent = getIntent();
        Bundle iBundle = iIntent.getExtras();
        // A missing ShopId extra defaults to 0, which marks a new shop. For example, ShopId 0
        // calls insShop on submit, while ShopId 12 loads the detail and later calls updShop.
        // SellerId has no default and is used only by insShop.
        mShopObj.ShopId = iBundle.getInt("ShopId", 0);
        mShopObj.SellerId = iBundle.getInt("SellerId");

        if(mShopObj.ShopId != 0){
            getShopDetail();
        }else{
            mLayout.setVisibility(View.VISIBLE);
        }
    }

    public void insShop(){
        mLoadingDialog.show();
        Map<String, String> iUrlMap = new HashMap<String, String>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "insShop");

        // Insert identifies the owner by SellerId, whereas updShop sends ShopId instead; the name,
        // category and step flag are the same in both requests.
        iUrlMap.put("SellerId", "" + mShopObj.SellerId);
        iUrlMap.put("Name", mShopObj.Name );
        iUrlMap.put("ShopCategoryStr", mShopObj.ShopCategoryStr );
        iUrlMap.put("ShopCategoryId", "" + mShopObj.ShopCategoryId);
        iUrlMap.put("Pm_FinishStep1", "1");

        // The parameters go through MyComonFunction.getUrl, and the POST carries no JSON body, so
        // every value travels in the address that getUrl returns.
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        try {
                            // The error code arrives as a string and is parsed. A nonzero code is
                            // shown followed by errorname, so code 3 with errorname "bad name"
                            // shows the toast "3bad name".
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if(iError != 0){
                                Toast.makeText(ShopEdit1Activity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                            }else{
                                // The server's ShopId is passed on so that step 2 edits the shop
                                // just created; for an update it is the same id that was sent.
                                int iShopId = response.getInt("ShopId");
                                Intent iIntent = new Intent(ShopEdit1Activity.this, ShopEdit2Activity.class);
                                iIntent.putExtra("ShopId", iShopId);
                                startActivity(iIntent);
                                // The "com.zendatra.shop.upshop" broadcast tells any registered
                                // receiver that shop data changed. finish() removes this step from
                                // the back stack, so Back from step 2 does not return here.
                                Intent intent = new Intent();
                                intent.setAction("com.zendatra.shop.upshop");
                                sendBroadcast(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged. The dialog is already dismissed,
                            // so the screen stays editable for another try.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                // Network or HTTP failures show Volley's message and leave the activity open so
                // the user can retry.
                Toast.makeText(ShopEdit1Activity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Requests go through the application-wide queue. Volley delivers both callbacks on the
        // main thread, so they can update views directly.
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * Mirrors insShop for a shop that already has an id. Success handling is identical, including
     * the hand-off to step 2, the broadcast and finish.
     */
    public void updShop(){
        mLoadingDialog.show();
        Map<String, String> iUrlMap = new HashMap<String, String>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "updShop");

        iUrlMap.put("ShopId", "" + mShopObj.ShopId);
        iUrlMap.put("Name", mShopObj.Name );
        iUrlMap.put("ShopCategoryStr", mShopObj.ShopCategoryStr );
        iUrlMap.put("ShopCategoryId", "" + mShopObj.ShopCategoryId);
        iUrlMap.put("Pm_FinishStep1", "1");

        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if(iError != 0){
                                Toast.makeText(ShopEdit1Activity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                            }else{
                                int iShopId = response.getInt("ShopId");
                                Intent iIntent = new Intent(ShopEdit1Activity.this, ShopEdit2Activity.class);
                                iIntent.putExtra("ShopId", iShopId);
                                startActivity(iIntent);
                                Intent intent = new Intent();
                                intent.setAction("com.zendatra.shop.upshop");
                                sendBroadcast(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(ShopEdit1Activity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    public void getShopDetail(){
        mLoadingDialog.show();
        Map<String, String> iUrlMap = new HashMap<String, String>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getShopDetail");
        iUrlMap.put("ShopId", "" + mShopObj.ShopId);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        // The form is revealed before parsing, so an error reply or unreadable
                        // JSON still leaves it usable with whatever the fields already show.
                        mLayout.setVisibility(View.VISIBLE);
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if(iError != 0){
                                Toast.makeText(ShopEdit1Activity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                            }else{
                                JSONObject iShopObj = response.getJSONObject("ShopObj");
                                // Only the id, category, name, LastEditTime and Status are copied.
                                // Keeping ShopCategoryId means an unchanged category is sent again
                                // on submit.
                                mShopObj.ShopId = iShopObj.getInt("ShopId");
                                mShopObj.ShopCategoryId = iShopObj.getInt("ShopCategoryId");
                                mShopObj.Name = iShopObj.getString("Name");
                                mShopObj.ShopCategoryStr = iShopObj.getString("ShopCategoryStr");
                                mShopObj.LastEditTime = iShopObj.getString("LastEditTime");
                                mShopObj.Status = iShopObj.getInt("Status");

                                //显示
                                if(!mShopObj.Name.equals("")){
                                    mShopNameText.setText(mShopObj.Name);
                                }
                                if(!mShopObj.ShopCategoryStr.equals("")){
                                    mCategoryText.setText(mShopObj.ShopCategoryStr);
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
                mLayout.setVisibility(View.VISIBLE);
                Toast.makeText(ShopEdit1Activity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    @Override
    public void onClick(View v){
        // Each case matches a view id. back_btn only finishes, and in_main_btn opens LoginActivity
        // and then finishes.
        switch (v.getId()){
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.in_main_btn:
                Intent iIntent = new Intent(this, LoginActivity.class);
                startActivity(iIntent);
                finish();
                break;
            case R.id.shop_edit_add_btn:
                // The name is read from the field only at submit time. Validation checks the name
                // first, then the category. Only when both are non-empty does ShopId choose
                // between insert (0) and update (nonzero).
                mShopObj.Name = mShopNameText.getText().toString();
                if(mShopObj.Name.equals("")){
                    Toast.makeText(this, "店铺名称不能为空", Toast.LENGTH_SHORT).show();
                } else if(mShopObj.ShopCategoryStr.equals("")){
                    Toast.makeText(this, "请先选择经营品类", Toast.LENGTH_SHORT).show();
                } else{
                    if(mShopObj.ShopId == 0){
                        insShop();
                    }else{
                        updShop();
                    }
                }
                break;
            case R.id.shop_edit_select_category:
                // Showing the window under the same tag that initView looks up lets a recreated
                // activity find this window and attach its listener again.
                mSelectCategoryWindow.show(getSupportFragmentManager(), "ShopEdit1Activity");
                break;
        }
    }
}
