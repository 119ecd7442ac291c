/*
 * Builds each page on demand as a new ImageView that Glide fills from the path at that position,
 * and removes it when the pager destroys the page. The page view itself is the key returned to the
 * pager, which is why isViewFromObject compares by identity.
 */
package com.zendatra.shop.photopicker;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * One full-screen page per picture (an http address or a local path); a tap on a picture goes to
 * the PhotoViewClickListener.
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * The adapter keeps the caller's list reference and reads it in getCount and instantiateItem.
     * A change to that list needs notifyDataSetChanged on this adapter.
     */
    private List<String> mPaths;
    private PhotoViewClickListener mListener;

    public interface PhotoViewClickListener {
        void OnPhotoTapListener(View view, float x, float y);
    }

    public PhotoPagerAdapter(Context vContext, List<String> vPaths) {
        mContext = vContext;
        mPaths = vPaths;
    }

    public void setPhotoViewClickListener(PhotoViewClickListener vListener) {
        mListener = vListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iImageView = new ImageView(mContext);
        iImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(mContext).load(mPaths.get(position)).fitCenter().into(iImageView);
        iImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lifting counts as a tap, and x and y are relative to the image
                // view.
                if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
                    mListener.OnPhotoTapListener(v, event.getX(), event.getY());
                }
                // Returning true claims the gesture from ACTION_DOWN onward; otherwise the
                // ACTION_UP would never reach this listener.
                return true;
            }
        });
        container.addView(iImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return iImageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mPaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
