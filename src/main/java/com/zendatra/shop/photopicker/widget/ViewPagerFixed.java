/*
 * Wraps both touch entry points of ViewPager in a catch for IllegalArgumentException. Such an
 * event is treated as unhandled instead of crashing the app.
 */
package com.zendatra.shop.photopicker.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that drops the pointer-index errors a multi-touch gesture on a page can raise.
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event to the child page instead of starting a swipe.
            return false;
        }
    }
}
