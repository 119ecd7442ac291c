/*
 * Draws a route on an AMap map between two points that the server returns for an order. onCreate
 * runs its steps in this order: initDataPage reads OrderId and Type from the extras, initView
 * creates the loading dialog, and initData shows that dialog and posts the coordinate request. On
 * success the response fills mStartPoint and mEndPoint and calls searchRouteResult with
 * DRIVE_ROUTE. The asynchronous AMap result then arrives in onDriveRouteSearched, which closes the
 * dialog and draws the path. The activity's lifecycle callbacks are forwarded to mMapView so the
 * map view follows the activity.
 */
package com.zendatra.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.shop.R;
import com.zendatra.shop.entity.Shop;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图画路线页面
 */
public class MapLineActivity extends AppCompatActivity implements View.OnClickListener,RouteSearch.OnRouteSearchListener {

    //高德地图控件
    private MapView mMapView = null;
    //地图对象
    private AMap aMap = null;
    //路线搜索对象
    private RouteSearch mRouteSearch = null;
    //是否首次定位
    private boolean isFirstLoc = true;

    //返回上一页按钮
    private ImageButton mBackBtn;
    //步行路线类型
    private final static int WALK_ROUTE = 1;
    //驾车路线类型
    private final static int DRIVE_ROUTE = 2;
    //加载对话框动画对象
    private LoadingDialog mLoadingDialog;

    /**
     * Sent as the OrderId parameter of the coordinate request.
     */
    private int mOrderId;

    /**
     * Sent as the Type parameter of the coordinate request.
     */
    private int mType;

    private Shop mShopObj;

