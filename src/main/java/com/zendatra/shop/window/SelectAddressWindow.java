/*
 * Shows a bottom-anchored dialog where the user picks a province, then a city, then an area, and
 * hands the combined address back through a callback. onCreateView builds the empty lists, wires
 * three RecyclerViews and the tab and row listeners, then requests the province list. Each row
 * pick stores the choice, relabels its tab and posts a POST request for the next level. Each
 * response refills one list and calls setSelect to show that level. Picking an area joins the
 * three names, passes them to the listener and closes the dialog; requests carry this fragment as
 * their tag so closing cancels them.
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
import android.support.v7.widget.RecyclerView;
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
import com.zendatra.shop.entity.Area;
import com.zendatra.shop.entity.City;
import com.zendatra.shop.entity.Province;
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
 * Implements View.OnClickListener itself, so the close button and the three tabs all share the
 * onClick switch at the end of the class.
 */
public class SelectAddressWindow extends DialogFragment implements View.OnClickListener {
    private LoadingRedDialog mLoadingDialog;
    private TextView mSelectAddressTab01, mSelectAddressTab02, mSelectAddressTab03;
    private RecyclerView mProvinceRecyclerView, mCityRecyclerView, mAreaRecyclerView;
    private BaseRecyclerAdapter mProvinceRecyclerAdapter, mCityRecyclerAdapter, mAreaRecyclerAdapter;
    /**
     * Built once in initData and passed to the adapters' constructors; the response handlers empty
     * and refill these same list objects rather than assigning new ones.
     */
    private List<Province> mProvinceList;
    private List<City> mCityList;
    private List<Area> mAreaList;
    /**
     * The current picks at each level: bindData compares each row's Code with these to mark the
     * chosen row, and the area click joins their Name fields into the result.
     */
    private Province mCurrentProvince;
    private City mCurrentCity;
    private Area mCurrentArea;
    private ImageButton mCloseBtn;
    private Context mContext;
    private View mSelectAddressView;
    /**
     * Must be set through setOnItemClickListener before the user can pick an area, because the
     * area click calls it without a check.
     */
    private onItemClickListener mOnItemClickListener;
    /**
     * Holds the joined result, such as province, city and area names separated by hyphens, from
     * the last area pick.
     */
    private String mAddressStr;

