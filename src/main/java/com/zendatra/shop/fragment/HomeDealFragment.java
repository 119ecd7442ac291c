/*
 * Hosts five order-handling tabs in a ViewPager tied to a TabLayout with custom views that show an
 * icon, a title and a count. Each tab is a HomeDealItemFragment given DealType 1 to 5 and handed
 * this fragment through setParentView. initView reads the shop id, builds the tabs and listeners,
 * and requests per-tab order counts with getOrderDealCount. That request's response writes each
 * count into a tab badge. updData reloads one child's list together with all the counts, and
 * initFragmentDate clears every child's mHadRefresh flag.
 */
package com.zendatra.shop.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.shop.R;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.my.MyFragment;
import com.zendatra.shop.plugin.LoadingRedDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeDealFragment extends MyFragment implements View.OnClickListener{

    /**
     * Index i in this list, in mTabTitles, in both icon arrays and in mTabViewList all describe
     * the same tab, so the five entries must stay in the same order.
     */
    private List<HomeDealItemFragment> myFragmentList;
    private LoadingRedDialog mLoadingRedDialog;

    //TabLayout
    class TabLayoutAdapter extends FragmentPagerAdapter {
        private List<HomeDealItemFragment> list_fragment;
        private List<String> list_Title;

        public TabLayoutAdapter(FragmentManager fm, List<HomeDealItemFragment> list_fragment, List<String> list_Title) {
            super(fm);
            this.list_fragment = list_fragment;
            this.list_Title = list_Title;
        }

        /**
         * Returns the prebuilt child for each page, so the pager shows the five fragment objects
         * created in initPageData.
         */
        @Override
        public Fragment getItem(int position) {
            return list_fragment.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from the titles list, which holds the same five entries as the
            // fragment list.
            return list_Title.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position is always below the title count here, so the modulo leaves it unchanged,
            // e.g. page 3 of 5 gives title 3.
            return list_Title.get(position % list_Title.size());
        }
    }

    private int mShopId = 0;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TabLayoutAdapter mPagerAdapter;

    /**
     * Tab drawn as selected when the tab views are first built; 0 is the first tab.
     */
    private int mSelectTabIndex = 0;
    private int mTabDefaultIcons[];
    private int mTabSelectedIcons[];
    private List<String> mTabTitles;

    /**
     * Custom tab views in tab order; getOrderDealCount reaches each badge through this list by
     * index.
     */
    private List<View> mTabViewList;


    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initPageData();

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_home_deal, container, false);

        mLoadingRedDialog = new LoadingRedDialog(getActivity());

        initPageData();

        initView(v);

        initEvent();

        this.getOrderDealCount();

        return v;
    }

    private void initPageData() {
        // Shop id read from the stored seller record; it is sent with every count request.
        this.mShopId = (int)MyComonFunction.readObject(getActivity(), "seller", "ShopId");

        mTabViewList = new ArrayList<>();

        //初始化资源
        mTabDefaultIcons = new int[]{
                R.drawable.ic_order_new,
                R.drawable.ic_abnormal_logistics,
                R.drawable.ic_order_reminder,
                R.drawable.ic_order_refund,
                R.drawable.ic_order_compensate
        };

        // Holds the same drawables in the same order as the default icons, so switching between
        // the two arrays visibly changes only the text colour.
        mTabSelectedIcons = new int[]{
                R.drawable.ic_order_new,
                R.drawable.ic_abnormal_logistics,
                R.drawable.ic_order_reminder,
                R.drawable.ic_order_refund,
                R.drawable.ic_order_compensate
        };

        mTabTitles = new ArrayList<String>() {{
            add("新订单");
            add("异常配送");
            add("催单");
            add("退款");
            add("餐损赔付");
        }};

        myFragmentList = new ArrayList<>();
        HomeDealItemFragment fragment1 = new HomeDealItemFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("DealType", 1);
        fragment1.setArguments(bundle1);
        // Child n carries DealType n, so the tab at index 0 shows type 1 and the tab at index 4
        // shows type 5.
        fragment1.setParentView(this);

        HomeDealItemFragment fragment2 = new HomeDealItemFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("DealType", 2);
        fragment2.setArguments(bundle2);
        fragment2.setParentView(this);

        HomeDealItemFragment fragment3 = new HomeDealItemFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putInt("DealType", 3);
        fragment3.setArguments(bundle3);
        fragment3.setParentView(this);

        HomeDealItemFragment fragment4 = new HomeDealItemFragment();
        Bundle bundle4 = new Bundle();
        bundle4.putInt("DealType", 4);
        fragment4.setArguments(bundle4);
        fragment4.setParentView(this);

        HomeDealItemFragment fragment5 = new HomeDealItemFragment();
        Bundle bundle5 = new Bundle();
        bundle5.putInt("DealType", 5);
        fragment5.setArguments(bundle5);
        fragment5.setParentView(this);

        myFragmentList.add(fragment1);
        myFragmentList.add(fragment2);
        myFragmentList.add(fragment3);
        myFragmentList.add(fragment4);
        myFragmentList.add(fragment5);
    }


    /**
     * Nothing is loaded here, because the count request is already sent from initView.
     */
    @Override
    public void initData() {
    }

    private void initView(View v){
        //注册ViewPager
        mViewPager = (ViewPager) v.findViewById(R.id.home_deal_viewPager);
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        mPagerAdapter = new TabLayoutAdapter(getChildFragmentManager(), myFragmentList, mTabTitles);
        //给ViewPager设置适配器
        mViewPager.setAdapter(mPagerAdapter);

        //设置TabLayout
        mTabLayout = (TabLayout) v.findViewById(R.id.home_deal_tab);
        // setupWithViewPager creates one tab per page title. Each tab then gets a custom view from
        // getTabView, and that view is also stored so its badge can be updated later.
        mTabLayout.setupWithViewPager(mViewPager);
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                View iTabView = this.getTabView(i);
                mTabViewList.add(iTabView);
                tab.setCustomView(iTabView);
            }
        }
    }


    public void initFragmentDate() {
        for (int i = 0; i < myFragmentList.size(); i++) {
            myFragmentList.get(i).mHadRefresh = false;
        }
    }


    private void initEvent() {
        // Selecting a tab restyles it and moves the pager, unselecting restores the old tab's
        // default look, and reselecting does nothing.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                changeTabSelect(tab);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                changeTabNormal(tab);
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void changeTabSelect(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        ImageView iImage = view.findViewById(R.id.ui_tab_image);
        TextView iText = view.findViewById(R.id.ui_tab_text);
        iText.setTextColor(getResources().getColor(R.color.colorPrimary));
        for (int i=0; i<mTabLayout.getTabCount(); i++){
            // The tab's index is found by matching its text against mTabTitles, so titles must
            // stay unique. The matching index picks both the icon and the pager page.
            if (iText.getText().toString().equals(mTabTitles.get(i))){
                iImage.setImageResource(mTabSelectedIcons[i]);
                mViewPager.setCurrentItem(i);
            }
        }
    }

    private void changeTabNormal(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        ImageView iImage = view.findViewById(R.id.ui_tab_image);
        TextView iText = view.findViewById(R.id.ui_tab_text);
        // Uses the same title lookup as changeTabSelect, but only resets the colour and icon and
        // does not move the pager.
        iText.setTextColor(getResources().getColor(R.color.colorText));
        for (int i=0; i<mTabLayout.getTabCount(); i++){
            if (iText.getText().toString().equals(mTabTitles.get(i))){
                iImage.setImageResource(mTabDefaultIcons[i]);
            }
        }
    }

    public View getTabView(int position) {
        // Inflated without a parent because TabLayout attaches the view through setCustomView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ui_tab_item, null);
        ImageView iImage = view.findViewById(R.id.ui_tab_image);
        iImage.setImageResource(mTabDefaultIcons[position]);
        TextView iText = view.findViewById(R.id.ui_tab_text);
        iText.setText(mTabTitles.get(position));
        // With mSelectTabIndex at 0, only the first tab starts with the selected colour and icon.
        if (position == mSelectTabIndex) {
            iText.setTextColor(getResources().getColor(R.color.colorPrimary));
            iImage.setImageResource(mTabSelectedIcons[position]);
        } else {
            iText.setTextColor(getResources().getColor(R.color.colorText));
            iImage.setImageResource(mTabDefaultIcons[position]);
        }
        return view;
    }

    public void getOrderDealCount() {
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getOrderDealCount");

        // Sent as a string, e.g. ShopId 7 becomes "7".
        iUrlMap.put("ShopId", "" + this.mShopId);

        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        //post请求 请求参数跟在url后面
        Log.i("TAG-HJK", iGetListUrl);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                // A non-zero error toasts the code joined to errorname and leaves
                                // the badges as they were.
                                Toast.makeText(getActivity(),  iError + iErrorName, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            //解析
                            JSONObject iOrderCountObj = response.getJSONObject("OrderCountObj");
                            // Counts are matched to tabs by the order in which keys come out of
                            // OrderCountObj, not by key name. The first key fills the first tab's
                            // badge, the next key the second, and so on, so more than five keys
                            // would run past mTabViewList and throw.
                            Iterator<String> it = iOrderCountObj.keys();
                            int i = 0;
                            while (it.hasNext()) {
                                String myKey = it.next();
                                int iCount = iOrderCountObj.getInt(myKey);

                                TextView iCountText = mTabViewList.get(i).findViewById(R.id.tab_count_text);
                                iCountText.setText("" + iCount);
                                // A zero count hides the badge instead of showing 0; any other
                                // value, e.g. 4, shows "4".
                                if (iCount == 0){
                                    iCountText.setVisibility(View.GONE);
                                }else {
                                    iCountText.setVisibility(View.VISIBLE);
                                }
                                i++;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /*
    刷新数据
     */
    public void updData(int vRefreshIndex) {

        // vRefreshIndex must be a tab index from 0 to 4. That child reloads its list, and then all
        // badge counts are fetched again.
        myFragmentList.get(vRefreshIndex).refreshOrderList();

        getOrderDealCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default:
                break;
        }
    }
}
