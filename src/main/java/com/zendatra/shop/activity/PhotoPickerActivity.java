/*
 * Builds a photo grid from image files on external storage and returns the chosen paths.
 * initPageData reads the options from the intent, seeds the selection from default_result,
 * recursively collects image paths under the public DCIM and Pictures folders, and sorts them
 * newest first. The grid adapter wraps mPhotoList itself and draws each checkbox from
 * mSelectedList, so selectPhoto edits these shared lists before it notifies. Single mode returns
 * on the first tap; multi mode toggles up to mMaxCount photos and returns from the commit button.
 * A camera shot is saved to a new DCIM file, put at the front of the grid and then handled as a
 * tap.
 */
package com.zendatra.shop.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zendatra.shop.R;
import com.zendatra.shop.adapter.BaseRecyclerAdapter;
import com.zendatra.shop.holder.RecyclerViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 图片选择：列出手机相册（DCIM、Pictures）里的图片，可拍照，单选时点一张即返回，多选时最多选
 * max_select_count 张，完成后以 "select_result" 返回所选图片的路径。
 */
public class PhotoPickerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Matched in onActivityResult to tell a finished camera shot apart from other results.
     */
    private static final int REQUEST_CAMERA = 1;

    private ImageButton mBackBtn;
    private Button mCameraBtn;
    private Button mCommitBtn;
    private RecyclerView mPhotoRecyclerView;
    private BaseRecyclerAdapter<String> mPhotoAdapter;

    private boolean mShowCamera;
    /**
     * Enforced only in multi mode; defaults to 9 when the caller passes nothing.
     */
    private int mMaxCount;
    private int mSelectMode;//0单选 1多选
    private List<String> mPhotoList;
    /**
     * An ArrayList because putStringArrayListExtra in commit requires that type.
     */
    private ArrayList<String> mSelectedList;
    /**
     * Set just before the camera is launched and read back when its result arrives.
     */
    private File mCameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);

        initPageData();
        initView();
        initEvent();
    }

    private void initPageData() {
        Intent iIntent = getIntent();
        mShowCamera = iIntent.getBooleanExtra("show_camera", false);
        mMaxCount = iIntent.getIntExtra("max_select_count", 9);
        mSelectMode = iIntent.getIntExtra("select_count_mode", 1);
        mSelectedList = new ArrayList<>();
        // Preset paths are kept even if the scan below does not find them, and they count toward
        // mMaxCount.
        if (iIntent.getStringArrayListExtra("default_result") != null) {
            mSelectedList.addAll(iIntent.getStringArrayListExtra("default_result"));
        }

        mPhotoList = new ArrayList<>();
        findPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        findPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        //最新的在前
        Collections.sort(mPhotoList, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // b is compared before a, so the order is descending: with a modified at 100 and b
                // at 200 the result is positive and a sorts after b; paths whose files are gone
                // report 0 and sink to the end.
                return Long.compare(new File(b).lastModified(), new File(a).lastModified());
            }
        });
    }

    /**
     * Depth-first through every subfolder; listFiles gives null for a folder that is missing or
     * unreadable, and that folder is skipped.
     */
    private void findPhotos(File vDir) {
        File[] iFiles = vDir.listFiles();
        if (iFiles == null) {
            return;
        }
        for (File iFile : iFiles) {
            // Lowercased so that extensions such as .JPG or .Png also match.
            String iName = iFile.getName().toLowerCase();
            if (iFile.isDirectory()) {
                findPhotos(iFile);
            } else if (iName.endsWith(".jpg") || iName.endsWith(".jpeg") || iName.endsWith(".png")) {
                mPhotoList.add(iFile.getAbsolutePath());
            }
        }
    }

    private void initView() {
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mCameraBtn = (Button) findViewById(R.id.camera_btn);
        mCameraBtn.setVisibility(mShowCamera ? View.VISIBLE : View.GONE);
        mCommitBtn = (Button) findViewById(R.id.commit_btn);
        // Single mode has no commit button, because a tap there returns at once.
        mCommitBtn.setVisibility(mSelectMode == 1 ? View.VISIBLE : View.GONE);
        // Preset picks show up at once: 2 defaults with a limit of 9 give "(2/9)".
        updCommitText();

        mPhotoRecyclerView = (RecyclerView) findViewById(R.id.photo_recyclerview);
        mPhotoAdapter = new BaseRecyclerAdapter<String>(this, mPhotoList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_photo_picker;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, String item) {
                Glide.with(PhotoPickerActivity.this).load("file://" + item).centerCrop().into(holder.getImageView(R.id.image));
                CheckBox iCheckBox = (CheckBox) holder.getView(R.id.photo_check);
                iCheckBox.setVisibility(mSelectMode == 1 ? View.VISIBLE : View.GONE);
                // Checked state is recomputed on every bind, because recycled rows still hold the
                // state of an earlier photo.
                iCheckBox.setChecked(mSelectedList.contains(item));
            }
        };
        mPhotoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                selectPhoto(mPhotoList.get(pos));
            }
        });
        mPhotoRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mPhotoRecyclerView.setAdapter(mPhotoAdapter);
    }

    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mCameraBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
    }

    private void selectPhoto(String vPath) {
        if (mSelectMode == 0) {
            // Single mode discards any preset selection and returns exactly one path.
            mSelectedList.clear();
            mSelectedList.add(vPath);
            commit();
            return;
        }
        // Removing always works, even at the limit; with 9 of 9 picked, a tenth unpicked photo
        // only shows the toast and changes nothing.
        if (mSelectedList.contains(vPath)) {
            mSelectedList.remove(vPath);
        } else if (mSelectedList.size() >= mMaxCount) {
            Toast.makeText(this, "最多选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelectedList.add(vPath);
        }
        updCommitText();
        // The whole grid is redrawn because checkbox state lives in mSelectedList, not in the
        // rows.
        mPhotoAdapter.notifyDataSetChanged();
    }

    private void updCommitText() {
        mCommitBtn.setText("完成(" + mSelectedList.size() + "/" + mMaxCount + ")");
    }

    private void commit() {
        Intent iIntent = new Intent();
        // In multi mode the returned list may be empty, since the commit button checks no minimum.
        iIntent.putStringArrayListExtra("select_result", mSelectedList);
        setResult(RESULT_OK, iIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // Inserted at index 0, which keeps newest-first order; the adapter wraps this same
            // list, so the notify is enough to show it.
            mPhotoList.add(0, mCameraFile.getAbsolutePath());
            mPhotoAdapter.notifyDataSetChanged();
            // Handled like a tap: single mode returns right away, multi mode adds the shot unless
            // the limit is already reached.
            selectPhoto(mCameraFile.getAbsolutePath());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.camera_btn:
                File iDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                // Makes sure DCIM exists before the camera writes into it; if it already exists
                // this changes nothing.
                iDir.mkdirs();
                // A millisecond timestamp gives each shot its own file name, and the camera app is
                // told to write its output there.
                mCameraFile = new File(iDir, "IMG_" + System.currentTimeMillis() + ".jpg");
                Intent iCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                iCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
                startActivityForResult(iCameraIntent, REQUEST_CAMERA);
                break;
            case R.id.commit_btn:
                commit();
                break;
        }
    }
}
