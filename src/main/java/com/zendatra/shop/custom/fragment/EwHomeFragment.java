/*
 * Builds the home screen: a rotating image banner, a scrolling text strip, a five-column grid of
 * shortcut tiles and a vertical shop list, all inside a pull-to-refresh scroll view. initView
 * first creates the backing lists and starts location, then builds adapters on those same list
 * objects, then requests home content. Banner and shortcut data come from the home request, made
 * on first load and on every pull; the shop list is requested only when a location fix differs
 * from the last one. Each network callback clears and refills the shared lists in place and
 * notifies the adapter, so the list objects must stay the same after the adapters are built. The
 * toolbar background fades in as the content scrolls past the top image.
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

public class EwHomeFragment extends MyFragment implements View.OnClickListener,MyScrollView.ScrollViewListener,AMapLocationListener {

    /**
     * Fixed lines of text for the scrolling strip; Arrays.asList gives a fixed-size list, so
     * nothing can be added to it later.
     */
    List<String> mMarqueeList = null;
    PullToRefreshScrollView mHomeScrollView;
    /**
     * The inner view that actually scrolls; its vertical offset drives the toolbar colour in
     * onScrollChanged.
     */
    MyScrollView mInnerScrollView;

    //循环广告
    private BGABanner mCycleImageBanner;
    /**
     * Parsed banner entries; the banner itself is fed a separate list of full URL strings.
     */
    private List<CycleImage> mCycleImageList;

    //广告条
    private SimpleMarqueeView<String>mMarqueeView;

    //快捷入口
    private RecyclerView mShortcutRecyclerView;
    private BaseRecyclerAdapter mShortcutRecyclerAdapter;
    /**
     * The same list object the shortcut adapter holds, so it is cleared and refilled rather than
     * replaced.
     */
    private List<Shortcut> mShortcutList;

    private TextView mAddressText;

    private RelativeLayout mImageTopLayout;
    private LinearLayout mHomeScrollViewLayout;
    /**
     * Top image height less 50dp, measured once after the first layout; for example, a 250px
     * layout at density 2 gives 250 - 100 = 150.
     */
    private int mImageTopHeight;
    private int mScrollViewHeight;
    private AppBarLayout mToolbarLayout;

    //地址
    public LoadingDialog mLoadingDialog;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Sent with each shop-list request as the page index and the page size.
     */
    private int mPageNo = 0;
    private int mPageCount = 10;
    /**
     * Latitude and longitude of the last accepted fix, compared with each new fix to decide
     * whether to request shops again.
     */
    private double mLat = 0.0f;
    private double mLng = 0.0f;

    //商家列表
    private List<Shop> mShopList;
    private RecyclerView mShopRecyclerView;
    private BaseRecyclerAdapter mShopRecyclerAdapter;
    private boolean mHadShopList = false;


    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must run before the adapters below are built, because they take the list objects created
        // here.
        initPageData();

        View v = inflater.inflate(R.layout.c_fragment_home_main, container, false);
        // Shown by initData and dismissed by the request callbacks.
        mLoadingDialog = new LoadingDialog(getActivity());
        mImageTopLayout = (RelativeLayout)v.findViewById(R.id.image_top_layout);
        mHomeScrollViewLayout = (LinearLayout)v.findViewById(R.id.home_scrollview_layout);
        mToolbarLayout = (AppBarLayout) v.findViewById((R.id.home_toolbar_parent));

        //初始化ScrokkView
        mHomeScrollView = (PullToRefreshScrollView) v.findViewById(R.id.home_scrollview);
        // The pull-to-refresh wrapper only hosts this inner scroll view, which is where scroll
        // offsets are reported.
        mInnerScrollView = mHomeScrollView.getRefreshableView();

        mCycleImageBanner = (BGABanner)v.findViewById(R.id.home_banner);
        // Each banner model is a full image URL string built in getHomeMessage, which Glide loads
        // center-cropped into the page's ImageView.
        mCycleImageBanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                Glide.with(getActivity()).load(model).centerCrop().dontAnimate().into(itemView);
            }
        });

        //快捷入口
        mShortcutRecyclerView = (RecyclerView)v.findViewById(R.id.shortcut_recyclerview);
        mShortcutRecyclerAdapter = new BaseRecyclerAdapter<Shortcut>(getContext(), mShortcutList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.c_item_shortcut;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, Shortcut item) {
                ImageView iShortcutImgView = (ImageView) holder.getView(R.id.shortcut_image);

                Glide.with(getActivity()).load(item.ShortcutImage).fitCenter().into(iShortcutImgView);
                holder.getTextView(R.id.shortcut_text).setText(item.ShortcutName);
            }
        };

        // Five tiles per row, so ten shortcuts take two rows.
        GridLayoutManager iGridLayoutManager = new GridLayoutManager(getActivity(),5);
        mShortcutRecyclerView.setLayoutManager(iGridLayoutManager);
        // Disabling nested scrolling hands scroll gestures to the enclosing scroll view, and
        // turning off focus keeps the list from taking focus on layout, which can make the outer
        // view jump to it.
        mShortcutRecyclerView.setNestedScrollingEnabled(false);
        mShortcutRecyclerView.setFocusable(false);
        mShortcutRecyclerView.setAdapter(mShortcutRecyclerAdapter);

        mShopRecyclerView = (RecyclerView) v.findViewById(R.id.home_recyclerView);
        mShopRecyclerAdapter = new BaseRecyclerAdapter<Shop>(getContext(), mShopList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.c_home_shop_item;
            }


            @Override
            public void bindData(RecyclerViewHolder holder, int position, Shop item) {
                ImageView iShopImgView = (ImageView) holder.getView(R.id.shop_photo);

                // The blank image shows until the shop photo arrives, and then the photo fades in.
                Glide.with(getActivity()).load(item.Photo).placeholder(R.drawable.img_blank).
                        fitCenter()
                        .crossFade()
                        .into(iShopImgView);
                holder.setText(R.id.shop_name, item.Name);
            }

        };

        LinearLayoutManager shopLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mShopRecyclerView.setLayoutManager(shopLinearLayoutManager);
        // Same setup as the shortcut grid: the outer scroll view does all the scrolling.
        mShopRecyclerView.setNestedScrollingEnabled(false);
        mShopRecyclerView.setFocusable(false);
        mShopRecyclerView.setAdapter(mShopRecyclerAdapter);

        mAddressText = (TextView) v.findViewById(R.id.address_text);
        mMarqueeView = (SimpleMarqueeView)v.findViewById(R.id.marqueeView);
        // The factory makes one text view per string in mMarqueeList, and startFlipping cycles
        // through them.
        SimpleMF<String> marqueeFactory = new SimpleMF(getActivity());
        marqueeFactory.setData(mMarqueeList);
        mMarqueeView.setMarqueeFactory(marqueeFactory);
        mMarqueeView.startFlipping();




        // Listeners are attached before initData starts the request, so the shop click handler and
        // the pull handler exist before any data arrives.
        initScrollListeners();
        initEvent();
        initData();;

        return v;
    }

    private void initPageData(){
        // Set here on every view creation, before the marquee factory reads it in initView.
        mMarqueeList = Arrays.asList("《赋得古原草送别》", "离离原上草，一岁一枯荣。", "野火烧不尽，春风吹又生。", "远芳侵古道，晴翠接荒城。", "又送王孙去，萋萋满别情。"
        );

        mCycleImageList = new ArrayList<>();
        mShortcutList = new ArrayList<>();
        mShopList = new ArrayList<>();
        // Reset so that the first fix counts as a change unless it is exactly 0,0.
        mLat = 0;
        mLng = 0;

        // A new client is made with each view and released in onDestroyView.
        mLocationClient = new AMapLocationClient(getActivity());

        //设置定位回调监听
        mLocationClient.setLocationListener(this);

        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();

        // Battery-saving mode, a 20000 ms HTTP timeout, and address lookup turned on so getAddress
        // returns text in onLocationChanged.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        mLocationOption.setHttpTimeOut(20000);
        mLocationOption.setNeedAddress(true);
        mLocationClient.setLocationOption(mLocationOption);

        // Fixes are delivered to onLocationChanged, which may then request the shop list.
        mLocationClient.startLocation();


    }


    /**
     * Heights are known only after layout, so the work waits for the first global layout pass.
     */
    private void initScrollListeners(){
        final ViewTreeObserver vto = mImageTopLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself makes this run once; later layout changes, such as the lists
                // filling in, do not update the measured heights.
                mImageTopLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                //获取显示图片的Imageview的height
                mImageTopHeight = mImageTopLayout.getHeight() - MyComonFunction.dip2px(EwHomeFragment.this.getActivity(),50);
                // The scroll listener is attached only after mImageTopHeight is set, so
                // onScrollChanged never runs with it unmeasured; a zero or negative value simply
                // never meets the middle branch's y > 0 && y <= height test.
                mInnerScrollView.setScrollViewListener(EwHomeFragment.this);
                mScrollViewHeight = mHomeScrollViewLayout.getHeight();
            }
        });

    }

    /**
     * Maps the scroll offset to the toolbar colour and works out how much content is left below
     * the view.
     */
    @Override
    public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {

        if (y <= 0) {
            // At the top, or when pulled past it (y <= 0), the gradient drawable returns.
            mToolbarLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.gradient_shap));
        } else if (y > 0 && y <= mImageTopHeight) {
            // Alpha grows in a straight line with the offset: with height 150 and y = 75, scale is
            // 0.5 and alpha is 117.5, cast to 117; past the height it stays at 235.
            float scale = (float) y / mImageTopHeight;
            float alpha = (235 * scale);

            mToolbarLayout.setBackgroundColor(Color.argb((int) alpha, 72, 170, 50));
        } else {
            mToolbarLayout.setBackgroundColor(Color.argb(235, 72, 170, 50));
        }

        //获取内容
        View view = mInnerScrollView.getChildAt(mInnerScrollView.getChildCount() - 1);

        int bottom = view.getBottom();
        int totalSpace = bottom - (mInnerScrollView.getHeight() + mInnerScrollView.getScrollY());

    }


    @Override
    public void initData() {
        // The dialog goes up before the request, and either home callback takes it down.
        mLoadingDialog.show();
        getHomeMessage();
    }

    public void initEvent(){

        // A pull requests only the banner and shortcut data; the shop list is fetched again only
        // on a changed location fix.
        mHomeScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<MyScrollView> refreshView) {
                getHomeMessage();
            }
        });

        // Hides the toolbar while the pull-to-refresh header moves and shows it again afterwards.
        mHomeScrollView.setOnRefreshScrollListener(new PullToRefreshBase.OnRefreshScrollListener<MyScrollView>() {
            @Override
            public void onBeforeScroll(PullToRefreshBase<MyScrollView> refreshView) {
                mToolbarLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAfterScroll(PullToRefreshBase<MyScrollView> refreshView) {
                mToolbarLayout.setVisibility(View.VISIBLE);
            }
        });

        // Positions index mShopList, the list the adapter shows, so a click maps to the shop that
        // was drawn.
        mShopRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                Intent iIntent = new Intent(getActivity(),WmShopDetailActivity.class);
                // Passes the clicked shop's id to the detail screen under the "ShopId" extra.
                iIntent.putExtra("ShopId",mShopList.get(pos).ShopId);
                startActivity(iIntent);
            }
        });

    }

    /**
     * Posts with a null body, so the request parameters travel only in the URL that getUrl builds
     * from the map.
     */
    public void getHomeMessage(){
        Map<String,String> iUrlMap = new HashMap<String,String>();
        iUrlMap.put("c","custom");
        iUrlMap.put("a","getHomeMessage");

        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("HJK-LOG",iGetListUrl);

        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An answer that comes after the fragment has left its activity is dropped.
                if (getActivity() == null) {
                    return;
                }
                // The dialog and the refresh indicator are cleared before parsing, so they go away
                // even when the error code is non-zero or parsing fails.
                mLoadingDialog.dismiss();
                mHomeScrollView.onRefreshComplete();

                try {
                    // A code of 0 means success; any other code shows the code joined straight to
                    // errorname, e.g. 3 and "busy" give "3busy".
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");

                    //判断返回数据
                    if(iError != 0 ){
                        Toast.makeText(getActivity(),iError+iErrorName,Toast.LENGTH_SHORT).show();
                        return ;
                    }

                    // getJSONArray throws if the key is missing, which jumps to the catch before
                    // anything is changed.
                    JSONArray iCycleImageList = response.getJSONArray("CycleImageList");

                    List<String> iCycleImageArr = new ArrayList<>();
                    // Cleared in place and refilled, keeping the same list object.
                    mCycleImageList.clear();

                    JSONObject iObj;
                    for(int i = 0; i < iCycleImageList.length(); ++i){
                        iObj = (JSONObject)iCycleImageList.get(i);
                        CycleImage iCycleImage = new CycleImage();
                        iCycleImage.CycleImage = iObj.getString("CycleImage");
                        // The server sends a relative path, which is prefixed with the fixed base
                        // address to make the URL the banner loads.
                        iCycleImageArr.add("http://www.shop.example/app/"+iCycleImage.CycleImage);
                        mCycleImageList.add(iCycleImage);
                    }

                    // Replaces every banner page with the new URLs; no tip texts are given.
                    mCycleImageBanner.setData(iCycleImageArr,null);

                    // If ShortcutList is missing, the banner has already been updated but the
                    // shortcuts keep their old contents.
                    JSONArray iShortcutList = response.getJSONArray("ShortcutList");
                    mShortcutList.clear();
                    for(int i = 0; i < iShortcutList.length(); ++i){
                        iObj = (JSONObject)iShortcutList.get(i);
                        Shortcut iShortcut = new Shortcut();
                        iShortcut.ShortcutId = iObj.getInt("ShortcutId");
                        // The image path gets the same base address prefix as the banner.
                        iShortcut.ShortcutImage = "http://www.shop.example/app/"+iObj.getString("ShortcutImage");
                        iShortcut.ShortcutName = iObj.getString("ShortcutName");

                        mShortcutList.add(iShortcut);
                    }
                    // Notified once, after the whole list is rebuilt.
                    mShortcutRecyclerAdapter.notifyDataSetChanged();



                } catch (JSONException e) {
                    // A parse failure is only logged; the dialog and the refresh indicator were
                    // already dismissed above.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                // The failure path also clears both indicators, so a pull never stays spinning.
                mLoadingDialog.dismiss();
                mHomeScrollView.onRefreshComplete();
                Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });

        // Added to the queue shared across the app; the callbacks above run when the response
        // arrives.
        MyApplication.getHttpQueues().add(iJsonObjectRequest);

    }

    /**
     * Called from onLocationChanged once the new coordinates are already stored in mLat and mLng.
     */
    public void getShopList(){
        Map<String,String> iUrlMap = new HashMap<String,String>();
        iUrlMap.put("c","custom");
        iUrlMap.put("a","getShopList");
        // Numbers go in as decimal strings, e.g. page 0 as "0" and latitude 31.2 as "31.2".
        iUrlMap.put("PageNo",""+mPageNo);
        iUrlMap.put("PageCount",""+mPageCount);
        iUrlMap.put("Lat",""+mLat);
        iUrlMap.put("Lng",""+mLng);

        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("HJK-LOG",iGetListUrl);

        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null) {
                    return;
                }
                // Also clears the dialog and the refresh indicator, even though this request never
                // showed them.
                mLoadingDialog.dismiss();
                mHomeScrollView.onRefreshComplete();

                try {
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");

                    //判断返回数据
                    if(iError != 0 ){
                        Toast.makeText(getActivity(),iError+iErrorName,Toast.LENGTH_SHORT).show();
                        return ;
                    }

                    JSONArray iShopList = response.getJSONArray("ShopList");
                    JSONObject iObj;
                    // Each response replaces the whole list; pages are not appended.
                    mShopList.clear();
                    for(int i = 0; i < iShopList.length(); ++i){
                        iObj = (JSONObject)iShopList.get(i);
                        Shop iShop = new Shop();
                        iShop.ShopId = iObj.getInt("ShopId");
                        // The relative photo path gets the same base address prefix as the banner
                        // images.
                        iShop.Photo = "http://www.shop.example/app/"+iObj.getString("Photo");
                        iShop.Name = iObj.getString("Name");
                        mShopList.add(iShop);
                    }
                    // Notified once, after every shop has been parsed.
                    mShopRecyclerAdapter.notifyDataSetChanged();


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                // On failure only a toast is shown; the dialog and the refresh state are left as
                // they are.
                Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getHttpQueues().add(iJsonObjectRequest);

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

    @Override
    public void onLocationChanged(AMapLocation aMapLocation){
        // Null fixes are ignored; error code 0 means success, and any other code is only logged.
        if(aMapLocation!=null){
            if(aMapLocation.getErrorCode()==0){
                aMapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                double iLat = aMapLocation.getLatitude();
                double iLng = aMapLocation.getLongitude();

                // Repeated identical fixes do nothing, so the shop list is requested only when at
                // least one coordinate changes.
                if(mLat != iLat || iLng != mLng) {
                    // The fields are updated before getShopList so that the request sends the new
                    // position.
                    this.mLat = iLat;
                    this.mLng = iLng;
                    // Stores the coordinates through MyComonFunction.saveObject under "seller",
                    // with keys "Lat" and "Lng".
                    MyComonFunction.saveObject(getActivity(), "seller", "Lat", aMapLocation.getLatitude());
                    MyComonFunction.saveObject(getActivity(), "seller", "Lng", aMapLocation.getLongitude());
                    getShopList();
                    // The address text is there because setNeedAddress(true) was set on the
                    // location option.
                    mAddressText.setText(aMapLocation.getAddress());
                }

            }else {
                // Logs the error code and message; the last coordinates and the shop list stay as
                // they are.
                Log.e("地图错误","定位失败, 错误码:" + aMapLocation.getErrorCode() +", 错误信息:" + aMapLocation.getErrorInfo());
            }
        }
    }
}
