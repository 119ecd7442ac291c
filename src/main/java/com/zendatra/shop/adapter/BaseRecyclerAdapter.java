/*
 * Subclasses supply the row layout and the binding code, and the adapter handles inflation, click
 * wiring and item count. onCreateViewHolder inflates getItemLayoutId for each view type, and
 * onBindViewHolder attaches the item click listener, if one is set, before it calls bindData with
 * the list element. getItemCount reads the caller's list directly, so changes appear after the
 * caller notifies.
 */
package com.zendatra.shop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendatra.shop.holder.RecyclerViewHolder;

import java.util.List;

/**
 * Adapter over the caller's own list: the caller changes that list and then notifies. Rows are
 * inflated from getItemLayoutId and filled by bindData; a tap on a row goes to the listener.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    private final Context mAdapterContext;
    /**
     * The caller's own list object; delete removes from it, and the caller sees the change.
     */
    private final List<T> mData;
    private OnItemClickListener mClickListener;

    public interface OnItemClickListener {
        void onItemClick(View itemView, int pos);
    }

    public BaseRecyclerAdapter(Context vContext, List<T> vData) {
        mAdapterContext = vContext;
        mData = vData;
    }

    public abstract int getItemLayoutId(int viewType);

    public abstract void bindData(RecyclerViewHolder holder, int position, T item);

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new RecyclerViewHolder(LayoutInflater.from(mAdapterContext).inflate(getItemLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        // Only rows bound after setOnItemClickListener get a click handler; rows bound earlier get
        // one when they are next bound.
        if (mClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than captured at bind time, so it
                    // follows rows that have moved since.
                    mClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
        }
        bindData(holder, position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setOnItemClickListener(OnItemClickListener vListener) {
        mClickListener = vListener;
    }

    /**
     * Removes from the shared list and plays the removal animation; an index outside the list
     * throws from List.remove.
     */
    public void delete(int vPosition) {
        mData.remove(vPosition);
        notifyItemRemoved(vPosition);
    }
}
