/*
 * Stand-in for Marqueen (com.gongwen.marqueen), a marquee library no registry serves: the factory
 * that turns each item into a one-line text view for SimpleMarqueeView.
 */
package com.gongwen.marqueen;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SimpleMF<E> {
    private final Context mContext;
    final List<TextView> mViews = new ArrayList<>();

    public SimpleMF(Context context) {
        mContext = context;
    }

    public void setData(List<E> data) {
        mViews.clear();
        for (E item : data) {
            TextView view = new TextView(mContext);
            view.setSingleLine();
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.setText(String.valueOf(item));
            mViews.add(view);
        }
    }
}
