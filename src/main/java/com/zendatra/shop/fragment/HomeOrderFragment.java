/*
 * Shows orders in three swipeable tabs, each a HomeDealItemFragment given an OrderType argument of
 * 1, 2 or 3, with a date picker and a search button above them. initView builds the tab fragments
 * and today's "MM-dd" date first, then wires the pager, the tab strip and the listeners. The
 * chosen date is kept in mDefaultDate and pushed into every tab, while mMoveItem tracks the
 * selected tab, so date changes and updData reload only that page.
 */
package com.zendatra.shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.activity.OrderSearchActivity;
import com.zendatra.shop.my.MyFragment;
import com.zendatra.shop.plugin.LoadingRedDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeOrderFragment extends MyFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
	private TabLayout mTabLayout;
	private ViewPager mViewPager;
	private List<HomeDealItemFragment> myFragmentList;
	private List<String> mTabTitles;
	private RelativeLayout mSearchBtn;
	private TabLayoutAdapter mPagerAdapter;

	private LinearLayout mSelectDataBtn;
    private TextView mDateText;

	private DatePickerDialog mDatePickerDialog;
	private Calendar mCalendar;

    private LoadingRedDialog mLoadingRedDialog;

	/**
	 * Month-day string in "MM-dd" form shared with every tab; it starts empty and is filled by
	 * initPageData before the date text is set.
	 */
	private String mDefaultDate = "";

	/**
	 * Index of the selected tab, 0 until the user changes page; it picks which tab fragment gets
	 * reloaded.
	 */
	private int mMoveItem = 0;
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run first: the adapter below reads myFragmentList and mTabTitles, and mDateText
		// needs mDefaultDate.
		initPageData();
		View iView = inflater.inflate(R.layout.fragment_home_order, container, false);
		mLoadingRedDialog = new LoadingRedDialog(getActivity());

		mSelectDataBtn = (LinearLayout) iView.findViewById(R.id.select_data_btn);

		mViewPager = (ViewPager) iView.findViewById(R.id.viewPager_1);
        // The child fragment manager is used because the tab pages are nested inside this
        // fragment.
        mPagerAdapter = new TabLayoutAdapter(getChildFragmentManager(),myFragmentList,mTabTitles);
        mViewPager.setAdapter(mPagerAdapter);

		mTabLayout = (TabLayout) iView.findViewById(R.id.tab);
		// setupWithViewPager takes the tab labels from the adapter's getPageTitle, so the tabs
		// follow mTabTitles in order.
		mTabLayout.setupWithViewPager(mViewPager);

        mSearchBtn = (RelativeLayout) iView.findViewById(R.id.goods_search_btn);
        mDateText = (TextView) iView.findViewById(R.id.data_text);
        mDateText.setText(mDefaultDate);
		// Hands today's date to each tab before any page loads.
		initFragmentDate();
		initEvent();
		return iView;
	}

    private void initPageData() {
        // Tab labels in pager order; label i pairs with myFragmentList entry i.
        mTabTitles = new ArrayList<String>(){
			{
            	this.add("进行中");
            	this.add("已完成");
            	this.add("已取消");
			}
        };
        myFragmentList = new ArrayList<HomeDealItemFragment>();

        // The first tab gets OrderType 1, the second 2 and the third 3.
        HomeDealItemFragment iFragment1 = new HomeDealItemFragment();
		Bundle iBundle1 = new Bundle();
		iBundle1.putInt("OrderType",1);
		iFragment1.setArguments(iBundle1);

        HomeDealItemFragment iFragment2 = new HomeDealItemFragment();
		Bundle iBundle2 = new Bundle();
		iBundle2.putInt("OrderType",2);
		iFragment2.setArguments(iBundle2);

		HomeDealItemFragment iFragment3 = new HomeDealItemFragment();
		Bundle iBundle3 = new Bundle();
		iBundle3.putInt("OrderType",3);
		iFragment3.setArguments(iBundle3);

        myFragmentList.add(iFragment1);
		myFragmentList.add(iFragment2);
		myFragmentList.add(iFragment3);

		mCalendar = Calendar.getInstance();
		// newInstance is static, so this call through the field builds the picker, preset to
		// today, with this fragment as its listener.
		mDatePickerDialog = mDatePickerDialog.newInstance(this,
				mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH)
		);

		String iMonthStr = "";
		// Calendar.MONTH is zero-based, hence the +1; single digits get a leading zero, so 5 March
		// gives "03" and "05", making "03-05".
		int iMonth = mCalendar.get(Calendar.MONTH) + 1;
		if (iMonth < 10) {
			iMonthStr = "0" + iMonth;
		} else {
			iMonthStr = iMonth + "";
		}

		String iDayStr = "";
		int iDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		if (iDay < 10) {
			iDayStr = "0" + iDay;
		} else {
			iDayStr = iDay + "";
		}

		this.mDefaultDate = iMonthStr + "-" + iDayStr;
    }

	/**
	 * Copies mDefaultDate into every tab and clears each tab's mHadRefresh flag; it does nothing
	 * if the list has not been built.
	 */
	public void initFragmentDate() {
		if (this.myFragmentList == null) {
			return;
		}

		for (int i = 0; i < this.myFragmentList.size(); i++) {
			this.myFragmentList.get(i).setDefaultDate(this.mDefaultDate);
			this.myFragmentList.get(i).mHadRefresh = false;
		}
	}

	public void updData(int vOrderId) {
		if (this.myFragmentList == null) {
			return;
		}

		// mMoveItem only ever comes from onPageSelected, so it stays within the three tab
		// positions.
		this.myFragmentList.get(this.mMoveItem).refreshOrderList();
	}

	@Override
	public void initData() {
	}



	private void initEvent() {
		mSearchBtn.setOnClickListener(this);
		this.mSelectDataBtn.setOnClickListener(this);

		this.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Remember the page so later date picks and updData target it, then reload this
				// tab for the current date.
				mMoveItem = position;
				myFragmentList.get(position).refreshOrderListByDate();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String tag = view.getTag();
		// Only the dialog shown with the tag "OrderTime" in onClick is handled; other tags are
		// ignored.
		switch (tag) {
			case "OrderTime":
				// monthOfYear is zero-based
				String iMonthStr = "";
				// Same zero-padded "MM-dd" form as initPageData: 25 December arrives as month 11,
				// day 25 and becomes "12-25".
				if (monthOfYear + 1 < 10) {
					iMonthStr = "0" + "" + (monthOfYear + 1);
				} else {
					iMonthStr = "" + "" + (monthOfYear + 1);
				}

				String iDayStr = "";
				if (dayOfMonth < 10) {
					iDayStr = "0" + "" + dayOfMonth;
				} else {
					iDayStr = "" + "" + dayOfMonth;
				}
				String iDate = iMonthStr + "-" + iDayStr;

				this.mDateText.setText(iDate);
				this.mDefaultDate = iDate;

				// Every tab gets the new date and a cleared flag, but only the visible tab reloads
				// now.
				initFragmentDate();

				myFragmentList.get(this.mMoveItem).refreshOrderListByDate();
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.select_data_btn:
				// The tag passed here is the value onDateSet switches on.
				mDatePickerDialog.show(getActivity().getFragmentManager(), "OrderTime");
				break;
			case R.id.goods_search_btn:
				Intent iIntent = new Intent(getActivity(), OrderSearchActivity.class);
				startActivity(iIntent);
				break;
			default:
				break;
		}
	}

	/**
	 * Pager adapter over the lists built in initPageData; it stores the references it is given.
	 */
	class TabLayoutAdapter extends FragmentPagerAdapter {

		private List<HomeDealItemFragment> list_fragment;
		private List<String> list_Title;


		public TabLayoutAdapter(FragmentManager fm, List<HomeDealItemFragment> list_fragment, List<String> list_Title) {
			super(fm);
			this.list_fragment = list_fragment;
			this.list_Title = list_Title;
		}

		@Override
		public Fragment getItem(int position) {
			return list_fragment.get(position);
		}
		@Override
		public int getCount() {
			// The page count comes from the titles; both lists hold three entries, so getItem
			// stays in range.
			return list_Title.size();
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return list_Title.get(position%list_Title.size());
		}

	}
}
