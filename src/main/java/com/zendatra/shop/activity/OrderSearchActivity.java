/*
 * Shows the shop's orders that match a search text in a paged, pull-to-refresh list, and lets the
 * seller act on each order. A search, a pull-down refresh or a broadcast sets mPageNo to 0.
 * getOrderList then fetches a page with Volley, parses it into Order objects in mOrderList and
 * redraws the RecyclerView; a load-more pull appends the next page. The order action buttons in a
 * row go through ItemClickListener. It confirms the action and posts it for the order id, then
 * either drops the row and renumbers the rest, or reloads that one order through getOrderDetail. A
 * broadcast receiver and a one-second redraw loop are set up during onCreate and stopped in
 * onDestroy.
 */
package com.zendatra.shop.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.shop.R;
import com.zendatra.shop.adapter.BaseRecyclerAdapter;
import com.zendatra.shop.entity.Order;
import com.zendatra.shop.entity.OrderGoods;
import com.zendatra.shop.entity.Rider;
import com.zendatra.shop.entity.User;
import com.zendatra.shop.holder.RecyclerViewHolder;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.ClearEditText;
import com.zendatra.shop.plugin.LoadingDialog;
import com.zendatra.shop.plugin.NormalPostRequest;
import com.zendatra.shop.window.PhoneWindow;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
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

/**
 * Shared state for the adapter, the loaders and the click handlers: mOrderList is the one backing
 * list, mPageNo is the next page to ask for and mSearchValue is the last search text. Volley
 * delivers its listeners on the main thread and both handlers are created there, so these fields
 * are read and written from one thread.
 */
