/*
 * Classifies the active connection as Wi-Fi, mobile or none using the active NetworkInfo from
 * ConnectivityManager.
 */
package com.example.administrator.feituapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态的工具类
 */
public class NetUtil {
    private static final int NETWORK_NONE = -1;//没有网络
    private static final int NETWORK_MOBILE = 0;//移动网络
    private static final int NETWORK_WIFI = 1;//无线网络

    /**
     * @return -1：没有网络，0：移动网络，1：WIFI网络
     */
    public static int getNetWorkState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null result means there is no default network; isConnected also rules out a network
        // that is still connecting.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_MOBILE;
            }
        }
        // Also returned for a connected network that is neither Wi-Fi nor mobile, such as
        // Ethernet.
        return NETWORK_NONE;
    }
}
