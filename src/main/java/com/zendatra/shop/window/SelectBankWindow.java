/*
 * Bottom-sheet dialog that loads the bank list from the server and lets the user pick one.
 * onCreateView inflates the layout, builds the list over mBankList, wires the taps and sends the
 * request. The reply fills mBankList and refreshes the adapter. A tap passes the chosen Bank to
 * the listener with result 0 and closes the dialog. A listener must be set before any row is
 * tapped, because the tap handler calls it directly.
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
import com.zendatra.shop.entity.Bank;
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
 * 功能介绍：选择开户银行。A tap hands back the Bank.
 */
public class SelectBankWindow extends DialogFragment implements View.OnClickListener {
	private View mSelectView;

	/**
	 * Set in onAttach, and used by initView and the request callbacks, so those rely on the
	 * fragment having been attached first.
	 */
	private Context mContext;

	/**
	 * Created anew in each onCreateView and shared by reference with the adapter, so rows added by
	 * the reply appear after notifyDataSetChanged.
	 */
	private List<Bank> mBankList;
	private BaseRecyclerAdapter mRecyclerAdapter;
	private RecyclerView mRecyclerView;
	private ImageButton mCloseBtn;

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
		mSelectView = inflater.inflate(R.layout.window_select_bank, container, false);

		// The list must exist before initView hands it to the adapter.
		mBankList = new ArrayList<>();
		initView();
		initEvent();
		// Sent last, because the reply writes into mBankList and refreshes mRecyclerAdapter, both
		// of which initView creates.
		getBankList();

		return mSelectView;
	}

	private void initView() {
		mLoadingDialog = new LoadingRedDialog(mContext);
		mCloseBtn = (ImageButton) mSelectView.findViewById(R.id.oncebuy_close_btn);
		mRecyclerView = (RecyclerView) mSelectView.findViewById(R.id.select_bank_list);
		mRecyclerAdapter = new BaseRecyclerAdapter<Bank>(mContext, mBankList) {
			@Override
			public int getItemLayoutId(int viewType) {
				return R.layout.list_detail_area;
			}

			@Override
			public void bindData(RecyclerViewHolder holder, int position, Bank item) {
				holder.setText(R.id.area_text, item.Name);
				// The row layout is shared with the area picker, and its selection icon is hidden
				// here.
				holder.getImageView(R.id.area_select_icon).setVisibility(View.GONE);
			}
		};
		mRecyclerView.setAdapter(mRecyclerAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, OrientationHelper.VERTICAL, false));
	}

	private void initEvent() {
		mCloseBtn.setOnClickListener(this);
		mRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, int pos) {
				// pos indexes mBankList directly, since the adapter was built over that same list.
				mOnItemClickListener.clickItem(0, mBankList.get(pos));
				dismiss();
			}
		});
	}

	public void getBankList() {
		// Both the success and the error callbacks close this loading dialog.
		mLoadingDialog.show();
		Map<String, String> iUrlMap = new HashMap<String, String>();
		// The route is given as the c and a parameters, from which MyComonFunction.getUrl builds
		// the address.
		iUrlMap.put("c", "Index");
		iUrlMap.put("a", "getBankList");
		String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
		// With a null body, the URL alone identifies the call; Volley runs both callbacks on the
		// main thread.
		JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mLoadingDialog.dismiss();
						try {
							int iError = Integer.parseInt(response.getString("error"));
							String iErrorName = response.getString("errorname");
							// A non-zero code shows the code and errorname together in a toast,
							// and the list stays unfilled.
							if (iError != 0) {
								Toast.makeText(mContext, iError + iErrorName, Toast.LENGTH_SHORT).show();
								return;
							}
							JSONArray iList = response.getJSONArray("BankList");
							// Rows are appended to mBankList, so calling the public getBankList
							// again adds the banks a second time after the first set.
							for (int i = 0; i < iList.length(); i++) {
								Bank iBank = new Bank();
								iBank.BankId = iList.getJSONObject(i).getInt("BankId");
								iBank.Name = iList.getJSONObject(i).getString("Name");
								mBankList.add(iBank);
							}
							mRecyclerAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							// A malformed reply is only logged, and any rows added before the
							// failure stay in the list.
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
		// The request goes onto the app-wide Volley queue.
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
	 * Callback for the chosen item; this window always passes result 0 with a Bank as obj.
	 */
	public interface onItemClickListener {
		public void clickItem(int result, Object obj);
	}
}
