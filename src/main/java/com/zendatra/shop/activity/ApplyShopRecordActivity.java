/*
 * Shows a seller's shop applications in four tabs, one per review status, each backed by an
 * ApplyShopRecordFragment that gets the status and seller id as arguments. initDatas must run
 * before initView because the pager adapter is built from the title and fragment lists. A
 * broadcast on com.zendatra.shop.upshop makes every tab reload its list. The build button starts
 * the first editing step for a new shop.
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
import android.widget.Button;
import android.widget.ImageButton;

import com.zendatra.shop.R;
import com.zendatra.shop.fragment.ApplyShopRecordFragment;
import com.zendatra.shop.my.MyFragment;

import java.util.ArrayList;
import java.util.List;

// 店铺申请记录：按审核状态分页，可新建店铺
public class ApplyShopRecordActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton mBackBtn;
    private ViewPager mRecordViewPager;
    private Button mBuildBtn;
    private TabLayout mTabLayout;
    /**
     * Same length and order as mTabTitles; position i holds the fragment for status i.
     */
    private List<MyFragment> myFragmentList;
    private List<String> mTabTitles;
    private int mSellerId;

    private TabLayoutAdapter mRecordPagerAdapter;

    // A saved application step reloads the lists.
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every element is an ApplyShopRecordFragment built in initDatas, and the cast relies
            // on that.
            for (MyFragment iFragment : myFragmentList) {
                ((ApplyShopRecordFragment) iFragment).getShopList();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_shop_record);
        initDatas();
        initView();
        initEvent();
        // Registered for the activity's whole life, not only while visible, and released in
        // onDestroy.
        registerReceiver(mReceiver, new IntentFilter("com.zendatra.shop.upshop"));
    }

    private void initDatas() {
        // Defaults to 0 when the launching intent carries no SellerId.
        mSellerId = getIntent().getIntExtra("SellerId", 0);
        // 审核状态: 0 editing, 1 under review, 2 approved, 3 refused; the tab index is the status.
        mTabTitles = new ArrayList<>();
        mTabTitles.add("编辑中");
        mTabTitles.add("审核中");
        mTabTitles.add("已通过");
        mTabTitles.add("未通过");
        myFragmentList = new ArrayList<>();
        for (int i = 0; i < mTabTitles.size(); i++) {
            ApplyShopRecordFragment iFragment = new ApplyShopRecordFragment();
            Bundle iBundle = new Bundle();
            // The loop index doubles as the status code, e.g. the third tab (i = 2) lists approved
            // shops.
            iBundle.putInt("Status", i);
            iBundle.putInt("SellerId", mSellerId);
            iFragment.setArguments(iBundle);
            myFragmentList.add(iFragment);
        }
    }

    private void initView() {
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mBuildBtn = (Button) findViewById(R.id.shop_build_btn);
        mRecordViewPager = (ViewPager) findViewById(R.id.viewPager);
        mRecordPagerAdapter = new TabLayoutAdapter(getSupportFragmentManager(), myFragmentList, mTabTitles);
        mRecordViewPager.setAdapter(mRecordPagerAdapter);
        mTabLayout = (TabLayout) findViewById(R.id.tab);
        // setupWithViewPager takes the tab labels from getPageTitle, so the adapter has to be set
        // first.
        mTabLayout.setupWithViewPager(mRecordViewPager);
    }

    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mBuildBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.shop_build_btn:
                // ShopId 0 makes step 1 create a shop for this seller.
                Intent iIntent = new Intent(this, ShopEdit1Activity.class);
                iIntent.putExtra("ShopId", 0);
                iIntent.putExtra("SellerId", mSellerId);
                startActivity(iIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Serves the prebuilt fragments by position; getItem returns the same instance each time
     * rather than creating one.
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
            // The count comes from the titles, so the two lists must stay equally long or getItem
            // goes out of range.
            return list_Title.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return list_Title.get(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
    }
}
