/*
 * Handles replies from the WeChat client: onCreate passes the launching intent to the shared API
 * object in MyApplication, which calls back onResp with the result. On a successful login the
 * authorization code is broadcast inside this app under the action "com.zendatra.shop.upshop".
 * Share results and cancellations only show toasts. The activity finishes after every response, so
 * it stays open only while one reply is handled.
 */
package com.zendatra.shop.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.zendatra.shop.my.MyApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 属性
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static final String TAG = "WXEntryActivity";
    /**
     * getType() of the response is compared against these two values to tell a login reply from a
     * share reply; a successful reply of any other type shows nothing.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;// 返回类型 登录
    private static final int RETURN_MSG_TYPE_SHARE = 2;// 返回类型 分享

    // 依赖控制
    private Context mContext;
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 生命周期函数
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // handleIntent reads the intent the WeChat client started this activity with and
        // dispatches it to onReq or onResp on this handler, so MyApplication must have created
        // mWxApi before this runs.
        MyApplication.mWxApi.handleIntent(this.getIntent(), this);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 响应函数（当微信客户端回调第三方应用时）
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 微信发送请求到第三方应用时会调用此方法
    public void onReq(BaseReq baseReq){}

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到此方法
    public void onResp(BaseResp baseResp){
        Log.i(TAG, "onResp:------>");
        Log.i(TAG, "error_code:---->" + baseResp.errCode);

        int iReturnMsgType = baseResp.getType();
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // 验证成功
                if (iReturnMsgType == RETURN_MSG_TYPE_LOGIN) {
                    // 登录
                    String iCode = ((SendAuth.Resp) baseResp).code;
                    Intent iIntent = new Intent();
                    iIntent.setAction("com.zendatra.shop.upshop");
                    // setPackage limits delivery to receivers in this app, so the code is not
                    // broadcast to other apps.
                    iIntent.setPackage(getPackageName());
                    iIntent.putExtra("code", iCode);
                    sendBroadcast(iIntent);
                } else if (iReturnMsgType == RETURN_MSG_TYPE_SHARE) {
                    // 分享
                    Toast.makeText(this, "微信分享成功", Toast.LENGTH_SHORT).show();
                }

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // 用户取消授权
                String iMsg = "";
                if (iReturnMsgType == RETURN_MSG_TYPE_LOGIN) {
                    iMsg = "取消了微信登录";
                } else if (iReturnMsgType == RETURN_MSG_TYPE_SHARE) {
                    iMsg = "取消了微信分享";
                }
                Toast.makeText(this, iMsg,
                        Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // 拒绝授权
                Toast.makeText(this, "拒绝授权微信登录",
                        Toast.LENGTH_SHORT).show();
                // A second toast follows the fixed one, worded by response type in the same way as
                // the cancel case.
                String iDeniedMsg = "";
                if (iReturnMsgType == RETURN_MSG_TYPE_LOGIN) {
                    iDeniedMsg = "取消了微信登录";
                } else if (iReturnMsgType == RETURN_MSG_TYPE_SHARE) {
                    iDeniedMsg = "取消了微信分享";
                }
                Toast.makeText(this, iDeniedMsg,
                        Toast.LENGTH_SHORT).show();

                break;
            default:
                break;
        }
        // Runs after every error code, including those reaching default, so control returns to the
        // screen that started the WeChat request.
        finish();
    }

}
