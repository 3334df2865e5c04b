/*
 * Gathers device facts from android.os.Build and client identity values from InitUtil, and writes
 * them onto an HTTP request as headers. createQueryHeader does the combining, and it reuses the
 * static getDevice and getOSVersion helpers.
 */
package com.brasalor;

import android.content.Context;
import android.os.Build;

import com.renvelor.brc.util.InitUtil;

import org.apache.http.client.methods.HttpUriRequest;

public class QueryConfig {

    public static String getDevice() {
        return android.os.Build.MODEL;
    }

    public String getVendor() {
        return android.os.Build.BRAND;
    }

    public int getSDKVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 创建请求header
     */
    public static void createQueryHeader(Context context, HttpUriRequest hr) {
        String version = InitUtil.getVersion();
        String channel = InitUtil.getChannel();
        String imei = InitUtil.getIMEI(context);
        String token = InitUtil.getTokenString(context);
        String userId = InitUtil.getUserId(context);
        String OSVersion = getOSVersion();
        String clientId = InitUtil.getClientId();
        String device = getDevice();
        // addHeader appends rather than replaces, so calling this twice on one request leaves each
        // header name present twice.
        hr.addHeader("userId",userId);
        hr.addHeader("token",token);
        hr.addHeader("version", version);// 版本号
        hr.addHeader("channel", channel); // 渠道
        hr.addHeader("device", device);
        // The release is prefixed with the platform: a release of "13" gives the header value
        // "android,13".
        hr.addHeader("osVersion", "android," + OSVersion);
        hr.addHeader("imei", imei);
        hr.addHeader("clientId", clientId);
    }
}
