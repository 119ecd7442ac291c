/*
 * Shows a seller's shop records in a pull-to-refresh list. The host passes Status and SellerId as
 * fragment arguments. initView builds the empty list, the loading dialog, the adapter and the
 * listeners; initData then reads the arguments, shows the dialog and calls getShopList. The
 * response handler refills the single shared mShopList in place and notifies the adapter. Tapping
 * a row opens ShopEditDetailActivity for that row's ShopId, and swiping down repeats the same
 * request.
 */
package com.zendatra.shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.zendatra.shop.R;
import com.zendatra.shop.activity.ShopEditDetailActivity;
import com.zendatra.shop.adapter.BaseRecyclerAdapter;
import com.zendatra.shop.entity.Shop;
import com.zendatra.shop.holder.RecyclerViewHolder;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.my.MyFragment;
import com.zendatra.shop.plugin.LoadingRedDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyShopRecordFragment extends MyFragment implements View.OnClickListener {

    //初始化参数
    private int mSellerId;
    private int mStatus = 0;
    private LoadingRedDialog mLoadingRedDialog;
    private SwipeRefreshLayout mShopSwipeRefresh;

    private RecyclerView mShopRecyclerView;
    private BaseRecyclerAdapter mShopRecyclerAdapter;
    /**
     * Rows shown by the adapter, created before the adapter is built; it is cleared and refilled
     * in place rather than replaced.
     */
    private List<Shop> mShopList;


    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the adapter below is built, since the adapter is given mShopList.
        initPageData();

        View v = inflater.inflate(R.layout.fragment_apply_shop_record, container, false);

        mLoadingRedDialog=new LoadingRedDialog(getActivity());


        mShopSwipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.shop_swipeRefresh);
        mShopSwipeRefresh.setColorSchemeResources(com.zendatra.shop.R.color.colorPrimary);

        mShopRecyclerView=(RecyclerView) v.findViewById(R.id.apply_shop_list);
        // Each row uses list_apply_shop_record and shows the name, category text and a prefixed
        // last-edited label.
        mShopRecyclerAdapter=new BaseRecyclerAdapter<Shop>(getActivity(), mShopList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.list_apply_shop_record;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, Shop item) {
                // The face photo is loaded only when ShopFacePhoto is neither null nor empty, by
                // appending it to a fixed image base path.
                if (item.ShopFacePhoto != null && !item.ShopFacePhoto.equals("")) {
                    ImageView iShopFaceImgView = (ImageView)holder.getView(R.id.shop_faceimg);
                    Glide.with(getActivity())
                            .load("http://www.shop.example/ewwm/" + item.ShopFacePhoto)
                            .centerCrop()
                            .crossFade()
                            .into(iShopFaceImgView);
                }

                holder.setText(R.id.shop_name, item.Name);
                holder.setText(R.id.shop_category_name, item.ShopCategoryStr);
                holder.setText(R.id.shop_last_edit_text, "最后编辑："+item.LastEditTime);
            }
        };
        mShopRecyclerView.setAdapter(mShopRecyclerAdapter);

        mShopRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        initEvent();

        return v;
    }

    /*
    类初始页面数据
     */
    private void initPageData() {
        mShopList = new ArrayList<>();
    }



    /**
     * Depends on initView having run first, because it shows the dialog created there; either
     * response handler of getShopList dismisses it.
     */
    @Override
    public void initData() {
        mLoadingRedDialog.show();

        // Missing arguments fall back to 0 for both values, and that 0 is then sent as the string
        // "0" in the query.
        mStatus = getArguments().getInt("Status", 0);
        mSellerId = getArguments().getInt("SellerId", 0);

        this.getShopList();
    }

    /*
    事件处理
     */
    private void initEvent() {
        mShopRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View itemView, int pos) {
                // pos is used as an index into mShopList, which the adapter shows in the same
                // order, so the tapped row's ShopId is passed on under the ShopId extra.
                int iShopId = mShopList.get(pos).ShopId;

                Intent iIntent = new Intent(getActivity(), ShopEditDetailActivity.class);
                iIntent.putExtra("ShopId", iShopId);
                startActivity(iIntent);
            }
        });


        // A pull reuses the current SellerId and Status, and both response handlers stop the
        // spinner.
        mShopSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getShopList();
            }
        });
    }


    /*
    获取门店列表数据
     */
    public void getShopList() {
        // Guards calls made before initPageData has created the list.
        if (mShopList == null) return;

        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getShopList");

        iUrlMap.put("SellerId", "" + mSellerId);
        iUrlMap.put("Status", "" + mStatus);

        // c and a select the server action, and the numbers travel as strings, e.g. SellerId 12
        // becomes "12".
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);

        //post请求 请求参数跟在url后面
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog and the spinner are stopped first, so they close whether the
                        // response succeeds, reports an error code or fails to parse.
                        if (mLoadingRedDialog != null){
                            mLoadingRedDialog.dismiss();
                        }

                        if (mShopSwipeRefresh != null){
                            mShopSwipeRefresh.setRefreshing(false);
                        }

                        try {
                            // error arrives as a string and is parsed as an int. Any non-zero
                            // value toasts the code joined to errorname, e.g. 3 and "x" give "3x",
                            // and leaves the current list untouched.
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(mContext,  iError + iErrorName, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            //解析
                            mShopList.removeAll(mShopList);
                            // The list was just emptied by removing all of its own elements, which
                            // keeps the same object that was handed to the adapter. Each ShopList
                            // entry then becomes one Shop, in server order.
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

                            // Reached only when every entry parsed; a JSONException skips this
                            // call and only prints the trace.
                            mShopRecyclerAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failures close the dialog, stop the spinner and toast Volley's
                // message, without touching the list.
                mLoadingRedDialog.dismiss();
                mShopSwipeRefresh.setRefreshing(false);
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default:
                break;
        }
    }
}
