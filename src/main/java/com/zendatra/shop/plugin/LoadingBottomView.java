/*
 * Offers a vertical LinearLayout that inflates the loading_bottom_list layout into itself. Its
 * loading image keeps spinning at a constant speed from construction on. Both constructors store
 * the context and run init, and setVisibility only passes through to the base class.
 */
package com.zendatra.shop.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendatra.shop.R;

public class LoadingBottomView extends LinearLayout{
    private Context mContext;
    private ImageView mLoadingImage;

    public LoadingBottomView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public LoadingBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init(){
        setOrientation(LinearLayout.VERTICAL);
        // Passing this as the root attaches the inflated views to this layout and returns this
        // layout, so findViewById searches its new children.
        View rootView = inflate(mContext, R.layout.loading_bottom_list,this);
        mLoadingImage = (ImageView) rootView.findViewById(R.id.loading_image);
        Animation iLoadingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_1);
        LinearInterpolator lin = new LinearInterpolator();
        iLoadingAnim.setInterpolator(lin);
        mLoadingImage.startAnimation(iLoadingAnim);
        if (isInEditMode()) {
            addView(rootView);
        }
    }

    @Override
    public void setVisibility(int vType) {
        super.setVisibility(vType);
    }
}
