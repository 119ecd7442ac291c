/*
 * Loads a shop's delivery settings from the server, shows them as an editable list of up to three
 * time ranges with fees or as read-only text, and posts the edited values back. onCreate runs
 * initPageData, initView, initEvent and initData in that order, and initData starts
 * getShopPeiSongMessage. Its response fills mShopObj and, through getPeiSongList, the shared
 * mPeiSongList. The adapter binds that list, and each row's handlers write back into it:
 * MyTextWatch for the price, and ItemClickListener with onTimeSet for the times. Saving joins the
 * list with getPeiSongStr, checks the inputs, and calls updShopPeiSong, which closes the screen on
 * success.
 */
package com.zendatra.shop.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.shop.R;
import com.zendatra.shop.adapter.BaseRecyclerAdapter;
import com.zendatra.shop.entity.PeiSong;
import com.zendatra.shop.entity.Shop;
import com.zendatra.shop.holder.RecyclerViewHolder;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;
import com.zendatra.shop.plugin.NormalPostRequest;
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

/**
 * 商家站点 - 商家配送设置操作类
 */
public class ShopPeiSongActivity extends AppCompatActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener{

    private ImageButton mBackBtn;
    private TextView mSaveBtn;
    /**
     * Root form container; it is made visible once the load request answers, whether it succeeds
     * or fails.
     */
    private LinearLayout mLayout;
    private LoadingDialog mLoadingDialog;

    /**
     * Working copy of the shop's settings. It is filled by the load response and overwritten by
     * onClick just before updShopPeiSong sends it.
     */
    private Shop mShopObj;
    /**
     * Shop id read from local storage; updShopPeiSong sends this value rather than
     * mShopObj.ShopId.
     */
    private int mShopId;

    private TextView mPeiSongTimeTip;
    private TextView mPeiSongMessageText;
    private EditText mQiSongPriceEdit;
    private EditText mPeiSongTimeEdit;

