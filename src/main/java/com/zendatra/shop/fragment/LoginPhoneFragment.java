/*
 * Runs the phone-number login screen: the user types a number, asks the server for a verification
 * code, then logs in with the number and the code. The text watcher and the countdown handler
 * share mPm_GetCode and mGetCodeTimerTask, and together they decide when the code button is live.
 * A successful code request schedules a one-second TimerTask on the shared Timer. Each tick
 * decrements iGetCodeTime on the timer thread and posts message 1 to mHandler, which updates the
 * button on the handler's thread and resets everything at zero. A successful login opens either
 * the shop application record screen or, after saving the IDs and binding a push alias, the home
 * screen.
 */
package com.zendatra.shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.shop.R;
import com.zendatra.shop.activity.ApplyShopRecordActivity;
import com.zendatra.shop.activity.HomeActivity;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.my.MyFragment;
import com.zendatra.shop.plugin.LoadingDialog;
import com.zendatra.shop.plugin.TagAliasOperatorHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPhoneFragment extends MyFragment implements View.OnClickListener{
    private EditText       mPhoneEdit;
    private Button         mGetCodeBtn;
    private EditText       mCodeEdit;
    private Button         mLoginBtn;

    /**
     * Gate checked by onClick before a code request. The text watcher sets it (11 characters and
     * no countdown) and the countdown end sets it. It is cleared for any other length and as soon
     * as a code request succeeds.
     */
    private boolean mPm_GetCode = false;
    private LoadingDialog   mLoadingDialog;
    /**
     * One Timer serves the whole fragment. Each successful code request schedules a new task on
     * it, and the handler cancels only that task, so the Timer thread stays alive for the next
     * request. onDestroy cancels the Timer.
     */
    private Timer mGetCodeTimer = new Timer();
    /** The running countdown; null while none runs. */
    private TimerTask mGetCodeTimerTask = null;
    /**
     * Seconds left in the countdown. The timer thread decrements it, and mHandler reads it and
     * puts it back to 60 once it reaches 0.
     */
    private int iGetCodeTime = 60;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.initPageData();
        View v =  inflater.inflate(R.layout.fragment_login_phone,container,false);
        // The dialog needs the host activity. It is created before any button is wired, so every
        // request method has one to show and dismiss.
        mLoadingDialog = new LoadingDialog(getActivity());
        mPhoneEdit = v.findViewById(R.id.login_phone_edit);
        mGetCodeBtn = v.findViewById(R.id.login_getcode_btn);
        mCodeEdit = v.findViewById(R.id.login_code_edit);
        mLoginBtn = v.findViewById(R.id.login_btn);
        // Must run after the findViewById calls, since it attaches listeners to these views.
        this.initEvent();
        return v;
    }

    private void initPageData(){

    }

    public void initData() {

    }

    private void initEvent(){
        mLoginBtn.setOnClickListener(this);
        mGetCodeBtn.setOnClickListener(this);
        mPhoneEdit.addTextChangedListener(new TextWatcher(){
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void afterTextChanged(Editable s){}

            public void onTextChanged(CharSequence s, int start, int before, int count){
                // Only the length is checked. Any 11 characters enable the button while no
                // countdown runs, and 10 or 12 disable it.
                if(s.length() == 11 && mGetCodeTimerTask == null){
                    mPm_GetCode = true;
                    mGetCodeBtn.setBackgroundResource(R.drawable.button_bg_2);
                    mGetCodeBtn.setTextColor(getResources().getColor(R.color.colorWhite));
                }else{
                    mPm_GetCode = false;
                    mGetCodeBtn.setBackgroundResource(R.drawable.button_bg_4);
                    mGetCodeBtn.setTextColor(getResources().getColor(R.color.colorTextLight));
                }
            }
        });

    }

    /**
     * Builds the request URL from the map with getUrl and sends a POST with a null body. Volley
     * calls one of the two listeners later, and both of them dismiss the loading dialog.
     */
    public void getPhoneValidateCode(final String vPhone){
        mLoadingDialog.show();
        Map<String,String> iUrlMap=new HashMap<>();
        iUrlMap.put("c","User");
        iUrlMap.put("a","getPhoneValidateCode");
        iUrlMap.put("Phone",vPhone);
        final String iGetListUrl= MyComonFunction.getUrl(iUrlMap);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        try {
                            // The error code arrives as a string and is parsed here. A missing
                            // "error" or "errorname" key raises JSONException, which is only
                            // printed; the dialog is already dismissed.
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName= response.getString("errorname");
                            if(iError!=0){
                                // The code and the message are joined with no separator, e.g. 3
                                // and "busy" give "3busy".
                                Toast.makeText(mContext,iError+iErrorName,Toast.LENGTH_SHORT).show();
                            }else{
                                // The button turns off at once. Because mGetCodeTimerTask becomes
                                // non-null next, the text watcher also cannot turn it back on
                                // while the countdown runs.
                                mPm_GetCode = false;
                                mGetCodeBtn.setBackgroundResource(R.drawable.button_bg_4);
                                mGetCodeBtn.setTextColor(getResources().getColor(R.color.colorTextLight));
                                mGetCodeTimerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        iGetCodeTime--;
                                        Message iMsg = Message.obtain();
                                        iMsg.what = 1;
                                        mHandler.sendMessage(iMsg);
                                    }
                                };
                                // Delay 0 and period 1000 ms: the first tick runs immediately, so
                                // the label shows 59 at once, then drops by one each second until
                                // the tick that reaches 0 resets it.
                                mGetCodeTimer.schedule(mGetCodeTimerTask,0,1000);
                                // On success, errorname holds the server's message and is shown
                                // without the code.
                                Toast.makeText(mContext,iErrorName,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * Sends the typed number and code as they are, including empty text. The server's reply
     * decides which screen opens next.
     */
    public void loginByPhone(final String vPhone,final String vCode){
        mLoadingDialog.show();
        Map<String,String> iUrlMap=new HashMap<>();
        iUrlMap.put("c","User");
        iUrlMap.put("a","loginByPhone");
        iUrlMap.put("Phone",vPhone);
        iUrlMap.put("Code",vCode);
        final String iGetListUrl= MyComonFunction.getUrl(iUrlMap);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // the user left the screen before the answer came
                        if (getActivity() == null) {
                            return;
                        }
                        // Sits after the activity check, so a reply that arrives after the screen
                        // is gone returns before touching the dialog or the views.
                        mLoadingDialog.dismiss();
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName= response.getString("errorname");
                            if(iError!=0){
                                Toast.makeText(mContext,iError+iErrorName,Toast.LENGTH_SHORT).show();
                            }else{
                                JSONObject iSellerObj = response.getJSONObject("SellerObj");
                                int iStatus = iSellerObj.getInt("Status");
                                // Status 0 opens ApplyShopRecordActivity with only the SellerId
                                // and leaves this screen in place. Any other status is handled as
                                // a seller with a shop.
                                if(iStatus == 0){
                                    int iSellerId = iSellerObj.getInt("SellerId");
                                    Intent iIntent = new Intent(getActivity(), ApplyShopRecordActivity.class);
                                    iIntent.putExtra("SellerId", iSellerId);
                                    startActivity(iIntent);
                                }else {
                                    int iSellerId = iSellerObj.getInt("SellerId");
                                    int iShopId = iSellerObj.getInt("ShopId");
                                    // Both IDs go into the "seller" store before HomeActivity
                                    // starts. For example, ShopId 12 is stored and also gives the
                                    // push alias "ewshop12" below.
                                    MyComonFunction.saveObject(getActivity(), "seller", "SellerId", iSellerId);
                                    MyComonFunction.saveObject(getActivity(), "seller", "ShopId", iShopId);
                                    //判断是否注册了极光推送ID，有则绑定别名
                                    String rid = JPushInterface.getRegistrationID(getActivity());
                                    // With an empty registration ID, no alias is set, but login
                                    // still goes on to the home screen.
                                    if (!rid.isEmpty()) {
                                        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
                                        tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
                                        tagAliasBean.alias = "ewshop" + iShopId;    //以商店ID绑定为推送别名
                                        tagAliasBean.isAliasAction = true;
                                        TagAliasOperatorHelper.getInstance().handleAction(getActivity(), TagAliasOperatorHelper.sequence, tagAliasBean);
                                    }
                                    Intent iIntent = new Intent(getActivity(), HomeActivity.class);
                                    iIntent.putExtra("SellerId", iSellerId);
                                    startActivity(iIntent);

                                    // Finishing the host activity drops the login screen, so Back
                                    // from HomeActivity does not return here. The status-0 branch
                                    // does not do this.
                                    getActivity().finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_btn:
                String iPhone = mPhoneEdit.getText().toString();
                String iCode = mCodeEdit.getText().toString();
                // Any error reply from the server, such as a wrong code, shows up as a toast from
                // the response listener.
                loginByPhone(iPhone,iCode);
                break;
            case R.id.login_getcode_btn:
                // Taps are ignored while the gate is closed, which also blocks a second request
                // during the countdown.
                if(mPm_GetCode){
                    iPhone = mPhoneEdit.getText().toString();
                    getPhoneValidateCode(iPhone);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer stops any further ticks. Removing pending message 1 keeps the
        // handler from touching the button after the fragment is destroyed.
        mGetCodeTimer.cancel();
        mHandler.removeMessages(1);
    }

    /**
     * This Handler has no explicit Looper, so it binds to the thread that constructs the fragment.
     * Ticks are posted here so that button changes happen on that thread instead of on the Timer
     * thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if (msg.what == 1) {
                // At 0 the counter goes back to 60 for the next request. The task is cancelled and
                // cleared so the text watcher can turn the button on again, and the idle label and
                // colours come back.
                if(iGetCodeTime<=0){
                    iGetCodeTime=60;
                    mGetCodeTimerTask.cancel();
                    mGetCodeTimerTask = null;
                    mPm_GetCode = true;
                    mGetCodeBtn.setText("获取验证码");
                    mGetCodeBtn.setBackgroundResource(R.drawable.button_bg_2);
                    mGetCodeBtn.setTextColor(getResources().getColor(R.color.colorWhite));
                }else{
                    // Shows the remaining seconds followed by the retry suffix, e.g. 42 while 42
                    // seconds are left.
                    mGetCodeBtn.setText(iGetCodeTime+"s后重试");
                }
            }
        }
    };
}
