/*
 * Runs the second step of editing a shop. The user sets a region, a detailed address, a delivery
 * mode, a map mark, and a storefront photo and an interior photo, then submits them and moves on
 * to ShopEdit3Activity. A nonzero ShopId in the intent extras starts a request that fills mShopObj
 * and the form. A zero ShopId shows the empty form at once. mShopObj is the state everything
 * shares: the region window, the map screen's result, the delivery radios and each photo upload
 * write into it, and the submit button checks it and sends it. A photo pick sets mUploadType,
 * opens the gallery or camera, decodes the chosen file, uploads it, and stores the server's
 * returned path in the field that mUploadType names.
 */
package com.zendatra.shop.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.zendatra.shop.entity.Shop;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;
import com.zendatra.shop.plugin.ResponseListener;
import com.zendatra.shop.window.SelectAddressWindow;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every control in the form, and onClick tells them
 * apart by view id.
 */
public class ShopEdit2Activity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout mLayout;
    private ImageButton mBackBtn;
    private Button mAddShopFacePhotoBtn,mAddShopInPhotoBtn,mEditBtn;
    private TextView mAreaText,mGetLngAndLatBtn;
    private ImageView mAddShopFacePhotoImage,mAddShopInPhotoImage,mPs1Image,mPs2Image;
    private EditText mAddressDetailEdit;
    private RelativeLayout mSelectAreaBtn,mPs1Btn,mPs2Btn;
    /**
     * Holds the shop being edited. It is created in initData before any click can reach it. Photo
     * fields hold server-relative paths, and a fixed base is prefixed to them only for display and
     * preview.
     */
    private Shop mShopObj;
    private LoadingDialog mLoadingDialog;
    private SelectAddressWindow mSelectAddressWindow;

    /**
     * CHOOSE_PICTURE and TAKE_PICTURE serve twice: as the positions 0 and 1 of the dialog items,
     * and as request codes for startActivityForResult.
     */
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    /**
     * Request code for the map screen; it must differ from the two picture codes above so
     * onActivityResult can tell the results apart.
     */
    private static final int REQUEST_CODE = 100;
    protected static Uri mTempUri;

    /**
     * Absolute path of the file the camera is told to write to. createImageFile sets it, and the
     * TAKE_PICTURE result reads it.
     */
    private String mCurrentPhotoPath = "";

    /**
     * The photo slot that the next pick fills. It is read when the picture comes back and again
     * when the upload response arrives.
     */
    private UploadType mUploadType;

    /**
     * Enum constants are Serializable, which lets the current value go into the saved-state Bundle
     * with putSerializable.
     */
    private enum UploadType{
        ShopFacePhoto,ShopInPhoto;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: views are looked up before listeners attach to them, and initData
        // goes last because it may start a request whose callback fills those views.
        initView();
        initEvent();
        initData();
        // the photo being picked, kept while the camera or the gallery was open
        if (savedInstanceState != null) {
            // getSerializable returns null when the key is absent, and casting null is allowed, so
            // a missing entry leaves mUploadType null.
            mUploadType = (UploadType) savedInstanceState.getSerializable("UploadType");
            mCurrentPhotoPath = savedInstanceState.getString("CurrentPhotoPath");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("UploadType", mUploadType);
        outState.putString("CurrentPhotoPath", mCurrentPhotoPath);
    }

    private void initView() {
        // The layout must be set before any findViewById call below, or each lookup returns null.
        setContentView(R.layout.activity_shop_edit_2);
        mLoadingDialog=new LoadingDialog(this);

        // This container is revealed only once the shop load succeeds or fails, or at once when
        // there is no shop id.
        mLayout=(LinearLayout)findViewById(R.id.layout_box);
        mBackBtn=(ImageButton)findViewById(R.id.back_btn);

        mSelectAreaBtn=(RelativeLayout)findViewById(R.id.shop_edit_select_area);
        mAreaText=(TextView) findViewById(R.id.shop_edit_area_text);

        mPs1Btn=(RelativeLayout)findViewById(R.id.shop_edit_radio_ps_1);
        mPs2Btn=(RelativeLayout)findViewById(R.id.shop_edit_radio_ps_2);
        mPs1Image=(ImageView)findViewById(R.id.shop_edit_radio_1);
        mPs2Image=(ImageView)findViewById(R.id.shop_edit_radio_2);

        mGetLngAndLatBtn=(TextView) findViewById(R.id.shop_edit_get_lng_lat_btn);

        mAddShopFacePhotoBtn=(Button)findViewById(R.id.shop_edit_add_face_img);
        mAddShopInPhotoBtn=(Button) findViewById(R.id.shop_edit_add_wj_img);

        mAddShopFacePhotoImage=(ImageView)findViewById(R.id.shop_edit_add_face_img_view);
        mAddShopInPhotoImage=(ImageView)findViewById(R.id.shop_edit_add_wj_img_view);

        mAddressDetailEdit=(EditText)findViewById(R.id.shop_edit_address_detail);

        mEditBtn=(Button)findViewById(R.id.shop_edit_add_btn);

    }

    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mSelectAreaBtn.setOnClickListener(this);
        mPs1Btn.setOnClickListener(this);
        mPs2Btn.setOnClickListener(this);
        mAddShopFacePhotoBtn.setOnClickListener(this);
        mAddShopInPhotoBtn.setOnClickListener(this);
        mAddShopFacePhotoImage.setOnClickListener(this);
        mAddShopInPhotoImage.setOnClickListener(this);
        mEditBtn.setOnClickListener(this);
        mGetLngAndLatBtn.setOnClickListener(this);

        // a window still open when the screen was made again comes back without its listener
        mSelectAddressWindow=(SelectAddressWindow)getSupportFragmentManager().findFragmentByTag("ShopEdit2Activity");
        // A window that is not found by tag is created fresh; either way the listener below is
        // attached to it.
        if(mSelectAddressWindow==null){
            mSelectAddressWindow=new SelectAddressWindow();
        }
        mSelectAddressWindow.setOnItemClickListener(new SelectAddressWindow.onItemClickListener() {
            @Override
            public void clickItem(int result, Object obj) {
                // Only result 0 is handled. obj is cast to a map, and only its AddressStr entry is
                // read, into mShopObj and the region label.
                if(result==0){
                    Map<String,Object> iMap=(Map<String,Object>)obj;
                    mShopObj.AddressStr=iMap.get("AddressStr").toString();
                    mAreaText.setText(mShopObj.AddressStr);
                }
            }
        });
    }

    private void initData() {
        Intent iIntent=getIntent();
        Bundle iBundle=iIntent.getExtras();
        mShopObj=new Shop();
        // the form's checks read these even when the shop could not be loaded
        mShopObj.AddressStr="";
        mShopObj.ShopInPhoto="";
        // When the extra is absent it defaults to 0, which means there is no shop to load.
        mShopObj.ShopId=iBundle.getInt("ShopId",0);
        if(mShopObj.ShopId!=0){
            //获取店铺信息
            getShopDetail();
        }else{
            mLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the two radio images so that one shows the selected drawable, and records 0 or 1 in
     * PeiSongType. Any other index changes nothing in this method.
     */
    private void setPsRadioSelect(int vSelectIndex){
        switch (vSelectIndex)
        {
            case 0:
                mPs1Image.setImageResource(R.drawable.ag8);
                mPs2Image.setImageResource(R.drawable.ag9);
                mShopObj.PeiSongType=0;
                break;
            case 1:
                mPs1Image.setImageResource(R.drawable.ag9);
                mPs2Image.setImageResource(R.drawable.ag8);
                mShopObj.PeiSongType=1;
                break;
        }
    }

    //region 网络请求
    //获取店铺信息
    private void getShopDetail(){
        // Each of the two callbacks below dismisses this dialog.
        mLoadingDialog.show();
        //请求数据
        Map<String,String> iUrlMap = new HashMap<String, String>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getShopDetail");
        iUrlMap.put("ShopId", mShopObj.ShopId + "");
        // All parameters travel in the URL built from this map; the request body passed below is
        // null.
        String iGetListUrl= MyComonFunction.getUrl(iUrlMap);
        // 创建请求Request
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                iGetListUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        // The form is made visible in both callbacks, so it appears whether the
                        // load succeeds or fails.
                        mLayout.setVisibility(View.VISIBLE);
                        try {
                            // error arrives as a string and is parsed to an int; 0 means success.
                            // Any other value is shown joined to errorname: for example, 3 and "x"
                            // toast "3x".
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if(iError==0){
                                // Each getInt, getString or getDouble throws JSONException when
                                // its key is missing. That skips every later assignment and the
                                // view updates, while fields assigned earlier keep their new
                                // values.
                                JSONObject iShopObj = response.getJSONObject("ShopObj");
                                mShopObj.ShopId = iShopObj.getInt("ShopId");
                                mShopObj.ShopCategoryId = iShopObj.getInt("ShopCategoryId");
                                mShopObj.Name = iShopObj.getString("Name");
                                mShopObj.AddressStr = iShopObj.getString("AddressStr");
                                mShopObj.AddressDetailStr = iShopObj.getString("AddressDetailStr");
                                mShopObj.ShopFacePhoto = iShopObj.getString("ShopFacePhoto");
                                mShopObj.ShopInPhoto = iShopObj.getString("ShopInPhoto");
                                mShopObj.Lng = iShopObj.getDouble("Lng");
                                mShopObj.Lat = iShopObj.getDouble("Lat");
                                mShopObj.PeiSongType = iShopObj.getInt("PeiSongType");
                                mShopObj.Status = iShopObj.getInt("Status");
                                mShopObj.Pm_DingWei = iShopObj.getInt("Pm_DingWei");
                                mShopObj.DingWeiAddress = iShopObj.getString("DingWeiAddress");

                                // Empty values leave the layout's default text in place.
                                if(!mShopObj.AddressStr.equals("")){
                                    mAreaText.setText(mShopObj.AddressStr);
                                }

                                if(!mShopObj.AddressDetailStr.equals("")){
                                    mAddressDetailEdit.setText(mShopObj.AddressDetailStr);
                                }

                                // A non-empty stored path is prefixed with the site base, loaded
                                // into the preview, and the button is relabelled for re-upload.
                                if(!mShopObj.ShopFacePhoto.equals("")){
                                    String iUrl = "http://www.shop.example/app/" + mShopObj.ShopFacePhoto;
                                    showImage(mAddShopFacePhotoImage,iUrl);
                                    mAddShopFacePhotoBtn.setText("重新上传");
                                }

                                if(!mShopObj.ShopInPhoto.equals("")){
                                    String iUrl = "http://www.shop.example/app/" + mShopObj.ShopInPhoto;
                                    showImage(mAddShopInPhotoImage,iUrl);
                                    mAddShopInPhotoBtn.setText("重新上传");
                                }

                                // Pm_DingWei equal to 1 marks the shop as already located, so the
                                // link text and colour change; other values leave the link as it
                                // is.
                                if(mShopObj.Pm_DingWei==1){
                                    mGetLngAndLatBtn.setText("已添加商铺地图标记");
                                    mGetLngAndLatBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
                                }

                                // PeiSongType already holds the server value, and this call only
                                // refreshes the radio images to match it.
                                setPsRadioSelect(mShopObj.PeiSongType);
                            }else{
                                Toast.makeText(ShopEdit2Activity.this,iError+iErrorName,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingDialog.dismiss();
                        mLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(ShopEdit2Activity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
        );
        // 将请求加入全局队列中
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    //修改店铺信息2
    public void updShop2(){
        // Sends every field this step edits, plus a finished-step flag. Numbers become text by
        // concatenation: for example, a Lng of 116.4 is sent as "116.4".
        mLoadingDialog.show();
        //请求数据
        Map<String,String> iUrlMap = new HashMap<String, String>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "updShop2");
        iUrlMap.put("ShopId", mShopObj.ShopId + "");
        iUrlMap.put("AddressStr", mShopObj.AddressStr);
        iUrlMap.put("AddressDetailStr", mShopObj.AddressDetailStr);
        iUrlMap.put("PeiSongType", mShopObj.PeiSongType + "");
        iUrlMap.put("ShopFacePhoto", mShopObj.ShopFacePhoto);
        iUrlMap.put("ShopInPhoto", mShopObj.ShopInPhoto);
        iUrlMap.put("Lng", mShopObj.Lng + "");
        iUrlMap.put("Lat", mShopObj.Lat + "");
        iUrlMap.put("DingWeiAddress", mShopObj.DingWeiAddress);
        iUrlMap.put("Pm_DingWei", mShopObj.Pm_DingWei + "");
        // Always sent as "1", whatever the other values are.
        iUrlMap.put("Pm_FinishStep2","1");
        String iGetListUrl= MyComonFunction.getUrl(iUrlMap);
        // 创建请求Request
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                iGetListUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if(iError==0){
                                // The next step is opened with the ShopId that the server returns,
                                // not with the local one.
                                int iShopId=response.getInt("ShopId");
                                Intent iIntent = new Intent(ShopEdit2Activity.this, ShopEdit3Activity.class);
                                iIntent.putExtra("ShopId", iShopId);
                                startActivity(iIntent);

                                Intent intent = new Intent();
                                // The broadcast carries only this action string and no extras; it
                                // lets any registered receiver react to the saved shop.
                                intent.setAction("com.zendatra.shop.upshop");
                                sendBroadcast(intent);

                                // Finishing after starting the next screen takes this step off the
                                // back stack.
                                finish();
                            }else{
                                Toast.makeText(ShopEdit2Activity.this,iError+iErrorName,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingDialog.dismiss();
                        Toast.makeText(ShopEdit2Activity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
        );

        // 将请求加入全局队列中
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }
    //endregion

    @Override
    public void onClick(View v) {
        // Shared by the preview and map cases below; each case assigns it before use.
        Intent iIntent;
        switch (v.getId()){
            //返回
            case R.id.back_btn:
                finish();
                break;

            //添加到店铺
            case R.id.shop_edit_add_btn:
                // The detail text is read only at submit time. Each check tests equality with the
                // empty string only, so a value of spaces passes.
                mShopObj.AddressDetailStr=mAddressDetailEdit.getText().toString();
                // The checks run in the order region, detail, storefront photo, interior photo.
                // The first one that fails shows its toast and stops, so updShop2 runs only when
                // all four are non-empty.
                if(mShopObj.AddressStr.equals("")){
                    Toast.makeText(ShopEdit2Activity.this,"请先选择区域",Toast.LENGTH_SHORT).show();
                    return;
                }

                if(mShopObj.AddressDetailStr.equals("")){
                    Toast.makeText(ShopEdit2Activity.this,"请先填写详细地址",Toast.LENGTH_SHORT).show();
                    return;
                }

                if(mShopObj.ShopFacePhoto.equals("")){
                    Toast.makeText(ShopEdit2Activity.this,"请先上传门脸图",Toast.LENGTH_SHORT).show();
                    return;
                }

                if(mShopObj.ShopInPhoto.equals("")){
                    Toast.makeText(ShopEdit2Activity.this,"请先上传店内环境图",Toast.LENGTH_SHORT).show();
                    return;
                }
                updShop2();
                break;
            //添加门脸图
            case R.id.shop_edit_add_face_img:
                // The slot is chosen before the dialog opens so the returned picture knows which
                // field to fill.
                mUploadType=UploadType.ShopFacePhoto;
                showChoosePicDialog();
                break;

            //预览门脸图
            case R.id.shop_edit_add_face_img_view:
                // With no stored path the preview click does nothing.
                if(!mShopObj.ShopFacePhoto.equals("")){
                    iIntent = new Intent(this, ImagesActivity.class);
                    iIntent.putExtra("BigImages", "http://www.shop.example/app/" + mShopObj.ShopFacePhoto);
                    startActivity(iIntent);
                }
                break;

            //添加店内环境图
            case R.id.shop_edit_add_wj_img:
                mUploadType=UploadType.ShopInPhoto;
                showChoosePicDialog();
                break;

            //预览店内环境图
            case R.id.shop_edit_add_wj_img_view:
                if(!mShopObj.ShopInPhoto.equals("")){
                    iIntent = new Intent(this, ImagesActivity.class);
                    iIntent.putExtra("BigImages", "http://www.shop.example/app/" + mShopObj.ShopInPhoto);
                    startActivity(iIntent);
                }
                break;

            //获取商铺经纬度(用于地图标记)
            case R.id.shop_edit_get_lng_lat_btn:
                // The map screen gets the current coordinates, and its result comes back under
                // REQUEST_CODE.
                iIntent=new Intent(ShopEdit2Activity.this,MapActivity.class);
                iIntent.putExtra("ShopId",mShopObj.ShopId);
                iIntent.putExtra("Lng",mShopObj.Lng);
                iIntent.putExtra("Lat",mShopObj.Lat);
                startActivityForResult(iIntent,REQUEST_CODE);
                break;

            //选择配送方式1
            case R.id.shop_edit_radio_ps_1:
                setPsRadioSelect(0);
                break;

            //选择配送方式2
            case R.id.shop_edit_radio_ps_2:
                setPsRadioSelect(1);
                break;

            //选择区域
            case R.id.shop_edit_select_area:
                // The tag must match the one used for the lookup in initEvent, or a recreated
                // window would not be found again.
                mSelectAddressWindow.show(getSupportFragmentManager(),"ShopEdit2Activity");
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the camera permission request in showChoosePicDialog. It equals
        // TAKE_PICTURE only by value; permission results and activity results arrive through
        // separate callbacks.
        switch (requestCode) {
            case 1://相机权限
                // On grant the camera opens directly, without choosing from the dialog again. An
                // empty or denied result only shows the settings hint.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeCamera(TAKE_PICTURE);
                } else {
                    Toast.makeText(this, "请在应用管理中打开“相机”访问权限！", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    protected void showChoosePicDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("设置头像");
        // The item positions must stay 0 for gallery and 1 for camera, because the switch below
        // compares which against CHOOSE_PICTURE and TAKE_PICTURE.
        String[] items = {"选择本地照片", "拍照"};

        // Cancelling only closes the dialog; mUploadType keeps the value set before it opened.
        builder.setNegativeButton("取消", null);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case CHOOSE_PICTURE: // 选择本地照片
                        Intent i = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, CHOOSE_PICTURE);
                        break;
                    case TAKE_PICTURE:

                        if (ContextCompat.checkSelfPermission(ShopEdit2Activity.this,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ShopEdit2Activity.this,
                                    new String[]{Manifest.permission.CAMERA}, 1);
                        } else {
                            takeCamera(TAKE_PICTURE);
                        }

                        break;
                }
            }
        });
        builder.create().show();
    }


    /**
     * When a camera app resolves, a target file is made and passed as EXTRA_OUTPUT, so the photo
     * lands at mCurrentPhotoPath instead of in the result intent. When none resolves, the intent
     * is still started; the resulting ActivityNotFoundException is caught below and logged.
     */
    private void takeCamera(int num) {
        try {
            Intent takePictureIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = createImageFile();
                // Logged after createImageFile has set the path, so the log shows the new target
                // file.
                MyComonFunction.addLog("takeCamera", mCurrentPhotoPath);
                if (photoFile != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                }

            }
            startActivityForResult(takePictureIntent, num);

        } catch (Exception e) {
            MyComonFunction.addLog("takeCamera", e.getMessage());
        }
    }

    /**
     * File.createTempFile creates an empty file in the public DCIM folder. Its name is the
     * timestamp prefix, a random part the library adds, and the .jpg suffix.
     */
    private File createImageFile() {
        File storageDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File image = null;
        MyComonFunction.addLog("createImageFile", storageDir.getAbsolutePath());
        try {
            image = File.createTempFile(generateFileName(), ".jpg", storageDir);
        } catch (IOException e) {
            MyComonFunction.addLog("createImageFile", e.getMessage());
            e.printStackTrace();
        }
        // without a file the camera still opens (takeCamera), and no older photo is taken for this one
        mCurrentPhotoPath = image == null ? "" : image.getAbsolutePath();
        return image;
    }

    /**
     * 用当前时间给取得的图片命名
     */
    public static String generateFileName() {
        // The timestamp uses the default locale and time zone and has one-second resolution. Two
        // shots in the same second share a prefix, and createTempFile's random part keeps the
        // names apart.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        return imageFileName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the form and mShopObj stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    // The map screen returns a whole Shop under "Shop", but only its four location
                    // fields are copied; the other edited fields are kept.
                    Shop iShopObj=(Shop)data.getExtras().getSerializable("Shop");
                    mShopObj.DingWeiAddress=iShopObj.DingWeiAddress;
                    mShopObj.Pm_DingWei=iShopObj.Pm_DingWei;
                    mShopObj.Lng=iShopObj.Lng;
                    mShopObj.Lat=iShopObj.Lat;

                    // The link is marked as done whenever a result arrives, whatever Pm_DingWei
                    // the map screen returned.
                    mGetLngAndLatBtn.setText("已添加商铺地图标记");
                    mGetLngAndLatBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
                    break;
                case CHOOSE_PICTURE:
                    Uri selectedImage = data.getData();
                    // The MediaStore DATA column holds a file path, which is read from the first
                    // row of the cursor.
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    Cursor c = this.getContentResolver().query(selectedImage,
                            filePathColumns, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    String imagePath = c.getString(columnIndex);

                    Log.i("Path1", imagePath);
                    // When the path does not exist, GetRealSDCardPath supplies another one. The
                    // second check only logs, and the resulting path is used either way.
                    if (!new File(imagePath).exists()) {
                        imagePath = MyComonFunction.GetRealSDCardPath(imagePath);
                        MyComonFunction.addLog("CHOOSE_PICTURE", "图片路径不存在,修正路径" + imagePath);
                        if (!new File(imagePath).exists()) {
                            MyComonFunction.addLog("CHOOSE_PICTURE", "小明的修正没鸟用");
                        }
                    }

                    MyComonFunction.addLog("CHOOSE_PICTURE_Path", imagePath);
                    setImageToView(imagePath);
                    // The cursor is closed only after the path has been read and handed on.
                    c.close();
                    break;
                case TAKE_PICTURE:
                    // Uses the path saved before the camera opened, which onCreate restores if the
                    // activity was recreated meanwhile.
                    setImageToView(mCurrentPhotoPath);
                    break;
            }
        }
    }

    protected void setImageToView(String imagePath) {
        // decodeFile returns null for a missing or undecodable file, and uploadPic then just
        // closes its dialog. The image is decoded at full size, with no sampling.
        Bitmap bm = BitmapFactory.decodeFile(imagePath);
        // The slot chooses the server folder and the field name: the storefront photo sends
        // FilePath "Shop/ShopFacePhoto" and Field "ShopFacePhoto".
        switch (mUploadType){
            case ShopFacePhoto:
                uploadPic(bm, "Shop/ShopFacePhoto", "ShopFacePhoto");
                break;
            case ShopInPhoto:
                uploadPic(bm, "Shop/ShopInPhoto", "ShopInPhoto");
                break;
        }
    }

    private void showImage(ImageView vView,String vUrl){
        // Glide loads the image asynchronously with a cross-fade; a later load into the same view
        // replaces an earlier pending one.
        Glide
                .with(this)
                .load(vUrl)
                .crossFade()
                .into(vView);
    }

    /**
     * The dialog is shown first and is then either kept for the upload or dismissed at once when
     * the bitmap is null. Unlike the other requests, this response arrives as a string, and its
     * error is read directly with getInt.
     */
    private void uploadPic(Bitmap bitmap, String vFilePath, final String vField) {
        mLoadingDialog.show();
        mLoadingDialog.setTitle("正在上传...");
        if (bitmap != null) {
            Map<String, String> iUrlMap = new HashMap<>();
            iUrlMap.put("c", "Index");
            iUrlMap.put("a", "updShopImage");
            iUrlMap.put("FilePath", vFilePath);
            iUrlMap.put("Field", vField);
            iUrlMap.put("ShopId", mShopObj.ShopId + "");
            String iUploadUrl = MyComonFunction.getUrl(iUrlMap);
            MyComonFunction.uploadImg(iUploadUrl, bitmap, new ResponseListener<String>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mLoadingDialog.dismiss();
                    Toast.makeText(ShopEdit2Activity.this, error.getMessage() + "网络异常", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    try {
                        mLoadingDialog.dismiss();
                        JSONObject iObj = new JSONObject(response);
                        int iError = iObj.getInt("error");
                        String iErrorName = iObj.getString("errorname");
                        if(iError==0){
                            // The returned path is relative. It is stored as-is, so updShop2 sends
                            // the relative form, and only the preview uses the prefixed URL.
                            String iImagePath = iObj.getString("filePath");
                            // On success the server's errorname text is shown as the message.
                            Toast.makeText(ShopEdit2Activity.this, iErrorName, Toast.LENGTH_SHORT).show();
                            String iUrl = "http://www.shop.example/app/" + iImagePath;
                            // mUploadType is read again here, at response time, to choose which
                            // preview, field and button to update.
                            switch (mUploadType){
                                case ShopFacePhoto:
                                    showImage(mAddShopFacePhotoImage,iUrl);
                                    mShopObj.ShopFacePhoto = iImagePath;
                                    mAddShopFacePhotoBtn.setText("重新上传");
                                    break;
                                case ShopInPhoto:
                                    showImage(mAddShopInPhotoImage,iUrl);
                                    mShopObj.ShopInPhoto = iImagePath;
                                    mAddShopInPhotoBtn.setText("重新上传");
                                    break;
                            }
                        }else{
                            Toast.makeText(ShopEdit2Activity.this, iErrorName, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            mLoadingDialog.dismiss();
        }
    }
}
