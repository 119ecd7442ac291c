/*
 * Lists the coupons of the shop whose id is read from stored "seller" data, and opens
 * ShopCouponEditActivity to add or edit one. getCouponList posts a Volley request and, on success,
 * refills mCouponList in place and tells the adapter to redraw. That list is the same object the
 * RecyclerView adapter was given. The load runs once from onCreate, on each pull-to-refresh, and
 * on each resume after the first answer has arrived, which mHadGetData tracks. Each row shows its
 * share of received coupons on an ArcProgress whose centre text is drawn by mOnCenterDraw.
 */
package com.zendatra.shop.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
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
import com.zendatra.shop.R;
import com.zendatra.shop.adapter.BaseRecyclerAdapter;
import com.zendatra.shop.entity.Coupon;
import com.zendatra.shop.holder.RecyclerViewHolder;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;
import com.zendatra.view.roundprogressbar.ArcProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 商店优惠券列表页面
public class ShopCouponActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton mBackBtn;
    private LinearLayout mAddBtn;
    private SwipeRefreshLayout mCouponSwipeRefresh;
    private RecyclerView mCouponRecyclerView;
    private BaseRecyclerAdapter mCouponRecyclerAdapter;

    private LinearLayout mEditBtn;
    private LoadingDialog mLoadingDialog;// 加载中
    private List<Coupon> mCouponList;
    private int mShopId;

    /**
     * Draws two lines inside each ring: "已抢" 20 px above the middle and the percent text 20 px
     * below it. Subtracting half of (descent + ascent), a negative sum, moves each baseline down
     * so the glyphs are vertically centred on their offset. Taking half the measured width off
     * centerX centres each line horizontally; for example, progress 37 draws "37%".
     */
    private ArcProgress.OnCenterDraw mOnCenterDraw = new ArcProgress.OnCenterDraw() {
        @Override
        public void draw(Canvas canvas, RectF arcBounds, float centerX, float centerY, float strokeWidth, int progress) {
            Paint iPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            iPaint.setStrokeWidth(35);
            iPaint.setTextSize(35);
            iPaint.setColor(getResources().getColor(R.color.colorWhite));
            String ProgressText = String.valueOf(progress + "%");
            String ProgressTipText = "已抢";
            float ProgressTextX = centerX - iPaint.measureText(ProgressText) / 2;
            float ProgressTextY = centerY - (iPaint.descent() + iPaint.ascent()) / 2 + 20;
            float ProgressTipX = centerX - iPaint.measureText(ProgressTipText) / 2;
            float ProgressTipY = centerY - (iPaint.descent() + iPaint.ascent()) / 2 - 20;
            canvas.drawText(ProgressTipText, ProgressTipX, ProgressTipY, iPaint);  // 设置中央文字
            canvas.drawText(ProgressText, ProgressTextX, ProgressTextY, iPaint);  // 设置中央文字
        }
    };

    /**
     * Set by the first answer of any kind, a failed request included. onResume reloads only after
     * that, so the first resume does not repeat the request made in onCreate.
     */
    private boolean mHadGetData = false;

    @Override
    public void onResume() {
        super.onResume();
        if(mHadGetData) {
            // Coming back from ShopCouponEditActivity resumes this page and so reloads the list
            // behind the loading dialog.
            mLoadingDialog.show();
            getCouponList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_coupon);
        // Order matters here. initPageData creates mCouponList before initView hands it to the
        // adapter, and initView creates mLoadingDialog before initData shows it.
        initPageData();
        initView();
        initEvent();
        initData();
    }
    private void initPageData(){
        mCouponList = new ArrayList<>();
        // The cast unboxes the stored value, so it must be an Integer; null or another type throws
        // during onCreate.
        mShopId = (int)MyComonFunction.readObject(this,"seller","ShopId");
    }
    private void initData(){
        mLoadingDialog.show();
        getCouponList();
    }
    private void initView(){
        mLoadingDialog = new LoadingDialog(this);
        mBackBtn = (ImageButton)findViewById(R.id.back_btn);
        mAddBtn = (LinearLayout)findViewById(R.id.coupon_add_btn);
        mEditBtn = (LinearLayout)findViewById(R.id.coupon_edit_btn);
        mCouponSwipeRefresh = (SwipeRefreshLayout)findViewById(R.id.coupon_swipeRefresh);
        mCouponSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mCouponRecyclerView = (RecyclerView)findViewById(R.id.coupon_list);
        // Receives mCouponList itself, and getCouponList later changes that same object in place
        // rather than assigning a new list.
        mCouponRecyclerAdapter = new BaseRecyclerAdapter<Coupon>(this,mCouponList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.list_coupon; // 布局
            }
            @Override
            public void bindData(RecyclerViewHolder holder, final int position, Coupon item) {
                // A new listener per bind captures this row's position and holder, so a recycled
                // holder's buttons act on the coupon last bound to it.
                ItemClickListener iItemClickListener = new ItemClickListener(position,holder);
                RelativeLayout iGetDetailBtn = (RelativeLayout) holder.getView(R.id.coupon_getdetail_btn);
                ImageView iDetailIconView = holder.getImageView(R.id.coupon_detail_icon);
                // 添加图标
                iDetailIconView.setImageResource(R.drawable.aph);
                iGetDetailBtn.setOnClickListener(iItemClickListener);
                Button iEditBtn = holder.getButton(R.id.coupon_edit_btn);
                iEditBtn.setOnClickListener(iItemClickListener);
                ArcProgress progressBarView = (ArcProgress) holder.getView(R.id.coupon_progress);
                progressBarView.setOnCenterDraw(mOnCenterDraw);
                // Float division, then truncation: 3 received of 8 published gives 37.5, drawn as
                // 37. A coupon without a published count (unlimited) shows 0.
                int iReceiverPercent = item.PublishCount == 0 ? 0 : (int)((float)(item.ReceiverCount) / (float)(item.PublishCount) * 100);
                progressBarView.setMax(100);//设置进度最大值
                progressBarView.setProgress(iReceiverPercent);//设置进度
                final TextView iCouponPriceText = holder.getTextView(R.id.coupon_couponprice);
                final TextView iOrderMinPriceText = holder.getTextView(R.id.coupon_orderminprice);

                // Pm_Limit 1 marks the coupon as issued without limit in its title; any other
                // value shows PublishCount, for example "(发放8张)".
                if(item.Pm_Limit == 1) {
                    holder.setText(R.id.coupon_coupontypename,item.Name+"(无限发放)");
                }else {
                    holder.setText(R.id.coupon_coupontypename,item.Name+"(发放" + item.PublishCount + "张)");
                }

                String iDescribeStr = "";
                // The description starts with the issue period, StartTime~EndTime, on its own
                // line.
                iDescribeStr += "发放时间："+item.StartTime+"~"+item.EndTime+"\n";
                iDescribeStr += item.Describe;
                holder.setText(R.id.coupon_coupontypeexp,iDescribeStr);
                iCouponPriceText.setText("￥"+item.Price);
                iOrderMinPriceText.setText("满"+item.MinPrice+"可用");
                holder.setText(R.id.coupon_getcount_text,"已被领"+item.ReceiverCount+"张");


            }
        };
        mCouponRecyclerView.setAdapter(mCouponRecyclerAdapter);
        mCouponRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

    }
    private void initEvent(){
        mBackBtn.setOnClickListener(this);
        mAddBtn.setOnClickListener(this);
        mEditBtn.setOnClickListener(this);
        mCouponSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the spinner at once; this reload runs without the loading dialog, and
                // onResponse also stops the spinner.
                mCouponSwipeRefresh.setRefreshing(false);
                getCouponList();
            }
        });
    }
    /**
     * Builds the request URL from controller "Index", action "getCouponList" and the ShopId. It
     * then posts the request with no body through the app-wide Volley queue.
     */
    public void getCouponList(){
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c","Index");
        iUrlMap.put("a","getCouponList");
        iUrlMap.put("ShopId",""+mShopId);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("LOG-HJK",iGetListUrl);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Any answer, even one carrying an error code, marks data as received and ends
                // both the loading dialog and the refresh spinner.
                mHadGetData = true;
                if(mLoadingDialog!=null) mLoadingDialog.dismiss();
                if(mCouponSwipeRefresh!=null) mCouponSwipeRefresh.setRefreshing(false);
                try {
                    // The "error" field is read as a string and parsed. A nonzero code shows that
                    // code followed by errorname and returns, keeping the rows already shown.
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");
                    if(iError != 0) {
                        Toast.makeText(ShopCouponActivity.this,iError+iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Empties the list in place so the adapter's list object stays the same; an
                    // empty CouponList then leaves the page with no rows.
                    mCouponList.removeAll(mCouponList);
                    JSONArray iCouponList = response.getJSONArray("CouponList");
                    for (int i = 0; i < iCouponList.length(); i++) {
                        // Every field read below is required: a missing key throws JSONException,
                        // and notifyDataSetChanged is then skipped.
                        JSONObject iCouponObj = (JSONObject) iCouponList.get(i);
                        Coupon iCoupon = new Coupon();
                        iCoupon.CouponId = iCouponObj.getInt("CouponId");
                        iCoupon.ShopId = iCouponObj.getInt("ShopId");
                        iCoupon.Name = iCouponObj.getString("Name");
                        iCoupon.Price = iCouponObj.getDouble("Price");
                        iCoupon.MinPrice = iCouponObj.getDouble("MinPrice");
                        iCoupon.Pm_Limit = iCouponObj.getInt("Pm_Limit");
                        iCoupon.PublishCount = iCouponObj.getInt("PublishCount");
                        iCoupon.ReceiverCount = iCouponObj.getInt("ReceiverCount");
                        iCoupon.UseCount = iCouponObj.getInt("UseCount");
                        iCoupon.Describe = iCouponObj.getString("Describe");
                        iCoupon.StartTime = iCouponObj.getString("StartTime");
                        iCoupon.EndTime = iCouponObj.getString("EndTime");
                        iCoupon.Pm_UseTime = iCouponObj.getInt("Pm_UseTime");
                        iCoupon.UseDay = iCouponObj.getInt("UseDay");
                        mCouponList.add(iCoupon);
                    }
                    mCouponRecyclerAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure also sets mHadGetData so later resumes reload. The spinner
                // needs no reset here because onRefresh already cleared it.
                mHadGetData = true;
                if(mLoadingDialog!=null) mLoadingDialog.dismiss();
                Toast.makeText(ShopCouponActivity.this,error.getMessage(), Toast.LENGTH_SHORT).show();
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
            case R.id.coupon_add_btn:
                Intent iIntent = new Intent(ShopCouponActivity.this, ShopCouponEditActivity.class);
                // The add button opens the editor with CouponId 0, while a row's edit button
                // passes that coupon's own id.
                iIntent.putExtra("CouponId",0);
                startActivity(iIntent);
                break;
            case R.id.coupon_edit_btn:
                break;

            default:

                break;
        }
    }

    /**
     * Handles the two buttons of one row, using the position and holder captured when the row was
     * bound.
     */
    class ItemClickListener implements View.OnClickListener {
        private int mPosition;
        private RecyclerViewHolder mHolder;

        /**
         * 构造方法
         *
         * @param vPosition  位置
         * @param vHolder 持有类
         */
        public ItemClickListener(int vPosition, RecyclerViewHolder vHolder) {
            mPosition = vPosition;
            mHolder = vHolder;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.coupon_getdetail_btn:
                    // Toggles the row's detail panel: VISIBLE becomes GONE, and GONE or INVISIBLE
                    // becomes VISIBLE.
                    LinearLayout iDetailLayout = (LinearLayout)mHolder.getView(R.id.coupon_detail_layout);
                    if(iDetailLayout.getVisibility() == View.VISIBLE){
                        iDetailLayout.setVisibility(View.GONE);
                    }else{
                        iDetailLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.coupon_edit_btn:
                    Intent iIntent = new Intent(ShopCouponActivity.this, ShopCouponEditActivity.class);
                    // Looks up the id in mCouponList by the captured position at click time, not
                    // at bind time.
                    iIntent.putExtra("CouponId",mCouponList.get(mPosition).CouponId);
                    startActivity(iIntent);
                    break;
                default:
                    break;
            }


        }
    }

}
