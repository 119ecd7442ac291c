/*
 * Bottom-sheet dialog for choosing a shop category in two levels. The server returns one flat
 * list, which the reply splits into mAllList (every entry) and mList1 (level 1 only). showChildren
 * fills mList2 with the level-2 entries whose ParentId matches the chosen parent and marks that
 * parent in the left list. Tapping a left row changes the parent; tapping a right row hands the
 * child's id and the joined names to the listener and closes the dialog. The first parent opens
 * automatically once the data arrives.
 */
package com.zendatra.shop.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.shop.R;
import com.zendatra.shop.adapter.BaseRecyclerAdapter;
import com.zendatra.shop.entity.ShopCategory;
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
 * 功能介绍：选择店铺经营品类(两级)。A tap on a second-level category hands back
 * {"CategoryId": its id, "CategoryStr": "first-second"}.
 */
public class SelectCategoryWindow extends DialogFragment implements View.OnClickListener {
	private View mSelectView;

	private Context mContext;

	/**
	 * Every category from the reply, kept so that showChildren can filter children without another
	 * request.
	 */
	private List<ShopCategory> mAllList;
	private List<ShopCategory> mList1;
	/**
	 * Holds only the children of mCurrentCategory, and is emptied and refilled on every change of
	 * parent.
	 */
	private List<ShopCategory> mList2;
	private BaseRecyclerAdapter mRecyclerAdapter1, mRecyclerAdapter2;
	private RecyclerView mRecyclerView1, mRecyclerView2;
	private ImageButton mCloseBtn;
	/**
	 * Starts as an empty ShopCategory, so the left list's bindData has an id to compare against
	 * before any parent is chosen.
	 */
	private ShopCategory mCurrentCategory;

	private LoadingRedDialog mLoadingDialog;

	private onItemClickListener mOnItemClickListener;

