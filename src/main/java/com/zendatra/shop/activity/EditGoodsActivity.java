/*
 * Drives one screen for creating or editing a shop's goods: a GoodsId of 0 from the launching
 * intent starts a blank form, any other id loads the goods from the server first. All edits gather
 * in the single mGoods model, which the format and attribute adapters also read their lists from;
 * child screens for formats, attributes and sell time return their results through
 * onActivityResult, and the image comes from a pick-or-shoot, then crop, then bitmap chain. Saving
 * validates the form, turns formats and attributes into tuple strings, posts them with saveGoods,
 * and only after the server returns a goods id uploads the cropped image with uploadPic.
 */
package com.zendatra.shop.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.zendatra.shop.R;
import com.zendatra.shop.adapter.BaseRecyclerAdapter;
import com.zendatra.shop.entity.Goods;
import com.zendatra.shop.entity.GoodsAttr;
import com.zendatra.shop.entity.GoodsCategory;
import com.zendatra.shop.entity.GoodsFormat;
import com.zendatra.shop.holder.RecyclerViewHolder;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;
import com.zendatra.shop.plugin.NormalPostRequest;
import com.zendatra.shop.plugin.ResponseListener;
import com.zendatra.shop.window.SelectGoodsCategoryWindow;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditGoodsActivity extends AppCompatActivity implements View.OnClickListener {

    //标签
    protected static final int CHOOSE_PICTURE = 0;
    /**
     * With CHOOSE_PICTURE above, these two values serve both as the item indexes of the picture
     * dialog's list (0 is the album item, 1 the camera item) and as the request codes that
     * onActivityResult switches on, so the dialog's item order must match them.
     */
    protected static final int TAKE_PICTURE = 1;

    /**
     * These request codes must stay distinct from 0, 1 and the crop library's request code,
     * because onActivityResult tells every returning screen apart only by this number.
     */
    protected static final int EDIT_GOODS_FORMAT = 2; // 编辑规格
    protected static final int EDIT_GOODS_ATTR = 3; // 编辑属性
    protected static final int EDIT_GOODS_SELL_TIME = 4; // 销售时间

    /**
     * Set just before the camera is launched and read again when the camera result returns, since
     * the camera writes to this file instead of putting the image into the result intent.
     */
    protected static Uri mTempUri;

    private ImageButton mBackBtn; // 返回按钮
    private LinearLayout mLayoutBox;

    private LoadingDialog mLoadingDialog;

    private EditText mNameEdit; // 商品名称
    private TextView mCategoryTip; // 商品分类
    private RelativeLayout mSelectCategoryBtn; // 选择分类按钮
    private ImageView mAddImageBtn; // 添加图片按钮
    private EditText mPriceEdit; // 原价
    private Switch mStockSwitch; // 不限库存
    private EditText mStockCountEdit; // 库存数量
    private EditText mLunchBoxCountEdit; // 餐盒数量
    private EditText mLunchBoxPriceEdit; // 餐盒价格
    private Button mTaoCanBtn; // 套餐按钮（特色）
    private RelativeLayout mGoodsTeSeLayout; // 特色布局
    private Button mZhaoPaiBtn; // 招牌按钮
    private EditText mTcUserCountEdit;  // 用餐人数
    private Switch mSaleSwitch; // 打折销售
    private EditText mDiscountEdit; // 折扣

    private EditText mDescribeEdit; // 介绍
    private EditText mUnitEdit; // 单位
    private EditText mMinBuyCountEdit; // 起购份数
    private RelativeLayout mGoodsSellTimeBtn; // 销售时间按钮
    private TextView mGoodsSellTimeTip; // 内容

    /**
     * Both adapters are built on the list objects inside mGoods, so code elsewhere changes those
     * lists in place and then refreshes the adapter rather than handing it a new list.
     */
    private BaseRecyclerAdapter mGoodsAttrRecyclerAdapter;
    private BaseRecyclerAdapter mGoodsFormatRecyclerAdapter;
    private RecyclerView mGoodsFormatRecyclerView;
    private RecyclerView mGoodsAttrRecyclerView;
    private LinearLayout mGoodsFormatOneLayout; // 一种格式
    private LinearLayout mGoodsFormatMoreLayout; // 多种格式
    private LinearLayout mGoodsAttrOneLayout; // 默认属性
    private LinearLayout mGoodsAttrMoreLayout; // 多个属性
    private LinearLayout mEditAttrBtn2; // 编辑属性
    private LinearLayout mEditFormatBtn; // 编辑格式
    private LinearLayout mAddGoodsFormatBtn; // 添加规格按钮
    private LinearLayout mAddGoodsAttrBtn; // 添加属性按钮
    private LinearLayout mGoodsDiscountLayout; // 折扣布局

    private Button mCancelBtn; // 取消按钮
    private Button mSaveBtn; // 保存按钮


    /**
     * Category picker dialog; its listener in initEvent writes the chosen category back into
     * mGoods.
     */
    private SelectGoodsCategoryWindow mSelectGoodsCategoryWindow;

    /**
     * The one model for the whole screen: filled from the intent, then from the server or the
     * child screens, and read back when saving.
     */
    private Goods mGoods = null;
    /**
     * Read from stored "seller" data in initPageData and sent as ShopId with every save.
     */
    private int mShopId = 0;

    private RelativeLayout mGoodsStockLayout; // 库存布局（不限库存）

    private String mGoodsFormatStr = "";
    private String mGoodsAttrStr = "";

    /**
     * Set once a cropped image has been loaded; a new goods (GoodsId 0) cannot be saved until it
     * is true, and after a successful save it decides whether uploadPic runs or the screen closes
     * at once.
     */
    private boolean mHadUploadImage = false; // 是否已上传图片

    /**
     * The init steps run in this order because initEvent needs the views found by initView, and
     * initData may fill views straight away for new goods.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_goods);
        initPageData();
        initView();
        initEvent();
        initData();
    }

    /**
     * A GoodsId of 0, the default when the extra is absent, marks a new goods; any other value
     * makes initData fetch that goods. The category passed in becomes the preselected category.
     */
    private void initPageData() {
        mGoods = new Goods();
        mShopId = (int) MyComonFunction.readObject(this, "seller", "ShopId");
        Intent iIntent = getIntent();
        Bundle iBundle = iIntent.getExtras();
        mGoods.GoodsCategoryObj = (GoodsCategory) iBundle.getSerializable("GoodsCategoryObj");
        mGoods.GoodsId = iBundle.getInt("GoodsId", 0);
        mGoods.ShopId = (int) MyComonFunction.readObject(this, "seller", "ShopId");
    }

    /**
     * Besides finding the views, this builds the two list adapters; their item rows install an
     * ItemClickListener bound to the row position so the delete buttons can remove the right
     * entry.
     */
    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mLayoutBox = (LinearLayout) findViewById(R.id.layout_box);
        mNameEdit = (EditText) findViewById(R.id.goods_name_text);
        mCategoryTip = (TextView) findViewById(R.id.goods_category_tip);
        mSelectCategoryBtn = (RelativeLayout) findViewById(R.id.goods_select_category_btn);
        mAddImageBtn = (ImageView) findViewById(R.id.goods_add_img_btn);
        mPriceEdit = (EditText) findViewById(R.id.goods_price_text);
        mStockSwitch = (Switch) findViewById(R.id.goods_stock_switch);
        mSaleSwitch = (Switch) findViewById(R.id.goods_sale_switch);
        mStockCountEdit = (EditText) findViewById(R.id.goods_stock_count_edit);
        mLunchBoxCountEdit = (EditText) findViewById(R.id.goods_lunch_box_count_edit);
        mLunchBoxPriceEdit = (EditText) findViewById(R.id.goods_lunch_box_price_edit);
        mAddGoodsFormatBtn = (LinearLayout) findViewById(R.id.add_goods_format_btn);
        mAddGoodsAttrBtn = (LinearLayout) findViewById(R.id.edit_goods_attr_btn);
        mTaoCanBtn = (Button) findViewById(R.id.goods_tao_btn);
        mZhaoPaiBtn = (Button) findViewById(R.id.goods_zhao_pai_btn);
        mTcUserCountEdit = (EditText) findViewById(R.id.goods_tc_user_count);
        mGoodsSellTimeBtn = (RelativeLayout) findViewById(R.id.goods_sell_time_btn);
        mGoodsSellTimeTip = (TextView) findViewById(R.id.goods_sell_time_tip);
        mUnitEdit = (EditText) findViewById(R.id.goods_unit_edit);
        mMinBuyCountEdit = (EditText) findViewById(R.id.goods_min_buy_count);
        mCancelBtn = (Button) findViewById(R.id.edit_goods_cancel_btn);
        mSaveBtn = (Button) findViewById(R.id.edit_goods_save_btn);
        mDiscountEdit = (EditText) findViewById(R.id.goods_discount_edit);
        mSelectGoodsCategoryWindow = new SelectGoodsCategoryWindow();
        mGoodsDiscountLayout = (LinearLayout) findViewById(R.id.goods_discount_layout);

        mGoodsFormatOneLayout = (LinearLayout) findViewById(R.id.goods_format_one_layout);
        mGoodsFormatMoreLayout = (LinearLayout) findViewById(R.id.goods_format_more_layout);
        mGoodsAttrOneLayout = (LinearLayout) findViewById(R.id.edit_goods_attr_btn);
        mGoodsAttrMoreLayout = (LinearLayout) findViewById(R.id.goods_attr_more_layout);
        mGoodsStockLayout = (RelativeLayout) findViewById(R.id.goods_stock_count_layout);
        mGoodsTeSeLayout = (RelativeLayout) findViewById(R.id.goods_tese_layout);
        mDescribeEdit = (EditText) findViewById(R.id.goods_describe_edit);
        mEditAttrBtn2 = (LinearLayout) findViewById(R.id.edit_goods_attr_btn_2);

        // ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓ 适配器配置 ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓

        // ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓ 规格列表 ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓

        mGoodsFormatRecyclerView = (RecyclerView) findViewById(R.id.goods_format_list);
        // Shows the goods' formats when there are two or more; with one or none the single-format
        // fields are used instead, see initGoodsFormat.
        mGoodsFormatRecyclerAdapter = new BaseRecyclerAdapter<GoodsFormat>(this, mGoods.GoodsFormatList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_edit_goods_format;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, final int position, GoodsFormat item) {
                holder.setText(R.id.goods_format_index, "规格" + (position + 1));
                holder.setText(R.id.goods_format_name, "规格名称：" + item.Name);
                holder.setText(R.id.goods_format_price, "价格：" + item.Price);
                // Pm_Stock 1 means unlimited stock, so the count is not shown; any other value
                // shows StockCount, for example "库存：30".
                if (item.Pm_Stock == 1) {
                    holder.setText(R.id.goods_format_stock, "库存：无限");
                } else {
                    holder.setText(R.id.goods_format_stock, "库存：" + item.StockCount);
                }
                holder.setText(R.id.goods_format_lunch_box_count, "餐盒数量：" + item.LunchBoxCount);
                holder.setText(R.id.goods_format_lunch_box_price, "餐盒价格：" + item.LunchBoxPrice);
                TextView iDelBtn = holder.getTextView(R.id.goods_format_del_btn);

                // A new listener is made on each bind so the position it holds matches the row
                // just bound.
                ItemClickListener iItemClickListener = new ItemClickListener(position);
                iDelBtn.setOnClickListener(iItemClickListener);

            }
        };

        mGoodsFormatRecyclerView.setAdapter(mGoodsFormatRecyclerAdapter);
        mGoodsFormatRecyclerView.setLayoutManager(new LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false));
        // Turning nested scrolling off keeps the list from handling scroll gestures as a nested
        // scrolling child.
        mGoodsFormatRecyclerView.setNestedScrollingEnabled(false);

        // ↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑ 规格列表 ↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑

        // ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓ 属性列表 ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓

        mGoodsAttrRecyclerView = (RecyclerView) findViewById(R.id.goods_attr_list);
        // Shows the attribute rows only when at least one attribute exists, see initGoodsAttr.
        mGoodsAttrRecyclerAdapter = new BaseRecyclerAdapter<GoodsAttr>(this, mGoods.GoodsAttrList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_edit_goods_attr;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, final int position, GoodsAttr item) {
                holder.setText(R.id.goods_attr_index, "属性" + (position + 1));
                holder.setText(R.id.goods_attr_name, "属性名称：" + item.Name);
                holder.setText(R.id.goods_attr_label, "属性标签：" + item.Label);
                TextView iDelBtn = holder.getTextView(R.id.goods_attr_del_btn);

                // Same per-bind listener as the format rows; the view id of the clicked button
                // decides which list the delete applies to.
                ItemClickListener iItemClickListener = new ItemClickListener(position);
                iDelBtn.setOnClickListener(iItemClickListener);
            }
        };

        mGoodsAttrRecyclerView.setAdapter(mGoodsAttrRecyclerAdapter);
        mGoodsAttrRecyclerView.setLayoutManager(new LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false));
        mGoodsAttrRecyclerView.setNestedScrollingEnabled(false);

        // ↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑ 属性列表 ↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑

        // ↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑ 适配器配置 ↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑

        mEditFormatBtn = (LinearLayout) findViewById(R.id.edit_goods_format_btn);

    }

    /**
     * For an existing goods the form is shown only once getGoodsDetail's response arrives, which
     * then calls initGoods; a new goods shows the form and fills it from the blank model at once.
     */
    private void initData() {
        if (mGoods.GoodsId != 0) {
            mLoadingDialog.show();
            getGoodsDetail();
        } else {
            mLayoutBox.setVisibility(View.VISIBLE);
            initGoods();
        }
    }

    /**
     * All plain buttons route to this activity's onClick, which tells them apart by view id.
     */
    private void initEvent() {

        mBackBtn.setOnClickListener(this);
        mSelectCategoryBtn.setOnClickListener(this);
        mAddImageBtn.setOnClickListener(this);
        mAddImageBtn.setOnClickListener(this);
        mAddGoodsFormatBtn.setOnClickListener(this);
        mAddGoodsAttrBtn.setOnClickListener(this);
        mTaoCanBtn.setOnClickListener(this);
        mZhaoPaiBtn.setOnClickListener(this);
        mGoodsSellTimeBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        mEditFormatBtn.setOnClickListener(this);
        mEditAttrBtn2.setOnClickListener(this);

        // 商品分类选择窗口事件
        mSelectGoodsCategoryWindow.setOnItemClickListener(new SelectGoodsCategoryWindow.onItemClickListener() {
            @Override
            public void clickItem(int result, Object obj) {
                // A result of 0 is the only case handled: the picked object is stored as the
                // goods' category and its name shown; any other result leaves the category
                // unchanged.
                if (result == 0) {
                    mGoods.GoodsCategoryObj = (GoodsCategory) obj;
                    mCategoryTip.setText(mGoods.GoodsCategoryObj.Name);
                }
            }
        });

        // 无限库存
        mStockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // When unlimited stock is on, the stock count row is hidden, and it is shown again
                // when turned off; initGoodsFormat also sets the same visibility directly.
                if (b) {
                    mGoodsStockLayout.setVisibility(View.GONE);
                } else {
                    mGoodsStockLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // 打折销售
        mSaleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mGoodsDiscountLayout.setVisibility(View.VISIBLE);
                } else {
                    mGoodsDiscountLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Chooses between the single-format fields and the format list. With zero or one format the
     * first format is copied into the price, stock and lunch box fields; with more the list layout
     * is shown and the adapter refreshed.
     */
    private void initGoodsFormat() {

        if (mGoods.GoodsFormatList.size() <= 1) {
            mGoodsFormatOneLayout.setVisibility(View.VISIBLE);
            mGoodsFormatMoreLayout.setVisibility(View.GONE);
            // A blank format is added so get(0) below always has an entry; the fields then show
            // that format's default values.
            if (mGoods.GoodsFormatList.size() == 0) {
                mGoods.GoodsFormatList.add(new GoodsFormat());
            }
            GoodsFormat iGoodsFormat = mGoods.GoodsFormatList.get(0);
            mPriceEdit.setText(iGoodsFormat.Price + "");
            // The stock count is filled in both branches so it is already there if the user later
            // turns unlimited stock off.
            if (iGoodsFormat.Pm_Stock == 1) {
                mStockSwitch.setChecked(true);
                mStockCountEdit.setText(iGoodsFormat.StockCount + "");
                mGoodsStockLayout.setVisibility(View.GONE);
            } else {
                mStockSwitch.setChecked(false);
                mStockCountEdit.setText(iGoodsFormat.StockCount + "");
                mGoodsStockLayout.setVisibility(View.VISIBLE);
            }
            mLunchBoxCountEdit.setText(iGoodsFormat.LunchBoxCount + "");
            mLunchBoxPriceEdit.setText(iGoodsFormat.LunchBoxPrice + "");

        } else {
            // For example three formats after a return from the format screen: the fields are
            // hidden and the three rows appear in the list.
            mGoodsFormatOneLayout.setVisibility(View.GONE);
            mGoodsFormatMoreLayout.setVisibility(View.VISIBLE);
            mGoodsFormatRecyclerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * No attributes shows the add-attribute view, which is the same view found as
     * mAddGoodsAttrBtn; any attributes show the list instead.
     */
    private void initGoodsAttr() {
        if (mGoods.GoodsAttrList.size() == 0) {
            mGoodsAttrOneLayout.setVisibility(View.VISIBLE);
            mGoodsAttrMoreLayout.setVisibility(View.GONE);
        } else {
            mGoodsAttrOneLayout.setVisibility(View.GONE);
            mGoodsAttrMoreLayout.setVisibility(View.VISIBLE);
            mGoodsAttrRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies mGoods into every field; called for new goods from initData and for existing goods
     * after getGoodsDetail has filled the model.
     */
    private void initGoods() {
        mNameEdit.setText(mGoods.Name);
        if (mGoods.GoodsCategoryObj != null) {
            mCategoryTip.setText(mGoods.GoodsCategoryObj.Name);
        }

        // A freshly cropped bitmap takes priority over the server image path, so the user's new
        // pick stays on screen.
        if (mGoods.MainImageData != null) {
            mAddImageBtn.setImageDrawable(null);
            mAddImageBtn.setImageBitmap(mGoods.MainImageData);
        } else {
            // The stored image path is appended to the server's base address and loaded
            // asynchronously into the same image view.
            if (!mGoods.MainImage.equals("")) {
                Glide.with(this)
                        .load("http://www.shop.example/app/" + mGoods.MainImage)
                        .crossFade()
                        .into(mAddImageBtn);
            }
        }

        // Formats and attributes decide their own layouts from the list sizes.
        initGoodsFormat();
        initGoodsAttr();

        // A value of 1 shows the highlighted style; any other value shows the plain style. onClick
        // toggles the same two styles.
        if (mGoods.Pm_ZhaoPai == 1) {
            mZhaoPaiBtn.setBackground(getResources().getDrawable(R.drawable.button_bg_2));
            mZhaoPaiBtn.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            mZhaoPaiBtn.setBackground(getResources().getDrawable(R.drawable.button_bg_3));
            mZhaoPaiBtn.setTextColor(getResources().getColor(R.color.colorText));
        }

        if (mGoods.Pm_TaoCan == 1) {
            mTaoCanBtn.setBackground(getResources().getDrawable(R.drawable.button_bg_2));
            mTaoCanBtn.setTextColor(getResources().getColor(R.color.colorWhite));
            mGoodsTeSeLayout.setVisibility(View.VISIBLE);
        } else {
            mTaoCanBtn.setBackground(getResources().getDrawable(R.drawable.button_bg_3));
            mTaoCanBtn.setTextColor(getResources().getColor(R.color.colorText));
            mGoodsTeSeLayout.setVisibility(View.GONE);
        }

        // Here 0 shows unlimited time and any other value custom time; onActivityResult instead
        // shows custom time only for 1.
        if (mGoods.Pm_SellTime == 0) {
            mGoodsSellTimeTip.setText("时间不限");
        } else {
            mGoodsSellTimeTip.setText("自定义时间");
        }
        mUnitEdit.setText(mGoods.Unit);
        mTcUserCountEdit.setText(mGoods.TcUserCount + "");
        mMinBuyCountEdit.setText(mGoods.MinBuyCount + "");
        mDescribeEdit.setText(mGoods.Describe);

        // The sale switch is only turned on here, which through its listener also shows the
        // discount row; a value other than 1 leaves the switch as it is.
        if (mGoods.Pm_Sale == 1) {
            mSaleSwitch.setChecked(true);
            mDiscountEdit.setText(mGoods.Discount + "");
        }

    }

    /**
     * Offers album or camera; either choice starts another screen for a result, and
     * onActivityResult sends the returned image on to cropping.
     */
    protected void showChoosePicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("设置头像");
        // The position of each entry becomes the which value below, so this order must match
        // CHOOSE_PICTURE and TAKE_PICTURE.
        String[] items = {"选择本地照片", "拍照"};
        builder.setNegativeButton("取消", null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case CHOOSE_PICTURE: // 选择本地照片
                        Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        openAlbumIntent.setType("image/*");
                        //用startActivityForResult方法，待会儿重写onActivityResult()方法，拿到图片做裁剪操作
                        startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
                        break;
                    case TAKE_PICTURE: // 拍照
                        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The photo is written to a fixed file on external storage, and that path
                        // is kept in mTempUri for the camera result.
                        mTempUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
                        // 将拍照结果保存至mTempUri中
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTempUri);
                        startActivityForResult(openCameraIntent, TAKE_PICTURE);
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Handles each returning screen. Picture results go to cropping, the crop result sets the
     * image, and the format, attribute and sell-time screens return their edited data, which is
     * copied into mGoods.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 裁剪失败的结果也要处理，以便提示错误
        if (resultCode == RESULT_OK || requestCode == UCrop.REQUEST_CROP) {
            // Only a crop result can get here without RESULT_OK; every other case runs only for a
            // successful result, which is why their data is read without checks.
            switch (requestCode) {
                case CHOOSE_PICTURE: // 打开相册返回
                    // Album and camera results are cropped to the same cache file at a 4:3 ratio,
                    // and the crop screen then returns with the crop request code.
                    Uri iAlbumCropUri = Uri.fromFile(new File(getCacheDir(), "cropped.jpeg"));
                    UCrop.of(data.getData(), iAlbumCropUri)
                            .withAspectRatio(4, 3)
                            .start(this); // 为了方便拿到裁剪后的图片，重写onActivityResult()方法
                    break;
                case TAKE_PICTURE: // 打开相机返回
                    Uri iCameraCropUri = Uri.fromFile(new File(getCacheDir(), "cropped.jpeg"));
                    UCrop.of(mTempUri, iCameraCropUri) //原图uri是mTempUri
                            .withAspectRatio(4, 3)
                            .start(this);
                    break;
                case UCrop.REQUEST_CROP: // 裁剪后的图片返回
                    // A cancelled crop matches neither branch, so the current image stays.
                    if (resultCode == RESULT_OK) {
                        setImageToView(data);
                    } else if (resultCode == UCrop.RESULT_ERROR) {
                        final Throwable cropError = UCrop.getError(data);
                        Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case EDIT_GOODS_FORMAT:
                    // The child screen sends back a whole new list; an empty list leaves no
                    // formats, and initGoodsFormat then adds one blank entry.
                    List<GoodsFormat> iGoodsFormatList = (List<GoodsFormat>) data.getSerializableExtra("GoodsFormatList");
                    // Refilled in place so mGoods keeps the same list object that initView handed
                    // to the format adapter.
                    mGoods.GoodsFormatList.clear();
                    for (GoodsFormat iGoodsFormat : iGoodsFormatList) {
                        mGoods.GoodsFormatList.add(iGoodsFormat);
                    }
                    initGoodsFormat();
                    break;
                case EDIT_GOODS_ATTR:
                    List<GoodsAttr> iGoodsAttrList = (List<GoodsAttr>) data.getSerializableExtra("GoodsAttrList");
                    mGoods.GoodsAttrList.clear();
                    for (GoodsAttr iGoodsAttr : iGoodsAttrList) {
                        mGoods.GoodsAttrList.add(iGoodsAttr);
                    }
                    initGoodsAttr();
                    break;
                case EDIT_GOODS_SELL_TIME:
                    // Missing extras give 0 here, which shows unlimited time.
                    mGoods.Pm_SellTime = data.getIntExtra("Pm_SellTime", 0);
                    if (mGoods.Pm_SellTime == 1) {
                        mGoodsSellTimeTip.setText("自定义时间");
                    } else {
                        mGoodsSellTimeTip.setText("时间不限");
                    }
                    // The week and time strings are stored untouched and later sent as is by
                    // saveGoods.
                    mGoods.SellWeekStr = data.getStringExtra("SellWeekStr");
                    mGoods.SellTimeStr = data.getStringExtra("SellTimeStr");

                    break;
            }
        }
    }

    /**
     * Reads the cropped file back as a bitmap and keeps it in MainImageData, where uploadPic takes
     * it after a successful save.
     */
    protected void setImageToView(Intent data) {
        // The old image is cleared first, so if the bitmap cannot be read the view stays empty.
        mAddImageBtn.setImageBitmap(null);
        final Uri resultUri = UCrop.getOutput(data);
        Bitmap bitmap;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
            mGoods.MainImageData = bitmap;
            mAddImageBtn.setImageBitmap(bitmap);
        } catch (IOException e) {

            e.printStackTrace();
        }
        // This flag is what allows a new goods to be saved and what makes the save response go on
        // to the upload.
        mHadUploadImage = true;
    }

    /**
     * Fetches one goods by id and copies its fields, category, formats and attributes into mGoods,
     * then fills the form through initGoods.
     */
    public void getGoodsDetail() {
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getGoodsDetail");
        iUrlMap.put("GoodsId", "" + mGoods.GoodsId);
        // The route and action travel as URL parameters built by getUrl; this request sends no
        // body.
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        mLayoutBox.setVisibility(View.VISIBLE);
                        try {
                            // The server sends the error code as a string, so it is parsed; a
                            // nonzero code shows the code followed by its name, for example "3"
                            // plus the message text.
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(EditGoodsActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                            } else {
                                JSONObject iGoodsObj = response.getJSONObject("GoodsObj");
                                mGoods.Name = iGoodsObj.getString("Name");
                                mGoods.MainImage = iGoodsObj.getString("MainImage");

                                mGoods.Pm_ZhaoPai = iGoodsObj.getInt("Pm_ZhaoPai");
                                mGoods.Pm_TaoCan = iGoodsObj.getInt("Pm_TaoCan");
                                mGoods.TcUserCount = iGoodsObj.getInt("TcUserCount");
                                mGoods.Unit = iGoodsObj.getString("Unit");
                                mGoods.MinBuyCount = iGoodsObj.getInt("MinBuyCount");
                                mGoods.Describe = iGoodsObj.getString("Describe");
                                mGoods.Pm_SellTime = iGoodsObj.getInt("Pm_SellTime");
                                mGoods.SellWeekStr = iGoodsObj.getString("SellWeekStr");
                                mGoods.SellTimeStr = iGoodsObj.getString("SellTimeStr");
                                mGoods.Pm_Sale = iGoodsObj.getInt("Pm_Sale");
                                mGoods.Discount = iGoodsObj.getDouble("Discount");

                                JSONObject iGoodsCategoryObj = response.getJSONObject("GoodsCategoryObj");
                                // A category passed in by the intent is reused and overwritten;
                                // without one a new object is made, so the category is never null
                                // after a successful load.
                                if (mGoods.GoodsCategoryObj == null) {
                                    mGoods.GoodsCategoryObj = new GoodsCategory();
                                }
                                mGoods.GoodsCategoryObj.GoodsCategoryId = iGoodsCategoryObj.getInt("GoodsCategoryId");
                                mGoods.GoodsCategoryObj.Name = iGoodsCategoryObj.getString("Name");
                                mGoods.GoodsCategoryId = mGoods.GoodsCategoryObj.GoodsCategoryId;

                                // Each returned format is appended to the list that the format
                                // adapter already holds.
                                JSONArray iGoodsFormatList = response.getJSONArray("GoodsFormatList");
                                for (int i = 0; i < iGoodsFormatList.length(); i++) {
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
                                    mGoods.GoodsFormatList.add(iGoodsFormat);
                                }

                                JSONArray iGoodsAttrList = response.getJSONArray("GoodsAttrList");
                                for (int i = 0; i < iGoodsAttrList.length(); i++) {
                                    JSONObject iGoodsAttrObj = (JSONObject) iGoodsAttrList.get(i);
                                    GoodsAttr iGoodsAttr = new GoodsAttr();
                                    iGoodsAttr.GoodsAttrId = iGoodsAttrObj.getInt("GoodsAttrId");
                                    iGoodsAttr.GoodsId = iGoodsAttrObj.getInt("GoodsId");
                                    iGoodsAttr.Name = iGoodsAttrObj.getString("Name");
                                    iGoodsAttr.Label = iGoodsAttrObj.getString("Label");
                                    mGoods.GoodsAttrList.add(iGoodsAttr);
                                }

                                // Runs only after all fields and lists are set, because initGoods
                                // picks the layouts from the list sizes.
                                initGoods();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the loading dialog closes but the form stays hidden, since
                // only the success handler shows it.
                mLoadingDialog.dismiss();
                Toast.makeText(EditGoodsActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * Posts the form values as one save request. On success the server's GoodsId is used for the
     * image upload, which matters for new goods whose local id is still 0; without a new image the
     * screen closes.
     */
    private void saveGoods(final int vGoodsId,
                           final String vName,
                           final int vGoodsCategoryId,
                           final String vDescribe,
                           final String vUnit,
                           final int vMinBuyCount,
                           final int vPm_ZhaoPai,
                           final int vPm_TaoCan,
                           final int vTcUserCount,
                           final String vGoodsFormatStr,
                           final String vGoodsAttrStr,
                           final double vPrice,
                           final int vPm_SellTime,
                           final String vSellWeekStr,
                           final String vSellTimeStr,
                           final int vPm_Sale,
                           final double vDiscount) {
        // The route goes in the URL, the goods fields go in the posted body.
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "saveGoods");

        Map<String, String> iParamsMap = new HashMap<>();
        iParamsMap.put("GoodsId", Integer.toString(vGoodsId));
        iParamsMap.put("ShopId", Integer.toString(mShopId));
        iParamsMap.put("Name", vName);
        iParamsMap.put("GoodsCategoryId", Integer.toString(vGoodsCategoryId));
        iParamsMap.put("Describe", vDescribe);
        iParamsMap.put("Unit", vUnit);
        iParamsMap.put("MinBuyCount", Integer.toString(vMinBuyCount));
        iParamsMap.put("Pm_ZhaoPai", Integer.toString(vPm_ZhaoPai));
        iParamsMap.put("Pm_TaoCan", Integer.toString(vPm_TaoCan));
        iParamsMap.put("TcUserCount", Integer.toString(vTcUserCount));
        iParamsMap.put("GoodsFormatStr", vGoodsFormatStr);
        iParamsMap.put("GoodsAttrStr", vGoodsAttrStr);
        iParamsMap.put("Price", Double.toString(vPrice));
        iParamsMap.put("Pm_SellTime", Integer.toString(vPm_SellTime));
        iParamsMap.put("SellWeekStr", vSellWeekStr);
        iParamsMap.put("SellTimeStr", vSellTimeStr);
        // Numbers are sent as text; for example Pm_Sale 1 and Discount 8.5 become "1" and "8.5".
        iParamsMap.put("Pm_Sale", vPm_Sale + "");
        iParamsMap.put("Discount", vDiscount + "");

        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("SHOP-LOG", iGetListUrl);
        // The parameter map is converted by ToPostMap and sent as a form post; the reply is read
        // as JSON.
        Request<JSONObject> iJsonObjectRequest = new NormalPostRequest(
                iGetListUrl,
                MyComonFunction.ToPostMap(iParamsMap),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // As in getGoodsDetail, the error code arrives as a string; a nonzero
                            // code closes the loading dialog and shows code and name, leaving the
                            // form open for another try.
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                mLoadingDialog.dismiss();
                                Toast.makeText(EditGoodsActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                            } else {
                                // The id comes from the response, not from mGoods, so an image for
                                // a newly created goods is attached to the id the server just
                                // assigned.
                                int iGoodsId = response.getInt("GoodsId");
                                // When an image upload follows, the loading dialog stays open and
                                // uploadPic takes it over.
                                if (mHadUploadImage) {
                                    uploadPic(iGoodsId, mGoods.MainImageData,
                                            "Goods/MainImage", "MainImage");
                                } else {
                                    mLoadingDialog.dismiss();
                                    finish();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(EditGoodsActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);

    }

    /**
     * Uploads the bitmap for the given goods id; FilePath and Field tell the server where to store
     * it and which field to set. The screen closes after a successful upload or a network error,
     * and stays open when the server reports an error.
     */
    private void uploadPic(int vGoodsId,
                           final Bitmap bitmap,
                           String vFilePath,
                           String vField) {
        // The dialog is shown again and retitled for the upload phase, continuing from the save.
        mLoadingDialog.show();
        mLoadingDialog.setTitle("正在上传...");
        // A null bitmap sends nothing.
        if (bitmap != null) {

            Map<String, String> iUrlMap = new HashMap<>();
            iUrlMap.put("c", "Index");
            iUrlMap.put("a", "upGoodsMainImage");
            iUrlMap.put("FilePath", vFilePath);
            iUrlMap.put("Field", vField);
            iUrlMap.put("GoodsId", vGoodsId + "");
            String iUrl = MyComonFunction.getUrl(iUrlMap);

            // uploadImg sends the bitmap to the built URL and reports back through this listener,
            // whose error and response handlers are both shown below.
            MyComonFunction.uploadImg(iUrl, bitmap, new ResponseListener<String>() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    mLoadingDialog.dismiss();
                    Toast.makeText(EditGoodsActivity.this,
                            error.getMessage() + "网络异常",
                            Toast.LENGTH_SHORT).show();
                    // The goods are saved already, and a second save of new goods would add them
                    // twice, so the screen closes.
                    finish();
                }

                @Override
                public void onResponse(String response) {
                    try {
                        mLoadingDialog.dismiss();
                        JSONObject iObj = new JSONObject(response);
                        int iError = iObj.getInt("error");
                        String iErrorName = iObj.getString("errorname");
                        // On a nonzero code only the error name is shown and the screen stays
                        // open, even though the goods itself was already saved.
                        if (iError != 0) {
                            Toast.makeText(EditGoodsActivity.this, iErrorName, Toast.LENGTH_SHORT).show();
                        } else {
                            String iImagePath = iObj.getString("filePath");
                            Toast.makeText(EditGoodsActivity.this, iErrorName, Toast.LENGTH_SHORT).show();
                            String imageUrl = "http://www.shop.example/app/" + iImagePath;
                            finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Builds one parenthesised tuple per format in the order Name, Price, Pm_Stock, StockCount,
     * LunchBoxCount, LunchBoxPrice, with no separator between tuples. For example formats "Big" at
     * 12.5 (limited, 30 in stock, 1 box at 1.0) and "Small" at 8.0 (unlimited, 0, 1, 1.0) give
     * "('Big',12.5,0,30,1,1.0)('Small',8.0,1,0,1,1.0)". An empty list gives "".
     */
    private String getGoodsFormatStr(List<GoodsFormat> vList) throws IllegalAccessException {
        String iStr = "";
        for (GoodsFormat iGoodsFormat : vList) {
            // A quote in a name is doubled, as in an SQL string literal, so the value stays whole.
            iStr += "('" + iGoodsFormat.Name.replace("'", "''")
                    + "'," + iGoodsFormat.Price
                    + "," + iGoodsFormat.Pm_Stock
                    + "," + iGoodsFormat.StockCount
                    + "," + iGoodsFormat.LunchBoxCount
                    + "," + iGoodsFormat.LunchBoxPrice
                    + ")";
        }
        // Only the name is quoted; the numbers are written with Java's default number to text
        // conversion, such as 12.5 or 1.0.
        return iStr;

    }

    /**
     * Same scheme as getGoodsFormatStr with two quoted values per tuple, for example name "Spicy"
     * with label "Mild" gives "('Spicy','Mild')"; both values have their quotes doubled.
     */
    private String getGoodsAttrStr(List<GoodsAttr> vList) throws IllegalAccessException {
        String iStr = "";
        for (GoodsAttr iGoodsAttr : vList) {
            iStr += "('" + iGoodsAttr.Name.replace("'", "''")
                    + "','" + iGoodsAttr.Label.replace("'", "''")
                    + "')";
        }
        return iStr;

    }


    /**
     * Single click handler for all form buttons, chosen by view id; buttons that open another
     * screen carry the current data along and get the edited data back in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back_btn:
                this.finish();
                break;

            case R.id.goods_add_img_btn: // 添加图片按钮
                showChoosePicDialog();
                break;

            case R.id.goods_select_category_btn: // 选择分类按钮
                // The current category id is passed so the window knows the present choice before
                // it is shown.
                mSelectGoodsCategoryWindow.setGoodsCategoryId(mGoods.GoodsCategoryObj.GoodsCategoryId);
                mSelectGoodsCategoryWindow.show(
                        getSupportFragmentManager(), "SelectGoodsCategoryWindow");
                break;

            case R.id.add_goods_format_btn: // 添加规格按钮
            case R.id.edit_goods_format_btn: // 编辑规格按钮

                // Adding and editing open the same format screen with the whole current list; the
                // returned list replaces it.
                Intent iIntent = new Intent(this, GoodsFormatActivity.class);
                iIntent.putExtra("GoodsId", mGoods.GoodsId);
                iIntent.putExtra("GoodsFormatList", (Serializable) mGoods.GoodsFormatList);
                startActivityForResult(iIntent, EDIT_GOODS_FORMAT);

                break;

            case R.id.edit_goods_cancel_btn: // 取消按钮
                this.finish();
                break;

            case R.id.edit_goods_save_btn: // 保存按钮
                // Save checks the fields one by one and stops at the first problem with a toast;
                // only when all pass is the loading dialog shown and saveGoods called.
                try {

                    String iName = mNameEdit.getText().toString(); // 商品名称
                    if (iName.equals("")) {
                        Toast.makeText(this, "商品名称不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    int iGoodsCategoryId = mGoods.GoodsCategoryObj.GoodsCategoryId; // 商品分类
                    if (iGoodsCategoryId == 0) {
                        Toast.makeText(this, "商品分类不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A new goods needs an image picked in this session; an existing goods can be
                    // saved without one and keeps its stored image.
                    if (mGoods.GoodsId == 0 && !mHadUploadImage) {
                        Toast.makeText(this, "商品图片不能为空", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // 只有一个规格的情况（无限、库存、餐盒、餐盒价格添加到规格列表中）
                    if (mGoods.GoodsFormatList.size() == 0 ||
                            mGoods.GoodsFormatList.size() == 1) {
                        // With zero or one format the list is rebuilt from the single-format
                        // fields, so the form values are what gets saved; a new GoodsFormat is
                        // used, so that entry's name keeps the class default.
                        mGoods.GoodsFormatList.clear();
                        GoodsFormat iGoodsFormat = new GoodsFormat();
                        if(mPriceEdit.getText().toString().equals("")){
                            Toast.makeText(this, "商品价格不能为空", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // Text such as "." or "1.2.3" makes parseDouble throw, which the
                        // NumberFormatException handler below reports.
                        iGoodsFormat.Price = Double.parseDouble(mPriceEdit.getText().toString()); // 原价
                        if (mStockSwitch.isChecked()) {
                            iGoodsFormat.Pm_Stock = 1; // 库存
                        } else {
                            iGoodsFormat.Pm_Stock = 0;
                            if(mStockCountEdit.getText().toString().equals("")){
                                Toast.makeText(this, "库存数量不能为空", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            // parseInt accepts whole numbers only, so a stock count like "12.5"
                            // also ends in the number error toast.
                            iGoodsFormat.StockCount = Integer.parseInt(mStockCountEdit.getText().toString()); // 库存数量
                        }

                        if(mLunchBoxCountEdit.getText().toString().equals("")){
                            Toast.makeText(this, "餐盒数量不能为空", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        iGoodsFormat.LunchBoxCount = Integer.parseInt(mLunchBoxCountEdit.getText().toString()); // 餐盒数量

                        if(mLunchBoxPriceEdit.getText().toString().equals("")){
                            Toast.makeText(this, "餐盒价格不能为空", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        iGoodsFormat.LunchBoxPrice = Double.parseDouble(mLunchBoxPriceEdit.getText().toString()); // 餐盒价格

                        mGoods.GoodsFormatList.add(iGoodsFormat);
                    }


                    // The list here is either the rebuilt single format or the formats returned
                    // from the format screen.
                    String iGoodsFormatStr = getGoodsFormatStr(mGoods.GoodsFormatList); // 商品规格
                    String iGoodsAttrStr = getGoodsAttrStr(mGoods.GoodsAttrList); // 商品属性
                    String iDescribe = mDescribeEdit.getText().toString(); // 描述
                    String iUnit = mUnitEdit.getText().toString(); // 单位
                    // An empty diner count or minimum purchase count falls back to 1.
                    int iTcUserCount = 1; // 用餐人数
                    if (!mTcUserCountEdit.getText().toString().equals("")) {
                        iTcUserCount = Integer.parseInt(mTcUserCountEdit.getText().toString());
                    }
                    int iMinBuyCount = 1; // 起购份数
                    if (!mMinBuyCountEdit.getText().toString().equals("")) {
                        iMinBuyCount = Integer.parseInt(mMinBuyCountEdit.getText().toString());
                    }

                    // 获取最低价格
                    Double iPrice = 0.0;
                    // Finds the lowest format price to send as the goods price. A price of 0
                    // counts as not set yet, so the next price replaces it: prices 12.5, 8.0, 10.0
                    // give 8.0, and 0.0, 5.0 give 5.0.
                    for (GoodsFormat iGoodsFormat : mGoods.GoodsFormatList) {
                        if (iPrice == 0) {
                            iPrice = iGoodsFormat.Price;
                        }
                        if (iPrice > iGoodsFormat.Price) {
                            iPrice = iGoodsFormat.Price;
                        }
                    }

                    // Without the sale switch the goods is sent as not on sale with a discount of
                    // 0.0, whatever the discount field holds.
                    int iPm_Sale = 0;
                    double iDiscount = 0.0;
                    if (mSaleSwitch.isChecked()) {
                        iPm_Sale = 1;
                        String iDiscountText = mDiscountEdit.getText().toString();
                        if(iDiscountText.equals("")){
                            Toast.makeText(this, "折扣不能为空", Toast.LENGTH_SHORT).show();
                            break;
                        }else{
                            iDiscount = Double.parseDouble(iDiscountText);
                        }
                    }

                    // The dialog is shown only after every check has passed, so the early exits
                    // above never leave it open.
                    mLoadingDialog.show();
                    // Price is the lowest format price found above; the flag and sell-time values
                    // come from mGoods, where the toggles and child screens stored them.
                    saveGoods(mGoods.GoodsId, iName, iGoodsCategoryId, iDescribe, iUnit, iMinBuyCount,
                            mGoods.Pm_ZhaoPai, mGoods.Pm_TaoCan, iTcUserCount, iGoodsFormatStr,
                            iGoodsAttrStr, iPrice, mGoods.Pm_SellTime, mGoods.SellWeekStr,
                            mGoods.SellTimeStr, iPm_Sale, iDiscount);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    // A number field holds no number, such as a lone "."
                    Toast.makeText(this, "请填写正确的数字", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.edit_goods_attr_btn: // 添加属性按钮
            case R.id.edit_goods_attr_btn_2: // 编辑属性按钮
                Intent iAttrIntent = new Intent(this, GoodsAttrActivity.class);
                iAttrIntent.putExtra("GoodsId", mGoods.GoodsId);
                iAttrIntent.putExtra("GoodsAttrList", (Serializable) mGoods.GoodsAttrList);
                startActivityForResult(iAttrIntent, EDIT_GOODS_ATTR);
                break;

            case R.id.goods_sell_time_btn: // 销售时间按钮
                Intent iSellTimeIntent = new Intent(this, GoodsSellTimeActivity.class);
                iSellTimeIntent.putExtra("Pm_SellTime", mGoods.Pm_SellTime);
                iSellTimeIntent.putExtra("SellWeekStr", mGoods.SellWeekStr);
                iSellTimeIntent.putExtra("SellTimeStr", mGoods.SellTimeStr);
                startActivityForResult(iSellTimeIntent, EDIT_GOODS_SELL_TIME);
                break;

            case R.id.goods_tao_btn: // 套餐按钮（特色）
                if (mGoods.Pm_TaoCan == 0) {
                    mTaoCanBtn.setBackground(getResources().getDrawable(R.drawable.button_bg_2));
                    mTaoCanBtn.setTextColor(getResources().getColor(R.color.colorWhite));
                    mGoodsTeSeLayout.setVisibility(View.VISIBLE);
                    mGoods.Pm_TaoCan = 1;
                } else {
                    mTaoCanBtn.setBackground(getResources().getDrawable(R.drawable.button_bg_3));
                    mTaoCanBtn.setTextColor(getResources().getColor(R.color.colorText));
                    mGoodsTeSeLayout.setVisibility(View.GONE);
                    mGoods.Pm_TaoCan = 0;
                }
                break;

            case R.id.goods_zhao_pai_btn: // 招牌按钮
                if (mGoods.Pm_ZhaoPai == 0) {
                    mZhaoPaiBtn.setBackground(getResources().getDrawable(R.drawable.button_bg_2));
                    mZhaoPaiBtn.setTextColor(getResources().getColor(R.color.colorWhite));
                    mGoods.Pm_ZhaoPai = 1;
                } else {
                    mZhaoPaiBtn.setBackground(getResources().getDrawable(R.drawable.button_bg_3));
                    mZhaoPaiBtn.setTextColor(getResources().getColor(R.color.colorText));
                    mGoods.Pm_ZhaoPai = 0;
                }
                break;

        }

    }

    /**
     * Delete handler for one list row, holding the position of the row it was bound to.
     */
    class ItemClickListener implements View.OnClickListener {

        private int mPosition;

        public ItemClickListener(int vPosition) {
            mPosition = vPosition;
        }

        @Override
        public void onClick(View view) {
            // The clicked view's id tells whether a format row or an attribute row is being
            // deleted.
            switch (view.getId()) {

                case R.id.goods_format_del_btn: // 删除商品规格
                    // With two formats, deleting one leaves one, so the model list is changed
                    // directly and initGoodsFormat switches back to the single-format fields and
                    // fills them from the one left. With three or more the adapter deletes the row
                    // and the list stays shown.
                    if (mGoods.GoodsFormatList.size() <= 2) {
                        mGoods.GoodsFormatList.remove(mPosition);
                        initGoodsFormat();
                    } else {
                        mGoodsFormatRecyclerAdapter.delete(mPosition);
                    }

                    break;

                case R.id.goods_attr_del_btn: // 删除商品属性
                    // Deleting the last attribute changes the list directly so initGoodsAttr can
                    // hide the empty list and show the add-attribute view again; otherwise the
                    // adapter removes the row.
                    if (mGoods.GoodsAttrList.size() <= 1) {
                        mGoods.GoodsAttrList.remove(mPosition);
                        initGoodsAttr();
                    } else {
                        mGoodsAttrRecyclerAdapter.delete(mPosition);
                    }
                    break;

            }
        }
    }
}
