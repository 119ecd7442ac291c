/*
 * Login screen with account and phone login tabs, a register button and a WeChat login button.
 * WeChat login sends an auth request. The code that comes back on the com.zendatra.shop.upshop
 * broadcast is passed to WXMessage.getAccessToken with this activity as its login listener, whose
 * Login method handles the server's answer. Login stores the seller and shop ids and opens the
 * home screen, or sends a seller without an approved shop to the application records.
 */
package com.zendatra.shop.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import com.zendatra.shop.R;
import com.zendatra.shop.fragment.LoginAccountFragment;
import com.zendatra.shop.fragment.LoginPhoneFragment;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.my.MyFragment;
import com.zendatra.shop.plugin.TagAliasOperatorHelper;
import com.zendatra.shop.wxapi.WXMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 登录页面：账号登录、手机登录、微信登录、注册
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, WXMessage.WXLoginListener {

    private ViewPager mLoginViewPager;
    private TabLayout mTabLayout;
    private List<MyFragment> myFragmentList;
    private List<String> mTabTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initDatas();
        initView();
        // Registered from creation to destruction, so a code arriving while the activity is in the
        // background is still handled.
        registerReceiver(mWxCodeReceiver, new IntentFilter("com.zendatra.shop.upshop"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mWxCodeReceiver);
    }

    // WXEntryActivity hands on the code of a WeChat login; shop updates on the same action carry none
    private BroadcastReceiver mWxCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String iCode = intent.getStringExtra("code");
            if (iCode != null) {
                new WXMessage(LoginActivity.this, LoginActivity.this).getAccessToken(iCode);
            }
        }
    };

    // 微信登录结果：与账号登录相同
    @Override
    public void Login(JSONObject response) {
        try {
            // error is a string parsed to int; a nonzero value shows the code followed by its name
            // and stays on this screen.
            int iError = Integer.parseInt(response.getString("error"));
            if (iError != 0) {
                Toast.makeText(this, iError + response.getString("errorname"), Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject iSellerObj = response.getJSONObject("SellerObj");
            int iSellerId = iSellerObj.getInt("SellerId");
            int iShopId = iSellerObj.getInt("ShopId");
            // A seller whose Status is not 1, or who has no shop (ShopId 0), goes to the
            // application records; nothing is saved and this screen stays open.
            if (iSellerObj.getInt("Status") != 1 || iShopId == 0) {
                startActivity(new Intent(this, ApplyShopRecordActivity.class).putExtra("SellerId", iSellerId));
                return;
            }
            // HomeActivity reads ShopId back from this store to build its tabs.
            MyComonFunction.saveObject(this, "seller", "SellerId", iSellerId);
            MyComonFunction.saveObject(this, "seller", "ShopId", iShopId);

            //登录成功后设置别名
            if (!JPushInterface.getRegistrationID(this).isEmpty()) {
                TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
                tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
                tagAliasBean.alias = "ewshop" + iShopId;
                tagAliasBean.isAliasAction = true;
                TagAliasOperatorHelper.getInstance().handleAction(this, TagAliasOperatorHelper.sequence, tagAliasBean);
            }

            // finish removes the login screen from the back stack, so Back from home does not
            // return here.
            startActivity(new Intent(this, HomeActivity.class).putExtra("SellerId", iSellerId));
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initDatas() {
        mTabTitles = new ArrayList<>();
        mTabTitles.add("账号登录");
        mTabTitles.add("手机登录");

        // Same order as mTabTitles: account first, phone second.
        myFragmentList = new ArrayList<>();
        myFragmentList.add(new LoginAccountFragment());
        myFragmentList.add(new LoginPhoneFragment());
    }

    private void initView() {
        mLoginViewPager = (ViewPager) findViewById(R.id.viewPager);
        // setupWithViewPager reads its labels from the adapter, so the adapter is set first.
        mLoginViewPager.setAdapter(new TabLayoutAdapter(getSupportFragmentManager(), myFragmentList, mTabTitles));
        mTabLayout = (TabLayout) findViewById(R.id.tab);
        mTabLayout.setupWithViewPager(mLoginViewPager);
        findViewById(R.id.login_register_btn).setOnClickListener(this);
        findViewById(R.id.login_wx_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_register_btn:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.login_wx_btn:
                // Without the WeChat app installed no request is sent, only a toast.
                if (!MyApplication.mWxApi.isWXAppInstalled()) {
                    Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                    break;
                }
                SendAuth.Req iReq = new SendAuth.Req();
                // snsapi_userinfo asks for the user-profile scope; state is an echo value that the
                // WeChat callback returns along with the code.
                iReq.scope = "snsapi_userinfo";
                iReq.state = "shop_wx_login";
                MyApplication.mWxApi.sendReq(iReq);
                break;
        }
    }

    /**
     * Serves the two prebuilt login fragments; the count comes from the titles, so both lists must
     * keep the same length.
     */
    class TabLayoutAdapter extends FragmentPagerAdapter {

        private List<MyFragment> list_fragment;
        private List<String> list_Title;

        public TabLayoutAdapter(FragmentManager fm, List<MyFragment> fragments, List<String> list_Title) {
            super(fm);
            this.list_fragment = fragments;
            this.list_Title = list_Title;
        }

        @Override
        public Fragment getItem(int position) {
            return list_fragment.get(position);
        }

        @Override
        public int getCount() {
            return list_Title.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return list_Title.get(position);
        }
    }
}
