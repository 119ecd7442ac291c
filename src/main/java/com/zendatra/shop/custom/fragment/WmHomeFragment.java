/*
 * Builds a home screen inside a pull-to-refresh scroll view: an image banner, a five-column grid
 * of shortcut icons, a vertical list of shops, a marquee of fixed text lines and an address label.
 * initView creates the empty lists and starts a location client, then builds views and adapters
 * over those same lists and queues the home request that fills the banner and shortcuts. The shop
 * list is loaded only from the location callback, through getShopList, whenever a fix reports new
 * coordinates. Response handlers clear and refill the shared lists in place and then notify the
 * adapters, and they drop any answer that arrives once the fragment has no activity. Scroll
 * position also drives the toolbar's background tint.
 */
package com.zendatra.shop.custom.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.gongwen.marqueen.SimpleMF;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.extras.MyScrollView;
import com.zendatra.shop.R;
import com.zendatra.shop.adapter.BaseRecyclerAdapter;
import com.zendatra.shop.custom.activity.WmShopDetailActivity;
import com.zendatra.shop.custom.entity.CycleImage;
import com.zendatra.shop.custom.entity.Shortcut;
import com.zendatra.shop.entity.Shop;
import com.zendatra.shop.holder.RecyclerViewHolder;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.my.MyFragment;
import com.zendatra.shop.plugin.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外卖 - 首页页面
 */

public class WmHomeFragment extends MyFragment implements View.OnClickListener, MyScrollView.ScrollViewListener, AMapLocationListener {

    // 内容对象
    private BGABanner mCycleImageBanner;                    // 首页轮播图
    /**
     * The inner MyScrollView of this wrapper, not the wrapper itself, reports scroll positions to
     * onScrollChanged.
     */
    private PullToRefreshScrollView mHomeScrollView;        // 内容布局
    /**
     * Its measured height, less 50dp, sets how far the page scrolls before the toolbar reaches
     * full tint.
     */
    private RelativeLayout mImageTopLayout;                 // 图片与快捷栏布局
    private LinearLayout mHomeScrollViewLayout;             // 内容布局
    private RecyclerView mShortcutRecyclerView;             // 应用快捷方式
    private BaseRecyclerAdapter mShortcutRecyclerAdapter;   // 应用快捷方式
    private RecyclerView mShopRecyclerView;                 // 店铺列表
    private BaseRecyclerAdapter mShopRecyclerAdapter;       // 店铺列表
    private TextView mAddressText;                          // 地址文本
    private SimpleMarqueeView<String> mMarqueeView;         // 循环公告
    /**
     * onScrollChanged recolours this toolbar, and initEvent hides it while a pull-to-refresh
     * scroll runs.
     */
    private AppBarLayout mToolbarLayout;                    // 头部布局

    // 公告数据
    List<String> mMarqueeList = null;
    // 首页轮播图数据
    private List<CycleImage> mCycleImageList;
    // 应用快捷方式数据
    private List<Shortcut> mShortcutList;
    // 店铺列表数据
    private List<Shop> mShopList;

    // 内容布局高度
    private int mScrollViewHeight;
    private MyScrollView mInnerScrollView;
    // 顶部图片区域高度
    private int mImageTopHeight;

    // 加载提示框
    public LoadingDialog mLoadingDialog;

    // 定位对象
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Paging values sent with every shop request; nothing in this class changes them, so each
     * request asks for page 0 with 10 shops.
     */
    private int mPageNo = 0;
    private int mPageCount = 10;
    /**
     * Coordinates last used for a shop request; onLocationChanged compares each new fix against
     * them to decide whether to reload.
     */
    private double mLat = 0;
    private double mLng = 0;

    // 是否有数据
    private boolean mHadShopList = false;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化页面数据
        initPageData();

        // 绑定布局
        View v = inflater.inflate(R.layout.c_fragment_home_main, container, false);

