package com.zendatra.shop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

/**
 * BaseRecyclerAdapter whose rows are grouped under sticky headers: getHeaderId names each row's
 * group, and the header views are drawn over the list, not inserted into it, so positions index the
 * caller's list directly.
 */
public abstract class HeaderBaseRecyclerAdapter<T> extends BaseRecyclerAdapter<T>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    public HeaderBaseRecyclerAdapter(Context vContext, List<T> vData) {
        super(vContext, vData);
    }
}
