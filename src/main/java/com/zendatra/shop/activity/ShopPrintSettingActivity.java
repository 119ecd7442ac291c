/*
 * Shows a seller's shop settings summary and lets the seller open the screen that edits each
 * setting or replace the shop photo. The stored shop id is used to fetch shop details through a
 * Volley POST, and the reply fills the status, announcement, opening-hours, address, phone and
 * photo rows. onCreate runs initPageData, initView, initEvent and initData in that order, because
 * getShopDetail needs mShopId and the views to exist before its callbacks run. mHadGetData is set
 * by either request callback and lets onResume fetch again when the user comes back from an
 * editor. A new photo goes from onActivityResult through a square UCrop step to setImageToView and
 * uploadPic, which shows the uploaded image and broadcasts the change.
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
 * The activity is its own click listener, so the single onClick switch handles every view
 * registered in initEvent.
 */
public class ShopPrintSettingActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageButton mBackBtn;                                       //返回按钮
    private TextView mSellStatusText;                                        //营业状态
    private TextView mAnnounceText;                                       //店公告
    private TextView mSellTimeStrText;                                  //营业时间
    private TextView mAddressStrText;                                   //店地址
    private TextView mPhoneText;                                        //店电话

    private ImageView mShopImageBtn;                                    //店头像

    private RelativeLayout mSellStatusBtn;                              //营业状态按钮
    private RelativeLayout mSellTimeBtn;                              //营业时间按钮
    private RelativeLayout mAnnounceBtn;                                //店公告按钮
    private RelativeLayout mActivityBtn;                                //店活动
    private RelativeLayout mPhoneBtn;                                  //店电话
    private RelativeLayout mPeiSongBtn;                                  //配送方式

    private LoadingDialog mLoadingDialog;

    /**
     * Stays 0 until initPageData reads the stored id, and it is sent as the ShopId parameter of
     * both the detail request and the photo upload.
     */
    private int mShopId=0;
    private LinearLayout mLayout;  //容器
    /**
     * Created in initPageData with only ShopId set, then overwritten field by field on each
     * successful detail response.
     */
    private Shop mShopObj;
    /**
     * False until the first detail request gets a response or an error, so the first onResume does
     * not start a second request alongside initData.
     */
    private boolean mHadGetData=false;

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the first resume, because initData already started a request. After any response
        // or error has arrived, returning from an editing screen reloads the shop so the summary reflects
        // the edits.
        if(mHadGetData){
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

    private void initPageData(){
        // readObject returns an Object, and the cast to int unboxes it, so the value under
        // "seller"/"ShopId" has to be stored as an Integer.
        mShopId = (int) MyComonFunction.readObject(this,"seller","ShopId");

        mShopObj = new Shop();
        mShopObj.ShopId = mShopId;

    }

    private void initView(){
        mLoadingDialog = new LoadingDialog(this);

        // The container that both request callbacks make visible once the first answer arrives.
        mLayout = (LinearLayout) findViewById(R.id.layout);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mAnnounceBtn = (RelativeLayout) findViewById(R.id.shop_announce_btn);
        mShopImageBtn = (ImageView) findViewById(R.id.shop_image_btn);
        mSellStatusText = (TextView) findViewById(R.id.shop_sell_status_text);
        mAnnounceText = (TextView)findViewById(R.id.shop_announce);
        mSellTimeStrText = (TextView )findViewById(R.id.shop_sell_time_text);
        mSellStatusBtn = (RelativeLayout) findViewById(R.id.shop_sell_status_btn);
        mPhoneBtn = (RelativeLayout) findViewById(R.id.shop_phone_btn);
        mSellTimeBtn = (RelativeLayout) findViewById(R.id.shop_sell_time_btn);
        mAddressStrText = (TextView) findViewById(R.id.shop_address_text);
        mPhoneText = (TextView)findViewById(R.id.shop_phone_text);
        mActivityBtn = (RelativeLayout) findViewById(R.id.shop_activity_btn);
        mPeiSongBtn = (RelativeLayout) findViewById(R.id.shop_peisong_btn);
    }

    private void initData(){
        // Shown before the request starts, and both callbacks of getShopDetail dismiss it.
        mLoadingDialog.show();
        getShopDetail();
    }

    private void initEvent(){
        mBackBtn.setOnClickListener(this);
        mAnnounceBtn.setOnClickListener(this);
        mShopImageBtn.setOnClickListener(this);
        mSellStatusBtn.setOnClickListener(this);
        mPhoneBtn.setOnClickListener(this);
        mSellTimeBtn.setOnClickListener(this);
        mActivityBtn.setOnClickListener(this);
        mPeiSongBtn.setOnClickListener(this);
    }

    /**
     * Collects every "(begin-end)" pair from the opening-hours string. The reluctant groups make
     * the begin part stop at the first hyphen and the end part at the first closing parenthesis.
     * For example, "(08:00-12:00)(14:00-20:00)" gives two entries, 08:00 to 12:00 and 14:00 to
     * 20:00, while "(8-9-10)" gives begin "8" and end "9-10". Text outside parentheses is ignored,
     * and input with no pair returns an empty list.
     */
    private List<SellTime> getSellTimeList(String vSellTimeStr){
        Pattern optionPattern = Pattern.compile("\\((.*?)-(.*?)\\)");
        Matcher matcher = optionPattern.matcher(vSellTimeStr);
        List<SellTime> iList=new ArrayList<>();

        while (matcher.find()) {
            SellTime iSellTime = new SellTime();
            iSellTime.BeginTime = matcher.group(1);iSellTime.EndTime = matcher.group(2);
            iList.add(iSellTime);
        }
        return iList;
    }

    /**
     * 获取商家信息
     */
    private void getShopDetail(){
        // c, a and ShopId go to MyComonFunction.getUrl, which returns the request URL, and the
        // POST body is null.
        Map<String,String> iUrlMap = new HashMap<String,String>();
        iUrlMap.put("c","Index");
        iUrlMap.put("a","getShopDetail");
        iUrlMap.put("ShopId",""+mShopId);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        //创建volley请求
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        // The content layout is revealed only once a response or an error has
                        // arrived, whatever its error code.
                        mLayout.setVisibility(View.VISIBLE);
                        mHadGetData=true;
                        try {
                            // "error" arrives as a string and is parsed to an int, and "errorname"
                            // is read before the branch because the failure toast uses it.
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if(iError==0){
                                // Any missing key makes getJSONObject, getString or getInt throw
                                // JSONException, which the catch below only prints, leaving the
                                // later rows as they were.
                                JSONObject iShopObj = response.getJSONObject("ShopObj");
                                mShopObj.ShopId = iShopObj.getInt("ShopId");//店铺ID
                                mShopObj.SellWeekStr = iShopObj.getString("SellWeekStr");//营业星期
                                mShopObj.SellTimeStr = iShopObj.getString("SellTimeStr");//营业时间区间
                                mShopObj.Announce = iShopObj.getString("Announce");//店公告
                                mShopObj.AddressStr = iShopObj.getString("AddressStr");//店地址
                                mShopObj.PhoneStr = iShopObj.getString("PhoneStr");//店电话

                                // The returned Photo value is appended to the fixed files base
                                // URL, and no_photo is shown until Glide finishes loading.
                                Glide.with(ShopPrintSettingActivity.this)
                                        .load("http://www.shop.example/files/" + iShopObj.getString("Photo"))
                                        .placeholder(R.drawable.no_photo)
                                        .crossFade()
                                        .into(mShopImageBtn);
                                // Only Pm_SellStatus 1 counts as open, and every other value shows
                                // the stopped text in the error color.
                                if(iShopObj.getInt("Pm_SellStatus")==1){
                                    mSellStatusText.setText("营业中");
                                    mSellStatusText.setTextColor(getResources().getColor(R.color.colorPrimary));
                                }else{
                                    mSellStatusText.setText("已停止营业");
                                    mSellStatusText.setTextColor(getResources().getColor(R.color.colorTextError));
                                }

                                // The announcement itself is not displayed here, only whether one
                                // exists: an empty string counts as unset.
                                if(mShopObj.Announce.equals("")){
                                    mAnnounceText.setText("未设置");
                                    mAnnounceText.setTextColor(getResources().getColor(R.color.colorTextError));
                                }else{
                                    mAnnounceText.setText("已设置");
                                    mAnnounceText.setTextColor(getResources().getColor(R.color.colorPrimary));
                                }

                                if(mShopObj.SellTimeStr.equals("")){
                                    mSellTimeStrText.setText("全天营业");
                                } else {
                                    // Each parsed range is appended as "begin-end" followed by the
                                    // "、" separator, which the step below removes from the end.
                                    List<SellTime> iList = getSellTimeList(mShopObj.SellTimeStr);
                                    String iSellTimeStr="";
                                    for(int i=0;i<iList.size();i++){
                                        SellTime iSellTime = iList.get(i);
                                        iSellTimeStr+=iSellTime.BeginTime+"-"+ iSellTime.EndTime+"、";
                                    }
                                    // Drops the trailing "、". For example
                                    // "08:00-12:00、14:00-20:00、" becomes
                                    // "08:00-12:00、14:00-20:00". A string with no parsed range
                                    // shows as empty; the empty string is handled above as all-day
                                    // opening.
                                    String iTrimmedSellTimeStr = iSellTimeStr.substring(0,Math.max(0,iSellTimeStr.length()-1));
                                    mSellTimeStrText.setText(iTrimmedSellTimeStr);
                                }

                                mAddressStrText.setText(mShopObj.AddressStr);
                                // PhoneStr holds comma-separated numbers, and the row shows the
                                // first number and the total count. For example, "111,222" shows
                                // "111  共2个". An empty string splits to a single empty element,
                                // and ",222" has an empty first element, so both fall to the unset
                                // branch.
                                String []iPhoneArr = mShopObj.PhoneStr.split(",");
                                if(iPhoneArr.length>0 && !iPhoneArr[0].equals("")){
                                    mPhoneText.setText(iPhoneArr[0]+"  共"+iPhoneArr.length+"个");
                                }else{
                                    mPhoneText.setText("未设置");
                                    mPhoneText.setTextColor(getResources().getColor(R.color.colorTextError));
                                }




                            }else{
                                // The code and name are joined with no separator, so error 3 with
                                // name "x" shows "3x".
                                Toast.makeText(ShopPrintSettingActivity.this,iError+iErrorName, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                mLayout.setVisibility(View.VISIBLE);
                mHadGetData=true;
                Toast.makeText(ShopPrintSettingActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // The request joins the app-wide queue from MyApplication, and Volley delivers both
        // callbacks on the main thread, where the views are updated.
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * These request codes also equal the dialog item indices (album first, camera second), so
     * showChoosePicDialog can switch on `which` with the same constants.
     */
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    /**
     * Static, so it is shared by all instances of this activity. It holds the camera output
     * location that is set just before the camera starts and read back when TAKE_PICTURE returns.
     */
    protected static Uri mTempUri;

    protected void showChoosePicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("设置头像");
        String[] items = { "选择本地照片", "拍照" };
        builder.setNegativeButton("取消", null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case CHOOSE_PICTURE: // 选择本地照片
                        Intent openAlbumIntent = new Intent(
                                Intent.ACTION_GET_CONTENT);
                        openAlbumIntent.setType("image/*");
                        startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
                        break;
                    case TAKE_PICTURE: // 拍照
                        Intent openCameraIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // The file name is fixed, so each capture overwrites the previous
                        // image.jpg in the external storage root.
                        mTempUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
                        // 将拍照所得的相片保存到SD卡根目录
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
        Uri destination = null;
        // 裁剪失败的结果也要处理，以便提示错误
        if (resultCode == RESULT_OK || requestCode == UCrop.REQUEST_CROP) {
            switch (requestCode) {
                case CHOOSE_PICTURE:
                    // Both sources crop into the same cache file, so each crop replaces the last
                    // one. start(this) delivers the cropped result back here under
                    // UCrop.REQUEST_CROP.
                    destination = Uri.fromFile(new File(getCacheDir(), "cropped.jpeg"));
                    UCrop.of(data.getData(), destination)
                            .withAspectRatio(1, 1)
                            .start(this);
                    break;
                case TAKE_PICTURE:
                    destination = Uri.fromFile(new File(this.getCacheDir(),"cropped.jpeg"));
                    // The camera returns its image at mTempUri rather than in data, so the crop
                    // source is the saved file.
                    UCrop.of(mTempUri, destination)
                            .withAspectRatio(1, 1)
                            .start(this);
                    break;
                // RESULT_OK uploads the crop, RESULT_ERROR shows the crop error, and any other
                // result, such as a cancel, does nothing.
                case UCrop.REQUEST_CROP:
                    if (resultCode == RESULT_OK) {
                        setImageToView(data);
                    } else if (resultCode == UCrop.RESULT_ERROR) {
                        final Throwable cropError = UCrop.getError(data);
                        if (cropError != null) {
                            Toast.makeText(this,cropError.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    }

    protected void setImageToView(Intent data) {

        // Reads the cropped image's Uri from the crop result intent.
        final Uri iResultUri = UCrop.getOutput(data);
        Bitmap bitmap = null;
        try {
            // Decodes the whole cropped file into memory. On IOException the stack trace is
            // printed and nothing is uploaded.
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),iResultUri);
            // "Shop/Photo" and "Photo" are sent as the FilePath and Field request parameters.
            uploadPic(bitmap,"Shop/Photo","Photo");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * 上传图片
     * @param bitmap
     * @param filePath
     * @param field
     */
    private void uploadPic(Bitmap bitmap,String filePath,String field){
        mLoadingDialog.show();
        // The loading dialog is reused with an upload title while the image is sent.
        mLoadingDialog.setTitle("正在上传...");
        if (bitmap != null) {
            Map<String,String> iUrlMap = new HashMap<String,String>();
            iUrlMap.put("c","Index");
            iUrlMap.put("a","upShopPhoto");
            iUrlMap.put("FilePath",filePath);
            iUrlMap.put("Field",field);
            iUrlMap.put("ShopId",""+mShopId);
            // uploadImg sends the bitmap to the built URL and reports the outcome through the
            // ResponseListener below.
            MyComonFunction.uploadImg(MyComonFunction.getUrl(iUrlMap), bitmap, new ResponseListener<String>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mLoadingDialog.dismiss();
                    Toast.makeText(ShopPrintSettingActivity.this, error.getMessage()+"网络异常", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    try {
                        mLoadingDialog.dismiss();
                        // Unlike the detail request, the reply comes as a raw string and is parsed
                        // here, with "error" read directly as an int.
                        JSONObject iObj = new JSONObject(response);
                        int iError = iObj.getInt("error");
                        String iErrorName = iObj.getString("errorname");
                        if(iError==0){
                            // filePath is relative and is joined to the same files base URL used
                            // when the details load.
                            String iImagePath = iObj.getString("filePath");
                            // On success the server's errorname text is shown as the confirmation
                            // message.
                            Toast.makeText(ShopPrintSettingActivity.this,iErrorName,Toast.LENGTH_SHORT).show();
                            String iUrl = "http://www.shop.example/files/" + iImagePath;
                            Glide.with(ShopPrintSettingActivity.this)
                                    .load(iUrl)
                                    .placeholder(R.drawable.no_photo)
                                    .crossFade()
                                    .into(mShopImageBtn);
                            // Tells listeners on the "com.zendatra.shop.home" action that the shop
                            // changed; updType 0 is the value this screen sends after a photo
                            // upload.
                            Intent intent = new Intent();
                            intent.putExtra("updType",0);
                            intent.setAction("com.zendatra.shop.home");
                            sendBroadcast(intent);

                        } else {
                            Toast.makeText(ShopPrintSettingActivity.this,iErrorName,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });


        }

    }

    @Override
    public void onClick(View v) {
        // Every row except back and the photo opens its editing screen without waiting for a
        // result. Changes show up through the fetch in onResume when the user returns.
        switch (v.getId()){
            case R.id.back_btn://返回按钮
                finish();
                break;
            case R.id.shop_image_btn://更换头像
                showChoosePicDialog();
                break;
            case R.id.shop_sell_status_btn://营业状态
                Intent iSellStatusIntent = new Intent(this,ShopSellStatusActivity.class);
                startActivity(iSellStatusIntent);
                break;
            case R.id.shop_announce_btn://公告
                Intent iAnnounceIntent = new Intent(this, EditShopAnnounceActivity.class);
                startActivity(iAnnounceIntent);
                break;
            case R.id.shop_phone_btn://店电话
                Intent iPhoneIntent = new Intent(this, EditShopPhoneActivity.class);
                startActivity(iPhoneIntent);
                break;
            case R.id.shop_sell_time_btn://营业时间
                Intent iSellTimeIntent = new Intent(this, ShopSellTimeActivity.class);
                startActivity(iSellTimeIntent);
                break;
            case R.id.shop_activity_btn://店活动
                Intent iActivityIntent = new Intent(this, ShopActivityActivity.class);
                startActivity(iActivityIntent);
                break;
            case R.id.shop_peisong_btn://配送方式
                Intent iPeiSongIntent = new Intent(this, ShopPeiSongActivity.class);
                startActivity(iPeiSongIntent);
                break;
        }
    }
}
