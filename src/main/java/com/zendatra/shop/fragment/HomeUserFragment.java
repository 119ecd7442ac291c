/*
 * Shows the logged-in seller's shop page: it loads the seller and shop details from the server,
 * fills in the shop photo, name, account and open or closed status, and routes each row tap to its
 * own settings screen. initView reads the stored seller id, binds the views, wires the click
 * handler and then starts the detail request, so the stored id must exist before the view is
 * built. The detail response also fills mShopObj, which logout and the photo viewer read later.
 * Logout asks for confirmation, removes the push alias tied to the shop, clears the stored ids and
 * returns to the login screen.
 */
package com.zendatra.shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.zendatra.shop.R;
import com.zendatra.shop.activity.FeedbackActivity;
import com.zendatra.shop.activity.HelpActivity;
import com.zendatra.shop.activity.HomeActivity;
import com.zendatra.shop.activity.ImagesActivity;
import com.zendatra.shop.activity.LoginActivity;
import com.zendatra.shop.activity.OrderSettingActivity;
import com.zendatra.shop.activity.PrintSettingActivity;
import com.zendatra.shop.activity.QrcodeActivity;
import com.zendatra.shop.activity.ShopChangeActivity;
import com.zendatra.shop.activity.ShopSellStatusActivity;
import com.zendatra.shop.activity.ShopSettingActivity;
import com.zendatra.shop.entity.Shop;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.my.MyFragment;
import com.zendatra.shop.myprinter.SettingActivity;
import com.zendatra.shop.plugin.LoadingDialog;
import com.zendatra.shop.plugin.TagAliasOperatorHelper;
import com.loveplusplus.update.AppUtils;
import com.loveplusplus.update.UpdateChecker;

import java.util.HashMap;
import java.util.Map;

