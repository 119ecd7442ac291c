/*
 * Collects an account name and password for a seller sign-up, adds the phone number held by the
 * hosting RegisterActivity, and posts all three to the server. initView inflates the layout, binds
 * the button and both fields, and routes their clicks to this fragment's onClick. setContext must
 * supply the hosting activity before the register button is pressed, because the click reads its
 * phone and the response handlers use that context for toasts. On a zero error code the returned
 * seller id is handed to ApplyShopRecordActivity and the host activity finishes; a non-zero code
 * or a network error is shown as a toast.
 */
package com.zendatra.shop.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.shop.R;
import com.zendatra.shop.activity.ApplyShopRecordActivity;
import com.zendatra.shop.activity.RegisterActivity;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.my.MyFragment;
import com.zendatra.shop.plugin.ClearEditText;
import com.zendatra.shop.plugin.LoadingDialog;
import com.zendatra.shop.plugin.NormalPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Register2Fragment extends MyFragment implements View.OnClickListener {

    private Context mContext;
    private LoadingDialog mLoadingDialog;
    /**
     * The same object as mContext, cast to RegisterActivity; its mPhone field supplies the phone
     * number sent with the registration.
     */
    private RegisterActivity mParentView;

    // UI references
    private Button mRegisterBtn;
    private ImageView mShowPasswordBtn;
    private ClearEditText mAccountEdit;
    private ClearEditText mPasswordEdit;
    /**
     * False means the password field masks its text; each tap on the eye icon flips it.
     */
    private boolean mShowPassword = false;

    public View initView(LayoutInflater inflater,
                         ViewGroup container,
                         Bundle savedInstanceState) {
        initPageData();
        View iRootView = inflater.inflate(R.layout.fragment_register_2, container, false);
        mLoadingDialog = new LoadingDialog(getActivity());
        mRegisterBtn = (Button)iRootView.findViewById(R.id.register_btn);
        mShowPasswordBtn = (ImageView)iRootView.findViewById(R.id.register_showpass_btn);
        mAccountEdit = (ClearEditText)iRootView.findViewById(R.id.register_account_edit);
        mPasswordEdit = (ClearEditText)iRootView.findViewById(R.id.register_password_edit);

        // Runs last because it attaches listeners to the button and icon found just above; called
        // earlier they would still be null.
        initEvent();
        return iRootView ;
    }


    private void initPageData() {

    }

    public void initData() {

    }

    private void initEvent() {
        mShowPasswordBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
    }

    /**
     * Posts phone, account and password as form fields. The loading dialog is shown before the
     * request is queued and is dismissed when the answer or an error arrives.
     */
    public void SellerRegister(String vPhone, String vAccount, String vPassword) {
        mLoadingDialog.show();
        Map<String, String> iUrlMap = new HashMap<String, String>();
        // The controller and action keys go to getUrl to build the address, while the phone,
        // account and password travel separately as the request's post map.
        iUrlMap.put("c", "User");
        iUrlMap.put("a", "SellerRegister");
        Map<String, String> iParamsMap = new HashMap<String, String>();
        iParamsMap.put("Phone", vPhone);
        iParamsMap.put("Account", vAccount);
        iParamsMap.put("Password", vPassword);

        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Request<JSONObject> iJsonObjectRequest  = new NormalPostRequest
                (iGetListUrl, MyComonFunction.ToPostMap(iParamsMap), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        try {
                            // The error code arrives as a string and is parsed to an int, with 0
                            // meaning success; for example error "3" with errorname "X" shows the
                            // toast "3X", since int plus String concatenates with no separator.
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(mContext, iError  + iErrorName , Toast.LENGTH_SHORT).show();
                                return;
                            }

                            //获取到商户id，跳转到完善商户信息页面
                            int iSellerId = response.getJSONObject("SellerObj").getInt("SellerId");
                            Intent iIntent = new Intent(getActivity(), ApplyShopRecordActivity.class);
                            iIntent.putExtra("SellerId", iSellerId);
                            startActivity(iIntent);
                            // Finishing the host activity drops the registration screens, so
                            // pressing back from ApplyShopRecordActivity does not return here.
                            getActivity().finish();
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
        // Volley delivers both listener callbacks on the main thread, so they can touch the dialog
        // and show toasts directly.
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }


    public void setContext(Context vContext) {
        mContext = vContext;
        // The context must be a RegisterActivity; any other context throws ClassCastException
        // here.
        mParentView = (RegisterActivity)mContext;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn:
                // The phone is not entered on this page; the hosting activity must already hold it
                // in mPhone.
                String iPhone = mParentView.mPhone;
                String iAccount = mAccountEdit.getText().toString();
                String iPasswordEdit = mPasswordEdit.getText().toString();
                // Fields are sent exactly as typed, and empty strings go through unchanged.
                SellerRegister(iPhone, iAccount, iPasswordEdit);
                break;
            case R.id.register_showpass_btn:
                if (!mShowPassword) {
                    // HideReturnsTransformationMethod shows the plain text. The icon is swapped to
                    // match the new state before the flag is flipped below.
                    mPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mShowPasswordBtn.setImageResource(R.drawable.biz_account_ic_show_password);
                } else {
                    mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mShowPasswordBtn.setImageResource(R.drawable.biz_account_ic_hide_password);
                }
                mShowPassword = !mShowPassword;
                // Requests a redraw so the new transformation shows at once.
                mPasswordEdit.postInvalidate();
                break;
        }
    }

}
