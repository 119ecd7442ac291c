package com.zendatra.shop.my;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zendatra.shop.R;
import com.zendatra.shop.plugin.ResponseListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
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

    /**
     * Uploads one picture to vUrl (a getUrl address that names the file's place), see uploadImgs.
     */
    public static void uploadImg(String vUrl, Bitmap vBitmap, ResponseListener<String> vListener) {
        List<Bitmap> iBitmaps = new ArrayList<>();
        iBitmaps.add(vBitmap);
        uploadImgs(vUrl, iBitmaps, vListener);
    }

    /**
     * Posts the pictures as JPEG files of one multipart body; the listener gets the answer's text.
     */
    public static void uploadImgs(String vUrl, final List<Bitmap> vBitmaps, final ResponseListener<String> vListener) {
        final String iBoundary = "----shop" + System.currentTimeMillis();
        Request<String> iRequest = new Request<String>(Request.Method.POST, vUrl, vListener) {
            @Override
            public String getBodyContentType() {
                return "multipart/form-data; boundary=" + iBoundary;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                ByteArrayOutputStream iBody = new ByteArrayOutputStream();
                try {
                    for (int i = 0; i < vBitmaps.size(); i++) {
                        iBody.write(("--" + iBoundary + "\r\nContent-Disposition: form-data; name=\"file" + i
                                + "\"; filename=\"image" + i + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n")
                                .getBytes(StandardCharsets.UTF_8));
                        vBitmaps.get(i).compress(Bitmap.CompressFormat.JPEG, 80, iBody);
                        iBody.write("\r\n".getBytes(StandardCharsets.UTF_8));
                    }
                    iBody.write(("--" + iBoundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new AuthFailureError(e.getMessage());
                }
                return iBody.toByteArray();
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String response) {
                vListener.onResponse(response);
            }
        };
        MyApplication.getHttpQueues().add(iRequest);
    }

    /**
     * A picture path under another name of the external storage root, moved onto the root this
     * device reports.
     */
    public static String GetRealSDCardPath(String vPath) {
        String iRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        for (String iOtherRoot : new String[]{"/sdcard", "/mnt/sdcard", "/storage/emulated/0", "/storage/sdcard0"}) {
            if (vPath.startsWith(iOtherRoot + "/")) {
                return iRoot + vPath.substring(iOtherRoot.length());
            }
        }
        return vPath;
    }

    public static void addLog(String vTag, String vMessage) {
        Log.i(vTag, String.valueOf(vMessage));
    }

    /**
     * An empty-list view that shows vTip. It starts hidden; the list shows it when it has no rows.
     */
    public static View getNullView(Context vContext, String vTip) {
        View iNullView = LayoutInflater.from(vContext).inflate(R.layout.view_null, null);
        ((TextView) iNullView.findViewById(R.id.null_tip_text)).setText(vTip);
        iNullView.setVisibility(View.GONE);
        return iNullView;
    }

    /**
     * True when some entry of vArr occurs twice.
     */
    public static boolean cheakIsRepeat(String[] vArr) {
        HashSet<String> iSeen = new HashSet<>();
        for (String iItem : vArr) {
            if (!iSeen.add(iItem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * dp to whole pixels on this screen.
     */
    public static int dip2px(Context vContext, float vDp) {
        return (int) (vDp * vContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Plays a sound of res/raw once, releasing the player when it ends.
     */
    public static void playSound(Context vContext, int vRawId) {
        MediaPlayer iPlayer = MediaPlayer.create(vContext, vRawId);
        iPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer vPlayer) {
                vPlayer.release();
            }
        });
        iPlayer.start();
    }
}
