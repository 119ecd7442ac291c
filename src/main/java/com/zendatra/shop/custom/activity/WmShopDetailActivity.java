/*
 * Shows one shop's detail page: a collapsing header with a blurred background, photo, name and
 * announcement, above three swipeable tabs. onCreate reads the shop id from the intent and the
 * stored seller coordinates, then builds three WmGoodsFragment pages that each carry that ShopId.
 * It wires a ViewPager to the TabLayout, shows a loading dialog and sends a Volley request for the
 * shop. A successful response fills mShopObj and calls initShopUI, which loads the shop photo with
 * Glide into both header images, while scrolling the app bar fades the toolbar through
 * changeAlpha.
 */
package com.zendatra.shop.custom.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zendatra.shop.R;
import com.zendatra.shop.custom.fragment.WmGoodsFragment;
import com.zendatra.shop.entity.Shop;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.my.MyFragment;
import com.zendatra.shop.plugin.FastBlurUtil;
import com.zendatra.shop.plugin.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WmShopDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    private ImageButton mBackBtn;
    private ImageView mShopBgImage, mShopImage;
    private TextView mShopNameText, mAnnounceText;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TabLayoutAdapter mPagerAdapter;
    private List<MyFragment> myFragmentList;
    private List<String> mTabTitles;
    private LoadingDialog mLoadingDialog;
    private double mLat, mLng;
    private int mShopId;
    private Shop mShopObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_shop_detail);
        // Makes the status bar translucent so the header layout can extend beneath it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        InitData();
        // InitView needs myFragmentList and mTabTitles from InitData to build the pager adapter,
        // and it creates the mLoadingDialog shown two lines below.
        InitView();
        InitEvent();
        mLoadingDialog.show();
        // The dialog stays up until one of the two response listeners dismisses it.
        getShopDetail();
    }

    private void InitData() {
        mShopObj = new Shop();
        Intent iIntent = getIntent();
        // The launching intent must carry an extras bundle, and a bundle without ShopId gives 0.
        mShopId = iIntent.getExtras().getInt("ShopId", 0);
        // The stored values are unboxed from Object to double, so they must have been saved as
        // Double values; both are sent with the detail request.
        mLat = (double) MyComonFunction.readObject(this, "seller", "Lat");
        mLng = (double) MyComonFunction.readObject(this, "seller", "Lng");
        myFragmentList = new ArrayList<MyFragment>();

        // These titles are in the same order as the fragments added below, and the pager takes
        // each page title from this list.
        mTabTitles = new ArrayList<String>() {
            {
                add("点菜");
                add("评论");
                add("商家");
            }
        };
        // All three pages are WmGoodsFragment instances, and each one gets its own Bundle holding
        // the shop id under the key ShopId.
        WmGoodsFragment iWmGoodsFragment1 = new WmGoodsFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("ShopId", mShopId);
        iWmGoodsFragment1.setArguments(bundle1);

        WmGoodsFragment iWmGoodsFragment2 = new WmGoodsFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("ShopId", mShopId);
        iWmGoodsFragment2.setArguments(bundle2);

        WmGoodsFragment iWmGoodsFragment3 = new WmGoodsFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putInt("ShopId", mShopId);
        iWmGoodsFragment3.setArguments(bundle3);

        myFragmentList.add(iWmGoodsFragment1);
        myFragmentList.add(iWmGoodsFragment2);
        myFragmentList.add(iWmGoodsFragment3);
    }

    private void InitView() {
        mLoadingDialog = new LoadingDialog(this);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mShopBgImage = (ImageView) findViewById(R.id.shop_bg);
        mShopImage = (ImageView) findViewById(R.id.shop_photo);
        mShopNameText = (TextView) findViewById(R.id.shop_name);
        mAnnounceText = (TextView) findViewById(R.id.shop_announce);
        mShopImage = (ImageView) findViewById(R.id.shop_photo);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter keeps references to these two lists, so it sees the three fragments and
        // titles already filled in by InitData.
        mPagerAdapter = new TabLayoutAdapter(getSupportFragmentManager(), myFragmentList, mTabTitles);
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout = (TabLayout) findViewById(R.id.tab);
        // setupWithViewPager builds the tabs from the adapter's page titles, so the pager must
        // already have its adapter.
        mTabLayout.setupWithViewPager(mViewPager);
    }


    private void InitEvent() {
        mBackBtn.setOnClickListener(this);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 (header fully expanded) down to minus the total
                // scroll range (collapsed), so the fraction goes from 0 to 1; for example, a range
                // of 300 and an offset of -150 give an alpha of 0.5.
                changeAlpha(Math.abs(verticalOffset * 1.0f) / appBarLayout.getTotalScrollRange());
            }
        });
    }

    /**
     * 改变透明度
     */
    public void changeAlpha(float fraction) {
        Log.i("TAG-HJK", "" + fraction);
        mToolbar.setAlpha(fraction);
    }

    /**
     * Serves pages from a fragment list and titles from a separate list, with both matched by
     * position.
     */
    class TabLayoutAdapter extends FragmentPagerAdapter {
        private List<MyFragment> list_fragment;
        private List<String> list_Title;

        //第一个参数是fragment的管理器，第二个参数是要显示的fragment的集合，第三个是fragment对应的标题
        public TabLayoutAdapter(FragmentManager fm, List<MyFragment> fragments, List<String> titles) {
            super(fm);
            this.list_fragment = fragments;
            this.list_Title = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return list_fragment.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from the title list, so it must not be longer than the fragment
            // list; here both hold three entries.
            return list_Title.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the title list; with three titles, positions 0 to
            // 2 map to themselves.
            return list_Title.get(position % list_Title.size());
        }
    }

    private void initShopUI() {
        // The first load decodes the photo as a Bitmap so it can be blurred with radius 5 and set
        // as the center-cropped header background.
        Glide.with(this)
                .load("http://www.shop.example/wm/" + mShopObj.Photo)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Bitmap blurBitmap = FastBlurUtil.toBlur(resource, 5);
                        mShopBgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mShopBgImage.setImageBitmap(blurBitmap);
                    }
                });
        // The second load shows no_photo until the same photo arrives, then cross-fades it into
        // the small shop image.
        Glide.with(this)
                .load("http://www.shop.example/wm/" + mShopObj.Photo)
                .placeholder(R.drawable.no_photo).crossFade()
                .into(mShopImage);
        mShopNameText.setText(mShopObj.Name);
        mAnnounceText.setText(mShopObj.Announce);
    }

    private void getShopDetail() {
        // The parameters are turned into the request URL by getUrl, and the request body is null,
        // so everything travels in the URL even though the method is POST.
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "custom");
        iUrlMap.put("a", "getShopDetail");
        iUrlMap.put("ShopId", "" + mShopId);
        iUrlMap.put("UserId", "1");
        iUrlMap.put("Lat", "" + mLat);
        iUrlMap.put("Lng", "" + mLng);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("HJK-LOG", iGetListUrl);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        try {
                            // The error field is read as a string and parsed; any nonzero value
                            // shows the code followed by errorname in a toast and leaves the
                            // header unfilled.
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(WmShopDetailActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Only these five fields are copied into mShopObj; a missing key
                            // throws JSONException, which is printed, and initShopUI is then
                            // skipped.
                            JSONObject iShopObj = response.getJSONObject("ShopObj");
                            mShopObj.ShopId = iShopObj.getInt("ShopId");
                            mShopObj.Name = iShopObj.getString("Name");
                            mShopObj.Photo = iShopObj.getString("Photo");
                            mShopObj.Pm_YinYe = iShopObj.getInt("Pm_YinYe");
                            mShopObj.Announce = iShopObj.getString("Announce");
                            // initShopUI runs only after mShopObj is filled, because it reads
                            // Photo, Name and Announce.
                            initShopUI();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure also dismisses the dialog, so it never stays up after either
                // outcome.
                mLoadingDialog.dismiss();
                Toast.makeText(WmShopDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    @Override
    public void onClick(View view) {
        int iId = view.getId();
        // Of the views handled here, only the back button acts, and it closes the activity.
        if (iId == R.id.back_btn) {
            finish();
        }
    }
}
