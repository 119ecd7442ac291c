/*
 * Shows the seller's shop dashboard: today's order count, today's money and a new-message badge,
 * plus three buttons that open the goods message, coupon and shop comment screens. initView reads
 * the stored seller id, binds the views and listeners, then initData shows a loading dialog and
 * posts a request for the statistics. The response callback dismisses the dialog and fills the
 * text views, or shows the server's error code and name in a toast.
 */
package com.zendatra.shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.shop.R;
import com.zendatra.shop.activity.GoodsMessageActivity;
import com.zendatra.shop.activity.ShopCommentActivity;
import com.zendatra.shop.activity.ShopCouponActivity;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.my.MyFragment;
import com.zendatra.shop.plugin.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeShopFragment extends MyFragment implements View.OnClickListener {
	private LinearLayout mGetGoodsMessageBtn;
	private LinearLayout mCouponBtn;
	private LinearLayout mShopCommentBtn;
	private TextView mOrderMoneyText;
	private TextView mOrderCountText;
	private TextView mNewMessageCountText;

	private LoadingDialog mLoadingDialog;

	/**
	 * Seller id read from the stored "seller" data; when it is 0 no request is sent.
	 */
	private int mSellerId;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.initPageData();
		View iView = inflater.inflate(R.layout.fragment_home_shop, container, false);
		mLoadingDialog = new LoadingDialog(getActivity());

		mGetGoodsMessageBtn = (LinearLayout) iView.findViewById(R.id.get_goods_message_btn);
		mCouponBtn = (LinearLayout) iView.findViewById(R.id.shop_coupon_btn);
		mShopCommentBtn = (LinearLayout) iView.findViewById(R.id.shop_comment_btn);
		mOrderMoneyText = (TextView) iView.findViewById(R.id.today_money);
		mOrderCountText = (TextView) iView.findViewById(R.id.today_order_count);
		mNewMessageCountText = (TextView) iView.findViewById(R.id.new_message_count);

		this.initEvent();
		// Views and listeners are bound before initData because the request callbacks write into
		// these text views.
		this.initData();
		return iView;
	}

	private void initPageData() {
		// The result of readObject is cast to int, so the stored value must be a non-null Integer.
		mSellerId = (int) MyComonFunction.readObject(getActivity(), "seller", "SellerId");
	}

	@Override
	public void initData() {
		// Either callback of the request dismisses this dialog.
		this.mLoadingDialog.show();
		this.getShopMessage();
	}

	private void initEvent() {
		mShopCommentBtn.setOnClickListener(this);
		mGetGoodsMessageBtn.setOnClickListener(this);
		mCouponBtn.setOnClickListener(this);
	}

	public void getShopMessage() {
		// Query parameters are the controller "Index", the action "getShopMessage" and the seller
		// id as text, handed to getUrl to build the request URL.
		Map<String, String> iUrlMap = new HashMap<String, String>();
		iUrlMap.put("c", "Index");
		iUrlMap.put("a", "getShopMessage");
		iUrlMap.put ("SellerId", "" + this.mSellerId);
		String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
		// With no seller id the method stops before any request is queued.
		if (this.mSellerId == 0) {
			return;
		}
		Log.i("HJK-LOG", iGetListUrl);

		// POST with a null JSON body; all parameters travel in the URL.
		JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						mLoadingDialog.dismiss();
						try {
							// "error" arrives as a string and is parsed to an int; 0 means
							// success, and any other value is shown joined straight to the error
							// name with no separator.
							int iError = Integer.parseInt(response.getString("error"));
							String iErrorName = response.getString("errorname");
							if (iError != 0) {
								Toast.makeText(getActivity(), iError + iErrorName, Toast.LENGTH_SHORT).show();
								return;
							}

							// Order count and money are shown exactly as the server sends them,
							// with no formatting.
							JSONObject iStatObj = response.getJSONObject("StatObj");
							mOrderCountText.setText(iStatObj.getString("OrderCount"));
							mOrderMoneyText.setText(iStatObj.getString("TodayMoney"));
							int iNewMessageCount = iStatObj.getInt("NewMessageCount");
							mNewMessageCountText.setText(iNewMessageCount + "");
							// The badge shows only while there are new messages.
							if (iNewMessageCount != 0) {
								mNewMessageCountText.setVisibility(View.VISIBLE);
							} else {
								mNewMessageCountText.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							// A missing key or a wrong type ends here; the dialog is already
							// closed, so only the stack trace is printed.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or server failure, close the dialog and show Volley's
						// message.
						mLoadingDialog.dismiss();
						Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
		// The request runs on the app-wide queue from MyApplication.
		MyApplication.getHttpQueues().add(iJsonObjectRequest);
	}

	@Override
	public void onClick(View v) {
		// Each button opens its own screen and passes no extras.
		switch (v.getId()) {
			case R.id.get_goods_message_btn:
				Intent iGoodsMessageIntent = new Intent(getActivity(), GoodsMessageActivity.class);
				startActivity(iGoodsMessageIntent);
				break;
			case R.id.shop_coupon_btn:
				Intent iCouponIntent = new Intent(getActivity(), ShopCouponActivity.class);
				startActivity(iCouponIntent);
				break;
			case R.id.shop_comment_btn:
				Intent iCommentIntent = new Intent(getActivity(), ShopCommentActivity.class);
				startActivity(iCommentIntent);
				break;
			default:
				break;
		}
	}
}
