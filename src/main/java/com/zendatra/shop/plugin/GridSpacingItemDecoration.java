/*
 * Sets per-cell offsets so that a grid of mSpanCount columns shows mSpacing pixels between cells.
 * Each column's left and right shares come from its index, so two neighbouring cells add up to
 * exactly one gap.
 */
package com.zendatra.shop.plugin;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps of spacing pixels between the cells of a grid of spanCount columns; with includeEdge
 * the outer edges get the gap too.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int mSpanCount;
    private int mSpacing;
    private boolean mIncludeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        mSpanCount = spanCount;
        mSpacing = spacing;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int iPosition = parent.getChildAdapterPosition(view);
        int iColumn = iPosition % mSpanCount;
        if (mIncludeEdge) {
            // With edges, 3 columns and spacing 30 give: column 0 left 30, right 10; column 1 left
            // 20, right 20; column 2 left 10, right 30. Every gap sums to 30.
            outRect.left = mSpacing - iColumn * mSpacing / mSpanCount;
            outRect.right = (iColumn + 1) * mSpacing / mSpanCount;
            if (iPosition < mSpanCount) {
                outRect.top = mSpacing;
            }
            outRect.bottom = mSpacing;
        } else {
            // Without edges, the same 3 columns and 30 give: column 0 left 0, right 20; column 1
            // left 10, right 10; column 2 left 20, right 0.
            outRect.left = iColumn * mSpacing / mSpanCount;
            outRect.right = mSpacing - (iColumn + 1) * mSpacing / mSpanCount;
            // Only rows after the first get a top gap, so the first row sits flush with the top.
            if (iPosition >= mSpanCount) {
                outRect.top = mSpacing;
            }
        }
    }
}
