/*
 * Hosts the seller's four home tabs (orders, deals, shop, mine) in one container and switches them
 * from the bottom bar, adding each fragment on first show and hiding the rest. The tabs are tied
 * to the ShopId stored under seller: onResume compares it with the id they were built for and
 * rebuilds them all when it has changed. A broadcast on com.zendatra.shop.home refreshes, by
 * updType, the tabs that already have views. The activity also binds the receipt printer service.
 * When the printer answers a status query with no error, it fetches the order in PrintOrderId and
 * prints its ticket.
 */
package com.zendatra.shop.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;
import com.gprinter.service.GpPrintService;
import com.zendatra.shop.R;
import com.zendatra.shop.fragment.HomeDealFragment;
import com.zendatra.shop.fragment.HomeOrderFragment;
import com.zendatra.shop.fragment.HomeShopFragment;
import com.zendatra.shop.fragment.HomeUserFragment;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.my.MyFragment;
import com.zendatra.shop.myprinter.utils.EscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 首页：订单、待处理、店铺、我的
public class HomeActivity extends AppCompatActivity {
    /**
     * The receipt printer service; null until it is bound.
     */
    public GpService mGpService = null;
    /**
     * The order whose ticket is printed when the printer answers its status query.
     */
    public int PrintOrderId = 0;
    /**
     * Index order matches the bottom bar: 0 orders, 1 deals, 2 shop, 3 mine; refreshTab and setTab
     * use these indexes.
     */
    private List<MyFragment> mFragmentList;
    private HomeOrderFragment mHomeOrderFragment;
    private HomeDealFragment mHomeDealFragment;
    private HomeShopFragment mHomeShopFragment;
    private HomeUserFragment mHomeUserFragment;
    private int mShopId;//the shop the tabs were built for
    /**
     * -1 means no tab is shown yet, so the first refreshTab call never returns early.
     */
    private int mCurrentTabIndex = -1;
    private LinearLayout mTabBtn1, mTabBtn2, mTabBtn3, mTabBtn4;
    private ImageView mImg1, mImg2, mImg3, mImg4;
    private TextView mText1, mText2, mText3, mText4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        InitView();
        InitEvent();
        registerReceiver(mReceiver, new IntentFilter("com.zendatra.shop.home"));
        registerReceiver(mPrinterReceiver, new IntentFilter(GpCom.ACTION_DEVICE_REAL_STATUS));
        // BIND_AUTO_CREATE starts the service if needed; mGpService stays null until
        // onServiceConnected runs.
        bindService(new Intent(this, GpPrintService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * After another shop was chosen (ShopChangeActivity), every tab is built again for it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // False on the first resume, since initFragments has just stored the same id.
        if ((int) MyComonFunction.readObject(this, "seller", "ShopId") != mShopId) {
            FragmentTransaction iTransaction = getSupportFragmentManager().beginTransaction();
            // Every current fragment goes, hidden tabs included, so nothing built for the old shop
            // stays before the new fragments are made.
            for (Fragment iFragment : getSupportFragmentManager().getFragments()) {
                iTransaction.remove(iFragment);
            }
            iTransaction.commit();
            // The index is kept and reset to -1 so refreshTab does not skip the same tab, e.g. a
            // user on tab 2 comes back to tab 2, now built for the new shop.
            int iTabIndex = mCurrentTabIndex;
            mCurrentTabIndex = -1;
            initFragments();
            refreshTab(iTabIndex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        unregisterReceiver(mPrinterReceiver);
        // Releases both receivers and the service connection made in onCreate.
        unbindService(mConnection);
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the binder to the printer interface; until then printOrder reports a failed
            // print.
            mGpService = GpService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mGpService = null;
        }
    };

    /**
     * The printer's answer to the status query made when an order is accepted (request code 252):
     * a ready printer prints that order's ticket.
     */
    private BroadcastReceiver mPrinterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only status answers tagged 252 are handled; other status broadcasts are ignored.
            if (intent.getIntExtra(GpCom.EXTRA_PRINTER_REQUEST_CODE, -1) != 252) {
                return;
            }
            // Any other status, or a missing one (-1), counts as not connected and only shows a
            // toast.
            if (intent.getIntExtra(GpCom.EXTRA_PRINTER_REAL_STATUS, -1) == GpCom.STATE_NO_ERR) {
                // PrintOrderId is read when the answer arrives, so it must already hold the
                // accepted order.
                printOrder(PrintOrderId);
            } else {
                Toast.makeText(HomeActivity.this, "打印机未连接，小票没有打印", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Fetches the order and prints its ticket: number, time, customer, goods and total.
     */
    private void printOrder(int vOrderId) {
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getOrderDetail");
        iUrlMap.put("OrderId", "" + vOrderId);
        // The order id travels in the address; the POST carries no JSON body.
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, MyComonFunction.getUrl(iUrlMap), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            if (iError != 0) {
                                // The error number and name are shown joined, and nothing prints.
                                Toast.makeText(HomeActivity.this, iError + response.getString("errorname"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            JSONObject iOrder = response.getJSONObject("OrderObj");
                            // Ticket lines: number, pay time, name and phone, address with door
                            // number, one line per goods item, note, then the total with no
                            // trailing newline.
                            StringBuilder iTicket = new StringBuilder();
                            iTicket.append("订单编号：").append(iOrder.getString("OrderNo")).append("\n");
                            iTicket.append("下单时间：").append(iOrder.getString("PayTimeTip")).append("\n");
                            iTicket.append("顾客：").append(iOrder.getString("UserName")).append(" ").append(iOrder.getString("Phone")).append("\n");
                            iTicket.append("地址：").append(iOrder.getString("AddressStr")).append(iOrder.getString("DoorNumber")).append("\n");
                            JSONArray iGoodsList = iOrder.getJSONArray("GoodsList");
                            for (int i = 0; i < iGoodsList.length(); i++) {
                                JSONObject iGoods = iGoodsList.getJSONObject(i);
                                // Each item prints as name, count and price, e.g. GoodsName Rice,
                                // BuyCount 2, Price 5.5 gives Rice x2  ￥5.5.
                                iTicket.append(iGoods.getString("GoodsName")).append(" x").append(iGoods.getInt("BuyCount"))
                                        .append("  ￥").append(iGoods.getDouble("Price")).append("\n");
                            }
                            iTicket.append("备注：").append(iOrder.getString("BeiZhu")).append("\n");
                            iTicket.append("合计：￥").append(iOrder.getDouble("FianlPrice"));
                            // An unbound service skips printing; otherwise any nonzero result from
                            // EscUtils.print counts as a failed print.
                            if (mGpService == null || EscUtils.print(mGpService, iTicket.toString()) != 0) {
                                Toast.makeText(HomeActivity.this, "小票打印失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException | RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(HomeActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * updType 0: the shop or the seller changed; updType 1: a deal tab (RefreshIndex) changed; updType 2: an order
     * changed. Tabs that have not been shown yet load fresh when they are.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when updType is missing, which matches no case and does nothing.
            switch (intent.getIntExtra("updType", -1)) {
                case 0:
                    // after a change of shop the tabs are built again in onResume instead
                    if ((int) MyComonFunction.readObject(HomeActivity.this, "seller", "ShopId") != mShopId) {
                        break;
                    }
                    // A fragment's view exists only once its tab has been shown, so this null
                    // check is what skips unshown tabs.
                    if (mHomeShopFragment.getView() != null) {
                        mHomeShopFragment.getShopMessage();
                    }
                    if (mHomeUserFragment.getView() != null) {
                        mHomeUserFragment.getSellerDetail();
                    }
                    break;
                case 1:
                    if (mHomeDealFragment.getView() != null) {
                        // RefreshIndex defaults to 0 when absent and picks what the deal tab
                        // updates.
                        mHomeDealFragment.updData(intent.getIntExtra("RefreshIndex", 0));
                    }
                    break;
                case 2:
                    // An order change refreshes both the order list and the deal tab's pending
                    // counts.
                    if (mHomeOrderFragment.getView() != null) {
                        mHomeOrderFragment.updData(intent.getIntExtra("OrderId", 0));
                    }
                    if (mHomeDealFragment.getView() != null) {
                        mHomeDealFragment.getOrderDealCount();
                    }
                    break;
            }
        }
    };

    /**
     * Looks up the bar's views, then builds the fragments and shows tab 0.
     */
    private void InitView() {
        mTabBtn1 = (LinearLayout) findViewById(R.id.main_tab_1);
        mTabBtn2 = (LinearLayout) findViewById(R.id.main_tab_2);
        mTabBtn3 = (LinearLayout) findViewById(R.id.main_tab_3);
        mTabBtn4 = (LinearLayout) findViewById(R.id.main_tab_4);
        mImg1 = (ImageView) findViewById(R.id.main_tab_1_img);
        mImg2 = (ImageView) findViewById(R.id.main_tab_2_img);
        mImg3 = (ImageView) findViewById(R.id.main_tab_3_img);
        mImg4 = (ImageView) findViewById(R.id.main_tab_4_img);
        mText1 = (TextView) findViewById(R.id.main_tab_1_text);
        mText2 = (TextView) findViewById(R.id.main_tab_2_text);
        mText3 = (TextView) findViewById(R.id.main_tab_3_text);
        mText4 = (TextView) findViewById(R.id.main_tab_4_text);
        initFragments();
        refreshTab(0);
    }

    private void initFragments() {
        mShopId = (int) MyComonFunction.readObject(this, "seller", "ShopId");
        mFragmentList = new ArrayList<>();
        mHomeOrderFragment = new HomeOrderFragment();
        // List indexes end up orders, deals, shop, mine, whatever the order of the constructor
        // calls.
        mHomeDealFragment = new HomeDealFragment();
        mFragmentList.add(mHomeOrderFragment);
        mHomeShopFragment = new HomeShopFragment();
        mFragmentList.add(mHomeDealFragment);
        mFragmentList.add(mHomeShopFragment);
        mHomeUserFragment = new HomeUserFragment();
        mFragmentList.add(mHomeUserFragment);
    }

    private void InitEvent() {
        mTabBtn1.setOnClickListener(mClickListener);
        mTabBtn2.setOnClickListener(mClickListener);
        mTabBtn3.setOnClickListener(mClickListener);
        mTabBtn4.setOnClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_tab_1:
                    refreshTab(0);
                    break;
                case R.id.main_tab_2:
                    refreshTab(1);
                    break;
                case R.id.main_tab_3:
                    refreshTab(2);
                    break;
                case R.id.main_tab_4:
                    refreshTab(3);
                    break;
            }
        }
    };

    private void refreshTab(int i) {
        // Tapping the tab already shown does nothing.
        if (mCurrentTabIndex == i)
            return;

        // A tab is added when it is first shown and only hidden afterwards, so it keeps its pages
        // and lists while another tab is up.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        for (int k = 0; k < mFragmentList.size(); k++) {
            if (k == i) {
                // Adding a fragment that is already added would throw, hence the isAdded check.
                if (!mFragmentList.get(k).isAdded()) {
                    fragmentTransaction.add(R.id.fragment_container, mFragmentList.get(k));
                }
                fragmentTransaction.show(mFragmentList.get(k));
            } else if (mFragmentList.get(k).isAdded()) {
                fragmentTransaction.hide(mFragmentList.get(k));
            }
        }
        fragmentTransaction.commit();
        // The bar highlight follows the commit; mCurrentTabIndex is set last so the early return
        // sees the new tab next time.
        setTab(i);
        mCurrentTabIndex = i;
    }

    /**
     * 切换图片至暗色
     */
    private void resetImgs() {
        mImg1.setImageResource(R.drawable.footer_order_icon);
        mImg2.setImageResource(R.drawable.footer_deal_icon);
        mImg3.setImageResource(R.drawable.footer_shop_icon);
        mImg4.setImageResource(R.drawable.footer_mine_icon);

        mText1.setTextColor(getResources().getColor(R.color.colorText));
        mText2.setTextColor(getResources().getColor(R.color.colorText));
        mText3.setTextColor(getResources().getColor(R.color.colorText));
        mText4.setTextColor(getResources().getColor(R.color.colorText));
    }

    private void setTab(int i) {
        // All four tabs go dark first, so exactly one is highlighted for 0 to 3 and none for any
        // other value.
        resetImgs();
        switch (i) {
            case 0:
                mImg1.setImageResource(R.drawable.footer_order_active_icon);
                mText1.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 1:
                mImg2.setImageResource(R.drawable.footer_deal_active_icon);
                mText2.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 2:
                mImg3.setImageResource(R.drawable.footer_shop_active_icon);
                mText3.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 3:
                mImg4.setImageResource(R.drawable.footer_mine_active_icon);
                mText4.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
        }
    }
}
