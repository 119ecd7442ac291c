/*
 * Lets the seller choose when a batch of goods can be sold, posts that setting to the server, and
 * closes the page once the server accepts it. The intent extras supply the goods ids and their
 * category. The selected weekdays live in mSellWeekStr as comma-separated day indexes, the time
 * periods live in mSellTimeList, and mPm_SellTime decides whether the period section is shown.
 * ItemClickListener opens the shared time picker with a tag naming the field and row, and
 * onTimeSet reads that tag back to store the chosen time. On save, getSellTimeStr turns the
 * complete rows into the bracketed string that updGoodsSellTime sends along with the weekday
 * string.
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
import com.zendatra.shop.R;
import com.zendatra.shop.adapter.BaseRecyclerAdapter;
import com.zendatra.shop.entity.GoodsCategory;
import com.zendatra.shop.entity.SellTime;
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

public class EditGoodsSellTimeActivity extends AppCompatActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {
    private LoadingDialog mLoadingDialog;
    private ImageButton mBackBtn;
    private RelativeLayout mRadio1Btn;
    private RelativeLayout mRadio2Btn;
    private RelativeLayout mSelectWeekBtn;
    private LinearLayout mAddSellTimeBtn;
    private ImageView mRadio1Image;
    private ImageView mRadio2Image;
    private LinearLayout mSetTimeLayout;
    private TextView mSellTimeTip;
    private TextView mSellTimeCategoryTip;
    private SelectWeekWindow mSelectWeekWindow;
    private Calendar mCalendar;
    private TimePickerDialog mTimePickerDialog;
    private TextView mSaveBtn;
    private GoodsCategory mGoodsCategory;
    private RecyclerView mSellTimeRecyclerView;
    private BaseRecyclerAdapter mSellTimeRecyclerAdapter;
    /**
     * These are the time-period rows shown by the adapter. getSellTimeList clears the list in
     * place rather than assigning a new one, and every later change is followed by
     * notifyDataSetChanged.
     */
    private List<SellTime> mSellTimeList = new ArrayList<>();
    /**
     * Comma-separated goods ids from the intent. They are sent unchanged as GoodsIds, and their
     * count feeds the header tip.
     */
    private String mGoodsIds = "";
    /**
     * 0 hides the time-period section and 1 shows it; the value is sent as Pm_SellTime.
     */
    private int mPm_SellTime = 0;
    /**
     * Comma-separated day indexes. Each one is an index into the names in getWeekNameStr, where 0
     * is 周日 and 6 is 周六.
     */
    private String mSellWeekStr = "";
    /**
     * Periods written as "(begin-end)" groups, e.g. "(08:00-11:00)(14:00-18:00)". It is rebuilt
     * from the rows on save.
     */
    private String mSellTimeStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_edit_sell_time);
        initPageData();
        initView();
        initEvent();
        initData();
    }


    private void initPageData() {
        Intent iIntent = getIntent();
        Bundle iBundle = iIntent.getExtras();
        mGoodsIds = iBundle.getString("GoodsIds");
        mGoodsCategory = (GoodsCategory) iBundle.getSerializable("GoodsCategory");
        // mSellWeekStr is still empty here, so every page starts with all seven days selected.
        if(mSellWeekStr.equals(""))
            mSellWeekStr = "0,1,2,3,4,5,6";
        // mSellTimeStr is still empty at this point, so the parse finds no groups and leaves the
        // list empty. The blank row added next gives the user one period to fill in.
        getSellTimeList();
        if(mSellTimeList.size() == 0)
            mSellTimeList.add(new SellTime());
    }

    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mRadio1Btn = (RelativeLayout) findViewById(R.id.goods_sell_time_radio_ps_1);
        mRadio2Btn = (RelativeLayout) findViewById(R.id.goods_sell_time_radio_ps_2);
        mRadio1Image = (ImageView) findViewById(R.id.sell_time_radio_1);
        mRadio2Image = (ImageView) findViewById(R.id.sell_time_radio_2);
        mSetTimeLayout = (LinearLayout) findViewById(R.id.goods_sell_time_layout);
        mSelectWeekBtn = (RelativeLayout) findViewById(R.id.select_week_btn);
        mSellTimeTip = (TextView) findViewById(R.id.goods_sell_time_tip);
        mSaveBtn = (TextView) findViewById(R.id.sell_time_save_btn);
        mSellTimeCategoryTip = (TextView) findViewById(R.id.edit_sell_time_tip);

        //星期选择窗口
        mSelectWeekWindow = new SelectWeekWindow();
        // The window hands back the new comma-separated day string as obj, and the label is
        // rebuilt from it.
        mSelectWeekWindow.setOnItemClickListener(new SelectWeekWindow.onItemClickListener() {
            @Override
            public void clickItem(int result, Object obj) {
                mSellWeekStr = (String) obj;
                String iSellTimeTip = getWeekNameStr();
                mSellTimeTip.setText(iSellTimeTip);
            }
        });
        //可售时间段recyclerview
        mSellTimeRecyclerView = (RecyclerView) findViewById(R.id.goods_sell_time_recyclerview);
        mSellTimeRecyclerAdapter = new BaseRecyclerAdapter<SellTime>(this, mSellTimeList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_select_time;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, final int position, SellTime item) {
                TextView iBeginTimeBtn = holder.getTextView(R.id.sell_time_begin_text);
                // An empty time shows the placeholder label instead.
                iBeginTimeBtn.setText(item.BeginTime.equals("") ? "开始时间": item.BeginTime);
                TextView iEndTimeBtn = holder.getTextView(R.id.sell_time_end_text);
                iEndTimeBtn.setText(item.EndTime.equals("") ? "结束时间": item.EndTime);
                ItemClickListener iItemClickListener = new ItemClickListener(position);
                iBeginTimeBtn.setOnClickListener(iItemClickListener);
                iEndTimeBtn.setOnClickListener(iItemClickListener);
                ImageView iDelBtn = holder.getImageView(R.id.sell_time_del_btn);
                iDelBtn.setOnClickListener(iItemClickListener);
            }
        };
        mSellTimeRecyclerView.setAdapter(mSellTimeRecyclerAdapter);
        mSellTimeRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mSellTimeRecyclerView.setNestedScrollingEnabled(false);

        //时间选择器
        mCalendar = Calendar.getInstance();
        // One picker instance serves every row; the tag passed to show(), not the dialog itself,
        // tells onTimeSet which row and field to update. The final true selects 24-hour mode.
        mTimePickerDialog =TimePickerDialog.newInstance(this, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true);
        mAddSellTimeBtn = (LinearLayout) findViewById(R.id.add_sell_time_btn);
    }

    /**
     * Any seven entries count as every day and give "每天". Otherwise each non-empty index is mapped
     * to its name and the names are joined with "、". An empty mSellWeekStr splits into one empty
     * entry and yields an empty label.
     */
    private String getWeekNameStr() {
        String iSellTimeTip = "";
        String[] iWeekIdArr = mSellWeekStr.split(",");
        String[] iWeekNameArr = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        if(iWeekIdArr.length == 7) {
            iSellTimeTip = "每天";
        } else {
            for(int i = 0; i < iWeekIdArr.length; i++) {
                if(!iWeekIdArr[i].equals("")) {
                    iSellTimeTip += iWeekNameArr[Integer.parseInt(iWeekIdArr[i])] + "、";
                }
            }
            // The trailing separator is dropped: "0,1,2,3" gives "周日、周一、周二、周三".
            if(iSellTimeTip.length() > 0) {
                iSellTimeTip = iSellTimeTip.substring(0, iSellTimeTip.length() - 1);
            }
        }
        return iSellTimeTip;
    }


    private void initData() {
        String iSellTimeTip = getWeekNameStr();
        mSellTimeTip.setText(iSellTimeTip);
        // Ids are counted by splitting on commas, so "12,15,18" gives 3.
        String[] iGoodsArr = mGoodsIds.split(",");
        mSellTimeCategoryTip.setText("已选择【" + mGoodsCategory.Name + "】分类下" + iGoodsArr.length + "个商品");
        setSellTimeLayout();
    }

    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mRadio1Btn.setOnClickListener(this);
        mRadio2Btn.setOnClickListener(this);
        mSelectWeekBtn.setOnClickListener(this);
        mAddSellTimeBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
    }

    private void getSellTimeList() {
        // The lazy groups stop at the first "-" and ")", so "(08:00-11:00)(14:00-18:00)" yields
        // two rows. Text outside the brackets is ignored.
        Pattern oPattern = Pattern.compile("\\((.*?)-(.*?)\\)");
        Matcher oMatcher = oPattern.matcher(mSellTimeStr);
        // The list is cleared in place so the adapter's list stays the same object.
        mSellTimeList.clear();
        while (oMatcher.find()) {
            SellTime iSellTime = new SellTime();
            iSellTime.BeginTime = oMatcher.group(1);
            iSellTime.EndTime = oMatcher.group(2);
            mSellTimeList.add(iSellTime);
        }
    }

    private String getSellTimeStr() {
        String iSellTimeStr = "";
        for(int i = 0; i < mSellTimeList.size(); i++) {
            SellTime iSellTime = mSellTimeList.get(i);
            // Rows missing either time are skipped. For example, rows 08:00–11:00 and
            // 14:00–(empty) give just "(08:00-11:00)".
            if(!iSellTime.BeginTime.equals("") && !iSellTime.EndTime.equals("")) {
                iSellTimeStr += "(" + iSellTime.BeginTime + "-" + iSellTime.EndTime + ")";
            }
        }
        return iSellTimeStr;
    }

    private void setSellTimeLayout() {
        // The two radio images swap drawables to mark the chosen option.
        if(mPm_SellTime == 0) {
            mRadio1Image.setImageDrawable(getResources().getDrawable(R.drawable.ag8));
            mRadio2Image.setImageDrawable(getResources().getDrawable(R.drawable.ag9));
            mSetTimeLayout.setVisibility(View.GONE);
        } else {
            mRadio1Image.setImageDrawable(getResources().getDrawable(R.drawable.ag9));
            mRadio2Image.setImageDrawable(getResources().getDrawable(R.drawable.ag8));
            mSetTimeLayout.setVisibility(View.VISIBLE);
            // Any value other than 0 is treated as mode 1 and stored as 1.
            mPm_SellTime = 1;
        }
    }

    /**
     * The caller shows mLoadingDialog first, and both callbacks dismiss it.
     */
    private void updGoodsSellTime(String vGoodsIds, int vPm_SellTime, String vSellTimeStr, String vSellWeekStr) {
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "updGoodsSellTime");
        Map<String, String> iParamsMap = new HashMap<>();
        iParamsMap.put("GoodsIds", vGoodsIds);
        iParamsMap.put("Pm_SellTime", Integer.toString(vPm_SellTime));
        iParamsMap.put("SellTimeStr", vSellTimeStr);
        iParamsMap.put("SellWeekStr", vSellWeekStr);
        Toast.makeText(this, vSellTimeStr, Toast.LENGTH_SHORT).show();
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("HJK-LOG", iGetListUrl + vSellTimeStr + vSellWeekStr);
        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iGetListUrl, MyComonFunction.ToPostMap(iParamsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLoadingDialog.dismiss();
                try {
                    // The server reports success as error 0. Any other code is shown with its
                    // errorname and the page stays open, so only error 0 closes the activity.
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");
                    if (iError != 0) {
                        Toast.makeText(EditGoodsSellTimeActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(EditGoodsSellTimeActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // The request goes on the app-wide Volley queue. Its callbacks run later, so this method
        // returns before the result is known.
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.goods_sell_time_radio_ps_1:
                mPm_SellTime = 0;
                setSellTimeLayout();
                break;
            case R.id.goods_sell_time_radio_ps_2:
                mPm_SellTime = 1;
                setSellTimeLayout();
                break;
            case R.id.select_week_btn:
                Map<String, Object> iParamMap = new HashMap<>();
                iParamMap.put("WeekIdStr", mSellWeekStr);
                mSelectWeekWindow.setParam(iParamMap);
                mSelectWeekWindow.show(getSupportFragmentManager(), "GoodsSellTimeActivity");
                break;
            case R.id.add_sell_time_btn:
                // At most five rows are allowed. A new row is added only when the last row has
                // both times filled in.
                if(mSellTimeList.size() >= 5) {
                    Toast.makeText(this, "最多添加五个可售时间段", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(mSellTimeList.size() > 0) {
                    SellTime iSellTime = mSellTimeList.get(mSellTimeList.size() - 1);
                    if(iSellTime.EndTime.equals("") || iSellTime.BeginTime.equals("")) {
                        Toast.makeText(this, "请先填写上一个可售时间段", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                mSellTimeList.add(new SellTime());
                mSellTimeRecyclerAdapter.notifyDataSetChanged();
                break;
            case R.id.sell_time_save_btn:
                // Incomplete rows are dropped by getSellTimeStr, so a list with one filled and one
                // blank row still saves the filled one.
                mSellTimeStr = getSellTimeStr();
                // This check fires only when there is a single row: in mode 1 that row must be
                // complete. The list starts with one row and the delete handler refuses to go
                // below one, so get(size - 1) always finds a row here.
                if(mPm_SellTime == 1 && mSellTimeList.size() <= 1) {
                    SellTime iSellTime = mSellTimeList.get(mSellTimeList.size() - 1);
                    if(iSellTime.EndTime.equals("") || iSellTime.BeginTime.equals("")) {
                        Toast.makeText(this, "最少要填写一个可售时间段", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                mLoadingDialog.show();
                updGoodsSellTime(mGoodsIds, mPm_SellTime, mSellTimeStr, mSellWeekStr);
                break;
        }
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // The tag set in ItemClickListener, e.g. "EndTime_2", splits into the field name and the
        // row index 2.
        String[] iTagArr = view.getTag().split("_");
        int iPosition = Integer.parseInt(iTagArr[1]);
        switch(iTagArr[0]) {
            //开始时间
            case "BeginTime":
                // The time is zero-padded to HH:mm, e.g. 9 and 5 give "09:05". That fixed width is
                // what lets compareTo order the times correctly.
                String time = (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":" + (minute < 10 ? "0" + minute : minute);
                //判断开始时间是否大于结束时间
                if(!mSellTimeList.get(iPosition).EndTime.equals("")) {
                    // Equal times are rejected too, so a period must have positive length. A
                    // rejected value is not stored.
                    if(time.compareTo(mSellTimeList.get(iPosition).EndTime) >= 0) {
                        Toast.makeText(this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                mSellTimeList.get(iPosition).BeginTime = time;
                mSellTimeRecyclerAdapter.notifyDataSetChanged();
                break;
            //结束时间
            case "EndTime":
                time = (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":" + (minute < 10 ? "0" + minute : minute);
                //判断开始时间是否大于结束时间
                if(!mSellTimeList.get(iPosition).BeginTime.equals("")) {
                    // The same rule applies from the end side: the stored begin must sort strictly
                    // before the new end.
                    if(mSellTimeList.get(iPosition).BeginTime.compareTo(time) >= 0) {
                        Toast.makeText(this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                mSellTimeList.get(iPosition).EndTime = time;
                mSellTimeRecyclerAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Routes clicks on one row's begin, end and delete controls. mPosition is the row index at
     * bind time.
     */
    class ItemClickListener implements View.OnClickListener {
        private int mPosition;
        public ItemClickListener(int vPosition) {
            mPosition = vPosition;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                //可售开始时间
                case R.id.sell_time_begin_text:
                    mTimePickerDialog.show(getFragmentManager(), "BeginTime_" + mPosition);
                    break;
                //可售结束时间
                case R.id.sell_time_end_text:
                    mTimePickerDialog.show(getFragmentManager(), "EndTime_" + mPosition);
                    break;
                //删除
                case R.id.sell_time_del_btn:
                    // The last remaining row cannot be deleted, which keeps the list from ever
                    // being empty.
                    if(mSellTimeList.size() <= 1) {
                        Toast.makeText(EditGoodsSellTimeActivity.this, "最少要填写一个可售时间段", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    mSellTimeList.remove(mPosition);
                    mSellTimeRecyclerAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