    //出发点
    private LatLonPoint mStartPoint = null;
    //终点
    private LatLonPoint mEndPoint = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_line);
        // 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);

        //初始化参数
        initDataPage();

        //初始化视图
        initView();

        //初始化事件
        initEvent();

        //初始化数据
        initData();
    }


    /**
     * 初始化页面参数
     */
    private void initDataPage() {
        //获取传递过来的值
        Intent iIntent = getIntent();
        Bundle iBundle = iIntent.getExtras();
        // Missing extras default to 0 and are still sent to the server.
        mOrderId = iBundle.getInt("OrderId", 0);
        mType = iBundle.getInt("Type",0);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mLoadingDialog = new LoadingDialog(this);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        mBackBtn.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // aMap is fetched before the request goes out, so it is set by the time a route callback
        // draws on it.
        initMap();
        // The dialog is closed in the route callbacks, so it stays up through both the HTTP
        // request and the route search. A failed HTTP request closes it at once.
        mLoadingDialog.show();
        getAllUserLatAndLng();
    }


    /**
     * 初始化地图
     */
    private void initMap() {
        // The guard keeps the first AMap if initMap is called again.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
    }

    /**
     * 路线查询
     */
    public void searchRouteResult(int iType) {
        // A fresh RouteSearch is made on each call with this activity as its listener. Results
        // come back asynchronously through the on...RouteSearched callbacks below.
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);
        // Without a start point no query is sent; the method only shows a toast.
        if(mStartPoint == null) {
            Toast.makeText(MapLineActivity.this, "起点未设置", Toast.LENGTH_SHORT).show();
            return;
        }

        if(mEndPoint == null) {
            Toast.makeText(MapLineActivity.this, "终点未设置", Toast.LENGTH_SHORT).show();
        }

        // iType picks the query. WALK_ROUTE answers in onWalkRouteSearched and DRIVE_ROUTE in
        // onDriveRouteSearched; any other value sends nothing.
        if (iType == WALK_ROUTE) {// 步行路线规划
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, RouteSearch.WALK_DEFAULT);
            mRouteSearch.calculateWalkRouteAsyn(query);
        } else if (iType == DRIVE_ROUTE) {// 驾车路线规划
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
            // Uses the default single-route driving mode with no pass-through points, no avoid
            // areas and an empty avoid-road string.
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DRIVING_SINGLE_DEFAULT,null,
                    null, "");
            mRouteSearch.calculateDriveRouteAsyn(query);
        }
    }

    /**
     * 获取用户的经纬度
     */
    private void getAllUserLatAndLng() {
        // The c and a entries, together with OrderId and Type, are passed to getUrl. The request
        // body is null, so these values travel in the URL.
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "getAllUserLatAndLng");
        iUrlMap.put("OrderId",""+mOrderId);
        iUrlMap.put("Type",""+mType);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("HJK-LOG", iGetListUrl);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                iGetListUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The "error" field is read as a string and parsed. Any non-zero value
                            // is a failure, and the toast joins code and name, so error 2 with
                            // "fail" shows "2fail".
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) { //出错直接打印显示
                                mLoadingDialog.dismiss();
                                Toast.makeText(MapLineActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // getDouble throws JSONException if any of the four coordinate keys is
                            // absent, which sends control to the catch below.
                            mStartPoint = new LatLonPoint(response.getDouble("StartLat"),response.getDouble("StartLng"));
                            mEndPoint = new LatLonPoint(response.getDouble("EndLat"),response.getDouble("EndLng"));
                            // The dialog stays open here; the route callback closes it.
                            searchRouteResult(DRIVE_ROUTE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or Volley failure closes the dialog and shows Volley's error
                        // message.
                        mLoadingDialog.dismiss();
                        Toast.makeText(MapLineActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
        // Volley waits 20000 ms on the first attempt and allows one retry. With backoff 1.0 the
        // retry waits 20000 + 20000 × 1.0 = 40000 ms.
        iJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * 公交路线搜索
     * @param busRouteResult
     * @param errorCode
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

    }

    /**
     * 驾车路线查询回调
     * @param driveRouteResult
     * @param errorCode
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {
        // The dialog is dismissed before the code check, so it closes whether or not a route is
        // drawn.
        mLoadingDialog.dismiss();
        // Only code 1000 draws a route; any other code just leaves the map as it was.
        if (errorCode == 1000) {
            // Draws the first path returned, between the start and target points that the result
            // reports.
            DrivePath iDrivePath = driveRouteResult.getPaths().get(0);
            DrivingRouteOverlay iDrivingRouteOverlay = new DrivingRouteOverlay(this,aMap,iDrivePath,driveRouteResult.getStartPos(),driveRouteResult.getTargetPos());
            // Clearing the map first keeps a repeated search from stacking a second route on the
            // old one.
            aMap.clear();
            // Hides the icons at each step node, then re-adds the overlay and zooms the camera to
            // fit the whole route.
            iDrivingRouteOverlay.setNodeIconVisibility(false);
            iDrivingRouteOverlay.removeFromMap();
            iDrivingRouteOverlay.addToMap();
            iDrivingRouteOverlay.zoomToSpan();
        }
    }

    /**
     * 步行查询
     * @param walkRouteResult
     * @param errorCode
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {
        // Same steps as the driving callback, but with a WalkRouteOverlay built from the first
        // walking path.
        mLoadingDialog.dismiss();
        if (errorCode == 1000) {
            WalkPath iWalkPath = walkRouteResult.getPaths().get(0);
            WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(this,aMap,iWalkPath,walkRouteResult.getStartPos(),walkRouteResult.getTargetPos());
            aMap.clear();
            walkRouteOverlay.setNodeIconVisibility(false);
            walkRouteOverlay.removeFromMap();
            walkRouteOverlay.addToMap();
            walkRouteOverlay.zoomToSpan();
        }
    }

    /**
     * 骑行查询
     * @param rideRouteResult
     * @param errorCode
     */
    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {

    }

    /**
     * 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * 在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * 在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
     *
     * @param outState
     * @param outPersistentState
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 点击事件的统一处理
     * @param v
     */
    @Override
    public void onClick(View v) {
        int iId = v.getId();
        // The back button closes the map page.
        if (iId == R.id.back_btn) {
            finish();
        }
    }
}
