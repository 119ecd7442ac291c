/*
 * Fourth step of the shop editing flow: it collects the signer's name, person or company type, ID
 * card number, bank, card number and bank phone for a shop, then saves them with updShop4.
 * onCreate runs initView, initEvent and initData in order. initData takes ShopId from the intent:
 * a nonzero id makes getShopDetail prefill the form, otherwise the form shows empty. mShopObj
 * gathers values from the server reply, the bank window, the radio group and the text fields, and
 * onClick validates them before sending. A successful save broadcasts a change and finishes
 * without opening another step.
 */
package com.zendatra.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.shop.R;
import com.zendatra.shop.entity.Bank;
import com.zendatra.shop.entity.Shop;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;
import com.zendatra.shop.window.SelectBankWindow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks through onClick, which dispatches on the clicked view's id.
 */
public class ShopEdit4Activity extends AppCompatActivity implements View.OnClickListener{

    private ImageButton mBackBtn;
    private SelectBankWindow mSelectBankWindow;
    private TextView mBankText;
    private RelativeLayout mSelectBankBtn;
    private EditText mUserNameEdit;
    private RadioGroup mUserTypeRadio;//个人或企业
    private EditText mIDCardEdit;
    private EditText mBankNoEdit;
    private EditText mBankPhoneEdit;
    private Button mEditBtn;//按钮
    /**
     * Working copy of the shop. It is created in initData, after the listeners are attached; this
     * works because those listeners fire only on later user actions or server replies.
     */
    private Shop mShopObj;
    private LoadingDialog mLoadingDialog;
    /**
     * Root container. It is revealed directly for ShopId 0, or once the detail request answers.
     */
    private LinearLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // initView must run first, because initEvent attaches listeners to the views and the
        // window it prepares, and initData reveals mLayout.
        super.onCreate(savedInstanceState);
        initView();
        initEvent();
        initData();
    }

    private void initView(){
        setContentView(R.layout.activity_shop_edit_4);
        mLayout = (LinearLayout) findViewById(R.id.layout_box);
        mLoadingDialog = new LoadingDialog(this);
        mBackBtn = (ImageButton)findViewById(R.id.back_btn);
        // a window still open when the screen was made again comes back without its listener
        mSelectBankWindow = (SelectBankWindow) getSupportFragmentManager().findFragmentByTag("ShopEdit4Activity");
        if(mSelectBankWindow == null){
            mSelectBankWindow = new SelectBankWindow();
        }
        mBankText = (TextView)findViewById(R.id.shop_edit_bank_text);
        mSelectBankBtn = (RelativeLayout)findViewById(R.id.shop_edit_select_bank_btn);
        mUserTypeRadio = (RadioGroup)findViewById(R.id.shop_edit_user_type_radio);
        // The first radio button is checked by default. The change listener is attached only in
        // initEvent, so this first check does not run it, and UserType keeps the value Shop starts
        // with until the user or the server changes it.
        int iRadioId = mUserTypeRadio.getChildAt(0).getId();
        mUserTypeRadio.check(iRadioId);
        mUserNameEdit = (EditText)findViewById(R.id.shop_edit_user_name_edit);
        mIDCardEdit = (EditText)findViewById(R.id.shop_edit_idcard_edit);
        mBankNoEdit = (EditText)findViewById(R.id.shop_edit_bank_no_edit);
        mBankPhoneEdit = (EditText)findViewById(R.id.shop_edit_bank_phone_edit);
        mEditBtn = (Button)findViewById(R.id.shop_edit_add_btn);
    }

    private void initEvent(){
        mBackBtn.setOnClickListener(this);
        mSelectBankBtn.setOnClickListener(this);
        mEditBtn.setOnClickListener(this);

        //选择银行
        mSelectBankWindow.setOnItemClickListener(new SelectBankWindow.onItemClickListener() {
            @Override
            public void clickItem(int result, Object obj) {
                // Only result 0 is applied. The window hands back a Bank whose id and name are
                // both kept, because updShop4 sends both and validation tests BankId.
                if(result == 0){
                    Bank iBank = (Bank) obj;
                    mBankText.setText(iBank.Name);
                    mShopObj.BankId = iBank.BankId;
                    mShopObj.BankName = iBank.Name;
                }
            }
        });

        mUserTypeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The type comes from the button label: "个人" gives 0, and any other label gives 1.
                RadioButton radioButton=(RadioButton) group.findViewById(checkedId);
                if(radioButton.getText().toString().equals("个人")){
                    mShopObj.UserType = 0;
                }else{
                    mShopObj.UserType = 1;
                }
            }
        });
    }

    private void initData(){
        Intent iIntent = getIntent();
        Bundle iBundle = iIntent.getExtras();
        mShopObj = new Shop();
        // Without a ShopId extra the id is 0 and no detail is loaded, so all fields start empty.
        mShopObj.ShopId = iBundle.getInt("ShopId", 0);
        if(mShopObj.ShopId != 0){
            getShopDetail();
        }else{
            mLayout.setVisibility(View.VISIBLE);
        }
    }

    //取店铺详细
    private void getShopDetail(){
        mLoadingDialog.show();
        Map<String, String> iUrlMap = new HashMap<String, String>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getShopDetail");
        iUrlMap.put("ShopId", "" + mShopObj.ShopId);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        // The form becomes visible before parsing, so error replies and parse
                        // failures still leave it editable.
                        mLayout.setVisibility(View.VISIBLE);
                        try {
                            // The error code is parsed from a string. A nonzero code is shown with
                            // errorname appended; for example, 5 and "no shop" show "5no shop".
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if(iError != 0){
                                Toast.makeText(ShopEdit4Activity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                            }else{
                                JSONObject iShopObj = response.getJSONObject("ShopObj");
                                mShopObj.ShopId = iShopObj.getInt("ShopId");
                                // The reply must carry every one of these keys. A missing key
                                // throws JSONException, which skips the rest of the copying and
                                // all of the view updates below.
                                mShopObj.UserType = iShopObj.getInt("UserType");
                                mShopObj.UserName = iShopObj.getString("UserName");
                                mShopObj.IDCardNo = iShopObj.getString("IDCardNo");
                                mShopObj.BankId = iShopObj.getInt("BankId");
                                mShopObj.BankName = iShopObj.getString("BankName");
                                mShopObj.BankNo = iShopObj.getString("BankNo");
                                mShopObj.BankPhone = iShopObj.getString("BankPhone");
                                mShopObj.Status = iShopObj.getInt("Status");

                                //显示
                                int iRadioId = mUserTypeRadio.getChildAt(mShopObj.UserType).getId();
                                mUserTypeRadio.check(iRadioId);
                                // A blank bank name leaves the bank label as laid out. The other
                                // fields are written even when they are empty.
                                if(!mShopObj.BankName.equals("")){
                                    mBankText.setText(mShopObj.BankName);
                                }
                                mUserNameEdit.setText(mShopObj.UserName);
                                mIDCardEdit.setText(mShopObj.IDCardNo);
                                mBankNoEdit.setText(mShopObj.BankNo);
                                mBankPhoneEdit.setText(mShopObj.BankPhone);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                mLayout.setVisibility(View.VISIBLE);
                Toast.makeText(ShopEdit4Activity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    public void updShop4(){
        mLoadingDialog.show();
        Map<String, String> iUrlMap = new HashMap<String, String>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "updShop4");

        // ShopId is sent together with every collected field and the step flag. BankName travels
        // next to BankId exactly as the window or the server supplied it.
        iUrlMap.put("ShopId", "" + mShopObj.ShopId);
        iUrlMap.put("UserType", "" + mShopObj.UserType);
        iUrlMap.put("UserName", mShopObj.UserName);
        iUrlMap.put("IDCardNo", mShopObj.IDCardNo);
        iUrlMap.put("BankId", "" + mShopObj.BankId);
        iUrlMap.put("BankName", mShopObj.BankName);
        iUrlMap.put("BankNo", mShopObj.BankNo);
        iUrlMap.put("BankPhone", mShopObj.BankPhone);
        iUrlMap.put("Pm_FinishStep4", "1");

        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if(iError != 0){
                                Toast.makeText(ShopEdit4Activity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                            }else{
                                // Same "com.zendatra.shop.upshop" broadcast as step 1, so receivers can
                                // refresh their shop data.
                                Intent intent = new Intent();
                                intent.setAction("com.zendatra.shop.upshop");
                                sendBroadcast(intent);
                                // Nothing is started here, so finishing returns to whichever
                                // activity launched this one.
                                finish();
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged, and the screen stays open.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(ShopEdit4Activity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // The request is sent through the shared application queue; Volley calls back on the main
        // thread.
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.shop_edit_select_bank_btn:
                // Uses the same tag as the lookup in initView, so a recreated activity finds the
                // open window again.
                mSelectBankWindow.show(getSupportFragmentManager(), "ShopEdit4Activity");
                break;
            case R.id.shop_edit_add_btn:
                // Text fields are read only at submit time, while BankId and BankName come from
                // the window or the server. The checks run in order and stop at the first gap; for
                // example, a filled name with an empty ID card number shows only the ID card
                // prompt.
                mShopObj.UserName = mUserNameEdit.getText().toString();
                mShopObj.IDCardNo = mIDCardEdit.getText().toString();
                mShopObj.BankNo = mBankNoEdit.getText().toString();
                mShopObj.BankPhone = mBankPhoneEdit.getText().toString();

                if(mShopObj.UserName.equals("")){
                    Toast.makeText(this, "请填写签约人姓名", Toast.LENGTH_SHORT).show();
                }else if(mShopObj.IDCardNo.equals("")){
                    Toast.makeText(this, "请填写身份证号码", Toast.LENGTH_SHORT).show();
                }else if(mShopObj.BankId == 0){
                    Toast.makeText(this, "请选择银行", Toast.LENGTH_SHORT).show();
                }else if(mShopObj.BankNo.equals("")){
                    Toast.makeText(this, "请填写银行卡号", Toast.LENGTH_SHORT).show();
                }else if(mShopObj.BankPhone.equals("")){
                    Toast.makeText(this, "请填写银行预留手机号", Toast.LENGTH_SHORT).show();
                }else{
                    updShop4();
                }
                break;
        }
    }
}