	@Override
	public void onStart() {
		super.onStart();
		// Gravity and width can only be applied once the dialog's window exists, which it does by
		// onStart.
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.BOTTOM; // 显示在底部
		params.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		window.setAttributes(params);
		window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), android.R.color.transparent)));
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialog);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// By the time super.onAttach returns, getActivity answers the host activity, which serves
		// as the context.
		mContext = getActivity();
	}

	public void setOnItemClickListener(onItemClickListener vOnItemClickListener) {
		this.mOnItemClickListener = vOnItemClickListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		mSelectView = inflater.inflate(R.layout.window_select_category, container, false);

		// initData must run first, because initView hands these lists to the adapters and bindData
		// reads mCurrentCategory.
		initData();
		initView();
		initEvent();
		// Sent last, because the reply calls showChildren, which refreshes both adapters.
		getShopCategoryList();

		return mSelectView;
	}

	private void initData() {
		mAllList = new ArrayList<>();
		mList1 = new ArrayList<>();
		mList2 = new ArrayList<>();
		mCurrentCategory = new ShopCategory();
	}

	private void initView() {
		mLoadingDialog = new LoadingRedDialog(mContext);
		mCloseBtn = (ImageButton) mSelectView.findViewById(R.id.oncebuy_close_btn);
		mRecyclerView1 = (RecyclerView) mSelectView.findViewById(R.id.select_category_list_1);
		mRecyclerView2 = (RecyclerView) mSelectView.findViewById(R.id.select_category_list_2);

		mRecyclerAdapter1 = new BaseRecyclerAdapter<ShopCategory>(mContext, mList1) {
			@Override
			public int getItemLayoutId(int viewType) {
				return R.layout.list_detail_area;
			}

			@Override
			public void bindData(RecyclerViewHolder holder, int position, ShopCategory item) {
				holder.setText(R.id.area_text, item.Name);
				// The first level shows which parent the right-hand list belongs to.
				holder.getImageView(R.id.area_select_icon).setVisibility(
						item.ShopCategoryId == mCurrentCategory.ShopCategoryId ? View.VISIBLE : View.GONE);
			}
		};
		mRecyclerView1.setAdapter(mRecyclerAdapter1);
		mRecyclerView1.setLayoutManager(new LinearLayoutManager(mContext, OrientationHelper.VERTICAL, false));

		mRecyclerAdapter2 = new BaseRecyclerAdapter<ShopCategory>(mContext, mList2) {
			@Override
			public int getItemLayoutId(int viewType) {
				return R.layout.list_detail_area;
			}

			@Override
			public void bindData(RecyclerViewHolder holder, int position, ShopCategory item) {
				holder.setText(R.id.area_text, item.Name);
				// Second-level rows never show the selection icon.
				holder.getImageView(R.id.area_select_icon).setVisibility(View.GONE);
			}
		};
		mRecyclerView2.setAdapter(mRecyclerAdapter2);
		mRecyclerView2.setLayoutManager(new LinearLayoutManager(mContext, OrientationHelper.VERTICAL, false));
	}

	private void initEvent() {
		mCloseBtn.setOnClickListener(this);

		mRecyclerAdapter1.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, int pos) {
				// Picking a parent only swaps the right-hand list; nothing is returned until a
				// child is tapped.
				showChildren(mList1.get(pos));
			}
		});
		mRecyclerAdapter2.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, int pos) {
				Map<String, Object> iReturnObj = new HashMap<>();
				iReturnObj.put("CategoryId", mList2.get(pos).ShopCategoryId);
				// The label joins the parent and child names with a hyphen, so Food and Noodles
				// give Food-Noodles.
				iReturnObj.put("CategoryStr", mCurrentCategory.Name + "-" + mList2.get(pos).Name);
				// result is always 0 here, and the caller reads CategoryId and CategoryStr from
				// the map.
				mOnItemClickListener.clickItem(0, iReturnObj);
				dismiss();
			}
		});
	}

	/**
	 * Lists the second-level categories under vParent.
	 */
	private void showChildren(ShopCategory vParent) {
		mCurrentCategory = vParent;
		// Removing all of the list's own elements empties it in place, so the adapter keeps the
		// same instance.
		mList2.removeAll(mList2);
		for (ShopCategory iCategory : mAllList) {
			// Only level-2 entries count as children, so a level-1 entry never appears on the
			// right even if its ParentId matches.
			if (iCategory.Level == 2 && iCategory.ParentId == vParent.ShopCategoryId) {
				mList2.add(iCategory);
			}
		}
		// The left adapter is refreshed too, so the selection icon moves to the new parent.
		mRecyclerAdapter1.notifyDataSetChanged();
		mRecyclerAdapter2.notifyDataSetChanged();
	}

	public void getShopCategoryList() {
		mLoadingDialog.show();
		Map<String, String> iUrlMap = new HashMap<String, String>();
		iUrlMap.put("c", "Index");
		iUrlMap.put("a", "getShopCategoryList");
		String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
		JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mLoadingDialog.dismiss();
						try {
							int iError = Integer.parseInt(response.getString("error"));
							String iErrorName = response.getString("errorname");
							// A non-zero code shows the code and errorname in a toast, and neither
							// list is filled.
							if (iError != 0) {
								Toast.makeText(mContext, iError + iErrorName, Toast.LENGTH_SHORT).show();
								return;
							}
							JSONArray iCategoryList = response.getJSONArray("ShopCategoryList");
							for (int i = 0; i < iCategoryList.length(); i++) {
								JSONObject iCategoryObj = iCategoryList.getJSONObject(i);
								ShopCategory iCategory = new ShopCategory();
								iCategory.ShopCategoryId = iCategoryObj.getInt("ShopCategoryId");
								iCategory.Name = iCategoryObj.getString("Name");
								iCategory.Level = iCategoryObj.getInt("Level");
								iCategory.ParentId = iCategoryObj.getInt("ParentId");
								// Entries of every level go into mAllList, and only level-1
								// entries also go into mList1, in reply order.
								mAllList.add(iCategory);
								if (iCategory.Level == 1) {
									mList1.add(iCategory);
								}
							}
							// The first parent opens automatically. With no level-1 entries, both
							// lists stay empty and neither adapter is refreshed.
							if (mList1.size() > 0) {
								showChildren(mList1.get(0));
							}
						} catch (JSONException e) {
							// A malformed reply is only logged, and the entries parsed before the
							// failure stay in the lists.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingDialog.dismiss();
						// A network failure shows Volley's message in a toast.
						Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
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
	 * Callback for the choice; obj is the Map built in the right-hand list's tap handler.
	 */
	public interface onItemClickListener {
		public void clickItem(int result, Object obj);
	}
}
