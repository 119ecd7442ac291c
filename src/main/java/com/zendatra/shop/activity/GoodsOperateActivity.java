/*
 * Manages the goods of one category, passed in by the launching intent: it loads them from the
 * server into a checkable list that can be reordered by dragging, and sends batch actions on the
 * checked items. onCreate reads the category, builds the views and an adapter over mGoodsList,
 * wires clicks and drag handling, then requests the list. Every request method sends the category
 * id through the shared Volley queue. On success, the server's GoodsList array replaces the
 * contents of mGoodsList and the adapter is refreshed. Selection lives in each item's
 * Pm_OperateChecked flag, which the helper methods read to build a comma-separated id string. The
 * save action sends the whole list in its current on-screen order.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.zendatra.shop.plugin.NormalPostRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.lemonsoft.lemonhello.LemonHello;
import net.lemonsoft.lemonhello.LemonHelloAction;
import net.lemonsoft.lemonhello.LemonHelloInfo;
import net.lemonsoft.lemonhello.LemonHelloView;
import net.lemonsoft.lemonhello.interfaces.LemonHelloActionDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsOperateActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton mBackBtn;
    private TextView mSaveBtn;
    /**
     * Pop-up menu holding the sell-time and delete actions. The More button shows it; picking
     * either action, or tapping the background layer, hides it.
     */
    private RelativeLayout mMenuLayout;
    private View mMenuBgLayout;
    /**
     * Clicks on this layout, not change events on mAllCheckBox, drive select-all. Calling
     * mAllCheckBox.setChecked from code therefore never sets or clears all the items.
     */
    private LinearLayout mCheckAllBtn;
    private CheckBox mAllCheckBox;
    private TextView mUpBtn;
    private TextView mDownBtn;
    private TextView mMoreBtn;
    private TextView mDelBtn;
    private TextView mTitleText;
    private TextView mSellTimeBtn;

    /**
     * Read once from the intent extras. Its GoodsCategoryId goes into every request and its Name
     * becomes the title.
     */
    private GoodsCategory mGoodsCategory;
    private RecyclerView mGoodsRecyclerView;
    private BaseRecyclerAdapter mGoodsRecyclerAdapter;
    /**
     * The one list shared by the adapter, the drag callback and the selection helpers. It is
     * assigned only in initPageData and is refilled in place with clear and add, because the
     * adapter keeps this same reference.
     */
    private List<Goods> mGoodsList;

    /***
     * 当前是否已获取到数据
     */
    private boolean mHadGetData = false;

    /**
     * Once initData has set mHadGetData, every resume reloads the list, so changes made in a
     * screen started from here, such as the sell-time editor, appear on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(mHadGetData){
            getGoodsList(mGoodsCategory.GoodsCategoryId);
        }
    }

    /**
     * Callers show this dialog before sending a request, and each response and error listener in
     * this class dismisses it.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_operate);

        // The order matters. The list and category must exist before initView hands the list to
        // the adapter, views must exist before initEvent attaches listeners, and initData uses the
        // dialog, the title view and the category.
        initPageData();
        initView();
        initEvent();
        initData();
    }

    private void initPageData() {
        mGoodsList = new LinkedList<>();
        Intent iIntent = getIntent();
        // Expects the caller to put a Serializable GoodsCategory under the key "GoodsCategory". If
        // the intent carries no extras, getExtras returns null and this line throws.
        mGoodsCategory = (GoodsCategory)iIntent.getExtras().getSerializable("GoodsCategory");
    }

    private void initData(){
        // The dialog is shown before the request and is dismissed when getGoodsList is
        // answered.
        mLoadingDialog.show();
        getGoodsList(mGoodsCategory.GoodsCategoryId);
        // The flag is set as soon as the request is queued, not when it is answered.
        mHadGetData = true;
        mTitleText.setText(mGoodsCategory.Name);
    }

    private void initView() {
        // Created here, before initData, which shows it.
        mLoadingDialog = new LoadingDialog(this);

        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mSaveBtn = (TextView) findViewById(R.id.goods_save_btn);
        mMenuLayout = (RelativeLayout) findViewById(R.id.menu_item_layout);
        mMenuBgLayout = findViewById(R.id.bg_layer);
        mCheckAllBtn = (LinearLayout) findViewById(R.id.goods_operate_checkall);
        mAllCheckBox = (CheckBox) findViewById(R.id.goods_operate_checkall_checkbox);
        mUpBtn = (TextView) findViewById(R.id.goods_operate_up_btn);
        mDownBtn = (TextView) findViewById(R.id.goods_operate_down_btn);
        mMoreBtn = (TextView) findViewById(R.id.goods_operate_more_btn);
        mDelBtn = (TextView) findViewById(R.id.goods_operate_del_btn);
        mTitleText = (TextView)findViewById(R.id.title);
        mSellTimeBtn = (TextView) findViewById(R.id.goods_operate_sell_time_btn);

        mGoodsRecyclerView = (RecyclerView)findViewById(R.id.goods_category_list);
        // The adapter is built over mGoodsList itself, so list edits followed by a notify call are
        // what change the display.
        mGoodsRecyclerAdapter = new BaseRecyclerAdapter<Goods>(this, mGoodsList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_goods_op;
            }

            // Binds one row: the image from the item's MainImage, the name, the price text, the
            // check state and the off-sale overlay.
            @Override
            public void bindData(RecyclerViewHolder holder, int position, final Goods item) {
                ImageView iGoodsImgView = (ImageView) holder.getView(R.id.goods_main_image);
                // The image address is the fixed image path with the item's MainImage appended.
                // Glide crops it to the view and fades it in.
                Glide.with(GoodsOperateActivity.this)
                        .load("http://www.shop.example/images/"+item.MainImage)
                        .centerCrop()
                        .crossFade()
                        .into(iGoodsImgView);

                holder.setText(R.id.goods_name, item.Name);
                // The price is wrapped in a currency sign and a suffix. For example, Price 12.5
                // shows as "￥12.5起".
                holder.setText(R.id.goods_price, "￥"+item.Price+"起");

                final CheckBox iCheckBox = (CheckBox)holder.getView(R.id.goods_op_checkbox);
                // 复用的视图可能仍带着上一个商品的监听
                iCheckBox.setOnCheckedChangeListener(null);
                // This runs while no listener is attached, so restoring the state does not write
                // back into the item or touch the header box.
                iCheckBox.setChecked(item.Pm_OperateChecked);
                // A user tap stores the new state on the bound item, then recomputes the header
                // box. For example, with three items of which two are checked, checking the third
                // makes isAllCheck return true and the header becomes checked.
                iCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        item.Pm_OperateChecked = b;
                        mAllCheckBox.setChecked(isAllCheck());
                    }
                });

                LinearLayout iNoSellLayout = (LinearLayout)holder.getView(R.id.goods_no_sell);
                // Both branches are needed because rows are reused. A value of 1 shows the
                // overlay; any other value hides it, even if a previous item had shown it.
                if(item.Pm_XiaJia == 1){
                    iNoSellLayout.setVisibility(View.VISIBLE);
                }else{
                    iNoSellLayout.setVisibility(View.GONE);
                }
            }
        };
        // The list is laid out vertically, top to bottom, unreversed.
        mGoodsRecyclerView.setAdapter(mGoodsRecyclerAdapter);
        mGoodsRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false));

    }

    /**
     * Registers this activity as the click handler for the buttons, then installs the drag helper.
     * The save and check-all listeners are added after it.
     */
    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mUpBtn.setOnClickListener(this);
        mDownBtn.setOnClickListener(this);
        mMoreBtn.setOnClickListener(this);
        mMenuBgLayout.setOnClickListener(this);
        mDelBtn.setOnClickListener(this);
        mSellTimeBtn.setOnClickListener(this);

        // Handles reordering by drag. Each move swaps entries in mGoodsList so that the list order
        // always matches the screen, and the save button relies on that order.
        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback()
        {
            //首先回调的方法 返回int表示是否监听该方向
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
            {
                // Only vertical drags are allowed.
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                // Zero swipe flags mean no swipe direction is enabled.
                final int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            //拖动时会回调此方法
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
            {
                // The backing list is swapped first, then the adapter is told. For example,
                // dragging A at position 0 over B at position 1 turns [A,B,C] into [B,A,C].
                Collections.swap(mGoodsList,viewHolder.getAdapterPosition(),target.getAdapterPosition());
                mGoodsRecyclerAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return false;
            }

            //侧滑删除可以使用
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
            {
                mGoodsList.remove(viewHolder.getAdapterPosition());
                mGoodsRecyclerAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());
            }

            /*****
             * 重写拖拽可用
             * @return
             */
            @Override
            public boolean isLongPressDragEnabled()
            {
                return true;
            }

        });
        // Binds the helper to the list, so a long press on a row starts a drag.
        mItemTouchHelper.attachToRecyclerView(mGoodsRecyclerView);
        mSaveBtn.setOnClickListener(this);
        mCheckAllBtn.setOnClickListener(this);
    }

    /***
     * 列表数据
     * @param vGoodsCategoryId
     */
    public void getGoodsList(int vGoodsCategoryId){
        // The controller, action and category id are passed to MyComonFunction.getUrl to build the
        // address. The request is then sent as a POST with no JSON body.
        Map<String,String> iUrlMap = new HashMap<>();
        iUrlMap.put("c","Index");
        iUrlMap.put("a","getGoodsList");
        iUrlMap.put("GoodsCategoryId",""+vGoodsCategoryId);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);

        Log.i("LOG-HJK",iGetListUrl);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // When called from onResume no dialog was shown by this path, but dismissing it is
                // still done before the reply is parsed.
                if(mLoadingDialog!=null){
                    mLoadingDialog.dismiss();
                }

                try {
                    // The server sends "error" as a string, which is parsed to an int. Zero means
                    // success.
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");
                    // On failure the toast shows the code followed by the server's message. For
                    // example, code 3 with message X shows "3X".
                    if(iError != 0){
                        Toast.makeText(GoodsOperateActivity.this, iError+iErrorName, Toast.LENGTH_SHORT).show();
                    }else{
                        // The old entries are dropped and new Goods objects are built, so checks
                        // made before the reload are not carried over.
                        mGoodsList.clear();
                        //商品列表
                        JSONArray iGoodsList = response.getJSONArray("GoodsList");
                        // Each element must have GoodsId, Name, Price, MainImage and Pm_XiaJia.
                        // Only these five fields are copied.
                        for(int i = 0;i < iGoodsList.length(); i++){
                            JSONObject iGoodsObj = (JSONObject)iGoodsList.get(i);
                            Goods iGoods = new Goods();
                            iGoods.GoodsId = iGoodsObj.getInt("GoodsId");
                            iGoods.Name = iGoodsObj.getString("Name");
                            iGoods.Price = iGoodsObj.getDouble("Price");
                            iGoods.MainImage = iGoodsObj.getString("MainImage");
                            iGoods.Pm_XiaJia = iGoodsObj.getInt("Pm_XiaJia");
                            mGoodsList.add(iGoods);
                        }
                        // A single full refresh, because the whole list was replaced.
                        mGoodsRecyclerAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A missing or mistyped key throws JSONException, which is caught and printed
                    // here. The steps after the failing line are skipped.
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the dialog closes and Volley's error message is
                // toasted. The list is left unchanged.
                mLoadingDialog.dismiss();
                Toast.makeText(GoodsOperateActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Adding the request to the app-wide queue sends it asynchronously. Volley delivers both
        // listeners on the main thread, which is why they update views directly.
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /***
     * 判断是否全选
     * @return
     */
    public boolean isAllCheck(){
        // Starts from true and stops at the first unchecked item. An empty list therefore counts
        // as all checked.
        boolean isAllCheck = true;
        for(int i = 0;i < mGoodsList.size();i++){
            Goods iGoods = mGoodsList.get(i);
            if(!iGoods.Pm_OperateChecked){
                isAllCheck = false;
                break;
            }
        }
        return isAllCheck;
    }

    /***
     * 将所选商品下架出售
     * @param vGoodsIds
     */
    public void updGoodsXiaJia_P(String vGoodsIds){
        // Only the controller and action go into the address. The category id and the goods ids
        // travel in the POST body built by NormalPostRequest from ToPostMap.
        Map<String,String> iUrlMap = new HashMap<>();
        iUrlMap.put("c","Index");
        iUrlMap.put("a","updGoodsXiaJia_P");
        String iUrl = MyComonFunction.getUrl(iUrlMap);

        // vGoodsIds is the comma-separated string from getCheckGoodsIds, for example "5,9".
        Map<String, String> iParamsMap = new HashMap<>();
        iParamsMap.put("GoodsCategoryId", ""+mGoodsCategory.GoodsCategoryId);
        iParamsMap.put("GoodsIds", vGoodsIds);

        // The reply carries the category's refreshed GoodsList, which replaces mGoodsList exactly
        // as in getGoodsList. The item flags and overlays then reflect the new state, and all
        // checks are cleared.
        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iUrl, MyComonFunction.ToPostMap(iParamsMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();

                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if(iError != 0){
                                Toast.makeText(GoodsOperateActivity.this, iError+iErrorName, Toast.LENGTH_SHORT).show();
                            }else{
                                mGoodsList.clear();
                                //商品列表
                                JSONArray iGoodsList = response.getJSONArray("GoodsList");
                                for(int i = 0;i < iGoodsList.length(); i++){
                                    JSONObject iGoodsObj = (JSONObject)iGoodsList.get(i);
                                    Goods iGoods = new Goods();
                                    iGoods.GoodsId = iGoodsObj.getInt("GoodsId");
                                    iGoods.Name = iGoodsObj.getString("Name");
                                    iGoods.Price = iGoodsObj.getDouble("Price");
                                    iGoods.MainImage = iGoodsObj.getString("MainImage");
                                    iGoods.Pm_XiaJia = iGoodsObj.getInt("Pm_XiaJia");
                                    mGoodsList.add(iGoods);
                                }
                                mGoodsRecyclerAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(GoodsOperateActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /***
     * 将所选商品上架出售
     * @param vGoodsIds
     */
    public void updGoodsShangJia_P(String vGoodsIds){
        // The request has the same shape as updGoodsXiaJia_P. Only the action name differs.
        Map<String,String> iUrlMap = new HashMap<>();
        iUrlMap.put("c","Index");
        iUrlMap.put("a","updGoodsShangJia_P");
        String iUrl = MyComonFunction.getUrl(iUrlMap);

        Map<String, String> iParamsMap = new HashMap<>();
        iParamsMap.put("GoodsCategoryId", ""+mGoodsCategory.GoodsCategoryId);
        iParamsMap.put("GoodsIds", vGoodsIds);

        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iUrl, MyComonFunction.ToPostMap(iParamsMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();

                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if(iError != 0){
                                Toast.makeText(GoodsOperateActivity.this, iError+iErrorName, Toast.LENGTH_SHORT).show();
                            }else{
                                // The server's updated list replaces the local one, so rows whose
                                // Pm_XiaJia changed redraw their overlay.
                                mGoodsList.clear();
                                //商品列表
                                JSONArray iGoodsList = response.getJSONArray("GoodsList");
                                for(int i = 0;i < iGoodsList.length(); i++){
                                    JSONObject iGoodsObj = (JSONObject)iGoodsList.get(i);
                                    Goods iGoods = new Goods();
                                    iGoods.GoodsId = iGoodsObj.getInt("GoodsId");
                                    iGoods.Name = iGoodsObj.getString("Name");
                                    iGoods.Price = iGoodsObj.getDouble("Price");
                                    iGoods.MainImage = iGoodsObj.getString("MainImage");
                                    iGoods.Pm_XiaJia = iGoodsObj.getInt("Pm_XiaJia");
                                    mGoodsList.add(iGoods);
                                }
                                mGoodsRecyclerAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(GoodsOperateActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /***
     * 删除所选商品
     * @param vGoodsIds
     */
    public void delGoods_P(String vGoodsIds){
        // Called only from the confirm action of the delete dialog. The ids are those checked at
        // the moment confirm is pressed.
        Map<String,String> iUrlMap = new HashMap<>();
        iUrlMap.put("c","Index");
        iUrlMap.put("a","delGoods_P");
        String iUrl = MyComonFunction.getUrl(iUrlMap);

        Map<String, String> iParamsMap = new HashMap<>();
        iParamsMap.put("GoodsCategoryId", ""+mGoodsCategory.GoodsCategoryId);
        iParamsMap.put("GoodsIds", vGoodsIds);

        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iUrl, MyComonFunction.ToPostMap(iParamsMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();

                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if(iError != 0){
                                Toast.makeText(GoodsOperateActivity.this, iError+iErrorName, Toast.LENGTH_SHORT).show();
                            }else{
                                // Deleted goods disappear because the list is rebuilt from the
                                // server's reply rather than by removing rows locally.
                                mGoodsList.clear();
                                //商品列表
                                JSONArray iGoodsList = response.getJSONArray("GoodsList");
                                for(int i = 0;i < iGoodsList.length(); i++){
                                    JSONObject iGoodsObj = (JSONObject)iGoodsList.get(i);
                                    Goods iGoods = new Goods();
                                    iGoods.GoodsId = iGoodsObj.getInt("GoodsId");
                                    iGoods.Name = iGoodsObj.getString("Name");
                                    iGoods.Price = iGoodsObj.getDouble("Price");
                                    iGoods.MainImage = iGoodsObj.getString("MainImage");
                                    iGoods.Pm_XiaJia = iGoodsObj.getInt("Pm_XiaJia");
                                    mGoodsList.add(iGoods);
                                }
                                mGoodsRecyclerAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(GoodsOperateActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /***
     * 商品排序
     * @param vGoodsIds
     */
    public void updGoodsSort(String vGoodsIds){
        // The request has the same shape as the other batch calls, but vGoodsIds holds every
        // item's id in the current list order, not just the checked ones.
        Map<String,String> iUrlMap = new HashMap<>();
        iUrlMap.put("c","Index");
        iUrlMap.put("a","updGoodsSort");
        String iUrl = MyComonFunction.getUrl(iUrlMap);

        Map<String, String> iParamsMap = new HashMap<>();
        iParamsMap.put("GoodsCategoryId", ""+mGoodsCategory.GoodsCategoryId);
        // The order of the ids in this string is the only order information sent.
        iParamsMap.put("GoodsIds", vGoodsIds);

        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iUrl, MyComonFunction.ToPostMap(iParamsMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();

                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if(iError != 0){
                                Toast.makeText(GoodsOperateActivity.this, iError+iErrorName, Toast.LENGTH_SHORT).show();
                            }else{
                                mGoodsList.clear();
                                //商品列表
                                JSONArray iGoodsList = response.getJSONArray("GoodsList");
                                for(int i = 0;i < iGoodsList.length(); i++){
                                    JSONObject iGoodsObj = (JSONObject)iGoodsList.get(i);
                                    Goods iGoods = new Goods();
                                    iGoods.GoodsId = iGoodsObj.getInt("GoodsId");
                                    iGoods.Name = iGoodsObj.getString("Name");
                                    iGoods.Price = iGoodsObj.getDouble("Price");
                                    iGoods.MainImage = iGoodsObj.getString("MainImage");
                                    iGoods.Pm_XiaJia = iGoodsObj.getInt("Pm_XiaJia");
                                    mGoodsList.add(iGoods);
                                }
                                mGoodsRecyclerAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(GoodsOperateActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /***
     * 设置商品复选框状态
     * @param vCheck
     */
    private void setAllGoodsCheckBoxSelect(boolean vCheck){
        // Sets the flag on every item directly; no per-row listener fires.
        for(int i = 0;i < mGoodsList.size();i++){
            mGoodsList.get(i).Pm_OperateChecked = vCheck;
        }
        mAllCheckBox.setChecked(vCheck);
        // A full refresh makes bindData re-read each item's flag into its row's checkbox.
        mGoodsRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Counts the items whose flag is set. The action buttons use it to refuse to act when the
     * count is zero.
     */
    private int getGoodsCheckCount(){
        int iSelectGoodsCount = 0;
        for(int i = 0;i < mGoodsList.size();i++){
            if(mGoodsList.get(i).Pm_OperateChecked){
                iSelectGoodsCount++;
            }
        }
        return iSelectGoodsCount;
    }

    /**
     * Joins the ids of the checked items in list order, with a comma after each, then drops the
     * last character. For example, checked ids 5 and 9 give "5,9," and then "5,9". With nothing
     * checked the result is an empty string.
     */
    private String getCheckGoodsIds(){
        String iGoodsIds = "";
        for(int i = 0;i < mGoodsList.size();i++){
            if(mGoodsList.get(i).Pm_OperateChecked){
                iGoodsIds += mGoodsList.get(i).GoodsId+",";
            }
        }
        if(iGoodsIds.length() > 0){
            iGoodsIds = iGoodsIds.substring(0,iGoodsIds.length()-1);
        }
        return iGoodsIds;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view. Each action that needs a selection shows the
        // same toast when none is checked.
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.goods_operate_more_btn:
                // Opens the menu. It stays open until the sell-time action, the delete action or
                // the background layer hides it.
                mMenuLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.goods_operate_up_btn:
                // The selection is checked before the dialog is shown, so an empty selection never
                // starts a request.
                if(getGoodsCheckCount() == 0){
                    Toast.makeText(this,"请先选择需要处理的商品",Toast.LENGTH_SHORT).show();
                }else{
                    // The dialog is shown here, and the listener of the request made next
                    // dismisses it.
                    mLoadingDialog.show();
                    String iGoodsIds = getCheckGoodsIds();
                    updGoodsShangJia_P(iGoodsIds);
                }
                break;
            case R.id.goods_operate_down_btn:
                if(getGoodsCheckCount() == 0){
                    Toast.makeText(this,"请先选择需要处理的商品",Toast.LENGTH_SHORT).show();
                }else{
                    mLoadingDialog.show();
                    String iGoodsIds = getCheckGoodsIds();
                    updGoodsXiaJia_P(iGoodsIds);
                }
                break;
            case R.id.goods_operate_sell_time_btn:
                // The menu is hidden even when nothing is checked and the toast is shown instead.
                mMenuLayout.setVisibility(View.GONE);
                if(getGoodsCheckCount() == 0){
                    Toast.makeText(this,"请先选择需要处理的商品",Toast.LENGTH_SHORT).show();
                }else{
                    // Hands the checked ids and the whole category to the sell-time editor. On
                    // return, onResume reloads the list.
                    Intent iIntent = new Intent(this,EditGoodsSellTimeActivity.class);

                    String iGoodsIds = getCheckGoodsIds();
                    iIntent.putExtra("GoodsIds",iGoodsIds);
                    iIntent.putExtra("GoodsCategory",mGoodsCategory);
                    startActivity(iIntent);
                }
                break;
            case R.id.goods_operate_del_btn:
                mMenuLayout.setVisibility(View.GONE);
                if(getGoodsCheckCount() == 0){
                    Toast.makeText(this,"请先选择需要处理的商品",Toast.LENGTH_SHORT).show();
                }else {
                    // Asks for confirmation first. Cancel only hides the prompt; the confirm
                    // action, drawn in the error color, starts the delete.
                    LemonHello.getWarningHello("提示", "删除商品后不可恢复，确定删除？")
                            .addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
                                @Override
                                public void onClick(LemonHelloView lemonHelloView, LemonHelloInfo lemonHelloInfo, LemonHelloAction lemonHelloAction) {
                                    lemonHelloView.hide();
                                }
                            }))
                            .addAction(new LemonHelloAction("确定删除", getResources().getColor(R.color.colorTextError), new LemonHelloActionDelegate() {
                                @Override
                                public void onClick(LemonHelloView lemonHelloView, LemonHelloInfo lemonHelloInfo, LemonHelloAction lemonHelloAction) {
                                    lemonHelloView.hide();
                                    mLoadingDialog.show();
                                    // The ids are read when confirm is pressed, so they reflect
                                    // the checks at that moment.
                                    String iGoodsIds = getCheckGoodsIds();
                                    delGoods_P(iGoodsIds);
                                }
                            }))
                            .show(this);
                }
                break;
            case R.id.bg_layer:
                // Tapping the dimmed layer behind the menu closes it.
                mMenuLayout.setVisibility(View.GONE);

                break;
            case R.id.goods_operate_checkall:
                // The current header state is inverted and applied to every item and to the
                // header box.
                setAllGoodsCheckBoxSelect(!mAllCheckBox.isChecked());
                break;
            case R.id.goods_save_btn:
                // Builds the ids of all items in their current order. For example, after dragging
                // to [B,A,C] with ids 2, 1 and 3, the string is "2,1,3".
                String iGoodsIds = "";
                for(int i = 0;i < mGoodsList.size();i++){
                    iGoodsIds += mGoodsList.get(i).GoodsId+",";
                }
                // Strips the trailing comma. An empty list leaves the string empty, and it is
                // still sent.
                if(iGoodsIds.length() > 0){
                    iGoodsIds = iGoodsIds.substring(0,iGoodsIds.length()-1);
                }
                // The save button has no selection check. The request goes out with the full order
                // whenever the button is pressed.
                mLoadingDialog.show();
                updGoodsSort(iGoodsIds);
                break;
        }
    }

    //滑动与拖拽和长按拖动
    private ItemTouchHelper mItemTouchHelper;

    class ItemClickListener implements View.OnClickListener {
        private int mPosition;
        private GoodsCategory mItem;
        private RecyclerView.ViewHolder mViewHolder;

        public ItemClickListener(int vPosition,GoodsCategory vItem,RecyclerView.ViewHolder vViewHolder) {
            mPosition = vPosition;
            mViewHolder = vViewHolder;
            mItem = vItem;
        }

        @Override
        public void onClick(View v) {
            v.getId();
        }

    }
}
