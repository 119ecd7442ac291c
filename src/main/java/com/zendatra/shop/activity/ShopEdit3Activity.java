/*
 * Loads a shop from the server by ShopId and fills in the contact name and up to four stored photo
 * paths. Four parallel arrays, indexed 0 to 3, tie together each photo's server field, its
 * missing-photo message, its upload button and its preview view, and mPhotoPaths holds each slot's
 * server-relative path. Tapping an upload button records its index in mUploadIndex and offers the
 * gallery or the camera, asking for camera permission first if it is missing. The picked file is
 * uploaded under that slot's field, and the returned path fills the slot. Save needs a contact
 * name and all four paths; it posts them, opens the next step, sends a broadcast and closes.
 */
package com.zendatra.shop.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Third step of the shop application: contact person, business licence, permit and both sides of
 * the ID card. A successful save opens ShopEdit4Activity.
 */
public class ShopEdit3Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These request codes are also the dialog's item indices: item 0 is the gallery and item 1 is
     * the camera.
     */
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    // The four photos, in the order of the fields below.
    private static final String[] PHOTO_FIELDS = {"BusinessPhoto", "PermitPhoto", "IDCardPhoto", "IDCardBackPhoto"};
    /**
     * Indexed like PHOTO_FIELDS, so a slot's message matches its field; the order also decides
     * which message save shows first.
     */
    private static final String[] PHOTO_TIPS = {"请先上传营业执照", "请先上传许可证", "请先上传身份证正面照", "请先上传身份证反面照"};
    private static final int[] PHOTO_BTNS = {R.id.shop_edit_add_business_img, R.id.shop_edit_add_permit_img,
            R.id.shop_edit_add_idcard_img, R.id.shop_edit_add_idcard_back_img};
    private static final int[] PHOTO_VIEWS = {R.id.shop_edit_business_img_view, R.id.shop_edit_permit_img_view,
            R.id.shop_edit_idcard_img_view, R.id.shop_edit_idcard_back_img_view};

    private LinearLayout mLayout;
    private ImageButton mBackBtn;
    private EditText mLinkmanEdit;
    private Button mEditBtn;
    private Button[] mPhotoBtns = new Button[4];
    private ImageView[] mPhotoViews = new ImageView[4];
    /**
     * "" marks a slot with no photo; save validation and the preview tap both test for it.
     */
    private String[] mPhotoPaths = {"", "", "", ""};
    /**
     * Set when an upload button is tapped and read by uploadPic after the gallery or camera
     * returns, so it tracks one pending upload at a time.
     */
    private int mUploadIndex;
    /**
     * Camera output path, kept because the camera result is not relied on to carry the file
     * location.
     */
    private String mCurrentPhotoPath = "";
    private Shop mShopObj;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView runs inside initView, so the views exist before initEvent attaches
        // listeners and initData starts the load.
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_shop_edit_3);
        mLoadingDialog = new LoadingDialog(this);
        mLayout = (LinearLayout) findViewById(R.id.layout_box);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mLinkmanEdit = (EditText) findViewById(R.id.shop_edit_linkman_edit);
        mEditBtn = (Button) findViewById(R.id.shop_edit_add_btn);
        for (int i = 0; i < 4; i++) {
            mPhotoBtns[i] = (Button) findViewById(PHOTO_BTNS[i]);
            mPhotoViews[i] = (ImageView) findViewById(PHOTO_VIEWS[i]);
        }
    }

    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mEditBtn.setOnClickListener(this);
        for (int i = 0; i < 4; i++) {
            mPhotoBtns[i].setOnClickListener(this);
            mPhotoViews[i].setOnClickListener(this);
        }
    }

    private void initData() {
        mShopObj = new Shop();
        mShopObj.ShopId = getIntent().getExtras().getInt("ShopId", 0);
        getShopDetail();
    }

    private void showPhoto(int vIndex, String vPath) {
        // The path is stored even when empty, which clears the slot; the image and the "re-upload"
        // caption change only for a non-empty path.
        mPhotoPaths[vIndex] = vPath;
        if (!vPath.equals("")) {
            Glide.with(this).load("http://www.shop.example/app/" + vPath).crossFade().into(mPhotoViews[vIndex]);
            mPhotoBtns[vIndex].setText("重新上传");
        }
    }

    //获取店铺信息
    private void getShopDetail() {
        mLoadingDialog.show();
        Map<String, String> iUrlMap = new HashMap<String, String>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getShopDetail");
        iUrlMap.put("ShopId", mShopObj.ShopId + "");
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        // The form is shown once any response arrives, whether or not error is 0.
                        mLayout.setVisibility(View.VISIBLE);
                        try {
                            // error arrives as a string and is parsed; 0 means success, and any
                            // other value is shown as the code followed by errorname.
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError == 0) {
                                JSONObject iShopObj = response.getJSONObject("ShopObj");
                                mShopObj.Linkman = iShopObj.getString("Linkman");
                                mShopObj.Status = iShopObj.getInt("Status");
                                mLinkmanEdit.setText(mShopObj.Linkman);
                                for (int i = 0; i < 4; i++) {
                                    // getString throws if a field is absent, which ends the loop
                                    // and leaves the remaining slots at "".
                                    showPhoto(i, iShopObj.getString(PHOTO_FIELDS[i]));
                                }
                            } else {
                                Toast.makeText(ShopEdit3Activity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ShopEdit3Activity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    //修改店铺信息3
    public void updShop3() {
        mLoadingDialog.show();
        Map<String, String> iUrlMap = new HashMap<String, String>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "updShop3");
        iUrlMap.put("ShopId", mShopObj.ShopId + "");
        // Linkman comes from mShopObj, which onClick fills from the text field just before it
        // calls this method.
        iUrlMap.put("Linkman", mShopObj.Linkman);
        for (int i = 0; i < 4; i++) {
            iUrlMap.put(PHOTO_FIELDS[i], mPhotoPaths[i]);
        }
        // Every value, including this step-finished flag, goes into the URL built by getUrl; the
        // request body is null.
        iUrlMap.put("Pm_FinishStep3", "1");
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError == 0) {
                                Intent iIntent = new Intent(ShopEdit3Activity.this, ShopEdit4Activity.class);
                                // The next step takes the ShopId from the response, not the local
                                // mShopObj.
                                iIntent.putExtra("ShopId", response.getInt("ShopId"));
                                startActivity(iIntent);

                                Intent intent = new Intent();
                                // Broadcasts this action so that any registered receiver learns
                                // the shop has changed.
                                intent.setAction("com.zendatra.shop.upshop");
                                sendBroadcast(intent);

                                // Finishing means Back from the next step does not return to this
                                // form.
                                finish();
                            } else {
                                Toast.makeText(ShopEdit3Activity.this, iError + iErrorName, Toast.LENGTH_SHORT).show();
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
                        Toast.makeText(ShopEdit3Activity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
            return;
        }
        if (v.getId() == R.id.shop_edit_add_btn) {
            mShopObj.Linkman = mLinkmanEdit.getText().toString();
            if (mShopObj.Linkman.equals("")) {
                Toast.makeText(this, "请填写联系人", Toast.LENGTH_SHORT).show();
                return;
            }
            // Slots are checked in order and only the first missing one is reported: with the
            // licence and the ID back both missing, only the licence message appears.
            for (int i = 0; i < 4; i++) {
                if (mPhotoPaths[i].equals("")) {
                    Toast.makeText(this, PHOTO_TIPS[i], Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            updShop3();
            return;
        }
        // A preview tap opens the viewer only when its slot has a path; tapping an empty preview
        // does nothing.
        for (int i = 0; i < 4; i++) {
            if (v.getId() == PHOTO_BTNS[i]) {
                //上传照片
                mUploadIndex = i;
                showChoosePicDialog();
            } else if (v.getId() == PHOTO_VIEWS[i] && !mPhotoPaths[i].equals("")) {
                //预览照片
                Intent iIntent = new Intent(this, ImagesActivity.class);
                iIntent.putExtra("BigImages", "http://www.shop.example/app/" + mPhotoPaths[i]);
                startActivity(iIntent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the requestPermissions call in showChoosePicDialog.
        if (requestCode == 1) {//相机权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Once permission is granted the camera opens directly, so the user does not have
                // to pick from the dialog again.
                takeCamera();
            } else {
                Toast.makeText(this, "请在应用管理中打开“相机”访问权限！", Toast.LENGTH_LONG).show();
            }
        }
    }

    protected void showChoosePicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("上传照片");
        builder.setNegativeButton("取消", null);
        builder.setItems(new String[]{"选择本地照片", "拍照"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped item's index, compared against the request codes that share
                // its values.
                if (which == CHOOSE_PICTURE) { // 选择本地照片
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), CHOOSE_PICTURE);
                } else if (ContextCompat.checkSelfPermission(ShopEdit3Activity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ShopEdit3Activity.this, new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    takeCamera();
                }
            }
        });
        builder.create().show();
    }

    private void takeCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // createTempFile adds a unique part between the generated name and ".jpg", so repeated
            // shots do not overwrite each other.
            File iPhotoFile = File.createTempFile(ShopEdit2Activity.generateFileName(), ".jpg",
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
            mCurrentPhotoPath = iPhotoFile.getAbsolutePath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(iPhotoFile));
        } catch (IOException e) {
            MyComonFunction.addLog("takeCamera", e.getMessage());
        }
        startActivityForResult(takePictureIntent, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or shot ends here, with mUploadIndex and the slot left unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CHOOSE_PICTURE) {
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            // Looks up the DATA column of the picked content URI to get a file path that
            // BitmapFactory can read.
            Cursor c = getContentResolver().query(data.getData(), filePathColumns, null, null, null);
            c.moveToFirst();
            String imagePath = c.getString(c.getColumnIndex(filePathColumns[0]));
            c.close();
            // A fallback path is used when the media store's path is not present on disk.
            if (!new File(imagePath).exists()) {
                imagePath = MyComonFunction.GetRealSDCardPath(imagePath);
            }
            uploadPic(imagePath);
        } else if (requestCode == TAKE_PICTURE) {
            uploadPic(mCurrentPhotoPath);
        }
    }

    private void uploadPic(String vImagePath) {
        mLoadingDialog.show();
        mLoadingDialog.setTitle("正在上传...");
        // The index is copied now, so a response that arrives late still fills the slot that
        // started the upload.
        final int iIndex = mUploadIndex;
        Map<String, String> iUrlMap = new HashMap<>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "updShopImage");
        // Both values come from the slot's field: slot 2 sends "Shop/IDCardPhoto" and
        // "IDCardPhoto".
        iUrlMap.put("FilePath", "Shop/" + PHOTO_FIELDS[iIndex]);
        iUrlMap.put("Field", PHOTO_FIELDS[iIndex]);
        iUrlMap.put("ShopId", mShopObj.ShopId + "");
        // The file is decoded to a full-size bitmap before upload; decodeFile gives null for a
        // file it cannot decode.
        MyComonFunction.uploadImg(MyComonFunction.getUrl(iUrlMap), BitmapFactory.decodeFile(vImagePath), new ResponseListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                Toast.makeText(ShopEdit3Activity.this, error.getMessage() + "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                mLoadingDialog.dismiss();
                try {
                    JSONObject iObj = new JSONObject(response);
                    // errorname is shown for success and failure alike.
                    Toast.makeText(ShopEdit3Activity.this, iObj.getString("errorname"), Toast.LENGTH_SHORT).show();
                    if (iObj.getInt("error") == 0) {
                        // The slot gets the server's filePath, not the local file, so preview and
                        // save use the uploaded copy.
                        showPhoto(iIndex, iObj.getString("filePath"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
