/*
 * Lists the seller's shops and lets the user make one of them the default. onCreate reads the
 * stored SellerId, sets up a pull-to-refresh RecyclerView backed by mShopList, and requests the
 * list; pulling down repeats the same request. Tapping a row posts that ShopId as the seller's
 * default. On success the id is saved locally, a JPush alias is set for the new shop when the
 * device has a registration ID, an update broadcast is sent, and the screen closes. The edit
 * button opens ApplyShopRecordActivity for the same seller.
 */
package com.zendatra.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.zendatra.shop.R;
import com.zendatra.shop.adapter.BaseRecyclerAdapter;
import com.zendatra.shop.entity.Shop;
import com.zendatra.shop.holder.RecyclerViewHolder;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;
import com.zendatra.shop.plugin.NormalPostRequest;
import com.zendatra.shop.plugin.TagAliasOperatorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换商铺
 */
public class ShopChangeActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton mBackBtn;
    private LinearLayout mLayout;
    private TextView mEditShopBtn;
    private SwipeRefreshLayout mShopChangeRefresh;
    private RecyclerView mShopRecyclerView;
    private BaseRecyclerAdapter mShopRecyclerAdapter;
    /**
     * The adapter's backing list, filled in place by getShopList and indexed by the row-click
     * handler.
     */
    private List<Shop> mShopList;
    private int mSellerId;

    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_change);

        initPageData();
        initView();
        initEvent();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initPageData() {
        mShopList = new ArrayList<>();
        // Read once here and sent with both the list request and the default-shop update.
        mSellerId = (int) MyComonFunction.readObject(this, "seller", "SellerId");
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        mLayout = (LinearLayout) findViewById(R.id.layout_box);
        mLoadingDialog = new LoadingDialog(this);

        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mShopChangeRefresh = (SwipeRefreshLayout) findViewById(R.id.shop_change_swipeRefresh);
        mShopChangeRefresh.setColorSchemeResources(R.color.colorPrimary);

        mShopRecyclerView = (RecyclerView) findViewById(R.id.shop_change_list);
        // Rows reuse the list_apply_shop_record layout, and only the photo, name and category
        // fields are filled in.
        mShopRecyclerAdapter = new BaseRecyclerAdapter<Shop>(this, mShopList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.list_apply_shop_record;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, final int position, Shop item) {
                // Glide is called only when a photo name is present; otherwise the ImageView keeps
                // whatever the layout gives it.
                if ((item.ShopFacePhoto != null) && (!item.ShopFacePhoto.equals(""))) {
                    ImageView iShopFaceImgView = (ImageView) holder.getView(R.id.shop_faceimg);
                    // The photo name is appended to a fixed base path, then the image is
                    // center-cropped and cross-faded into the view.
                    Glide.with(ShopChangeActivity.this).load("http://www.shop-images.example/files/" + item.ShopFacePhoto).centerCrop().crossFade().into(iShopFaceImgView);
                }
                holder.setText(R.id.shop_name, item.Name);
                holder.setText(R.id.shop_category_name, item.ShopCategoryStr);
            }

            @Override
            public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
                super.onBindViewHolder(holder, position);
                // As on the promotion screen, holders are marked non-recyclable, so one shop's
                // photo is not left on a row reused for another shop.
                holder.setIsRecyclable(false);
            }
        };
        mShopRecyclerView.setAdapter(mShopRecyclerAdapter);
        mShopRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mShopRecyclerView.setNestedScrollingEnabled(false);
        mEditShopBtn = (TextView) findViewById(R.id.edit_shop_btn);
    }

    /**
     * 初始化按钮控件的监听事件
     */
    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mEditShopBtn.setOnClickListener(this);
        mShopChangeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down calls getShopList without the loading dialog, because the refresh
                // spinner already shows progress.
                getShopList();
            }
        });
        mShopRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                mLoadingDialog.show();
                // The position indexes mShopList, the same list the adapter draws, so the tapped
                // row and the posted ShopId match.
                updDefaultShopId(mShopList.get(pos).ShopId);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The first load shows the dialog. Both response listeners dismiss the dialog and stop the
        // refresh spinner, so either indicator ends whichever path started the request.
        mLoadingDialog.show();
        getShopList();
    }

    /**
     * 获取商铺列表
     */
    public void getShopList() {
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getShopList");
        iUrlMap.put("SellerId", mSellerId + "");
        // Only SellerId varies between requests; Status is the same fixed value every time.
        iUrlMap.put("Status", "2");
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLoadingDialog.dismiss();
                mShopChangeRefresh.setRefreshing(false);

                try {
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");

                    // On a non-zero code the previous list stays on screen.
                    if (iError != 0) {
                        Toast.makeText(ShopChangeActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 移除所有的元素
                    mShopList.removeAll(mShopList);

                    // The list is emptied in place rather than replaced, because the adapter holds
                    // this same instance. Each ShopList entry then becomes a Shop holding the six
                    // fields read below.
                    JSONArray iShopList = response.getJSONArray("ShopList");
                    for (int i = 0; i < iShopList.length(); i++) {
                        JSONObject iShopObj = (JSONObject) iShopList.get(i);
                        Shop iShop = new Shop();
                        iShop.ShopId = iShopObj.getInt("ShopId");
                        iShop.Name = iShopObj.getString("Name");
                        iShop.ShopCategoryId = iShopObj.getInt("ShopCategoryId");
                        iShop.ShopCategoryStr = iShopObj.getString("ShopCategoryStr");
                        iShop.ShopFacePhoto = iShopObj.getString("ShopFacePhoto");
                        iShop.LastEditTime = iShopObj.getString("LastEditTime");
                        mShopList.add(iShop);
                    }
                    // Runs only after every entry has parsed. A JSONException partway through
                    // leaves the list partly filled and not redrawn.
                    mShopRecyclerAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                mShopChangeRefresh.setRefreshing(false);
                Toast.makeText(ShopChangeActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // getShopList is also called on refresh, so a pull can queue a request while another is
        // still pending.
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * 修改默认商铺
     */
    public void updDefaultShopId(final int vShopId) {
        // vShopId is final because the success callback reuses it for local storage and the push
        // alias.
        mLoadingDialog.show();

        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "updDefaultShopId");
        String iUrl = MyComonFunction.getUrl(iUrlMap);

        Map<String, String> iParamsMap = new HashMap<>();
        iParamsMap.put("ShopId", vShopId + "");
        iParamsMap.put("SellerId", mSellerId + "");

        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iUrl, MyComonFunction.ToPostMap(iParamsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLoadingDialog.dismiss();

                try {
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");

                    if (iError == 0) {
                        // 存储ShopId
                        MyComonFunction.saveObject(ShopChangeActivity.this, "seller", "ShopId", vShopId);
                        //切换店铺后设置新店铺的别名
                        String rid = JPushInterface.getRegistrationID(ShopChangeActivity.this);
                        // The alias is set only when JPush reports a non-empty registration ID. It
                        // is a fixed prefix followed by the shop id; for example, shop 12 gets the
                        // prefix plus "12". ACTION_SET with isAliasAction marks this as setting an
                        // alias rather than changing tags.
                        if (!rid.isEmpty()) {
                            TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
                            tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;    // action代表标识接口类型
                            tagAliasBean.alias = "ewshop" + vShopId;
                            tagAliasBean.isAliasAction = true;
                            TagAliasOperatorHelper.getInstance().handleAction(ShopChangeActivity.this, TagAliasOperatorHelper.sequence, tagAliasBean);
                        }
                        // 发送更新界面广播
                        Intent intent = new Intent();
                        // Receivers registered for this action get updType 0. The broadcast is
                        // sent before finish, so it goes out while this activity is still running.
                        intent.putExtra("updType", 0);
                        intent.setAction("com.zendatra.shop.home"); // 设置action
                        sendBroadcast(intent); // 发送广播

                        finish();
                    } else {
                        // A rejected switch keeps the list open, and the locally stored ShopId
                        // stays unchanged.
                        Toast.makeText(ShopChangeActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(ShopChangeActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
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
            case R.id.edit_shop_btn:
                // The SellerId is passed to the next screen as an int extra.
                Intent iIntent = new Intent(this, ApplyShopRecordActivity.class);
                iIntent.putExtra("SellerId", mSellerId);
                startActivity(iIntent);
        }
    }
}
