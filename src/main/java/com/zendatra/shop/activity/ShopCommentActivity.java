/*
 * Shows a shop's comments in three swipeable tabs. Each tab is a ShopCommentFragment told which
 * set to show by its "Status" argument (0, 1 or 2), and its title comes from a parallel list at
 * the same index. onCreate must build both lists in initDatas before initView hands them to
 * TabLayoutAdapter. initView then ties the TabLayout to the ViewPager and opens the tab whose
 * index came in the "PageItem" extra.
 */
package com.zendatra.shop.activity;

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
import com.zendatra.shop.fragment.ShopCommentFragment;
import com.zendatra.shop.my.MyFragment;

import java.util.ArrayList;
import java.util.List;

// 评价页面
public class ShopCommentActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton mBackBtn;
    private ViewPager mRecordViewPager;
    private Button mBuildBtn;
    private TabLayout mTabLayout;
    private List<MyFragment> myFragmentList;
    private List<String> mTabTitles;
    private int mCurrentPageItem;
    private int mSellerId;

    private TabLayoutAdapter mRecordPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_comment);
        initDatas();
        initView();
        initEvent();
    }
    /**
     * Fills mTabTitles and myFragmentList in matching order, so title i labels fragment i. Both
     * lists must keep the same length and order when a tab is added or removed.
     */
    private void initDatas(){
//        初始化Fragment
        mTabTitles = new ArrayList<String>() {
            {

                add("全部");
                add("未回复");
                add("未回复差评");

            }
        };
        // Index of the tab to open first; an intent without the extra opens tab 0.
        mCurrentPageItem = getIntent().getIntExtra("PageItem", 0);
        // 生成Fragment
        myFragmentList = new ArrayList<>();
        // 0
        ShopCommentFragment aFragm = new ShopCommentFragment();
        Bundle aBd = new Bundle();
        aBd.putInt("Status",0);
        aFragm.setArguments(aBd);
        // 1
        ShopCommentFragment bFragm = new ShopCommentFragment();
        Bundle bBd = new Bundle();
        bBd.putInt("Status",1);
        bFragm.setArguments(bBd);
        // 2
        ShopCommentFragment cFragm = new ShopCommentFragment();
        Bundle cBd = new Bundle();
        cBd.putInt("Status",2);
        cFragm.setArguments(cBd);

        // The order of these adds fixes each tab's position, so the fragment with Status 0 becomes
        // tab 0, and so on.
        myFragmentList.add(aFragm);
        myFragmentList.add(bFragm);
        myFragmentList.add(cFragm);

    }
    private void initView(){
        mBackBtn = (ImageButton)findViewById(R.id.back_btn);
        mRecordViewPager = (ViewPager)findViewById(R.id.viewPager);
        mRecordPagerAdapter = new TabLayoutAdapter(getSupportFragmentManager(), myFragmentList, mTabTitles);
        mRecordViewPager.setAdapter(mRecordPagerAdapter);
        mTabLayout = (TabLayout)findViewById(R.id.tab);
        // Runs after setAdapter so the TabLayout can create one tab per page, labelled from
        // getPageTitle.
        mTabLayout.setupWithViewPager(mRecordViewPager);
        // Runs last, once the adapter's pages exist; false jumps straight to the requested page
        // with no scroll animation.
        mRecordViewPager.setCurrentItem(mCurrentPageItem, false);
    }
    private void initEvent(){
        mBackBtn.setOnClickListener(this);

        mRecordViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Serves pages from the fragment list but takes its page count from the title list, so the two
     * lists need the same size.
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
            // The modulo leaves a position below the title count unchanged: position 2 with 3
            // titles gives 2 % 3 = 2.
            return list_Title.get(position % list_Title.size());
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
