/*
 * Shows a bottom-anchored dialog listing a shop's goods categories and hands the tapped one back
 * to the caller. When the view is created, the shop id is read from stored seller data, the list
 * and its adapter are built, and a Volley POST fetches the categories. The response refills the
 * shared list in place and refreshes the adapter. The caller supplies a listener, and optionally
 * the current category id, before the list is shown; tapping a row passes that category to the
 * listener and closes the dialog.
 */
package com.zendatra.shop.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.shop.R;
import com.zendatra.shop.adapter.BaseRecyclerAdapter;
import com.zendatra.shop.entity.GoodsCategory;
import com.zendatra.shop.holder.RecyclerViewHolder;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingRedDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能介绍：商品选择分类
 */
public class SelectGoodsCategoryWindow extends DialogFragment implements View.OnClickListener {
	private View mSelectView;

	private Context mContext;

	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
	 * keeps seeing the same object.
	 */
	private List<GoodsCategory> mList1;
	private BaseRecyclerAdapter mRecyclerAdapter1;
	private RecyclerView mRecyclerView1;
	private ImageButton mCloseBtn;
	/**
	 * Category marked with the select icon; it stays 0 unless set, so no row is marked unless some
	 * category has id 0.
	 */
	private int mGoodsCategoryId = 0;

	private LoadingRedDialog mLoadingDialog;

	private onItemClickListener mOnItemClickListener;
	
	/**
	 * Filled from stored seller data in initData and sent as the ShopId request parameter.
	 */
	private int mShopId = 0;

	@Override
	public void onStart() {
		// Runs once the dialog window exists: it anchors the window to the bottom, stretches it to
		// full width and makes its background transparent so only the inflated layout shows.
		super.onStart();
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.BOTTOM; // 显示在底部
		params.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		window.setAttributes(params);
		int color = ContextCompat.getColor(getActivity(), android.R.color.transparent);
		ColorDrawable colorDrawable = new ColorDrawable(color);
		window.setBackgroundDrawable(colorDrawable);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the bottom dialog theme here, before the dialog itself is created, so the style
		// takes effect.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialog);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Cached for the toasts, the adapter and the stored-data read, all of which run after
		// attachment.
		mContext = getActivity();
	}
	
	/**
	 * 功能： 设置商品分类id
	 */
	public void setGoodsCategoryId(int GoodsCategoryId) {
		// Read each time a row binds, so it must be set before the list is displayed for the mark
		// to appear.
		this.mGoodsCategoryId = GoodsCategoryId;
	}

	public void setOnItemClickListener(onItemClickListener vOnItemClickListener) {
		// Must be set before any row is tapped, because the item handler calls it directly.
		this.mOnItemClickListener = vOnItemClickListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		mSelectView = inflater.inflate(R.layout.window_select_goods_category, container, false);

		// Order matters: the list must exist before the adapter wraps it, the views and adapter
		// before listeners attach, and the adapter before the request whose response refreshes it.
		initData();
		initView();
		initEvent();				
		getGoodsCategoryList();

		return mSelectView;
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// Plain delegation to DialogFragment.show, returning its commit id.
		return super.show(transaction, tag);
	}

	private void initData() {
		mList1 = new ArrayList<GoodsCategory>();
		// Cast to Integer, so the value stored under seller/ShopId must be an Integer.
		mShopId = (Integer) MyComonFunction.readObject(mContext, "seller", "ShopId");
	}

	private void initView() {
		mLoadingDialog = new LoadingRedDialog(mContext);
		mCloseBtn = (ImageButton) mSelectView.findViewById(R.id.oncebuy_close_btn);
		mRecyclerView1 = (RecyclerView) mSelectView.findViewById(R.id.detail_select_address_viewpager01);
		
		mRecyclerAdapter1 = new BaseRecyclerAdapter<GoodsCategory>(mContext, mList1) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.list_detail_area;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, GoodsCategory item) {      
            	TextView iAreaText = holder.getTextView(R.id.area_text);
            	iAreaText.setText(item.Name);
            	
            	ImageView iSelectImage = holder.getImageView(R.id.area_select_icon);
            	// Compares by id, so the mark follows the category rather than the row position.
            	if(item.GoodsCategoryId == mGoodsCategoryId) {
            		iSelectImage.setVisibility(View.VISIBLE);
            	} else {
            		iSelectImage.setVisibility(View.GONE);
            	}
        	}
		};
		mRecyclerView1.setAdapter(mRecyclerAdapter1);
		mRecyclerView1.setLayoutManager(new LinearLayoutManager(mContext.getApplicationContext(), OrientationHelper.VERTICAL, false));
	}

	private void initEvent() {
		mCloseBtn.setOnClickListener(this);

		mRecyclerAdapter1.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, int pos) {
				// Passes 0 as the position and the tapped category as the object; the real index
				// pos is used only to look the category up.
				mOnItemClickListener.clickItem(0, mList1.get(pos));
				dismiss();
			}
		});
	}

	public void getGoodsCategoryList() {
		Map<String, String> iUrlMap = new HashMap<String, String>();
		iUrlMap.put("c", "Index");
		iUrlMap.put("a", "getGoodsCategoryList");
		iUrlMap.put("ShopId", "" + mShopId);
		String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
		Log.i("LOG-HJK", iGetListUrl);
		JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// The error field arrives as a string and is parsed to an int; any
							// nonzero value shows the code joined to errorname as a toast, e.g. 3
							// and "fail" give "3fail", and returns before the list is touched.
							int iError = Integer.parseInt(response.getString("error"));
							String iErrorName = response.getString("errorname");
							if (iError != 0) {
								Toast.makeText(mContext, iError + iErrorName, Toast.LENGTH_SHORT).show();
								return;
							}
							// Empties the list before parsing so a refetch replaces the rows
							// rather than appending to them.
							mList1.removeAll(mList1);
							JSONArray iGoodsCategoryList = response.getJSONArray("GoodsCategoryList");
							for(int i = 0; i < iGoodsCategoryList.length(); i++){
								JSONObject iGoodsCategoryObj = (JSONObject)iGoodsCategoryList.get(i);
								GoodsCategory iGoodsCategory = new GoodsCategory();
								iGoodsCategory.GoodsCategoryId = iGoodsCategoryObj.getInt("GoodsCategoryId");
								iGoodsCategory.Name = iGoodsCategoryObj.getString("Name");
								mList1.add(iGoodsCategory);
							}
							// One full refresh after every row has been added.
							mRecyclerAdapter1.notifyDataSetChanged();
						} catch (JSONException e) {
							// A missing or mistyped field stops parsing and is only logged; no
							// toast is shown.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or HTTP failures show the Volley message as a toast.
						Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
		// Queued on the application-wide request queue; the callbacks run later, so the list
		// starts empty when the dialog first appears.
		MyApplication.getHttpQueues().add(iJsonObjectRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.oncebuy_close_btn:
			dismiss();
			break;
		}
	}

	/**
	 * Selection callback taking a position and the selected object, which here is a GoodsCategory.
	 */
	public interface onItemClickListener {
		public void clickItem(int pos, Object iObject);
	}
}
