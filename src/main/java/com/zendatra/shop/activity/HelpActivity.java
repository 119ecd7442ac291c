/*
 * Shows help article titles fetched from the server, grouped under sticky category headers, and
 * opens an article when a row is tapped. onCreate creates an empty mHelpList and builds an adapter
 * over that same list. It then sends a Volley POST whose response appends parsed entries to the
 * list and refreshes the adapter. Header ids come from each entry's HelpCategoryId, and a tap
 * reads HelpId from the list by position before starting HelpContentActivity.
 */
package com.zendatra.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.plugin.RecyclerItemClickListener;
import com.zendatra.shop.R;
import com.zendatra.shop.adapter.HeaderBaseRecyclerAdapter;
import com.zendatra.shop.entity.Help;
import com.zendatra.shop.holder.RecyclerViewHolder;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageButton mBackBtn;
    private RecyclerView mHelpRecyclerView;
    /**
     * Shared with the adapter; filled only by the response handler in getHelpList.
     */
    private List<Help> mHelpList;
    private StickyRecyclerHeadersDecoration mHeadersDecor;
    private HeaderBaseRecyclerAdapter mHelpAdapter;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initDatas();
        initView();
        initEvent();
        // The request is sent last, after the adapter exists, because the response handler
        // notifies it.
        getHelpList();
    }

    // 功能：数据初始化
    private void initDatas() {
        mHelpList = new ArrayList<Help>();
    }

    // 功能：控件初始化
    private void initView() {

        // Created once; the response handler dismisses it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(HelpActivity.this);
        }

        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mHelpRecyclerView = (RecyclerView) findViewById(R.id.help_recyclerview);
        mHelpAdapter = new HeaderBaseRecyclerAdapter<Help>(HelpActivity.this,mHelpList) {

            @Override
            public long getHeaderId(int position) {
                // Entries with the same category id get the same header id, so the decoration
                // groups them under one header whose text is the CategoryName of the entry at that
                // position.
                return mHelpList.get(position).HelpCategoryId;
            }

            @Override
            public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
                View iView = LayoutInflater.from(HelpActivity.this).inflate(R.layout.item_help_head, parent, false);
                // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(iView) {};
            }

            @Override
            public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
                TextView iTextView = (TextView) holder.itemView.findViewById(R.id.help_head_tip);
                iTextView.setText(mHelpList.get(position).CategoryName);
            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.list_help;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, Help item) {
                holder.setText(R.id.help_text,item.HelpTitle);
            }
        };
        mHelpRecyclerView.setAdapter(mHelpAdapter);
        mHelpRecyclerView.setLayoutManager(new LinearLayoutManager(HelpActivity.this, LinearLayout.VERTICAL, false));
        // The decoration draws the headers through the header methods of the adapter above.
        mHeadersDecor = new StickyRecyclerHeadersDecoration(mHelpAdapter);
        mHelpRecyclerView.addItemDecoration(mHeadersDecor);
    }

    // 功能：事件初始化
    private void initEvent() {
        // BackBtn
        mBackBtn.setOnClickListener(HelpActivity.this);
        // HelpRecyclerView
        mHelpRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent iIntent = new Intent(HelpActivity.this,HelpContentActivity.class);
                // The tapped position indexes mHelpList directly, which relies on the adapter
                // showing the list in the same order.
                iIntent.putExtra("HelpId",mHelpList.get(position).HelpId);
                startActivity(iIntent);
            }
        }));
        //OnLoading
        Animation iLoadingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_1);
        // The linear interpolator makes the rotation run at a constant speed.
        LinearInterpolator lin = new LinearInterpolator();
        iLoadingAnim.setInterpolator(lin);
    }

    // 功能：获得帮助列表数据
    private void getHelpList() {
        Map<String, String> iUrlMap = new HashMap<String,String>();
        iUrlMap.put("c", "index");
        iUrlMap.put("a", "getHelpList");
        // The "c" and "a" entries are turned into the request URL, and the POST carries no JSON
        // body (the null argument).
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        Log.i("HJK-LOG",iGetListUrl);
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,iGetListUrl ,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // 关闭动画
                        mLoadingDialog.dismiss();
                        try {
                            // 正常返回结果
                            int iError = Integer.parseInt(response.getString("error"));
                            String iErrorName = response.getString("errorname");
                            if(iError != 0){
                                Toast.makeText(HelpActivity.this,iError+iErrorName,Toast.LENGTH_SHORT).show();
                            }else {
                                // Each element must carry HelpId, HelpCategoryId, CategoryName and
                                // HelpTitle; a missing key throws JSONException, which is printed,
                                // and entries already added stay in the list without a refresh.
                                JSONArray iList = response.getJSONArray("HelpList");
                                for(int i = 0; i<iList.length(); i++){
                                    JSONObject iObj = (JSONObject) iList.get(i);
                                    Help iHelp = new Help();
                                    iHelp.HelpId = iObj.getInt("HelpId");
                                    iHelp.HelpCategoryId = iObj.getInt("HelpCategoryId");
                                    iHelp.CategoryName = iObj.getString("CategoryName");
                                    iHelp.HelpTitle = iObj.getString("HelpTitle");
                                    mHelpList.add(iHelp);
                                }
                                mHelpAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures show the Volley error message as a toast.
                Toast.makeText(HelpActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });

        // The request runs on the application-wide Volley queue, which delivers its callbacks on
        // the main thread.
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
        }
    }



}
