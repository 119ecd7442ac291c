/*
 * Shows whether the seller's shop is open or closed, lets the seller change that, and links to the
 * opening-hours editor. onCreate reads the shop id from stored seller data and starts
 * getShopDetail through the shared Volley queue. Its reply fills mShopObj, and initPageUI redraws
 * the layouts, hours text and status button from it. The status button runs updShopSellStatus,
 * whose reply overwrites the same mShopObj, shows a success dialog and redraws. Each successful
 * reply also broadcasts the "com.zendatra.shop.home" action with updType 0, and mHadGetData
 * decides whether onResume fetches the details again.
 */
package com.zendatra.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatra.shop.R;
import com.zendatra.shop.entity.SellTime;
import com.zendatra.shop.entity.Shop;
import com.zendatra.shop.my.MyApplication;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.plugin.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lemonsoft.lemonhello.LemonHello;
import net.lemonsoft.lemonhello.LemonHelloAction;
import net.lemonsoft.lemonhello.LemonHelloInfo;
import net.lemonsoft.lemonhello.LemonHelloView;
import net.lemonsoft.lemonhello.interfaces.LemonHelloActionDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the back, status and hours buttons, and onClick sorts them
 * by view id.
 */
public class ShopSellStatusActivity extends AppCompatActivity implements View.OnClickListener {

    private LoadingDialog mLoadingDialog;
    /**
     * Read once in initPageData and sent as the ShopId parameter by both requests.
     */
    public int mShopId;
    /**
     * Shared by both reply handlers and initPageUI. Pm_SellStatus and SellTimeStr hold values only
     * after a successful reply, which is why initPageUI is called only from the reply handlers.
     */
    public Shop mShopObj;

    private ImageButton mBackBtn;
    private LinearLayout mLayout;
    private LinearLayout mSellLayout;
    private LinearLayout mNoSellLayout;
    private Button mSellStatusBtn;
    private TextView mSellStatusTip;
    private TextView mSellTimeStrText;
    private TextView mUpdSellTimeBtn;

    /**
     * Never reset to false, so once any reply or failure has arrived, every later resume
     * refetches.
     */
    private boolean mHadGetData = false;

