/*
 * Shows a shop's goods as two linked lists: categories on the left and goods with sticky category
 * headers on the right. initView builds both adapters over shared lists. initData shows a loading
 * dialog and sends a Volley request, and its success handler rebuilds mCategoryList, mGoodsList
 * and mTitlePois together and then notifies both adapters. mTitlePois links each category index to
 * the goods position of that category's first item. The left-list click handler and the right-list
 * scroll listener both use it to keep mCurrentCategoryIndex in step.
 */
package com.zendatra.shop.custom.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.zendatra.shop.R;
import com.zendatra.shop.adapter.BaseRecyclerAdapter;
import com.zendatra.shop.adapter.HeaderBaseRecyclerAdapter;
import com.zendatra.shop.entity.Goods;
import com.zendatra.shop.entity.GoodsCategory;
import com.zendatra.shop.holder.RecyclerViewHolder;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.my.MyFragment;
import com.zendatra.shop.plugin.LoadingDialog;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外卖-商品
 */

public class WmGoodsFragment extends MyFragment implements View.OnClickListener {
    private RecyclerView mCategoryRecyclerView;
    private BaseRecyclerAdapter mCategoryRecyclerAdapter;
    private List<GoodsCategory> mCategoryList;
    private RecyclerView mGoodsRecyclerView;
    /**
     * Taken from the ShopId fragment argument, or 0 when the argument is absent, and sent with the
     * goods request.
     */
    private int mShopId;
    /**
     * Read from the stored seller data and sent with the goods request as strings.
     */
    private double mLat, mLng;
    private LoadingDialog mLoadingDialog;
    private HeaderBaseRecyclerAdapter mGoodsAdapter;
    private List<Goods> mGoodsList;
    /**
     * One entry per category in mCategoryList, in the same order, holding the mGoodsList position
     * of that category's first item. For example, categories with 3 and 2 goods give [0, 3]; the
     * values are ascending because goods are appended category by category.
     */
    private List<Integer> mTitlePois = new ArrayList<>();
    private LinearLayoutManager mGoodsLinearLayoutManager;
    private StickyRecyclerHeadersDecoration mHeadersDecor;
    private int mLastTitlePoi;
    /**
     * Index into mCategoryList of the highlighted category. Category clicks and goods-list
     * scrolling change it, and the left adapter's bindData reads it.
     */
    private int mCurrentCategoryIndex = 0;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initPageData();
        View v = inflater.inflate(R.layout.c_fragment_goods, container, false);
        mLoadingDialog = new LoadingDialog(getActivity());
        initPageData();
        // 初始化view
        initView(v);
        // 初始化事件
        initEvent();
        return v;
    }

    /**
     * Allocates the lists that the adapters wrap, so it must run before initView(View).
     * getArguments() is used without a null check, so the fragment needs arguments set.
     */
    private void initPageData() {
        mCategoryList = new ArrayList<>();
        mGoodsList = new ArrayList<>();
        mShopId = getArguments().getInt("ShopId", 0);
        mLat = (double) MyComonFunction.readObject(getActivity(), "seller", "Lat");
        mLng = (double) MyComonFunction.readObject(getActivity(), "seller", "Lng");
    }

    private void initView(View v) {
        //初始化左侧食物分类列表
        mCategoryRecyclerView = (RecyclerView) v.findViewById(R.id.goods_category_list);
        // Each row shows a category name. Rows are rebound through notifyDataSetChanged whenever
        // mCurrentCategoryIndex changes.
        mCategoryRecyclerAdapter = new BaseRecyclerAdapter<GoodsCategory>(getActivity(), mCategoryList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.list_goods_message_left;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, GoodsCategory item) {
                TextView iNameText = holder.getTextView(R.id.left_category_text);
                iNameText.setText(item.Name);
                // Only the row at mCurrentCategoryIndex is drawn bold in the black color; every
                // other row is reset, because recycled holders may still carry the bold style.
                if (mCurrentCategoryIndex == position) {
                    iNameText.getPaint().setFakeBoldText(true);
                    iNameText.setTextColor(getResources().getColor(R.color.colorBlack));
                } else {
                    iNameText.getPaint().setFakeBoldText(false);
                    iNameText.setTextColor(getResources().getColor(R.color.colorText));
                }
            }
        };
        mCategoryRecyclerView.setAdapter(mCategoryRecyclerAdapter);
        mCategoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        //初始化右侧食物列表
        mGoodsRecyclerView = (RecyclerView) v.findViewById(R.id.goods_recycleView);
        // Goods adapter whose header ids let the sticky-header decoration group goods by category.
        mGoodsAdapter = new HeaderBaseRecyclerAdapter<Goods>(getActivity(), mGoodsList) {
            @Override
            public long getHeaderId(int position) {
                // Adjacent items with equal ids share one header. The response handler adds each
                // category's goods contiguously, so every category gets one header.
                return mGoodsList.get(position).GoodsCategoryId;
            }

            @Override
            public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
                View iView = LayoutInflater.from(getActivity()).inflate(R.layout.c_item_goods_head, parent, false);
                return new RecyclerView.ViewHolder(iView) {
                };
            }

            @Override
            public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
                TextView iTextView = (TextView) holder.itemView.findViewById(R.id.head_tip);
                // Uses the GoodsCategory object that the parser attached to every goods item of
                // that category.
                iTextView.setText(mGoodsList.get(position).GoodsCategoryObj.Name);
            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.c_item_goods_list;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, Goods item) {
                holder.setText(R.id.goods_name,item.Name);
                ImageView iGoodsImgView  = (ImageView) holder.getView(R.id.goods_main_image);
                // The image address is a fixed base path followed by the item's MainImage value.
                Glide.with(getActivity())
                        .load("http://www.shop.example/wm/"+item.MainImage)
                        .centerCrop()
                        .crossFade()
                        .into(iGoodsImgView);
            }
        };
        mGoodsRecyclerView.setAdapter(mGoodsAdapter);
        mGoodsLinearLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        mGoodsRecyclerView.setLayoutManager(mGoodsLinearLayoutManager);
        // The decoration calls getHeaderId, onCreateHeaderViewHolder and onBindHeaderViewHolder on
        // this adapter to draw the pinned headers.
        mHeadersDecor = new StickyRecyclerHeadersDecoration(mGoodsAdapter);
        mGoodsRecyclerView.addItemDecoration(mHeadersDecor);
    }

    @Override
    public void initData() {
        // The dialog is dismissed at the start of the success handler in getShopGoodsDetail.
        mLoadingDialog.show();
        getShopGoodsDetail();
    }

    private void initEvent() {
        mCategoryRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                // pos indexes mTitlePois, which has the same length as mCategoryList. Moving to a
                // later category scrolls to three items past that category's first goods position;
                // moving to the same or an earlier one scrolls to that position itself. With [0,
                // 3, 5] and current index 0, clicking 2 scrolls to 8; from 2, clicking 0 scrolls
                // to 0.
                if(pos>mCurrentCategoryIndex) {
                    // 向下滑到最上一个item的位置
                    mGoodsRecyclerView.scrollToPosition(mTitlePois.get(pos)+3);
                }else{
                    // 向上滑到最上一个item的位置
                    mGoodsRecyclerView.scrollToPosition( mTitlePois.get(pos));
                }
                // Stores the new selection before the redraw, so bindData bolds the clicked row.
                mCurrentCategoryIndex = pos;
                mCategoryRecyclerAdapter.notifyDataSetChanged();
            }
        });
        // 商品列表滑动时更新食物分类的选中情况
        mGoodsRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Finds the last category whose first position is at or before the first visible
                // goods row. Because mTitlePois is ascending, later matches overwrite earlier
                // ones. With [0, 3, 5] and first visible row 4, i = 0 and i = 1 match, leaving
                // index 1.
                for(int i = 0 ;i<mTitlePois.size();i++){
                    if( mGoodsLinearLayoutManager.findFirstVisibleItemPosition() >= mTitlePois.get(i)){
                        mCurrentCategoryIndex = i;
                        mCategoryRecyclerAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * 获取商品详情
     */
    public void getShopGoodsDetail() {
        // Query parameters for the request; UserId is always sent as "1".
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Custom");
        iUrlMap.put("a", "getShopGoodsDetail");
        iUrlMap.put("ShopId", mShopId + "");
        iUrlMap.put("UserId", "1");
        iUrlMap.put("Lat", mLat + "");
        iUrlMap.put("Lng", mLng + "");
        // MyComonFunction.getUrl builds the request address from the map. The request body is
        // null, so the parameters travel only in the URL.
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("LOG-HJK", iGetListUrl);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before parsing, so the dialog closes for error codes and for
                        // malformed responses too.
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                        }
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            // A nonzero error shows a toast of the code followed by the error name
                            // and leaves the lists unchanged.
                            if (iError != 0) {
                                Toast.makeText(getActivity(), iError + iErrorName, Toast.LENGTH_SHORT).show();
                                return;
                            }else{
                                // All three lists are cleared together, so positions recorded in
                                // mTitlePois stay aligned with the rebuilt mGoodsList and
                                // mCategoryList.
                                mCategoryList.clear();
                                mTitlePois.clear();
                                mGoodsList.clear();
                                JSONArray iGoodsList = response.getJSONArray("GoodsList");
                                boolean isFirst;
                                // Running position in mGoodsList across all categories; it is
                                // recorded in mTitlePois when a category's first item is added.
                                int iGoodsIndex = 0;
                                for(int i = 0;i<iGoodsList.length();i++){
                                    JSONObject iObj = (JSONObject) iGoodsList.get(i);
                                    GoodsCategory iGoodsCategory = new GoodsCategory();
                                    iGoodsCategory.GoodsCategoryId = iObj.getInt("GoodsCategoryId");
                                    iGoodsCategory.Name = iObj.getString("Name");
                                    // Reset for each category, so only that category's first item
                                    // records a title position.
                                    isFirst = true;
                                    JSONArray iFoodsList = iObj.getJSONArray("foods");
                                    // A category with no foods is skipped entirely: it gets no
                                    // mCategoryList entry and no mTitlePois entry, which keeps
                                    // those two lists index-aligned. With categories A (2 goods),
                                    // B (0) and C (3), the result is mCategoryList [A, C],
                                    // mTitlePois [0, 2] and five goods.
                                    if(iFoodsList.length()!=0){
                                        for(int j = 0;j<iFoodsList.length();j++){
                                            JSONObject iGoodsObj = (JSONObject) iFoodsList.get(j);
                                            Goods iGoods = new Goods();
                                            iGoods.GoodsId = iGoodsObj.getInt("GoodsId");
                                            iGoods.GoodsCategoryId = iGoodsObj.getInt("GoodsCategoryId");
                                            // Every goods item of a category shares this one
                                            // instance, which onBindHeaderViewHolder reads for the
                                            // header text.
                                            iGoods.GoodsCategoryObj = iGoodsCategory;
                                            iGoods.Name = iGoodsObj.getString("Name");
                                            iGoods.MainImage = iGoodsObj.getString("MainImage");
                                            if(isFirst){
                                                mTitlePois.add(iGoodsIndex);
                                                isFirst = false;
                                            }
                                            iGoodsIndex++;
                                            mGoodsList.add(iGoods);
                                        }
                                        mCategoryList.add(iGoodsCategory);
                                    }
                                }
                                // Adapters are notified only after the whole response is parsed.
                                // On a JSONException midway, the lists keep what was already added
                                // and neither adapter is notified.
                                mGoodsAdapter.notifyDataSetChanged();
                                mCategoryRecyclerAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Queued on the application's shared Volley queue. Volley delivers both callbacks on the
        // main thread, so they can touch the views and adapters.
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        // No view ids are handled; every click falls to the default branch.
        switch (v.getId()) {
            default:
                break;
        }
    }
}
