/*
 * Shows the installed version name, asks the server for the latest app version and shows the
 * download button only when that version is numerically higher. onCreate builds the views and
 * starts one asynchronous request. Its callback passes the first returned item to showVersion,
 * which stores the download address in apkUrl and shows or hides the button. onClick hands apkUrl
 * to UpdateApkUtils, and apkUrl is assigned before the button can become visible.
 */
package com.example.administrator.feituapp.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.callback.ApiService;
import com.example.administrator.feituapp.update.UpdateApkUtils;
import com.example.administrator.feituapp.update.UpdateAppInfo;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.ToastUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 版本更新：显示当前版本和服务器上的最新版本，有新版本时可以下载
 */
public class UpdateApkActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView current_version_tv, server_version_tv, update_state_tv;
    private Button update_apk_btn;
    /**
     * Download address taken from the latest server item; showVersion assigns it and onClick reads
     * it when the button is pressed.
     */
    private String apkUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_apk);
        initView();
        getServerVersion();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back_apk);
        current_version_tv = (TextView) findViewById(R.id.current_version_tv);
        server_version_tv = (TextView) findViewById(R.id.server_version_tv);
        update_state_tv = (TextView) findViewById(R.id.update_state_tv);
        update_apk_btn = (Button) findViewById(R.id.update_apk_btn);
        current_version_tv.setText("当前版本：V " + CommonUtils.getAppVersionName(this));
        iv_back.setOnClickListener(this);
        update_apk_btn.setOnClickListener(this);
        // The button stays hidden until the server answer shows a newer version, so it cannot be
        // pressed before apkUrl has been assigned.
        update_apk_btn.setVisibility(View.GONE);
    }

    private void getServerVersion() {
        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        ApiService apiService = retrofitUtil.create(ApiService.class);
        // The fixed "V2.2" and the token go with the request. The call runs on a background
        // thread, and on Android Retrofit delivers both callbacks on the main thread, so they may
        // update views.
        Call<UpdateAppInfo> updateInfo = apiService.getUpdateInfo("V2.2", CommonUtils.getToken());
        updateInfo.enqueue(new Callback<UpdateAppInfo>() {
            @Override
            public void onResponse(Call<UpdateAppInfo> call, Response<UpdateAppInfo> response) {
                // Only HTTP 200 is parsed, and any other status goes to getBackCode. A null body,
                // a missing Result or an empty list leaves the screen as it was, with the button
                // still hidden.
                if (response.code() == 200) {
                    UpdateAppInfo body = response.body();
                    if (body != null && body.getResult() != null) {
                        List<UpdateAppInfo.ResultBean.ObjListBean> objList = body.getResult().getObjList();
                        if (objList != null && objList.size() > 0) {
                            // Only the first item is taken as the latest version.
                            showVersion(objList.get(0));
                        }
                    }
                } else {
                    getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<UpdateAppInfo> call, Throwable t) {
                ToastUtils.toastMessage(UpdateApkActivity.this, "网络异常，请重新加载");
            }
        });
    }

    private void showVersion(UpdateAppInfo.ResultBean.ObjListBean objListBean) {
        String appVersion = objListBean.getAppVersion();
        apkUrl = objListBean.getAppDownload();
        server_version_tv.setText("最新版本：V " + appVersion);
        //服务器版本高于当前版本时才提供下载，逐个数字比较
        if (appVersion == null || !isNewer(appVersion, CommonUtils.getAppVersionName(this))) {
            update_state_tv.setText("当前已是最新版本");
            update_apk_btn.setVisibility(View.GONE);
        } else {
            update_state_tv.setText("发现新版本");
            update_apk_btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares the dot-separated integer parts from left to right and returns at the first
     * difference, counting a missing part as zero. For example, "2.10" against "2.9" gives 2 = 2
     * and then 10 > 9, so the result is true; "2.2" against "2.2.0" never differs and returns
     * false. A part that is not a plain integer, such as "2a", makes Integer.valueOf throw
     * NumberFormatException.
     */
    private static boolean isNewer(String serverVersion, String clientVersion) {
        String[] server = serverVersion.split("\\."), client = clientVersion.split("\\.");
        for (int i = 0; i < Math.max(server.length, client.length); i++) {
            int s = i < server.length ? Integer.valueOf(server[i]) : 0;
            int c = i < client.length ? Integer.valueOf(client[i]) : 0;
            if (s != c) {
                return s > c;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_apk:
                finish();
                break;
            case R.id.update_apk_btn:
                new UpdateApkUtils(this).recommendedUpdates(apkUrl);
                break;
        }
    }
}
