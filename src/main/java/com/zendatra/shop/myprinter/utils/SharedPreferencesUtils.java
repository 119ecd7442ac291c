package com.zendatra.shop.myprinter.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendatra.shop.my.MyApplication;

/**
 * The connected Bluetooth printer, kept in the preferences file "printer": "flag" (connected),
 * "name" and "address".
 */
public class SharedPreferencesUtils {

    private static SharedPreferences prefs() {
        return MyApplication.getContext().getSharedPreferences("printer", Context.MODE_PRIVATE);
    }

    /**
     * The stored value of vKey, of the same type as vDefValue (Boolean, Integer or String), or
     * vDefValue when nothing is stored.
     */
    public static Object getDevice(String vKey, Object vDefValue) {
        if (vDefValue instanceof Boolean) {
            return prefs().getBoolean(vKey, (Boolean) vDefValue);
        }
        if (vDefValue instanceof Integer) {
            return prefs().getInt(vKey, (Integer) vDefValue);
        }
        return prefs().getString(vKey, (String) vDefValue);
    }

    /**
     * Stores the printer: vFlag 1 for a connected one, 0 for none.
     */
    public static void setDevice(int vFlag, String vName, String vAddress) {
        prefs().edit().putBoolean("flag", vFlag == 1).putString("name", vName).putString("address", vAddress).commit();
    }
}
