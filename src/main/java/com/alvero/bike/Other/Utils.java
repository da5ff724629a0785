package com.alvero.bike.Other;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Device details sent with the account requests, the form POST builder and the server setting.
 */
public class Utils {

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String device_version() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The Android id of the device; it needs no phone permission.
     */
    public static String devices_emi(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String app_version(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A form-encoded POST of the params to url (through serverUrl).
     */
    public static Request post(HashMap<String, String> params, String url) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return new Request.Builder().url(serverUrl(url)).post(body.build()).build();
    }

    /**
     * When the system property "bike.server" is set (e.g. "http://127.0.0.1:8099"), the scheme,
     * host and port of url are replaced by it, keeping path and query; otherwise url is returned
     * unchanged.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("bike.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }
}
