/*
 * Bridges page script in a WebView to the host Activity. Each @JavascriptInterface method is
 * callable from JavaScript and does one of three things: starts an activity, posts a Message to
 * the given Handler for the activity to act on, or returns a JSON string. androidCheckImage also
 * rewrites the global Contanst.basMsesUrl and cloudFlag, so later requests built from them use the
 * cloud the page named.
 */
package com.example.administrator.feituapp.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.example.administrator.feituapp.MainActivity;
import com.example.administrator.feituapp.activitys.CaremaActivity;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.webview.WebViewActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidToHtml {
    private Activity mActivity;
    private Handler mHandler;
    private WebView mWebView;

    /**
     * JavascriptInterface methods run on a WebView background thread, so UI changes go through
     * mHandler, which must belong to the UI thread.
     */
    public AndroidToHtml(Activity activity, Handler handler, WebView webView) {
        mActivity = activity;
        mHandler = handler;
        mWebView = webView;
    }

    /**
     * 网页调用的登录入口，目前不做处理
     *
     * @param flag
     */
    @JavascriptInterface
    public void goLogin(String flag) {
    }


    /**
     * 提供给html界面的个人id，目前返回空字符串
     */
    @JavascriptInterface
    public String getMemberId() {
        return "";
    }


    /**
     * 网页调用的页面跳转入口，目前不做处理
     *
     * @param serviceId
     */
    @JavascriptInterface
    public void goActivity(String serviceId) {
    }

    /**
     * 网页调用的记录页面入口，目前不做处理
     */
    @JavascriptInterface
    public void goParkingRecord(String serviceId) {
    }

    @JavascriptInterface
    public void goMainActivity(String jsons) {
        Intent intent = new Intent(mActivity, MainActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * 处理点击事件，获取到图片的序列号
     * jsonString:{"seriesId":"...","id":"...","hospitalId":"...","studyId":"...","cloudType":"ctyun"}
     */
    @JavascriptInterface
    public void androidCheckImage(String jsonString) {
        String id = "";
        String seriesId = "";
        String hospitalId = "";
        String studyId = "";

        // A missing key or malformed JSON throws JSONException before the cloud settings change,
        // and nothing is started.
        try {
            JSONObject json = new JSONObject(jsonString);
            id = json.getString("id");
            seriesId = json.getString("seriesId");
            hospitalId = json.getString("hospitalId");
            studyId = json.getString("studyId");
            String cloudType = json.getString("cloudType");

            // Example: "ctyun" selects the ctyun API path and flag "1"; any other value, even an
            // empty string, selects the public path and flag "0".
            if ("ctyun".equals(cloudType)) {
                Contanst.basMsesUrl = "https://app.viewer.example/ctyun/api/";
                Contanst.cloudFlag = "1";
            } else {
                Contanst.basMsesUrl = "https://app.viewer.example/api/";
                Contanst.cloudFlag = "0";
            }

            Intent intent = new Intent(mActivity, CaremaActivity.class);
            intent.putExtra("seriesId", seriesId);
            // The key is spelled "iD"; the receiving activity must read that exact key.
            intent.putExtra("iD", id);
            intent.putExtra("studyId", studyId);
            intent.putExtra("hospitalId", hospitalId);
            mActivity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 接受文字，动态更改标题
     *
     * @param title
     */
    @JavascriptInterface
    public void androidUpdateTitle(String title) {
        // The receiver tells this message apart by what == TITLE and reads the title String from
        // obj.
        Message msg = mHandler.obtainMessage();
        msg.what = WebViewActivity.TITLE;
        msg.obj = title;
        mHandler.sendMessage(msg);
    }

    /**
     * 接受返回事件，点击返回退回到前页面
     */
    @JavascriptInterface
    public void androidGoBack() {
        Message message = mHandler.obtainMessage();
        message.what = WebViewActivity.BACK_CODE;
        mHandler.sendMessage(message);
    }

    /**
     * @return 传给h5的json数据格式
     * {"id":"...", "version":"V2.2","token":"..."}
     */
    @JavascriptInterface
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public String androidSendAppInfo() {

        Map<String, Object> map = new HashMap<>();
        // id comes from SPUtils under key "id" with an empty-string default; version is the fixed
        // VERSION_CODE and token is the current CommonUtils token.
        String id = (String) SPUtils.get("id", "");
        map.put("id", id);
        map.put("version", Contanst.VERSION_CODE);
        map.put("token", CommonUtils.getToken());
        String json = CommonUtils.changeMapToJson(map);


        return json;
    }

    /**
     * 发送是否显示修订按钮
     */
    @JavascriptInterface
    public void androidShowReviseBtn(String flag) {
        // The flag string is passed through unparsed; its meaning is decided by the SHOWUI
        // handler.
        Message msg = mHandler.obtainMessage();
        msg.what = WebViewActivity.SHOWUI;
        msg.obj = flag;
        mHandler.sendMessage(msg);
    }

    /**
     * 网络请求失败后返回的错误码，交给页面处理
     *
     * @param code
     */
    @JavascriptInterface
    public void androidRequestError(String code) {
        // A non-numeric code (NumberFormatException) or a host that is not a WebViewActivity
        // (ClassCastException) is caught and ignored, so the page gets no signal back.
        try {
            ((WebViewActivity) mActivity).getBackCode(Integer.valueOf(code));
        } catch (Exception e) {

        }
    }

}
