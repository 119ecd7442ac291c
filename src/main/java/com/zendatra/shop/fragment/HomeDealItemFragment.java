/*
 * Lists a shop's orders under one filter and lets the shop act on each. initData reads the
 * OrderType and DealType arguments, adds the matching empty-state view and calls getOrderList,
 * which sends the filters and date to the server and refills mOrderList. The adapter built in
 * initView first hides the optional row sections, then reveals those that the two filters and the
 * order's own state fields call for. Row buttons go through ItemClickListener; its confirmed
 * actions call methods that either reload the list or remove the row and renumber the rest. A
 * Handler rebinds all rows each second so prep timers tick, until onDestroy.
 */
package com.zendatra.shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.shop.R;
import com.zendatra.shop.activity.HomeActivity;
import com.zendatra.shop.activity.MapLineActivity;
import com.zendatra.shop.activity.ShopEditDenyTuiKuanActivity;
import com.zendatra.shop.adapter.BaseRecyclerAdapter;
import com.zendatra.shop.entity.Order;
import com.zendatra.shop.entity.OrderGoods;
import com.zendatra.shop.entity.Rider;
import com.zendatra.shop.entity.User;
import com.zendatra.shop.holder.RecyclerViewHolder;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.my.MyFragment;
import com.zendatra.shop.plugin.LoadingDialog;
import com.zendatra.shop.plugin.NormalPostRequest;
import com.zendatra.shop.window.PhoneWindow;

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
 * initData must run before any load takes effect: it sets mHadOpenFragment, the two filters, the
 * shop id and the empty-state view, all of which getOrderList and the action replies rely on.
 */
public class HomeDealItemFragment extends MyFragment implements View.OnClickListener{

    /**
     * Parent fragment whose getOrderDealCount is called after cancel, receive, refund and urge
     * actions. setParentView must set it before any of those replies arrive, because the calls use
     * it without a null check.
     */
    private HomeDealFragment mHomeDealFragment;

    /**
     * Empty-list messages. Indices 0 to 4 go with DealType 1 to 5, and indices 5 to 7 go with
     * OrderType 1 to 3, as mapped in initData.
     */
    private String[] mNullTipArr = null;

    private int mStatus = 0;
    //当前页数
    private int mPageNo = 0;
    //每页加载数据
    private int mPageCount = 10;
    //页面加载数据的总条数
    private int mPageNum = 0;

    private SwipeRefreshLayout mOrderSwipeRefresh;
    private RecyclerView mOrderRecyclerView;

    /**
     * Empty-state view that initData builds and adds under mListLayout. getOrderList shows or
     * hides it from each reply, and the removing actions show it again when the last row goes.
     */
    private View mNullView;

    private LinearLayout mListLayout;

    /**
     * Built in initView over mOrderList. Every change this class makes to that list is followed by
     * notifyDataSetChanged, either directly or through dataChangeOrderList.
     */
    private BaseRecyclerAdapter mOrderRecyclerAdapter;

    /**
     * Orders in row order. Each successful load clears and refills it, the removing actions shrink
     * it by one, and ItemClickListener reads it by position and by order id.
     */
    private List<Order> mOrderList;

    //呼叫骑手电话
    private PhoneWindow mRiderCallPhoneWindow;
    //呼叫用户电话
    private PhoneWindow mUserCallPhoneWindow;

    /**
     * One dialog is shared by all requests. Callers show it and set a title before sending, and
     * the response and error listeners dismiss it. The only exception is getOrderDetail, which
     * never uses it.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Read in initData from the stored "seller" values under "ShopId". Sent as ShopId with every
     * list load.
     */
    private int mShopId ;

    /**
     * Order-category filter taken from the "OrderType" argument, defaulting to 0. A nonzero value
     * turns on the status tip and prep-time sections in bind. It also picks the empty message at
     * index OrderType + 4.
     */
    private int mOrderType = 0 ;

    /**
     * Shop-task filter taken from the "DealType" argument, defaulting to 0. It chooses which
     * action bar each row shows and picks the empty message at index DealType - 1. The value 4
     * also makes getOrderList read OrderTuiReason.
     */
    private int mDealType = 0;

    /**
     * Sent as DefaultDate with each list load. It stays empty until setDefaultDate changes it, and
     * a change only takes effect on the next load.
     */
    private String mDefaultDate = "";

    /**
     * Every getOrderList call that passes its guard sets this to true. While it is true,
     * refreshOrderListByDate does nothing. Nothing in this class sets it back to false.
     */
    public boolean mHadRefresh = false;
    /**
     * Stays true until the first load passes the guard in getOrderList. It keeps
     * refreshOrderListByDate idle before that first load.
     */
    public  boolean mIsFirst = true;

    private HomeActivity mHomeActivity = null;

    /**
     * Set by initData. Until then getOrderList returns before sending anything, so an early
     * pull-to-refresh or refresh call loads nothing.
     */
    public boolean mHadOpenFragment = false;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list must exist before the adapter below is built on it, so this runs first.
        initPageData();

        View v = inflater.inflate(R.layout.fragment_home_deal_item, container, false);

        mUserCallPhoneWindow = new PhoneWindow();
        // Each phone window is made once and reused. The click handlers give it a fresh User or
        // Rider before every show.
        mRiderCallPhoneWindow = new PhoneWindow();

        mLoadingDialog = new LoadingDialog(getActivity());

        mOrderSwipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.order_swipeRefresh);
        mOrderSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);

        mListLayout = (LinearLayout)v.findViewById(R.id.order_layout);
        mOrderRecyclerView = (RecyclerView)v.findViewById(R.id.deal_item_list);

        // The anonymous adapter reads mDealType, mOrderType and getTimeExpend from this fragment
        // at bind time. Any change to those fields shows on the next rebind, which the one-second
        // Handler tick forces.
        mOrderRecyclerAdapter = new BaseRecyclerAdapter<Order>(getActivity(), mOrderList) {

           @Override
           public int getItemLayoutId(int viewType) {
               return R.layout.item_order;
           }

           @Override
           public void bindData(RecyclerViewHolder holder, int position, Order item) {
               // A new listener is made on every bind. It therefore carries the position and order
               // id from this holder's latest bind, and the frequent rebinding replaces it at
               // least once a second.
               HomeDealItemFragment.ItemClickListener iItemClickListener = new HomeDealItemFragment.ItemClickListener(position,holder);

               // Rows are recycled, so the optional sections are hidden first. The switches below
               // then reveal only what the current order needs, and nothing shown for a previous
               // order carries over.
               LinearLayout iOrderNewLayout = (LinearLayout)holder.getView(R.id.order_new_layout);
               iOrderNewLayout.setVisibility(View.GONE);
               LinearLayout iOrderCuiLayout = (LinearLayout)holder.getView(R.id.order_cui_layout);
               iOrderCuiLayout.setVisibility(View.GONE);
               LinearLayout iOrderPeiSongLayout = (LinearLayout)holder.getView(R.id.order_pei_song_layout);
               iOrderPeiSongLayout.setVisibility(View.GONE);
               LinearLayout iOrderTuiKuanLayout = (LinearLayout)holder.getView(R.id.order_tui_kuan_layout);
               iOrderTuiKuanLayout.setVisibility(View.GONE);
               LinearLayout iBeiCanLayout = (LinearLayout)holder.getView(R.id.bei_can_layout);
               iBeiCanLayout.setVisibility(View.GONE);

               LinearLayout iRiderLayout= (LinearLayout)holder.getView(R.id.qi_shou_layout);
               // RiderObj is never null for orders built here, because getOrderList and
               // getOrderDetail always store a Rider. When the server sends null, that Rider is
               // left empty.
               holder.setText(R.id.qi_shou_rider,"骑手："+item.RiderObj.Name);

               String iRiderTip = "";
               // Only Status 2 to 6 produce a rider line, and any other Status leaves it empty.
               // For example, Status 4 gives RiderShopTime followed by the at-shop text.
               switch (item.Status){
                   case 2 : iRiderTip = "骑手未接单"; break;
                   case 3 : iRiderTip = item.RiderReceiveTime+"  骑手已接单";break;
                   case 4 : iRiderTip = item.RiderShopTime+"  骑手已到店，等待取餐";break;
                   case 5 : iRiderTip = item.RiderGoodsTime+"  骑手已取餐，正在配送";break;
                   case 6 : iRiderTip = item.OrderFinishTime+"  用户已收餐";break;
               }
               holder.setText(R.id.qi_shou_status,iRiderTip);
               // Both rider buttons share the row listener, which tells them apart by view id.
               ImageButton iRiderPhoneBtn = holder.getImageButton(R.id.rider_phone_btn);
               iRiderPhoneBtn.setOnClickListener(null);
               iRiderPhoneBtn.setOnClickListener(iItemClickListener);
               ImageButton iRiderAddressBtn = holder.getImageButton(R.id.rider_address_btn);
               iRiderAddressBtn.setOnClickListener(null);
               iRiderAddressBtn.setOnClickListener(iItemClickListener);

               // The rider section starts hidden, and only some mOrderType 1 and 2 cases below
               // show it again.
               iRiderLayout.setVisibility(View.GONE);

               holder.setText(R.id.order_bei_zhu,item.BeiZhu);

               LinearLayout iCommentRiderLayout = (LinearLayout)holder.getView(R.id.comment_rider_layout);
               iCommentRiderLayout.setVisibility(View.GONE);

               // The status tip becomes visible only when mOrderType is nonzero. Its text is set
               // only in the mOrderType 1 and 2 cases, so in other categories it shows whatever
               // text it already held.
               TextView iStatusTip = holder.getTextView(R.id.order_status_tip);
               iStatusTip.setVisibility(View.GONE);

               LinearLayout iShopPeiSongFinishLayout = (LinearLayout)holder.getView(R.id.shop_order_finish_layout);
               iShopPeiSongFinishLayout.setVisibility(View.GONE);
               LinearLayout iOrderFinishLayout = (LinearLayout)holder.getView(R.id.order_finish_layout);
               iOrderFinishLayout.setVisibility(View.GONE);
               LinearLayout iBeiCanIngLayout = (LinearLayout)holder.getView(R.id.bei_can_ing_layout);
               iBeiCanIngLayout.setVisibility(View.GONE);

               RelativeLayout iLunchPriceLayout = (RelativeLayout)holder.getView(R.id.lunch_price_layout);
               LinearLayout iTuiKuanTipLayout = (LinearLayout)holder.getView(R.id.order_tui_kuan_tip_layout);
               iTuiKuanTipLayout.setVisibility(View.GONE);

               TextView iShopBuyCountText = holder.getTextView(R.id.user_buy_count);
               // Zero or one purchase counts as a new customer. Above that the count is shown:
               // ShopBuyCount 3 gives the three-times text.
               if(item.ShopBuyCount <= 1){
                   iShopBuyCountText.setText("门店新客");
               }else{
                   iShopBuyCountText.setText("在店购买"+item.ShopBuyCount+"次");
               }

               // DealType picks the action bar. Values 1, 2 and 5 use the new-order bar, 3 uses
               // the urge bar, and 4 uses the refund bar plus the refund reason. Value 0, or any
               // other value, shows no bar.
               switch (mDealType){
                   case 1:
                       iOrderNewLayout.setVisibility(View.VISIBLE);
                       break;
                   case 2:
                       iOrderNewLayout.setVisibility(View.VISIBLE);
                       break;
                   case 3:
                       iOrderCuiLayout.setVisibility(View.VISIBLE);
                       break;
                   case 4:
                       iOrderTuiKuanLayout.setVisibility(View.VISIBLE);
                       iTuiKuanTipLayout.setVisibility(View.VISIBLE);
                       holder.setText(R.id.order_tui_kuan_tip,item.OrderTuiReason);
                       break;
                   case 5:
                       iOrderNewLayout.setVisibility(View.VISIBLE);
                       break;
                   case 0:

                       break;
               }
               // Prep-time and delivery-state sections appear only in order-category tabs. In
               // shop-task tabs, where mOrderType is 0, they stay hidden.
               if (mOrderType != 0) {
                   iStatusTip.setVisibility(View.VISIBLE);
                   TextView iBeiCanTimeText = holder.getTextView(R.id.bei_can_time);
                   TextView iBeiCanStatusText = holder.getTextView(R.id.bei_can_status);
                   // The default wording is for meal prep. OrderType 1 switches the wording to
                   // goods prep, and any other OrderType keeps the meal wording.
                   String iBeiCanTip = "备餐状态";
                   String iBeiCanStatus = "正在备餐中";
                   if(item.OrderType == 0){
                       iBeiCanTip = "备餐状态";
                       iBeiCanStatus = "正在备餐中";
                   }
                   if(item.OrderType == 1){
                       iBeiCanTip = "备货状态";
                       iBeiCanStatus = "正在备货中";
                   }
                   iBeiCanStatusText.setTextColor(getResources().getColor(R.color.colorPrimary));
                   // Status 1 shows cancelled and Status 2 or above shows the prep time taken,
                   // both in greyed text. Status 0 keeps the in-progress wording in the primary
                   // color set just above.
                   if(item.Status == 1){
                       iBeiCanStatus = "订单已取消";
                       iBeiCanStatusText.setTextColor(getResources().getColor(R.color.colorTextLight));
                   }
                   if(item.Status >= 2){
                       if(item.OrderType == 0){
                           // getTimeExpend formats the gap between two second-based times. For
                           // example, PayTime 1000 and BeiCanTime 1930 differ by 930 seconds and
                           // give 00:15:30.
                           iBeiCanTip = "备餐时长："+getTimeExpend(item.PayTime,item.BeiCanTime);
                       }
                       if(item.OrderType == 1){
                           iBeiCanTip = "备货时长："+getTimeExpend(item.PayTime,item.BeiCanTime);
                       }
                       iBeiCanStatus = "已完成";
                       iBeiCanStatusText.setTextColor(getResources().getColor(R.color.colorTextLight));
                   }
                   iBeiCanTimeText.setText(iBeiCanTip);
                   iBeiCanStatusText.setText(iBeiCanStatus);

                   // With Pm_BeiCan 0 the in-progress section is shown, and its live timer runs
                   // from PayTime to now. Any other value shows the finished prep section instead.
                   if(item.Pm_BeiCan == 0){
                       Button iFinishBeiCanBtn = (Button)iBeiCanIngLayout.findViewById(R.id.finish_bei_can_btn);
                       // The finish-prep button sits inside the in-progress section and is wired
                       // only on this branch. It has no null-then-set step like the other buttons.
                       iFinishBeiCanBtn.setOnClickListener(iItemClickListener);
                       if(item.OrderType == 0){
                           // currentTimeMillis is divided by 1000 because PayTime is in seconds,
                           // the unit getTimeExpend works in. The one-second Handler tick advances
                           // this figure, e.g. from 00:15:30 to 00:15:31.
                           holder.setText(R.id.bei_can_ing_time,"备餐时长："+getTimeExpend(item.PayTime,System.currentTimeMillis() / 1000));
                           holder.setText(R.id.bei_can_tip,"请据出餐情况，建议"+item.PeiSongTime+"前出餐");
                           iFinishBeiCanBtn.setText("备餐完成");
                       }else if(item.OrderType == 1){
                           holder.setText(R.id.bei_can_ing_time,"备货时长："+getTimeExpend(item.PayTime,System.currentTimeMillis() / 1000));
                           holder.setText(R.id.bei_can_tip,"请据备货情况，建议"+item.PeiSongTime+"前出货");
                           iFinishBeiCanBtn.setText("备货完成");
                       }
                       iBeiCanIngLayout.setVisibility(View.VISIBLE);
                   }else{
                       iBeiCanLayout.setVisibility(View.VISIBLE);
                   }

                   // Rules per category. Case 1 maps Status to the tip text and to whether the
                   // delivery, rider or finish sections show. Case 2 shows the rider-comment
                   // section plus either the shop-delivery finish section or the rider section.
                   // Case 3 only hides the in-progress prep section, and case 4 changes nothing.
                   switch (mOrderType) {
                       case 0:

                           break;
                       case 1:
                           // At Status 1 this category offers the start-delivery bar, whose button
                           // calls startPeiSong.
                           if(item.Status == 1 ){
                               iOrderPeiSongLayout.setVisibility(View.VISIBLE);
                               iStatusTip.setText("商家已接单");
                           }
                           if(item.Status == 2 ){
                               // With PeiSongType 1 the tip reads as shop delivery and the finish
                               // bar shows at once. Any other type shows the rider section with
                               // the waiting-for-rider tip.
                               if(item.PeiSongType == 1){
                                   iStatusTip.setText("商家配送中");
                                  iOrderFinishLayout.setVisibility(View.VISIBLE);
                               }else{
                                   iRiderLayout.setVisibility(View.VISIBLE);
                                   iStatusTip.setText("等待骑手接单");
                               }
                           }
                           if(item.Status == 3 ){
                               iRiderLayout.setVisibility(View.VISIBLE);
                               iStatusTip.setText("等待骑手接单");
                           }
                           if(item.Status == 4 ){
                               iRiderLayout.setVisibility(View.VISIBLE);
                               iStatusTip.setText("骑手已到店");
                           }
                           // Status 5 is the only rider state that also shows the finish bar,
                           // whose button calls sureOrder.
                           if(item.Status == 5 ){
                               iRiderLayout.setVisibility(View.VISIBLE);
                               iOrderFinishLayout.setVisibility(View.VISIBLE);
                               iStatusTip.setText("骑手已取餐");
                           }
                           break;
                       case 2:
                           iCommentRiderLayout.setVisibility(View.VISIBLE);
                           // Case 2 hides the finished prep section even if the Pm_BeiCan branch
                           // above showed it. It does not touch the in-progress section.
                           iBeiCanLayout.setVisibility(View.GONE);
                           if(item.PeiSongType == 1){
                               iShopPeiSongFinishLayout.setVisibility(View.VISIBLE);
                           }else{
                               iRiderLayout.setVisibility(View.VISIBLE);
                           }
                           iStatusTip.setText("用户已取餐");
                           break;
                       case 3:
                           iBeiCanIngLayout.setVisibility(View.GONE);
                           break;
                       case 4:

                           break;
                   }
               }

               // Index is the 1-based row number that getOrderList sets and that
               // dataChangeOrderList keeps in step after removals.
               holder.setText(R.id.item_index,""+item.Index);
               holder.setText(R.id.user_name,item.UserName);
               // The address text is followed by the door number in full-width parentheses, then
               // Distance divided by 1000 as a km figure.
               holder.setText(R.id.address_text,item.AddressStr+"（"+item.DoorNumber+"）| "+item.Distance / 1000+"km");

               holder.setText(R.id.order_time,"下单时间："+ item.PayTimeTip);
               holder.setText(R.id.order_no,"订单编号："+ item.OrderNo);

               holder.setText(R.id.goods_price, "￥"+item.OPrice);
               holder.setText(R.id.platform_price, "-￥"+item.ChouPrice);
               holder.setText(R.id.custom_price, "￥"+item.FianlPrice);
               holder.setText(R.id.order_price, "￥"+item.ShopPrice);

               holder.setText(R.id.shop_pei_song_price, "-￥"+item.ShopPeiSongPrice);
               // A zero delivery fee shows the free-delivery text instead of a negative amount.
               if(item.PeiSongPrice != 0) {
                   holder.setText(R.id.pei_song_price, "-￥" + item.PeiSongPrice);
               }else{
                   holder.setText(R.id.pei_song_price, "免配送费");
               }
               holder.setText(R.id.lunch_price, "￥"+item.LunchPrice);
               // The discount line shows the sum of CouponPrice, ManJianPrice and ShouPrice. For
               // example, 3, 5 and 2 show as a discount of 10.
               holder.setText(R.id.coupon_price, "-￥"+(item.CouponPrice+item.ManJianPrice+item.ShouPrice)+"");


               // The goods container is emptied first because a recycled holder still holds the
               // previous order's goods rows.
               LinearLayout iGoodsLayout = (LinearLayout)holder.getView(R.id.goods_layout);
               //移除所有
               iGoodsLayout.removeAllViews();
               List<OrderGoods> iGoodsList = item.GoodsList;
               for (int i = 0; i < iGoodsList.size(); i++) {
                   OrderGoods iOrderGoods = iGoodsList.get(i);
                   // One item_order_goods row is inflated for each goods entry, showing name,
                   // count and unit price. Orders built by getOrderList or getOrderDetail always
                   // have a GoodsList, though it may be empty.
                   LayoutInflater inflater = LayoutInflater.from(getActivity());
                   View iGoodsView = inflater.inflate(R.layout.item_order_goods, null);
                   TextView iGoodsNameText = (TextView)iGoodsView.findViewById(R.id.goods_name);
                   iGoodsNameText.setText(iOrderGoods.GoodsName);
                   TextView iBuyCountText = (TextView)iGoodsView.findViewById(R.id.buy_count);
                   iBuyCountText.setText("x" + iOrderGoods.BuyCount);
                   TextView iGoodsPriceText = (TextView)iGoodsView.findViewById(R.id.goods_price);
                   iGoodsPriceText.setText("￥" + iOrderGoods.Price);
                   iGoodsLayout.addView(iGoodsView);
               }
               // An empty YuPeiSongTime shows the immediate-delivery wording with PeiSongTime. Any
               // other value shows the booked wording with YuPeiSongTime.
               if (item.YuPeiSongTime.equals("")) {
                   holder.setText(R.id.yu_pei_song_time, "立即送达(" + item.PeiSongTime+"送达)");
               }else{
                   holder.setText(R.id.yu_pei_song_time, "预订送达(" + item.YuPeiSongTime+"送达)");
               }

               // The remaining row buttons share the same listener, which switches on the clicked
               // view's id.
               ImageButton iAddressBtn = holder.getImageButton(R.id.address_btn);
               iAddressBtn.setOnClickListener(null);
               iAddressBtn.setOnClickListener(iItemClickListener);

               ImageButton iPhoneBtn = holder.getImageButton(R.id.phone);
               iPhoneBtn.setOnClickListener(null);
               iPhoneBtn.setOnClickListener(iItemClickListener);

               LinearLayout iOpenBtn = (LinearLayout)holder.getView(R.id.goods_open_btn);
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
               iSureFinishBtn.setOnClickListener(iItemClickListener);
           }
       };
        mOrderRecyclerView.setAdapter(mOrderRecyclerAdapter);
        mOrderRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false));

        // The fragment must be hosted by HomeActivity, because this cast throws otherwise. The
        // receive flow reads the activity's mGpService and sets its PrintOrderId.
        mHomeActivity = (HomeActivity)getActivity();

        // Installs the pull-to-refresh handler and starts the one-second rebinding loop. It runs
        // after the adapter exists because the first tick notifies that adapter.
        initEvent();
        return v;
    }

    /**
     * 初始化页面数据
     */
    private void  initPageData(){
         // A fresh list each time the view is built, handed to the adapter right after.
         mOrderList = new ArrayList<>();
         // Order matters: initData maps DealType 1 to 5 onto indices 0 to 4, and OrderType 1 to 3
         // onto indices 5 to 7. An index outside 0 to 7 throws.
         mNullTipArr = new String[]{"暂无新订单","暂元异常配送订单","暂无用户用您催单","暂无退款订单","暂无可申请餐损赔付订单","暂无订单","暂无订单","暂无订单"};
    }

    /**
     * Sets the DefaultDate that getOrderList sends. Call a refresh method afterwards for it to
     * take effect.
     */
    public void setDefaultDate(String vDay){
        mDefaultDate = vDay;
    }

    //设置父级View
    public void setParentView(HomeDealFragment vHomeDealFragment){
        mHomeDealFragment = vHomeDealFragment;
    }

    @Override
    public void initData(){
        // The dialog is shown first so progress is visible during the first load. getOrderList's
        // listeners dismiss it.
        mLoadingDialog.show();
        // This must be set before the getOrderList call below, which returns early while it is
        // false.
        mHadOpenFragment = true;
        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments bundle. Missing keys give 0.
        mOrderType  = getArguments().getInt("OrderType",0);
        mDealType  = getArguments().getInt("DealType",0);
        mShopId  = (int)MyComonFunction.readObject(getActivity(),"seller","ShopId");
        //订单部门类别
        if(mOrderType != 0){
            mNullView = MyComonFunction.getNullView(getActivity(), mNullTipArr[mOrderType+4]);
        }
        //商家处理类别
        if(mDealType != 0){
            mNullView = MyComonFunction.getNullView(getActivity(), mNullTipArr[mDealType-1]);
        }
        // The empty view fills mListLayout and stays in it for the fragment's life. Later code
        // only toggles its visibility.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mNullView.setLayoutParams(lp);
        mListLayout.addView(mNullView);
        getOrderList();
    }

     private void  initEvent()
     {
         // Pull-to-refresh reloads the whole list, and getOrderList's listeners stop the spinner.
         // Before initData the guard in getOrderList sends nothing, and the spinner is not stopped
         // there.
         mOrderSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
             @Override
             public void onRefresh() {
                 getOrderList();
             }
         });
      //每秒刷新列表，更新备餐时长
      mHandle.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * A Handler made without a Looper argument is bound to the Looper of the thread that
     * constructs this fragment. Each message rebinds all rows and posts the next message 1000 ms
     * later, forming a chain that only onDestroy's removeCallbacksAndMessages stops.
     */
    private Handler mHandle = new Handler()
    {
        @Override
        public void handleMessage(Message msg){
            // Rebinding every row is what advances the in-progress prep timers and replaces each
            // row's click listener with one carrying the latest position.
            mOrderRecyclerAdapter.notifyDataSetChanged();
            mHandle.sendEmptyMessageDelayed(0, 1000);

        }
    };

    /**
     * Formats endTime minus startTime, both in seconds, as HH:MM:SS, adding a leading zero to any
     * part below 10. Example: 3725 seconds gives 1 hour, (3725 - 3600) / 60 = 2 minutes and 3725 %
     * 60 = 5 seconds, so 01:02:05. Hours have no cap, so 100 hours print as 100.
     */
    private String getTimeExpend(long startTime,long endTime){
        long iTime = endTime-startTime;
        String iHourStr = "";
        String iMinuteStr = "";
        String iSecondStr = "";
        long iHours = iTime / 60 / 60;
        long iMinutes = (iTime - iHours *60 *60) / 60;
        // Taking the whole difference modulo 60 gives the same seconds as the remainder left after
        // hours and minutes.
        long iSeconds = (iTime) % 60;
        if(iHours < 10 ){
            iHourStr = "0"+iHours;
        }else{
            iHourStr = iHours+"";
        }
        if(iMinutes < 10 ){
            iMinuteStr = "0"+iMinutes;
        }else{
            iMinuteStr = iMinutes+"";
        }
        if(iSeconds < 10 ){
            iSecondStr = "0"+iSeconds;
        }else{
            iSecondStr = iSeconds+"";
        }
        return iHourStr+":"+iMinuteStr+":"+iSecondStr;
    }
    /**
     * Handles every button in one row. mPosition and mHolder are those of the bind that created
     * this listener. A confirm dialog acts on mOrderId, the order the row showed, found again in
     * the list when confirmed, since the list may have reloaded meanwhile; if it has left the list,
     * nothing is sent.
     */
    class ItemClickListener implements View.OnClickListener{

        /**
         * Row position at bind time. The rider phone, rider address, address, phone and
         * refund-deny buttons read mOrderList at this index directly instead of looking up
         * mOrderId.
         */
        private int mPosition;
        /**
         * The holder whose views the goods toggle changes.
         */
        private RecyclerViewHolder mHolder;
        private int mOrderId;

        public ItemClickListener(int vPosition, RecyclerViewHolder vHolder){
             mPosition = vPosition;
             mHolder = vHolder;
             // The order id is read at bind time, so vPosition must be a valid index into
             // mOrderList when the adapter binds.
             mOrderId = mOrderList.get(vPosition).OrderId;
        }
        @Override
        public void onClick(View view) {

            switch (view.getId()){
                // Toggles only this holder's goods section, its tip text and its arrow icon. The
                // open or closed state lives in the views, not in the Order.
                case R.id.goods_open_btn:
                {
                    LinearLayout iGoodsLayout = (LinearLayout)mHolder.getView(R.id.goods_outer_layout);
                    TextView iOpenTip = mHolder.getTextView(R.id.open_tip);
                    ImageView iOpenIcon = mHolder.getImageView(R.id.open_icon);
                    if(iGoodsLayout.getVisibility() == View.VISIBLE){
                        iGoodsLayout.setVisibility(View.GONE);
                        iOpenTip.setText("展开");
                        iOpenIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_orange));
                    }else{
                        iGoodsLayout.setVisibility(View.VISIBLE);
                        iOpenTip.setText("收起");
                        iOpenIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_up_orange));
                    }
                }
                    break;
                case R.id.receive_btn:
                    // Receiving needs HomeActivity's printer service. Without it, only the
                    // starting toast appears and no dialog opens.
                    if ( mHomeActivity.mGpService == null) {
                        Toast.makeText(getActivity(), "服务正在开启", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // The confirm dialog opens only when getPrinterCommandType(1) returns
                            // 0. Any other value shows a toast and nothing is sent. A
                            // RemoteException is logged and nothing else happens.
                            int type = mHomeActivity.mGpService.getPrinterCommandType(1);
                            if (type == 0) {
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
                                                // The order's position is looked up when the user
                                                // confirms, not when the button was pressed.
                                                int iPosition = getOrderIndex(mOrderId);
                                                if (iPosition == -1) {
                                                    return;
                                                }
                                                // The loading dialog is shown only after the order
                                                // is found again, so the early return leaves no
                                                // spinner open.
                                                mLoadingDialog.show();
                                                mLoadingDialog.setTitle("正在接单中...");
                                                // receiveOrder removes the row, recounts, broadcasts
                                                // and starts printing on success.
                                                receiveOrder(iPosition,mOrderId);
                                            }
                                        }))
                                        .show(getActivity());
                            }else {
                                Toast.makeText(getActivity(), "Printer is not receipt mode",Toast.LENGTH_SHORT).show();
                            }
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                    }
                    break;
                case R.id.cancel_btn:
                    // Nothing is sent until the user confirms. The cancel action in the dialog
                    // only hides it.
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
                                    int iPosition = getOrderIndex(mOrderId);
                                    if (iPosition == -1) {
                                        return;
                                    }
                                    mLoadingDialog.show();
                                    mLoadingDialog.setTitle("正在取消中...");
                                    // The parent's counters are requested here, before the request
                                    // is sent, and again by cancelOrder after success.
                                    mHomeDealFragment.getOrderDealCount();
                                    cancelOrder(iPosition,mOrderId);
                                }
                            }))
                            .show(getActivity());
                    break;

                // Wired only when the in-progress prep section is bound. On success,
                // sureOrderBeiCanFinish reloads the list rather than removing the row.
                case R.id.finish_bei_can_btn:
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
                                    sureOrderBeiCanFinish(iPosition,mOrderId);
                                }
                            }))
                            .show(getActivity());
                    break;

                // On success, sureCuiDan removes this row, renumbers the rest and refreshes the
                // parent's counters.
                case R.id.sure_cui_dan_btn:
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
                                    sureCuiDan(iPosition,mOrderId);
                                }
                            }))
                            .show(getActivity());
                    break;

                // On success, startPeiSong reloads the whole list, so the row is redrawn from
                // fresh server data rather than edited locally.
                case R.id.sure_pei_song_btn:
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
                                    startPeiSong(iPosition,mOrderId);
                                }
                            }))
                            .show(getActivity());
                    break;

                // Copies only the name and phone into a new Rider for the reused window. The
                // values come from the list at the bind position.
                case R.id.rider_phone_btn:
                {
                    Rider iRider = new Rider();
                    iRider.Name = mOrderList.get(mPosition).RiderObj.Name;
                    iRider.Phone = mOrderList.get(mPosition).RiderObj.Phone;
                    mRiderCallPhoneWindow.setRiderObj(iRider);
                    mRiderCallPhoneWindow.show(getActivity().getSupportFragmentManager(), "HomeDealItemFragment");
                }
                    break;

                // Opens MapLineActivity for this order with Type 0. The address button below
                // starts the same screen with the same extras.
                case R.id.rider_address_btn:
                {
                    Intent iIntent = new Intent(getActivity(), MapLineActivity.class);
                    iIntent.putExtra("OrderId",mOrderList.get(mPosition).OrderId);
                    iIntent.putExtra("Type",0);
                    startActivity(iIntent);
                }
                    break;

                case R.id.phone:
                    {
                        User iUser = new User();
                        iUser.Name = mOrderList.get(mPosition).UserName;
                        iUser.Phone = mOrderList.get(mPosition).Phone;
                        mUserCallPhoneWindow.setUserObj(iUser);
                        mUserCallPhoneWindow.show(getActivity().getSupportFragmentManager(), "HomeDealItemFragment");
                    }
                    break;

                case R.id.address_btn:

                    Intent iIntent = new Intent(getActivity(), MapLineActivity.class);
                    iIntent.putExtra("OrderId",mOrderList.get(mPosition).OrderId);
                    iIntent.putExtra("Type",0);
                    startActivity(iIntent);

                    break;

                // Refund refusal happens in ShopEditDenyTuiKuanActivity. It is started for a
                // result with request code 100 and carries only the order id.
                case R.id.cancel_tui_kuan_btn:
                {
                    Order iOrder = mOrderList.get(mPosition);
                    Intent iDenyTuiKuanIntent = new Intent(getActivity(), ShopEditDenyTuiKuanActivity.class);
                    iDenyTuiKuanIntent.putExtra("OrderId", iOrder.OrderId);
                    startActivityForResult(iDenyTuiKuanIntent, 100);
                }
                    break;

                // On success, sureUserTuiKuan removes the row, refreshes the parent's counters and
                // broadcasts the home update.
                case R.id.sure_tui_kuan_btn:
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
                                    sureUserTuiKuan(iPosition,mOrderId);
                                }
                            }))
                            .show(getActivity());
                    break;

                // On success, sureOrder removes the row. Unlike the other removing actions, it
                // neither refreshes the parent's counters nor broadcasts.
                case R.id.sure_finish_btn:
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
                                    sureOrder(iPosition,mOrderId);
                                }
                            }))
                            .show(getActivity());
                    break;

            }
        }
    }

    /**
     * 重新编号并刷新列表
     */
    private void  dataChangeOrderList(){
        // Renumbers from 1 so Index matches row order after a removal. For example, removing the
        // second of four rows leaves three rows numbered 1, 2 and 3.
        for (int i = 0; i < mOrderList.size(); i++){
                 mOrderList.get(i).Index = i + 1;
        }
        // One notify redraws every row, covering both the removed row and the new numbers.
        mOrderRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * 开始配送
     */
    private void startPeiSong(final int vPosition, int vOrderId){
        // The form-posting actions share this shape: c and a go into the URL built by getUrl,
        // OrderId goes in as a form field through ToPostMap, and the reply's "error" field is 0 on
        // success.
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "startPeiSong");

        Map<String, String> iParamsMap = new HashMap<>();
        iParamsMap.put("OrderId", ""+vOrderId);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);

        Log.i("HJK-LOG", iGetListUrl);
        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iGetListUrl, MyComonFunction.ToPostMap(iParamsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed before parsing, so the spinner closes on success, on a
                // nonzero error code and on a parse failure alike.
                mLoadingDialog.dismiss();
                try {
                    // The "error" field arrives as a string and is parsed to an int. A nonzero
                    // code shows a toast of the code followed by errorname and stops without
                    // touching the list.
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");
                    if (iError != 0) {
                        Toast.makeText(getActivity(), iError+iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Success reloads the whole list instead of editing one row, so vPosition goes
                    // unused here.
                    getOrderList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                // A network error only shows Volley's message in a toast. The list is left as it
                // was.
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Queued on the app-wide Volley queue. Volley delivers the listeners on the main thread,
        // which is why they can touch views directly.
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * 处理催单
     */
    private void  sureCuiDan( final  int vPosition,int vOrderId)
    {
        // Same request shape as startPeiSong, but success removes the row locally instead of
        // reloading.
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "sureCuiDan");

        Map<String, String> iParamsMap = new HashMap<>();
        iParamsMap.put("OrderId", ""+vOrderId);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);

        Log.i("HJK-LOG", iGetListUrl);
        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iGetListUrl, MyComonFunction.ToPostMap(iParamsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLoadingDialog.dismiss();
                try {
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");
                    if (iError != 0) {
                        Toast.makeText(getActivity(), iError+iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //移除当前数据
                    mOrderList.remove(vPosition);
                    // vPosition was found by order id when the user confirmed. After removing that
                    // entry, the remaining rows are renumbered and redrawn.
                    dataChangeOrderList();
                    // Removing the last row brings back the empty-state view.
                    if(mOrderList.size() == 0){
                        mNullView.setVisibility(View.VISIBLE);
                    }
                    // The parent recounts after the row is gone, so its badges match the shortened
                    // list.
                    mHomeDealFragment.getOrderDealCount();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * 完成订单
     */
    private void  sureOrder(final  int vPosition,int vOrderId)
    {
        // Completes an order with action sureOrder. On success it only removes the row and shows
        // the empty view if needed.
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "sureOrder");

        Map<String, String> iParamsMap = new HashMap<>();
        iParamsMap.put("OrderId", ""+vOrderId);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);

        Log.i("HJK-LOG", iGetListUrl);
        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iGetListUrl, MyComonFunction.ToPostMap(iParamsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLoadingDialog.dismiss();
                try {
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");
                    if (iError != 0) {
                        Toast.makeText(getActivity(), iError+iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //移除当前数据
                    mOrderList.remove(vPosition);
                    dataChangeOrderList();
                    if(mOrderList.size() == 0){
                        mNullView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * 完成备餐
     */
    private void  sureOrderBeiCanFinish(final  int vPosition,int vOrderId)
    {
        // Marks prep finished with action sureOrderBeiCanFinish. Success reloads the list, so the
        // row comes back with its finished prep section and without the timer.
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "sureOrderBeiCanFinish");

        Map<String, String> iParamsMap = new HashMap<>();
        iParamsMap.put("OrderId", ""+vOrderId);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);

        Log.i("HJK-LOG", iGetListUrl);
        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iGetListUrl, MyComonFunction.ToPostMap(iParamsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLoadingDialog.dismiss();
                try {
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");
                    if (iError != 0) {
                        Toast.makeText(getActivity(), iError+iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    getOrderList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * On success this removes the row, refreshes the parent's counters and broadcasts action
     * "com.zendatra.shop.home" with updType 2, so receivers registered for that action can update.
     */
    private void cancelOrder(final  int vPosition, int vOrderId){

        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "cancelOrder");

        Map<String, String> iParamsMap = new HashMap<>();
        iParamsMap.put("OrderId", ""+vOrderId);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);

        Log.i("HJK-LOG", iGetListUrl);
        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iGetListUrl, MyComonFunction.ToPostMap(iParamsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLoadingDialog.dismiss();
                try {
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");
                    if (iError != 0) {
                        Toast.makeText(getActivity(), iError+iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //移除当前数据

                    mOrderList.remove(vPosition);

                    dataChangeOrderList();

                    if(mOrderList.size() == 0){
                        mNullView.setVisibility(View.VISIBLE);
                    }

                    mHomeDealFragment.getOrderDealCount();
                    Intent iBIntent = new Intent();
                    iBIntent.putExtra("updType",2);
                    iBIntent.setAction("com.zendatra.shop.home");
                    getActivity().sendBroadcast(iBIntent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * Same reply handling as cancelOrder: remove the row, renumber, refresh the parent's counters
     * and broadcast updType 2. The OrderId goes into both the URL and the form fields.
     */
    private void sureUserTuiKuan(final  int vPosition, int vOrderId) {

        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "sureUserTuiKuan");
        iUrlMap.put("OrderId", ""+vOrderId);

        Map<String, String> iParamsMap = new HashMap<>();
        iParamsMap.put("OrderId", ""+vOrderId);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);

        Log.i("HJK-LOG", iGetListUrl);
        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iGetListUrl, MyComonFunction.ToPostMap(iParamsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLoadingDialog.dismiss();
                try {
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");
                    if (iError != 0) {
                        Toast.makeText(getActivity(), iError+iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //移除当前数据

                    mOrderList.remove(vPosition);

                    dataChangeOrderList();

                    if(mOrderList.size() == 0){
                        mNullView.setVisibility(View.VISIBLE);
                    }

                    mHomeDealFragment.getOrderDealCount();
                    Intent iBIntent = new Intent();
                    iBIntent.putExtra("updType",2);
                    iBIntent.setAction("com.zendatra.shop.home");
                    getActivity().sendBroadcast(iBIntent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * Receives an order. It posts with OrderId as a URL parameter, removes the row, recounts,
     * broadcasts updType 2, and then asks HomeActivity's printer service for a status check.
     */
    private void receiveOrder(final  int vPosition, final int vOrderId){

        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "receiveOrder");
        iUrlMap.put("OrderId", ""+vOrderId);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);

        Log.i("HJK-LOG", iGetListUrl);
        // A plain JsonObjectRequest with a null body, unlike the form-posting actions, so every
        // parameter travels in the URL.
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST,iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(getActivity(), iError+iErrorName, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            mOrderList.remove(vPosition);
                            dataChangeOrderList();
                            if(mOrderList.size() == 0){
                                mNullView.setVisibility(View.VISIBLE);
                            }
                            mHomeDealFragment.getOrderDealCount();
                            Intent iBIntent = new Intent();
                            iBIntent.putExtra("updType",2);
                            iBIntent.setAction("com.zendatra.shop.home");
                            getActivity().sendBroadcast(iBIntent);
                            // PrintOrderId is set on HomeActivity before the printer query below.
                            mHomeActivity.PrintOrderId = vOrderId;
                            // The service and command type are checked again at reply time. If
                            // either check fails, the order stays received and only a toast shows.
                            if (mHomeActivity.mGpService == null) {
                                Toast.makeText(getActivity(), "服务正在开启", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    int type = mHomeActivity.mGpService.getPrinterCommandType(1);
                                    if (type == 0) {
                                        mHomeActivity.mGpService.queryPrinterStatus(1, 1000, 252);
                                    } else {
                                        Toast.makeText(getActivity(), "打印机不是可用状态", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Volley retry policy: 20000 ms initial timeout, one retry, backoff multiplier 1.0.
        iJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }
    /**
     * 重新更新数据
     */
    public  void refreshOrderList(){

        // Resets the page to 0 so Index restarts at 1, then reloads. Nothing happens until
        // initData has run.
        mPageNo = 0;
        getOrderList();
    }

    public  void refreshOrderListByDate(){

        // Loads only after a first load has passed the guard and while mHadRefresh is false. The
        // dialog is shown only in that case, because getOrderList's listeners are what dismiss it.
        if(!mHadRefresh && !mIsFirst ) {
                mLoadingDialog.show();
                mPageNo = 0;
                getOrderList();

        }
    }

    /**
     * Loads the orders for this shop, category, task and date, and replaces mOrderList entirely on
     * a successful reply.
     */
    public void getOrderList(){

        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getOrderList");
        iUrlMap.put("ShopId",""+mShopId);
        iUrlMap.put("OrderType",""+mOrderType);
        iUrlMap.put("DealType",""+mDealType);
        iUrlMap.put("DefaultDate",""+mDefaultDate);
        // The URL is built before the guard below, but nothing is sent until initData has opened
        // the fragment.
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);

        if(!mHadOpenFragment){
            return;
        }
        // These two flags gate refreshOrderListByDate. Once this line has run, that method stays
        // idle until mHadRefresh is cleared.
        mHadRefresh = true;
        mIsFirst = false;

        Log.i("HJK-LOG", iGetListUrl);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST,iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The spinner and the pull-to-refresh indicator are both stopped before
                        // parsing, so they close even when the reply carries an error code.
                        if(mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                        }
                        if(mOrderSwipeRefresh != null){
                            mOrderSwipeRefresh.setRefreshing(false);
                        }
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(mContext, iError+iErrorName, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            JSONArray iOrderList = response.getJSONArray("OrderList");
                            // The empty-state view follows the new reply, not the old list.
                            if (iOrderList.length() == 0) {
                                mNullView.setVisibility(View.VISIBLE);
                            }else{
                                mNullView.setVisibility(View.GONE);
                            }

                            // Cleared only after the reply has error 0 and an OrderList array, so
                            // a failed request or an error code keeps the previous rows.
                            mOrderList.clear();
                            for (int i = 0;i < iOrderList.length();i++){
                                JSONObject iOrderObj = (JSONObject)iOrderList.get(i);
                                Order iOrder = new Order();
                                // Index = i + 1 + mPageCount * mPageNo. With mPageNo 0 the third
                                // order gets 3; with mPageNo 2 and mPageCount 10 it would get 23.
                                iOrder.Index = i+1+mPageCount*mPageNo;
                                iOrder.OrderId = iOrderObj.getInt("OrderId");
                                iOrder.OrderNo = iOrderObj.getString("OrderNo");
                                iOrder.UserName = iOrderObj.getString("UserName");
                                iOrder.YuPeiSongTime = iOrderObj.getString("YuPeiSongTime");
                                iOrder.PayTimeTip = iOrderObj.getString("PayTimeTip");
                                // PayTime and BeiCanTime are read as ints holding seconds,
                                // matching the currentTimeMillis / 1000 used in bind.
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
                                iOrder.ShouPrice = iOrderObj.getDouble("ShouPrice");
                                iOrder.CouponPrice = iOrderObj.getDouble("CouponPrice");
                                iOrder.PeiSongPrice = iOrderObj.getDouble("PeiSongPrice");
                                iOrder.ShopPeiSongPrice = iOrderObj.getDouble("ShopPeiSongPrice");
                                iOrder.ShopPrice = iOrderObj.getDouble("ShopPrice");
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

                                // OrderTuiReason is read only in the DealType 4 tab, the only tab
                                // whose bind displays it. Other tabs leave it at the Order
                                // default.
                                if(mDealType == 4) {
                                    iOrder.OrderTuiReason = iOrderObj.getString("OrderTuiReason");
                                }

                                ArrayList<OrderGoods> iGoodsList = new ArrayList<OrderGoods>();
                                JSONArray iGoodsArray = iOrderObj.getJSONArray("GoodsList");
                                for (int j = 0;j < iGoodsArray.length();j++){
                                    JSONObject iGoodsObj = (JSONObject)iGoodsArray.get(j);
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
                                // A JSON null RiderObj prints as "null", so such orders get an
                                // empty Rider rather than a null one. That lets the row code and
                                // the rider phone button read RiderObj fields without a null
                                // check.
                                if(!iRiderObj.toString().equals("null")) {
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
                            // A JSONException stops the loop at the failing order. Orders added
                            // before it stay in the list and this notify is skipped, but the next
                            // one-second tick still redraws them.
                            mOrderRecyclerAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                mOrderSwipeRefresh.setRefreshing(false);
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Same retry settings as receiveOrder.
        iJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
        MyApplication.getHttpQueues().add(iJsonObjectRequest);

    }


    /**
     * Scans the list for the first row with this OrderId and returns its index, or -1 when there
     * is none. Every caller here treats -1 as nothing to do.
     */
    private int getOrderIndex(int vOrderId) {

        int iOrderIndex = -1;
        for (int i = 0;i < mOrderList.size(); i++) {
            if(mOrderList.get(i).OrderId == vOrderId){
                iOrderIndex = i;
                break;
            }
        }
        return iOrderIndex;
    }
    /**
     * 获得订单详情
     */
    public void getOrderDetail(int vPosition,int vOrderId) {

        // Refetches one order and replaces it in place. Passing -1 as vPosition asks for a lookup
        // by id, and an id not in the list returns without sending.
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getOrderDetail");
        iUrlMap.put("OrderId",""+vOrderId);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);

        if(vPosition == -1){
            vPosition = getOrderIndex(vOrderId);
            if(vPosition == -1){
                return;
            }
        }

        // The position is fixed here, when the request is sent, and the reply writes into that
        // slot.
        final  int  iNewIndex = vPosition;

        Log.i("HJK-LOG", iGetListUrl);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST,iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(mContext, iError+iErrorName, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            JSONObject iOrderObj = response.getJSONObject("OrderObj");
                            Order iOrder = new Order();
                            iOrder.Index = iNewIndex;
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
                            iOrder.ShouPrice = iOrderObj.getDouble("ShouPrice");
                            iOrder.CouponPrice = iOrderObj.getDouble("CouponPrice");
                            iOrder.PeiSongPrice = iOrderObj.getDouble("PeiSongPrice");
                            iOrder.ShopPeiSongPrice = iOrderObj.getDouble("ShopPeiSongPrice");
                            iOrder.ShopPrice = iOrderObj.getDouble("ShopPrice");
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

                            ArrayList<OrderGoods> iGoodsList = new ArrayList<OrderGoods>();
                            JSONArray iGoodsArray = iOrderObj.getJSONArray("GoodsList");
                            for (int j = 0;j < iGoodsArray.length();j++){
                                JSONObject iGoodsObj = (JSONObject)iGoodsArray.get(j);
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
                            // Same null-rider handling as getOrderList, giving an empty Rider
                            // instead of null.
                            if(!iRiderObj.toString().equals("null")) {
                                JSONObject iRiderJson = iOrderObj.getJSONObject("RiderObj");
                                iRider.RiderId = iRiderJson.getInt("RiderId");
                                iRider.Name = iRiderJson.getString("Name");
                                iRider.Account = iRiderJson.getString("Account");
                                iRider.Phone = iRiderJson.getString("Phone");
                                iRider.Photo = iRiderJson.getString("Photo");
                                iRider.Pm_Online = iRiderJson.getInt("Pm_Online");
                            }
                            iOrder.RiderObj = iRider;

                            // Replaces the row in place and redraws it. This request shows no
                            // loading dialog and does not touch the empty-state view.
                            mOrderList.set(iNewIndex,iOrder);

                            mOrderRecyclerAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure only shows a toast, and the existing row stays as it was.
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * 终止
     */
    @Override
    public void onDestroy() {
        // Drops the pending tick, so the one-second loop stops and no longer notifies the adapter
        // once the fragment is destroyed.
        mHandle.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * This fragment-level handler has no cases. All row clicks go through ItemClickListener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }
}
