/*
 * Caches the child views of one row by id, so binding a recycled row does not search its view tree
 * again. getView fills the cache on the first lookup, and the typed getters and setText all go
 * through it, casting the cached view to the widget type asked for.
 */
package com.zendatra.shop.holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder of BaseRecyclerAdapter. Views are looked up by id once and kept.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    /**
     * Keyed by view id. It lives as long as the holder, which is reused for many rows.
     */
    private SparseArray<View> mViews = new SparseArray<>();

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * A miss calls findViewById and stores the result. An id absent from the row yields null and
     * is searched again on the next call.
     */
    public View getView(int vId) {
        View iView = mViews.get(vId);
        if (iView == null) {
            iView = itemView.findViewById(vId);
            mViews.put(vId, iView);
        }
        return iView;
    }

    public TextView getTextView(int vId) {
        return (TextView) getView(vId);
    }

    public Button getButton(int vId) {
        return (Button) getView(vId);
    }

    public ImageView getImageView(int vId) {
        return (ImageView) getView(vId);
    }

    public ImageButton getImageButton(int vId) {
        return (ImageButton) getView(vId);
    }

    public EditText getEditText(int vId) {
        return (EditText) getView(vId);
    }

    public void setText(int vId, CharSequence vText) {
        getTextView(vId).setText(vText);
    }
}
