package com.zendatra.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zendatra.shop.R;
import com.zendatra.shop.fragment.LoginAccountFragment;
import com.zendatra.shop.fragment.LoginPhoneFragment;
import com.zendatra.shop.my.MyFragment;

import java.util.ArrayList;
import java.util.List;

// 登录页面：账号登录、手机登录、注册
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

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
    }

    private void initDatas() {
        mTabTitles = new ArrayList<>();
        mTabTitles.add("账号登录");
        mTabTitles.add("手机登录");

        myFragmentList = new ArrayList<>();
        myFragmentList.add(new LoginAccountFragment());
        myFragmentList.add(new LoginPhoneFragment());
    }

    private void initView() {
        mLoginViewPager = (ViewPager) findViewById(R.id.viewPager);
        mLoginViewPager.setAdapter(new TabLayoutAdapter(getSupportFragmentManager(), myFragmentList, mTabTitles));
        mTabLayout = (TabLayout) findViewById(R.id.tab);
        mTabLayout.setupWithViewPager(mLoginViewPager);
        findViewById(R.id.login_register_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_register_btn:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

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