public class OrderSearchActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton mBackBtn;

    /**
     * A pull on the header reloads from the first page and a pull on the footer appends the next
     * page. The footer spinner is closed by getOrderList's listeners, not by the refresh
     * callbacks.
     */
    private TwinklingRefreshLayout mOrderSwipeRefresh;
    private RecyclerView mOrderRecyclerView;
    private BaseRecyclerAdapter mOrderRecyclerAdapter;
    /**
     * Backing list of the adapter. It is created once in initDatas and afterwards only cleared,
     * added to, set or removed in place, so the adapter built in initView keeps seeing the same
     * object. Row positions and ItemClickListener.mPosition index into it directly.
     */
    private List<Order> mOrderList;
    /**
     * Shown by the search button and by each confirmed action, then dismissed by whichever Volley
     * listener answers that request.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Empty-result view, added once to mListLayout in initView. getOrderList and the row-removing
     * actions switch its visibility rather than adding or removing it.
     */
    private View mNullView;
    private LinearLayout mListLayout;
    /**
     * Read once from stored seller data in initDatas and sent with each list request.
     */
    private int mShopId = 0;
    /**
     * Zero-based page that the next getOrderList call asks for. Callers set it to 0 before a fresh
     * load. getOrderList increments it only after a page has been parsed, so a failed or empty
     * load-more asks for the same page again next time.
     */
    private int mPageNo = 0;
    /**
     * Page size. It is sent to the server and also used to number rows across pages in
     * getOrderList.
     */
    private int mPageCount = 10;
    private int mPageNum = 0;

    private Button mSearchBtn;
    private ClearEditText mSearchEdit;
    /**
     * Last non-empty text from the search box. Only the search button assigns it; refresh,
     * load-more and broadcast reloads reuse it.
     */
    private String mSearchValue;

    /**
     * One window for calling the customer and one for calling the rider. Each is created once in
     * initView and refilled with a new name and phone before each show.
     */
    private PhoneWindow mUserCallPhoneWindow, mRiderCallPhoneWindow;

    @Override
    protected void onDestroy() {
        // Undoes the two things onCreate starts. unregisterReceiver pairs with registerReceiver,
        // and clearing the handler stops the redraw loop, which would otherwise keep re-posting
        // itself and touching the adapter after the activity is gone.
        super.onDestroy();
        unregisterReceiver(this.mReceiver);
        // A null token removes every pending message and callback on mHandle, including the
        // delayed message that drives the redraw loop.
        mHandle.removeCallbacksAndMessages(null);
    }

    /**
     * Handles "com.zendatra.shop.home" broadcasts, but only those with updType 2. With an OrderId
     * extra, that single order is reloaded in place and located by id, since its position is not
     * known. Without one, the list is requested again from the first page. The intent must
     * carry extras, because getExtras returns null otherwise.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle iBundle = intent.getExtras();
            int iUpdType = iBundle.getInt("updType");
            if (iUpdType == 2) {
                int iOrderId = iBundle.getInt("OrderId", -1);
                if (iOrderId != -1) {
                    getOrderDetail(-1, iOrderId);
                } else {
                    mPageNo = 0;
                    getOrderList();
                }
            }
        }
    };

    /**
     * Redraws every row once a second and then re-posts itself. This keeps the live prep timer
     * counting, since that timer is computed from the current clock at bind time. The loop is
     * started from initEvent and ended in onDestroy.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mOrderRecyclerAdapter.notifyDataSetChanged();
            mHandle.sendEmptyMessageDelayed(0, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup order matters. initView builds the adapter over mOrderList, so initDatas must
        // create the list first. initEvent attaches listeners to views found in initView and
        // starts the redraw loop, which calls the adapter.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_order_search);
        this.initDatas();
        this.initView();
        this.initEvent();
        // The receiver listens for the one action added here. It stays registered until onDestroy.
        IntentFilter iIntentFilter = new IntentFilter();
        iIntentFilter.addAction("com.zendatra.shop.home");
        registerReceiver(this.mReceiver, iIntentFilter);
    }

    private void initDatas() {
        mOrderList = new ArrayList<>();
        // Precondition: an Integer must be stored under seller / ShopId. The cast and
        // auto-unboxing fail with ClassCastException for another type, or NullPointerException if
        // readObject returns null.
        mShopId = (Integer) MyComonFunction.readObject(this, "seller", "ShopId");
    }

    private void initView() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        // The empty view is built with a fixed message, and below it is added to mListLayout once.
        // After that, only its visibility changes.
        mNullView = MyComonFunction.getNullView(this, "没有搜索到任何订单");
        mBackBtn = (ImageButton) this.findViewById(R.id.back_btn);
        mSearchBtn = (Button) this.findViewById(R.id.goods_search_btn);
        mSearchEdit = (ClearEditText) this.findViewById(R.id.search_text);
        mUserCallPhoneWindow = new PhoneWindow();
        mRiderCallPhoneWindow = new PhoneWindow();
        mLoadingDialog = new LoadingDialog(this);

        // The refresh layout gets a SinaRefreshView header; its refresh and load-more callbacks
        // are wired in initEvent.
        mOrderSwipeRefresh = (TwinklingRefreshLayout) this.findViewById(R.id.order_swipeRefresh);
        SinaRefreshView iSinaRefreshView = new SinaRefreshView(this);
        mOrderSwipeRefresh.setHeaderView(iSinaRefreshView);

        mListLayout = (LinearLayout) this.findViewById(R.id.order_layout);
        mListLayout.addView(mNullView);

        // Rows stack vertically through the LinearLayoutManager set after the adapter, and each
        // row inflates item_order.
        mOrderRecyclerView = (RecyclerView) this.findViewById(R.id.deal_item_list);
        mOrderRecyclerAdapter = new BaseRecyclerAdapter<Order>(this, mOrderList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_order;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, Order item) {
                // A new listener is built on each bind. It captures this position and holder and
                // reads the order id at this position, so mOrderList must already hold the item
                // when the row is bound.
                final ItemClickListener iItemClickListener = new ItemClickListener(position, holder);
                LinearLayout iOrderNewLayout = (LinearLayout) holder.getView(R.id.order_new_layout);
                iOrderNewLayout.setVisibility(View.GONE);

                LinearLayout iOrderCuiLayout = (LinearLayout) holder.getView(R.id.order_cui_layout);
                iOrderCuiLayout.setVisibility(View.GONE);

                LinearLayout iOrderPeiSongLayout = (LinearLayout) holder.getView(R.id.order_pei_song_layout);
                iOrderPeiSongLayout.setVisibility(View.GONE);

                LinearLayout iOrderTuiKuanLayout = (LinearLayout) holder.getView(R.id.order_tui_kuan_layout);
                iOrderTuiKuanLayout.setVisibility(View.GONE);

                LinearLayout iBeiCanLayout = (LinearLayout) holder.getView(R.id.bei_can_layout);
                iBeiCanLayout.setVisibility(View.GONE);

                LinearLayout iRiderLayout = (LinearLayout) holder.getView(R.id.qi_shou_layout);
                // The rider name is set on each bind, even when the rider section stays hidden.
                // Both loaders always give an order a Rider object, even when the JSON has no
                // rider, so RiderObj is not null here.
                holder.setText(R.id.qi_shou_rider, "骑手：" + item.RiderObj.Name);
                String iRiderTip = "";
                // Picks the rider status line from Status. Statuses 3 to 6 prefix the matching
                // time string, for example Status 4 shows RiderShopTime. Any status outside 2 to 6
                // leaves the line empty.
                switch (item.Status) {
                    case 2:
                        iRiderTip = "骑手未接单";
                        break;
                    case 3:
                        iRiderTip = item.RiderReceiveTime + "  骑手已接单";
                        break;
                    case 4:
                        iRiderTip = item.RiderShopTime + "  骑手已到店，等待取餐";
                        break;
                    case 5:
                        iRiderTip = item.RiderGoodsTime + "  骑手已取餐，正在配送";
                        break;
                    case 6:
                        iRiderTip = item.OrderFinishTime + "  用户已收餐";
                        break;
                }
                holder.setText(R.id.qi_shou_status, iRiderTip);
                ImageButton iRiderPhoneBtn = holder.getImageButton(R.id.rider_phone_btn);
                // Each clickable view gets the listener from this bind, which replaces the one
                // left by the holder's earlier binding.
                iRiderPhoneBtn.setOnClickListener(null);
                iRiderPhoneBtn.setOnClickListener(iItemClickListener);

                ImageButton iRiderAddressBtn = holder.getImageButton(R.id.rider_address_btn);
                iRiderAddressBtn.setOnClickListener(null);
                iRiderAddressBtn.setOnClickListener(iItemClickListener);
                // The rider section is hidden after its buttons are wired. The status chain below
                // shows it again for statuses 2 to 6 when the order is not delivered by the shop.
                iRiderLayout.setVisibility(View.GONE);

                LinearLayout iCommentRiderLayout = (LinearLayout) holder.getView(R.id.comment_rider_layout);
                iCommentRiderLayout.setVisibility(View.GONE);

                TextView iStatusTip = holder.getTextView(R.id.order_status_tip);
                iStatusTip.setVisibility(View.GONE);

                LinearLayout iShopPeiSongFinishLayout = (LinearLayout) holder.getView(R.id.shop_order_finish_layout);
                iShopPeiSongFinishLayout.setVisibility(View.GONE);

                LinearLayout iOrderFinishLayout = (LinearLayout) holder.getView(R.id.order_finish_layout);
                iOrderFinishLayout.setVisibility(View.GONE);

                LinearLayout iBeiCanIngLayout = (LinearLayout) holder.getView(R.id.bei_can_ing_layout);
                iBeiCanIngLayout.setVisibility(View.GONE);

                // A ShopBuyCount of 1 shows the first-time-customer label; any other value shows
                // the count, for example 4 shows the purchase text with 4.
                TextView iShopBuyCountText = holder.getTextView(R.id.user_buy_count);
                if (item.ShopBuyCount == 1) {
                    iShopBuyCountText.setText("门店新客");
                } else {
                    iShopBuyCountText.setText("在店购买" + item.ShopBuyCount + "次");
                }

                iStatusTip.setVisibility(View.VISIBLE);
                TextView iBeiCanTimeText = holder.getTextView(R.id.bei_can_time);
                TextView iBeiCanStatusText = holder.getTextView(R.id.bei_can_status);
                // Default prep labels for an order still being prepared. They are overwritten when
                // Status is 1 or at least 2, and the status text colour is reset on each bind for
                // the same recycling reason.
                String iBeiCanTip = "备餐状态";
                String iBeiCanStatus = "正在备餐中";
                iBeiCanStatusText.setTextColor(getResources().getColor(R.color.colorPrimary));
                if (item.Status == 1) {
                    iBeiCanStatus = "订单已取消";
                    iBeiCanStatusText.setTextColor(getResources().getColor(R.color.colorTextLight));
                }
                // From Status 2 up, prep is shown as finished, with the time taken from PayTime to
                // BeiCanTime. This check runs after the Status 1 one, and the two cannot both
                // match.
                if (item.Status >= 2) {
                    iBeiCanTip = "备餐时长：" + getTimeExpend(item.PayTime, item.BeiCanTime);
                    iBeiCanStatus = "已完成";
                    iBeiCanStatusText.setTextColor(getResources().getColor(R.color.colorTextLight));
                }
                iBeiCanTimeText.setText(iBeiCanTip);
                iBeiCanStatusText.setText(iBeiCanStatus);

                // While Pm_BeiCan is 0, the live timer runs from PayTime to the current time in
                // seconds. For example, PayTime 1000 and a clock of 4725 give 3725 seconds, shown
                // as 01:02:05. The one-second redraw loop rebinds the row, so the timer advances.
                if (item.Pm_BeiCan == 0) {
                    holder.setText(R.id.bei_can_ing_time, "备餐时长：" + getTimeExpend(item.PayTime, System.currentTimeMillis() / 1000));
                    holder.setText(R.id.bei_can_tip, "请据出餐情况，建议" + item.PeiSongTime + "前出餐");
                    iBeiCanIngLayout.setVisibility(View.VISIBLE);
                    Button iFinishBeiCanBtn = (Button) iBeiCanIngLayout.findViewById(R.id.finish_bei_can_btn);
                    // The finish-prep button sits inside the live-prep section, so it can only be
                    // reached while that section is visible.
                    iFinishBeiCanBtn.setOnClickListener(iItemClickListener);
                } else {
                    iBeiCanLayout.setVisibility(View.VISIBLE);
                }

                // Each if matches one Status value, so at most one runs. For statuses 2 and 6,
                // PeiSongType 1 chooses the shop-delivery sections over the rider section. For
                // example, Status 5 shows the rider section and the finish section with the
                // picked-up tip.
                if (item.Status == 1) {
                    iOrderPeiSongLayout.setVisibility(View.VISIBLE);
                    iStatusTip.setText("商家已接单");
                }
                if (item.Status == 2) {
                    if (item.PeiSongType == 1) {
                        iStatusTip.setText("商家配送中");
                        iOrderFinishLayout.setVisibility(View.VISIBLE);
                    } else {
                        iRiderLayout.setVisibility(View.VISIBLE);
                        iStatusTip.setText("等待骑手接单");
                    }
                }
                if (item.Status == 3) {
                    iRiderLayout.setVisibility(View.VISIBLE);
                    iStatusTip.setText("等待骑手接单");
                }
                if (item.Status == 4) {
                    iRiderLayout.setVisibility(View.VISIBLE);
                    iStatusTip.setText("骑手已到店");
                }
                if (item.Status == 5) {
                    iRiderLayout.setVisibility(View.VISIBLE);
                    iOrderFinishLayout.setVisibility(View.VISIBLE);
                    iStatusTip.setText("骑手已取餐");
                }
                if (item.Status == 6) {
                    iCommentRiderLayout.setVisibility(View.VISIBLE);
                    if (item.PeiSongType == 1) {
                        iShopPeiSongFinishLayout.setVisibility(View.VISIBLE);
                    } else {
                        iRiderLayout.setVisibility(View.VISIBLE);
                    }
                    iStatusTip.setText("用户已取单");
                }

                // Index is 1-based and set by the loaders and by dataChangeOrderList, so the
                // number shown matches the row's place in the list.
                holder.setText(R.id.item_index, "" + item.Index);
                holder.setText(R.id.user_name, item.UserName);
                // The address line joins the address, the door number in brackets, and Distance
                // divided by 1000 with a km suffix.
                holder.setText(R.id.address_text, item.AddressStr + "（" + item.DoorNumber + "）" + "| " + (item.Distance / 1000) + "km");
                holder.setText(R.id.order_time, "下单时间：" + item.PayTimeTip);
                holder.setText(R.id.order_no, "订单编号：" + item.OrderNo);
                holder.setText(R.id.goods_price, "￥" + item.OPrice);
                holder.setText(R.id.platform_price, "-￥" + "0.0");
                holder.setText(R.id.custom_price, "￥" + item.FianlPrice);
                holder.setText(R.id.order_price, "￥" + item.Price);
                holder.setText(R.id.lunch_price, "￥" + item.LunchPrice);
                // The three discounts are added and shown as one negative amount; for example, a
                // coupon of 3, a ManJian of 5 and a ShouPrice of 1 show as a single deduction of
                // 9.
                holder.setText(R.id.coupon_price, "-￥" + (item.CouponPrice + item.ManJianPrice + item.ShouPrice) + "");

                LinearLayout iGoodsLayout = (LinearLayout) holder.getView(R.id.goods_layout);
                // A recycled holder still holds the goods rows of its earlier order, so they are
                // removed before one row per OrderGoods is added.
                iGoodsLayout.removeAllViews();
                List<OrderGoods> iGoodsList = item.GoodsList;
                for (int i = 0; i < iGoodsList.size(); i++) {
                    OrderGoods iOrderGoods = iGoodsList.get(i);
                    // Inflated with no parent, so the goods row gets its layout params when
                    // addView attaches it to iGoodsLayout.
                    View iGoodsView = LayoutInflater.from(OrderSearchActivity.this).inflate(R.layout.item_order_goods, null);
                    TextView iGoodsNameText = (TextView) iGoodsView.findViewById(R.id.goods_name);
                    iGoodsNameText.setText(iOrderGoods.GoodsName);

                    TextView iBuyCountText = (TextView) iGoodsView.findViewById(R.id.buy_count);
                    iBuyCountText.setText("x" + iOrderGoods.BuyCount);

                    TextView iGoodsPriceText = (TextView) iGoodsView.findViewById(R.id.goods_price);
                    iGoodsPriceText.setText("￥" + iOrderGoods.Price);

                    iGoodsLayout.addView(iGoodsView);
                }

                // An empty YuPeiSongTime means delivery as soon as possible, shown with
                // PeiSongTime; otherwise the booked YuPeiSongTime is shown. Both loaders fill the
                // field with getString, so it is not null here.
                if (item.YuPeiSongTime.equals("")) {
                    holder.setText(R.id.yu_pei_song_time, "立即送达(" + item.PeiSongTime + "送达)");
                } else {
                    holder.setText(R.id.yu_pei_song_time, "预订送达(" + item.YuPeiSongTime + "送达)");
                }

                ImageButton iAddressBtn = holder.getImageButton(R.id.address_btn);
                iAddressBtn.setOnClickListener(null);
                iAddressBtn.setOnClickListener(iItemClickListener);

                ImageButton iPhoneBtn = holder.getImageButton(R.id.phone);
                iPhoneBtn.setOnClickListener(null);
                iPhoneBtn.setOnClickListener(iItemClickListener);

                LinearLayout iOpenBtn = (LinearLayout) holder.getView(R.id.goods_open_btn);
                iOpenBtn.setOnClickListener(null);
                iOpenBtn.setOnClickListener(iItemClickListener);

                Button iCancelBtn = holder.getButton(R.id.cancel_btn);
                iCancelBtn.setOnClickListener(null);
                iCancelBtn.setOnClickListener(iItemClickListener);

                Button iReceiveBtn = holder.getButton(R.id.receive_btn);
                iReceiveBtn.setOnClickListener(null);
                iReceiveBtn.setOnClickListener(iItemClickListener);

                Button iCuiDanBtn = holder.getButton(R.id.sure_cui_dan_btn);
                iCuiDanBtn.setOnClickListener(null);
                iCuiDanBtn.setOnClickListener(iItemClickListener);

                Button iPeiSongBtn = holder.getButton(R.id.sure_pei_song_btn);
                iPeiSongBtn.setOnClickListener(null);
                iPeiSongBtn.setOnClickListener(iItemClickListener);

                Button iCancelTuiKuanBtn = holder.getButton(R.id.cancel_tui_kuan_btn);
                iCancelTuiKuanBtn.setOnClickListener(null);
                iCancelTuiKuanBtn.setOnClickListener(iItemClickListener);

                Button iSureTuiKuanBtn = holder.getButton(R.id.sure_tui_kuan_btn);
                iSureTuiKuanBtn.setOnClickListener(null);
                iSureTuiKuanBtn.setOnClickListener(iItemClickListener);

                Button iSureFinishBtn = holder.getButton(R.id.sure_finish_btn);
                // Wires the finish button that the status chain shows for a shop delivery in
                // Status 2 or a rider pickup in Status 5.
                iSureFinishBtn.setOnClickListener(iItemClickListener);
            }
        };
        mOrderRecyclerView.setAdapter(mOrderRecyclerAdapter);
        mOrderRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        // Both refresh callbacks wait 2000 ms before loading. Refresh starts again from page 0;
        // load-more keeps mPageNo, so it asks for the page after the last one parsed.
        mOrderSwipeRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The header closes before the request is sent. The footer is not closed
                        // here: getOrderList calls finishLoadmore when its reply or error arrives.
                        refreshLayout.finishRefreshing();
                        mPageNo = 0;
                        getOrderList();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getOrderList();
                    }
                }, 2000);
            }
        });

        // Starts the redraw loop that mHandle keeps alive by re-posting itself, so the live prep
        // timers start ticking about one second after creation.
        this.mHandle.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Formats a span of seconds as HH:MM:SS, zero-padding each part below 10. Hours are not
     * wrapped at 24, so 90000 seconds gives 25:00:00.
     */
    private String getTimeExpend(long startTime, long endTime) {
        long iTime = endTime - startTime;
        long iHours = iTime / (60 * 60);
        // Minutes are what is left after whole hours, divided by 60. For 3725: hours 1, then (3725
        // - 3600) / 60 = 2, and the seconds are 3725 % 60 = 5.
        long iMinutes = (iTime - iHours * 60 * 60) / 60;
        long iSeconds = iTime % 60;

        String iHourStr = iHours < 10 ? "0" + iHours : iHours + "";
        String iMinuteStr = iMinutes < 10 ? "0" + iMinutes : iMinutes + "";
        String iSecondStr = iSeconds < 10 ? "0" + iSeconds : iSeconds + "";

        return iHourStr + ":" + iMinuteStr + ":" + iSecondStr;
    }

    /**
     * Posts the start-delivery action for one order. On success the row is not removed but
     * reloaded in place through getOrderDetail, because the order stays in the list with a new
     * status. vPosition is the index found when the dialog was confirmed.
     */
    private void startPeiSong(final int vPosition, final int vOrderId) {
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "startPeiSong");

        Map<String, String> iParamsMap = new HashMap<>();
        iParamsMap.put("OrderId", vOrderId + "");

        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("HJK-LOG", iGetListUrl);
        // NormalPostRequest sends the parameter map as the POST body, built by ToPostMap. The URL
        // from getUrl names the action.
        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iGetListUrl, MyComonFunction.ToPostMap(iParamsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The loading dialog opened by the confirm button is closed first, before any
                // early return or parse error.
                OrderSearchActivity.this.mLoadingDialog.dismiss();
                try {
                    // The server's error field arrives as a string and is parsed to an int; a
                    // non-zero code is shown in a toast together with errorname, and the list is
                    // left unchanged.
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");

                    if (iError != 0) {
                        Toast.makeText(OrderSearchActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Passes the same position and id on, so getOrderDetail replaces that entry
                    // without searching the list again.
                    getOrderDetail(vPosition, vOrderId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                OrderSearchActivity.this.mLoadingDialog.dismiss();
                Toast.makeText(OrderSearchActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Volley runs the request on its own threads and calls one of the two listeners above back
        // on the main thread.
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * A removal shifts every later row. This renumbers Index from 1, as a load does, and rebinds
     * all rows, so each ItemClickListener picks up its new position.
     */
    private void dataChangeOrderList() {
        for (int i = 0; i < mOrderList.size(); i++) {
            mOrderList.get(i).Index = i + 1;
        }
        mOrderRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the handled-reminder action for one order. On success, the entry at vPosition is
     * removed and the remaining rows renumbered. vPosition comes from getOrderIndex at confirm
     * time, and the removal relies on it still pointing at this order.
     */
    private void sureCuiDan(final int vPosition, final int vOrderId) {
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "sureCuiDan");

        Map<String, String> iParamsMap = new HashMap<>();
        iParamsMap.put("OrderId", vOrderId + "");

        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("HJK-LOG", iGetListUrl);
        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iGetListUrl, MyComonFunction.ToPostMap(iParamsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                OrderSearchActivity.this.mLoadingDialog.dismiss();
                try {
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");

                    if (iError != 0) {
                        Toast.makeText(OrderSearchActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Removing by int index shifts every later entry down by one;
                    // dataChangeOrderList then renumbers them and rebinds the rows so their
                    // listeners get new positions.
                    mOrderList.remove(vPosition);
                    dataChangeOrderList();
                    // After the last matching order is removed, the empty view is shown again.
                    if (mOrderList.size() == 0) {
                        mNullView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                OrderSearchActivity.this.mLoadingDialog.dismiss();
                Toast.makeText(OrderSearchActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * Posts the order-complete action. As with the other removing actions, on success the row at
     * vPosition is dropped, later rows renumbered, and the empty view shown if nothing is left.
     */
    private void sureOrder(final int vPosition, final int vOrderId) {
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "sureOrder");

        Map<String, String> iParamsMap = new HashMap<>();
        iParamsMap.put("OrderId", vOrderId + "");

        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("HJK-LOG", iGetListUrl);
        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iGetListUrl, MyComonFunction.ToPostMap(iParamsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                OrderSearchActivity.this.mLoadingDialog.dismiss();
                try {
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");

                    if (iError != 0) {
                        Toast.makeText(OrderSearchActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    mOrderList.remove(vPosition);
                    dataChangeOrderList();
                    if (mOrderList.size() == 0) {
                        mNullView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                OrderSearchActivity.this.mLoadingDialog.dismiss();
                Toast.makeText(OrderSearchActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * Posts the finish-prep action. On success, the order is reloaded in place rather than
     * removed, so its row changes from the live timer to the finished prep section.
     */
    private void sureOrderBeiCanFinish(final int vPosition, final int vOrderId) {
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "sureOrderBeiCanFinish");

        Map<String, String> iParamsMap = new HashMap<>();
        iParamsMap.put("OrderId", vOrderId + "");

        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("HJK-LOG", iGetListUrl);
        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iGetListUrl, MyComonFunction.ToPostMap(iParamsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                OrderSearchActivity.this.mLoadingDialog.dismiss();
                try {
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");

                    if (iError != 0) {
                        Toast.makeText(OrderSearchActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The reloaded order comes back with the new Pm_BeiCan and BeiCanTime, which
                    // bindData uses to switch sections.
                    getOrderDetail(vPosition, vOrderId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                OrderSearchActivity.this.mLoadingDialog.dismiss();
                Toast.makeText(OrderSearchActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * Posts the cancel-and-refund action. On success, the row at vPosition is removed and the list
     * renumbered; on a non-zero error code, the row stays and a toast shows the code.
     */
    private void cancelOrder(final int vPosition, final int vOrderId) {
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "cancelOrder");

        Map<String, String> iParamsMap = new HashMap<>();
        iParamsMap.put("OrderId", vOrderId + "");

        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("HJK-LOG", iGetListUrl);
        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iGetListUrl, MyComonFunction.ToPostMap(iParamsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                OrderSearchActivity.this.mLoadingDialog.dismiss();
                try {
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");

                    if (iError != 0) {
                        Toast.makeText(OrderSearchActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    mOrderList.remove(vPosition);
                    dataChangeOrderList();
                    if (mOrderList.size() == 0) {
                        mNullView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                OrderSearchActivity.this.mLoadingDialog.dismiss();
                Toast.makeText(OrderSearchActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * Posts the accept-refund action and removes the row on success, like the other removing
     * actions.
     */
    private void sureUserTuiKuan(final int vPosition, final int vOrderId) {
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "sureUserTuiKuan");
        // The order id goes into the URL map as well as into the POST body, so it is sent both
        // ways.
        iUrlMap.put("OrderId", vOrderId + "");

        Map<String, String> iParamsMap = new HashMap<>();
        iParamsMap.put("OrderId", vOrderId + "");

        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("HJK-LOG", iGetListUrl);
        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iGetListUrl, MyComonFunction.ToPostMap(iParamsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                OrderSearchActivity.this.mLoadingDialog.dismiss();
                try {
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");

                    if (iError != 0) {
                        Toast.makeText(OrderSearchActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    mOrderList.remove(vPosition);
                    dataChangeOrderList();
                    if (mOrderList.size() == 0) {
                        mNullView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                OrderSearchActivity.this.mLoadingDialog.dismiss();
                Toast.makeText(OrderSearchActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * Posts the accept-order action. On success, the row is removed from these results and the
     * rest renumbered.
     */
    private void receiveOrder(final int vPosition, final int vOrderId) {
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "receiveOrder");

        Map<String, String> iParamsMap = new HashMap<>();
        iParamsMap.put("OrderId", vOrderId + "");

        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("HJK-LOG", iGetListUrl);
        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iGetListUrl, MyComonFunction.ToPostMap(iParamsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                OrderSearchActivity.this.mLoadingDialog.dismiss();
                try {
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");

                    if (iError != 0) {
                        Toast.makeText(OrderSearchActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mOrderList.remove(vPosition);
                    dataChangeOrderList();
                    if (mOrderList.size() == 0) {
                        mNullView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                OrderSearchActivity.this.mLoadingDialog.dismiss();
                Toast.makeText(OrderSearchActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /*
     * 获取OrderId值对应的index索引值
     * @param vOrderId
     * @return int
     * */
    private  int getOrderIndex(int vOrderId) {
        // Starts at -1, which callers treat as "not in the list".
        int iOrderIndex = -1;

        // Linear scan of the current list; it returns the first entry with a matching OrderId, or
        // -1 when no entry matches, including on an empty list.
        for (int i = 0; i < mOrderList.size(); i++) {
            if (mOrderList.get(i).OrderId == vOrderId) {
                iOrderIndex = i;
                break;
            }
        }

        return  iOrderIndex;
    }
    /**
     * Fetches one order and writes it over its entry in mOrderList. vPosition -1 means the index
     * is looked up by id. The broadcast receiver calls it that way; startPeiSong and
     * sureOrderBeiCanFinish pass a known index.
     */
    public void getOrderDetail(final int vPosition, int vOrderId) {
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getOrderDetail");
        // Here the order id travels in the URL; the JsonObjectRequest below is a POST with a null
        // JSON body.
        iUrlMap.put("OrderId", vOrderId + "");

        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        // The index is fixed when the request is built, not when the reply arrives. For example,
        // if the order is third in the list, iNewIndex is 2 and the reloaded order gets Index 3.
        final int iNewIndex = vPosition == -1 ? getOrderIndex(vOrderId) : vPosition;
        Log.i("HJK-LOG", iGetListUrl);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");

                    if (iError != 0) {
                        Toast.makeText(OrderSearchActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }


                    JSONObject iOrderObj = response.getJSONObject("OrderObj");
                    Order iOrder = new Order();
                    // Index uses the same 1-based numbering as dataChangeOrderList, so the
                    // replaced row keeps the number it had.
                    iOrder.Index = iNewIndex + 1;
                    iOrder.OrderId = iOrderObj.getInt("OrderId");
                    iOrder.OrderNo = iOrderObj.getString("OrderNo");
                    iOrder.UserName = iOrderObj.getString("UserName");
                    iOrder.YuPeiSongTime = iOrderObj.getString("YuPeiSongTime");
                    iOrder.PayTimeTip = iOrderObj.getString("PayTimeTip");
                    iOrder.PayTime = iOrderObj.getInt("PayTime");
                    iOrder.PeiSongTime = iOrderObj.getString("PeiSongTime");
                    iOrder.Phone = iOrderObj.getString("Phone");
                    iOrder.AddressStr = iOrderObj.getString("AddressStr");
                    iOrder.DoorNumber = iOrderObj.getString("DoorNumber");
                    iOrder.Distance = iOrderObj.getInt("Distance");
                    iOrder.ShopLat = iOrderObj.getDouble("ShopLat");
                    iOrder.ShopLng = iOrderObj.getDouble("ShopLng");
                    iOrder.UserLat = iOrderObj.getDouble("UserLat");
                    iOrder.UserLng = iOrderObj.getDouble("UserLng");
                    iOrder.FianlPrice = iOrderObj.getDouble("FianlPrice");

                    iOrder.OPrice = iOrderObj.getDouble("OPrice");
                    iOrder.Price = iOrderObj.getDouble("Price");
                    iOrder.LunchPrice = iOrderObj.getDouble("LunchPrice");
                    iOrder.ManJianPrice = iOrderObj.getDouble("ManJianPrice");
                    iOrder.CouponPrice = iOrderObj.getDouble("CouponPrice");
                    iOrder.ShouPrice = iOrderObj.getDouble("ShouPrice");
                    iOrder.Pm_New = iOrderObj.getInt("Pm_New");
                    iOrder.Status = iOrderObj.getInt("Status");
                    iOrder.Pm_Cui = iOrderObj.getInt("Pm_Cui");
                    iOrder.Pm_Tui = iOrderObj.getInt("Pm_Tui");
                    iOrder.ShopDealTime = iOrderObj.getString("ShopDealTime");
                    iOrder.ShopPeiSongTime = iOrderObj.getString("ShopPeiSongTime");
                    iOrder.RiderReceiveTime = iOrderObj.getString("RiderReceiveTime");
                    iOrder.RiderShopTime = iOrderObj.getString("RiderShopTime");
                    iOrder.RiderGoodsTime = iOrderObj.getString("RiderGoodsTime");
                    iOrder.OrderFinishTime = iOrderObj.getString("OrderFinishTime");
                    iOrder.PeiSongType = iOrderObj.getInt("PeiSongType");
                    iOrder.ShopBuyCount = iOrderObj.getInt("ShopBuyCount");
                    iOrder.Pm_BeiCan = iOrderObj.getInt("Pm_BeiCan");
                    iOrder.BeiCanTime = iOrderObj.getInt("BeiCanTime");

                    // Each element of GoodsList becomes one OrderGoods in a fresh list, which the
                    // adapter draws as one goods row.
                    List<OrderGoods> iGoodsList = new ArrayList<>();
                    JSONArray iGoodsArray = iOrderObj.getJSONArray("GoodsList");
                    for (int j = 0; j < iGoodsArray.length(); j++) {
                        JSONObject iGoodsObj = (JSONObject) iGoodsArray.get(j);
                        OrderGoods iOrderGoods = new OrderGoods();
                        iOrderGoods.GoodsId = iGoodsObj.getInt("GoodsId");
                        iOrderGoods.OrderGoodsId = iGoodsObj.getInt("OrderGoodsId");
                        iOrderGoods.GoodsId = iGoodsObj.getInt("GoodsId");
                        iOrderGoods.GoodsName = iGoodsObj.getString("GoodsName");
                        iOrderGoods.GoodsFormatId = iGoodsObj.getInt("GoodsFormatId");
                        iOrderGoods.GoodsFormatName = iGoodsObj.getString("GoodsFormatName");
                        iOrderGoods.Price = iGoodsObj.getDouble("Price");
                        iOrderGoods.AttrName = iGoodsObj.getString("AttrName");
                        iOrderGoods.LunchBoxCount = iGoodsObj.getInt("LunchBoxCount");
                        iOrderGoods.LunchBoxPrice = iGoodsObj.getDouble("LunchBoxPrice");
                        iOrderGoods.BuyCount = iGoodsObj.getInt("BuyCount");

                        iGoodsList.add(iOrderGoods);
                    }
                    iOrder.GoodsList = iGoodsList;

                    Rider iRider = new Rider();
                    // A JSON null reads back as an object whose toString is "null". In that case
                    // the Rider stays empty, so RiderObj is still set and bindData can read its
                    // fields.
                    Object iRiderObj = iOrderObj.get("RiderObj");
                    if (!iRiderObj.toString().equals("null")) {
                        JSONObject iRiderJson = iOrderObj.getJSONObject("RiderObj");
                        iRider.RiderId = iRiderJson.getInt("RiderId");
                        iRider.Name = iRiderJson.getString("Name");
                        iRider.Account = iRiderJson.getString("Account");
                        iRider.Phone = iRiderJson.getString("Phone");
                        iRider.Photo = iRiderJson.getString("Photo");
                        iRider.Pm_Online = iRiderJson.getInt("Pm_Online");
                    }
                    iOrder.RiderObj = iRider;
                    // the order is not among the search results
                    if (iNewIndex < 0) {
                        return;
                    }
                    // set replaces the entry at that index without shifting others, so other rows
                    // keep their positions.
                    mOrderList.set(iNewIndex, iOrder);
                    mOrderRecyclerAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path only toasts. Callers that showed the loading dialog have already
                // dismissed it before calling this method.
                Toast.makeText(OrderSearchActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * Loads page mPageNo of orders for mShopId that match mSearchValue. Page 0 replaces the list;
     * a later page is appended. The listeners also close the loading dialog and the load-more
     * footer that started the request.
     */
    public void getOrderList() {
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getOrderList");
        iUrlMap.put("ShopId", mShopId + "");
        iUrlMap.put("PageNo", mPageNo + "");
        iUrlMap.put("PageCount", mPageCount + "");
        // The shop id, page number, page size and search text all travel as URL parameters, and
        // the POST carries no JSON body.
        iUrlMap.put("SearchValue", mSearchValue + "");

        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("HJK-LOG", iGetListUrl);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The null checks guard the success path; the error listener below calls both
                // without checking.
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                if (mOrderSwipeRefresh != null) {
                    mOrderSwipeRefresh.finishLoadmore();
                }
                try {
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");

                    if (iError != 0) {
                        Toast.makeText(OrderSearchActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONArray iOrderList = response.getJSONArray("OrderList");
                    // An empty later page only shows the no-more-orders toast; returning here
                    // leaves mPageNo and the list as they were.
                    if (iOrderList.length() == 0 && mPageNo != 0) {
                        Toast.makeText(OrderSearchActivity.this, "没有更多订单了", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // An empty first page shows the empty view; the list is then cleared below and
                    // mPageNo becomes 1.
                    if (iOrderList.length() == 0 && mPageNo == 0) {
                        mNullView.setVisibility(View.VISIBLE);
                    } else {
                        mNullView.setVisibility(View.GONE);
                    }

                    // Only a first-page load clears the old results, so a new search or refresh
                    // replaces the list and load-more appends to it.
                    if (mPageNo == 0) {
                        mOrderList.clear();
                    }

                    for (int i = 0; i < iOrderList.length(); i++) {
                        JSONObject iOrderObj = (JSONObject) iOrderList.get(i);
                        Order iOrder = new Order();
                        // Rows are numbered across pages: with a page size of 10, the first order
                        // of page 2 (mPageNo 2, i 0) gets 1 + 10 * 2 = 21.
                        iOrder.Index = (i + 1) + mPageCount * mPageNo;
                        iOrder.OrderId = iOrderObj.getInt("OrderId");
                        iOrder.OrderNo = iOrderObj.getString("OrderNo");
                        iOrder.UserName = iOrderObj.getString("UserName");
                        iOrder.YuPeiSongTime = iOrderObj.getString("YuPeiSongTime");
                        iOrder.PayTimeTip = iOrderObj.getString("PayTimeTip");
                        iOrder.PayTime = iOrderObj.getInt("PayTime");
                        iOrder.PeiSongTime = iOrderObj.getString("PeiSongTime");
                        iOrder.Phone = iOrderObj.getString("Phone");
                        iOrder.AddressStr = iOrderObj.getString("AddressStr");
                        iOrder.DoorNumber = iOrderObj.getString("DoorNumber");
                        iOrder.Distance = iOrderObj.getInt("Distance");
                        iOrder.ShopLat = iOrderObj.getDouble("ShopLat");
                        iOrder.ShopLng = iOrderObj.getDouble("ShopLng");
                        iOrder.UserLat = iOrderObj.getDouble("UserLat");
                        iOrder.UserLng = iOrderObj.getDouble("UserLng");
                        iOrder.FianlPrice = iOrderObj.getDouble("FianlPrice");
                        iOrder.ChouPrice = iOrderObj.getDouble("ChouPrice");

                        iOrder.OPrice = iOrderObj.getDouble("OPrice");
                        iOrder.Price = iOrderObj.getDouble("Price");
                        iOrder.LunchPrice = iOrderObj.getDouble("LunchPrice");
                        iOrder.ManJianPrice = iOrderObj.getDouble("ManJianPrice");
                        iOrder.CouponPrice = iOrderObj.getDouble("CouponPrice");
                        iOrder.RiderPeiSongPrice = iOrderObj.getDouble("RiderPeiSongPrice");
                        iOrder.ShouPrice = iOrderObj.getDouble("ShouPrice");
                        iOrder.Pm_New = iOrderObj.getInt("Pm_New");
                        iOrder.Status = iOrderObj.getInt("Status");
                        iOrder.Pm_Cui = iOrderObj.getInt("Pm_Cui");
                        iOrder.Pm_Tui = iOrderObj.getInt("Pm_Tui");
                        iOrder.ShopDealTime = iOrderObj.getString("ShopDealTime");
                        iOrder.ShopPeiSongTime = iOrderObj.getString("ShopPeiSongTime");
                        iOrder.RiderReceiveTime = iOrderObj.getString("RiderReceiveTime");
                        iOrder.RiderShopTime = iOrderObj.getString("RiderShopTime");
                        iOrder.RiderGoodsTime = iOrderObj.getString("RiderGoodsTime");
                        iOrder.OrderFinishTime = iOrderObj.getString("OrderFinishTime");
                        iOrder.PeiSongType = iOrderObj.getInt("PeiSongType");
                        iOrder.ShopBuyCount = iOrderObj.getInt("ShopBuyCount");
                        iOrder.Pm_BeiCan = iOrderObj.getInt("Pm_BeiCan");
                        iOrder.BeiCanTime = iOrderObj.getInt("BeiCanTime");
                        iOrder.OrderType = iOrderObj.getInt("OrderType");
                        iOrder.BeiZhu = iOrderObj.getString("BeiZhu");

                        List<OrderGoods> iGoodsList = new ArrayList<>();
                        JSONArray iGoodsArray = iOrderObj.getJSONArray("GoodsList");
                        for (int j = 0; j < iGoodsArray.length(); j++) {
                            JSONObject iGoodsObj = (JSONObject) iGoodsArray.get(j);
                            OrderGoods iOrderGoods = new OrderGoods();
                            iOrderGoods.GoodsId = iGoodsObj.getInt("GoodsId");
                            iOrderGoods.OrderGoodsId = iGoodsObj.getInt("OrderGoodsId");
                            iOrderGoods.GoodsId = iGoodsObj.getInt("GoodsId");
                            iOrderGoods.GoodsName = iGoodsObj.getString("GoodsName");
                            iOrderGoods.GoodsFormatId = iGoodsObj.getInt("GoodsFormatId");
                            iOrderGoods.GoodsFormatName = iGoodsObj.getString("GoodsFormatName");
                            iOrderGoods.Price = iGoodsObj.getDouble("Price");
                            iOrderGoods.AttrName = iGoodsObj.getString("AttrName");
                            iOrderGoods.LunchBoxCount = iGoodsObj.getInt("LunchBoxCount");
                            iOrderGoods.LunchBoxPrice = iGoodsObj.getDouble("LunchBoxPrice");
                            iOrderGoods.BuyCount = iGoodsObj.getInt("BuyCount");

                            iGoodsList.add(iOrderGoods);
                        }
                        iOrder.GoodsList = iGoodsList;

                        Rider iRider = new Rider();
                        Object iRiderObj = iOrderObj.get("RiderObj");
                        // Same null-rider handling as in getOrderDetail: a JSON null leaves an
                        // empty Rider, so every loaded order has a RiderObj.
                        if (!iRiderObj.toString().equals("null")) {
                            JSONObject iRiderJson = iOrderObj.getJSONObject("RiderObj");
                            iRider.RiderId = iRiderJson.getInt("RiderId");
                            iRider.Name = iRiderJson.getString("Name");
                            iRider.Account = iRiderJson.getString("Account");
                            iRider.Phone = iRiderJson.getString("Phone");
                            iRider.Photo = iRiderJson.getString("Photo");
                            iRider.Pm_Online = iRiderJson.getInt("Pm_Online");
                        }
                        iOrder.RiderObj = iRider;
                        mOrderList.add(iOrder);
                    }
                    mOrderRecyclerAdapter.notifyDataSetChanged();
                    // The page counter moves on only after the whole page has been parsed and
                    // drawn.
                    mPageNo++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request closes the loading dialog and the footer spinner and shows
                // Volley's message; mPageNo stays, so the next pull retries the same page.
                mLoadingDialog.dismiss();
                mOrderSwipeRefresh.finishLoadmore();
                Toast.makeText(OrderSearchActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * Handles the back and search buttons registered in initEvent; row buttons use
     * ItemClickListener instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                OrderSearchActivity.this.finish();
                break;
            case R.id.goods_search_btn:
                // The dialog is opened before the text is checked, so the empty-text branch must
                // close it again.
                mLoadingDialog.show();
                String iSearchValue = mSearchEdit.getText().toString();
                // An empty search box only shows a toast; mSearchValue and the current list are
                // kept.
                if (iSearchValue.equals("")) {
                    mLoadingDialog.dismiss();
                    Toast.makeText(OrderSearchActivity.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    mSearchValue = iSearchValue;
                    // a new search starts from the first page
                    mPageNo = 0;
                    getOrderList();
                }
                break;
        }
    }

    /**
     * Click handler for one bound row. mPosition indexes mOrderList directly, so it is valid only
     * until the list shifts and the rows are rebound. A confirm dialog acts on mOrderId, the order
     * the row showed, found again in the list when confirmed; if it has left the list, nothing is
     * sent.
     */
    class ItemClickListener implements View.OnClickListener {
        /**
         * Position at bind time, used directly for the phone, refund-deny and rider actions.
         */
        private int mPosition;
        /**
         * Holder of this row, used to reach its expand views when the goods list is toggled.
         */
        private RecyclerViewHolder mHolder;
        /**
         * The order id this row showed. The confirm dialogs look it up again with getOrderIndex,
         * so the request follows the order even if rows have shifted since binding.
         */
        private int mOrderId;

        public ItemClickListener(int vPosition, RecyclerViewHolder vHolder) {
            this.mPosition = vPosition;
            this.mHolder = vHolder;
            // Read in the constructor, so the id is taken from mOrderList at bind time, when
            // vPosition is in range.
            this.mOrderId = mOrderList.get(vPosition).OrderId;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Fills the customer call window with the name and phone of the order at mPosition
                // and shows it on the activity's fragment manager.
                case R.id.phone:
                    User iUser = new User();
                    iUser.Name = mOrderList.get(mPosition).UserName;
                    iUser.Phone = mOrderList.get(mPosition).Phone;
                    mUserCallPhoneWindow.setUserObj(iUser);
                    mUserCallPhoneWindow.show(OrderSearchActivity.this.getSupportFragmentManager(), "HomeDealItemFragment");
                    break;
                // Toggles the goods list on this holder's views. The open or closed state lives
                // only in the views, not in the Order, so a recycled holder keeps whichever state
                // it last had.
                case R.id.goods_open_btn:
                    LinearLayout iGoodsLayout = (LinearLayout) mHolder.getView(R.id.goods_outer_layout);
                    TextView iOpenTip = mHolder.getTextView(R.id.open_tip);
                    ImageView iOpenIcon = mHolder.getImageView(R.id.open_icon);
                    if (iGoodsLayout.getVisibility() == View.VISIBLE) {
                        iGoodsLayout.setVisibility(View.GONE);
                        iOpenTip.setText("展开");
                        iOpenIcon.setImageDrawable(OrderSearchActivity.this.getResources().getDrawable(R.drawable.ic_down_orange));
                    } else {
                        iGoodsLayout.setVisibility(View.VISIBLE);
                        iOpenTip.setText("收起");
                        iOpenIcon.setImageDrawable(OrderSearchActivity.this.getResources().getDrawable(R.drawable.ic_up_orange));
                    }
                    break;
                // Copies only the rider's name and phone into a new Rider for the call window. An
                // empty Rider from a null JSON rider gives the window whatever defaults Rider has.
                case R.id.rider_phone_btn:
                    Rider iRider = new Rider();
                    iRider.Name = mOrderList.get(mPosition).RiderObj.Name;
                    iRider.Phone = mOrderList.get(mPosition).RiderObj.Phone;
                    mRiderCallPhoneWindow.setRiderObj(iRider);
                    mRiderCallPhoneWindow.show(OrderSearchActivity.this.getSupportFragmentManager(), "HomeDealItemFragment");
                    break;
                // Every order action goes through a confirm dialog. The request is sent only from
                // the confirm button, which also opens the loading dialog that the reply, or the
                // failed request, dismisses.
                case R.id.cancel_btn:
                    // Cancel-and-refund confirmation. The cancel action of the dialog only hides
                    // it; the confirm action sends cancelOrder for the order this row showed.
                    LemonHello.getWarningHello("提示", "确定取消订单，并退款给用户?")
                            .addAction(new LemonHelloAction("取消", getResources().getColor(R.color.colorTextError), new LemonHelloActionDelegate() {
                                @Override
                                public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                    helloView.hide();
                                }
                            }))
                            .addAction(new LemonHelloAction("确定", new LemonHelloActionDelegate() {
                                @Override
                                public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                    helloView.hide();
                                    // The order is looked up again by id when confirmed. If a
                                    // reload has dropped it, getOrderIndex returns -1 and nothing
                                    // is sent, so no loading dialog is left open.
                                    int iPosition = getOrderIndex(mOrderId);
                                    if (iPosition == -1) {
                                        return;
                                    }
                                    mLoadingDialog.show();
                                    mLoadingDialog.setTitle("正在取消中...");
                                    cancelOrder(iPosition, mOrderId);
                                }
                            }))
                            .show(OrderSearchActivity.this);
                    break;
                case R.id.cancel_tui_kuan_btn:
                    // The order is taken by mPosition and its id is passed to
                    // ShopEditDenyTuiKuanActivity under the OrderId extra, with request code 100.
                    Order iOrder = mOrderList.get(mPosition);
                    Intent iIntent = new Intent(OrderSearchActivity.this, ShopEditDenyTuiKuanActivity.class);
                    iIntent.putExtra("OrderId", iOrder.OrderId);
                    OrderSearchActivity.this.startActivityForResult(iIntent, 100);
                    break;
                case R.id.sure_tui_kuan_btn:
                    // Accept-refund confirmation: on confirm, the order is found again by id and
                    // sureUserTuiKuan is posted, which removes the row on success.
                    LemonHello.getWarningHello("提示", "同意用户退款，金额将原路退回给用户?")
                            .addAction(new LemonHelloAction("取消", getResources().getColor(R.color.colorTextError), new LemonHelloActionDelegate() {
                                @Override
                                public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                    helloView.hide();
                                }
                            }))
                            .addAction(new LemonHelloAction("确定", new LemonHelloActionDelegate() {
                                @Override
                                public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                    helloView.hide();
                                    int iPosition = getOrderIndex(mOrderId);
                                    if (iPosition == -1) {
                                        return;
                                    }
                                    mLoadingDialog.show();
                                    mLoadingDialog.setTitle("正在同意退款中...");
                                    sureUserTuiKuan(iPosition, mOrderId);
                                }
                            }))
                            .show(OrderSearchActivity.this);
                    break;
                case R.id.receive_btn:
                    // Accept-order confirmation: on confirm, receiveOrder is posted, and the row
                    // leaves these results on success.
                    LemonHello.getWarningHello("提示", "确认接单后要加紧备菜")
                            .addAction(new LemonHelloAction("取消", getResources().getColor(R.color.colorTextError), new LemonHelloActionDelegate() {
                                @Override
                                public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                    helloView.hide();
                                }
                            }))
                            .addAction(new LemonHelloAction("确定", new LemonHelloActionDelegate() {
                                @Override
                                public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                    helloView.hide();
                                    int iPosition = getOrderIndex(mOrderId);
                                    if (iPosition == -1) {
                                        return;
                                    }
                                    mLoadingDialog.show();
                                    mLoadingDialog.setTitle("正在接单中...");
                                    receiveOrder(iPosition, mOrderId);
                                }
                            }))
                            .show(OrderSearchActivity.this);
                    break;
                case R.id.finish_bei_can_btn:
                    // Finish-prep confirmation: on confirm, sureOrderBeiCanFinish is posted, and
                    // the row is reloaded in place instead of removed.
                    LemonHello.getWarningHello("提示", "确认完成备餐?")
                            .addAction(new LemonHelloAction("取消", getResources().getColor(R.color.colorTextError), new LemonHelloActionDelegate() {
                                @Override
                                public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                    helloView.hide();
                                }
                            }))
                            .addAction(new LemonHelloAction("确定", new LemonHelloActionDelegate() {
                                @Override
                                public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                    helloView.hide();
                                    int iPosition = getOrderIndex(mOrderId);
                                    if (iPosition == -1) {
                                        return;
                                    }
                                    mLoadingDialog.show();
                                    mLoadingDialog.setTitle("正在完成备餐中...");
                                    sureOrderBeiCanFinish(iPosition, mOrderId);
                                }
                            }))
                            .show(OrderSearchActivity.this);
                    break;
                case R.id.sure_cui_dan_btn:
                    // Handled-reminder confirmation: on confirm, sureCuiDan is posted, and the row
                    // is removed on success.
                    LemonHello.getWarningHello("提示", "确认处理催单？")
                            .addAction(new LemonHelloAction("取消", getResources().getColor(R.color.colorTextError), new LemonHelloActionDelegate() {
                                @Override
                                public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                    helloView.hide();
                                }
                            }))
                            .addAction(new LemonHelloAction("确定", new LemonHelloActionDelegate() {
                                @Override
                                public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                    helloView.hide();
                                    int iPosition = getOrderIndex(mOrderId);
                                    if (iPosition == -1) {
                                        return;
                                    }
                                    mLoadingDialog.show();
                                    mLoadingDialog.setTitle("正在处理催单中...");
                                    sureCuiDan(iPosition, mOrderId);
                                }
                            }))
                            .show(OrderSearchActivity.this);
                    break;
                case R.id.sure_pei_song_btn:
                    // Start-delivery confirmation: on confirm, startPeiSong is posted, and the row
                    // is reloaded with its new status on success.
                    LemonHello.getWarningHello("提示", "确认发起配送？")
                            .addAction(new LemonHelloAction("取消", getResources().getColor(R.color.colorTextError), new LemonHelloActionDelegate() {
                                @Override
                                public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                    helloView.hide();
                                }
                            }))
                            .addAction(new LemonHelloAction("确定", new LemonHelloActionDelegate() {
                                @Override
                                public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                    helloView.hide();
                                    int iPosition = getOrderIndex(mOrderId);
                                    if (iPosition == -1) {
                                        return;
                                    }
                                    mLoadingDialog.show();
                                    mLoadingDialog.setTitle("正在发起配送中...");
                                    startPeiSong(iPosition, mOrderId);
                                }
                            }))
                            .show(OrderSearchActivity.this);
                    break;
                case R.id.sure_finish_btn:
                    // Order-complete confirmation: on confirm, sureOrder is posted, and the row is
                    // removed and the rest renumbered on success.
                    LemonHello.getWarningHello("提示", "确认订单已完成?")
                            .addAction(new LemonHelloAction("取消", getResources().getColor(R.color.colorTextError), new LemonHelloActionDelegate() {
                                @Override
                                public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                    helloView.hide();
                                }
                            }))
                            .addAction(new LemonHelloAction("确定", new LemonHelloActionDelegate() {
                                @Override
                                public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                    helloView.hide();
                                    int iPosition = getOrderIndex(mOrderId);
                                    if (iPosition == -1) {
                                        return;
                                    }
                                    mLoadingDialog.show();
                                    mLoadingDialog.setTitle("正在完成订单中...");
                                    sureOrder(iPosition, mOrderId);
                                }
                            }))
                            .show(OrderSearchActivity.this);
                    break;
            }
        }
    }
}
