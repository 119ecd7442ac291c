/*
 * Edits a list of goods attributes, each with a name and a set of labels, that arrives through the
 * launching Intent and goes back to the caller as the activity result. That one list is the shared
 * model. The RecyclerView adapter draws it, per-row text watchers write typed names and pending
 * label text into it, and click listeners append, remove or delete entries in it. An attribute's
 * labels are kept as one string joined by "、", which is split to draw removable label chips in a
 * wrap layout. Save requires every name and label string to be non-empty and all names to be
 * distinct before it returns the list with RESULT_OK.
 */
package com.zendatra.shop.activity;

import am.widget.wraplayout.WrapLayout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatra.shop.R;
import com.zendatra.shop.adapter.BaseRecyclerAdapter;
import com.zendatra.shop.entity.GoodsAttr;
import com.zendatra.shop.holder.RecyclerViewHolder;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoodsAttrActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The working model. initPageData replaces it with the caller's list, and that same object is
     * given to the adapter, edited in place and returned on save.
     */
    private List<GoodsAttr> mGoodsAttrList;
    private BaseRecyclerAdapter mGoodsAttrRecyclerAdapter;
    private RecyclerView mGoodsAttrRecyclerView;

    //控件
    private ImageButton mBackBtn;   //返回
    private Button mAddBtn;         //添加按钮
    private TextView mSaveBtn;      //保存按钮

    //获取的页面数据
    private int mGoodsId;
    private LoadingDialog mLoadingDialog;   //加载提示

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_attr);
        // Order matters: initPageData must set mGoodsAttrList before initView builds the adapter
        // on it, initEvent needs the buttons found in initView, and initData notifies the adapter
        // created in initView.
        initPageData();
        initView();
        initEvent();
        initData();
    }

    /**
     * 初始化页面数据
     */
    private void initPageData() {
        //接收页面参数
        mGoodsAttrList = new ArrayList<>();
        Intent iIntent = getIntent();
        Bundle iBundle = iIntent.getExtras();
        // Falls back to 0 when the caller passes no GoodsId.
        mGoodsId = iBundle.getInt("GoodsId", 0);
        // Replaces the empty list created above, so the caller must supply the list under
        // "GoodsAttrList"; initData calls size() on it straight away.
        mGoodsAttrList = (List<GoodsAttr>)iBundle.getSerializable("GoodsAttrList");
    }

    /**
     * 初始化要请求的数据
     */
    private void initData() {
        // An empty incoming list gets one blank attribute, so the screen always opens with at
        // least one editable row.
        if(mGoodsAttrList.size() == 0) {
            GoodsAttr iGoodsAttr = new GoodsAttr();
            mGoodsAttrList.add(iGoodsAttr);
        }
        mGoodsAttrRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化View
     */
    private void initView() {

        //加载提示
        mLoadingDialog = new LoadingDialog(GoodsAttrActivity.this);

        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mAddBtn = (Button) findViewById(R.id.goods_attr_add_btn);
        mSaveBtn = (TextView)findViewById(R.id.goods_attr_save_btn);

        //规格列表
        mGoodsAttrRecyclerView = (RecyclerView) findViewById(R.id.goods_attr_list);
        // Each row's listeners capture its position at bind time. Every change to the list is
        // therefore followed by notifyDataSetChanged, so rows are bound again with current
        // positions.
        mGoodsAttrRecyclerAdapter = new BaseRecyclerAdapter<GoodsAttr>(GoodsAttrActivity.this, mGoodsAttrList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_goods_attr;
            }

            @Override
            public void bindData(final RecyclerViewHolder holder, final int position, GoodsAttr item) {
                // The row title is 1-based: position 0 shows "属性1".
                holder.setText(R.id.goods_attr_index, "属性" + (position + 1));

                //属性名称
                EditText iNameEdit = holder.getEditText(R.id.goods_attr_name_edit);
                // The text is set before this row's watcher is attached, so filling the field from
                // the model does not immediately write back through it.
                iNameEdit.setText(item.Name);
                MyTextWatch iNameWatch = new MyTextWatch(position, holder);
                iNameWatch.setKey(EditKey.Name);
                iNameEdit.addTextChangedListener(iNameWatch);

                //属性标签
                EditText iLabelEdit = holder.getEditText(R.id.goods_attr_label_edit);
                iLabelEdit.setText(item.EditLabel);
                MyTextWatch iLabelWatch = new MyTextWatch(position, holder);
                iLabelWatch.setKey(EditKey.Label);
                iLabelEdit.addTextChangedListener(iLabelWatch);

                //标签项目
                buildLabelItems(position, holder);

                ItemClickListener iItemClickListener = new ItemClickListener(position, holder);

                //删除
                TextView iDelBtn = holder.getTextView(R.id.goods_attr_del_btn);
                // Any earlier listener is cleared first, so the first row's hidden button keeps no
                // delete action.
                iDelBtn.setOnClickListener(null);
                // The first row never offers delete, so entry 0 cannot be removed from this
                // screen.
                if(position != 0) {
                    iDelBtn.setOnClickListener(iItemClickListener);
                    iDelBtn.setVisibility(View.VISIBLE);
                } else {
                    iDelBtn.setVisibility(View.GONE);
                }

                //添加标签
                ImageButton iAddLabelBtn = holder.getImageButton(R.id.goods_attr_label_add_btn);
                // The icon reflects Pm_CanAdd. The label watcher updates both the flag and the
                // icon as the input changes. The click handler ignores an empty input.
                if(item.Pm_CanAdd) {
                    iAddLabelBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_add));
                } else {
                    iAddLabelBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_disable));
                }
                iAddLabelBtn.setOnClickListener(iItemClickListener);
            }

            @Override
            public void onBindViewHolder(RecyclerViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // With recycling off, each holder stays tied to one position, so the watchers and
                // listeners added in bindData are not reused for another entry's data.
                holder.setIsRecyclable(false);  //不复用列表项
            }
        };
        mGoodsAttrRecyclerView.setAdapter(mGoodsAttrRecyclerAdapter);
        mGoodsAttrRecyclerView.setLayoutManager(new LinearLayoutManager(GoodsAttrActivity.this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mAddBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
    }

    /**
     * 列表项点击监听
     */
    class ItemClickListener implements View.OnClickListener {

        private int mPosition;
        private RecyclerViewHolder mHolder;
        /**
         * Position and holder are fixed when the row is bound; they match the list because every
         * list change rebinds all rows.
         */
        public ItemClickListener(int vPosition, RecyclerViewHolder vHolder) {
            mPosition = vPosition;
            mHolder = vHolder;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.goods_attr_del_btn:
                    // With a single attribute left, delete closes the screen without setting a
                    // result instead of removing the entry.
                    if(mGoodsAttrList.size() == 1) {
                        finish();
                    } else {
                        mGoodsAttrList.remove(mPosition);
                        mGoodsAttrRecyclerAdapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.goods_attr_label_add_btn:
                    // EditLabel is the pending text mirrored by the label watcher; empty input
                    // makes the add button do nothing.
                    String iEditLabel = mGoodsAttrList.get(mPosition).EditLabel;
                    if(!iEditLabel.equals("")) {
                        String iLabelStr = mGoodsAttrList.get(mPosition).Label;
                        if(iLabelStr.equals("")) {
                            iLabelStr = iEditLabel;
                        } else {
                            // Example: Label "红、蓝" with input "绿" gives "红、蓝、绿".
                            iLabelStr = iLabelStr + "、" + iEditLabel;
                        }

                        //判断属性标签是否相同
                        String[] iLabelArr = iLabelStr.split("、");
                        // A single label cannot repeat, so the check runs only for two or more.
                        if(iLabelArr.length > 1) {
                            if(MyComonFunction.cheakIsRepeat(iLabelArr)) {
                                Toast.makeText(GoodsAttrActivity.this, "属性标签不能相同", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // The input is emptied, the joined string is stored, and the chips are
                        // redrawn from it.
                        mHolder.setText(R.id.goods_attr_label_edit, "");
                        mGoodsAttrList.get(mPosition).Label = iLabelStr;
                        buildLabelItems(mPosition, mHolder);
                    }
                    break;
            }
        }
    }

    /**
     * 构建标签项目
     */
    private View addLabelItem(final String vLabel, final int vPosition, final RecyclerViewHolder vHolder) {
        // Inflated without a parent; buildLabelItems adds it to the row's wrap layout.
        final View iView = LayoutInflater.from(GoodsAttrActivity.this).inflate(R.layout.ui_label_item, null);
        ImageButton iDelBtn = (ImageButton) iView.findViewById(R.id.del_label_item_btn);
        final TextView ilabelText = (TextView)iView.findViewById(R.id.label_text);
        ilabelText.setText( vLabel);
        iDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Label is rebuilt from every entry whose text differs from this chip's. Example:
                // "红、蓝、绿" with chip "蓝" gives "红、绿", and removing the only label gives "".
                String iLabelText = ilabelText.getText().toString();
                GoodsAttr iGoodsAttr = mGoodsAttrList.get(vPosition);
                String[] iLabelArr = iGoodsAttr.Label.split("、");
                String iNewLabel = "";
                for (int i = 0; i < iLabelArr.length; i++) {
                    String iLabel = iLabelArr[i];
                    if(!iLabel.equals(iLabelText)) {
                        if(iNewLabel.equals("")) {
                            iNewLabel += iLabel;
                        } else {
                            iNewLabel += "、" + iLabel;
                        }
                    }
                }
                mGoodsAttrList.get(vPosition).Label = iNewLabel;
                // The chip is hidden rather than removed; the next buildLabelItems call clears it
                // along with the rest.
                iView.setVisibility(View.GONE);
            }
        });
        return iView;
    }

    /**
     * 构建标签项目
     */
    public void buildLabelItems(final int vPosition, final RecyclerViewHolder vHolder) {

        WrapLayout iLabelWrapLayout = (WrapLayout) vHolder.getView(R.id.goods_attr_wraplayout);
        // Clears the chips of an earlier build so labels are not drawn twice after an add.
        iLabelWrapLayout.removeAllViews();
        String[] iLabelArr = mGoodsAttrList.get(vPosition).Label.split("、");
        iLabelWrapLayout.removeAllViews();
        for (int i = 0; i < iLabelArr.length; i++) {
            String iLabelStr = iLabelArr[i];
            // "".split("、") yields one empty piece; skipping it means an empty Label draws no
            // chips.
            if(iLabelStr.equals("")) {
                continue;
            }
            iLabelWrapLayout.addView(addLabelItem(iLabelStr, vPosition, vHolder));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.goods_attr_add_btn:
                GoodsAttr iGoodsAttr = new GoodsAttr();
                mGoodsAttrList.add(iGoodsAttr);
                mGoodsAttrRecyclerAdapter.notifyDataSetChanged();
                // The new blank entry is at the end, so its index is the item count minus one.
                mGoodsAttrRecyclerView.smoothScrollToPosition(mGoodsAttrRecyclerAdapter.getItemCount() - 1);
                break;
            case R.id.goods_attr_save_btn:
                // Any attribute with an empty name or an empty Label string stops the save with a
                // toast. Text left in a label field without pressing add does not count as a
                // label.
                List<String> iNameList = new ArrayList<>();
                for (GoodsAttr iCheckedGoodsAttr : mGoodsAttrList) {
                    if(iCheckedGoodsAttr.Name.equals("")) {
                        Toast.makeText(this, "不能有空字段，请认真检查", Toast.LENGTH_SHORT).show();
                        return;
                    } else if(iCheckedGoodsAttr.Label.equals("")) {
                        Toast.makeText(this, "不能有空字段，请认真检查", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    iNameList.add(iCheckedGoodsAttr.Name);
                }

                String[] iNameArr = new String[iNameList.size()];
                iNameList.toArray(iNameArr);
                // One name cannot repeat, so the duplicate check runs only for two or more.
                if(iNameList.size() > 1) {
                    if(MyComonFunction.cheakIsRepeat(iNameArr)) {
                        Toast.makeText(this, "属性名称不能相同，请认真检查", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                Intent iIntent = new Intent();
                // The list came out of getSerializable, so the cast to Serializable holds.
                iIntent.putExtra("GoodsAttrList", (Serializable)mGoodsAttrList);
                setResult(RESULT_OK, iIntent);
                finish();
                break;
        }
    }

    /**
     * Copies one EditText of one row into the model after each edit. setKey must be called before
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
            switch (mEditKey) {
                case Name:
                    mGoodsAttrList.get(mPosition).Name = editable.toString();
                    break;
                case Label:
                    ImageButton iAddLabelBtn = mHolder.getImageButton(R.id.goods_attr_label_add_btn);
                    iAddLabelBtn.setBackground(null);
                    // EditLabel holds the pending label text. Pm_CanAdd and the add icon follow
                    // whether it is empty, and non-empty text attaches the add listener again.
                    mGoodsAttrList.get(mPosition).EditLabel = editable.toString();
                    if(editable.toString().equals("")) {
                        mGoodsAttrList.get(mPosition).Pm_CanAdd = false;
                        iAddLabelBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_disable));
                    } else {
                        mGoodsAttrList.get(mPosition).Pm_CanAdd = true;
                        iAddLabelBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_add));
                        ItemClickListener iItemClickListener = new ItemClickListener(mPosition,mHolder);
                        iAddLabelBtn.setOnClickListener(iItemClickListener);
                    }
                    break;
            }
        }
    }

    /**
     * Chooses which field a MyTextWatch writes: Name sets the attribute name, Label sets the
     * pending label text and the add-button state.
     */
    private enum  EditKey {
        Name,
        Label
    }
}
