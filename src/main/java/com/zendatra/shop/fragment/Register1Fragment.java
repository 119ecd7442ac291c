/*
 * Runs the first step of seller registration: it checks a phone number with an SMS code and then
 * moves the host RegisterActivity's pager to the next page. Requesting the code and counting down
 * work as on the login screen. A text watcher and mPm_GetCode gate the code button, and a
 * TimerTask on the shared Timer ticks each second and posts message 1 to mHandler. mHandler
 * updates the label and resets at zero. setContext must be called with the RegisterActivity before
 * any request, because toasts use mContext and a successful check writes to the parent's step
 * views, phone field and pager.
 */
package com.zendatra.shop.fragment;

import android.content.Context;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.shop.R;
import com.zendatra.shop.activity.RegisterActivity;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.my.MyFragment;
import com.zendatra.shop.plugin.LoadingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Register1Fragment extends MyFragment implements View.OnClickListener{
    /**
     * The same object as mContext, cast once in setContext. It gives access to the parent's step
     * indicators and pager.
     */
    private RegisterActivity mParentView;
    /**
     * Declared in this class and set only by setContext. Every toast here reads it.
     */
    private Context mContext;
    private LoadingDialog mLoadingDialog;
    private Button mNextBtn;
    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private Button mGetCodeBtn;
    /**
     * Gate for code requests. Only the text watcher and the countdown end open it; a successful
     * request closes it.
     */
    private boolean mPm_GetCode = false;
    /**
     * One Timer for the fragment. Each successful code request adds a new task, which the handler
     * cancels when the count runs out. onDestroy cancels the Timer.
     */
    private Timer mGetCodeTimer = new Timer();
    /** The running countdown; null while none runs. */
    private TimerTask mGetCodeTimerTask = null;
    /**
     * Seconds left in the countdown. The Timer thread decrements it, and mHandler resets it to 60
     * at zero.
     */
    private int iGetCodeTime = 60;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.initPageData();
        View v =  inflater.inflate(R.layout.fragment_register_1,container,false);
        mLoadingDialog = new LoadingDialog(getActivity());
        mNextBtn =v.findViewById(R.id.register_next_btn);
        mPhoneEdit = v.findViewById(R.id.register_phone_edit);
        mCodeEdit = v.findViewById(R.id.register_code_edit);
        mGetCodeBtn = v.findViewById(R.id.register_getcode_btn);
        this.initEvent();
        return v;
    }

    private void initPageData(){

    }

    public void initData() {

    }

    private void initEvent(){
        mNextBtn.setOnClickListener(this);
        mGetCodeBtn.setOnClickListener(this);
        mPhoneEdit.addTextChangedListener(new TextWatcher(){
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void afterTextChanged(Editable s){}

            public void onTextChanged(CharSequence s, int start, int before, int count){
                // Exactly 11 characters enable the code button while no countdown runs. The
                // digits themselves are not checked.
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

    public void setContext(Context vContext){
        this.mContext = vContext;
        // The cast throws ClassCastException for any context that is not a RegisterActivity.
        this.mParentView = (RegisterActivity) this.mContext;
    }

    /**
     * Sends c=User, a=getPhoneValidateCode and the phone as a POST built by getUrl. On success it
     * starts the one-second countdown on the shared Timer.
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
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName= response.getString("errorname");
                            if(iError!=0){
                                Toast.makeText(mContext,iError+iErrorName,Toast.LENGTH_SHORT).show();
                            }else{
                                // The button turns off now. The non-null task that follows keeps
                                // the text watcher from turning it back on until the handler
                                // clears it.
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
                                // The first tick runs at once, so the label reads 59 right after
                                // the toast. Sixty ticks bring the count to 0.
                                mGetCodeTimer.schedule(mGetCodeTimerTask,0,1000);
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
     * Asks the server to check the number and code. On success it marks step one as done,
     * highlights step two, stores the phone in the parent and shows the next page.
     */
    public void ValidatePhoneCode(final String vPhone,String vCode){
        mLoadingDialog.show();
        Map<String,String> iUrlMap=new HashMap<>();
        iUrlMap.put("c","User");
        iUrlMap.put("a","ValidatePhoneCode");
        iUrlMap.put("Phone",vPhone);
        iUrlMap.put("Code",vCode);
        final String iGetListUrl= MyComonFunction.getUrl(iUrlMap);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName= response.getString("errorname");
                            if(iError!=0){
                                Toast.makeText(mContext,iError+iErrorName,Toast.LENGTH_SHORT).show();
                            }else{
                                    // Step one gets the finished icon and loses its text; step
                                    // two's icon, text, tip and line switch to the active colours.
                                    mParentView.mStepImg1.setImageResource(R.drawable.biz_circle_finish);
                                    mParentView.mStepText1.setText("");

                                    mParentView.mStepImg2.setImageResource(R.drawable.biz_circle_white);
                                    mParentView.mStepText2.setTextColor(getResources().getColor(R.color.colorPrimary));
                                    mParentView.mStepTip2.setTextColor(getResources().getColor(R.color.colorWhite));
                                    mParentView.mStepLine2.setBackgroundColor(getResources().getColor(R.color.colorWhite));

                                    // The stored phone comes from the server's reply, not from the
                                    // text field. A reply without "Phone" throws JSONException
                                    // after the step views have changed, so the pager does not
                                    // move.
                                    String iPhone = response.getString("Phone");
                                    mParentView.mPhone = iPhone;
                                    // Index 1 is the pager's second page, the next registration
                                    // step.
                                    mParentView.mViewPaper.setCurrentItem(1);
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
        String iPhone,iCode;
        switch (v.getId()){
            case R.id.register_next_btn:
                iPhone = mPhoneEdit.getText().toString();
                iCode = mCodeEdit.getText().toString();
                // Both fields must be non-empty; otherwise the tap does nothing and shows no
                // message.
                if(!"".equals(iPhone) && !"".equals(iCode)){
                    ValidatePhoneCode(iPhone,iCode);
                }
                break;
            case R.id.register_getcode_btn:
                // Closed while a countdown runs, so repeated taps send no further code requests.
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
        // Stops further ticks and drops a queued message 1, so nothing updates the button after
        // destruction.
        mGetCodeTimer.cancel();
        mHandler.removeMessages(1);
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if (msg.what == 1) {
                // At 0 the counter resets to 60, and the task is cancelled and cleared so the text
                // watcher works again. The idle label and colours are restored.
                if(iGetCodeTime<=0){
                    iGetCodeTime=60;
                    mGetCodeTimerTask.cancel();
                    mGetCodeTimerTask = null;
                    mPm_GetCode = true;
                    mGetCodeBtn.setText("获取验证码");
                    mGetCodeBtn.setBackgroundResource(R.drawable.button_bg_2);
                    mGetCodeBtn.setTextColor(getResources().getColor(R.color.colorWhite));
                }else{
                    mGetCodeBtn.setText(iGetCodeTime+"s后重试");
                }
            }
        }
    };
}
