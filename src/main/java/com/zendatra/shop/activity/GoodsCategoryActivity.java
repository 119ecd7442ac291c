/*
 * Shows the shop's goods categories, fetched by a POST request built from the ShopId read from the
 * "seller" store. getGoodsCategoryList is the only loading path. It runs from initData at
 * creation, from swipe-to-refresh, and from onResume once a first response has arrived. Its
 * success handler refills mGoodsCategoryList in place, and the adapter draws that list. Row
 * buttons open the category editor with the row's id or the goods editor with the whole category
 * object. Header buttons open the editor with id 0 or open the operate screen.
 */
package com.zendatra.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.shop.R;
import com.zendatra.shop.adapter.BaseRecyclerAdapter;
import com.zendatra.shop.entity.GoodsCategory;
import com.zendatra.shop.holder.RecyclerViewHolder;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品分类列表
 */

public class GoodsCategoryActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared with the adapter, so getGoodsCategoryList clears and refills it in place rather than
     * replacing it.
     */
    private List<GoodsCategory> mGoodsCategoryList;
    private BaseRecyclerAdapter mGoodsCategoryRecyclerAdapter;
    private RecyclerView mGoodsCategoryRecyclerView;
    private SwipeRefreshLayout mGoodsCategorySwipeRefresh;

    //控件
    private ImageButton mBackBtn;   //返回
    private LinearLayout mAddBtn;   //添加按钮
    private LinearLayout mEditBtn;  //编辑按钮

    //获取的页面数据
    private int mShopId;
    private LoadingDialog mLoadingDialog;   //加载提示
    /**
     * Set in onResponse, whatever error code the reply carries; it stays false until the first
     * reply arrives.
     */
    private boolean mHadGetData = false;    //是否已经获取数据

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate; this check keeps it from repeating the request
        // initData has just sent. It still reloads the list when returning from an editor.
        if(mHadGetData) {
            mLoadingDialog.show();
            getGoodsCategoryList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_category);
        initPageData();
        initView();
        initEvent();
        initData();
    }

    /**
     * 初始化页面数据
     */
    private void initPageData() {
        //接收页面参数
        mGoodsCategoryList = new ArrayList<>();

        // The cast unboxes the stored object, so an Integer must be saved under "seller"/"ShopId".
        mShopId = (int)MyComonFunction.readObject(GoodsCategoryActivity.this, "seller", "ShopId");
    }

    /**
     * 初始化要请求的数据
     */
    private void initData() {
        // Either response handler dismisses the dialog.
        mLoadingDialog.show();
        getGoodsCategoryList();
    }

    /**
     * 初始化View
     */
    private void initView() {

        //加载提示
        mLoadingDialog = new LoadingDialog(GoodsCategoryActivity.this);

        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mAddBtn = (LinearLayout) findViewById(R.id.goods_category_add_btn);
        mEditBtn = (LinearLayout)findViewById(R.id.goods_category_edit_btn);

        //刷新
        mGoodsCategorySwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.goods_category_swipeRefresh);
        mGoodsCategorySwipeRefresh.setColorSchemeResources(R.color.colorPrimary);

        //分类列表
        mGoodsCategoryRecyclerView = (RecyclerView) findViewById(R.id.goods_category_list);
        mGoodsCategoryRecyclerAdapter = new BaseRecyclerAdapter<GoodsCategory>(GoodsCategoryActivity.this, mGoodsCategoryList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.list_goods_category;
            }

            @Override
            public void bindData(final RecyclerViewHolder holder, final int position, GoodsCategory item) {
                //名称
                holder.setText(R.id.goods_category_name, item.Name);

                //商品数量
                holder.setText(R.id.goods_category_goodscount, item.GoodsCount + "个商品");

                // One listener serves both buttons of a row and branches on the clicked view's id.
                ItemClickListener iItemClickListener = new ItemClickListener(position);

                //编辑按钮
                Button iEditBtn = holder.getButton(R.id.goods_category_edit_btn);
                iEditBtn.setOnClickListener(iItemClickListener);

                //添加商品
                Button iAddGoodsBtn = holder.getButton(R.id.goods_category_add_goods_btn);
                iAddGoodsBtn.setOnClickListener(iItemClickListener);
            }
        };
        mGoodsCategoryRecyclerView.setAdapter(mGoodsCategoryRecyclerAdapter);
        mGoodsCategoryRecyclerView.setLayoutManager(new LinearLayoutManager(GoodsCategoryActivity.this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mAddBtn.setOnClickListener(this);
        mEditBtn.setOnClickListener(this);

        mGoodsCategorySwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once, so a swipe refresh runs with no visible
                // progress; the response handler stops it again.
                mGoodsCategorySwipeRefresh.setRefreshing(false);
                getGoodsCategoryList();
            }
        });
    }

    /**
     * 列表项点击监听
     */
    class ItemClickListener implements View.OnClickListener {

        private int mPosition;
        public ItemClickListener(int vPosition) {
            mPosition = vPosition;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.goods_category_edit_btn:
                    // mPosition was fixed at bind time; each successful reload calls
                    // notifyDataSetChanged, so rows are bound again with current positions.
                    GoodsCategory iGoodsCategory = mGoodsCategoryList.get(mPosition);
                    Intent iIntent = new Intent(GoodsCategoryActivity.this, EditGoodsCategoryActivity.class);
                    iIntent.putExtra("GoodsCategoryId", iGoodsCategory.GoodsCategoryId);
                    startActivity(iIntent);
                    break;
                case R.id.goods_category_add_goods_btn:
                    GoodsCategory iGoodsCategoryObj = mGoodsCategoryList.get(mPosition);
                    Intent iAddGoodsIntent = new Intent(GoodsCategoryActivity.this, EditGoodsActivity.class);
                    // The category is passed whole as an extra, which only compiles if
                    // GoodsCategory is Serializable or Parcelable.
                    iAddGoodsIntent.putExtra("GoodsCategoryObj", iGoodsCategoryObj);
                    startActivity(iAddGoodsIntent);
                    break;
            }
        }
    }

    /**
     * 请求商品分类列表
     */
    public void getGoodsCategoryList() {
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getGoodsCategoryList");
        iUrlMap.put("ShopId", "" + mShopId);
        // Example: ShopId 7 gives the parameters c=Index, a=getGoodsCategoryList, ShopId=7; getUrl
        // joins them into the request URL.
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("LOG-HJK", iGetListUrl);

        // Sent as a POST with a null JSON body, so every parameter travels in the URL.
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mHadGetData = true;
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                if(mGoodsCategorySwipeRefresh != null) {
                    mGoodsCategorySwipeRefresh.setRefreshing(false);
                }
                try {
                    // A nonzero error toasts the code followed by errorname and keeps the current
                    // rows.
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");
                    if (iError != 0) {
                        Toast.makeText(GoodsCategoryActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Emptied only after a zero error code, so a rejected request leaves the old
                    // rows on screen.
                    mGoodsCategoryList.removeAll(mGoodsCategoryList);
                    JSONArray iGoodsCategoryList = response.getJSONArray("GoodsCategoryList");
                    // Each entry must carry GoodsCategoryId, ShopId, Name and GoodsCount; a
                    // missing field throws JSONException into the catch before
                    // notifyDataSetChanged is reached.
                    for(int i = 0; i < iGoodsCategoryList.length(); i++) {
                        JSONObject iGoodsCategoryObj = ((JSONObject) iGoodsCategoryList.get(i));
                        GoodsCategory iGoodsCategory = new GoodsCategory();
                        iGoodsCategory.GoodsCategoryId = iGoodsCategoryObj.getInt("GoodsCategoryId");
                        iGoodsCategory.ShopId = iGoodsCategoryObj.getInt("ShopId");
                        iGoodsCategory.Name = iGoodsCategoryObj.getString("Name");
                        iGoodsCategory.GoodsCount = iGoodsCategoryObj.getInt("GoodsCount");
                        mGoodsCategoryList.add(iGoodsCategory);
                    }
                    mGoodsCategoryRecyclerAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the dialog is dismissed here, because onRefresh already stopped the swipe
                // spinner.
                mLoadingDialog.dismiss();
                Toast.makeText(GoodsCategoryActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:     //返回
                finish();
                break;
            case R.id.goods_category_add_btn:   //添加
                Intent iIntent = new Intent(GoodsCategoryActivity.this, EditGoodsCategoryActivity.class);
                // The add button passes id 0, while the row edit buttons pass the row's real
                // GoodsCategoryId.
                iIntent.putExtra("GoodsCategoryId", 0);
                startActivity(iIntent);
                break;
            case R.id.goods_category_edit_btn:  //编辑
                // Opens the operate screen with no extras; the list itself reloads in onResume
                // when this screen returns.
                Intent iOperateIntent = new Intent(GoodsCategoryActivity.this, GoodsCategoryOperateActivity.class);
                startActivity(iOperateIntent);
                break;
        }
    }
}
