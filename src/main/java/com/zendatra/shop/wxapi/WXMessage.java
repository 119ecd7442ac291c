/*
 * Turns a WeChat authorization code into a login on the shop's own server through three chained
 * Volley requests. getAccessToken exchanges the code for an access token and openid; its success
 * handler calls getWXUserInfo to fetch the profile, and that handler calls loginByWXin to send the
 * profile to the server. Only the last reply reaches the caller, through the WXLoginListener given
 * to the constructor. Each request goes on the shared queue from MyApplication and runs
 * asynchronously, so getAccessToken returns at once. A network failure in the first two steps or a
 * missing JSON field ends the chain silently; only a failure of the final request shows a toast.
 */
package com.zendatra.shop.wxapi;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.CharsetJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能   微信消息发送类
 */

public class WXMessage {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 接口
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public interface WXLoginListener{
        /**
         * Receives the server's JSON reply from the final login request; it is called on the
         * success path only, never on failure.
         */
        void Login(JSONObject response);
    };
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 属性
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // WeChat's API address; runs and tests point it at the stub server with -Dwx.api.url
    private static final String WX_API_URL = System.getProperty("wx.api.url", "https://api.weixin.qq.com/");
    private Context mContext;
    /**
     * Stored at construction and called without a null check when the login reply arrives.
     */
    private WXLoginListener mWXLoginListener;
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 构造函数
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public WXMessage(Context vContext, WXLoginListener vWXLoginListener){
        mWXLoginListener = vWXLoginListener;
        mContext = vContext;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 公有方法
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 获取access_token
    public void getAccessToken(String vCode){
        // vCode is appended as it is, without URL encoding.
        String iUrl = WX_API_URL + "sns/oauth2/access_token?" +
                "appid=YOUR_WX_APP_ID" +
                "&secret=YOUR_WX_APP_SECRET" +
                "&code=" + vCode +
                "&grant_type=authorization_code";
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                iUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // getString throws JSONException if access_token or openid is missing,
                            // for example when the reply is an error object, so the chain stops in
                            // the catch; unionid uses optString and does not throw when absent.
                            String iAccessToken = response.getString("access_token");
                            String iOpenid = response.getString("openid");
                            String iUnionid = response.optString("unionid");
                            getWXUserInfo(iAccessToken, iOpenid, iUnionid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 私有方法
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 根据获取的access_token和openid，得到微信用户信息
    private void getWXUserInfo(String access_token, String openid, String unionid){
        String iUrl = WX_API_URL + "sns/userinfo?access_token=" +
                access_token +
                "&openid=" + openid;
        CharsetJsonRequest iJsonObjectRequest = new CharsetJsonRequest(
                Request.Method.GET,
                iUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // All seven fields are read with getString, so one missing field
                            // abandons the whole login in the catch; sex is taken as a string even
                            // if the JSON holds a number, since getString converts it.
                            String iOpenId = response.getString("openid");
                            String iNickName = response.getString("nickname");
                            String iSex = response.getString("sex");
                            String iLanguage = response.getString("language");
                            String iCity = response.getString("city");
                            String iProvince = response.getString("province");
                            String iHeadImgUrl = response.getString("headimgurl");
                            loginByWXin(iOpenId, iNickName, iSex, iLanguage, iCity, iProvince, iHeadImgUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    // 微信登录
    private void loginByWXin(String vOpenId, String vNickName, String vSex, String vLanguage,
                             String vCity, String vProvince, String vHeadImgUrl){
        // The map is turned into the request URL by MyComonFunction.getUrl. The profile reaches
        // the server only through that URL, because the POST below sends a null JSON body.
        Map<String, String> iParamMap = new HashMap<String, String>();
        iParamMap.put("c", "User");
        iParamMap.put("a", "loginByWXin");
        iParamMap.put("OpenId", vOpenId);
        iParamMap.put("UserName", vNickName);
        iParamMap.put("Sex", vSex);
        iParamMap.put("Language", vLanguage);
        iParamMap.put("City", vCity);
        iParamMap.put("Province", vProvince);
        iParamMap.put("UserPhoto", vHeadImgUrl);
        String iGetSearchListUrl = MyComonFunction.getUrl(iParamMap);

        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                iGetSearchListUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The raw JSON reply is passed on unparsed, so deciding whether the server
                        // accepted the login is left to the listener.
                        mWXLoginListener.Login(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Uses the Context from the constructor; this error path is the only one
                        // in the chain that tells the user anything.
                        Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
                    }
                });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }
}