    //用于更新营业时间后，再返回时刷新数据
    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, whose initData already loads the shop, so this
        // refetch happens only after a first response or failure. That covers returning from
        // ShopSellTimeActivity with edited hours.
        super.onResume();
        if (mHadGetData) {
            mLoadingDialog.show();
            getShopDetail();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_sell_status);
        // Order matters. initPageData must run before initData because getShopDetail reads
        // mShopId. initView must run before initEvent and initData because they use the views and
        // mLoadingDialog that it assigns.
        initPageData();
        initView();
        initEvent();
        initData();
    }

    /**
     * 初始化页面参数
     */
    private void initPageData() {
        // The stored Object is cast to int, which unboxes it as an Integer. An absent (null) value
        // would throw NullPointerException, and a non-Integer value would throw
        // ClassCastException.
        mShopId = (int)MyComonFunction.readObject(this, "seller", "ShopId");
        mShopObj = new Shop();
        mShopObj.ShopId = mShopId;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mBackBtn = (ImageButton)findViewById(R.id.back_btn);
        mLayout = (LinearLayout)findViewById(R.id.layout);
        mSellLayout = (LinearLayout)findViewById(R.id.sell_layout);
        mNoSellLayout = (LinearLayout)findViewById(R.id.no_sell_layout);
        mSellStatusBtn = (Button)findViewById(R.id.shop_sell_status_btn);
        // Created here so that initData and onResume can show it before the first request.
        mLoadingDialog = new LoadingDialog(this);
        mSellStatusTip = (TextView)findViewById(R.id.sell_status_tip);
        mSellTimeStrText = (TextView)findViewById(R.id.sell_time_str);
        mUpdSellTimeBtn = (TextView)findViewById(R.id.shop_sell_time_btn);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mLoadingDialog.show();
        getShopDetail();
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        mBackBtn.setOnClickListener(this);
        mSellStatusBtn.setOnClickListener(this);
        mUpdSellTimeBtn.setOnClickListener(this);
    }

    /**
     * 初始化页面UI界面
     */
    private void initPageUI() {
        // Only status 1 is treated as open. Any other value, such as 0, shows the closed layout.
        if (mShopObj.Pm_SellStatus == 1) {
            mSellLayout.setVisibility(View.VISIBLE);
            mNoSellLayout.setVisibility(View.GONE);
            // An empty hours string is shown as open all day. Any other string is parsed into
            // ranges.
            if (mShopObj.SellTimeStr.equals("")) {
                mSellTimeStrText.setText("全天营业");
            }
            else {
                List<SellTime> iList = getSellTimeList(mShopObj.SellTimeStr);
                String iSellTimeStr = "";
                for (int i=0; i<iList.size(); i++) {
                    SellTime iSellTime = iList.get(i);
                    iSellTimeStr += iSellTime.BeginTime + "-" + iSellTime.EndTime + "\n";
                }
                // Drops the trailing "\n" that the loop appends after the last range. For example,
                // "08:00-12:00\n14:00-18:00\n" becomes two lines with no blank line after them. A
                // string with no range gives an empty text.
                String iTrimmedSellTimeStr = iSellTimeStr.substring(0, Math.max(0, iSellTimeStr.length() - 1));
                mSellTimeStrText.setText(iTrimmedSellTimeStr);
            }
            // The button always names the opposite action: while open it shows the stop label in
            // the error colour, and while closed it shows the resume label in the primary colour.
            mSellStatusBtn.setTextColor(getResources().getColor(R.color.colorTextError));
            mSellStatusBtn.setBackground(getResources().getDrawable(R.drawable.button_bg_6));
            mSellStatusBtn.setText("停止营业");
            mSellStatusTip.setText("当您希望长时间不再接收订单时，请点击上方按钮停止营业，开启后需手动恢复");
        }
        else {
            mSellLayout.setVisibility(View.GONE);
            mNoSellLayout.setVisibility(View.VISIBLE);
            mSellStatusBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
            mSellStatusBtn.setBackground(getResources().getDrawable(R.drawable.button_bg_1));
            mSellStatusBtn.setText("恢复营业");
            mSellStatusTip.setText("当您希望接收新订单时，请点击上方按钮恢复营业");
        }
    }

    /**
     * 获取营业时间
     */
    private List<SellTime> getSellTimeList(String vSellTimeStr) {
        // Each "(begin-end)" group becomes one SellTime, and text outside the parentheses is
        // ignored. The lazy groups stop at the first "-" and the next ")". For example,
        // "(08:00-12:00)(14:00-18:00)" gives two entries: 08:00 to 12:00 and 14:00 to 18:00.
        Pattern optionPattern = Pattern.compile("\\((.*?)-(.*?)\\)");
        Matcher matcher = optionPattern.matcher(vSellTimeStr);
        List<SellTime> iList = new ArrayList<>();
        while(matcher.find()){
            SellTime iSellTime = new SellTime();
            iSellTime.BeginTime = matcher.group(1);
            iSellTime.EndTime = matcher.group(2);
            iList.add(iSellTime);
        }
        return iList;
    }

    /**
     * 获取商铺详情
     */
    private void getShopDetail() {
        /*生成url*/
        Map<String, String> iUrlMap = new HashMap<>();
        // MyComonFunction.getUrl builds the address from these keys. The request body is null, so
        // all parameters travel in the URL even though the method is POST.
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "getShopDetail");
        iUrlMap.put("ShopId", "" + mShopId);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        /*创建请求：使用Post方法*/
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Set before the error check, so even a response with a non-zero error code, or a
                // failed request, enables refetching on resume.
                mHadGetData = true;
                mLoadingDialog.dismiss();
                // Shown after both success and failure, so the page content appears once the first
                // reply arrives.
                mLayout.setVisibility(View.VISIBLE);
                try {
                    // The error field is read as a string and parsed to an int, and 0 means
                    // success. Any other code shows the code and errorname joined together (3 and
                    // "x" show "3x") and returns without touching mShopObj.
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");
                    if(iError != 0) {
                        Toast.makeText(ShopSellStatusActivity.this, iError+iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A missing key throws JSONException, which is only logged. The fields
                    // assigned before that key keep their new values, and no redraw or broadcast
                    // happens.
                    JSONObject iShopObj = response.getJSONObject("ShopObj");
                    mShopObj.ShopId = iShopObj.getInt("ShopId");
                    mShopObj.Pm_SellStatus = iShopObj.getInt("Pm_SellStatus");
                    mShopObj.SellTimeStr = iShopObj.getString("SellTimeStr");
                    initPageUI();
                    //更新首页营业状态
                    Intent intent = new Intent();
                    // Sent only after the page has been redrawn from good data; receivers of this
                    // action get updType 0.
                    intent.putExtra("updType", 0);
                    intent.setAction("com.zendatra.shop.home");
                    sendBroadcast(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure path sets the same flag and visibility as the success path, so the
                // page does not stay blank after a network error.
                mHadGetData = true;
                mLoadingDialog.dismiss();
                mLayout.setVisibility(View.VISIBLE);
                Toast.makeText(ShopSellStatusActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        /*将请求加入消息队列*/
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * 更新商铺营业状态
     */
    private void updShopSellStatus() {
        /*生成url*/
        Map<String, String> iUrlMap = new HashMap<>();
        // The URL uses the same scheme as getShopDetail with a different action name. No target
        // status is sent, so the new status is taken from the reply's ShopObj.
        iUrlMap.put("c", "Index");
        iUrlMap.put("a", "updShopSellStatus");
        iUrlMap.put("ShopId", "" + mShopId);
        String iGetListUrl = MyComonFunction.getUrl(iUrlMap);
        /*创建请求：使用Post方法*/
        JsonObjectRequest iJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, iGetListUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Unlike getShopDetail, this handler leaves mHadGetData as it is.
                mLoadingDialog.dismiss();
                mLayout.setVisibility(View.VISIBLE);
                try {
                    int iError = Integer.parseInt(response.getString("error"));
                    String iErrorName = response.getString("errorname");
                    if(iError != 0) {
                        Toast.makeText(ShopSellStatusActivity.this, iError+iErrorName, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject iShopObj = response.getJSONObject("ShopObj");
                    mShopObj.ShopId = iShopObj.getInt("ShopId");
                    mShopObj.Pm_SellStatus = iShopObj.getInt("Pm_SellStatus");
                    mShopObj.SellTimeStr = iShopObj.getString("SellTimeStr");

                    // Title and Tip are read after mShopObj has already been updated. If either is
                    // missing, the dialog, redraw and broadcast are skipped, but mShopObj still
                    // holds the new status.
                    String iTitle = response.getString("Title");
                    String iTip = response.getString("Tip");

                    // The dialog has one action, which only hides it.
                    LemonHello.getSuccessHello(iTitle, iTip)
                            .addAction(new LemonHelloAction("确定", new LemonHelloActionDelegate() {
                                @Override
                                public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                    helloView.hide();
                                }
                            }))
                            .show(ShopSellStatusActivity.this);

                    // The redraw runs after the dialog is shown, so the button label and layouts
                    // change underneath it.
                    initPageUI();

                    //更新首页营业状态
                    Intent intent = new Intent();
                    intent.putExtra("updType", 0);
                    intent.setAction("com.zendatra.shop.home");
                    sendBroadcast(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a toast is shown; the loading dialog and layout visibility are left as they
                // were.
                Toast.makeText(ShopSellStatusActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        //将请求加入消息队列
        MyApplication.getHttpQueues().add(iJsonObjectRequest);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        Intent iIntent;
        // Ids other than the three registered in initEvent fall through without any action.
        switch (v.getId()) {
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.shop_sell_status_btn:
                updShopSellStatus();
                break;
            case R.id.shop_sell_time_btn:
                // No result is requested. Edited hours are picked up when onResume refetches after
                // the editor closes.
                iIntent = new Intent(this, ShopSellTimeActivity.class);
                startActivity(iIntent);
                break;
        }
    }
}