        // Created before any request, because initData shows it and both getHomeMessage callbacks
        // dismiss it.
        mLoadingDialog = new LoadingDialog(getActivity());
        // 初始化对象
        mImageTopLayout = v.findViewById(R.id.image_top_layout);
        mHomeScrollViewLayout = v.findViewById(R.id.home_scrollview_layout);
        mToolbarLayout = v.findViewById(R.id.home_toolbar_parent);
        mHomeScrollView = v.findViewById(R.id.home_scrollview);
        // The scroll listener goes on this inner view, and only after the first layout pass in
        // initScrollListeners.
        mInnerScrollView = mHomeScrollView.getRefreshableView();
        mCycleImageBanner = v.findViewById(R.id.home_banner);
        // 首页轮播图
        mCycleImageBanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                // The banner models are full URL strings that getHomeMessage builds from the
                // server's relative paths; each image is centre-cropped to fill its view.
                Glide.with(getActivity())
                        .load(model)
                        .centerCrop()
                        .dontAnimate()
                        .into(itemView);
            }
        });
        // 应用快捷方式
        mShortcutRecyclerView = v.findViewById(R.id.shortcut_recyclerview);
        // The adapter holds the mShortcutList created in initPageData; getHomeMessage clears and
        // refills that same list rather than replacing it, so after notifyDataSetChanged the
        // adapter shows the new items.
        mShortcutRecyclerAdapter = new BaseRecyclerAdapter<Shortcut>(getContext(), mShortcutList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.c_item_shortcut;
            }

            @Override
            public void bindData(final RecyclerViewHolder holder, final int position, Shortcut item) {
                ImageView iShortcutImgView = (ImageView) holder.getView(R.id.shortcut_image);
                Glide.with(getActivity())
                        .load(item.ShortcutImage)
                        .fitCenter()
                        .into(iShortcutImgView);
                holder.getTextView(R.id.shortcut_text).setText(item.ShortcutName);
            }
        };
        // Five icons per row; with nested scrolling off, the grid lays out at full height and the
        // outer pull-to-refresh view does all the scrolling.
        mShortcutRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        mShortcutRecyclerView.setNestedScrollingEnabled(false);
        mShortcutRecyclerView.setFocusable(false);
        mShortcutRecyclerView.setAdapter(mShortcutRecyclerAdapter);
        // 店铺列表
        mShopRecyclerView = v.findViewById(R.id.home_recyclerView);
        // Same shared-list arrangement as the shortcuts: getShopList refills mShopList in place,
        // and the click handler in initEvent indexes into it by adapter position.
        mShopRecyclerAdapter = new BaseRecyclerAdapter<Shop>(getContext(), mShopList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.c_home_shop_item;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, Shop item) {
                // The img_blank placeholder shows until Glide has loaded the photo, which then
                // cross-fades in.
                ImageView iShopImgView = (ImageView) holder.getView(R.id.shop_photo);
                // 显示店铺图片
                Glide.with(getActivity())
                        .load(item.Photo)
                        .placeholder(R.drawable.img_blank)
                        .fitCenter()
                        .crossFade()
                        .into(iShopImgView);
                holder.setText(R.id.shop_name, item.Name);
            }
        };
        mShopRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mShopRecyclerView.setNestedScrollingEnabled(false);
        mShopRecyclerView.setFocusable(false);
        mShopRecyclerView.setAdapter(mShopRecyclerAdapter);
        // 地址文本
        mAddressText = v.findViewById(R.id.address_text);
        // 循环公告
        mMarqueeView = v.findViewById(R.id.marqueeView);
        // The marquee shows the fixed strings set in initPageData; nothing in this class changes
        // them once flipping starts.
        SimpleMF<String> marqueeFactory = new SimpleMF<>(getActivity());
        marqueeFactory.setData(mMarqueeList);
        mMarqueeView.setMarqueeFactory(marqueeFactory);
        mMarqueeView.startFlipping();

        // 初始化滚动高度事件
        initScrollListeners();
        // 初始化事件
        initEvent();
        // 初始化数据
        initData();

        // Once the view is returned, the first home request is queued, location updates are
        // running and the layout listener is waiting for the first pass.
        return v;
    }

    /**
     * 初始化页面数据
     */
    private void initPageData() {
        // 公告
        mMarqueeList = Arrays.asList("《赋得古原草送别》", "离离原上草，一岁一枯荣。",
                "野火烧不尽，春风吹又生。",
                "远芳侵古道，晴翠接荒城。",
                "又送王孙去，萋萋满别情。");
        // 首页轮播图
        mCycleImageList = new ArrayList<>();
        // 应用快捷方式
        mShortcutList = new ArrayList<>();
        // 店铺列表
        mShopList = new ArrayList<>();
        // Reset for each new view, so a recreated page with its new empty shop list does not reuse
        // coordinates from an earlier view.
        mLat = 0;
        mLng = 0;
        // 定位数据
        //初始化定位
        mLocationClient = new AMapLocationClient(getActivity());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving低功耗模式，Device_Sensors仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置网络请求超时时间,单位毫秒
        mLocationOption.setHttpTimeOut(20000);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        // The options are applied before startLocation, so every fix already carries the address
        // that onLocationChanged writes into mAddressText; the 20000 ms timeout above is 20
        // seconds.
        mLocationClient.setLocationOption(mLocationOption);
        // Fixes now flow to onLocationChanged, which triggers getShopList; onDestroyView releases
        // this client.
        mLocationClient.startLocation();
    }


    /**
     * 初始化滚动效果
     */
    private void initScrollListeners() {
        // View heights are zero until the first layout pass, so they are read in a global layout
        // listener rather than here.
        ViewTreeObserver vto = mImageTopLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = mImageTopLayout.getViewTreeObserver();
                // The listener removes itself at once, so the heights are captured only once and
                // the scroll listener is registered only once. Registering the scroll listener
                // only after mImageTopHeight is set means onScrollChanged never sees the initial
                // zero. Example: a top area 750 px tall on a screen where 50dp is 150 px gives
                // mImageTopHeight = 600.
                obs.removeGlobalOnLayoutListener(this);

                //拿到顶部布局的高度
                mImageTopHeight = mImageTopLayout.getHeight() - MyComonFunction.dip2px(getActivity(), 50);

                //注册scrollview滚动的监听器
                mInnerScrollView.setScrollViewListener(WmHomeFragment.this);
                // 获取scrollview的全部高
                mScrollViewHeight = mHomeScrollViewLayout.getHeight();
            }
        });
    }

    /**
     * 滚动视图事件
     */
    @Override
    public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
        //根据滑动的距离，改变自己的透明度
        if (y <= 0) {
            // At the top, or above it during overscroll, the toolbar shows the gradient_shap
            // drawable instead of a solid colour.
            mToolbarLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.gradient_shap));
        } else if (y > 0 && y <= mImageTopHeight) {
            // Alpha rises linearly up to 235 of 255. With mImageTopHeight = 600, y = 150 gives
            // scale 0.25 and alpha 58.75, which the cast truncates to 58. If mImageTopHeight is 0
            // or less, this branch can never match, so any y > 0 goes straight to the solid colour
            // below.
            float scale = (float) y / mImageTopHeight;
            float alpha = (235 * scale);
            mToolbarLayout.setBackgroundColor(Color.argb((int) alpha, 72, 170, 50));
        } else {
            // Past the top area, the colour stays at RGB 72,170,50 with alpha 235, so further
            // scrolling leaves it unchanged.
            mToolbarLayout.setBackgroundColor(Color.argb(235, 72, 170, 50));
        }

        //获取最后一个子视图
        View view = mInnerScrollView.getChildAt(mInnerScrollView.getChildCount() - 1);
        //通过view.getBottom() 获取scrollview的底部坐标，减带mInnerScrollView.getHeight()是ScrollView的高度，减去mInnerScrollView.getScrollY() 为滚动条的当前坐标
        int d = view.getBottom();
        d -= (mInnerScrollView.getHeight() + mInnerScrollView.getScrollY());
        //d就是当前视图底部控件距离当前滚动条位置的距离,其实他也是剩下滚动的高度
    }

    /**
     * 初始化化数据
     */
    @Override
    public void initData() {
        // Either getHomeMessage callback closes the dialog; the shop request made from the
        // location callback does not open it.
        mLoadingDialog.show();

        // 获取首页信息
        getHomeMessage();
    }

    /**
     * 初始化事件
     */
    public void initEvent() {
        // 设置下拉刷新监听事件
        mHomeScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyScrollView>() {
            // A pull only reloads the banner and shortcuts; in this class, the shop list changes
            // only when the location moves.
            @Override
            public void onRefresh(PullToRefreshBase<MyScrollView> refreshView) {
                // 刷新页面数据
                getHomeMessage();
            }
        });
        // 给PullToRefreshScrollView添加滚动监听
        mHomeScrollView.setOnRefreshScrollListener(new PullToRefreshBase.OnRefreshScrollListener<MyScrollView>() {
            @Override
            public void onBeforeScroll(PullToRefreshBase<MyScrollView> refreshView) {
                // 滚动开始时隐藏顶部
                mToolbarLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAfterScroll(PullToRefreshBase<MyScrollView> refreshView) {
                // 滚动结束时显示顶部
                mToolbarLayout.setVisibility(View.VISIBLE);
            }

        });
        // 设置店铺列表项单击事件
        mShopRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                // pos can index mShopList directly because the adapter is built over that same
                // list; the id parsed in getShopList is sent as the ShopId extra.
                Intent iIntent = new Intent(getActivity(), WmShopDetailActivity.class);
                iIntent.putExtra("ShopId", mShopList.get(pos).ShopId);
                startActivity(iIntent);
            }
        });
    }

    /**
     * 获取首页信息
     */
    public void getHomeMessage() {
        // The c and a entries select the server action; MyComonFunction.getUrl turns the map into
        // the request URL, and the body is null.
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "custom");
        iUrlMap.put("a", "getHomeMessage");
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("HJK-LOG", iGetListUrl);

        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                iGetListUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // An answer that comes after the fragment has left its activity is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        // Both outcomes close the loading dialog and end the pull-to-refresh
                        // animation before anything is parsed.
                        mLoadingDialog.dismiss();
                        mHomeScrollView.onRefreshComplete();
                        try {
                            // error and errorname are read before any list is touched, so a
                            // missing key throws JSONException, which is caught below and leaves
                            // the old banner and shortcuts in place.
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                // The code and the name are joined with no separator; for example,
                                // 3 and "failed" show as "3failed".
                                Toast.makeText(getActivity(), iError + iErrorName, Toast.LENGTH_SHORT).show();
                            } else {
                                // 获取轮播图
                                JSONArray iCycleImageList = response.getJSONArray("CycleImageList");
                                List<String> iCycleImageArr = new ArrayList<>();
                                // Clearing before refilling makes a refresh replace the items
                                // instead of adding to them. If an element fails to parse partway,
                                // the list keeps the items added so far and the banner is not
                                // updated.
                                mCycleImageList.clear();
                                for (int i = 0; i < iCycleImageList.length(); i++) {
                                    JSONObject iObj = (JSONObject) iCycleImageList.get(i);
                                    CycleImage iCycleImage = new CycleImage();
                                    iCycleImage.CycleImage = iObj.getString("CycleImage");
                                    // The same fixed base address is prefixed to every relative
                                    // path; mCycleImageList keeps the bare path, and only the full
                                    // URL goes to the banner.
                                    iCycleImageArr.add("http://www.shop.example/app/" +
                                            iCycleImage.CycleImage);
                                    mCycleImageList.add(iCycleImage);
                                }
                                mCycleImageBanner.setData(iCycleImageArr, null);
                                // 获取店铺快捷入口
                                JSONArray iShortcutList = response.getJSONArray("ShortcutList");
                                mShortcutList.clear();
                                for (int i = 0; i < iShortcutList.length(); i++) {
                                    JSONObject iObj = (JSONObject) iShortcutList.get(i);
                                    Shortcut iShortcut = new Shortcut();
                                    iShortcut.ShortcutId = iObj.getInt("ShortcutId");
                                    // Unlike the banner entries, the shortcut stores the full URL,
                                    // which bindData passes straight to Glide.
                                    iShortcut.ShortcutImage = "http://www.shop.example/app/" +
                                            iObj.getString("ShortcutImage");
                                    iShortcut.ShortcutName = iObj.getString("ShortcutName");
                                    mShortcutList.add(iShortcut);
                                }
                                // A single full notify after the loop redraws the grid once for
                                // the whole new list.
                                mShortcutRecyclerAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        mLoadingDialog.dismiss();
                        mHomeScrollView.onRefreshComplete();
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

        // Goes on the app-wide Volley queue; the callbacks run later, which is why each one checks
        // getActivity() first.
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * 获取店铺列表
     */
    public void getShopList() {
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "custom");
        iUrlMap.put("a", "getShopList");
        // Numbers are sent as strings by concatenation, so a double such as 31.2 goes as "31.2"
        // and zero goes as "0.0".
        iUrlMap.put("PageNo", "" + mPageNo);
        iUrlMap.put("PageCount", "" + mPageCount);
        iUrlMap.put("Lat", "" + mLat);
        iUrlMap.put("Lng", "" + mLng);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("HJK-LOG", iGetListUrl);

        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                iGetListUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() == null) {
                            return;
                        }
                        // This request is not started by initData, but its response still closes
                        // the dialog and ends any refresh animation.
                        mLoadingDialog.dismiss();
                        mHomeScrollView.onRefreshComplete();
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(getActivity(), iError + iErrorName, Toast.LENGTH_SHORT).show();
                            } else {
                                // 获取店铺列表
                                JSONArray iShopList = response.getJSONArray("ShopList");
                                // The whole list is replaced, so with page 0 always requested, the
                                // list shows only the first page for the latest position.
                                mShopList.clear();
                                for (int i = 0; i < iShopList.length(); i++) {
                                    JSONObject iObj = (JSONObject) iShopList.get(i);
                                    Shop iShop = new Shop();
                                    iShop.ShopId = iObj.getInt("ShopId");
                                    // Photo is stored as a full URL by prefixing the same base
                                    // address, ready for bindData.
                                    iShop.Photo = "http://www.shop.example/app/" +
                                            iObj.getString("Photo");
                                    iShop.Name = iObj.getString("Name");
                                    mShopList.add(iShop);
                                }
                                mShopRecyclerAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }


    /**
     * 初始化获取定位
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Null fixes are ignored; a nonzero error code is only logged with its text and leaves the
        // coordinates, address and shop list as they were.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                // 定位类型
                aMapLocation.getLocationType();
                // 获取纬度
                double iLat = aMapLocation.getLatitude();
                // 获取经度
                double iLng = aMapLocation.getLongitude();
                // Shops are reloaded only when the coordinates change, so repeated fixes at the
                // same spot send no request. initPageData sets mLat and mLng to 0, so the first
                // successful fix of a new page always triggers a load unless it is exactly 0,0.
                if (mLat != iLat || iLng != mLng) {
                    // The fields are updated before getShopList below, which reads them when
                    // building its URL. Both coordinates are also saved under the seller store
                    // with the keys Lat and Lng, taken from the same fix, so the saved values
                    // equal mLat and mLng. The address label changes only with the coordinates.
                    mLat = iLat;
                    mLng = iLng;
                    // 修改保存的地址信息
                    MyComonFunction.saveObject(getActivity(), "seller", "Lat", aMapLocation.getLatitude());
                    MyComonFunction.saveObject(getActivity(), "seller", "Lng", aMapLocation.getLongitude());
                    // 重新加载店铺数据
                    getShopList();
                    // 显示地址
                    mAddressText.setText(aMapLocation.getAddress());
                }
            } else {
                //定位失败
                Log.e("地图错误", "定位失败, 错误码:" + aMapLocation.getErrorCode() +
                        ", 错误信息:" + aMapLocation.getErrorInfo());
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The client is made with each view (initPageData), so it is released with it.
        mLocationClient.onDestroy();
    }
}
