/*
 * Stand-in for the app's modified PullToRefresh library (com.handmark.pulltorefresh.library), whose
 * served build lacks what the app calls. A vertical layout holding a hint line and the refreshable
 * view, which takes the layout's children from XML: pulled down while the view is at its top, the
 * hint shows "下拉刷新", then "松开刷新" past the threshold, and a release there refreshes ("正在刷新...")
 * until onRefreshComplete. The scroll listener hears when a touch starts to move and when it ends.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshScrollListener<V extends View> {
        void onBeforeScroll(PullToRefreshBase<V> refreshView);

        void onAfterScroll(PullToRefreshBase<V> refreshView);
    }

    private final TextView mHint;
    private final T mRefreshableView;
    private final int mTouchSlop;
    private final int mThreshold;
    private OnRefreshListener<T> mRefreshListener;
    private OnRefreshScrollListener<T> mScrollListener;
    private float mDownY;
    private boolean mMoving;
    private boolean mPulling;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mHint = new TextView(context);
        mHint.setGravity(Gravity.CENTER);
        mHint.setVisibility(GONE);
        addView(mHint, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    /** Children from XML go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child == mHint || child == mRefreshableView) {
            super.addView(child, index, params);
        } else {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        }
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mRefreshListener = listener;
    }

    public void setOnRefreshScrollListener(OnRefreshScrollListener<T> listener) {
        mScrollListener = listener;
    }

    /**
     * The hint disappears at once here, whereas the library scrolls its header back out of sight.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        showHint(0, null);
    }

    private void showHint(int height, String text) {
        mHint.setText(text);
        mHint.getLayoutParams().height = height;
        mHint.setVisibility(height > 0 ? VISIBLE : GONE);
        mHint.requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mMoving = false;
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mMoving && Math.abs(dy) > mTouchSlop) {
                    mMoving = true;
                    if (mScrollListener != null) {
                        mScrollListener.onBeforeScroll(this);
                    }
                }
                // Only a pull down at the top is handled, so pulling up at the end never
                // refreshes, which the library can do in its other modes.
                if (!mPulling && !mRefreshing && dy > mTouchSlop && mRefreshableView.getScrollY() == 0) {
                    mPulling = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mPulling) {
                    int height = (int) Math.max(0, dy / 2);
                    showHint(height, height >= mThreshold ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMoving && mScrollListener != null) {
                    mScrollListener.onAfterScroll(this);
                }
                if (mPulling) {
                    mPulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy / 2 >= mThreshold) {
                        mRefreshing = true;
                        showHint(mThreshold, "正在刷新...");
                        if (mRefreshListener != null) {
                            mRefreshListener.onRefresh(this);
                        }
                    } else {
                        showHint(0, null);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
