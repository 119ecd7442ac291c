/*
 * Lets a seller search their shop's goods by name on a server and shows the results grouped under
 * sticky category headers. From each row the seller can toggle the item's listing state, open an
 * edit screen, or view its main image. A search, started from the button or the keyboard, stores
 * the query in mSearchName and calls getGoodsSearchList, whose response refills mGoodsList in
 * place and notifies the adapter. Once any search has been issued, mHadGetData makes onResume
 * repeat the last query, so results are reloaded when the user comes back from another screen.
 */
package com.zendatra.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.zendatra.shop.adapter.HeaderBaseRecyclerAdapter;
import com.zendatra.shop.entity.Goods;
import com.zendatra.shop.holder.RecyclerViewHolder;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.ClearEditText;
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
 * The activity itself handles only the back and search buttons; row buttons and images are routed
 * through ItemClickListener instead.
 */
public class GoodsSearchActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton mBackBtn;
    private Button mSearchBtn;
    private SwipeRefreshLayout mGoodsRefreshLayout;
    private RecyclerView mGoodsRecyclerView;
    private StickyRecyclerHeadersDecoration mHeadersDecor;
    private HeaderBaseRecyclerAdapter mGoodsAdapter;
    private ClearEditText mSearchEdit;

    /**
     * Backing list shared with the anonymous adapter, whose header methods read it directly; it is
     * only ever cleared and refilled in place, never reassigned.
     */
    private List<Goods> mGoodsList;
    private LoadingDialog mLoadingDialog;
    /**
     * Last submitted query, reused by pull-to-refresh and onResume; it stays null until the first
     * search, so a refresh before that sends a null Name.
     */
    private String mSearchName;
    /**
     * Read from stored seller data in initDatas; the (int) cast unboxes the stored object, so a
     * null stored value would throw on start.
     */
    private int mShopId = 0;

    /**
     * Set at the start of every search request, even one that later fails, and never reset.
     */
    private boolean mHadGetData = false;

    @Override
    protected void onResume() {
        super.onResume();
        // On first start this runs after onCreate with the flag still false, so nothing loads
        // until the user searches; later resumes, such as returning from EditGoodsActivity, reload
        // with the loading dialog shown.
        if (mHadGetData) {
            mLoadingDialog.show();
            getGoodsSearchList(mSearchName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_search);
        // initDatas must come first because the adapter in initView is built over mGoodsList, and
        // initEvent attaches listeners to views that initView looks up.
        initDatas();
        initView();
        initEvent();
    }


    private void initDatas() {
        mGoodsList = new ArrayList<>();
        mShopId = (int)MyComonFunction.readObject(this,"seller","ShopId");
    }

    private void initView() {
        // Guarded so the dialog is created only once per activity instance.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }

        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mSearchBtn = (Button) findViewById(R.id.goods_search_btn);
        mSearchEdit = (ClearEditText) findViewById(R.id.search_text);
        mGoodsRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.goods_search_swipeRefresh);
        mGoodsRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mGoodsRecyclerView = (RecyclerView) findViewById(R.id.goods_search_recyclerview);
        mGoodsAdapter = new HeaderBaseRecyclerAdapter<Goods>(this, mGoodsList) {
            @Override
            public long getHeaderId(int position) {
                // The category id is the header id, so the sticky decoration puts one header over
                // each run of adjacent rows sharing a category; rows with ids 3, 3, 5 get two
                // headers.
                return mGoodsList.get(position).GoodsCategoryObj.GoodsCategoryId;
            }

            @Override
            public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
                View iView = LayoutInflater.from(GoodsSearchActivity.this).
                        inflate(R.layout.item_goods_search_head_item,parent,false);
                // Empty anonymous subclass, because RecyclerView.ViewHolder is abstract and the
                // header needs no extra fields.
                RecyclerView.ViewHolder iViewHolder = new RecyclerView.ViewHolder(iView) {
                };
                return iViewHolder;
            }

            @Override
            public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
                TextView iTextView = (TextView)holder.itemView.findViewById(R.id.head_tip);
                // The header shows the category name of the item at the given position, which
                // belongs to the group being labelled.
                iTextView.setText(mGoodsList.get(position).GoodsCategoryObj.Name);
            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_search_goods;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, Goods item) {
                // One listener per bind serves the image, edit and toggle views; it captures the
                // position at bind time, which notifyItemChanged refreshes by rebinding the row.
                ItemClickListener iItemClickListener = new ItemClickListener(position);
                RelativeLayout iImageLayout = (RelativeLayout)holder.getView(R.id.goods_main_image_layout);
                iImageLayout.setOnClickListener(iItemClickListener);
                ImageView iGoodsImgView = (ImageView)holder.getView(R.id.goods_main_image);
                // The image URL is a fixed base plus MainImage; ItemClickListener builds the same
                // URL for the full-size viewer.
                Glide.with(GoodsSearchActivity.this).
                        load("http://www.shop.example/goods/" + item.MainImage).
                        centerCrop().crossFade().into(iGoodsImgView);
                holder.setText(R.id.goods_name, item.Name);
                // Price is prefixed with the yuan sign and given a suffix, so a price of 12.5
                // shows as "￥12.5起".
                holder.setText(R.id.goods_price, "￥" + item.Price + "起");
                Button iEditBtn = holder.getButton(R.id.goods_edit_btn);
                iEditBtn.setOnClickListener(iItemClickListener);
                Button iXiaJiaGoodsBtn = holder.getButton(R.id.goods_xiajia_btn);
                iXiaJiaGoodsBtn.setOnClickListener(iItemClickListener);
                LinearLayout iNoSellLayout = (LinearLayout)holder.getView(R.id.goods_no_sell);
                // Only the value 1 shows the not-for-sale overlay; every other value takes the
                // else branch. The button label offers the opposite of the current state.
                if (item.Pm_XiaJia == 1) {
                    iNoSellLayout.setVisibility(View.VISIBLE);
                    iXiaJiaGoodsBtn.setText("上架");
                } else {
                    iNoSellLayout.setVisibility(View.GONE);
                    iXiaJiaGoodsBtn.setText("下架");
                }
            }
        };

        mGoodsRecyclerView.setAdapter(mGoodsAdapter);
        mGoodsRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));

        // The decoration is built from the same adapter, so it asks that adapter for header ids
        // and header views.
        mHeadersDecor = new StickyRecyclerHeadersDecoration(mGoodsAdapter);
        mGoodsRecyclerView.addItemDecoration(mHeadersDecor);
    }

    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        // Pull-to-refresh repeats the last query without the loading dialog; the spinner is
        // stopped in both the success and error callbacks.
        mGoodsRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGoodsSearchList(mSearchName);
            }
        });

        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning false for other actions
                // leaves them to default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    ((InputMethodManager)mSearchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                    // The query is stored before the request, so later refreshes and resumes
                    // repeat this text.
                    String iName = mSearchEdit.getText().toString();
                    mSearchName = iName;
                    mLoadingDialog.show();
                    getGoodsSearchList(iName);
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Toggles one item's listing state on the server and, on success, flips the local flag and
     * rebinds just that row instead of reloading the list. vPosition is used as-is when the
     * response arrives.
     */
    public void updGoodsXiaJia(int vGoodsId, final int vPosition) {
        mLoadingDialog.show();
        Map<String,String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "updGoodsXiaJia");
        iUrlMap.put("GoodsId", vGoodsId + "");
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);

        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                // Any non-zero code is shown joined to its name, so code 3 with
                                // name "x" shows "3x".
                                Toast.makeText(GoodsSearchActivity.this,iError + iErrorName,Toast.LENGTH_SHORT).show();
                            }
                            else {
                                // The flip maps 1 to 0 and any other value to 1, matching the
                                // adapter's test on the value 1.
                                mGoodsList.get(vPosition).Pm_XiaJia = mGoodsList.get(vPosition).Pm_XiaJia == 1 ? 0 : 1;
                                mGoodsAdapter.notifyItemChanged(vPosition);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(GoodsSearchActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });

        // The request runs on the application-wide Volley queue, and Volley delivers both
        // callbacks on the main thread, so views can be touched there directly.
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    private void getGoodsSearchList(String vName) {
        // Setting the flag before sending means onResume repeats even a search that failed.
        mHadGetData = true;
        Map<String,String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "getGoodsSearchList");
        iUrlMap.put("Name",vName);
        // Results are limited to the shop id read at startup.
        iUrlMap.put("ShopId", mShopId + "");
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("HJK-LOG", iGetListUrl);

        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        if (mGoodsRefreshLayout != null) {
                            mGoodsRefreshLayout.setRefreshing(false);
                        }

                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");

                            if (iError != 0) {
                                Toast.makeText(GoodsSearchActivity.this,iError + iErrorName,Toast.LENGTH_SHORT).show();
                            }
                            else {
                                // The list is cleared only after the server returns code 0; on an
                                // error code or a network failure the previous results stay on
                                // screen.
                                mGoodsList.clear();
                                JSONArray iGoodsList = response.getJSONArray("GoodsList");

                                // Every element must carry all seven keys; a missing key throws
                                // JSONException, which ends the loop and skips the notify call.
                                for (int i = 0; i < iGoodsList.length();i++) {
                                    JSONObject iGoodsObj = (JSONObject) iGoodsList.get(i);
                                    Goods iGoods = new Goods();
                                    iGoods.GoodsId = iGoodsObj.getInt("GoodsId");
                                    iGoods.Name = iGoodsObj.getString("Name");
                                    iGoods.Price = iGoodsObj.getDouble("Price");
                                    iGoods.MainImage = iGoodsObj.getString("MainImage");
                                    iGoods.Pm_XiaJia = iGoodsObj.getInt("Pm_XiaJia");
                                    iGoods.GoodsCategoryObj.GoodsCategoryId = iGoodsObj.getInt("GoodsCategoryId");
                                    iGoods.GoodsCategoryObj.Name = iGoodsObj.getString("GoodsCategoryName");

                                    mGoodsList.add(iGoods);
                                }
                                // A full notify is used because the whole list was replaced and
                                // header groupings may change.
                                mGoodsAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                // Both the dialog and the refresh spinner are stopped, since the request may have
                // come from either path.
                mGoodsRefreshLayout.setRefreshing(false);
                Toast.makeText(GoodsSearchActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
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
            case R.id.goods_search_btn:
                mLoadingDialog.show();
                // Same path as the keyboard search action: store the text, show the dialog, fetch.
                mSearchName = mSearchEdit.getText().toString();
                getGoodsSearchList(mSearchName);
                break;
            default:
                break;
        }
    }

    /**
     * Per-row click handler that picks the action by the clicked view's id and looks the item up
     * in mGoodsList by the position captured at bind time.
     */
    class ItemClickListener implements View.OnClickListener {
        private int mPosition;
        public ItemClickListener(int vPosition) {
            mPosition = vPosition;
        }
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.goods_edit_btn:
                    // The edit screen gets only the goods id; when it closes, onResume reloads the
                    // search so edits show up.
                    Goods iGoodsEditObj = mGoodsList.get(mPosition);
                    Intent iEditIntent = new Intent(GoodsSearchActivity.this, EditGoodsActivity.class);
                    iEditIntent.putExtra("GoodsId", iGoodsEditObj.GoodsId);
                    startActivity(iEditIntent);
                    break;
                case R.id.goods_xiajia_btn:
                    Goods iGoodsObj = mGoodsList.get(mPosition);
                    // Hands both the id and the row position to updGoodsXiaJia, which needs the
                    // position to update the local copy.
                    updGoodsXiaJia(iGoodsObj.GoodsId, mPosition);
                    break;
                case R.id.goods_main_image_layout:
                    Goods iImageGoods = mGoodsList.get(mPosition);
                    Intent iGoodsInfoIntent = new Intent(GoodsSearchActivity.this, ImagesActivity.class);
                    // The full image URL is passed rather than the bare file name.
                    iGoodsInfoIntent.putExtra("BigImages","http://www.shop.example/goods/" + iImageGoods.MainImage);
                    startActivity(iGoodsInfoIntent);
                    break;
                default:
                    break;
            }
        }
    }
}
