/*
 * Collects a feedback report (a type picked from a row of tags, free text, a phone number and up
 * to five photos) and uploads it to the server. Picking a type tag stores its text in mFeedbackObj
 * and swaps the content hint. mImagePathList backs the photo grid and ends with an empty PhotoInfo
 * that acts as the add tile; the gallery callback and ItemClickListener edit this list and refresh
 * the adapter. On save, the fields are checked, a worker thread decodes the photos into bitmaps,
 * and mHandler hands them back to the UI thread, where InsFeedback builds the request and uploads
 * it.
 */
package com.zendatra.shop.activity;

import am.widget.wraplayout.WrapLayout;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zendatra.shop.R;
import com.zendatra.shop.adapter.BaseRecyclerAdapter;
import com.zendatra.shop.entity.Feedback;
import com.zendatra.shop.holder.RecyclerViewHolder;
import com.zendatra.shop.my.BitmapUtils;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.GridSpacingItemDecoration;
import com.zendatra.shop.plugin.LoadingDialog;
import com.zendatra.shop.plugin.ResponseListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {
    //region 定义属性
    private Handler mHandler;
    private ImageButton mBackBtn;//返回按钮
    private Button mSaveBtn;

    private android.support.v7.widget.RecyclerView mImageRecyclerView;
    private BaseRecyclerAdapter mImageRecyclerAdapter;
    /**
     * Chosen photos, plus one trailing PhotoInfo with a null path while fewer than five are
     * chosen; that null path is what turns an entry into the add tile.
     */
    private List<PhotoInfo> mImagePathList;

    private WrapLayout mFeedbackTypeLayout;
    /**
     * Kept in the same order as mFeedbackTypeList, so index i links a tag to its type text and its
     * tip.
     */
    private List<TextView> mFeedbackTypeViewList;
    private List<String> mFeedbackTypeList;
    /**
     * Must stay the same length as mFeedbackTypeList, because a tag click reads this list with the
     * tag's index.
     */
    private List<String> mFeedbackTypeTipList;

    private EditText mContentEdit;
    private EditText mPhoneEdit;

    /**
     * Collects SellerId and ShopId at create time, Type on tag click, and Content and Phone on
     * save; InsFeedback reads it.
     */
    private Feedback mFeedbackObj;

    private LoadingDialog mLoadingDialog;

    /**
     * Passed to openGalleryMuti and checked again in the result callback, so results for any other
     * request code are ignored.
     */
    private final int REQUEST_CODE_GALLERY = 1001;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // The order matters: initPageData fills the lists that initView loops over and hands to
        // the adapter, and initEvent needs the views that initView finds.
        initPageData();//初始化页面数据
        initView();//初始化视图
        initEvent();//初始化事件
        initData();//初始化页面数据
    }

    private void initPageData() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The only message type; the save thread sends it with the list of decoded
                // bitmaps.
                if (msg.what == 0) {
                    List<Bitmap> iImageBitmapList = (List<Bitmap>) msg.obj;
                    InsFeedback(iImageBitmapList);
                }
            }
        };

        mLoadingDialog = new LoadingDialog(this);

        mFeedbackObj = new Feedback();
        // The stored values are cast to Integer; a value of another type would throw
        // ClassCastException here.
        mFeedbackObj.SellerId = (Integer) MyComonFunction.readObject(FeedbackActivity.this, "seller", "SellerId");
        mFeedbackObj.ShopId = (Integer) MyComonFunction.readObject(FeedbackActivity.this, "seller", "ShopId");

        mFeedbackTypeList = new ArrayList<String>() {
            {
                add("来单不响");
                add("配送问题反馈");
                add("投诉业务经理");
                add("功能改善");
                add("其他问题");
            }
        };

        mFeedbackTypeTipList = new ArrayList<String>() {
            {
                add("请提供问题出现的日期、具体时段、详细订单序号，以便我们帮你快速解决问题");
                add("请详细描述问题");
                add("请详细描述问题");
                add("请详细描述功能建议和建议原因");
                add("请详细描述问题");
            }
        };

        mFeedbackTypeViewList = new ArrayList<>();

        mImagePathList = new ArrayList<>();

        // The list starts with just the placeholder, so an empty grid shows only the add tile.
        mImagePathList.add(new PhotoInfo());
    }

    private void initView() {
        this.mBackBtn = (ImageButton) findViewById(R.id.back_btn);

        this.mFeedbackTypeLayout = (WrapLayout) findViewById(R.id.feedback_type_wraplayout);

        for (int i = 0; i < this.mFeedbackTypeList.size(); i++) {
            final String iType = this.mFeedbackTypeList.get(i);
            final View iTypeView = LayoutInflater.from(this).inflate(R.layout.item_feedback_type, null);
            final TextView iTypeText = (TextView) iTypeView.findViewById(R.id.feedback_type_text);
            iTypeText.setText(iType);
            this.mFeedbackTypeLayout.addView(iTypeView);

            // The inner TextView is stored rather than the inflated root, because the click
            // handlers restyle and read the text view.
            this.mFeedbackTypeViewList.add(iTypeText);
        }

        this.mImageRecyclerView = (android.support.v7.widget.RecyclerView) findViewById(R.id.feedback_image_recyclerview);

        // The adapter is built over mImagePathList, and later edits to that list appear once
        // notifyDataSetChanged is called.
        this.mImageRecyclerAdapter = new BaseRecyclerAdapter<PhotoInfo>(this, this.mImagePathList) {

            private static final int ADD_IMAGE = 1;//添加图片按钮
            private static final int IMAGE = 2;//图片

            @Override
            public int getItemViewType(int position) {
                PhotoInfo iPhotoInfo = mImagePathList.get(position);
                // A null photo path marks the placeholder entry, which is drawn as the add button.
                if (iPhotoInfo.getPhotoPath() == null)
                    return ADD_IMAGE;
                else return IMAGE;
            }

            @Override
            public int getItemLayoutId(int viewType) {
                switch (viewType) {
                    case ADD_IMAGE:
                        return R.layout.item_image_add_btn;
                    case IMAGE:
                        return R.layout.item_image;
                }
                // Any other view type falls back to the photo layout.
                return R.layout.item_image;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, PhotoInfo item) {
                // One listener per position serves the add tile, the thumbnail and its delete
                // button; its onClick tells them apart by view id.
                ItemClickListener iItemClickListener = new ItemClickListener(position);
                if (item.getPhotoPath() == null) {
                    RelativeLayout iAddImageBtn = (RelativeLayout) holder.getView(R.id.add_img_btn);
                    iAddImageBtn.setOnClickListener(iItemClickListener);
                } else {
                    ImageView iImageView = holder.getImageView(R.id.image);
                    Glide.with(FeedbackActivity.this).load("file://" + item.getPhotoPath()).centerCrop().crossFade().into(iImageView);
                    iImageView.setOnClickListener(iItemClickListener);

                    ImageButton iDelBtn = holder.getImageButton(R.id.remove_image_btn);
                    iDelBtn.setOnClickListener(iItemClickListener);
                }
            }
        };

        this.mImageRecyclerView.setAdapter(this.mImageRecyclerAdapter);

        // Four columns; five photos, or four photos plus the add tile, wrap onto a second row.
        GridLayoutManager iGridLayoutManager = new GridLayoutManager(this, 4);
        this.mImageRecyclerView.setLayoutManager(iGridLayoutManager);

        //添加Item间的分割线
        this.mImageRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, MyComonFunction.dip2px(this, 6), false));
        this.mImageRecyclerView.setNestedScrollingEnabled(false);//禁止RecyclerView的滚动，跟随父控件滚动

        this.mContentEdit = (EditText) findViewById(R.id.feedback_edit);
        this.mPhoneEdit = (EditText) findViewById(R.id.phone_edit);
        this.mSaveBtn = (Button) findViewById(R.id.save_feedback_btn);
    }

    private void initEvent() {
        this.mBackBtn.setOnClickListener(this);
        this.mSaveBtn.setOnClickListener(this);

        for (int i = 0; i < this.mFeedbackTypeViewList.size(); i++) {
            final int index = i;

            final TextView iTypeView = this.mFeedbackTypeViewList.get(i);

            iTypeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single selection: every tag is reset to the unselected style, then only the
                    // tapped one is highlighted.
                    for (TextView jTypeView : mFeedbackTypeViewList) {
                        jTypeView.setBackground(getResources().getDrawable(R.drawable.button_bg_3));
                        jTypeView.setTextColor(getResources().getColor(R.color.colorText));
                    }

                    iTypeView.setBackground(getResources().getDrawable(R.drawable.button_bg_1));
                    iTypeView.setTextColor(getResources().getColor(R.color.colorPrimary));

                    // The type sent to the server is the tag's displayed text, which is the
                    // matching entry of mFeedbackTypeList.
                    mFeedbackObj.Type = iTypeView.getText().toString();

                    // For example, tapping the first tag shows the first tip, which asks for the
                    // date, time period and order number.
                    mContentEdit.setHint(mFeedbackTypeTipList.get(index));
                }
            });
        }
    }

    private void initData() {

    }

    /**
     * Runs on the UI thread through mHandler. It puts the fields of mFeedbackObj into the URL
     * parameters and uploads the bitmaps with them. Both callbacks close the loading dialog. A
     * JSON reply with error 0 shows errorname and closes the activity, a non-zero error shows
     * errorname and keeps the form open, and an unparsable reply only prints a stack trace.
     */
    private void InsFeedback(List<Bitmap> vImageBitmapList) {
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "InsFeedback");

        iUrlMap.put("SellerId", Integer.toString(mFeedbackObj.SellerId));
        iUrlMap.put("ShopId", Integer.toString(mFeedbackObj.ShopId));

        iUrlMap.put("Type", mFeedbackObj.Type);
        iUrlMap.put("Content", mFeedbackObj.Content);
        iUrlMap.put("Phone", mFeedbackObj.Phone);

        iUrlMap.put("FilePath", "Feedback");

        String iURL = MyComonFunction.getUrl(iUrlMap);
        MyComonFunction.uploadImgs(iURL, vImageBitmapList,
                new ResponseListener<String>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingDialog.dismiss();

                        Toast.makeText(FeedbackActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        mLoadingDialog.dismiss();

                        try {
                            JSONObject iObj = new JSONObject(response);
                            // A missing "error" or "errorname" key throws JSONException and ends
                            // up in the catch below, with no toast shown.
                            int iError = iObj.getInt("error");
                            String iErrorName = iObj.getString("errorname");

                            // The server's errorname text is shown whether the call failed or
                            // succeeded; only success closes the screen.
                            if (iError != 0) {
                                Toast.makeText(FeedbackActivity.this, iErrorName, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            Toast.makeText(FeedbackActivity.this, iErrorName, Toast.LENGTH_SHORT).show();
                            FeedbackActivity.this.finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.save_feedback_btn:
                // The checks run in order (type, content, phone); the first one that fails shows a
                // toast and returns before the dialog appears or any thread starts.
                if (this.mFeedbackObj.Type.equals("")) {
                    Toast.makeText(this, "请选择反馈类型", Toast.LENGTH_SHORT).show();
                    return;
                }
                this.mFeedbackObj.Content = this.mContentEdit.getText().toString();
                if (this.mFeedbackObj.Content.equals("")) {
                    Toast.makeText(this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                this.mFeedbackObj.Phone = this.mPhoneEdit.getText().toString();
                if (this.mFeedbackObj.Phone.equals("")) {
                    Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Shown before the worker thread starts, and closed only by one of the upload
                // callbacks in InsFeedback.
                mLoadingDialog.show();

                // Decoding bitmaps is done off the UI thread and skips the placeholder. For
                // example, two photos plus the add tile give three entries and two bitmaps, and
                // the Message carries them to mHandler.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        List<Bitmap> iImageBitmapList = new ArrayList<>();
                        for (int i = 0; i < mImagePathList.size(); i++) {
                            if (mImagePathList.get(i).getPhotoPath() != null) {
                                iImageBitmapList.add(BitmapUtils.getImage(mImagePathList.get(i).getPhotoPath()));
                            }
                        }

                        Message iMessage = new Message();
                        iMessage.what = 0;
                        iMessage.obj = iImageBitmapList;
                        mHandler.sendMessage(iMessage);
                    }
                }.start();

                break;
        }
    }

    //图库选择结果回调
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // The gallery was opened with the current list pre-selected, so resultList is the
            // whole new selection and replaces the old list. For example, three picked photos
            // become four entries with the add tile, and five picked photos become five entries
            // with no add tile.
            if (requestCode == REQUEST_CODE_GALLERY) {
                // A null result leaves the grid as it was.
                if (resultList != null) {
                    mImagePathList.clear();

                    mImagePathList.addAll(resultList);
                    if (mImagePathList.size() < 5) {
                        mImagePathList.add(new PhotoInfo());
                    }

                    mImageRecyclerAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Failures only show the picker's message; the list is not touched.
            Toast.makeText(FeedbackActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Remembers the adapter position it was bound with, and on click either removes that photo,
     * opens the picker, or opens the full-size viewer at that position.
     */
    class ItemClickListener implements View.OnClickListener {
        private int mPosition;

        public ItemClickListener(int vPosition) {
            this.mPosition = vPosition;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.remove_image_btn:
                    // Five photos leave no add tile, so one goes back at the end; mPosition still
                    // points at the tapped item when it is removed.
                    if (mImagePathList.get(mImagePathList.size() - 1).getPhotoPath() != null) {
                        mImagePathList.add(new PhotoInfo());
                    }
                    mImagePathList.remove(this.mPosition);
                    mImageRecyclerAdapter.notifyDataSetChanged();

                    break;
                case R.id.add_img_btn:
                    // The picker's limit of 5 matches the cap checked in the result callback,
                    // which adds the tile back only below five.
                    FunctionConfig functionConfig = new FunctionConfig.Builder()
                            .setEnableCamera(true)
                            .setMutiSelectMaxSize(5)
                            .setEnableEdit(true)
                            .setEnableRotate(true)
                            .setCropSquare(true)
                            .setEnablePreview(true)
                            .setSelected((Collection) mImagePathList)
                            .build();
                    GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, functionConfig, mOnHanlderResultCallback);
                    break;
                case R.id.image:
                    // Joins the paths of the real photos with commas and drops the last comma. For
                    // example, two photos give "/a.jpg,/b.jpg".
                    String iBigImages = "";
                    for (int i = 0; i < mImagePathList.size(); i++) {
                        String iPath = mImagePathList.get(i).getPhotoPath();
                        if (iPath != null) {
                            iBigImages += mImagePathList.get(i).getPhotoPath() + ",";
                        }
                    }

                    if (iBigImages.length() > 0) {
                        iBigImages = iBigImages.substring(0, iBigImages.length() - 1);
                    }

                    Intent iIntent = new Intent(FeedbackActivity.this, ImagesActivity.class);
                    iIntent.putExtra("BigImages", iBigImages);
                    // The placeholder is always last, so the tapped thumbnail's adapter position
                    // is also its index in the joined path string.
                    iIntent.putExtra("CurrentItem", this.mPosition);
                    FeedbackActivity.this.startActivity(iIntent);

                    break;
            }
        }
    }
}
