/*
 * Hosts a bottom bar of three tabs, each showing its own EwHomeFragment in the fragment_container
 * view. onCreate inflates the layout, then InitView looks up the tab views, builds the fragment
 * list and shows tab 0, and InitEvent gives the three tab buttons one shared click listener. Every
 * switch goes through refreshTab, which updates the fragments and mCurrentTabIndex together and
 * then repaints the bar so only the chosen tab uses its active icon and the primary color.
 */
package com.zendatra.shop.custom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.custom.fragment.EwHomeFragment;
import com.zendatra.shop.my.MyFragment;

import java.util.ArrayList;
import java.util.List;

public class EwHomeActivity extends AppCompatActivity {
    private List<MyFragment> mFragmentList;
    /**
     * Starts at -1, meaning no tab is shown yet, so the first refreshTab(0) is never skipped by
     * the same-index check.
     */
    private int mCurrentTabIndex = -1;
    private LinearLayout mTabBtn1, mTabBtn2, mTabBtn3;
    private ImageView mImg1, mImg2, mImg3;
    private TextView mText1, mText2, mText3;
    private EwHomeFragment mTabContent1, mTabContent2, mTabContent3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_home);
        InitData();
        // InitView must run before InitEvent, because InitEvent attaches listeners to the tab
        // buttons that InitView looks up.
        InitView();
        InitEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void InitData() {
    }

    private void InitView() {
        mTabBtn1 = (LinearLayout) findViewById(R.id.main_tab_1);
        mTabBtn2 = (LinearLayout) findViewById(R.id.main_tab_2);
        mTabBtn3 = (LinearLayout) findViewById(R.id.main_tab_3);
        mImg1 = (ImageView) findViewById(R.id.main_tab_1_img);
        mImg2 = (ImageView) findViewById(R.id.main_tab_2_img);
        mImg3 = (ImageView) findViewById(R.id.main_tab_3_img);
        mText1 = (TextView) findViewById(R.id.main_tab_1_text);
        mText2 = (TextView) findViewById(R.id.main_tab_2_text);
        mText3 = (TextView) findViewById(R.id.main_tab_3_text);
        mFragmentList = new ArrayList<>();

        // Each tab gets its own fragment instance, and its position in mFragmentList (0 to 2) is
        // the index that refreshTab and setTab use.
        mTabContent1 = new EwHomeFragment();
        mTabContent2 = new EwHomeFragment();
        mTabContent3 = new EwHomeFragment();
        mFragmentList.add(mTabContent1);
        mFragmentList.add(mTabContent2);
        mFragmentList.add(mTabContent3);
        // Shows the first tab during setup, before any click listener is attached.
        refreshTab(0);
    }

    private void InitEvent() {
        mTabBtn1.setOnClickListener(mClickListener);
        mTabBtn2.setOnClickListener(mClickListener);
        mTabBtn3.setOnClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks from any view other than the three tab ids match no case and do nothing.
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
            }
        }
    };

    private void refreshTab(int i) {
        // Tapping the tab already shown returns here, with no transaction and no repaint.
        if (mCurrentTabIndex == i)
            return;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        for (int k = 0; k < mFragmentList.size(); k++) {
            // A fragment is added to the container only while it is not yet added, so on the first
            // call all three are added in one transaction and later calls skip this step.
            if (!mFragmentList.get(k).isAdded()) {
                fragmentTransaction.add(R.id.fragment_container, mFragmentList.get(k));
            }
            // The other fragments are detached rather than removed, which drops their views but
            // keeps them in the manager for a later attach; for example, refreshTab(1) detaches 0
            // and 2 and attaches 1.
            if (k != i) {
                fragmentTransaction.detach(mFragmentList.get(k));
            } else {
                fragmentTransaction.attach(mFragmentList.get(k));
            }
        }
        // commit schedules the transaction on the main thread, so the fragment change shows up
        // after this method returns.
        fragmentTransaction.commit();
        resetImgs();
        setSelect(i);
        // The index is stored last, after the bar is repainted, so the next early-return check
        // compares against the tab now shown.
        mCurrentTabIndex = i;
    }

    /**
     * 切换图片至暗色
     */
    private void resetImgs() {
        mImg1.setImageResource(R.drawable.footer_home_icon);
        mImg2.setImageResource(R.drawable.footer_shoppingcart_icon);
        mImg3.setImageResource(R.drawable.footer_mine_icon);

        // All three labels go back to colorText here, and setTab then recolors only the selected
        // one.
        mText1.setTextColor(getResources().getColor(R.color.colorText));
        mText2.setTextColor(getResources().getColor(R.color.colorText));
        mText3.setTextColor(getResources().getColor(R.color.colorText));
    }

    private void setSelect(int i) {
        setTab(i);
    }

    private void setTab(int i) {
        resetImgs();
        // An index outside 0 to 2 leaves every tab in its reset look.
        switch (i) {
            case 0:
                mImg1.setImageResource(R.drawable.footer_home_active_icon);
                mText1.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 1:
                mImg2.setImageResource(R.drawable.footer_shoppingcart_active_icon);
                mText2.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 2:
                mImg3.setImageResource(R.drawable.footer_mine_active_icon);
                mText3.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;

        }
    }

}
