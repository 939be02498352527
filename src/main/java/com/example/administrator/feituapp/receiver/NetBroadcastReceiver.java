/*
 * Receives system connectivity-change broadcasts, classifies the current network with NetUtil and
 * forwards the code to the NetEvevt listener taken from BaseActivity. It forwards only when the
 * network type differs from the last one recorded. Three boolean preference flags remember that
 * last type. Each forwarding branch sets its own flag to true and clears the other two, so
 * repeated broadcasts for the same type are ignored. States other than 0, 1 and -1 match no branch
 * and are dropped.
 */
package com.example.administrator.feituapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.example.administrator.feituapp.activitys.BaseActivity;
import com.example.administrator.feituapp.utils.LogeUtils;
import com.example.administrator.feituapp.utils.NetUtil;
import com.example.administrator.feituapp.utils.SPUtils;

/**
 * 自定义一个广播接收器，去接收系统的网络状态改变的广播
 */

public class NetBroadcastReceiver extends BroadcastReceiver {


    // 定义接口上的成员变量并进行赋值
    public NetEvevt evevt = BaseActivity.evevt;


    @Override
    public void onReceive(Context context, Intent intent) {

        LogeUtils.e("接收网络状态的广播接受者");
        // 取当前最新创建的activity（接收器创建时还没有activity）
        evevt = BaseActivity.evevt;

        //接受广播

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

            // 返回值由判断该网络是哪一种网络:0--->数据网络，1-->WIfi网络,-1-->无网络
            int state = NetUtil.getNetWorkState(context);
            //  如果是移动网络
            if (!(Boolean) SPUtils.get("mobileNetUpdate", false) && state == 0) {

                // With mobile marked as reported, a second mobile broadcast is skipped until wifi
                // or no-network has been seen in between.
                SPUtils.put("mobileNetUpdate", true);
                SPUtils.put("noNetUpdate", false);
                SPUtils.put("wifiNetUpdate", false);

                // The flags are updated even when no listener is set, so a change missed here is
                // not delivered later.
                if (evevt != null) {
                    evevt.onNetChange(state); // 将当前的网络信息的结果的值传过去
                } else {
                    LogeUtils.e("监听事件为空+mobileNetUpdate");
                }

                // 无网络
            } else if (!(Boolean) SPUtils.get("noNetUpdate", false) && state == -1) {
                SPUtils.put("mobileNetUpdate", false);
                SPUtils.put("noNetUpdate", true);
                SPUtils.put("wifiNetUpdate", false);

                if (evevt != null) {
                    evevt.onNetChange(state); // 将当前的网络信息的结果的值传过去
                } else {
                    LogeUtils.e("监听事件为空+noNetUpdate");
                }

                // 如果是wifi网络
            } else if (!(Boolean) SPUtils.get("wifiNetUpdate", false) && state == 1) {
                SPUtils.put("wifiNetUpdate", true);
                SPUtils.put("mobileNetUpdate", false);
                SPUtils.put("noNetUpdate", false);

                if (evevt != null) {
                    evevt.onNetChange(state);
                } else {
                    LogeUtils.e("监听事件为空+wifiNetUpdate");
                }
            }
        }
    }

    // 定义接口
    public interface NetEvevt {
        /**
         * Receives the same code NetUtil returned: 0 for mobile, 1 for wifi, -1 for none.
         */
        void onNetChange(int netMobile);
    }



}
