/*
 * Lets a seller edit the shop's phone numbers. It loads the shop's comma-separated PhoneStr from
 * the server, shows one editable row per number in a RecyclerView, and posts the joined numbers
 * back. mPhoneList is the one shared state: the adapter renders it, each row's MyTextWatch writes
 * edits into it by position, ItemClickListener removes from it, and the add and save buttons grow
 * or read it. onCreate must build the views before initData, because initData shows the loading
 * dialog and starts the fetch. A successful save closes the activity; errors only show a toast.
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
import com.zendatra.shop.holder.RecyclerViewHolder;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;
import com.zendatra.shop.plugin.NormalPostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditShopPhoneActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read from stored seller data in initData and sent in the query of every request, and also in
     * the post body of the save.
     */
    private int mShopId;

    //自定义控件
    private LoadingDialog mLoadingDialog;

    //页面控件
    private ImageButton mBackBtn;   //返回按钮
    private LinearLayout mAddPhoneBtn;  //添加按钮
    private RecyclerView mPhoneRecyclerView;    //门店电话RecyclerView
    private BaseRecyclerAdapter mPhoneRecyclerAdapter;  //门店电话适配器
    private TextView mSaveBtn;    //保存按钮

    //页面数据
    private List<String> mPhoneList = new ArrayList<>();    //门店电话数组

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_phone);
        // initView must run before initData, which uses the loading dialog and the adapter created
        // there.
        initPageData();
        initView();
        initEvent();
        initData();
    }

    private void initPageData() {
    }

    private void initData() {
        // The stored value is cast to Integer, so it must have been saved as one. It must be set
        // before getShopPhoneStr builds its URL.
        mShopId = (Integer) MyComonFunction.readObject(this, "seller", "ShopId");
        mLoadingDialog.show();
        getShopPhoneStr();
    }

    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mSaveBtn = (TextView) findViewById(R.id.shop_phone_save_btn);
        mAddPhoneBtn = (LinearLayout) findViewById(R.id.add_phone_btn);
        mPhoneRecyclerView = (RecyclerView) findViewById(R.id.shop_phone_recyclerview);
        mPhoneRecyclerAdapter = new BaseRecyclerAdapter<String>(this, mPhoneList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_phone;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, final String item) {
                //门店电话
                EditText iPhoneEdit = holder.getEditText(R.id.shop_phone_edit);
                // The text is set before this row's watcher is attached, so filling the field does
                // not write back into mPhoneList through the new watcher.
                iPhoneEdit.setText(item);
                // The watcher keeps the position it was bound with. Every list change calls
                // notifyDataSetChanged, so rows are rebound with current positions.
                MyTextWatch iPhoneWatch = new MyTextWatch(position, holder);
                iPhoneWatch.setKey(EditKey.Phone);
                iPhoneEdit.addTextChangedListener(iPhoneWatch);

                //删除按钮
                ItemClickListener iItemClickListener = new ItemClickListener(position);
                ImageView iDelBtn = holder.getImageView(R.id.del_btn);
                iDelBtn.setOnClickListener(null);
                // With one row left, the button shows the disabled icon and keeps the null
                // listener set above, so the last number cannot be deleted.
                if (mPhoneList.size() <= 1) {
                    iDelBtn.setImageDrawable(getResources().getDrawable(R.drawable.delete_phone_disable));
                } else {
                    iDelBtn.setImageDrawable(getResources().getDrawable(R.drawable.delete_phone));
                    iDelBtn.setOnClickListener(iItemClickListener);
                }
            }

            @Override
            public void onBindViewHolder(RecyclerViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // Non-recyclable holders are not reused for other positions, so a row's EditText
                // and its watchers stay with the row they were bound for.
                holder.setIsRecyclable(false);
            }

        };
        mPhoneRecyclerView.setAdapter(mPhoneRecyclerAdapter);
        mPhoneRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mPhoneRecyclerView.setNestedScrollingEnabled(false);
    }

    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        mAddPhoneBtn.setOnClickListener(this);
    }

    /**
     * Loads only the PhoneStr field of the shop detail. The loading dialog shown in initData is
     * dismissed when a response or an error arrives.
     */
    public void getShopPhoneStr() {
        Map<String, String> iUrlMap = new HashMap<String, String>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getShopDetail");
        iUrlMap.put("ShopId", "" + mShopId);
        iUrlMap.put("Field", "PhoneStr");
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLoadingDialog.dismiss();
                try {
                    // error arrives as a string and is parsed. Any non-zero code shows the code
                    // followed by errorname: for example, 2 and "x" give "2x".
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");
                    if (iError != 0) {
                        Toast.makeText(EditShopPhoneActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                    } else {
                        String iPhoneStr = response.getJSONObject("ShopObj").getString("PhoneStr");
                        // Example: "111,222" gives two rows. An empty PhoneStr splits into one
                        // empty string, which gives a single blank row. Trailing empty pieces are
                        // dropped by split.
                        String[] iPhoneArr = iPhoneStr.split(",");
                        for (int i = 0; i < iPhoneArr.length; i++) {
                            mPhoneList.add(iPhoneArr[i]);
                        }
                        //当数据为空时默认添加一个元素
                        if (mPhoneList.size() == 0) {
                            mPhoneList.add("");
                        }
                        // Rows appear only after this call; until then the list was empty and
                        // nothing was drawn.
                        mPhoneRecyclerAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A missing field is only logged. The dialog is already dismissed, so the page
                    // stays usable with whatever rows exist.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(EditShopPhoneActivity.this, error.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * Shows the loading dialog and posts vPhoneStr as PhoneStr through NormalPostRequest. The
     * activity closes only when the server returns error 0; otherwise the page stays open for
     * another try.
     */
    public void updShopPhone(String vPhoneStr) {
        mLoadingDialog.show();
        Map<String, String> iUrlMap = new HashMap<String, String>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "updShopPhone");
        iUrlMap.put("ShopId", "" + mShopId);
        String iUrl = MyComonFunction.getUrl(iUrlMap);

        Map<String, String> iParamsMap = new HashMap<String, String>();
        iParamsMap.put("ShopId", Integer.toString(mShopId));
        iParamsMap.put("PhoneStr", vPhoneStr);

        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(iUrl, MyComonFunction.ToPostMap(iParamsMap), new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                mLoadingDialog.dismiss();
                try {
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");
                    if (iError != 0) {
                        Toast.makeText(EditShopPhoneActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                    } else {
                        EditShopPhoneActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mLoadingDialog.dismiss();
                Toast.makeText(EditShopPhoneActivity.this, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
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
            case R.id.add_phone_btn:
                // Caps the list at ten rows, so an eleventh add is refused with a toast.
                if (mPhoneList.size() >= 10) {
                    Toast.makeText(EditShopPhoneActivity.this, "最多绑定十个号码", Toast.LENGTH_SHORT).show();
                } else {
                    mPhoneList.add("");
                    mPhoneRecyclerAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.shop_phone_save_btn:
                // Joins non-blank rows with commas. For example, rows "111", "", "222" give
                // "111,222,", which becomes "111,222" once the trailing comma is cut.
                String iPhoneStr = "";
                for (int i = 0; i < mPhoneList.size(); i++) {
                    if (!mPhoneList.get(i).equals("")) {
                        iPhoneStr += mPhoneList.get(i) + ",";
                    }
                }
                //去掉末尾的逗号
                if (iPhoneStr.length() > 0) {
                    iPhoneStr = iPhoneStr.substring(0, iPhoneStr.length() - 1);
                }
                // The string stays empty only when every row is blank, and then nothing is sent.
                if (iPhoneStr.equals("")) {
                    Toast.makeText(EditShopPhoneActivity.this, "最少要添加一个号码", Toast.LENGTH_SHORT).show();
                } else {
                    updShopPhone(iPhoneStr);
                }
                break;
        }
    }

    /**
     * Delete handler for one row, holding the position that row was bound with.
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
                    // Rechecks the size so a click can never empty the list, matching the disabled
                    // icon set in bindData.
                    if (mPhoneList.size() > 1) {
                        mPhoneList.remove(mPosition);
                        mPhoneRecyclerAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }

    }

    /**
     * Copies each edit of a row's EditText into mPhoneList at the bound position, so saving reads
     * the list rather than the views. The key chosen by setKey selects which value is written.
     */
    class MyTextWatch implements TextWatcher {

        private int mPosition;
        private EditKey mEditKey;
        private RecyclerViewHolder mHolder;

        public MyTextWatch(int vPosition, RecyclerViewHolder vHolder) {
            mPosition = vPosition;
            mHolder = vHolder;
        }

        public void setKey(EditKey vEditKey) {
            mEditKey = vEditKey;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // mEditKey is null until setKey is called, and a switch on null throws. setKey must
            // therefore run before the watcher is attached, as bindData does.
            switch (mEditKey) {
                case Phone:
                    mPhoneList.set(mPosition, editable.toString());
                    break;
            }
        }
    }

    private enum EditKey {
        Phone,
    }

}
