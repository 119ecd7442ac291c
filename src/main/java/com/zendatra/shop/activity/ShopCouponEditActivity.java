/*
 * Provides a screen for creating or editing one coupon of the seller's shop. onCreate reads the
 * shop id and an optional CouponId from the launching intent, binds views and listeners, then
 * either fetches the existing coupon from the server or shows an empty form. The Coupon held in
 * mCouponObj is the shared state: the fetch fills it and copies it into the inputs through
 * initCoupon, the date picker writes start and end dates straight into it, and the save button
 * copies validated input values into it before saveCoupon posts every field. A successful save
 * finishes the activity, while a server error code or a network failure shows a toast and leaves
 * the form open.
 */
package com.zendatra.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.shop.R;
import com.zendatra.shop.entity.Coupon;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;
import com.zendatra.shop.plugin.NormalPostRequest;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks and date picks, so onClick and onDateSet tell sources apart by view id
 * and by dialog tag.
 */
public class ShopCouponEditActivity extends AppCompatActivity implements View.OnClickListener,
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener{

    private Button mCancelBtn;
    private Button mSaveBtn;
    private ImageButton mBackBtn;
    private LinearLayout mLayoutBox;
    /**
     * Read from stored seller data and copied into mCouponObj.ShopId; a later fetch overwrites
     * that copy with the server's value.
     */
    private int mShopId;
    /**
     * A CouponId of 0 marks a new coupon; any other value makes initData load it from the server.
     */
    private Coupon mCouponObj;
    private RelativeLayout mAddStartTimeBtn;
    private RelativeLayout mAddEndTimeBtn;
    private LoadingDialog mLoadingDialog;
    private TextView mStartTimeTip;
    private TextView mEndTimeTip;
    private Switch mLimitSwitch;
    /**
     * Hidden while mLimitSwitch is checked, because a checked switch means Pm_Limit 1 and no issue
     * count is asked for.
     */
    private LinearLayout mPublishCountLayout;
    private Switch mUseTimeSwitch;
    private LinearLayout mUseDayLayout;
    private EditText mMinPriceEdit;
    private EditText mPriceEdit;
    private EditText mUseDayEdit;
    private EditText mPublishCountEdit;
    private EditText mNameEdit;
    private EditText mDescribeEdit;


    /**
     * One dialog serves both dates; the tag given to show decides whether onDateSet fills the
     * start or the end.
     */
    private DatePickerDialog mDatePickerDialog;
    /**
     * Captured once in initView, so the picker first opens on the day the screen was created.
     */
    private Calendar mCalendar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_edit);

        // The order matters: initData reads the CouponId set by initPageData, and initEvent
        // attaches listeners to views that initView looks up.
        initPageData();
        initView();
        initEvent();
        initData();
    }

    private void initPageData(){
        mCouponObj = new Coupon();

        mShopId = (int)MyComonFunction.readObject(this,"seller","ShopId");


        Intent iIntent = getIntent();
        Bundle iBundle = iIntent.getExtras();
        // Falls back to 0 when the intent carries no CouponId, which initData treats as creating a
        // new coupon.
        mCouponObj.CouponId = iBundle.getInt("CouponId",0);

        mCouponObj.ShopId = mShopId;

    }

    private void initView(){
        mLoadingDialog = new LoadingDialog(this);
        mCancelBtn = (Button) findViewById(R.id.edit_coupon_cancel_btn);
        mSaveBtn = (Button) findViewById(R.id.edit_coupon_save_btn);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mLayoutBox = (LinearLayout) findViewById(R.id.layout_box);

        mNameEdit = (EditText) findViewById(R.id.coupon_name_edit);
        mMinPriceEdit = (EditText) findViewById(R.id.coupon_MinPrice_edit);
        mPriceEdit = (EditText) findViewById(R.id.coupon_Price_edit);
        mAddStartTimeBtn = (RelativeLayout)findViewById(R.id.coupon_StartTime_btn);
        mStartTimeTip = (TextView)findViewById(R.id.coupon_StartTime_tip);
        mAddEndTimeBtn = (RelativeLayout)findViewById(R.id.coupon_EndTime_btn);
        mEndTimeTip = (TextView)findViewById(R.id.coupon_EndTime_tip);
        mLimitSwitch = (Switch)findViewById(R.id.coupon_limit_switch);
        mPublishCountLayout = (LinearLayout) findViewById(R.id.coupon_PublishCount_layout);
        mPublishCountEdit = (EditText)findViewById(R.id.coupon_PublishCount_edit);
        mUseTimeSwitch = (Switch)findViewById(R.id.coupoon_UseTime_switch);
        mUseDayLayout = (LinearLayout)findViewById(R.id.coupon_UseDay_layout);
        mUseDayEdit = (EditText)findViewById(R.id.coupon_UseDay_edit);
        mDescribeEdit = (EditText)findViewById(R.id.coupon_describe_edit);

        mCalendar = Calendar.getInstance();
        // The picker starts on the day taken from mCalendar, with the month zero-based as Calendar
        // returns it.
        mDatePickerDialog = mDatePickerDialog.newInstance(this,mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),mCalendar.get(Calendar.DAY_OF_MONTH));

    }

    private void initData(){
        // For an existing coupon the form box is made visible only by the response or error
        // listener of getCouponDetail, after the loading dialog closes.
        if(mCouponObj.CouponId != 0){
            mLoadingDialog.show();
            getCouponDetail();
        }else{
            mLayoutBox.setVisibility(View.VISIBLE);
        }
    }

    private void initEvent(){
        mCancelBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        mAddStartTimeBtn.setOnClickListener(this);
        mAddEndTimeBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        // Keeps the count input visible only when there is a limit: checked means unlimited and
        // hides mPublishCountLayout.
        mLimitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    mPublishCountLayout.setVisibility(View.GONE);
                }else{
                    mPublishCountLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same pattern for the validity days: checked hides mUseDayLayout, and onClick then
        // records Pm_UseTime as 1.
        mUseTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    mUseDayLayout.setVisibility(View.GONE);
                }else{
                    mUseDayLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Copies the fetched coupon into the inputs; numbers are joined with "" so a Price of 5 shows
     * as "5.0".
     */
    public void initCoupon(){
        mNameEdit.setText(mCouponObj.Name);
        mMinPriceEdit.setText(mCouponObj.MinPrice + "");
        mPriceEdit.setText(mCouponObj.Price+"");
        // An empty date string shows a fixed prompt in the tip instead of a blank line.
        if(mCouponObj.StartTime.equals("")){
            mStartTimeTip.setText("请选择日期");
        }else{
            mStartTimeTip.setText(mCouponObj.StartTime);
        }
        if(mCouponObj.EndTime.equals("")){
            mEndTimeTip.setText("请选择日期");
        }else{
            mEndTimeTip.setText(mCouponObj.EndTime);
        }
        // Visibility is set here as well as by the listener, because setChecked fires the listener
        // only when the state changes, e.g. setChecked(false) on an already unchecked switch
        // leaves the listener silent.
        if(mCouponObj.Pm_Limit == 1){
            mLimitSwitch.setChecked(true);
            mPublishCountLayout.setVisibility(View.GONE);
        }else{
            mLimitSwitch.setChecked(false);
            mPublishCountLayout.setVisibility(View.VISIBLE);
            // The stored count is written into its input only when it is shown; for an unlimited
            // coupon the input keeps whatever text it had.
            mPublishCountEdit.setText(mCouponObj.PublishCount + "");
        }

        if(mCouponObj.Pm_UseTime == 1){
            mUseTimeSwitch.setChecked(true);
            mUseDayLayout.setVisibility(View.GONE);
        }else{
            mUseTimeSwitch.setChecked(false);
            mUseDayLayout.setVisibility(View.VISIBLE);
            mUseDayEdit.setText(mCouponObj.UseDay + "");
        }

        mDescribeEdit.setText(mCouponObj.Describe);
    }

    /**
     * Loads one coupon by id; the request body is null, so the id travels only through the map
     * handed to getUrl.
     */
    public void getCouponDetail() {
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getCouponDetail");
        iUrlMap.put("CouponId", mCouponObj.CouponId+"");
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Closing the dialog and showing the form come before parsing, so every
                        // outcome, including a server error code, leaves the form usable.
                        mLoadingDialog.dismiss();
                        mLayoutBox.setVisibility(View.VISIBLE);
                        try {
                            // The error code arrives as a string and is parsed; a nonzero code
                            // shows the code followed by errorname, e.g. 3 and a message give "3"
                            // plus the message.
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(ShopCouponEditActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Every field is required; a missing key throws JSONException, which
                            // skips initCoupon and leaves mCouponObj only partly updated.
                            JSONObject iCouponObj = response.getJSONObject("CouponObj");

                            mCouponObj.CouponId = iCouponObj.getInt("CouponId");
                            mCouponObj.ShopId = iCouponObj.getInt("ShopId");
                            mCouponObj.Name = iCouponObj.getString("Name");
                            mCouponObj.Price = iCouponObj.getDouble("Price");
                            mCouponObj.MinPrice = iCouponObj.getDouble("MinPrice");
                            mCouponObj.Pm_Limit = iCouponObj.getInt("Pm_Limit");
                            mCouponObj.PublishCount = iCouponObj.getInt("PublishCount");
                            mCouponObj.ReceiverCount = iCouponObj.getInt("ReceiverCount");
                            mCouponObj.UseCount = iCouponObj.getInt("UseCount");
                            mCouponObj.Describe = iCouponObj.getString("Describe");
                            mCouponObj.StartTime = iCouponObj.getString("StartTime");
                            mCouponObj.EndTime = iCouponObj.getString("EndTime");
                            mCouponObj.Pm_UseTime = iCouponObj.getInt("Pm_UseTime");
                            mCouponObj.UseDay = iCouponObj.getInt("UseDay");
                            // Runs only after all fields are read, so the inputs never show a
                            // half-copied coupon.
                            initCoupon();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                // The form is shown even on a network failure, leaving the inputs as initView
                // found them.
                mLayoutBox.setVisibility(View.VISIBLE);
                Toast.makeText(ShopCouponEditActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Volley delivers both listeners on the main thread, so they may touch views directly.
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * Posts every Coupon field, including ReceiverCount and UseCount, which the form never edits;
     * when editing, those keep the values from the fetch.
     */
    private void saveCoupon(){
        Map<String, String> iUrlMap = new HashMap<String, String>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "saveCoupon");
        Map<String, String> iParamsMap = new HashMap<String, String>();
        iParamsMap.put("CouponId",mCouponObj.CouponId+"");
        iParamsMap.put("ShopId",mCouponObj.ShopId+"");
        // Joining with "" turns each value into text, and a null field would be sent as the text
        // "null".
        iParamsMap.put("Name",mCouponObj.Name+"");
        iParamsMap.put("Price",mCouponObj.Price+"");
        iParamsMap.put("MinPrice",mCouponObj.MinPrice+"");
        iParamsMap.put("Pm_Limit",mCouponObj.Pm_Limit+"");
        iParamsMap.put("PublishCount",mCouponObj.PublishCount+"");
        iParamsMap.put("ReceiverCount",mCouponObj.ReceiverCount+"");
        iParamsMap.put("UseCount",mCouponObj.UseCount+"");
        iParamsMap.put("Describe",mCouponObj.Describe+"");
        iParamsMap.put("StartTime",mCouponObj.StartTime+"");
        iParamsMap.put("EndTime",mCouponObj.EndTime+"");
        iParamsMap.put("Pm_UseTime",mCouponObj.Pm_UseTime+"");
        iParamsMap.put("UseDay",mCouponObj.UseDay+"");
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("HJK-LOG", iGetListUrl);

        // Unlike the fetch, the fields go as POST parameters built by ToPostMap from iParamsMap.
        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iGetListUrl, MyComonFunction.ToPostMap(iParamsMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Dismissed before parsing so the dialog closes whatever the response
                        // holds.
                        mLoadingDialog.dismiss();
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(ShopCouponEditActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The coupon list reloads in onResume.
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(ShopCouponEditActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getHttpQueues().add(iJsonObjectRequest);

    }

    // monthOfYear is zero-based; dates are formatted as yyyy-MM-dd
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth){

        // Month and day are zero-padded to two digits, e.g. monthOfYear 8 and day 5 give "09" and
        // "05", and the year is joined as it comes.
        String iMonth = "";
        String iDay = "";
        // The tag is the string passed to show in onClick; a tag matching neither case changes
        // nothing.
        switch (view.getTag()){
            case "BeginTime":
                if(monthOfYear + 1 < 10){
                    iMonth = "0" + (monthOfYear + 1);
                }else{
                    iMonth = ""+ (monthOfYear + 1);
                }
                if(dayOfMonth < 10){
                    iDay = "0" + dayOfMonth;
                }else{
                    iDay = ""+ dayOfMonth;
                }
                String iBeginTime = year + "-" + iMonth + "-" + iDay;
                mStartTimeTip.setText(iBeginTime);
                // The date goes straight into mCouponObj, with no check that the start falls
                // before the end.
                mCouponObj.StartTime = iBeginTime;
                break;
            case "EndTime":
                if(monthOfYear + 1 < 10){
                    iMonth = "0" + (monthOfYear + 1);
                }else{
                    iMonth = ""+ (monthOfYear + 1);
                }
                if(dayOfMonth < 10){
                    iDay = "0" + dayOfMonth;
                }else{
                    iDay = ""+ dayOfMonth;
                }
                String iEndTime = year + "-" + iMonth + "-" + iDay;
                mEndTimeTip.setText(iEndTime);
                mCouponObj.EndTime = iEndTime;
                // The end date is also echoed back in a toast.
                Toast.makeText(this,iEndTime,Toast.LENGTH_SHORT).show();
                break;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.edit_coupon_cancel_btn:
                finish();
                break;
            case R.id.edit_coupon_save_btn:
                // Checks run in form order; each failure shows a toast and breaks out before any
                // request, and values assigned before it stay in mCouponObj until the next save
                // overwrites them.
                String iName = mNameEdit.getText().toString();
                if(iName.equals("")){
                    Toast.makeText(this,"优惠券名称不能为空",Toast.LENGTH_SHORT).show();
                    break;
                }
                mCouponObj.Name = iName;

                String iMinPrice = mMinPriceEdit.getText().toString();
                if(iMinPrice.equals("")){
                    Toast.makeText(this,"满多少元可用不能为空",Toast.LENGTH_SHORT).show();
                    break;
                }

                // The text is parsed as a double only after the empty check, so an empty input
                // never reaches parseDouble.
                mCouponObj.MinPrice = Double.parseDouble(iMinPrice);

                String iPrice = mPriceEdit.getText().toString();
                if(iPrice.equals("")){
                    Toast.makeText(this,"优惠金额不能为空",Toast.LENGTH_SHORT).show();
                    break;
                }
                mCouponObj.Price = Double.parseDouble(iPrice);

                // Pm_Limit mirrors the switch, so 1 goes with the hidden count input and 0 with
                // the shown one.
                if(mLimitSwitch.isChecked()){
                    mCouponObj.Pm_Limit = 1;
                }else{
                    mCouponObj.Pm_Limit = 0;
                }

                // A shown count must be filled in; a hidden one (no limit) left empty is sent as 0.
                String iPublishCount = mPublishCountEdit.getText().toString();
                if(mCouponObj.Pm_Limit == 0 && iPublishCount.equals("")){
                    Toast.makeText(this,"发放数量不能为空",Toast.LENGTH_SHORT).show();
                    break;
                }
                // An empty input becomes 0; with the limit off, any leftover text such as "50" is
                // still parsed and sent.
                mCouponObj.PublishCount = iPublishCount.equals("") ? 0 : Integer.parseInt(iPublishCount);

                if(mUseTimeSwitch.isChecked()){
                    mCouponObj.Pm_UseTime = 1;
                }else{
                    mCouponObj.Pm_UseTime = 0;
                }

                String iUseDay = mUseDayEdit.getText().toString();
                // Days are required only when the switch is unchecked and the input is therefore
                // visible; otherwise empty text becomes 0 below.
                if(mCouponObj.Pm_UseTime == 0 && iUseDay.equals("")){
                    Toast.makeText(this,"有效天数不能为空",Toast.LENGTH_SHORT).show();
                    break;
                }
                mCouponObj.UseDay = iUseDay.equals("") ? 0 : Integer.parseInt(iUseDay);

                // The description is taken as typed and may be empty.
                mCouponObj.Describe = mDescribeEdit.getText().toString();

                // The dialog is shown before the request is queued and is dismissed in
                // saveCoupon's response and error listeners.
                mLoadingDialog.show();
                saveCoupon();
                break;

            case R.id.coupon_StartTime_btn:
                // The tag "BeginTime" routes the pick to the start branch of onDateSet, which
                // stores it in StartTime.
                mDatePickerDialog.show(getFragmentManager(),"BeginTime");
                break;
            case R.id.coupon_EndTime_btn:
                mDatePickerDialog.show(getFragmentManager(),"EndTime");
                break;
            // Back and cancel both close the screen without saving.
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
