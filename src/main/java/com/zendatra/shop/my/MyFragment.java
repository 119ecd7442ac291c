package com.zendatra.shop.my;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments. The view comes from initView. A fragment that a ViewPager shows
 * gets initData once its page is first visible; a fragment added by a transaction calls initData
 * itself from initView.
 */
public abstract class MyFragment extends Fragment {
    protected Context mContext;
    private boolean mPm_InPager = false;
    private boolean mPm_ViewCreated = false;
    private boolean mPm_Loaded = false;

    public abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPm_ViewCreated = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a pager's adapter calls this.
        mPm_InPager = true;
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A page whose view is built again loads again when it is next shown.
        mPm_ViewCreated = false;
        mPm_Loaded = false;
    }

    private void lazyLoad() {
        if (mPm_InPager && mPm_ViewCreated && !mPm_Loaded && getUserVisibleHint()) {
            mPm_Loaded = true;
            initData();
        }
    }
}
