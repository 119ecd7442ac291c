/*
 * Stand-in for the app update checker (com.loveplusplus.update), which no registry serves. It asks
 * the app's backend (the string resource server_url, action c=index&a=getAppVersion) for the
 * newest version; when that is newer than the installed one it offers it in a dialog, whose
 * button hands the download to the browser, else it says the app is up to date.
 */
package com.loveplusplus.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateChecker {

    public static void checkForDialog(final Context context) {
        final String url = context.getString(context.getResources().getIdentifier("server_url", "string",
                context.getPackageName())) + "?c=index&a=getAppVersion";
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                    }
                    final JSONObject version = new JSONObject(body.toString("UTF-8"));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            show(context, version);
                        }
                    });
                } catch (Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();
    }

    private static void show(final Context context, final JSONObject version) {
        if (version.optInt("VersionCode") <= AppUtils.getVersionCode(context)) {
            Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + version.optString("VersionName"))
                .setMessage(version.optString("UpdateMessage"))
                .setNegativeButton("以后再说", null)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.optString("DownloadUrl"))));
                    }
                })
                .show();
    }
}
