/*
 * Keeps the clear icon in the right compound-drawable slot only while the text is non-empty,
 * updated by a text watcher. On touch it reads that slot to decide whether a release should clear
 * the text.
 */
package com.zendatra.shop.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An EditText that shows a clear icon at its right end while it holds text; tapping the icon
 * empties it.
 */
public class ClearEditText extends AppCompatEditText {
    private Drawable mClearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int iSize = (int) getTextSize();
        // setCompoundDrawables needs bounds set first. Sizing to the text size makes the icon as
        // tall as a line of text.
        mClearDrawable.setBounds(0, 0, iSize, iSize);
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearIconVisible(s.length() > 0);
            }
        });
    }

    private void setClearIconVisible(boolean vVisible) {
        // The other three slots are read back and passed through, so left, top and bottom
        // drawables remain.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                vVisible ? mClearDrawable : null, getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight includes the icon's area, so a release to the right of the text
        // area clears the field. The resulting text change fires the watcher, which hides the
        // icon.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }
}
