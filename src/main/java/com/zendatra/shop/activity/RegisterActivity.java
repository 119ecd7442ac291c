/*
 * Hosts a two-step registration in a ViewPagerSlide that pages between two pre-built fragments.
 * Each fragment receives this activity through setContext before being added. The step indicators,
 * the pager and mPhone are public fields, while the back button simply finishes the activity.
 */
package com.zendatra.shop.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.fragment.Register1Fragment;
import com.zendatra.shop.fragment.Register2Fragment;
import com.zendatra.shop.my.MyFragment;
import com.zendatra.shop.plugin.ViewPagerSlide;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton mBackBtn;

    public ImageView mStepImg1, mStepImg2;
    public TextView mStepText1, mStepText2;
    public TextView mStepTip2;
    public View mStepLine2;
    public ViewPagerSlide mViewPaper;
    private List<MyFragment> mFragmentList;
    private FragmentPagerAdapter mPagerAdapter;
    public String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initDatas();

        initView();

        initEvent();
    }

    //初始化数据列表
    private void initDatas() {
        // Creates the fragment list and the two step fragments, so it must run before initView,
        // whose adapter reads this list.
        mFragmentList = new ArrayList<>();

        Register1Fragment iRegister1Fragment = new Register1Fragment();
        iRegister1Fragment.setContext(this);
        Register2Fragment iRegister2Fragment = new Register2Fragment();
        iRegister2Fragment.setContext(this);

        // List order sets the page order: index 0 is the first step and index 1 the second.
        mFragmentList.add(iRegister1Fragment);
        mFragmentList.add(iRegister2Fragment);
    }

    //初始化界面
    private void initView() {
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mStepImg1 = (ImageView) findViewById(R.id.register_step_img_1);
        mStepText1 = (TextView) findViewById(R.id.register_step_1);
        mStepImg2 = (ImageView) findViewById(R.id.register_step_img_2);
        mStepText2 = (TextView) findViewById(R.id.register_step_2);
        mStepTip2 = (TextView) findViewById(R.id.register_step_tip_2);
        mStepLine2 = findViewById(R.id.register_step_line_2);
        mViewPaper = (ViewPagerSlide) findViewById(R.id.register_viewPager);

        // getItem returns the same instances built in initDatas rather than creating new ones, and
        // getCount is always 2 here.
        mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }
            @Override
            public int getCount() {
                return mFragmentList.size();
            }
        };

        mViewPaper.setAdapter(mPagerAdapter);
        // Paging is turned off after the adapter is attached. The pager starts on page 0, the
        // first step.
        mViewPaper.setPagingEnabled(false);
    }

    //初始化事件
    private void initEvent() {
        mBackBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
