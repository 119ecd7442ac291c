/*
 * Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), which no registry serves: a
 * small working layout around one scrolling view. Pulling down at its top asks the listener to
 * refresh, pulling up at its bottom asks it to load more; the header tells which is running.
 */
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