    /**
     * Runs after the dialog exists, so the window can be pinned to the bottom edge at full width
     * instead of the default centred size.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // A transparent window background leaves only the inflated layout's own drawables visible
        // around the sheet.
        int color = ContextCompat.getColor(getActivity(),android.R.color.transparent);
        window.setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * The style has to be set in onCreate, before DialogFragment builds its Dialog, or the bottom
     * dialog style would not apply.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL ,R.style.BottomDialog);
    }

    /**
     * mContext is taken here, before onCreateView, because initView and the toasts in every
     * response handler read it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The only call in this class passes 0 as vArray and, as vResult, a Map whose "AddressStr" key
     * holds the joined address.
     */
    public interface onItemClickListener{
        void clickItem(int vArray, Object vResult);
    }
    public void setOnItemClickListener(onItemClickListener vOnItemClickListener){
        this.mOnItemClickListener = vOnItemClickListener;
    }
    /**
     * Order matters: the lists must exist before the adapters are built on them, the views before
     * listeners are attached, and all of it before the province request can update anything.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Requesting no title has to happen before the dialog's content view is set, which
        // DialogFragment does after this method returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        mSelectAddressView = inflater.inflate(R.layout.window_detail_selectaddress, container, false);
        initData();
        initView();
        initEvent();
        // Starts the first network load; the province list stays empty, and no list is shown,
        // until its response calls setSelect(0).
        getProvinceList();
        return mSelectAddressView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An answer that comes after the window is closed would redraw a view that is gone.
        MyApplication.getHttpQueues().cancelAll(this);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    /**
     * Fresh entity objects give the three bindData methods an object to read Code from before
     * anything is picked.
     */
    private void initData(){
        mProvinceList = new ArrayList<>();
        mCityList = new ArrayList<>();
        mAreaList = new ArrayList<>();
        mCurrentProvince = new Province();
        mCurrentCity = new City();
        mCurrentArea = new Area();
    }
    private void initView(){
        mLoadingDialog = new LoadingRedDialog(getActivity());
        mCloseBtn = mSelectAddressView.findViewById(R.id.oncebuy_close_btn);
        mSelectAddressTab01 = mSelectAddressView.findViewById(R.id.detail_select_address_tab01);
        mSelectAddressTab02 = mSelectAddressView.findViewById(R.id.detail_select_address_tab02);
        mSelectAddressTab03 = mSelectAddressView.findViewById(R.id.detail_select_address_tab03);

        mProvinceRecyclerView = mSelectAddressView.findViewById(R.id.detail_select_address_viewpager01);
        // The three adapters share one row layout and differ only in element type and which
        // current pick they compare against.
        mProvinceRecyclerAdapter = new BaseRecyclerAdapter<Province>(mContext,mProvinceList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.list_detail_area;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, Province item) {
                ImageView iSelectImage = holder.getImageView(R.id.area_select_icon);
                TextView iAreaText = holder.getTextView(R.id.area_text);
                iAreaText.setText(item.Name);
                // Codes, not positions, decide the highlight, so the marked row stays right after
                // the list is refilled and rebound.
                if (item.Code.equals(mCurrentProvince.Code)) {
                    iSelectImage.setVisibility(View.VISIBLE);
                    iAreaText.setTextColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    iSelectImage.setVisibility(View.GONE);
                    iAreaText.setTextColor(getResources().getColor(R.color.colorText));
                }
            }
        };
        // Each RecyclerView gets a vertical LinearLayoutManager built on the application context.
        mProvinceRecyclerView.setAdapter(mProvinceRecyclerAdapter);
        mProvinceRecyclerView.setLayoutManager(new LinearLayoutManager(mContext.getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        // Same pattern for cities, highlighting the row whose Code matches mCurrentCity.
        mCityRecyclerView = mSelectAddressView.findViewById(R.id.detail_select_address_viewpager02);
        mCityRecyclerAdapter = new BaseRecyclerAdapter<City>(mContext,mCityList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.list_detail_area;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, City item) {
                ImageView iSelectImage = holder.getImageView(R.id.area_select_icon);
                TextView iAreaText = holder.getTextView(R.id.area_text);
                iAreaText.setText(item.Name);
                if (item.Code.equals(mCurrentCity.Code)) {
                    iSelectImage.setVisibility(View.VISIBLE);
                    iAreaText.setTextColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    iSelectImage.setVisibility(View.GONE);
                    iAreaText.setTextColor(getResources().getColor(R.color.colorText));
                }
            }
        };
        mCityRecyclerView.setAdapter(mCityRecyclerAdapter);
        mCityRecyclerView.setLayoutManager(new LinearLayoutManager(mContext.getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        // Same pattern for areas, highlighting the row whose Code matches mCurrentArea.
        mAreaRecyclerView = mSelectAddressView.findViewById(R.id.detail_select_address_viewpager03);
        mAreaRecyclerAdapter = new BaseRecyclerAdapter<Area>(mContext,mAreaList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.list_detail_area;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, Area item) {
                ImageView iSelectImage = holder.getImageView(R.id.area_select_icon);
                TextView iAreaText = holder.getTextView(R.id.area_text);
                iAreaText.setText(item.Name);
                if (item.Code.equals(mCurrentArea.Code)) {
                    iSelectImage.setVisibility(View.VISIBLE);
                    iAreaText.setTextColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    iSelectImage.setVisibility(View.GONE);
                    iAreaText.setTextColor(getResources().getColor(R.color.colorText));
                }
            }
        };
        mAreaRecyclerView.setAdapter(mAreaRecyclerAdapter);
        mAreaRecyclerView.setLayoutManager(new LinearLayoutManager(mContext.getApplicationContext(), LinearLayoutManager.VERTICAL, false));
    }
    /**
     * Connects the tabs and close button to onClick and gives each level's adapter a row handler
     * that advances the chain.
     */
    private void initEvent(){
        mCloseBtn.setOnClickListener(this);
        mSelectAddressTab01.setOnClickListener(this);
        mSelectAddressTab02.setOnClickListener(this);
        mSelectAddressTab03.setOnClickListener(this);

        mProvinceRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                // Storing the pick before notifyDataSetChanged lets the rebind move the highlight
                // to this row.
                mCurrentProvince = mProvinceList.get(pos);
                mSelectAddressTab01.setText(mProvinceList.get(pos).Name);
                // The loader is shown here because getCityList, unlike getProvinceList, does not
                // show it; the city response dismisses it.
                mLoadingDialog.show();
                mProvinceRecyclerAdapter.notifyDataSetChanged();
                getCityList(mProvinceList.get(pos).Code);
            }
        });
        mCityRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                // Same steps one level down: store the city, relabel tab two, rebind, show the
                // loader and load that city's areas.
                mCurrentCity = mCityList.get(pos);
                mSelectAddressTab02.setText(mCityList.get(pos).Name);
                mCityRecyclerAdapter.notifyDataSetChanged();
                mLoadingDialog.show();
                getAreaList(mCityList.get(pos).Code);
            }
        });
        mAreaRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                // The last level ends the chain: no request is made, the result is built from the
                // three current picks.
                mCurrentArea = mAreaList.get(pos);
                mSelectAddressTab03.setText(mAreaList.get(pos).Name);
                mAreaRecyclerAdapter.notifyDataSetChanged();
                // For picks named A, B and C this yields "A-B-C"; the province and city names come
                // from the earlier clicks.
                mAddressStr = mCurrentProvince.Name + "-" + mCurrentCity.Name + "-" + mCurrentArea.Name;
                Map<String,Object> iReturnObj = new HashMap<>();
                iReturnObj.put("AddressStr",mAddressStr);
                // The result goes out before dismiss so the caller receives it while the dialog is
                // still attached.
                mOnItemClickListener.clickItem(0,iReturnObj);
                dismiss();
            }
        });
    }
    /**
     * Clears every level: hides all three lists and returns every tab to plain text colour;
     * callers then turn one level back on.
     */
    private void resetTabSelect(){
        mProvinceRecyclerView.setVisibility(View.GONE);
        mCityRecyclerView.setVisibility(View.GONE);
        mAreaRecyclerView.setVisibility(View.GONE);
        // A resource id of 0 removes the tab's background drawable, undoing the button_bg_7
        // highlight.
        mSelectAddressTab01.setBackgroundResource(0);
        mSelectAddressTab01.setTextColor(getResources().getColor(R.color.colorText));
        mSelectAddressTab02.setBackgroundResource(0);
        mSelectAddressTab02.setTextColor(getResources().getColor(R.color.colorText));
        mSelectAddressTab03.setBackgroundResource(0);
        mSelectAddressTab03.setTextColor(getResources().getColor(R.color.colorText));
    }
    /**
     * vIndex 0, 1 or 2 shows the province, city or area list; each case also decides which tabs
     * are visible, so deeper tabs are hidden when the user goes back up a level.
     */
    private void setSelect(int vIndex){
        resetTabSelect();
        switch (vIndex){
        // Only the first tab shows, with the prompt text, highlighted, since nothing is picked
        // yet.
        case 0:mProvinceRecyclerView.setVisibility(View.VISIBLE);
            mSelectAddressTab01.setVisibility(View.VISIBLE);
            mSelectAddressTab02.setVisibility(View.GONE);
            mSelectAddressTab03.setVisibility(View.GONE);
            mSelectAddressTab01.setText("请选择");
            mSelectAddressTab01.setBackgroundResource(R.drawable.button_bg_7);
            mSelectAddressTab01.setTextColor(getResources().getColor(R.color.colorPrimary));
            break;
        // Tab one keeps the province name set by the row click; tab two gets the prompt and the
        // highlight, and tab three is hidden until a city is picked.
        case 1: mCityRecyclerView.setVisibility(View.VISIBLE);
            mSelectAddressTab01.setVisibility(View.VISIBLE);
            mSelectAddressTab02.setVisibility(View.VISIBLE);
            mSelectAddressTab03.setVisibility(View.GONE);
            mSelectAddressTab02.setText("请选择");
            mSelectAddressTab02.setBackgroundResource(R.drawable.button_bg_7);
            mSelectAddressTab02.setTextColor(getResources().getColor(R.color.colorPrimary));
            break;
        // All three tabs show; tabs one and two keep their picked names and tab three carries the
        // prompt.
        case 2:mAreaRecyclerView.setVisibility(View.VISIBLE);
            mSelectAddressTab01.setVisibility(View.VISIBLE);
            mSelectAddressTab02.setVisibility(View.VISIBLE);
            mSelectAddressTab03.setVisibility(View.VISIBLE);
            mSelectAddressTab03.setText("请选择");
            mSelectAddressTab03.setBackgroundResource(R.drawable.button_bg_7);
            mSelectAddressTab03.setTextColor(getResources().getColor(R.color.colorPrimary));
            break;
        }
    }
    /**
     * Loads the top level. The "c" and "a" entries are handed to MyComonFunction.getUrl to form
     * the request URL; the body is null, so nothing else is sent.
     */
    private void getProvinceList(){
        Map<String, String> iUrlMap = new HashMap<String, String>();
        iUrlMap.put("c","Index");
        iUrlMap.put("a","getProvinceList");
        String iGetListUrl = (MyComonFunction.getUrl(iUrlMap));
        // Shows the loader for the first load, since no row click has done so.
        mLoadingDialog.show();
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Dismissing first, inside the try, closes the loader even when a
                            // later JSON read throws.
                            mLoadingDialog.dismiss();
                            // The server reports failure through a numeric "error" field; any
                            // value other than 0 shows a toast joining the code and "errorname",
                            // for example 3 and "x" give "3x", and leaves the list unchanged.
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(mContext, iError + iErrorName, Toast.LENGTH_SHORT).show();
                            }else{
                                JSONArray iProvinceList = response.getJSONArray("ProvinceList");
                                // Removing a list's own elements from itself empties it in place,
                                // keeping the same object that was given to the adapter.
                                mProvinceList.removeAll(mProvinceList);
                                for (int i = 0; i < iProvinceList.length(); i++) {
                                    JSONObject iObj = iProvinceList.getJSONObject(i);
                                    Province iProvince = new Province();
                                    // Each entry must carry ProvinceId as an int plus Code and
                                    // Name strings; a missing key throws JSONException.
                                    iProvince.ProvinceId = iObj.getInt("ProvinceId");
                                    iProvince.Code = iObj.getString("Code");
                                    iProvince.Name = iObj.getString("Name");
                                    mProvinceList.add(iProvince);
                                }
                                mProvinceRecyclerAdapter.notifyDataSetChanged();
                                // setSelect(0) runs only on success, so the province list and tab
                                // appear once data is in.
                                setSelect(0);
                            }
                        } catch (JSONException e) {
                            // A JSON error is only logged; entries parsed before it stay in the
                            // list, but the adapter is not notified and setSelect is not run.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingDialog.dismiss();
                        Toast.makeText(mContext.getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        // Tagging with this fragment is what lets cancelAll(this) in onDestroyView find and drop
        // the pending request.
        iJsonObjectRequest.setTag(this);
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }
    /**
     * Loads the cities for one province code, sent as "ProvinceCode" next to the "c" and "a"
     * entries; its response handling mirrors getProvinceList.
     */
    private void getCityList(String vProvinceCode){
        Map<String, String> iUrlMap = new HashMap<String, String>();
        iUrlMap.put("c","Index");
        iUrlMap.put("a","getCityList");
        iUrlMap.put("ProvinceCode",vProvinceCode);
        String iGetListUrl = (MyComonFunction.getUrl(iUrlMap));
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            mLoadingDialog.dismiss();
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(mContext, iError + iErrorName, Toast.LENGTH_SHORT).show();
                            }else{
                                // Each city entry needs CityId as an int and ProvinceCode, Code
                                // and Name as strings.
                                JSONArray iCityList = response.getJSONArray("CityList");
                                mCityList.removeAll(mCityList);
                                for (int i = 0; i < iCityList.length(); i++) {
                                    JSONObject iObj = iCityList.getJSONObject(i);
                                    City iCity = new City();
                                    iCity.CityId = iObj.getInt("CityId");
                                    iCity.ProvinceCode = iObj.getString("ProvinceCode");
                                    iCity.Code = iObj.getString("Code");
                                    iCity.Name = iObj.getString("Name");
                                    mCityList.add(iCity);
                                }
                                // Here setSelect runs before the adapter is notified, the reverse
                                // of the province and area handlers.
                                setSelect(1);
                                mCityRecyclerAdapter.notifyDataSetChanged();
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
                        Toast.makeText(mContext.getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        iJsonObjectRequest.setTag(this);
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }
    /**
     * Loads the areas for one city code, sent as "CityCode"; on success it shows level 2 through
     * setSelect(2).
     */
    private void getAreaList(String vCityCode){
        Map<String, String> iUrlMap = new HashMap<String, String>();
        iUrlMap.put("c","Index");
        iUrlMap.put("a","getAreaList");
        iUrlMap.put("CityCode",vCityCode);
        String iGetListUrl = (MyComonFunction.getUrl(iUrlMap));
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, iGetListUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            mLoadingDialog.dismiss();
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if (iError != 0) {
                                Toast.makeText(mContext, iError + iErrorName, Toast.LENGTH_SHORT).show();
                            }else{
                                // Each area entry needs AreaId as an int and CityCode, Code and
                                // Name as strings.
                                JSONArray iAreaList = response.getJSONArray("AreaList");
                                mAreaList.removeAll(mAreaList);
                                for (int i = 0; i < iAreaList.length(); i++) {
                                    JSONObject iObj = iAreaList.getJSONObject(i);
                                    Area iArea = new Area();
                                    iArea.AreaId = iObj.getInt("AreaId");
                                    iArea.CityCode = iObj.getString("CityCode");
                                    iArea.Code = iObj.getString("Code");
                                    iArea.Name = iObj.getString("Name");
                                    mAreaList.add(iArea);
                                }
                                mAreaRecyclerAdapter.notifyDataSetChanged();
                                setSelect(2);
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
                        Toast.makeText(mContext.getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        iJsonObjectRequest.setTag(this);
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * Tab clicks only switch which already-loaded list is visible; they make no request and change
     * neither tab visibility nor tab text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.oncebuy_close_btn:
                // Closing here bypasses the callback, so the listener receives nothing.
                dismiss();
                break;
            case R.id.detail_select_address_tab01:
                // resetTabSelect hides every list and clears highlights first, so exactly one tab
                // and one list end up active.
                resetTabSelect();
                mSelectAddressTab01.setBackgroundResource(R.drawable.button_bg_7);
                mSelectAddressTab01.setTextColor(getResources().getColor(R.color.colorPrimary));
                mProvinceRecyclerView.setVisibility(View.VISIBLE);
                break;
            case R.id.detail_select_address_tab02:
                resetTabSelect();
                mSelectAddressTab02.setBackgroundResource(R.drawable.button_bg_7);
                mSelectAddressTab02.setTextColor(getResources().getColor(R.color.colorPrimary));
                mCityRecyclerView.setVisibility(View.VISIBLE);
                break;
            case R.id.detail_select_address_tab03:
                resetTabSelect();
                mSelectAddressTab03.setBackgroundResource(R.drawable.button_bg_7);
                mSelectAddressTab03.setTextColor(getResources().getColor(R.color.colorPrimary));
                mAreaRecyclerView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
