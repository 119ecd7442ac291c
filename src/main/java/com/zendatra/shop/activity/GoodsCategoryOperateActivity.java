/*
 * Lets a seller reorder and delete the goods categories of their shop on screen, then send all the
 * changes to the server in one request. onCreate reads the shop id and creates the category list,
 * which the adapter shares. It wires long-press drag and loads the list from the server. Dragging
 * swaps rows in that list, and a row's delete button removes it and records its id in a set. Save
 * joins the deleted ids and the current order into two comma-separated strings and posts them; a
 * success response closes the screen. After the first load, each onResume fetches the list again
 * and drops unsaved edits.
 */
package com.zendatra.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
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
import com.zendatra.shop.plugin.NormalPostRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品分类操作Activity
 */
public class GoodsCategoryOperateActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton mBackBtn;
    private TextView mTitleText;
    private LoadingDialog mLoadingDialog;
    /**
     * Set at the start of any parsed response, even one carrying an error code. A network failure
     * leaves it false, so onResume fetches again only once the first load has been answered.
     */
    private boolean mHadGetData = false;
    private Button mSaveBtn;
    /**
     * Read once in initPageData and sent as the ShopId query value on every fetch.
     */
    private int mShopId;
    // 上下文数据
    private RecyclerView mGoodsCategoryRecyclerView;
    /**
     * The same instance is handed to the adapter, so it is only changed in place and never
     * reassigned. Its order is the sort order that save sends.
     */
    private List<GoodsCategory> mGoodsCategoryList;
    private BaseRecyclerAdapter mGoodsCategoryRecyclerAdapter;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Ids of rows removed locally and not yet saved. As a set, a category id is sent at most once,
     * though its order when joined is not fixed.
     */
    private Set<Integer> mDelGoodsCategoryIdsSet;

    @Override
    public void onResume(){
        super.onResume();
        // On the first resume after onCreate the flag is still false, so the list is not fetched
        // twice. Later resumes reload it from the server, replacing the local order and deletions
        // with the server's.
        if(mHadGetData){
            mLoadingDialog.show();
            getGoodsCategoryList();
        }
    }

    /**
     * The order matters: initPageData creates the list before initView gives it to the adapter.
     * initView finds the buttons and creates the dialog before initEvent and initData use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_category_operate);
        initPageData();
        initView();
        initEvent();
        initData();
    }

    private void initPageData(){
        mDelGoodsCategoryIdsSet = new HashSet<Integer>();
        mGoodsCategoryList = new LinkedList<GoodsCategory>();
        // The stored value must be an Integer. A null result would throw NullPointerException when
        // unboxed into the int field.
        mShopId = (Integer) MyComonFunction.readObject(this, "seller", "ShopId");
    }

    private void initData(){
        // Both response listeners of the fetch dismiss this dialog.
        mLoadingDialog.show();
        // 获取商品分类列表
        getGoodsCategoryList();
    }

    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mSaveBtn = (Button) findViewById(R.id.goods_category_save_btn);
        mTitleText = (TextView) findViewById(R.id.title);

        mGoodsCategoryRecyclerView = (RecyclerView) findViewById(R.id.goods_category_list);
        // Binds each row from the shared list, so any change to mGoodsCategoryList must be
        // followed by a notify call to show on screen.
        mGoodsCategoryRecyclerAdapter = new BaseRecyclerAdapter<GoodsCategory>(this, mGoodsCategoryList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.list_goods_category_op;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, GoodsCategory item) {
                holder.setText(R.id.goods_category_name, item.Name);
                // For example, GoodsCount 5 is shown as "5个商品".
                holder.setText(R.id.goods_category_goodscount, item.GoodsCount + "个商品");

                ImageButton iDelBtn = holder.getImageButton(R.id.goods_category_del_btn);
                // A new listener is made on every bind. It keeps the holder, so a delete reads the
                // row's current adapter position rather than the one at bind time.
                ItemClickListener iItemClickListener = new ItemClickListener(position, item, holder);
                iDelBtn.setOnClickListener(iItemClickListener);
            }
        };
        mGoodsCategoryRecyclerView.setAdapter(mGoodsCategoryRecyclerAdapter);
        mGoodsCategoryRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void initEvent() {
        mBackBtn.setOnClickListener(this);

        // 拖拽初始化
        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            /**
             * 设置拖动、滑动操作
             */
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // 设置拖动方向 , 这里我们只监听上下滑动的拖拽事件
                // 因不需要滑动操作，所以直接返回的是上下拖动方向的flags
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                // A swipe mask of 0 means rows can only be dragged up and down, never swiped.
                return makeMovementFlags(dragFlags, 0);
            }

            /**
             * 列表项拖动
             */
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // The list is swapped before the adapter is told, so the data already matches the
                // screen. Dragging row 0 past row 1 swaps those two entries, and a longer drag
                // does this one neighbour at a time.
                Collections.swap(mGoodsCategoryList, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                mGoodsCategoryRecyclerAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return false;
            }

            /**
             * 列表项滑动
             */
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                mDelGoodsCategoryIdsSet.add(mGoodsCategoryList.get(viewHolder.getAdapterPosition()).GoodsCategoryId);
                mGoodsCategoryList.remove(viewHolder.getAdapterPosition());
                mGoodsCategoryRecyclerAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());
            }

            /**
             * 重写拖拽可用
             */
            @Override
            public boolean isLongPressDragEnabled() {
                // A long press on any row starts a drag, so rows need no separate drag handle.
                return true;
            }
        });
        mItemTouchHelper.attachToRecyclerView(mGoodsCategoryRecyclerView);
        mSaveBtn.setOnClickListener(this);
    }

    /**
     * 获取品分类列表
     */
    public void getGoodsCategoryList() {
        Map<String, String> iUrlMap = new HashMap<String, String>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getGoodsCategoryList");
        // The shop id goes in the query map as a string, and getUrl builds the request URL from
        // these three entries.
        iUrlMap.put("ShopId", "" + mShopId);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("LOG-HJK", iGetListUrl);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                iGetListUrl,
                null,
                new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        mHadGetData = true;
                        if(mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                        }
                        try {
                            // The error field is read as a string and parsed; 0 means success and
                            // anything else is shown to the user.
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                // The code and name are joined with no separator, so error 2 with
                                // name "x" shows "2x".
                                Toast.makeText(GoodsCategoryOperateActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                            } else {
                                // Cleared in place rather than reassigned, because the adapter
                                // holds this same list instance. Rows deleted before are shown
                                // again, so their ids are no longer sent for deletion.
                                mGoodsCategoryList.removeAll(mGoodsCategoryList);
                                mDelGoodsCategoryIdsSet.clear();
                                JSONArray iGoodsCategoryList = response.getJSONArray("GoodsCategoryList");
                                // Entries are added in the server's order, which becomes the
                                // starting sort order until the user drags rows.
                                for (int i = 0; i < iGoodsCategoryList.length(); i++) {
                                    JSONObject iGoodsCategoryObj = (JSONObject) (iGoodsCategoryList.get(i));
                                    GoodsCategory iGoodsCategory = new GoodsCategory();
                                    iGoodsCategory.GoodsCategoryId = iGoodsCategoryObj.getInt("GoodsCategoryId");
                                    iGoodsCategory.ShopId = iGoodsCategoryObj.getInt("ShopId");
                                    iGoodsCategory.Name = iGoodsCategoryObj.getString("Name");
                                    iGoodsCategory.GoodsCount = iGoodsCategoryObj.getInt("GoodsCount");
                                    mGoodsCategoryList.add(iGoodsCategory);
                                }
                                // The whole list is replaced, so the adapter is refreshed in full
                                // rather than row by row.
                                mGoodsCategoryRecyclerAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the list and the set keep their current contents.
                        mLoadingDialog.dismiss();
                        Toast.makeText(GoodsCategoryOperateActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * 更新商品分类
     */
    public void updGoodsCategoryMessage(String vDelStr, String vSortStr) {
        // 1.拼装url
        Map<String,String> iUrlMap = new HashMap<String, String>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "updGoodsCategoryMessage");
        String iUrl = MyComonFunction.getUrl(iUrlMap);

        // 2.拼装参数
        Map<String,String> iParamsMap = new HashMap<String, String>();
        // Both are comma-separated id strings built in onClick. Either can be empty when nothing
        // was deleted or the list is empty.
        iParamsMap.put("DelStr", vDelStr);
        iParamsMap.put("SortStr", vSortStr);

        // 3.发起Post请求
        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(
                iUrl,
                MyComonFunction.ToPostMap(iParamsMap),
                new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        try {
                            int iError = Integer.parseInt( response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if(iError != 0){
                                Toast.makeText(GoodsCategoryOperateActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                            }else {
                                // The screen stays open after an error code, with local edits
                                // kept, so save can be pressed again.
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        mLoadingDialog.dismiss();
                        Toast.makeText(GoodsCategoryOperateActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.goods_category_save_btn:
                // The ids are joined with a trailing comma that is then cut off. Deleted ids 3 and
                // 7 give "3,7," and then "3,7", and an empty set leaves "".
                String iDelStr = "";
                for (Integer iGoodsCategoryId : mDelGoodsCategoryIdsSet) {
                    iDelStr += String.valueOf(iGoodsCategoryId) + ",";
                }
                if(iDelStr.length() > 0){
                    iDelStr = iDelStr.substring(0, iDelStr.length() - 1);
                }

                // Built the same way from the list's current order, so rows ordered 5, 2, 9 give
                // "5,2,9" after trimming.
                String iSortStr = "";
                for (GoodsCategory iGoodsCategory : mGoodsCategoryList) {
                    iSortStr += iGoodsCategory.GoodsCategoryId + ",";
                }
                if(iSortStr.length() > 0){
                    iSortStr = iSortStr.substring(0, iSortStr.length() - 1);
                }

                // The dialog is shown before the request is queued, and either listener dismisses
                // it.
                mLoadingDialog.show();
                updGoodsCategoryMessage(iDelStr, iSortStr);
                break;
        }
    }

    /**
     * 每一个Item项中的监听对象
     */
    class ItemClickListener implements View.OnClickListener {
        /**
         * The row position captured when the row was bound; it is refreshed each time the adapter
         * rebinds the row.
         */
        private int mPosition;
        private RecyclerView.ViewHolder mViewHolder;
        private GoodsCategory mItem;

        public ItemClickListener(int vPosition, GoodsCategory vItem, RecyclerView.ViewHolder vViewHolder) {
            mPosition = vPosition;
            mViewHolder = vViewHolder;
            mItem = vItem;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                /**
                 * 删除按钮
                 */
                case R.id.goods_category_del_btn:
                    // The category is read before it is removed, so its id is recorded for
                    // deletion while the entry still exists.
                    GoodsCategory iGoodsCategory = mGoodsCategoryList.get(mViewHolder.getAdapterPosition());
                    mDelGoodsCategoryIdsSet.add(iGoodsCategory.GoodsCategoryId);
                    mGoodsCategoryList.remove(mViewHolder.getAdapterPosition());
                    // A full refresh rebinds every row, so each row's listener gets the position
                    // it now has in the shortened list.
                    mGoodsCategoryRecyclerAdapter.notifyDataSetChanged();
                    break;
                /**
                 * 编辑按钮
                 */
                case R.id.goods_category_edit_btn:
                    // 编辑商品分类
                    GoodsCategory iEditGoodsCategory = mGoodsCategoryList.get(mPosition);
                    // 点击进入商品分类编辑界面
                    Intent iIntent = new Intent(GoodsCategoryOperateActivity.this, EditGoodsCategoryActivity.class);
                    iIntent.putExtra("GoodsCategoryId", iEditGoodsCategory.GoodsCategoryId);
                    startActivity(iIntent);
                    break;
            }
        }
    }
}
