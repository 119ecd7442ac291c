/*
 * Stand-in for Marqueen (com.gongwen.marqueen), a marquee library no registry serves: a flipper
 * that shows its factory's lines one at a time, each sliding up into place.
 */
package com.gongwen.marqueen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class SimpleMarqueeView<E> extends ViewFlipper {

    public SimpleMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    public void setMarqueeFactory(SimpleMF<E> factory) {
        removeAllViews();
        for (TextView view : factory.mViews) {
            addView(view);
        }
    }
}
