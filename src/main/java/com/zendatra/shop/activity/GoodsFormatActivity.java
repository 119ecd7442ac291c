/*
 * Lets the user edit a goods item's list of formats, each with a name, price, stock switch, stock
 * count and lunch-box count and price, and hands the edited list back to the calling screen.
 * onCreate reads the list from the starting Intent, builds a RecyclerView adapter over it, wires
 * the buttons and pads the list to at least two entries. Each row's inputs write straight into
 * mGoodsFormatList, which the add, delete and save actions also change or read. Save checks that
 * every name is filled in and passes a repeat check, then returns the list with RESULT_OK.
 * getGoodsFormatList can instead clear and refill the list from a server reply.
 */
package com.zendatra.shop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.shop.R;
import com.zendatra.shop.adapter.BaseRecyclerAdapter;
import com.zendatra.shop.entity.GoodsFormat;
import com.zendatra.shop.holder.RecyclerViewHolder;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;
import com.zendatra.shop.plugin.WrapContentLinearLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//商品规格
public class GoodsFormatActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton mBackBtn;
    private Button mAddBtn;
    private TextView mSaveBtn;
    private RecyclerView mGoodsFormatRecyclerView;
    private BaseRecyclerAdapter mGoodsFormatRecyclerAdapter;

    private LoadingDialog mLoadingDialog;

    //传递过来的参数
    private int mGoodsId;//商品ID

    /**
     * The one list that the rows, text watchers, delete listener, add button and save step all
     * read and change in place.
     */
    private List<GoodsFormat> mGoodsFormatList;

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_format);

        // initPageData must run before initView, because the adapter is built over
        // mGoodsFormatList. initData comes last because it adds rows and then notifies that
        // adapter.
        initPageData();
        initView();
        initEvent();
        initData();
    }

    //获取界面传递过来的业务数据
    private void initPageData() {

        mGoodsFormatList = new ArrayList<>();

        // The starting Intent must carry extras with a "GoodsFormatList" entry; the empty list
        // made above is replaced by whatever that entry holds.
        Intent iIntent = this.getIntent();
        Bundle iBundle = iIntent.getExtras();
        mGoodsId = iBundle.getInt("GoodsId", 0);
        mGoodsFormatList = (List<GoodsFormat>) iBundle.getSerializable("GoodsFormatList");
    }

    //数据初始化，至少保留两个规格
    private void initData() {
        // Pads the list so it has at least two formats: an empty list gets two blank entries and a
        // one-entry list gets one more. Longer lists are left as they are.
        if (mGoodsFormatList.size() == 0) {
            mGoodsFormatList.add(new GoodsFormat());
            mGoodsFormatList.add(new GoodsFormat());
        }
        if (mGoodsFormatList.size() == 1) {
            mGoodsFormatList.add(new GoodsFormat());
        }

        mGoodsFormatRecyclerAdapter.notifyDataSetChanged();
    }

    private void initView() {
        //加载提示dailog
        mLoadingDialog = new LoadingDialog(this);

        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mAddBtn = (Button) findViewById(R.id.goods_format_add_btn);
        mSaveBtn = (TextView) findViewById(R.id.goods_format_save_btn);

        mGoodsFormatRecyclerView = (RecyclerView) findViewById(R.id.goods_format_list);
        // Each bind gives a row fresh listeners that capture its position, so edits land in
        // mGoodsFormatList.get(position) rather than in the view.
        mGoodsFormatRecyclerAdapter =
                new BaseRecyclerAdapter<GoodsFormat>(this, mGoodsFormatList) {
                    @Override
                    public int getItemLayoutId(int viewType) {
                        return R.layout.item_goods_format;
                    }

                    @Override
                    public void bindData(RecyclerViewHolder holder, final int position, final GoodsFormat item) {
                        // Labels are one-based, so position 0 shows "规格1".
                        holder.setText(R.id.goods_format_index, "规格" + (position + 1));

                        //名称
                        EditText iNameEdit = holder.getEditText(R.id.goods_format_name_edit);
                        // The text is set before this bind's watcher is attached, so filling the
                        // field does not run the new watcher.
                        iNameEdit.setText(item.Name);
                        MyTextWatch iNameWatch = new MyTextWatch(position);
                        iNameWatch.setKey(EditKey.Name);
                        iNameEdit.addTextChangedListener(iNameWatch);

                        //单价
                        EditText iPriceEdit = holder.getEditText(R.id.goods_format_price_edit);
                        // String concatenation shows the raw number, so a blank format's double
                        // price appears as "0.0" while the int fields further down appear as "0".
                        iPriceEdit.setText("" + item.Price);
                        MyTextWatch iPriceWatch = new MyTextWatch(position);
                        iPriceWatch.setKey(EditKey.Price);
                        iPriceEdit.addTextChangedListener(iPriceWatch);

                        //库存开关，打开时隐藏库存输入
                        final RelativeLayout iStockLayout = (RelativeLayout) holder.getView(R.id.goods_format_stock_layout);
                        Switch iStockSwitch = (Switch) holder.getView(R.id.goods_format_stock_switch);
                        // The old listener is removed first so that the setChecked calls below
                        // cannot trigger a listener bound to another item and change its Pm_Stock.
                        iStockSwitch.setOnCheckedChangeListener(null);
                        // Pm_Stock == 1 means the switch is on and the stock-count input is
                        // hidden. Any other value shows the input.
                        if (item.Pm_Stock == 1) {
                            iStockSwitch.setChecked(true);
                            iStockLayout.setVisibility(View.GONE);
                        } else {
                            iStockSwitch.setChecked(false);
                            iStockLayout.setVisibility(View.VISIBLE);
                        }

                        iStockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if (b) {
                                    iStockLayout.setVisibility(View.GONE);
                                    item.Pm_Stock = 1;
                                } else {
                                    iStockLayout.setVisibility(View.VISIBLE);
                                    item.Pm_Stock = 0;
                                }
                            }
                        });

                        //仓库存
                        EditText iStockEdit = holder.getEditText(R.id.goods_format_stock_count_edit);
                        iStockEdit.setText("" + item.StockCount);
                        MyTextWatch iStockWatch = new MyTextWatch(position);
                        iStockWatch.setKey(EditKey.StockCount);
                        iStockEdit.addTextChangedListener(iStockWatch);

                        //餐盒份数
                        EditText iLunchBoxCountEdit = holder.getEditText(R.id.goods_format_lunch_box_count);
                        iLunchBoxCountEdit.setText("" + item.LunchBoxCount);
                        MyTextWatch iLunchBoxCountWatch = new MyTextWatch(position);
                        iLunchBoxCountWatch.setKey(EditKey.LunchBoxCount);
                        iLunchBoxCountEdit.addTextChangedListener(iLunchBoxCountWatch);

                        //餐盒单价
                        EditText iLunchBoxPriceEdit = holder.getEditText(R.id.goods_format_lunch_box_price);
                        iLunchBoxPriceEdit.setText("" + item.LunchBoxPrice);
                        MyTextWatch iLunchBoxPriceWatch = new MyTextWatch(position);
                        iLunchBoxPriceWatch.setKey(EditKey.LunchBoxPrice);
                        iLunchBoxPriceEdit.addTextChangedListener(iLunchBoxPriceWatch);

                        //删除按钮
                        ItemClickListener iItemClickListener = new ItemClickListener(position);
                        TextView iDelBtn = holder.getTextView(R.id.goods_format_del_btn);
                        // The first row never gets a delete button, so format 1 can be cut back
                        // only by editing it.
                        if (position != 0) {
                            iDelBtn.setOnClickListener(iItemClickListener);
                            iDelBtn.setVisibility(View.VISIBLE);
                        } else {
                            iDelBtn.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
                        super.onBindViewHolder(holder, position);
                        // addTextChangedListener adds watchers rather than replacing them. Keeping
                        // this holder from being reused for another position stops its fields from
                        // gathering watchers that write into several list entries.
                        holder.setIsRecyclable(false);
                    }
                };
        mGoodsFormatRecyclerView.setAdapter(mGoodsFormatRecyclerAdapter);
        // WrapContentLinearLayoutManager is given vertical orientation and no reversed layout.
        mGoodsFormatRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Deletes the format at the position captured when its row was bound.
     */
    class ItemClickListener implements View.OnClickListener {

        private int mPosition;

        public ItemClickListener(int vPosition) {
            mPosition = vPosition;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.goods_format_del_btn:
                    // With exactly two formats, delete closes the screen without calling
                    // setResult, so the caller gets no edited list. Otherwise the entry is removed
                    // and all rows rebind, so for example deleting position 1 of three turns the
                    // old "规格3" into "规格2".
                    if (mGoodsFormatList.size() == 2) {
                        GoodsFormatActivity.this.finish();
                    } else {
                        mGoodsFormatList.remove(mPosition);
                        mGoodsFormatRecyclerAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    //input文本框改变事件
    class MyTextWatch implements TextWatcher {

        /**
         * Fixed when the row is bound; the entry it points at is found again by index on every
         * edit.
         */
        private int mPosition;
        /**
         * Must be set through setKey before the watcher sees any text change, since
         * afterTextChanged switches on it. Each bind sets it right after construction.
         */
        private EditKey mEditKey;

        public MyTextWatch(int vPosition) {
            mPosition = vPosition;
        }

        public void setKey(EditKey vEditKey) {
            mEditKey = vEditKey;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                switch (mEditKey) {
                    case Name:
                        mGoodsFormatList.get(mPosition).Name = editable.toString();
                        break;
                    case Price:
                        mGoodsFormatList.get(mPosition).Price = editable.toString().equals("") ? 0 : Double.valueOf(editable.toString());
                        break;
                    case StockCount:
                        mGoodsFormatList.get(mPosition).StockCount = editable.toString().equals("") ? 0 : Integer.valueOf(editable.toString());
                        break;
                    case LunchBoxCount:
                        mGoodsFormatList.get(mPosition).LunchBoxCount = editable.toString().equals("") ? 0 : Integer.valueOf(editable.toString());
                        break;
                    case LunchBoxPrice:
                        mGoodsFormatList.get(mPosition).LunchBoxPrice = editable.toString().equals("") ? 0 : Double.valueOf(editable.toString());
                        break;
                }
            } catch (NumberFormatException e) {
                // Text that is no number yet, such as a lone "." while typing ".5", or a count too
                // big for an int, leaves the value as it was.
            }
        }
    }

    /**
     * Tells each MyTextWatch which GoodsFormat field its EditText feeds.
     */
    private enum EditKey {
        Name, Price, StockCount, LunchBoxCount, LunchBoxPrice;
    }

    private void initEvent() {
        // The activity itself handles back, add and save; see onClick.
        mBackBtn.setOnClickListener(this);
        mAddBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
    }

    //获取商品规格列表
    public void getGoodsFormatList() {

        // The parameters go into the URL built by MyComonFunction.getUrl, and the POST is sent
        // with a null JSON body.
        Map<String, String> iUrlMap = new HashMap<String, String>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getGoodsFormatList");
        iUrlMap.put("GoodsId", mGoodsId + "");

        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);

        Log.i("LOG-HJK", iGetListUrl);

        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                iGetListUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is dismissed on a successful reply before the body is parsed;
                        // the error listener below does not dismiss it.
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                        }
                        try {

                            // "error" is read as a string and parsed, so a non-numeric value
                            // throws NumberFormatException, which the JSONException handler does
                            // not catch.
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");

                            if (iError != 0) {
                                // Code and name are joined with no separator, so error 3 with
                                // errorname "x" shows "3x". The list is left untouched in that
                                // case.
                                Toast.makeText(GoodsFormatActivity.this,
                                        iError + iErrorName, Toast.LENGTH_SHORT).show();

                                return;
                            }

                            // The list is emptied in place rather than replaced, so every part of
                            // the screen that holds it sees the server data. If a later field is
                            // missing, the JSONException leaves only the entries parsed so far,
                            // and the adapter is not notified.
                            mGoodsFormatList.removeAll(mGoodsFormatList);

                            JSONArray iGoodsFormatList = response.getJSONArray("GoodsFormatList");
                            for (int i = 0; i < iGoodsFormatList.length(); i++) {
                                // Each array element must be an object holding every key read
                                // below; getInt and getDouble throw JSONException when a key is
                                // absent.
                                JSONObject iGoodsFormatObj = (JSONObject) iGoodsFormatList.get(i);

                                GoodsFormat iGoodsFormat = new GoodsFormat();
                                iGoodsFormat.GoodsFormatId = iGoodsFormatObj.getInt("GoodsFormatId");
                                iGoodsFormat.GoodsId = iGoodsFormatObj.getInt("GoodsId");
                                iGoodsFormat.Name = iGoodsFormatObj.getString("Name");
                                iGoodsFormat.Price = iGoodsFormatObj.getDouble("Price");
                                iGoodsFormat.Pm_Stock = iGoodsFormatObj.getInt("Pm_Stock");
                                iGoodsFormat.StockCount = iGoodsFormatObj.getInt("StockCount");
                                iGoodsFormat.LunchBoxCount = iGoodsFormatObj.getInt("LunchBoxCount");
                                iGoodsFormat.LunchBoxPrice = iGoodsFormatObj.getDouble("LunchBoxPrice");
                                iGoodsFormat.AddTime = iGoodsFormatObj.getString("AddTime");
                                mGoodsFormatList.add(iGoodsFormat);
                            }

                            // The same two-entry padding that initData applies, so an empty server
                            // list still gives the user two blank formats.
                            if (mGoodsFormatList.size() == 0) {
                                mGoodsFormatList.add(new GoodsFormat());
                                mGoodsFormatList.add(new GoodsFormat());
                            }
                            if (mGoodsFormatList.size() == 1) {
                                mGoodsFormatList.add(new GoodsFormat());
                            }

                            mGoodsFormatRecyclerAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures only show Volley's message; the list and the
                        // loading dialog are left as they are.
                        Toast.makeText(GoodsFormatActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

        // Queued on the application-wide Volley queue, and Volley delivers both callbacks on the
        // main thread.
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Finishing without setResult returns RESULT_CANCELED, so back discards every
                // edit.
                this.finish();
                break;
            case R.id.goods_format_add_btn:
                // The new blank format goes at the end. Scrolling to getItemCount() - 1 brings it
                // into view, for example position 3 after the list grows to four.
                mGoodsFormatList.add(new GoodsFormat());
                mGoodsFormatRecyclerAdapter.notifyDataSetChanged();

                mGoodsFormatRecyclerView.smoothScrollToPosition(mGoodsFormatRecyclerAdapter.getItemCount() - 1);

                break;
            case R.id.goods_format_save_btn://保存

                List<String> iNameList = new ArrayList<>();

                // Stops at the first format with an empty name and shows a toast, so nothing is
                // returned until every name is filled in.
                for (GoodsFormat iGoodsFormat : mGoodsFormatList) {
                    if (iGoodsFormat.Name.equals("")) {//名称不能为空
                        Toast.makeText(GoodsFormatActivity.this, "不能有空字段，请认真检查", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        iNameList.add(iGoodsFormat.Name);
                    }
                }

                String[] iNameArr = new String[iNameList.size()];
                iNameList.toArray(iNameArr);

                // The repeat check runs only when there are at least two names. When it returns
                // true, a toast says the names must differ and the screen stays open.
                if (iNameArr.length > 1 && MyComonFunction.cheakIsRepeat(iNameArr)) {
                    Toast.makeText(GoodsFormatActivity.this, "规格名称不能相同，请认真检查", Toast.LENGTH_SHORT).show();
                } else {
                    Intent iIntent = new Intent();
                    // The whole list, including stock flags, counts and prices, is returned as a
                    // Serializable under the same "GoodsFormatList" key it arrived with.
                    iIntent.putExtra("GoodsFormatList", (Serializable) mGoodsFormatList);
                    setResult(Activity.RESULT_OK, iIntent);
                    this.finish();
                }
                break;
        }
    }
}
