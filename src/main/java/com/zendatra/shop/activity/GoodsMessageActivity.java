/*
 * Shows a seller's goods as two linked lists: categories on the left, and on the right the goods
 * of the selected category. At start the shop id is read from storage, both adapters are built
 * over lists that are later filled in place, listeners are attached, and the category list is
 * requested. The category response rebuilds the left list, keeps the earlier selection by category
 * id, then requests that category's goods, and the goods response refills the right list.
 * mCurrentCategoryItem is shared by the left highlight, pull-to-refresh and the add and operate
 * buttons. Each goods row routes its clicks through ItemClickListener.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.zendatra.shop.R;
import com.zendatra.shop.adapter.BaseRecyclerAdapter;
import com.zendatra.shop.entity.Goods;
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

public class GoodsMessageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Draws mLeftList; the list object is emptied and refilled in place and then notified, so the
     * adapter keeps seeing the same instance.
     */
    private BaseRecyclerAdapter mLeftRecyclerAdapter;
    /**
     * Filled only by the category response; its order sets the indexes that mCurrentCategoryItem
     * points into.
     */
    private List<GoodsCategory> mLeftList;
    private BaseRecyclerAdapter mRightRecyclerAdapter;
    /**
     * Goods of the selected category; the positions held by ItemClickListener index into this
     * list.
     */
    private List<Goods> mRightList;
    private ImageButton mBackBtn;
    private RecyclerView mLeftRecyclerView;
    private RecyclerView mRightRecyclerView;
    private SwipeRefreshLayout mRightRefreshLayout;
    /**
     * Read once in initPageData and sent as the ShopId parameter of the category request.
     */
    private int mShopId;
    private LinearLayout mAddGoodsCategoryBtn;
    private LinearLayout mGoodsOperateBtn;
    private LinearLayout mAddGoodsBtn;
    /**
     * Index into mLeftList of the selected category, 0 by default. It only means something while
     * mLeftList is non-empty, which is why every reader checks the size first.
     */
    private int mCurrentCategoryItem;
    private LoadingDialog mLoadingDialog;
    private RelativeLayout mSearchBtn;
    /**
     * Set on any category response that reaches onResponse, even one with a non-zero error code,
     * but not on a network failure.
     */
    private boolean isHadLoadData=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_message);

        // Order matters: initPageData creates the lists that initView hands to the adapters, and
        // initView creates the dialog and views that initEvent and initData use.
        initPageData();
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads categories, and then goods, each time the screen comes back, so edits made in
        // the activities it opens show up. This happens only after the first category response.
        if (isHadLoadData) {
            mLoadingDialog.show();
            getGoodsCategoryList();
        }
    }

    private void initPageData() {
        mCurrentCategoryItem = 0;
        mLeftList = new ArrayList<>();
        // Needs a stored ShopId: the cast to Integer and its unboxing throw if the stored value is
        // missing or of another type.
        mShopId = (Integer) MyComonFunction.readObject(this, "seller", "ShopId");

        mRightList = new ArrayList<>();

    }

    private void initData() {
        // The dialog is closed by whichever response ends the chain: a category error, an empty
        // category list, or the goods response.
        mLoadingDialog.show();
        getGoodsCategoryList();

    }

    private void initView() {
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mLoadingDialog = new LoadingDialog(this);
        mAddGoodsCategoryBtn = (LinearLayout) findViewById(R.id.goods_message_category_add_btn);
        mGoodsOperateBtn = (LinearLayout) findViewById(R.id.goods_op_btn);
        mSearchBtn = (RelativeLayout) findViewById(R.id.goods_search_btn);
        //左侧
        mLeftRecyclerView = (RecyclerView) findViewById(R.id.category_sort_recyclerView);
        // The highlight depends on the field mCurrentCategoryItem, not on the item, so a change of
        // selection only shows after the whole list is rebound.
        mLeftRecyclerAdapter = new BaseRecyclerAdapter<GoodsCategory>(this, mLeftList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.list_goods_message_left;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, GoodsCategory item) {
                TextView iNameText = holder.getTextView(R.id.left_category_text);
                iNameText.setText(item.Name);
                // The row at the selected index gets a white background with primary-colored text,
                // and every other row gets the background and text colors.
                if (mCurrentCategoryItem == position) {
                    iNameText.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    iNameText.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    iNameText.setBackgroundColor(getResources().getColor(R.color.colorBackground));
                    iNameText.setTextColor(getResources().getColor(R.color.colorText));
                }
            }
        };
        mLeftRecyclerView.setAdapter(mLeftRecyclerAdapter);
        mLeftRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        //右侧
        mRightRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.goods_message_refresh);
        mRightRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mRightRecyclerView = (RecyclerView) findViewById(R.id.goods_message_recyclerView);
        mRightRecyclerAdapter = new BaseRecyclerAdapter<Goods>(this, mRightList) {

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_message_goods;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, final int position, Goods item) {
                // A new listener is made on each bind and captures that bind's position, so
                // recycled rows always get listeners for their current position.
                ItemClickListener iItemClickListener = new ItemClickListener(position);
                RelativeLayout iImageLayout = (RelativeLayout) holder.getView(R.id.goods_main_image_layout);
                iImageLayout.setOnClickListener(iItemClickListener);
                ImageView iGoodsImgView = (ImageView) holder.getView(R.id.goods_main_image);
                // The image URL is a fixed prefix plus MainImage; the image viewer in
                // ItemClickListener builds the same URL.
                Glide.with(GoodsMessageActivity.this).load("http://www.shop.example/images/" + item.MainImage).centerCrop().crossFade().into(iGoodsImgView);
                holder.setText(R.id.goods_name, item.Name);
                // The double is joined as text, so a Price of 12.5 shows as "￥12.5起" and a Price
                // of 10 shows as "￥10.0起".
                holder.setText(R.id.goods_price, "￥" + item.Price + "起");

                Button iEditBtn = holder.getButton(R.id.goods_edit_btn);
                iEditBtn.setOnClickListener(iItemClickListener);
                Button iXiaJiaGoodsBtn = holder.getButton(R.id.goods_xiajia_btn);
                iXiaJiaGoodsBtn.setOnClickListener(iItemClickListener);
                LinearLayout iNoSellLayout = (LinearLayout) holder.getView(R.id.goods_no_sell);
                // A Pm_XiaJia of 1 shows the goods_no_sell layout and labels the button "上架"; any
                // other value hides the layout and shows "下架".
                if (item.Pm_XiaJia == 1) {
                    iNoSellLayout.setVisibility(View.VISIBLE);
                    iXiaJiaGoodsBtn.setText("上架");
                } else {
                    iNoSellLayout.setVisibility(View.GONE);
                    iXiaJiaGoodsBtn.setText("下架");
                }
            }
        };
        mRightRecyclerView.setAdapter(mRightRecyclerAdapter);
        mRightRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAddGoodsBtn = (LinearLayout) findViewById(R.id.add_goods_btn);
    }

    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mAddGoodsCategoryBtn.setOnClickListener(this);
        mAddGoodsBtn.setOnClickListener(this);
        mGoodsOperateBtn.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        // Stores the new selection, rebinds the left list so the highlight moves, then loads that
        // category's goods behind the loading dialog.
        mLeftRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                mCurrentCategoryItem = pos;
                mLeftRecyclerAdapter.notifyDataSetChanged();
                GoodsCategory iGoodsCategory = mLeftList.get(pos);
                mLoadingDialog.show();
                getGoodsList(iGoodsCategory.GoodsCategoryId);
            }
        });
        // Reloads only the selected category. With no categories no request is sent, so the
        // spinner is stopped here because nothing else would stop it.
        mRightRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mLeftList.size() > 0) {
                    GoodsCategory iGoodsCategory = mLeftList.get(mCurrentCategoryItem);
                    getGoodsList(iGoodsCategory.GoodsCategoryId);
                } else {
                    mRightRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * 上架下架功能
     */
    public void updGoodsXiaJia(final int vGoodsId, final int vPosition) {
        // The dialog is shown here and closed by either listener below.
        mLoadingDialog.show();
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "updGoodsXiaJia");
        iUrlMap.put("GoodsId", "" + vGoodsId);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        JsonObjectRequest iJsonObjectRequest;
        // The GoodsId goes in the URL query built by getUrl, and the request body is null.
        iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        try {
                            // The error code is read as a string and then parsed. A non-zero code
                            // is shown as the code directly followed by errorname, e.g. 3 and "x"
                            // give "3x".
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(GoodsMessageActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // On success, the local flag is flipped instead of the list being
                            // fetched again: 1 becomes 0, and 0 or any other value becomes 1. Then
                            // only that row is redrawn. vPosition is the row's position when it
                            // was bound.
                            mRightList.get(vPosition).Pm_XiaJia = (mRightList.get(vPosition).Pm_XiaJia == 1 ? 0 : 1);
                            mRightRecyclerAdapter.notifyItemChanged(vPosition);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(GoodsMessageActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * 获取商品列表
     */
    public void getGoodsList(int vGoodsCategoryId) {
        // This method does not show the loading dialog; callers do that, or rely on the swipe
        // spinner. Both listeners stop the dialog and the spinner.
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getGoodsList");
        iUrlMap.put("GoodsCategoryId", "" + vGoodsCategoryId);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("LOG-HJK", iGetListUrl);
        JsonObjectRequest iJsonObjectRequest;
        iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The null checks let this listener run even if the dialog or the refresh
                        // layout were never created.
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                        }
                        if (mRightRefreshLayout != null) {
                            mRightRefreshLayout.setRefreshing(false);
                        }
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(GoodsMessageActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The list is cleared only after the error check, so a response with
                            // an error code leaves the goods shown before.
                            mRightList.clear();
                            JSONArray iGoodsList = response.getJSONArray("GoodsList");
                            for (int i = 0; i < iGoodsList.length(); i++) {
                                // Each entry must have GoodsId, Name, Price, MainImage and
                                // Pm_XiaJia; a missing key throws JSONException, which ends the
                                // loop.
                                JSONObject iGoodsObj = (JSONObject) iGoodsList.get(i);
                                Goods iGoods = new Goods();
                                iGoods.GoodsId = iGoodsObj.getInt("GoodsId");
                                iGoods.Name = iGoodsObj.getString("Name");
                                iGoods.Price = iGoodsObj.getDouble("Price");
                                iGoods.MainImage = iGoodsObj.getString("MainImage");
                                iGoods.Pm_XiaJia = iGoodsObj.getInt("Pm_XiaJia");
                                mRightList.add(iGoods);
                            }
                            // The whole list is rebound because its length and contents may both
                            // have changed.
                            mRightRecyclerAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                mRightRefreshLayout.setRefreshing(false);
                Toast.makeText(GoodsMessageActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * 获取商品分类列表
     */
    public void getGoodsCategoryList() {
        // Starts the load chain used by initData and onResume; the goods request is sent only from
        // this method's success path.
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getGoodsCategoryList");
        iUrlMap.put("ShopId", "" + mShopId);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("LOG-HJK", iGetListUrl);
        JsonObjectRequest iJsonObjectRequest;
        iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Set before any parsing, so after the first answer every later resume
                        // reloads.
                        isHadLoadData=true;
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                mLoadingDialog.dismiss();
                                Toast.makeText(GoodsMessageActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Keeps the selected category before the list is cleared so the
                            // selection can follow it by GoodsCategoryId. For example, id 7 at
                            // index 2 with a new list of ids [5, 7] moves the selection to index
                            // 1.
                            GoodsCategory iCurrentGoodsCategory = null;
                            if (mLeftList.size() > 0) {
                                iCurrentGoodsCategory = mLeftList.get(mCurrentCategoryItem);
                            }
                            // Falls back to the first category when there was no earlier selection
                            // or its id is no longer in the response.
                            mCurrentCategoryItem = 0;
                            // Removing the list from itself empties it while keeping the same
                            // instance that the left adapter holds.
                            mLeftList.removeAll(mLeftList);
                            JSONArray iGoodsCategoryList = response.getJSONArray("GoodsCategoryList");
                            for (int i = 0; i < iGoodsCategoryList.length(); i++) {
                                JSONObject iGoodsCategoryObj = (JSONObject) iGoodsCategoryList.get(i);
                                GoodsCategory iGoodsCategory = new GoodsCategory();
                                iGoodsCategory.GoodsCategoryId = iGoodsCategoryObj.getInt("GoodsCategoryId");
                                iGoodsCategory.Name = iGoodsCategoryObj.getString("Name");
                                if (iCurrentGoodsCategory != null) {
                                    if (iCurrentGoodsCategory.GoodsCategoryId == iGoodsCategory.GoodsCategoryId) {
                                        mCurrentCategoryItem = i;
                                    }
                                }
                                mLeftList.add(iGoodsCategory);
                            }
                            mLeftRecyclerAdapter.notifyDataSetChanged();
                            // getGoodsList dismisses the loading dialog when it answers, so the
                            // dialog is only closed here, with the goods cleared, when there is no
                            // category to load goods for.
                            if (mLeftList.size() >= 1) {
                                // At this point mCurrentCategoryItem is either the index that
                                // matched the kept id or 0, so it is always in range.
                                getGoodsList(mLeftList.get(mCurrentCategoryItem).GoodsCategoryId);
                            } else {
                                mRightList.clear();
                                mRightRecyclerAdapter.notifyDataSetChanged();
                                mLoadingDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(GoodsMessageActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        // One handler serves the five header and footer buttons registered in initEvent, told
        // apart by view id.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.goods_message_category_add_btn:
                Intent iIntent = new Intent(this, GoodsCategoryActivity.class);
                startActivity(iIntent);
                break;
            // Operating on goods needs a selected category, which is passed under the key
            // "GoodsCategory".
            case R.id.goods_op_btn:
                if (mLeftList.size() > 0) {
                    GoodsCategory iGoodsCategoryObj = mLeftList.get(mCurrentCategoryItem);
                    Intent iOperateIntent = new Intent(this, GoodsOperateActivity.class);
                    iOperateIntent.putExtra("GoodsCategory", iGoodsCategoryObj);
                    startActivity(iOperateIntent);
                } else {
                    // With no categories, nothing is opened and the user is asked to add a
                    // category first.
                    Toast.makeText(this, "请先添加商品分类", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case R.id.goods_search_btn:
                Intent iSearchIntent = new Intent(this, GoodsSearchActivity.class);
                startActivity(iSearchIntent);
                break;
            // Adding goods opens EditGoodsActivity with the selected category under
            // "GoodsCategoryObj". Editing existing goods opens the same activity with "GoodsId"
            // instead.
            case R.id.add_goods_btn:
                if (mLeftList.size() > 0) {
                    GoodsCategory iGoodsCategoryObj = mLeftList.get(mCurrentCategoryItem);
                    Intent iAddGoodsIntent = new Intent(GoodsMessageActivity.this, EditGoodsActivity.class);
                    iAddGoodsIntent.putExtra("GoodsCategoryObj",iGoodsCategoryObj);
                    startActivity(iAddGoodsIntent);
                } else {
                    Toast.makeText(this, "请先添加商品分类", Toast.LENGTH_SHORT).show();
                    return;
                }

                break;
        }
    }

    /**
     * One listener per bound goods row; it is attached to the image layout and the edit and
     * listing buttons, and it acts by the id of the clicked view.
     */
    class ItemClickListener implements View.OnClickListener {
        /**
         * The row index at bind time, used to look up the goods in mRightList when a click comes
         * in.
         */
        private int mPosition;

        public ItemClickListener(int vPosition) {
            mPosition = vPosition;
        }

        @Override
        public void onClick(View view) {
            Goods iGoods = null;
            switch (view.getId()) {
                case R.id.goods_edit_btn:
                    // Opens the editor for this goods by its id; when this screen resumes, the
                    // lists reload and show the edits.
                    iGoods = mRightList.get(mPosition);
                    Intent iIntent = new Intent(GoodsMessageActivity.this, EditGoodsActivity.class);
                    iIntent.putExtra("GoodsId", iGoods.GoodsId);
                    startActivity(iIntent);
                    break;
                case R.id.goods_xiajia_btn:
                    iGoods = mRightList.get(mPosition);
                    // Passes both the id for the request and the position so the success handler
                    // can flip that row's flag.
                    updGoodsXiaJia(iGoods.GoodsId, mPosition);
                    break;
                case R.id.goods_main_image_layout:
                    iGoods = mRightList.get(mPosition);
                    Intent iImagesIntent = new Intent(GoodsMessageActivity.this, ImagesActivity.class);
                    // The full image URL is passed under "BigImages" for the viewer to load.
                    iImagesIntent.putExtra("BigImages", "http://www.shop.example/images/" + iGoods.MainImage);
                    startActivity(iImagesIntent);
                    break;
            }
        }
    }
}
