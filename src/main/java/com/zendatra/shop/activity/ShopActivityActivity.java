/*
 * Lets a seller edit the current shop's promotion settings: the NewUserPrice and MianPeiSongPrice
 * fields, plus a list of ManJian pairs (two money strings per row). onCreate reads the stored
 * ShopId, builds the views and requests the shop's details. The reply fills the two text fields
 * and parses the shop's ManJian string into mManJianList, which the RecyclerView displays. Each
 * row's text watchers write edits back into that shared list, and the add and delete buttons grow
 * or shrink it. Save turns the list back into one string, copies the numbers into mShopObj and
 * posts them; a successful reply closes the screen.
 */
package com.zendatra.shop.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.zendatra.shop.entity.ManJian;
import com.zendatra.shop.entity.Shop;
import com.zendatra.shop.holder.RecyclerViewHolder;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;
import com.zendatra.shop.plugin.NormalPostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivityActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton mBackBtn;
    private LinearLayout mAddManJianBtn, mLayout;
    private TextView mSaveBtn;
    private EditText mMianPeiSongPriceEdit, mNewUserPriceEdit;
    private RecyclerView mManJianRecyclerView;
    /**
     * The one list that the adapter shows, the row watchers write, and add, delete and save read.
     * It is changed in place and never reassigned, so the adapter built in initView keeps seeing
     * the current rows.
     */
    private List<ManJian> mManJianList;
    private BaseRecyclerAdapter mManJianRecyclerAdapter;

    private LoadingDialog mLoadingDialog;
    private int mShopId;
    /**
     * Holds the values loaded from the server and, once save has validated the form, the values
     * that updShopActivity posts.
     */
    private Shop mShopObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_activity);

        initPageData();
        initView();
        initEvent();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initPageData() {
        mManJianList = new ArrayList<>();
        // ShopChangeActivity writes this key when the user picks a default shop, so this screen
        // edits whichever shop was chosen there.
        mShopId = (int) MyComonFunction.readObject(this, "seller", "ShopId");
        mShopObj = new Shop();
        mShopObj.ShopId = mShopId;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mLayout = (LinearLayout) findViewById(R.id.layout_box);
        mLoadingDialog = new LoadingDialog(this);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mMianPeiSongPriceEdit = (EditText) findViewById(R.id.main_pei_song_edit);
        mNewUserPriceEdit = (EditText) findViewById(R.id.shop_new_user_price_edit);
        mManJianRecyclerView = (RecyclerView) findViewById(R.id.shop_manjian_recyclerview);
        // The adapter gets the same list instance as mManJianList, so notifyDataSetChanged after
        // any change to that list redraws the rows.
        mManJianRecyclerAdapter = new BaseRecyclerAdapter<ManJian>(this, mManJianList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_manjian;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, ManJian item) {
                EditText iManEdit = holder.getEditText(R.id.shop_man_edit);
                // Each watcher is attached only after setText, so filling the field from the item
                // does not fire this row's new watcher.
                iManEdit.setText(item.ManMoney);
                // The watcher remembers the position at bind time and writes into mManJianList at
                // that index whenever this field changes.
                MyTextWatch iManWatch = new MyTextWatch(position, holder);
                iManWatch.setKey(EditKey.ManMoney);
                iManEdit.addTextChangedListener(iManWatch);

                EditText iJianEdit = holder.getEditText(R.id.shop_jian_edit);
                iJianEdit.setText(item.JianMoney);
                MyTextWatch iJianWatch = new MyTextWatch(position, holder);
                iJianWatch.setKey(EditKey.JianMoney);
                iJianEdit.addTextChangedListener(iJianWatch);

                // The delete listener also keeps the bind-time position and removes that index
                // from mManJianList.
                ItemClickListener iItemClickListener = new ItemClickListener(position);
                ImageView iDelBtn = holder.getImageView(R.id.del_btn);
                iDelBtn.setOnClickListener(iItemClickListener);
            }

            @Override
            public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
                super.onBindViewHolder(holder, position);
                // Marks every holder non-recyclable, so its views are not handed to another row
                // through the recycler pool.
                holder.setIsRecyclable(false);
            }
        };
        mManJianRecyclerView.setAdapter(mManJianRecyclerAdapter);
        mManJianRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mManJianRecyclerView.setNestedScrollingEnabled(false);
        mAddManJianBtn = (LinearLayout) findViewById(R.id.add_manjian_btn);
        mSaveBtn = (TextView) findViewById(R.id.save_activity_btn);
    }

    /**
     * 初始化按钮监听器
     */
    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mAddManJianBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mLoadingDialog.show();
        getShopDetail();
    }

    /**
     * 从数据中获取满减列表
     */
    private void getManJianList() {
        // Each "(a-b)" group becomes one row, with a as ManMoney and b as JianMoney. The lazy
        // groups stop at the first '-' and the next ')'. For example, "(100-20)(200-50)" yields
        // the rows ("100","20") and ("200","50"). Text outside parentheses is ignored, and an
        // empty string gives no rows.
        Pattern optionPattern = java.util.regex.Pattern.compile("\\((.*?)-(.*?)\\)");
        Matcher matcher = optionPattern.matcher(mShopObj.ManJian);
        // Clearing first makes a reload replace the rows instead of appending to them.
        mManJianList.clear();
        while (matcher.find()) {
            ManJian iManJian = new ManJian();
            iManJian.ManMoney = matcher.group(1);
            iManJian.JianMoney = matcher.group(2);
            mManJianList.add(iManJian);
        }
    }

    /**
     * 从界面上获取满减的数据
     */
    private String getManJianStr() {
        // Reverses getManJianList. Rows with either side empty are skipped. For example, the rows
        // ("100","20") and ("","5") give "(100-20)", and no rows give an empty string.
        String iManJianStr = "";
        for (int i = 0; i < mManJianList.size(); i++) {
            ManJian iManJian = mManJianList.get(i);
            if (iManJian.ManMoney.equals("") || iManJian.JianMoney.equals("")) {
                continue;
            }
            iManJianStr += "(" + iManJian.ManMoney + "-" + iManJian.JianMoney + ")";
        }

        return iManJianStr;
    }

    /**
     * 获取商铺详情
     */
    private void getShopDetail() {
        mLoadingDialog.show();

        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getShopDetail");
        iUrlMap.put("ShopId", mShopId + "");
        // Asks for exactly the four ShopObj keys that onResponse reads below.
        iUrlMap.put("Fields", "ShopId,ManJian,NewUserPrice,MianPeiSongPrice");
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLoadingDialog.dismiss();
                // The form is made visible on success and on failure alike, so the user can still
                // edit it after a failed load.
                mLayout.setVisibility(View.VISIBLE);

                try {
                    // Any non-zero code is shown together with errorname, and the form keeps the
                    // values it had.
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");

                    if (iError != 0) {
                        Toast.makeText(ShopActivityActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    JSONObject iShopObj = response.getJSONObject("ShopObj");
                    mShopObj.ShopId = iShopObj.getInt("ShopId");
                    mShopObj.ManJian = iShopObj.getString("ManJian");
                    mShopObj.NewUserPrice = iShopObj.getDouble("NewUserPrice");
                    mShopObj.MianPeiSongPrice = iShopObj.getDouble("MianPeiSongPrice");
                    // The doubles are shown through string concatenation, so 5 appears as "5.0".
                    mNewUserPriceEdit.setText(mShopObj.NewUserPrice + "");
                    mMianPeiSongPriceEdit.setText(mShopObj.MianPeiSongPrice + "");
                    // The list must be rebuilt before notifyDataSetChanged, or the RecyclerView
                    // would redraw the old rows.
                    getManJianList();
                    mManJianRecyclerAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                mLayout.setVisibility(View.VISIBLE);
                Toast.makeText(ShopActivityActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * 修改商铺活动信息
     */
    public void updShopActivity() {
        mLoadingDialog.show();

        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "updShopActivity");
        String iUrl = MyComonFunction.getUrl(iUrlMap);

        Map<String, String> iParamsMap = new HashMap<>();
        // ShopId comes from mShopId, the locally stored id, not from the value the detail request
        // wrote into mShopObj.
        iParamsMap.put("ShopId", Integer.toString(mShopId));
        // The values come from mShopObj, so onClick must copy the form into it before this call.
        iParamsMap.put("NewUserPrice", mShopObj.NewUserPrice + "");
        iParamsMap.put("MianPeiSongPrice", mShopObj.MianPeiSongPrice + "");
        iParamsMap.put("ManJian", mShopObj.ManJian);

        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iUrl, MyComonFunction.ToPostMap(iParamsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLoadingDialog.dismiss();
                try {
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");

                    if (iError == 0) {
                        finish();
                    } else {
                        Toast.makeText(ShopActivityActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(ShopActivityActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.add_manjian_btn:
                // Adding is refused while the last row has an empty side. Only that last row is
                // checked.
                if (mManJianList.size() > 0) {
                    ManJian iManJian = mManJianList.get(mManJianList.size() - 1);
                    if (iManJian.ManMoney.equals("") || iManJian.JianMoney.equals("")) {
                        Toast.makeText(this, "请先填写上一个满减", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                mManJianList.add(new ManJian());
                mManJianRecyclerAdapter.notifyDataSetChanged();
                break;
            case R.id.save_activity_btn:
                // Save applies the same check to the last row only. An incomplete row higher up is
                // not reported; getManJianStr just leaves it out.
                if (mManJianList.size() > 0) {
                    ManJian iManJian = mManJianList.get(mManJianList.size() - 1);
                    if (iManJian.ManMoney.equals("") || iManJian.JianMoney.equals("")) {
                        Toast.makeText(this, "满减不能有空，请认真检查", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // The ManJian string is stored before the numbers are parsed. If parsing fails,
                // mShopObj.ManJian is already updated, but nothing is posted.
                mShopObj.ManJian = getManJianStr();
                // The fields must hold numbers; empty text or a lone dot is refused with a toast.
                try {
                    mShopObj.NewUserPrice = Double.parseDouble(mNewUserPriceEdit.getText().toString());
                    mShopObj.MianPeiSongPrice = Double.parseDouble(mMianPeiSongPriceEdit.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "请填写正确的金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only reached when both prices parsed, so mShopObj now holds the whole form.
                updShopActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Lets one watcher class tell which of a row's two fields it writes back.
     */
    private enum EditKey {
        ManMoney, JianMoney;
    }

    /**
     * Removes the row at its captured index. notifyDataSetChanged then rebinds every row, giving
     * the remaining rows listeners with their new indexes. For example, deleting index 1 of three
     * rows leaves two rows at indexes 0 and 1.
     */
    class ItemClickListener implements View.OnClickListener {
        private int mPosition;

        public ItemClickListener(int vPosition) {
            mPosition = vPosition;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.del_btn:
                    mManJianList.remove(mPosition);
                    mManJianRecyclerAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Keeps a row's ManJian entry in step with one of its EditTexts; setKey must be called before
     * any text change, because afterTextChanged switches on mEditKey.
     */
    class MyTextWatch implements TextWatcher {
        private int mPosition;
        private RecyclerViewHolder mHolder;
        private EditKey mEditKey;

        public MyTextWatch(int vPosition, RecyclerViewHolder vHolder) {
            mPosition = vPosition;
            mHolder = vHolder;
        }

        public void setKey(EditKey vEditKey) {
            this.mEditKey = vEditKey;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        /**
         * Stores the raw text without checking that it is a number. getManJianStr later copies it
         * into the saved string as it is.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            switch (mEditKey) {
                case ManMoney:
                    mManJianList.get(mPosition).ManMoney = editable.toString();
                    break;
                case JianMoney:
                    mManJianList.get(mPosition).JianMoney = editable.toString();
                    break;
            }
        }
    }
}
