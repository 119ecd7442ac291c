/*
 * Shows a bottom-anchored dialog of seven weekday checkboxes and returns the checked days as a
 * comma-separated id string. Before the view is created, the caller passes the previously chosen
 * ids under the WeekIdStr key through setParam and sets a listener. initData turns that string
 * into Week items, each checkbox writes its state straight back to its item, and Save joins the
 * checked ids. Pressing Save with nothing checked only shows a toast and keeps the dialog open.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zendatra.shop.R;
import com.zendatra.shop.adapter.BaseRecyclerAdapter;
import com.zendatra.shop.entity.Week;
import com.zendatra.shop.holder.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能介绍：选择星期
 */
public class SelectWeekWindow extends DialogFragment implements View.OnClickListener {
	private View mSelectView;

	private Context mContext;

	/**
	 * The index in this array becomes the WeekId, so 0 is Sunday, 1 is Monday and so on up to 6
	 * for Saturday.
	 */
	private String[] mWeekArr = new String[]{"周日","周一","周二","周三","周四","周五","周六"};
	private List<Week> mWeekList;
	private BaseRecyclerAdapter mRecyclerAdapter1;
	private ImageButton mCloseBtn;
	/**
	 * Starts empty; initData reads WeekIdStr from it, so setParam must supply that key first.
	 */
	private Map<String, Object>mParamMap = new HashMap<String, Object>();
	/**
	 * Holds the incoming ids first, then the result built on Save.
	 */
	private String mWeekIdStr = "";

	private onItemClickListener mOnItemClickListener;
	
	private RecyclerView mRecyclerView1;
	private Button mSaveBtn;
	
	@Override
	public void onStart() {
		// Once the dialog window exists, anchors it to the bottom at full width with a transparent
		// background.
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
		setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialog);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
	}
	
	public void setOnItemClickListener(onItemClickListener vOnItemClickListener) {
		this.mOnItemClickListener = vOnItemClickListener;
	}
	
	public void setParam(Map<String, Object>vParamMap) {
		// Replaces the default map; call this before the dialog shows, because initData reads the
		// map during view creation.
		this.mParamMap = vParamMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		mSelectView = inflater.inflate(R.layout.window_select_week, container, false);

		// initData must run first because the adapter is built on mWeekList.
		initData();
		initView();
		initEvent();				
		return mSelectView;
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		return super.show(transaction, tag);
	}

	private void initData() {
		mWeekList = new ArrayList<Week>();
		mWeekIdStr = (String) mParamMap.get("WeekIdStr");
		Log.i("LOG-HJK", mWeekIdStr);
		for(int i=0;i<mWeekArr.length;i++) {
			Week iWeek = new Week();
			iWeek.Name = mWeekArr[i];
			iWeek.WeekId = i;
			// Matched by substring, so "1,3" marks Monday and Wednesday; every id is a single
			// digit, so no id can match inside another.
			if(mWeekIdStr.contains(Integer.toString(i))) {
				iWeek.Pm_Select = true;
			}
			mWeekList.add(iWeek);
		}
	}

	private void initView() {
		mCloseBtn = (ImageButton) mSelectView.findViewById(R.id.oncebuy_close_btn);
		mSaveBtn = (Button) mSelectView.findViewById(R.id.week_save_btn);
		mRecyclerView1 = (RecyclerView) mSelectView.findViewById(R.id.week_recyclerview);
		
		mRecyclerAdapter1 = new BaseRecyclerAdapter<Week>(mContext, mWeekList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_week;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, Week item) {      
            	
            	holder.setText(R.id.week_name, item.Name);
            	CheckBox iWeekCheckBox = (CheckBox) holder.getView(R.id.week_checkbox);
            	iWeekCheckBox.setChecked(item.Pm_Select);
            	iWeekCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
						// Toggles write into the Week item itself, and getWeekStr reads these
						// flags rather than the views.
						item.Pm_Select = b;
					}
				});
        	}
		};
		mRecyclerView1.setAdapter(mRecyclerAdapter1);
		mRecyclerView1.setLayoutManager(new LinearLayoutManager(mContext.getApplicationContext(), OrientationHelper.VERTICAL, false));
	}
	
	private String getWeekStr() {
		// Builds the ids in list order with a trailing comma, e.g. Monday and Wednesday give
		// "1,3,", then drops the last comma to give "1,3"; with nothing checked it returns "".
		String iWeekStr = "";
		for(int i=0;i<mWeekList.size();i++) {
			if(mWeekList.get(i).Pm_Select) {
				iWeekStr += (mWeekList.get(i).WeekId + ",");
			}
		}
		if(iWeekStr.length() > 0) {
			iWeekStr = iWeekStr.substring(0, iWeekStr.length()-1);
		}
		
		return iWeekStr;
	}

	private void initEvent() {
		mCloseBtn.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.oncebuy_close_btn:
			dismiss();
			break;
		case R.id.week_save_btn:
			// An empty result means no day is checked, so the dialog stays open for the user to
			// pick one.
			mWeekIdStr = getWeekStr();
			if(mWeekIdStr.equals("")) {
				Toast.makeText(mContext, "请至少选择一天", Toast.LENGTH_SHORT).show();
			}else {
				// Passes 0 as the position and the joined id string as the object; the listener
				// must already be set.
				mOnItemClickListener.clickItem(0, mWeekIdStr);
				dismiss();
			}
			break;
		}
	}

	/**
	 * Selection callback taking a position and the selected object, which here is the id string.
	 */
	public interface onItemClickListener {
		public void clickItem(int pos, Object iObject);
	}
}
