/*
 * Provides a footer view that shows a spinning loading image and a tip text, and can switch to a
 * finished state. Every constructor stores the context and calls initView. initView inflates
 * loading_bottom_list into this layout and starts the rotation at once. setTipText changes the
 * text, and finishLoad hides the image and shows a no-more message.
 */
package com.zendatra.shop.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatra.shop.R;

public class BottomLoadingView extends RelativeLayout {
    private Context mContext;
    private ImageView mLoadImg;
    private TextView mTipTextView;
    public BottomLoadingView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public BottomLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public BottomLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * This four-argument RelativeLayout constructor exists only from API level 21.
     */
    public BottomLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initView();
    }

    private void initView(){
        View iView = LayoutInflater.from(mContext).inflate(R.layout.loading_bottom_list,this);
        mLoadImg = (ImageView) iView.findViewById(R.id.loading_image);
        Animation iLoadingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_1);
        LinearInterpolator lin = new LinearInterpolator();
        // Setting a linear interpolator replaces any interpolator from the animation resource, so
        // the spin runs at a constant speed.
        iLoadingAnim.setInterpolator(lin);
        mLoadImg.startAnimation(iLoadingAnim);
        mTipTextView = (TextView) iView.findViewById(R.id.loading_text);
    }

    public void setTipText(String vTip){
        mTipTextView.setText(vTip);
    }

    public void hideLoadImage(){
        // GONE rather than INVISIBLE, so the image also takes no layout space.
        mLoadImg.setVisibility(GONE);
    }

    public void finishLoad(){
        hideLoadImage();
        mTipTextView.setText("没有更多了");
    }
}
