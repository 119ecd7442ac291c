/*
 * Shows a product's photos full screen in a swipeable pager, with a "current / total" page counter
 * and a back button. The opener passes a comma-separated image string and a starting index in the
 * intent extras. initDatas turns the string into mImageList. initView then builds the pager and
 * the counter from that list. initEvent keeps the counter in step with swipes and starts the
 * spinning loading image. A tap on a photo or on the back button closes the activity.
 */
package com.zendatra.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.photopicker.PhotoPagerAdapter;
import com.zendatra.shop.photopicker.widget.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情的相册展示
 */
public class ImagesActivity extends AppCompatActivity implements PhotoPagerAdapter.PhotoViewClickListener, View.OnClickListener {

    //图片切换器
    private ViewPagerFixed mViewPager;
    //加载对话框
    private RelativeLayout mLoadingImageLayout;
    //加载对话框图
    private ImageView mLoadingImage;
    //返回上一页按钮
    private ImageButton mBackBtn;
    //当前图片序号文本
    private TextView mCurrentImageText;
    //总图片数文本
    private TextView mSumImageText;
    //页签Adapter
    private PhotoPagerAdapter mPagerAdapter;
    //总图片列表
    private List<String> mImageList;
    //当前在第几张图
    private int mCurrentItem = 0;
    //传递过来的图片串
    private String mBigImages;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imgaes);

        //初始化数据
        initDatas();

        //初始化视图
        initView();

        //初始化事件
        initEvent();
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        mImageList = new ArrayList<>();
        //获取传递过来的值
        Intent iIntent = getIntent();
        Bundle iBundle = iIntent.getExtras();
        // A missing CurrentItem extra defaults to index 0, so the gallery opens on the first
        // image.
        mCurrentItem = iBundle.getInt("CurrentItem",0);
        mBigImages = iBundle.getString("BigImages","");
        //把图片串转换成图片列表
        String [] iImageArr = mBigImages.split(",");
        // Each comma-separated piece becomes one page: "a.jpg,b.jpg" gives two entries. Java's
        // split drops trailing empty pieces, so "a.jpg,b.jpg," also gives two.
        for(int i = 0; i < iImageArr.length; i ++ ) {
            mImageList.add(iImageArr[i]);
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mBackBtn = (ImageButton)findViewById(R.id.back_btn);
        mCurrentImageText = (TextView)findViewById(R.id.goodsimages_current_text);
        // mCurrentItem is 0-based but is shown 1-based, so index 2 displays "3". The page listener
        // is only added later in initEvent, so setCurrentItem below fires no onPageSelected, and
        // this line has to set the starting text itself.
        mCurrentImageText.setText(""+(mCurrentItem+1));
        mSumImageText = (TextView)findViewById(R.id.goodsimages_sum_text);
        // The total is set once, because mImageList does not change after initDatas.
        mSumImageText.setText(Integer.toString(mImageList.size()));
        mLoadingImageLayout = (RelativeLayout) findViewById(R.id.loading_img_layout);
        mLoadingImage = (ImageView) mLoadingImageLayout.findViewById(R.id.loading_image);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mViewPager = (ViewPagerFixed)findViewById(R.id.vp_photos);
        mPagerAdapter = new PhotoPagerAdapter(this, mImageList);
        // Registering this activity as the adapter's tap listener routes photo taps to
        // OnPhotoTapListener.
        mPagerAdapter.setPhotoViewClickListener(this);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(mCurrentItem);
        // Keeps up to five pages on each side of the current one alive, so nearby pages are not
        // rebuilt when swiping back.
        mViewPager.setOffscreenPageLimit(5);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // mCurrentItem is updated before updPageTip, which reads it to build the counter
                // text.
                mCurrentItem = position;
                updPageTip(); //更新页码文本显示
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs rotate_1 with a LinearInterpolator so the loading image spins at a steady speed. It
        // must run after initView, which looks up mLoadingImage.
        Animation iLoadingAnim = AnimationUtils.loadAnimation(ImagesActivity.this, R.anim.rotate_1);
        LinearInterpolator lin = new LinearInterpolator();
        iLoadingAnim.setInterpolator(lin);
        mLoadingImage.startAnimation(iLoadingAnim);
    }

    /**
     * 更新页面的提示
     */
    private void updPageTip() {
        mCurrentImageText.setText(Integer.toString(mCurrentItem + 1));
    }

    @Override
    public void OnPhotoTapListener(View view, float x, float y) {
        // Any tap on a photo closes the gallery, the same as the back button.
        finish();
    }

    /**
     * 点击事件的总处理方法
     * @param v
     */
    @Override
    public void onClick(View v) {
        int iId  = v.getId();
        if(iId == R.id.back_btn) {
            finish();
        }
    }
}
