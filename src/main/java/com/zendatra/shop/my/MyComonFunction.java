package com.zendatra.shop.my;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.zendatra.shop.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Functions shared by the screens: server addresses, the local store and request bodies.
 */
public class MyComonFunction {

    /**
     * The server address (R.string.server_url) with every entry of vParams as an encoded query
     * parameter, e.g. c=Index&a=getShopList&ShopId=3.
     */
    public static String getUrl(Map<String, String> vParams) {
        StringBuilder iUrl = new StringBuilder(MyApplication.getContext().getString(R.string.server_url));
        String iSeparator = "?";
        for (Map.Entry<String, String> iEntry : vParams.entrySet()) {
            iUrl.append(iSeparator).append(encode(iEntry.getKey())).append("=").append(encode(iEntry.getValue()));
            iSeparator = "&";
        }
        return iUrl.toString();
    }

    private static String encode(String vValue) {
        try {
            return URLEncoder.encode(vValue == null ? "" : vValue, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The form body of a NormalPostRequest. Volley refuses null values, so they are sent empty.
     */
    public static Map<String, String> ToPostMap(Map<String, String> vParams) {
        Map<String, String> iPostMap = new HashMap<>();
        for (Map.Entry<String, String> iEntry : vParams.entrySet()) {
            iPostMap.put(iEntry.getKey(), iEntry.getValue() == null ? "" : iEntry.getValue());
        }
        return iPostMap;
    }

    /**
     * Stores vObject under vKey in the preferences file vFile. The value is kept serialized, so
     * readObject gives back the same boxed type. null removes the key.
     */
    public static void saveObject(Context vContext, String vFile, String vKey, Object vObject) {
        SharedPreferences.Editor iEditor = vContext.getSharedPreferences(vFile, Context.MODE_PRIVATE).edit();
        if (vObject == null) {
            iEditor.remove(vKey);
        } else {
            try {
                ByteArrayOutputStream iBytes = new ByteArrayOutputStream();
                ObjectOutputStream iOut = new ObjectOutputStream(iBytes);
                iOut.writeObject(vObject);
                iOut.close();
                iEditor.putString(vKey, Base64.encodeToString(iBytes.toByteArray(), Base64.DEFAULT));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        iEditor.commit();
    }

    /**
     * The value saveObject stored under vKey, or null when nothing is stored.
     */
    public static Object readObject(Context vContext, String vFile, String vKey) {
        String iValue = vContext.getSharedPreferences(vFile, Context.MODE_PRIVATE).getString(vKey, null);
        if (iValue == null) {
            return null;
        }
        try {
            ObjectInputStream iIn = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(iValue, Base64.DEFAULT)));
            Object iObject = iIn.readObject();
            iIn.close();
            return iObject;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
