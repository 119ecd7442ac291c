/*
 * Stand-in for the AMap location SDK (see AMapLocation): it asks Android's LocationManager for
 * fixes from the provider the option's mode picks, starting with the last known one (posted to the
 * main looper, as the SDK answers later), and hands each on as an AMapLocation, with Android's
 * Geocoder address when the option asks for it. A missing location permission is reported as
 * error 12.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    private final Context mContext;
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();

    private final LocationListener mAndroidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void startLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        String provider = mOption.mMode == AMapLocationClientOption.AMapLocationMode.Battery_Saving
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        try {
            final Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(last);
                    }
                });
            }
            manager.requestLocationUpdates(provider, 2000, 0, mAndroidListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            mListener.onLocationChanged(new AMapLocation(12, "缺少定位权限"));
        }
    }

    private void deliver(Location location) {
        AMapLocation fix = new AMapLocation(location);
        if (mOption.mNeedAddress) {
            try {
                List<Address> addresses = new Geocoder(mContext).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                    fix.setAddress(addresses.get(0).getAddressLine(0));
                }
            } catch (IOException e) {
                // no address: it stays ""
            }
        }
        if (mListener != null) {
            mListener.onLocationChanged(fix);
        }
    }

    /** Stops the fixes and drops the listener, as the SDK's client is released. */
    public void onDestroy() {
        ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mAndroidListener);
        mListener = null;
    }
}
