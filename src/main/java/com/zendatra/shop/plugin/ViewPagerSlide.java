/*
 * ViewPager whose touch handling is gated by a flag. When mPagingEnabled is false, both touch
 * hooks return false, so a swipe neither pages nor is taken from the child views.
 */
package com.zendatra.shop.plugin;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off; setCurrentItem still pages.
 */
public class ViewPagerSlide extends ViewPager {
    private boolean mPagingEnabled = true;

    public ViewPagerSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean vEnabled) {
        mPagingEnabled = vEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here also leaves the gesture with the child views while paging is off.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
