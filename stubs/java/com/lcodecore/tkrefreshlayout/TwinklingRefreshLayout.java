/*
 * Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), which no registry serves: a
 * small working layout around one scrolling view. Pulling down at its top asks the listener to
 * refresh, pulling up at its bottom asks it to load more; the header tells which is running.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private final int slop;
    private IHeaderView header;
    private RefreshListenerAdapter listener;
    private float downY;
    private boolean busy;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(IHeaderView headerView) {
        header = headerView;
        headerView.getView().setVisibility(GONE);
        addView(headerView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        listener = refreshListener;
    }

    public void finishRefreshing() {
        busy = false;
        if (header != null) {
            header.setRefreshing(false);
            header.getView().setVisibility(GONE);
        }
    }

    /**
     * No footer view exists in this stub, unlike the library, which shows one at the bottom while
     * loading more.
     */
    public void finishLoadmore() {
        busy = false;
    }

    /** Whether a list or other container inside can still scroll that way (-1 up, 1 down). */
    private static boolean canScroll(View view, int direction) {
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (canScroll(((ViewGroup) view).getChildAt(i), direction)) {
                return true;
            }
        }
        return false;
    }

    private View content() {
        return getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        float dy = ev.getY() - downY;
        return !busy && listener != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && ((dy > slop && !canScroll(content(), -1)) || (dy < -slop && !canScroll(content(), 1)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !busy && listener != null) {
            float dy = ev.getY() - downY;
            // Any release past the touch slop starts a refresh here, and the header appears only
            // then; the library moves its header with the finger and needs it pulled past its
            // height.
            if (dy > slop && !canScroll(content(), -1)) {
                busy = true;
                if (header != null) {
                    header.setRefreshing(true);
                    header.getView().setVisibility(VISIBLE);
                }
                listener.onRefresh(this);
            } else if (dy < -slop && !canScroll(content(), 1)) {
                busy = true;
                listener.onLoadMore(this);
            }
        }
        return true;
    }
}
