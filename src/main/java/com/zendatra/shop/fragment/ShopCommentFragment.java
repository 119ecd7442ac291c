/*
 * Shows a shop's customer reviews in a pull-to-refresh list and lets the seller reply to each one.
 * initPageData reads the shop id from stored seller data before the views are built, and initData
 * reads the Status argument and fetches the first ten reviews, which replace the contents of
 * mShopCommentList before the adapter is told to redraw. Each row shows its ratings, order detail
 * and any reply, a reply button that opens a text dialog, and a nested four-column image grid
 * whose taps open ImagesActivity with every image path. A successful reply updates the matching
 * review in memory rather than fetching the list again, and tapping a row opens
 * ShopEditDetailActivity for that review's shop.
 */
package com.zendatra.shop.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.zendatra.shop.R;
import com.zendatra.shop.activity.ImagesActivity;
import com.zendatra.shop.activity.ShopEditDetailActivity;
import com.zendatra.shop.adapter.BaseRecyclerAdapter;
import com.zendatra.shop.entity.ShopComment;
import com.zendatra.shop.holder.RecyclerViewHolder;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.my.MyFragment;
import com.zendatra.shop.plugin.GridSpacingItemDecoration;
import com.zendatra.shop.plugin.LoadingDialog;
import com.zendatra.shop.plugin.NormalPostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCommentFragment extends MyFragment implements View.OnClickListener {

    private SwipeRefreshLayout mCommentSwipeRefresh;
    private RecyclerView mRecyclerView;
    private BaseRecyclerAdapter mRecyclerAdapter;
    /**
     * Backs the outer list. Fetches clear and refill this same instance rather than assigning a
     * new list, and reply success edits its entries in place.
     */
    private List<ShopComment> mShopCommentList;
    private LoadingDialog mLoadingDialog;
    /**
     * Sent as the Status query value; 0 until initData reads the fragment argument.
     */
    private int mStatus = 0;
    /**
     * Shop whose reviews are requested, read from stored seller data in initPageData.
     */
    private int mShopId = 0;


    public View initView(LayoutInflater inflater,
                         ViewGroup container,
                         Bundle savedInstanceState)
    {
        // Must run before the adapter is built below, since the adapter receives mShopCommentList,
        // which is null until initPageData assigns it.
        initPageData();
        View iRootView = inflater.inflate(R.layout.fragment_shop_comment, container, false);
        mLoadingDialog = new LoadingDialog(getActivity());
        mCommentSwipeRefresh = (SwipeRefreshLayout)iRootView.findViewById(R.id.swipeRefresh);
        mCommentSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mRecyclerView = (RecyclerView)iRootView.findViewById(R.id.list);
        mRecyclerAdapter = new BaseRecyclerAdapter<ShopComment>(getActivity(), mShopCommentList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_shop_comment;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, ShopComment item) {
                holder.setText(R.id.user_name, item.UserName);
                holder.setText(R.id.add_time, item.AddTime);

                RatingBar iShopCoreBar = (RatingBar) holder.getView(R.id.man_core);
                iShopCoreBar.setRating(item.ManCore);

                String iRiderCoreTip = "";
                // Maps the delivery satisfaction code 0, 1 or 2 to one of three fixed labels; any
                // other value leaves the label empty, so the delivery part of the text ends with
                // no word.
                switch (item.RiderManYi) {
                    case 0:
                        iRiderCoreTip = "满意";
                        break;
                    case 1:
                        iRiderCoreTip = "吐槽";
                        break;
                    case 2:
                        iRiderCoreTip = "超赞";
                        break;
                }

                // WeiCore is a string and BaoCore an int; both are joined straight into one line
                // of text with the delivery label.
                holder.setText(R.id.other_core, "口味" + item.WeiCore +
                        "星   包装" + item.BaoCore+ "星   配送" + iRiderCoreTip);
                holder.setText(R.id.order_detail, item.OrderDetail);
                // The reply line is shown only when Pm_Reply is 1 and set to empty otherwise, so a
                // recycled row never keeps the reply text of an earlier review.
                holder.setText(R.id.reply_content, item.Pm_Reply == 1 ? "商家回复：" + item.ReplyContent : "");

                //回复点击事件
                ItemClickListener iItemClickListener = new ItemClickListener(position);
                Button iReplyBtn = holder.getButton(R.id.reply_btn);
                iReplyBtn.setOnClickListener(iItemClickListener);

                //设置图片列表
                RecyclerView iImageRecyclerView = (RecyclerView)holder.getView(R.id.image_list);
                // A new inner adapter is built on every bind over this review's ImageList.
                BaseRecyclerAdapter<PhotoInfo> iImageRecyclerAdapter =
                        new BaseRecyclerAdapter<PhotoInfo>(getActivity(), item.ImageList) {
                    @Override
                    public int getItemLayoutId(int viewType) {
                        return R.layout.item_image_only;
                    }

                    @Override
                    public void bindData(RecyclerViewHolder holder, int position, PhotoInfo iImageItem) {
                        ImageView iImageView = holder.getImageView(R.id.image);
                        Glide.with(getActivity())
                                .load(iImageItem.getPhotoPath())
                                .centerCrop()
                                .crossFade()
                                .into(iImageView);
                        iImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String iBigImages = "";
                                // Joins every non-null image path with commas and then drops the
                                // final comma: paths "a" and "b" give "a," then "b," and end as
                                // "a,b". With no images the string stays empty.
                                for (int i = 0; i < item.ImageList.size(); i ++) {
                                    String iPath  = item.ImageList.get(i).getPhotoPath();
                                    if (iPath != null) {
                                        iBigImages += item.ImageList.get(i).getPhotoPath() + ",";
                                    }
                                }

                                if (iBigImages.length() > 0) {
                                    iBigImages = iBigImages.substring(0, iBigImages.length() - 1);
                                }
                                Intent iIntent = new Intent(getActivity(), ImagesActivity.class);
                                iIntent.putExtra("BigImages", iBigImages);
                                // This position is the inner bind parameter, the index of the
                                // tapped image within the review's ImageList, not the outer row
                                // position.
                                iIntent.putExtra("CurrentItem", position);
                                startActivity(iIntent);
                            }
                        });
                    }
                };
                iImageRecyclerView.setAdapter(iImageRecyclerAdapter);
                // Four columns with 6dp spacing converted to pixels, added once per row view.
                // Nested scrolling is off so the outer list handles the scroll.
                iImageRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                if (iImageRecyclerView.getItemDecorationCount() == 0) {
                    iImageRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, MyComonFunction.dip2px(getActivity(), 6), false));
                }
                iImageRecyclerView.setNestedScrollingEnabled(false);
            }
        };
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        initEvent();
        return iRootView;
    }

    private void initPageData() {
        mShopCommentList = new ArrayList<>();
        // The stored object is cast to Integer and unboxed, so a missing value throws
        // NullPointerException.
        mShopId = (int)MyComonFunction.readObject(getActivity(), "seller", "ShopId");
    }

    /**
     * Requires initView to have run, since it shows mLoadingDialog created there, and requires
     * fragment arguments, because getArguments is used without a null check.
     */
    public void initData() {
        mLoadingDialog.show();
        mStatus = getArguments().getInt("Status", 0);
        getShopCommentList();
    }


    private void initEvent() {
        mRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                // pos indexes the current mShopCommentList, so it must be taken after the latest
                // fetch has refilled the list.
                int iShopId = mShopCommentList.get(pos).ShopId;
                Intent iIntent = new Intent(getActivity(), ShopEditDetailActivity.class);
                iIntent.putExtra("ShopId", iShopId);
                startActivity(iIntent);
            }
        });

        mCommentSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads page 1; the spinner is stopped in the response and
                // error handlers.
                getShopCommentList();
            }
        });
    }

    //回复
    private void replyShopComment(final int vShopCommentId, final String vReplyContent) {
        // Sends the comment id and reply text as form fields. On success the comment is marked
        // replied in place and the list redrawn; it is not fetched again.
        Map<String, String> iUrlMap = new HashMap<String, String>();
        // The controller and action keys form the address through getUrl; the comment id and reply
        // text are sent as the post map, both turned into strings by concatenation.
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "replyShopComment");
        Map<String, String> iParamsMap = new HashMap<String, String>();
        iParamsMap.put("ShopCommentId", "" + vShopCommentId);
        iParamsMap.put("ReplyContent", "" + vReplyContent);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("HJK-LOG", iGetListUrl);

        Request<JSONObject> iJsonObjectRequest  = new NormalPostRequest
                (iGetListUrl, MyComonFunction.ToPostMap(iParamsMap), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mLoadingDialog.dismiss();
                        try {
                            // As in the list fetch, the error code is parsed from a string and any
                            // non-zero value is shown together with errorname, leaving the list
                            // untouched.
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(getActivity(), iError + iErrorName, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Every entry with the matching id is updated, giving the same result
                            // the server would return on a fetch without another round trip.
                            for (ShopComment iShopComment : mShopCommentList) {
                                if (iShopComment.ShopCommentId == vShopCommentId) {
                                    iShopComment.Pm_Reply = 1;
                                    iShopComment.ReplyContent = vReplyContent;
                                }
                            }
                            mRecyclerAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * Unlike the reply call, every parameter, including the fixed page 1 of size 10, goes into the
     * URL and the request body is null; only the first ten reviews are ever shown.
     */
    public void getShopCommentList() {
        Map<String, String> iUrlMap = new HashMap<String, String>();
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getShopCommentList");
        iUrlMap.put("ShopId", "" + mShopId);
        iUrlMap.put("Status", "" + mStatus);
        iUrlMap.put("PageNo", "1");
        iUrlMap.put("PageCount", "10");

        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("TAG-HJK",iGetListUrl);
        JsonObjectRequest iJsonObjectRequest  = new JsonObjectRequest
                (Request.Method.POST, iGetListUrl, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both the dialog and the refresh spinner are stopped before parsing, so
                        // an error code or a parse failure still leaves neither indicator running.
                        mLoadingDialog.dismiss();
                        if (mCommentSwipeRefresh != null) {
                            mCommentSwipeRefresh.setRefreshing(false);
                        }
                        try {
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(mContext, iError + iErrorName, Toast.LENGTH_SHORT).show();
                                return ;
                            }

                            // Cleared only after the error check, so a non-zero error code keeps
                            // the previously shown reviews.
                            mShopCommentList.clear();
                            JSONArray iShopCommentList = response.getJSONArray("ShopCommentList");
                            for (int i = 0; i < iShopCommentList.length(); i ++) {
                                // Every key read below is required; a missing one throws
                                // JSONException mid-loop, leaving the list holding only the
                                // reviews parsed before it and skipping the redraw.
                                JSONObject iShopCommentObj =  (JSONObject)iShopCommentList.get(i);
                                ShopComment iShopComment = new ShopComment();

                                iShopComment.ShopCommentId = iShopCommentObj.getInt("ShopCommentId");
                                iShopComment.OrderId = iShopCommentObj.getInt("OrderId");
                                iShopComment.UserId = iShopCommentObj.getInt("UserId");
                                iShopComment.UserName = iShopCommentObj.getString("UserName");
                                iShopComment.RiderId = iShopCommentObj.getInt("RiderId");
                                iShopComment.RiderManYi = iShopCommentObj.getInt("RiderManYi");
                                iShopComment.RiderComment = iShopCommentObj.getString("RiderComment");
                                iShopComment.ShopId = iShopCommentObj.getInt("ShopId");
                                iShopComment.ManCore = iShopCommentObj.getInt("ManCore");
                                iShopComment.BaoCore = iShopCommentObj.getInt("BaoCore");
                                iShopComment.ShopComment = iShopCommentObj.getString("ShopComment");
                                iShopComment.WeiCore = iShopCommentObj.getString("WeiCore");
                                iShopComment.Pm_Ne = iShopCommentObj.getInt("Pm_Ne");
                                iShopComment.Image = iShopCommentObj.getString("Image");
                                iShopComment.Pm_Reply = iShopCommentObj.getInt("Pm_Reply");
                                iShopComment.ReplyContent = iShopCommentObj.getString("ReplyContent");
                                iShopComment.OrderDetail = iShopCommentObj.getString("OrderDetail");
                                iShopComment.AddTime = iShopCommentObj.getString("AddTime");
                                //图片数组
                                JSONArray iJSONImageList = iShopCommentObj.getJSONArray("ImageList");
                                for (int j = 0; j < iJSONImageList.length(); j ++) {
                                    PhotoInfo iImage = new PhotoInfo();
                                    iImage.setPhotoPath("http://www.shop.example/images/" + iJSONImageList.getString(j));
                                    iShopComment.ImageList.add(iImage);
                                }

                                mShopCommentList.add(iShopComment);
                            }

                            // Called once after the whole list is rebuilt rather than once per
                            // added review.
                            mRecyclerAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingDialog.dismiss();
                        if (mCommentSwipeRefresh != null) {
                            mCommentSwipeRefresh.setRefreshing(false);
                        }
                        // Volley's error message may be null, in which case the toast has no text.
                        Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.reply_btn:
                break;
        }
    }

    //回复监听
    class ItemClickListener implements View.OnClickListener {
        /**
         * Row position captured at bind time; the review is resolved from mShopCommentList when
         * the dialog is confirmed.
         */
        private int mPosition;

        public ItemClickListener(int vPosition) {
            mPosition = vPosition;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.reply_btn:
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("回复评论");
                    // A plain EditText made in code serves as the dialog's only input.
                    final EditText et = new EditText(getActivity());
                    et.setHint("请输入回复");
                    builder.setView(et);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Trimmed before the check, so a reply made only of spaces counts as
                            // empty and is refused with a toast; the positive button still closes
                            // the dialog, so the seller must tap reply again.
                            String iReplyContent = et.getText().toString().trim();
                            if (iReplyContent.equals("")) {// 判断是否为空
                                Toast.makeText(getActivity(), "回复内容不能为空", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Sends the id of the review now at the stored position together with
                            // the trimmed text.
                            replyShopComment(mShopCommentList.get(mPosition).ShopCommentId, iReplyContent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                    break;
            }
        }
    }
}
