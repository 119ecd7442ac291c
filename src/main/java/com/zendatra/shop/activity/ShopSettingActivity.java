/*
 * Shows and edits the settings of the shop whose id is stored under "seller". onCreate reads that
 * id, binds the views and click handlers, then posts a getShopDetail request. Its reply fills the
 * status, announcement, sell time, address, phone and photo views, and onResume repeats the
 * request once the first reply is in. Tapping the photo opens a gallery-or-camera chooser.
 * onActivityResult sends the picture through a square UCrop, and uploadPic sends the cropped
 * bitmap, shows the stored image and broadcasts the change. mShopObj holds the latest parsed
 * fields, and mLoadingDialog is shown before each request and dismissed in the callbacks.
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
import com.bumptech.glide.Glide;
import com.zendatra.shop.R;
import com.zendatra.shop.entity.SellTime;
import com.zendatra.shop.entity.Shop;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;
import com.zendatra.shop.plugin.ResponseListener;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves all nine tappable views, and onClick dispatches on the view id.
 */
public class ShopSettingActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * These request codes also equal the item indexes in the chooser dialog's list, so the which
     * value maps straight onto them.
     */
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    /**
     * The camera output location is set just before the camera launches and read back in
     * onActivityResult to crop the capture. Being static, it is shared by every instance of this
     * activity.
     */
    protected static Uri mTempUri;
    private LoadingDialog mLoadingDialog;
    private LinearLayout mLayout;
    /**
     * Before the first reply only ShopId is set; each successful reply overwrites the parsed
     * fields.
     */
    private Shop mShopObj;
    private RelativeLayout mAnnounceBtn, mSellStatusBtn, mSellTimeBtn, mPhoneBtn, mActivityBtn, mPeiSongBtn, mShareBtn;
    private TextView mPhoneText, mSellStatusText, mAnnounceText, mSellTimeStrText, mAddressStrText;
    private ImageButton mBackBtn;
    private ImageView mShopImageBtn;
    /**
     * Sent as the ShopId parameter with both the detail request and the photo upload.
     */
    private int mShopId = 0;
    private boolean mHadGetData = false;

    /**
     * onCreate already sends the first request, and mHadGetData turns true only once a response
     * or an error arrives. So the first resume does not send a second request, and returning from an editor
     * screen reloads the edited values.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mHadGetData) {
            mLoadingDialog.show();
            getShopDetail();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_setting);
        initPageData();
        initView();
        initEvent();
        initData();
    }

    private void initPageData() {
        // StartLoadActivity reads the same group and key to choose between home and login.
        mShopId = (int)MyComonFunction.readObject(this, "seller", "ShopId");
        mShopObj = new Shop();
        mShopObj.ShopId = mShopId;
    }

    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        mLayout = (LinearLayout)findViewById(R.id.layout);
        mBackBtn = (ImageButton)findViewById(R.id.back_btn);
        mAnnounceBtn = (RelativeLayout)findViewById(R.id.shop_announce_btn);
        mShopImageBtn = (ImageView)findViewById(R.id.shop_image_btn);
        mSellStatusText = (TextView)findViewById(R.id.shop_sell_status_text);
        mAnnounceText = (TextView)findViewById(R.id.shop_announce);
        mSellTimeStrText = (TextView)findViewById(R.id.shop_sell_time_text);
        mSellStatusBtn = (RelativeLayout)findViewById(R.id.shop_sell_status_btn);
        mPhoneBtn = (RelativeLayout)findViewById(R.id.shop_phone_btn);
        mSellTimeBtn = (RelativeLayout)findViewById(R.id.shop_sell_time_btn);
        mAddressStrText = (TextView)findViewById(R.id.shop_address_text);
        mPhoneText = (TextView)findViewById(R.id.shop_phone_text);
        mActivityBtn = (RelativeLayout)findViewById(R.id.shop_activity_btn);
        mPeiSongBtn = (RelativeLayout)findViewById(R.id.shop_peisong_btn);
        mShareBtn = (RelativeLayout)findViewById(R.id.share_btn);
    }

    private void initData() {
        // The callbacks, not this method, make mLayout visible once a reply or error arrives.
        mLoadingDialog.show();
        getShopDetail();
    }

    private void initEvent () {
        mBackBtn.setOnClickListener(this);
        mAnnounceBtn.setOnClickListener(this);
        mShopImageBtn.setOnClickListener(this);
        mSellStatusBtn.setOnClickListener(this);
        mPhoneBtn.setOnClickListener(this);
        mSellTimeBtn.setOnClickListener(this);
        mActivityBtn.setOnClickListener(this);
        mPeiSongBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
    }

    /**
     * Pulls every bracketed begin-end pair out of the string. For example, "(9:00-11:30)" yields
     * BeginTime "9:00" and EndTime "11:30". Both groups are lazy, so the first hyphen splits a
     * pair and "(a-b-c)" gives "a" and "b-c". Text outside brackets is skipped, and a string with
     * no pair gives an empty list.
     */
    private List<SellTime> getSellTimeList (String vSellTimeStr) {
        Pattern optionPattern = Pattern.compile("\\((.*?)-(.*?)\\)");
        Matcher matcher = optionPattern.matcher(vSellTimeStr);
        List<SellTime> iList = new ArrayList<>();
        while (matcher.find()) {
            SellTime iSellTime = new SellTime();
            iSellTime.BeginTime =  matcher.group(1);
            iSellTime.EndTime = matcher.group(2);
            iList.add(iSellTime);
        }
        return iList;
    }

    /**
     * Builds the URL from the c, a and ShopId parameters via getUrl and posts it with no body.
     * Volley hands the reply or error to the listeners below on the main thread.
     */
    private void getShopDetail() {
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getShopDetail");
        iUrlMap.put("ShopId", "" + mShopId);
        final String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response){
                        // The dialog is dismissed and the layout shown for every reply, including
                        // error replies, and when the request fails.
                        mLoadingDialog.dismiss();
                        mLayout.setVisibility(View.VISIBLE);
                        mHadGetData = true;
                        try{
                            // The error field arrives as a string and is parsed to an int. A
                            // non-zero code shows the code joined to errorname, so 3 and "x" give
                            // "3x", and skips updating the fields.
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(ShopSettingActivity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            JSONObject iShopObj = response.getJSONObject("ShopObj");
                            mShopObj.ShopId = iShopObj.getInt("ShopId");
                            mShopObj.SellWeekStr = iShopObj.getString("SellWeekStr");
                            mShopObj.SellTimeStr = iShopObj.getString("SellTimeStr");
                            mShopObj.Announce = iShopObj.getString("Announce");
                            mShopObj.AddressStr = iShopObj.getString("AddressStr");
                            mShopObj.PhoneStr = iShopObj.getString("PhoneStr");
                            // Photo is a file name appended to the image base address, and the
                            // placeholder shows while the image loads.
                            Glide.with(ShopSettingActivity.this).load("http://www.shop.example/images/" + iShopObj.getString("Photo")).
                                    placeholder(R.drawable.no_photo).crossFade().into(mShopImageBtn);
                            // A Pm_SellStatus of 1 selects the first label in the primary colour;
                            // any other value selects the second label in the error colour.
                            if (iShopObj.getInt("Pm_SellStatus") == 1) {
                                mSellStatusText.setText("营业中");
                                mSellStatusText.setTextColor(getResources().getColor(R.color.colorPrimary));
                            } else {
                                mSellStatusText.setText("已停止营业");
                                mSellStatusText.setTextColor(getResources().getColor(R.color.colorTextError));
                            }
                            // The announcement text itself is not shown here, only one of two
                            // labels telling whether it is empty.
                            if (mShopObj.Announce.equals("")) {
                                mAnnounceText.setText("未设置");
                                mAnnounceText.setTextColor(getResources().getColor(R.color.colorTextError));
                            } else {
                                mAnnounceText.setText("已设置");
                                mAnnounceText.setTextColor(getResources().getColor(R.color.colorPrimary));
                            }
                            // An empty SellTimeStr picks a fixed label. Otherwise each parsed
                            // range is written as begin-end followed by a separator.
                            if (mShopObj.SellTimeStr.equals("")) {
                                mSellTimeStrText.setText("全天营业");
                            } else {
                                List<SellTime> iList = getSellTimeList(mShopObj.SellTimeStr);
                                String iSellTimeStr = "";
                                for (int i = 0; i < iList.size(); i++) {
                                    SellTime iSellTime = iList.get(i);
                                    iSellTimeStr += iSellTime.BeginTime + "-" + iSellTime.EndTime + "、";
                                }
                                // Drops the trailing "、". For example,
                                // "(08:00-12:00)(14:00-18:00)" shows as "08:00-12:00、14:00-18:00";
                                // a string with no range shows as empty.
                                String iTrimmedSellTimeStr = iSellTimeStr.substring(0, Math.max(0, iSellTimeStr.length() - 1));
                                mSellTimeStrText.setText(iTrimmedSellTimeStr);
                            }
                            mAddressStrText.setText(mShopObj.AddressStr);
                            // Numbers are stored comma-separated, and the first is shown with the
                            // count of all, so "111,222" shows "111" with 2. An empty string
                            // splits to one empty element and "," splits to none, so both reach
                            // the unset branch.
                            String[] iPhoneArr = mShopObj.PhoneStr.split(",");
                            if (iPhoneArr.length > 0 && !iPhoneArr[0].equals("")) {
                                mPhoneText.setText(iPhoneArr[0] + "  共" + iPhoneArr.length + "个");
                            } else {
                                mPhoneText.setText("未设置");
                                mPhoneText.setTextColor(getResources().getColor(R.color.colorTextError));
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingDialog.dismiss();
                        mLayout.setVisibility(View.VISIBLE);
                        // A failed request also marks data as fetched, so later resumes still
                        // retry.
                        mHadGetData = true;
                        Toast.makeText(ShopSettingActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        // Queuing returns at once; the reply arrives later through the listeners above.
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    protected void showChoosePicDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("设置头像");
        String[] items = { "选择本地照片", "拍照" };
        builder.setNegativeButton("取消", null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case CHOOSE_PICTURE: // 选择本地照片
                        Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        openAlbumIntent.setType("image/*");
                        // The chosen image's Uri comes back as data.getData() in onActivityResult.
                        startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
                        break;
                    case TAKE_PICTURE: // 拍照
                        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // With EXTRA_OUTPUT the camera writes the full image to this file instead
                        // of returning it in the result Intent. mTempUri must still hold this
                        // value when the capture result returns.
                        mTempUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTempUri);
                        startActivityForResult(openCameraIntent, TAKE_PICTURE);
                        break;
                }
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, capture or crop does nothing; a failed crop shows its error.
        if (resultCode == RESULT_OK || requestCode == UCrop.REQUEST_CROP) {
            switch (requestCode) {
                case TAKE_PICTURE:
                    // Both sources crop into the same cache file, so each crop replaces the
                    // previous one, and the 1:1 ratio forces a square. UCrop.start reports back to
                    // this method under UCrop.REQUEST_CROP.
                    Uri cameraDestination = Uri.fromFile(new File(getCacheDir(), "cropped.jpeg"));
                    UCrop.of(mTempUri, cameraDestination)
                            .withAspectRatio(1, 1)
                            .start(this);
                    break;
                case CHOOSE_PICTURE:
                    Uri albumDestination = Uri.fromFile(new File(getCacheDir(), "cropped.jpeg"));
                    UCrop.of(data.getData(), albumDestination)
                            .withAspectRatio(1, 1)
                            .start(this);
                    break;
                case UCrop.REQUEST_CROP:
                    if (resultCode == RESULT_OK) {
                        setImageToView(data);
                    } else if (resultCode == UCrop.RESULT_ERROR) {
                        final Throwable cropError = UCrop.getError(data);
                        Toast.makeText(ShopSettingActivity.this, cropError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    protected void setImageToView(Intent data) {
        // UCrop.getOutput gives the cache file Uri chosen above. If decoding it throws
        // IOException, only the trace is printed and nothing is uploaded.
        final Uri iResultUri = UCrop.getOutput(data);
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), iResultUri);
            uploadPic(bitmap, "Shop/Photo", "Photo");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * FilePath and Field are sent as URL parameters beside the action and ShopId. The only call
     * shown passes "Shop/Photo" and "Photo".
     */
    private void uploadPic(Bitmap bitmap, String vFilePath, String vField) {
        mLoadingDialog.show();
        mLoadingDialog.setTitle("正在上传...");
        if (bitmap != null) {
            Map<String, String> iUrlMap = new HashMap<>();
            iUrlMap.put("c", "Index");
            iUrlMap.put("a", "upShopPhoto");
            iUrlMap.put("FilePath", vFilePath);
            iUrlMap.put("Field", vField);
            iUrlMap.put("ShopId", "" + mShopId);
            final String url = MyComonFunction.getUrl(iUrlMap);
            // 上传图片
            MyComonFunction.uploadImg(url, bitmap, new ResponseListener<String>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mLoadingDialog.dismiss();
                    Toast.makeText(ShopSettingActivity.this, error.getMessage() + "网络异常", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onResponse(String response) {
                    try {
                        mLoadingDialog.dismiss();
                        // Unlike the detail reply, this one arrives as a raw string, and error is
                        // read directly as an int.
                        JSONObject iObj = new JSONObject(response);
                        int iError = iObj.getInt("error");
                        String iErrorName = iObj.getString("errorname");
                        if (iError != 0) {
                            Toast.makeText(ShopSettingActivity.this, iErrorName, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // On success the returned filePath is loaded into the photo view at once,
                        // without refetching the details.
                        String iImagePath = iObj.getString("filePath");
                        Toast.makeText(ShopSettingActivity.this, iErrorName, Toast.LENGTH_SHORT).show();
                        String iUrl = "http://www.shop.example/images/" + iImagePath;
                        Glide.with(ShopSettingActivity.this).load(iUrl).
                                placeholder(R.drawable.no_photo).crossFade().into(mShopImageBtn);
                        // Broadcasts the home action with updType 0 so any receiver registered for
                        // that action can react to the new photo.
                        Intent intent= new Intent();
                        intent.putExtra("updType",0);
                        intent.setAction("com.zendatra.shop.home");
                        sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Each settings row opens its own editor screen, and onResume reloads the details when the
        // user comes back.
        switch (v.getId()) {
            case R.id.back_btn: {
                finish();
                break;
            }
            case R.id.shop_announce_btn: {
                Intent iIntent = new Intent(this, EditShopAnnounceActivity.class);
                startActivity(iIntent);
                break;
            }
            case R.id.shop_sell_status_btn: {
                Intent iIntent = new Intent(this, ShopSellStatusActivity.class);
                startActivity(iIntent);
                break;
            }
            case R.id.shop_sell_time_btn: {
                Intent iIntent = new Intent(this, ShopSellTimeActivity.class);
                startActivity(iIntent);
                break;
            }
            case R.id.shop_phone_btn: {
                Intent iIntent = new Intent(this, EditShopPhoneActivity.class);
                startActivity(iIntent);
                break;
            }
            case R.id.shop_activity_btn: {
                Intent iIntent = new Intent(this, ShopActivityActivity.class);
                startActivity(iIntent);
                break;
            }
            case R.id.shop_peisong_btn: {
                Intent iIntent = new Intent(this, ShopPeiSongActivity.class);
                startActivity(iIntent);
                break;
            }
            case R.id.share_btn: {
                Intent iIntent = new Intent(this, EditShopShareActivity.class);
                startActivity(iIntent);
                break;
            }
            case R.id.shop_image_btn: {
                showChoosePicDialog();
                break;
            }
            default:
                break;
        }
    }

}
