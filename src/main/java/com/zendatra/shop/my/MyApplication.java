package com.zendatra.shop.my;

import android.app.Application;
import android.content.Context;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The application: one Volley queue for every request of the app, the WeChat API, push and the
 * picture picker.
 */
public class MyApplication extends Application {
    // Same placeholder as WXMessage; the real id comes with the WeChat registration.
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private static RequestQueue mHttpQueues;
    private static Context mContext;
    public static IWXAPI mWxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mHttpQueues = Volley.newRequestQueue(mContext);

        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        mWxApi.registerApp(WX_APP_ID);

        JPushInterface.init(this);

        GalleryFinal.init(this);
    }

    public static RequestQueue getHttpQueues() {
        return mHttpQueues;
    }

    public static Context getContext() {
        return mContext;
    }
}
