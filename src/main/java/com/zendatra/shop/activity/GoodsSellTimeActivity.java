/*
 * Lets the user choose whether goods sell at any time or only in chosen time slots, which weekdays
 * apply, and up to five begin–end slots, then returns these to the calling screen. Incoming extras
 * are parsed into mSellTimeList, and the RecyclerView adapter wraps that same list, so each edit
 * to it is followed by notifyDataSetChanged. One shared TimePickerDialog serves every row; the
 * fragment tag it is shown with carries the field and row, and onTimeSet reads that tag back.
 * Saving turns the complete rows into a "(begin-end)" string and finishes with RESULT_OK, carrying
 * the mode, the weekday list and the slot string.
 */
package com.zendatra.shop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatra.shop.R;
import com.zendatra.shop.adapter.BaseRecyclerAdapter;
import com.zendatra.shop.entity.SellTime;
import com.zendatra.shop.holder.RecyclerViewHolder;
import com.zendatra.shop.window.SelectWeekWindow;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoodsSellTimeActivity extends AppCompatActivity implements View.OnClickListener,TimePickerDialog.OnTimeSetListener{

    private ImageButton mBackBtn;    // 返回按钮
    private RelativeLayout mRadio1Btn,mRadio2Btn;   // 选择按钮
    private ImageView mRadio1Image,mRadio2Image;    // 选择按钮图标
    private LinearLayout mSetTimeLayout,mAddSellTimeBtn;    // 输入时间布局
    private RelativeLayout mSelectWeekBtn;    // 选择编辑星期按钮
    private TextView mSellTimeTip;    // 可售时间tip
    private RecyclerView mSellTimeRecyclerView; // 可售时间列表
    private BaseRecyclerAdapter mSellTimeRecyclerAdapter; // 可售时间适配器
    private List<SellTime> mSellTimeList = new ArrayList<SellTime>(); // 可售时间列表
    /**
     * 0 is the unrestricted mode, with the slot editor hidden; setSellTimeLayout turns any other
     * value into 1.
     */
    private int mPm_SellTime = 0;    // 可售时间标记
    /**
     * Weekdays are comma-separated indexes with 0 for Sunday, e.g. "1,3"; slots are concatenated
     * pairs such as "(08:00-12:00)(14:00-18:00)".
     */
    private String mSellWeekStr = "",mSellTimeStr = "";  // 可售星期列表、可售时间段列表
    private SelectWeekWindow mSelectWeekWindow; // 选择星期编辑窗口
    private TextView mSaveBtn;

    private Calendar mCalendar; // 日历控件
    /**
     * Created once in initView and reused for both the begin and the end field of every row.
     */
    private TimePickerDialog mTimePickerDialog;  //时间选择器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_sell_time);
        // Page data must load first because initView hands mSellTimeList to the adapter, and
        // initData needs the views that initView finds.
        initPageData();
        initView();
        initEvent();
        initData();
    }


    // 功能：页面数据初始化
    private void initPageData() {
        // 获得上级页面数据
        Intent iIntent = getIntent();
        Bundle iBundle = iIntent.getExtras();
        // A missing flag falls back to 0, the unrestricted mode.
        mPm_SellTime = iBundle.getInt("Pm_SellTime",0 );
        mSellWeekStr = iBundle.getString("SellWeekStr");
        mSellTimeStr = iBundle.getString("SellTimeStr");
        // An empty weekday list is treated as all seven days, which getWeekNameStr shows as "每天".
        if(mSellWeekStr.equals("")){
            mSellWeekStr = "0,1,2,3,4,5,6";
        }
        getSellTimeList();
        // Guarantees at least one row, so the editor has an input row to show and the save check
        // can read the last element.
        if(mSellTimeList.size() == 0){
            mSellTimeList.add(new SellTime());  // 默认添加一组可售时间输入器
        }
    }


    // 功能：控件初始化
    private void initView() {

        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mRadio1Btn = (RelativeLayout) findViewById(R.id.goods_sell_time_radio_ps_1);
        mRadio2Btn = (RelativeLayout) findViewById(R.id.goods_sell_time_radio_ps_2);
        mRadio1Image = (ImageView) findViewById(R.id.sell_time_radio_1);
        mRadio2Image = (ImageView) findViewById(R.id.sell_time_radio_2);
        mSetTimeLayout = (LinearLayout) findViewById(R.id.goods_sell_time_layout);
        mSelectWeekBtn = (RelativeLayout) findViewById(R.id.select_week_btn);
        mSellTimeTip = (TextView) findViewById(R.id.goods_sell_time_tip);
        mSaveBtn = (TextView) findViewById(R.id.sell_time_save_btn);

        // 选择星期窗口
        mSelectWeekWindow = new SelectWeekWindow();
        mSelectWeekWindow.setOnItemClickListener(new SelectWeekWindow.onItemClickListener() {
            @Override
            public void clickItem(int result,Object obj) {
                // The window hands back the new weekday list as a comma-separated string; it
                // replaces the current list and the tip is rebuilt from it.
                mSellWeekStr = (String) obj;
                String iSellTimeTip = getWeekNameStr();
                mSellTimeTip.setText(iSellTimeTip);
            }
        });

        // recycler
        mSellTimeRecyclerView = (RecyclerView) findViewById(R.id.goods_sell_time_recyclerview);
        mSellTimeRecyclerAdapter = new BaseRecyclerAdapter<SellTime>(GoodsSellTimeActivity.this,mSellTimeList) {

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_select_time;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, SellTime item) {
                // 开始时间
                TextView iBeginTimeBtn = holder.getTextView(R.id.sell_time_begin_text);
                // An empty field shows a placeholder label instead of a time.
                iBeginTimeBtn.setText(item.BeginTime.equals("") ? "开始时间" : item.BeginTime);
                // 结束时间
                TextView iEndTimeBtn = holder.getTextView(R.id.sell_time_end_text);
                iEndTimeBtn.setText(item.EndTime.equals("") ? "结束时间" : item.EndTime);
                // 点击事件（开始时间、结束时间、删除按钮）
                ItemClickListener iItemClickListener = new ItemClickListener(position);
                iBeginTimeBtn.setOnClickListener(iItemClickListener);
                iEndTimeBtn.setOnClickListener(iItemClickListener);
                ImageView iDelBtn = holder.getImageView(R.id.sell_time_del_btn);
                iDelBtn.setOnClickListener(iItemClickListener);
            }
        };
        mSellTimeRecyclerView.setAdapter(mSellTimeRecyclerAdapter);
        mSellTimeRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayout.VERTICAL, false));
        // Turns off nested scrolling for this list so it does not take part in its parent's nested
        // scroll handling.
        mSellTimeRecyclerView.setNestedScrollingEnabled(false);
        // iTimePicker
        mCalendar = Calendar.getInstance();
        // The dialog opens at the current hour and minute, in 24-hour mode.
        mTimePickerDialog = TimePickerDialog.newInstance(this, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true);
        // AddSellTimeBtn
        mAddSellTimeBtn = (LinearLayout) findViewById(R.id.add_sell_time_btn);
    }

    // 功能：获得星期显示文字
    private String getWeekNameStr() {
        String iSellTimeTip = "";
        // Each id indexes iWeekNameArr, so ids must lie from 0 to 6; a list of exactly seven
        // entries shows "每天" without checking which ids they are.
        String[] iWeekIdArr = mSellWeekStr.split(",");
        String[] iWeekNameArr = new String[]{"周日","周一","周二","周三","周四","周五","周六"};
        if(iWeekIdArr.length == 7){
            iSellTimeTip = "每天";
        }else{
            for(int i=0;i<iWeekIdArr.length;i++){
                // Splitting an empty string yields one empty element, which is skipped here, so an
                // empty list gives an empty tip.
                if(!iWeekIdArr[i].equals("")){
                    iSellTimeTip += iWeekNameArr[Integer.parseInt(iWeekIdArr[i])] + "、";
                }
            }
            // The trailing 、 is dropped at the end, e.g. "1,3" gives "周一、周三".
            if(iSellTimeTip.length() > 0){
                iSellTimeTip = iSellTimeTip.substring(0,iSellTimeTip.length()-1);
            }
        }
        return iSellTimeTip;
    }

    // 功能：数据初始化
    private void initData() {
        String iSellTimeTip = getWeekNameStr();
        mSellTimeTip.setText(iSellTimeTip);
        setSellTimeLayout();  // 设置可售时间布局
    }

    // 功能：事件初始化
    private void initEvent() {
        // BackBtn
        mBackBtn.setOnClickListener(GoodsSellTimeActivity.this);
        // Radio1Btn
        mRadio1Btn.setOnClickListener(GoodsSellTimeActivity.this);
        // Radio2Btn
        mRadio2Btn.setOnClickListener(GoodsSellTimeActivity.this);
        // SelectWeekBtn
        mSelectWeekBtn.setOnClickListener(GoodsSellTimeActivity.this);
        // AddSellTimeBtn
        mAddSellTimeBtn.setOnClickListener(GoodsSellTimeActivity.this);
        // SaveBtn
        mSaveBtn.setOnClickListener(GoodsSellTimeActivity.this);
    }

    // 功能：获得可售时间列表
    private void getSellTimeList() {
        // The lazy groups capture the text between "(" and "-" and between "-" and ")";
        // "(08:00-12:00)(14:00-18:00)" yields two rows, and text with no match yields none.
        String regex = "\\((.*?)-(.*?)\\)";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(mSellTimeStr);
        // Cleared first so the list holds only what the current string describes.
        mSellTimeList.clear();
        while (m.find()) {
            SellTime iSellTime = new SellTime();
            iSellTime.BeginTime = m.group(1);
            iSellTime.EndTime = m.group(2);
            mSellTimeList.add(iSellTime);
        }
    }

    // 功能：获得可售时间字符串
    private String getSellTimeStr() {
        String iSellTimeStr = "";
        for(int i=0;i<mSellTimeList.size();i++){
            SellTime iSellTime = mSellTimeList.get(i);
            // A row missing either time is left out, so a half-filled row is dropped on save.
            if(!iSellTime.BeginTime.equals("") && !iSellTime.EndTime.equals("")) {
                iSellTimeStr += "(" + iSellTime.BeginTime + "-" + iSellTime.EndTime + ")";
            }
        }
        return iSellTimeStr;
    }

    // 功能：设置可售布局
    private void setSellTimeLayout() {

        // Mode 0 puts the two radio drawables the first way round and hides the slot editor; mode
        // 1 swaps them and shows it.
        if(mPm_SellTime == 0) {
            mRadio1Image.setImageDrawable(getResources().getDrawable(R.drawable.ag8));
            mRadio2Image.setImageDrawable(getResources().getDrawable(R.drawable.ag9));
            mSetTimeLayout.setVisibility(View.GONE);
        }else {
            mRadio1Image.setImageDrawable(getResources().getDrawable(R.drawable.ag9));
            mRadio2Image.setImageDrawable(getResources().getDrawable(R.drawable.ag8));
            mSetTimeLayout.setVisibility(View.VISIBLE);
            // Turns any non-zero flag into 1, the value that the save check compares against and
            // that is returned to the caller.
            mPm_SellTime = 1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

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
                Map<String,Object> iParamMap = new HashMap<>();
                iParamMap.put("WeekIdStr",mSellWeekStr);
                mSelectWeekWindow.setParam(iParamMap);
                // The current weekday list is passed to the window under "WeekIdStr" before it is
                // shown; the chosen list comes back through the listener set in initView.
                mSelectWeekWindow.show(getSupportFragmentManager(),"GoodsSellTimeActivity");
                break;
            case R.id.add_sell_time_btn:
                // At most five slots; a new row is added only when the last row has both its begin
                // and its end time.
                if(mSellTimeList.size() >= 5){
                    Toast.makeText(GoodsSellTimeActivity.this,"最多添加五个可售时间段",Toast.LENGTH_SHORT).show();
                }else {
                    if(mSellTimeList.size() > 0){
                        SellTime iSellTime = mSellTimeList.get(mSellTimeList.size()-1);
                        if(iSellTime.EndTime.equals("") || iSellTime.BeginTime.equals("")){
                            Toast.makeText(GoodsSellTimeActivity.this,"请先填写上一个可售时间段",Toast.LENGTH_SHORT).show();
                            // Leaves the switch without adding a row.
                            break;
                        }
                    }
                    mSellTimeList.add(new SellTime());
                    mSellTimeRecyclerAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.sell_time_save_btn:
                // Built before the check but returned only if the check passes.
                mSellTimeStr = getSellTimeStr();
                // Only the single-row case is checked: in slot mode, if that one row lacks either
                // time, saving is refused.
                if(mPm_SellTime == 1 && mSellTimeList.size() <= 1){
                    SellTime iSellTime = mSellTimeList.get(mSellTimeList.size()-1);
                    if(iSellTime.EndTime.equals("") || iSellTime.BeginTime.equals("")){
                        Toast.makeText(GoodsSellTimeActivity.this,"最少要填写一个可售时间段",Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                // 上一页设置数据
                Intent iIntent=new Intent();
                iIntent.putExtra("Pm_SellTime",mPm_SellTime);
                iIntent.putExtra("SellWeekStr",mSellWeekStr);
                iIntent.putExtra("SellTimeStr",mSellTimeStr);
                // Returns the same three keys that initPageData reads in.
                setResult(Activity.RESULT_OK, iIntent);
                finish();
                break;
        }
    }

    // 功能：时间选择后的监听事件
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // The tag is set when the dialog is shown, e.g. "EndTime_2" gives field "EndTime" and row
        // 2.
        String[] iTagArr = view.getTag().split("_");
        int iPosition = Integer.parseInt(iTagArr[1]);
        switch (iTagArr[0]){
            case "BeginTime":
                // Zero-pads hour and minute, so 9:05 becomes "09:05"; because every value has the
                // fixed HH:mm form, String.compareTo orders them as times.
                String iBeginTime = (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay)+":"+ (minute < 10 ? "0" + minute : minute);
                // A begin time equal to or later than the row's end time is rejected, e.g. begin
                // "12:00" against end "09:30", and the row keeps its old value.
                if(!mSellTimeList.get(iPosition).EndTime.equals("") && iBeginTime.compareTo(mSellTimeList.get(iPosition).EndTime) >= 0){
                    Toast.makeText(GoodsSellTimeActivity.this,"开始时间不能大于结束时间",Toast.LENGTH_SHORT).show();
                }else {
                    mSellTimeList.get(iPosition).BeginTime = iBeginTime;
                    mSellTimeRecyclerAdapter.notifyDataSetChanged();
                }
                break;
            case "EndTime":
                String iEndTime = (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay)+":"+ (minute < 10 ? "0" + minute : minute);
                // The same rule from the end side: the end must be strictly later than the begin.
                if(!mSellTimeList.get(iPosition).BeginTime.equals("") && mSellTimeList.get(iPosition).BeginTime.compareTo(iEndTime) >= 0){
                    Toast.makeText(GoodsSellTimeActivity.this,"开始时间不能大于结束时间",Toast.LENGTH_SHORT).show();
                }else {
                    mSellTimeList.get(iPosition).EndTime = iEndTime;
                    mSellTimeRecyclerAdapter.notifyDataSetChanged();
                }

                break;
        }
    }

    // 功能：内部类
    class ItemClickListener implements View.OnClickListener {

        /**
         * The row index from bind time, used both in the picker tag and for removal.
         */
        private int mPosition;

        public ItemClickListener(int vPosition){
            mPosition = vPosition;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.sell_time_begin_text:
                    // The tag carries the field and row for onTimeSet to parse.
                    mTimePickerDialog.show(getFragmentManager(),"BeginTime_"+mPosition);
                    break;
                case R.id.sell_time_del_btn:
                    // The last remaining row cannot be deleted, so the list stays non-empty.
                    if(mSellTimeList.size() <= 1){
                        Toast.makeText(GoodsSellTimeActivity.this,"最少要填写一个可售时间段",Toast.LENGTH_SHORT).show();
                    }else{
                        mSellTimeList.remove(mPosition);
                        mSellTimeRecyclerAdapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.sell_time_end_text:
                    mTimePickerDialog.show(getFragmentManager(),"EndTime_"+mPosition);
                    break;
            }
        }
    }



}