import net.lemonsoft.lemonhello.LemonHello;
import net.lemonsoft.lemonhello.LemonHelloAction;
import net.lemonsoft.lemonhello.LemonHelloInfo;
import net.lemonsoft.lemonhello.LemonHelloView;
import net.lemonsoft.lemonhello.interfaces.LemonHelloActionDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeUserFragment extends MyFragment implements View.OnClickListener {
    private RelativeLayout mSellStatusBtn;
    private RelativeLayout mLogoutBtn;
    private LoadingDialog mLoadingDialog;
    private TextView mSellStatusText;
    private TextView mAccountText;
    private ImageView mQrcodeBtn;
    private int mSellerId = 0;
    private LinearLayout mGetShopMessageBtn;
    private LinearLayout mFeedbackBtn;
    private LinearLayout mOrderSettingBtn;
    private LinearLayout mPrintSettingBtn;
    private LinearLayout mCloudPrintBtn;
    private TextView mVersionNameText;
    private ImageView mShopImage;
    private TextView mShopName;
    private RelativeLayout mShopHelpBtn;
    private RelativeLayout mAccountBtn;
    /**
     * Only ShopId and Photo are ever filled, from the detail response; until that response
     * arrives, logout and the image viewer use whatever a new Shop holds.
     */
    private Shop mShopObj;
    private ImageView mShopImageBtn;
    private TextView mShopChangeBtn;
    private RelativeLayout mUpdAppBtn;
    private RelativeLayout mMyMangerBtn;
    /**
     * Sliding window of the uptime timestamps of the last COUNTS taps on the hidden row, oldest at
     * index 0.
     */
    long[] mHits = new long[COUNTS];//初始全部为0
    final static int COUNTS = 5;//点击次数
    final static long DURATION = 3000;//规定有效时间
    /**
     * Counts taps since the last trigger, so after a trigger a fresh run of COUNTS taps is needed,
     * not just one more quick tap.
     */
    private int mHitCount = 0;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before initData, because getSellerDetail sends the seller id read here.
        initPageData();
        View v = inflater.inflate(R.layout.fragment_home_user, container, false);

        mLoadingDialog = new LoadingDialog(getActivity());
        mGetShopMessageBtn = v.findViewById(R.id.get_shop_message_btn);
        mLogoutBtn = v.findViewById(R.id.user_logout_btn);
        mShopImage = v.findViewById(R.id.user_shop_img);
        mAccountText = v.findViewById(R.id.shop_account_text);
        mShopName = v.findViewById(R.id.seller_shop_name);
        mSellStatusText = v.findViewById(R.id.shop_sell_status_text);
        mVersionNameText = v.findViewById(R.id.version_name);
        mQrcodeBtn = v.findViewById(R.id.shop_qrcode);
        mSellStatusBtn = v.findViewById(R.id.shop_sell_status_btn);
        // Uses the same id as mShopImage, so the one view both shows the photo and opens the
        // full-size viewer.
        mShopImageBtn = v.findViewById(R.id.user_shop_img);
        mOrderSettingBtn = v.findViewById(R.id.order_setting_btn);
        mFeedbackBtn = v.findViewById(R.id.feedback_btn);
        mShopHelpBtn = v.findViewById(R.id.shop_help_btn);
        mAccountBtn = v.findViewById(R.id.shop_account_btn);
        mMyMangerBtn = v.findViewById(R.id.my_manger);
        mPrintSettingBtn = v.findViewById(R.id.print_setting_btn);
        mCloudPrintBtn = v.findViewById(R.id.cloud_print_btn);
        mUpdAppBtn = v.findViewById(R.id.upd_app_btn);
        mShopChangeBtn = v.findViewById(R.id.shop_change_btn);

        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // HomeActivity.
        mHomeActivity = (HomeActivity) getActivity();    //得到HomeActivity的实例。
        // Both calls use the views bound above, so they have to come after every findViewById.
        initEvent();
        initData();
        return v;
    }

    private HomeActivity mHomeActivity = null;

    private void initPageData() {
        mShopObj = new Shop();
        mSellerId = (int) MyComonFunction.readObject(getActivity(), "seller", "SellerId");
    }

    @Override
    public void initData() {
        // The dialog is shown here and closed only from the request callbacks below.
        mLoadingDialog.show();
        getSellerDetail();

        String iVersionName = AppUtils.getVersionName(getActivity());
        mVersionNameText.setText(iVersionName);
    }

    private void initEvent() {
        mShopName.setOnClickListener(this);
        mShopImageBtn.setOnClickListener(this);
        mSellStatusBtn.setOnClickListener(this);
        mLogoutBtn.setOnClickListener(this);
        mQrcodeBtn.setOnClickListener(this);
        mGetShopMessageBtn.setOnClickListener(this);
        mFeedbackBtn.setOnClickListener(this);
        mShopHelpBtn.setOnClickListener(this);
        mAccountBtn.setOnClickListener(this);
        mMyMangerBtn.setOnClickListener(this);
        mOrderSettingBtn.setOnClickListener(this);
        mPrintSettingBtn.setOnClickListener(this);
        mCloudPrintBtn.setOnClickListener(this);
        mShopChangeBtn.setOnClickListener(this);
        mUpdAppBtn.setOnClickListener(this);
    }

    public void getSellerDetail() {
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getSellerDetail");
        iUrlMap.put("SellerId", "" + mSellerId);
        // All parameters travel in the query string built from the map; the POST carries no body.
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);

        // Zero means no seller id was stored, so no request is sent.
        if (mSellerId == 0) {
            return;
        }
        Log.i("HJK-LOG", iGetListUrl);

        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        try {
                            // The server sends the code as a string; "0" means success, and any
                            // other code is shown joined to its name, so error "3" with errorname
                            // "x" shows "3x".
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(getActivity(), iError + iErrorName, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            JSONObject iSellerObj = response.getJSONObject("SellerObj");
                            JSONObject iShopObj = response.getJSONObject("ShopObj");

                            // Photo is a relative path appended to a fixed base address; the
                            // no_photo drawable shows while the image loads.
                            Glide.with(getActivity())
                                    .load("http://www.shop-host.example/app/" + iShopObj.getString("Photo"))
                                    .placeholder(R.drawable.no_photo)
                                    .crossFade()
                                    .into(mShopImage);

                            mShopName.setText(iShopObj.getString("Name"));
                            mAccountText.setText(iSellerObj.getString("Account"));

                            // A sell status of 1 shows the open text in the primary color; any
                            // other value shows the resting text in the error color.
                            if (iShopObj.getInt("Pm_SellStatus") == 1) {
                                mSellStatusText.setText("营业中");
                                mSellStatusText.setTextColor(getResources().getColor(R.color.colorPrimary));
                            } else {
                                mSellStatusText.setText("休息中");
                                mSellStatusText.setTextColor(getResources().getColor(R.color.colorTextError));
                            }

                            // Kept for later taps: the shop id forms the push alias removed at
                            // logout, and the photo path feeds the full-size viewer.
                            mShopObj.ShopId = iShopObj.getInt("ShopId");
                            mShopObj.Photo = iShopObj.getString("Photo");

                        } catch (JSONException e) {
                            // A missing key stops the filling here, leaving the fields set so far
                            // on screen; the dialog is already closed.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_logout_btn: {
                // Nothing happens until the user confirms; cancel only hides the dialog.
                LemonHello.getWarningHello("提示", "您确定要退出登录，返回登录界面?")
                        .addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
                            @Override
                            public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                helloView.hide();
                            }
                        }))
                        .addAction(new LemonHelloAction("确定退出", getResources().getColor(R.color.colorTextError), new LemonHelloActionDelegate() {
                            @Override
                            public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                helloView.hide();
                                //退出登录时删除别名
                                String rid = JPushInterface.getRegistrationID(getActivity());
                                // An empty registration id means the device has no push
                                // registration, so there is no alias to remove.
                                if (!rid.isEmpty()) {
                                    TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
                                    tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE;    // action代表标识接口类型
                                    tagAliasBean.alias = "ewshop" + mShopObj.ShopId;
                                    tagAliasBean.isAliasAction = true;
                                    TagAliasOperatorHelper.getInstance().handleAction(getActivity(), TagAliasOperatorHelper.sequence, tagAliasBean);
                                }

                                // initPageData reads SellerId from this same store, so clearing it
                                // keeps the next home screen from loading this seller.
                                MyComonFunction.saveObject(getActivity(), "seller", "ShopId", null);
                                MyComonFunction.saveObject(getActivity(), "seller", "SellerId", null);
                                Intent iIntent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(iIntent);
                                // Finishing the host activity keeps the back button from returning
                                // to the logged-out home screen.
                                getActivity().finish();
                            }
                        }))
                        .show(getActivity());

            }
            break;

            case R.id.shop_help_btn: {
                Intent iIntent = new Intent(getActivity(), HelpActivity.class);
                startActivity(iIntent);
            }
            break;

            case R.id.my_manger: {
                /**
                 * 五次点击间隔不得超过3秒
                 * 人为限制点击次数和点击时长超过规定值要求重新操作
                 */
                mHitCount++;
                // Drops the oldest timestamp by shifting the window left, then puts the current
                // tap in the last slot.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                // True when the oldest of the last five taps falls within DURATION of now; e.g.
                // taps at 100000, 100500, 101000, 101500 and 102200 ms give 100000 >= 102200 -
                // 3000 = 99200, so five taps in 2.2 s trigger it.
                if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                    if (mHitCount >= COUNTS) {
                        String tips = "您已在[" + DURATION + "]ms内连续点击【" + mHits.length + "】次了！！！";
                        // Resetting both the counter and the window means the next trigger needs
                        // five new taps.
                        mHitCount = 0;
                        mHits = new long[COUNTS];
                        MyComonFunction.playSound(getActivity(), R.raw.ordersound2);
                        Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;

            case R.id.upd_app_btn:
                // The update library runs the version check and shows its own dialog.
                UpdateChecker.checkForDialog(getActivity());
                break;

            case R.id.order_setting_btn: {
                Intent iIntent = new Intent(getActivity(), OrderSettingActivity.class);
                startActivity(iIntent);
            }
            break;

            case R.id.print_setting_btn: {
                Intent iIntent = new Intent(getActivity(), SettingActivity.class);
                startActivity(iIntent);
            }
            break;

            case R.id.cloud_print_btn: {
                Intent iIntent = new Intent(getActivity(), PrintSettingActivity.class);
                startActivity(iIntent);
            }
            break;

            case R.id.feedback_btn: {
                Intent iIntent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(iIntent);
            }
            break;

            case R.id.user_shop_img: {
                Intent iIntent = new Intent(getActivity(), ImagesActivity.class);
                // The viewer gets the full address of the last loaded photo, built from the same
                // base as the thumbnail.
                iIntent.putExtra("BigImages", "http://www.shop-host.example/app/" + mShopObj.Photo);
                startActivity(iIntent);
            }
            break;

            case R.id.shop_sell_status_btn: {
                Intent iIntent = new Intent(getActivity(), ShopSellStatusActivity.class);
                startActivity(iIntent);
            }
            break;

            case R.id.get_shop_message_btn: {
                Intent iIntent = new Intent(getActivity(), ShopSettingActivity.class);
                startActivity(iIntent);
            }
            break;

            case R.id.shop_qrcode: {
                Intent iIntent = new Intent(getActivity(), QrcodeActivity.class);
                startActivity(iIntent);
            }
            break;

            case R.id.shop_change_btn: {
                Intent iIntent = new Intent(getActivity(), ShopChangeActivity.class);
                startActivity(iIntent);
            }
            break;

            default:
                break;
        }
    }
}
