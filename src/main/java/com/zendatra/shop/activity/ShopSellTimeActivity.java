/*
 * Lets a seller view and edit the shop's selling weekdays and up to three daily selling time
 * ranges, then save them to the server. On creation the shop id is read from stored data, a
 * loading dialog is shown and the shop detail is fetched. The reply fills mShopObj: its
 * SellWeekStr drives the weekday tip, and its SellTimeStr is parsed into mSellTimeList, the rows
 * the recycler adapter shows. Clicks on a row open one shared time picker tagged with the field
 * and the row, and onTimeSet writes the chosen time back into that row. Saving joins the rows back
 * into SellTimeStr and posts both strings, and a success closes the screen.
 */
package com.zendatra.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.shop.R;
import com.zendatra.shop.adapter.BaseRecyclerAdapter;
import com.zendatra.shop.entity.SellTime;
import com.zendatra.shop.entity.Shop;
import com.zendatra.shop.holder.RecyclerViewHolder;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;
import com.zendatra.shop.plugin.NormalPostRequest;
import com.zendatra.shop.window.SelectWeekWindow;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopSellTimeActivity extends AppCompatActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener{

    private ImageButton mBackBtn;
    private LinearLayout mLayout;
    private TextView mSellTimeTip,mSaveBtn;
    private Shop mShopObj;
    private LoadingDialog mLoadingDialog;
    private TimePickerDialog mTimePickerDialog;
    private RelativeLayout mSelectWeekBtn;
    private SelectWeekWindow mSelectWeekWindow;
    private Calendar mCalendar;
    private RecyclerView mSellTimeRecyclerView;
    private BaseRecyclerAdapter mSellTimeRecyclerAdapter;
    private LinearLayout mAddSellTimeBtn;
    /**
     * Rows shown by the recycler adapter, also read and written by the parser, the picker
     * callback, the add and delete handlers and the save step; each change here is followed by
     * notifyDataSetChanged so the list redraws.
     */
    private List<SellTime> mSellTimeList = new ArrayList<>();
    /**
     * Stays 0 until initPageData reads the stored id, and is sent with both the detail request and
     * the save request.
     */
    private int mShopId=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_sell_time);
        // Order matters: mShopObj must exist before the week window's listener can write to it,
        // initEvent needs the views found in initView, and initData shows the dialog created in
        // initView and fills views that must already be bound.
        initPageData();
        initView();
        initEvent();
        initData();
    }

    private void initPageData(){
        // The stored value must be an Integer, because the cast unboxes it straight to int.
        mShopId = (int)MyComonFunction.readObject(ShopSellTimeActivity.this,"seller","ShopId");
        // At first only the id is set; the week and time strings are filled later by the detail
        // reply.
        mShopObj = new Shop();
        mShopObj.ShopId = mShopId;
    }

    /**
     * 初始化视图
     */
    private void initView(){
        mLoadingDialog = new LoadingDialog(ShopSellTimeActivity.this);
        mBackBtn = (ImageButton)findViewById(R.id.back_btn);
        mLayout = (LinearLayout)findViewById(R.id.layout);
        mSelectWeekBtn = (RelativeLayout)findViewById(R.id.select_week_btn);
        mSellTimeTip = (TextView)findViewById(R.id.goods_sell_time_tip);
        mSaveBtn = (TextView)findViewById(R.id.sell_time_save_btn);
        mSelectWeekWindow = new SelectWeekWindow();
        mSelectWeekWindow.setOnItemClickListener(new SelectWeekWindow.onItemClickListener() {
            @Override
            public void clickItem(int result, Object obj) {
                // The week id string picked in the window replaces the shop's SellWeekStr, and the
                // tip is rebuilt from it at once.
                mShopObj.SellWeekStr = (String)obj;//选择好以后的weekidstr
                String SellTimeTip = getWeekNameStr();
                mSellTimeTip.setText(SellTimeTip);
            }
        });
        mSellTimeRecyclerView = (RecyclerView)findViewById(R.id.goods_sell_time_recyclerview);
        mSellTimeRecyclerAdapter = new BaseRecyclerAdapter<SellTime>(ShopSellTimeActivity.this,mSellTimeList){
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_select_time;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, final int position, SellTime item) {
                TextView iBeginTimeBtn = holder.getTextView(R.id.sell_time_begin_text);
                // A blank time shows the placeholder label, so a newly added row reads as start
                // and end prompts until the user picks values.
                iBeginTimeBtn.setText(item.BeginTime.equals("")?"开始时间":item.BeginTime);
                TextView iEndTimeBtn = holder.getTextView(R.id.sell_time_end_text);
                iEndTimeBtn.setText(item.EndTime.equals("")?"结束时间":item.EndTime);
                // One listener per row captures the position bound now; after a delete,
                // notifyDataSetChanged rebinds every row, so the remaining listeners get their
                // shifted positions.
                ItemClickListener iItemClickListener = new ItemClickListener(position);
                iBeginTimeBtn.setOnClickListener(iItemClickListener);
                iEndTimeBtn.setOnClickListener(iItemClickListener);
                ImageView iDelBtn = holder.getImageView(R.id.sell_time_del_btn);
                iDelBtn.setOnClickListener(iItemClickListener);
            }
        };
        mSellTimeRecyclerView.setAdapter(mSellTimeRecyclerAdapter);
        mSellTimeRecyclerView.setLayoutManager(new LinearLayoutManager(ShopSellTimeActivity.this,LinearLayoutManager.VERTICAL,false));
        mSellTimeRecyclerView.setNestedScrollingEnabled(false);
        mCalendar = Calendar.getInstance();
        // A single picker serves every row and both fields, opened at the current hour and minute
        // in 24-hour mode; the tag given at show time tells onTimeSet which field of which row to
        // set.
        mTimePickerDialog = TimePickerDialog.newInstance(ShopSellTimeActivity.this,mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true);
        mAddSellTimeBtn = (LinearLayout)findViewById(R.id.add_sell_time_btn);
    }

    private void initData(){
        // The dialog is dismissed in both the success and error listeners of getShopDetail.
        mLoadingDialog.show();
        getShopDetail();
    }

    private void initEvent(){
        mBackBtn.setOnClickListener(this);
        mSelectWeekBtn.setOnClickListener(this);
        mAddSellTimeBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
    }

    /**
     * 从SellTimeStr中解析出各个时间段，格式如下：(aa-bb)(cc-dd)(dd-ee)
     */
    private void getSellTimeList(){
        // Non-greedy groups split each bracketed pair at its first dash, e.g.
        // "(08:00-12:00)(14:00-18:00)" yields two rows, 08:00 to 12:00 and 14:00 to 18:00; text
        // outside brackets is ignored, and an empty string yields no rows.
        Pattern iOptionPattern = Pattern.compile("\\((.*?)-(.*?)\\)");
        Matcher iOptionMatcher = iOptionPattern.matcher(mShopObj.SellTimeStr);
        // Cleared before refilling so a repeated load replaces the rows instead of appending to
        // them.
        mSellTimeList.clear();
        while(iOptionMatcher.find()){
            SellTime iSellTime = new SellTime();
            iSellTime.BeginTime = iOptionMatcher.group(1);
            iSellTime.EndTime = iOptionMatcher.group(2);
            mSellTimeList.add(iSellTime);
        }
    }

    /**
     * 根据店铺可售周Id 得到文字提示。
     */
    private String getWeekNameStr(){
        String SellTimeTip = "";
        String [] iWeekIdArr = mShopObj.SellWeekStr.split(",");
        // Ids index this array, so 0 is Sunday through 6 for Saturday.
        String [] iWeekNameArr = {"周日","周一","周二","周三","周四","周五","周六"};
        // Any seven entries count as every day; their values are not checked.
        if(iWeekIdArr.length==7){
            SellTimeTip = "每天";
        }else{
            //如果不是七天的，逐个拼接周几，最后去掉末尾的顿号
            for(int i=0;i<iWeekIdArr.length;i++){
                if(!iWeekIdArr[i].equals("")){
                    // Each non-empty id must parse as a number from 0 to 6, or parseInt or the
                    // array lookup throws.
                    SellTimeTip += iWeekNameArr[Integer.parseInt(iWeekIdArr[i])]+"、";
                }
            }
            // Removes the trailing mark. For example, "1,2" becomes "周一、周二". An empty string
            // splits to one empty id, so the tip stays empty.
            if(SellTimeTip.length()>0)
                SellTimeTip = SellTimeTip.substring(0,SellTimeTip.length()-1);
        }
        return SellTimeTip;
    }

    /**
     * 把时间段添加上左右括号，返回成字符串，格式如下：(aa-bb)(cc-dd)(dd-ee)
     */
    private String getSellTimeStr(){
        String iSellTimeStr="";
        for (int i = 0; i < mSellTimeList.size(); i++) {
            SellTime iSellTime = mSellTimeList.get(i);
            // Rows missing either end are left out, e.g. rows 08:00 to 12:00 and 14:00 to blank
            // give "(08:00-12:00)".
            if(iSellTime.BeginTime.equals("") || iSellTime.EndTime.equals("")) continue;
            iSellTimeStr += "("+iSellTime.BeginTime + "-" + iSellTime.EndTime+")";
        }
        return iSellTimeStr;
    }

    private void getShopDetail(){
        final Map <String,String> iUrlMap= new HashMap<>();
        iUrlMap.put("c","Index");
        iUrlMap.put("a","getShopDetail");
        iUrlMap.put("ShopId",mShopId+"");
        // The controller, action and shop id go into the URL, and the POST carries no JSON body.
        String iUrl = MyComonFunction.getUrl(iUrlMap);
        final JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Both listeners dismiss the dialog and reveal the layout, so the page appears
                // even when loading fails.
                mLoadingDialog.dismiss();
                mLayout.setVisibility(View.VISIBLE);
                try{
                    // A non-zero error code shows the code joined to its name and leaves the shop
                    // fields and rows unchanged.
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");
                    if(iError != 0) {
                        Toast.makeText(ShopSellTimeActivity.this,iError+iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject iShopObj = response.getJSONObject("ShopObj");
                    // Both strings must be stored before getWeekNameStr and getSellTimeList read
                    // them.
                    mShopObj.ShopId = iShopObj.getInt("ShopId");
                    mShopObj.SellWeekStr = iShopObj.getString("SellWeekStr");
                    mShopObj.SellTimeStr = iShopObj.getString("SellTimeStr");

                    String iSellTimeTip = getWeekNameStr();
                    mSellTimeTip.setText(iSellTimeTip);
                    getSellTimeList();
                    mSellTimeRecyclerAdapter.notifyDataSetChanged();

                }catch (JSONException e) {
                    // A missing key only logs the trace; the page stays visible with whatever was
                    // filled before the failure.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                mLayout.setVisibility(View.VISIBLE);
                Toast.makeText(ShopSellTimeActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_sell_time_btn:
                // At most three rows are allowed; the next check adds a row only when the last one
                // has both times.
                if(mSellTimeList.size()>=3){
                    Toast.makeText(ShopSellTimeActivity.this,"最多添加三个可售时间段",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(mSellTimeList.size()>0){
                    SellTime iSellTime = mSellTimeList.get(mSellTimeList.size()-1);
                    if(iSellTime.EndTime.equals("") || iSellTime.BeginTime.equals("")){
                        Toast.makeText(ShopSellTimeActivity.this,"请先填写上一个可售时间段",Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                // The new row is filled through the time picker opened from its labels.
                mSellTimeList.add(new SellTime());
                mSellTimeRecyclerAdapter.notifyDataSetChanged();
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.select_week_btn:
                Map<String, Object> iParamMap = new HashMap<>();
                // The current week id string is handed to the window under WeekIdStr; the user's
                // pick comes back through the clickItem listener set in initView.
                iParamMap.put("WeekIdStr",mShopObj.SellWeekStr);
                mSelectWeekWindow.setParam(iParamMap);
                mSelectWeekWindow.show(getSupportFragmentManager(),"GoodsSellTimeActivity");
                break;
            case R.id.sell_time_save_btn:
                //先把时间拼起来
                mShopObj.SellTimeStr = getSellTimeStr();
                // Since a row can be added only after the previous one is complete, only the last
                // row can be incomplete, so checking it covers the whole list; SellTimeStr has
                // already been updated in memory even when this check stops the save.
                if(mSellTimeList.size()>=1){
                    SellTime iSellTime = mSellTimeList.get(mSellTimeList.size()-1);
                    if(iSellTime.EndTime.equals("") || iSellTime.BeginTime.equals("")){
                        Toast.makeText(ShopSellTimeActivity.this,"开始时间或结束时间不能为空",Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                // The dialog is closed again in both listeners of updShopSellTime.
                mLoadingDialog.show();
                updShopSellTime(mShopObj.SellWeekStr,mShopObj.SellTimeStr);
                break;
        }
    }

    /**
     * 更新店铺可售时间
     */
    private void updShopSellTime(String vSellWeekStr,String vSellTimeStr){
        final Map <String,String> iUrlMap= new HashMap<>();
        iUrlMap.put("c","index");
        iUrlMap.put("a","updShopSellTime");
        final Map <String,String> iParams= new HashMap<>();
        iParams.put("ShopId",Integer.toString(mShopId));
        iParams.put("SellWeekStr",vSellWeekStr);
        iParams.put("SellTimeStr",vSellTimeStr);
        String iUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("HJK-LOG", iUrl);
        // Shop id and the two strings go in the POST form body through NormalPostRequest, while
        // the URL carries only the controller and action.
        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iUrl, MyComonFunction.ToPostMap(iParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLoadingDialog.dismiss();
                try{
                    // Same reply shape as the detail call; a non-zero code shows a toast and keeps
                    // the screen open for another try.
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");
                    if(iError != 0) {
                        Toast.makeText(ShopSellTimeActivity.this,iError+iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // On success the screen closes and a broadcast with action "com.zendatra.shop.home"
                    // and updType 0 is sent to its receivers.
                    finish();

                    Intent iIntent = new Intent();
                    iIntent.putExtra("updType",0);
                    iIntent.setAction("com.zendatra.shop.home");
                    sendBroadcast(iIntent);

                }catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the screen stays open with the edited rows, so the user can
                // save again.
                mLoadingDialog.dismiss();
                Toast.makeText(ShopSellTimeActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }


    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // The tag set in ItemClickListener, e.g. "BeginTime_2", splits into the field name and the
        // row index 2; the seconds argument is ignored.
        String[] iTagArr = view.getTag().split("_");
        int iPosition=0;
        iPosition = Integer.parseInt(iTagArr[1]);
        switch (iTagArr[0]) {
            case "BeginTime":
                // Zero padding makes every time "HH:mm", e.g. 9 and 5 give "09:05", so plain
                // string comparison follows clock order: "09:05" sorts before "12:00".
                String iBigBeginTime = (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":" + (minute < 10 ? "0" + minute : minute);
                if(!mSellTimeList.get(iPosition).EndTime.equals("")){
                    // A start equal to or later than the row's end is rejected and the row keeps
                    // its old start; with no end yet, any start is accepted.
                    if(iBigBeginTime.compareTo(mSellTimeList.get(iPosition).EndTime)>=0){
                        Toast.makeText(ShopSellTimeActivity.this,"开始时间不能大于结束时间",Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                mSellTimeList.get(iPosition).BeginTime = iBigBeginTime;
                mSellTimeRecyclerAdapter.notifyDataSetChanged();
                break;
            case "EndTime":
                String iBigEndTime =  (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay)  + ":" + (minute < 10 ? "0" + minute : minute);
                if(!mSellTimeList.get(iPosition).BeginTime.equals("")){
                    // The mirror check for the end: it must be strictly later than the row's start
                    // when a start is set.
                    if(mSellTimeList.get(iPosition).BeginTime.compareTo(iBigEndTime)>=0){
                        Toast.makeText(ShopSellTimeActivity.this,"开始时间不能大于结束时间",Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                mSellTimeList.get(iPosition).EndTime = iBigEndTime;
                mSellTimeRecyclerAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Click handler for one row's start label, end label and delete icon, holding the index the
     * row had when it was bound.
     */
    class ItemClickListener implements View.OnClickListener{

        private int mPosition;
        public ItemClickListener(int vPosition) {
            mPosition = vPosition;
        }
        @Override
        public void onClick(View view) {
            switch(view.getId()){
                //点了开始时间或结束时间
                case R.id.sell_time_begin_text:
                    // The tag's "field_index" form is what onTimeSet splits to find the target
                    // row.
                    mTimePickerDialog.show(getFragmentManager(), "BeginTime_"+mPosition);
                    break;
                case R.id.sell_time_end_text:
                    mTimePickerDialog.show(getFragmentManager(), "EndTime_"+mPosition);
                    break;
                case R.id.sell_time_del_btn:
                    // Removing shifts later rows down by one; the full refresh that follows
                    // rebinds them with new listeners carrying the updated indexes.
                    mSellTimeList.remove(mPosition);
                    mSellTimeRecyclerAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
