/*
 * Lets the user mark a shop's location on a map and hands the chosen point back to the caller.
 * onCreate copies ShopId, Lat and Lng from the intent extras into a new Shop, draws a marker if
 * that point is not (0,0), and centres the camera on it. Each map tap overwrites the Shop's
 * coordinates, sets Pm_DingWei to 1, builds a text label and replaces the marker. Save returns the
 * Shop only after at least one tap, and the MapView is driven from the matching activity lifecycle
 * callbacks.
 */
package com.zendatra.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.zendatra.shop.R;
import com.zendatra.shop.entity.Shop;

/**
 * 商铺地图标记: a tap on the map marks the shop; the save button hands the marked point back as a
 * Shop under "Shop".
 */
public class MapActivity extends AppCompatActivity implements View.OnClickListener, AMap.OnMapClickListener {
    private MapView mMapView;
    private AMap aMap;
    private ImageButton mBackBtn;
    private TextView mAddressText;
    private Button mSaveBtn;
    /**
     * Created in onCreate and returned whole by save; Pm_DingWei stays 0 until the first map tap.
     */
    private Shop mShopObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        mMapView = (MapView) findViewById(R.id.map);
        // The saved state goes to the map view before getMap, so the map exists before listeners
        // and markers are added.
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mAddressText = (TextView) findViewById(R.id.map_address_text);
        mSaveBtn = (Button) findViewById(R.id.map_save_btn);
        mBackBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        aMap.setOnMapClickListener(this);

        mShopObj = new Shop();
        Bundle iBundle = getIntent().getExtras();
        // A missing extra falls back to 0, which this screen treats as a shop with no stored
        // location.
        mShopObj.ShopId = iBundle.getInt("ShopId", 0);
        mShopObj.Lng = iBundle.getDouble("Lng", 0);
        mShopObj.Lat = iBundle.getDouble("Lat", 0);
        LatLng iLatLng = new LatLng(mShopObj.Lat, mShopObj.Lng);
        // (0,0) counts as "no location yet", so no marker is drawn; the camera below still moves
        // there at zoom 15.
        if (mShopObj.Lat != 0 || mShopObj.Lng != 0) {
            aMap.addMarker(new MarkerOptions().position(iLatLng));
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(iLatLng, 15));
    }

    @Override
    public void onMapClick(LatLng latLng) {
        mShopObj.Lat = latLng.latitude;
        mShopObj.Lng = latLng.longitude;
        // Only this flag unlocks save, so a point that arrived through the intent must be tapped
        // again before it can be saved.
        mShopObj.Pm_DingWei = 1;
        // Longitude comes first, each to six decimals; a tap at latitude 31.2304, longitude
        // 121.4737 yields 121.473700 and then 31.230400.
        mShopObj.DingWeiAddress = String.format("经度%.6f，纬度%.6f", latLng.longitude, latLng.latitude);
        // clear also removes the initial marker, so at most one marker is on the map at any time.
        aMap.clear();
        aMap.addMarker(new MarkerOptions().position(latLng));
        mAddressText.setText(mShopObj.DingWeiAddress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.map_save_btn:
                if (mShopObj.Pm_DingWei == 0) {
                    Toast.makeText(this, "请先在地图上点选店铺位置", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent iIntent = new Intent();
                // Shop goes into the extra as one object, so it must implement Serializable or
                // Parcelable.
                iIntent.putExtra("Shop", mShopObj);
                setResult(RESULT_OK, iIntent);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