    private Calendar mCalendar;
    /**
     * A single picker serves every row; the tag passed to show says which row and which field the
     * chosen time belongs to.
     */
    private TimePickerDialog mTimePickerDialog;
    /**
     * Rows of the delivery table, in display order; list indexes are the positions captured by the
     * row listeners and picker tags.
     */
    private List<PeiSong> mPeiSongList;
    private RecyclerView mPeiSongRecyclerView;
    private BaseRecyclerAdapter mPeiSongRecyclerAdapter;
    private LinearLayout mAddPeiSongBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPageData();
        initView();
        initEvent();
        initData();
    }

    /**
     * 页面数据初始化
     */
    private void initPageData(){
        mPeiSongList = new ArrayList<PeiSong>();
        // The stored value is unboxed to int, so an Integer must already be saved under the
        // "seller" / "ShopId" keys before this screen opens.
        mShopId = (int) MyComonFunction.readObject(this, "seller", "ShopId");
        mShopObj = new Shop();
        // Only the id is set here, so getShopPeiSongMessage can put it in the request URL before
        // the server fills in the other fields.
        mShopObj.ShopId = mShopId;
    }

    /**
     * 页面视图初始化
     */
    private void initView(){
        setContentView(R.layout.activity_shop_peisong);
        mLayout = (LinearLayout) findViewById(R.id.layout_box);
        mLoadingDialog = new LoadingDialog(this);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mSaveBtn = (TextView) findViewById(R.id.save_peisong_btn);
        mPeiSongRecyclerView = (RecyclerView) findViewById(R.id.pei_song_price_list);
        // Adapter over mPeiSongList; every change to the list is followed by notifyDataSetChanged
        // so the rows are bound again.
        mPeiSongRecyclerAdapter = new BaseRecyclerAdapter<PeiSong>(this, mPeiSongList) {

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_pei_song;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, final int position, PeiSong item) {
                // 为配送时间控件赋值
                TextView iBeginTimeBtn = holder.getTextView(R.id.time_begin_text);
                // An empty begin or end time shows a placeholder label instead of a blank, for
                // example "开始时间" for a row added with no time yet.
                iBeginTimeBtn.setText(item.BeginTime.equals("") ? "开始时间" :item.BeginTime);
                TextView iEndTimeBtn = holder.getTextView(R.id.time_end_text);
                iEndTimeBtn.setText(item.EndTime.equals("") ? "结束时间" :item.EndTime);
                holder.setText(R.id.pei_song_price_edit, item.Price + "");

                // 为配送费控件赋值并设置监听事件
                EditText iPeiSongPriceEdit = holder.getEditText(R.id.pei_song_price_edit);
                iPeiSongPriceEdit.setText(item.Price + "");
                // The watcher is tied to this row's position, so each edit of the field overwrites
                // Price of the entry at that index.
                MyTextWatch iPeiSongPriceWatch = new MyTextWatch(position, holder);
                iPeiSongPriceWatch.setKey(EditKey.PeiSongPrice);
                iPeiSongPriceEdit.addTextChangedListener(iPeiSongPriceWatch);

                // 设置控件监听事件
                ItemClickListener iItemClickListener = new ItemClickListener(position);
                iBeginTimeBtn.setOnClickListener(iItemClickListener);
                iEndTimeBtn.setOnClickListener(iItemClickListener);
                ImageView iDelBtn = holder.getImageView(R.id.del_btn);
                iDelBtn.setOnClickListener(iItemClickListener);
            }

            @Override
            public void onBindViewHolder(RecyclerViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // Each bind adds a price watcher tied to this position, so a holder is kept from
                // being reused for another row.
                holder.setIsRecyclable(false);
            }
        };
        mPeiSongRecyclerView.setAdapter(mPeiSongRecyclerAdapter);
        mPeiSongRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mPeiSongRecyclerView.setNestedScrollingEnabled(false);

        mPeiSongTimeTip = (TextView) findViewById(R.id.pei_song_time_tip);
        mPeiSongMessageText = (TextView) findViewById(R.id.pei_song_price_message);

        mCalendar = Calendar.getInstance();
        // The picker opens at the time the view was built, in 24-hour mode (last argument true),
        // so onTimeSet gets hours from 0 to 23.
        mTimePickerDialog = TimePickerDialog.newInstance(this, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true);

        mAddPeiSongBtn = (LinearLayout) findViewById(R.id.add_pei_song_btn);
    }

    /**
     * 页面监听事件初始化
     */
    private void initEvent(){
        mBackBtn.setOnClickListener(this);
        // The two edit fields are looked up here but first written in the response handler, which
        // runs only after initData has sent the request.
        mQiSongPriceEdit = (EditText) findViewById(R.id.shop_qisong_price_edit);
        mPeiSongTimeEdit = (EditText) findViewById(R.id.shop_peisong_time_edit);

        mSaveBtn.setOnClickListener(this);
        mAddPeiSongBtn.setOnClickListener(this);
    }

    /**
     * 页面数据初始化
     */
    private void initData(){
        mLoadingDialog.show();
        getShopPeiSongMessage();
    }

    /**
     * 时间选择器关闭后触发的事件
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // The tag has the form "<field>_<position>", so "EndTime_2" gives the field name "EndTime"
        // and row index 2.
        String[] iTagArr = view.getTag().split("_");
        final int iPosition = Integer.parseInt(iTagArr[1]);

        switch (iTagArr[0]){
            case "BeginTime":
                // Hours and minutes are zero-padded to "HH:mm", e.g. 8 and 5 become "08:05".
                // Because of this fixed width, string comparison orders times correctly: "08:05" <
                // "12:00".
                String iBeginTime = (hourOfDay < 10 ? ("0" + hourOfDay) : hourOfDay) + ":" + (minute < 10 ? ("0" + minute) : minute);
                // The new begin time is rejected if it is not earlier than an end time already
                // set. Equal times count as invalid, because the check is compareTo >= 0.
                if(!mPeiSongList.get(iPosition).EndTime.equals("") && iBeginTime.compareTo(mPeiSongList.get(iPosition).EndTime) >= 0){
                    Toast.makeText(this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
                    break;
                }
                mPeiSongList.get(iPosition).BeginTime = iBeginTime;
                mPeiSongRecyclerAdapter.notifyDataSetChanged();
                break;
            case "EndTime":
                String iEndTime = (hourOfDay < 10 ? ("0" + hourOfDay) : hourOfDay) + ":" + (minute < 10 ? ("0" + minute) : minute);
                // The same check from the other side: the end time must be later than any begin
                // time already set.
                if(!mPeiSongList.get(iPosition).BeginTime.equals("") && mPeiSongList.get(iPosition).BeginTime.compareTo(iEndTime) >= 0){
                    Toast.makeText(this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
                    break;
                }
                mPeiSongList.get(iPosition).EndTime = iEndTime;
                mPeiSongRecyclerAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 配送数据
     */
    private void getPeiSongList(String iPeiSongPriceStr){
        // Parses entries of the form "(begin-end=>price)". For "(08:00-12:00=>3)(12:00-18:00=>5)",
        // group 2 is the begin, group 3 the end and group 4 the price, giving two rows.
        Pattern optionPattern = Pattern.compile("\\(((.*?)-(.*?))=>(.*?)\\)");
        Matcher m = optionPattern.matcher(iPeiSongPriceStr);

        // The list is cleared first, so a reload replaces the rows; text with no matching entry
        // leaves the list empty.
        mPeiSongList.clear();
        while(m.find()){
            PeiSong iPeiSong = new PeiSong();
            iPeiSong.BeginTime = m.group(2);
            iPeiSong.EndTime = m.group(3);
            iPeiSong.Price = m.group(4);
            mPeiSongList.add(iPeiSong);
        }
    }

    /**
     * 获取店铺配送信息
     */
    private void getShopPeiSongMessage(){
        mLoadingDialog.show();
        Map<String, String> iUrlMap = new HashMap<String, String>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getShopPeiSongMessage");
        iUrlMap.put("ShopId", mShopObj.ShopId + "");
        final String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("TAG-HJK", iGetListUrl);
        // POST with a null body; the controller, action and ShopId travel only in the URL built by
        // getUrl.
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        // The form is made visible here, after a response or an error arrives.
                        mLayout.setVisibility(View.VISIBLE);
                        try {
                            // The error code arrives as a string and is parsed. Any nonzero code
                            // shows the code joined to errorname and leaves the form unfilled.
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(ShopPeiSongActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            JSONObject iShopObj = response.getJSONObject("ShopObj");
                            mShopObj.ShopId = iShopObj.getInt("ShopId");
                            mShopObj.QiSongPrice = iShopObj.getDouble("QiSongPrice");
                            mShopObj.PeiSongType = iShopObj.getInt("PeiSongType");
                            mShopObj.PeiSongPrice = iShopObj.getDouble("PeiSongPrice");
                            mShopObj.PeiSongTime = iShopObj.getInt("PeiSongTime");
                            mShopObj.Pm_PeiSongPrice = iShopObj.getInt("Pm_PeiSongPrice");
                            mShopObj.PeiSongPriceStr = iShopObj.getString("PeiSongPriceStr");

                            String iEwPeiSongPriceStr = response.getString("ewPeiSongPriceStr");

                            // With PeiSongType 0 the rows come from the response's top-level
                            // ewPeiSongPriceStr. Pm_PeiSongPrice 1 then allows editing them, and
                            // any other value shows them as fixed HTML text. With any other
                            // PeiSongType the shop's own PeiSongPriceStr is loaded for editing.
                            if(mShopObj.PeiSongType == 0) {
                                // 判断有没有权限
                                getPeiSongList(iEwPeiSongPriceStr);
                                mPeiSongMessageText.setVisibility(View.VISIBLE);
                                if(mShopObj.Pm_PeiSongPrice == 1){
                                    mPeiSongRecyclerView.setVisibility(View.VISIBLE);
                                    mAddPeiSongBtn.setVisibility(View.VISIBLE);
                                    mPeiSongRecyclerAdapter.notifyDataSetChanged();
                                }else{
                                    // Builds one HTML block per row, with green labels, for
                                    // example "配送时间：08:00 - 12:00 … 配送费用：3元", rendered through
                                    // Html.fromHtml.
                                    StringBuffer iPeiSongTimeTip = new StringBuffer();
                                    for(int i = 0; i < mPeiSongList.size(); i ++){
                                        PeiSong iPeiSong = mPeiSongList.get(i);
                                        iPeiSongTimeTip.append("<font color=\"#44AB4B\">配送时间：</font>");
                                        iPeiSongTimeTip.append(iPeiSong.BeginTime + "   -   " + iPeiSong.EndTime);
                                        iPeiSongTimeTip.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                                        iPeiSongTimeTip.append("<font color=\"#44AB4B\">配送费用：</font>");
                                        iPeiSongTimeTip.append(iPeiSong.Price + "元");
                                        iPeiSongTimeTip.append("</br>");
                                    }
                                    mPeiSongTimeTip.setText(Html.fromHtml(iPeiSongTimeTip.toString()));
                                    mPeiSongTimeTip.setVisibility(View.VISIBLE);
                                }
                            }else{
                                getPeiSongList(mShopObj.PeiSongPriceStr);
                                mPeiSongRecyclerView.setVisibility(View.VISIBLE);
                                mAddPeiSongBtn.setVisibility(View.VISIBLE);
                                mPeiSongRecyclerAdapter.notifyDataSetChanged();
                            }

                            // Both branches reach here. QiSongPrice is a double, so a price of 10
                            // appears as "10.0".
                            mQiSongPriceEdit.setText(mShopObj.QiSongPrice + "");
                            mPeiSongTimeEdit.setText(mShopObj.PeiSongTime + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                mLayout.setVisibility(View.VISIBLE);
                Toast.makeText(ShopPeiSongActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * 更新商家配送信息
     */
    public void updShopPeiSong(){
        mLoadingDialog.show();
        // 设置初始请求地址
        Map<String, String> iUrlMap = new HashMap<String, String>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "updShopPeiSong");
        String iUrl = MyComonFunction.getUrl(iUrlMap);

        Map<String, String> iParamsMap = new HashMap<String, String>();
        iParamsMap.put("ShopId", Integer.toString(mShopId));
        iParamsMap.put("QiSongPrice", mShopObj.QiSongPrice + "");
        iParamsMap.put("PeiSongPriceStr", mShopObj.PeiSongPriceStr);
        iParamsMap.put("PeiSongTime", mShopObj.PeiSongTime + "");

        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iUrl, MyComonFunction.ToPostMap(iParamsMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        try{
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if(iError != 0){
                                Toast.makeText(ShopPeiSongActivity.this,iError + iErrorName,Toast.LENGTH_SHORT).show();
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
                Toast.makeText(ShopPeiSongActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * 获取配送时间及费用字符串
     */
    private String getPeiSongStr(){
        String iPeiSongStr = "";

        for (int i = 0; i < mPeiSongList.size(); i ++){
            PeiSong iPeiSong = mPeiSongList.get(i);
            if(iPeiSong.BeginTime.equals("") || iPeiSong.EndTime.equals("") || iPeiSong.Price.equals("")){
                continue;
            }
            iPeiSongStr += "(" + iPeiSong.BeginTime + "-" + iPeiSong.EndTime + "=>" + iPeiSong.Price + ")";
        }

        return iPeiSongStr;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:// 按钮点击事件
                finish();
                break;
            case R.id.save_peisong_btn:
                // The three inputs are checked in order: minimum order price, delivery fee rows,
                // delivery time. Only the first empty one is reported.
                String iQiSongPriceStr = mQiSongPriceEdit.getText().toString();
                String iPeiSongPriceStr = getPeiSongStr();
                String iPeiSongTimeStr = mPeiSongTimeEdit.getText().toString();
                Toast.makeText(this, iPeiSongPriceStr, Toast.LENGTH_SHORT).show();
                if(iQiSongPriceStr.equals("")){
                    Toast.makeText(this, "起送价不能为空", Toast.LENGTH_SHORT).show();
                }else if(iPeiSongPriceStr.equals("")){
                    Toast.makeText(this, "配送费用不能为空", Toast.LENGTH_SHORT).show();
                }else if(iPeiSongTimeStr.equals("")){
                    Toast.makeText(this, "配送时间不能为空", Toast.LENGTH_SHORT).show();
                }else{
                    // The values are parsed into mShopObj before the request, because
                    // updShopPeiSong reads all its parameters from there.
                    mShopObj.QiSongPrice = Double.parseDouble(iQiSongPriceStr);
                    mShopObj.PeiSongPriceStr = iPeiSongPriceStr;
                    mShopObj.PeiSongTime = Integer.parseInt(iPeiSongTimeStr);
                    updShopPeiSong();
                }
                break;
            case R.id.add_pei_song_btn:
                // At most three rows are allowed, and a new row is added only when the last row
                // has both times; its price is not checked here.
                if(mPeiSongList.size() >= 3){
                    Toast.makeText(this, "最多添加三个配送费信息", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(mPeiSongList.size() > 0){
                    PeiSong iPeiSong = mPeiSongList.get(mPeiSongList.size() - 1);
                    if(iPeiSong.EndTime.equals("") || iPeiSong.BeginTime.equals("")){
                        Toast.makeText(this, "请先填写上一个配送费信息", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                mPeiSongList.add(new PeiSong());
                mPeiSongRecyclerAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 自定义的文本改变监听事件
     */
    class MyTextWatch implements TextWatcher {

        private int mPosition;
        private RecyclerViewHolder mHolder;
        /**
         * Selects which PeiSong field afterTextChanged writes; PeiSongPrice is the only key.
         */
        private EditKey mEditKey;

        public MyTextWatch(int vPosition, RecyclerViewHolder vHolder){
            mPosition = vPosition;
            mHolder = vHolder;
        }

        public void setKey(EditKey vEditKey){
            mEditKey = vEditKey;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            switch(mEditKey){
                case PeiSongPrice:
                    // Writes the raw text, which may be empty; getPeiSongStr later skips a row
                    // whose price is "".
                    mPeiSongList.get(mPosition).Price = editable.toString();
                    break;
            }
        }
    }

    /**
     * RecyclerView子项控件的点击事件对象
     */
    class ItemClickListener implements View.OnClickListener {

        private int mPosition;

        public ItemClickListener(int vPosition){
            mPosition = vPosition;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.time_begin_text:
                    // The tag encodes field and row, and onTimeSet splits it on "_" to find where
                    // to store the chosen time.
                    mTimePickerDialog.show(getFragmentManager(), "BeginTime_" + mPosition);
                    break;
                case R.id.time_end_text:
                    mTimePickerDialog.show(getFragmentManager(), "EndTime_" + mPosition);
                    break;
                case R.id.del_btn:
                    // After a removal, notifyDataSetChanged rebinds every row, so the listeners
                    // get the new positions.
                    mPeiSongList.remove(mPosition);
                    mPeiSongRecyclerAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Keys that tell MyTextWatch which field of the row to update.
     */
    private enum EditKey{
        PeiSongPrice
    }
}
