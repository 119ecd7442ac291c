/*
 * Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), which no registry serves: a
 * small working layout around one scrolling view. Pulling down at its top asks the listener to
 * refresh, pulling up at its bottom asks it to load more; the header tells which is running.
 */
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {
    View getView();

    /** Shown while a refresh runs, and back to the pull hint when it ends. */
    void setRefreshing(boolean refreshing);
}
