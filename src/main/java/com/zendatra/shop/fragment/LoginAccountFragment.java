/*
 * Logs a seller in with account and password and decides where they go next. Tapping login checks
 * that both fields are filled in, then loginByAccount posts the credentials and reads the reply.
 * An approved seller who has a shop gets their seller and shop ids saved and a push alias set for
 * the shop, then moves to the home screen, which ends this screen. A seller who is not approved,
 * or who has no shop, is sent to the shop application record screen with their seller id, and
 * nothing is saved. A separate button switches the password field between masked and plain text.
 */
package com.zendatra.shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendatra.shop.R;
import com.zendatra.shop.activity.ApplyShopRecordActivity;
import com.zendatra.shop.activity.HomeActivity;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.my.MyFragment;
import com.zendatra.shop.plugin.LoadingDialog;
import com.zendatra.shop.plugin.NormalPostRequest;
import com.zendatra.shop.plugin.TagAliasOperatorHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAccountFragment extends MyFragment implements View.OnClickListener {
    private Button mLoginBtn;
    private ImageView mShowPasswordBtn;
    private EditText mAccountEdit;
    private EditText mPasswordEdit;
    private LoadingDialog mLoadingDialog;
    /**
     * Starts false, so the password is masked; each tap on the eye button flips it.
     */
    private boolean mShowPassword;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initPageData();
        View v = inflater.inflate(R.layout.fragment_login_account, container, false);

        mLoadingDialog = new LoadingDialog(getActivity());
        mShowPasswordBtn = v.findViewById(R.id.login_showpass_btn);
        mAccountEdit = v.findViewById(R.id.login_account_edit);
        mPasswordEdit = v.findViewById(R.id.login_password_edit);
        mLoginBtn = v.findViewById(R.id.login_btn);

        initEvent();
        return v;
    }

    private void initPageData() {

    }

    @Override
    public void initData() {

    }

    private void initEvent() {
        mShowPasswordBtn.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
    }

    public void loginByAccount(String vAccount,String vPassword) {
        // Closed again in both callbacks, unless the response arrives after the screen is gone.
        mLoadingDialog.show();
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "User");
        iUrlMap.put("a", "loginByAccount");

        // The account joins the c and a keys in the query string that getUrl builds.
        iUrlMap.put("Account", vAccount);
        // The password travels in the POST body, not in the URL.
        Map<String, String> iParamsMap = new HashMap<>();
        iParamsMap.put("Password", vPassword);

        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iGetListUrl, MyComonFunction.ToPostMap(iParamsMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // the user left the screen before the answer came
                        if (getActivity() == null) {
                            return;
                        }
                        mLoadingDialog.dismiss();
                        try {
                            // The code arrives as a string; "0" means success, and any other code
                            // is shown with its name, such as "3" and "x" giving "3x".
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(mContext, iError + iErrorName, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            JSONObject iSellerObj = response.getJSONObject("SellerObj");
                            int iStatus = iSellerObj.getInt("Status");
                            int iShopId = iSellerObj.getInt("ShopId");

                            // A status other than 1, or a shop id of 0, means the seller cannot
                            // use the shop yet: they go to the application record screen, no ids
                            // are saved, and the login screen stays open behind it.
                            if (iStatus != 1 || iShopId == 0) {
                                int iSellerId = iSellerObj.getInt("SellerId");
                                Intent iIntent = new Intent(getActivity(), ApplyShopRecordActivity.class);
                                iIntent.putExtra("SellerId", iSellerId);
                                startActivity(iIntent);
                                return;
                            }

                            int iSellerId = iSellerObj.getInt("SellerId");
                            Intent iIntent = new Intent(getActivity(), HomeActivity.class);
                            iIntent.putExtra("SellerId", iSellerId);
                            // HomeUserFragment reads SellerId from this "seller" store when it
                            // builds its view, so the save must happen before the home screen
                            // starts.
                            MyComonFunction.saveObject(getActivity(),"seller","SellerId",iSellerId);
                            MyComonFunction.saveObject(getActivity(),"seller","ShopId",iShopId);

                            //登录成功后设置别名
                            String rid = JPushInterface.getRegistrationID(getActivity());
                            if (!rid.isEmpty()) {
                                TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
                                tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;    // action代表标识接口类型
                                tagAliasBean.alias = "ewshop"+iShopId;
                                tagAliasBean.isAliasAction = true;
                                TagAliasOperatorHelper.getInstance().handleAction(getActivity(), TagAliasOperatorHelper.sequence, tagAliasBean);
                            }

                            // Finishing here keeps the back button from returning to the login
                            // form after a successful login.
                            startActivity(iIntent);
                            getActivity().finish();
                        } catch (JSONException e) {
                            // A missing key leaves the user on this screen with the dialog already
                            // closed.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                // Network or server failures only close the dialog and show Volley's message, so
                // the user can try again.
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_showpass_btn:
                // HideReturnsTransformationMethod shows the typed characters in plain text, and
                // PasswordTransformationMethod masks them again; the icon is switched to match.
                if (mShowPassword == false) {
                    mPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mShowPasswordBtn.setImageResource(R.drawable.biz_account_ic_show_password);
                } else {
                    mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mShowPasswordBtn.setImageResource(R.drawable.biz_account_ic_hide_password);
                }
                mShowPassword = !mShowPassword;
                mPasswordEdit.postInvalidate();
                break;

            case R.id.login_btn:
                String iAccount = mAccountEdit.getText().toString();
                String iPassword = mPasswordEdit.getText().toString();

                // Only an exactly empty field is rejected, since nothing is trimmed; a field
                // holding only spaces is sent as typed.
                if (iAccount.equals("")) {
                    Toast.makeText(mContext, "用户账号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (iPassword.equals("")) {
                    Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only reached once both fields hold text; the reply is handled asynchronously in
                // loginByAccount.
                loginByAccount(iAccount,iPassword);
                break;

            default:
                break;
        }
    }
}
