/*
 * Settings screen that opens the password update and about screens, shows confirm dialogs for
 * clearing the cache or calling customer service, and handles logout. One MyCenterDialog field
 * holds whichever dialog was opened last, and OnCenterItemClick tells the two dialogs apart by
 * comparing the dialog's text with the service number. Logout enqueues a token-release request,
 * resets "isRember", calls MyApplication.destory(), clears several preference files and starts
 * MainActivity.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.feituapp.MainActivity;
import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.TokenBean;
import com.example.administrator.feituapp.callback.TokenCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CleanMessageUtil;
import com.example.administrator.feituapp.utils.MyApplication;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.utils.ToastUtils;
import com.example.administrator.feituapp.widget.MyCenterDialog;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The activity is its own listener, so one onClick switch handles all six items and both dialog
 * buttons come back to OnCenterItemClick.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, MyCenterDialog.OnCenterItemClickListener {
    private ImageView setIv;
    private TextView update_pasaword_tv, about_us_tv, services_tv, help_tv, statement_tv;
    private RelativeLayout rl_progress;
    /**
     * Replaced on each dialog open and set to null after either dialog button is pressed.
     */
    private MyCenterDialog myCenterDialog;
    private TextView clean_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        // Back starts ShowActivity and then finishes, instead of just finishing and returning to
        // the previous activity.
        setIv = (ImageView) findViewById(R.id.iv_back_set);
        setIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, ShowActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initView() {
        clean_button = (TextView) findViewById(R.id.clean_tv);
        update_pasaword_tv = (TextView) findViewById(R.id.update_pasaword_tv);
        about_us_tv = (TextView) findViewById(R.id.about_us_tv);
        services_tv = (TextView) findViewById(R.id.services_tv);
        help_tv = (TextView) findViewById(R.id.help_tv);
        statement_tv = (TextView) findViewById(R.id.statement_tv);
        clean_button.setOnClickListener(this);
        update_pasaword_tv.setOnClickListener(this);
        about_us_tv.setOnClickListener(this);
        services_tv.setOnClickListener(this);
        help_tv.setOnClickListener(this);
        statement_tv.setOnClickListener(this);
    }

    /**
     * releaseToken builds its request from the "id" value right away, so the preference clearing
     * that follows does not change the request already queued.
     */
    public void exitLoginClick(View v) {
        releaseToken();
        SPUtils.put("isRember", false);
        Intent intent = new Intent(this, MainActivity.class);
        // destory() runs before MainActivity is started and before this activity finishes itself.
        MyApplication.getInstance().destory();
        clearSp();
        startActivity(intent);
        finish();
    }

    /**
     * The request is sent without waiting for a result: both callbacks are empty, so logout goes
     * ahead whether the release succeeds or fails.
     */
    private void releaseToken() {
        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        TokenCallBack tokenCallBack = retrofitUtil.create(TokenCallBack.class);
        Call<TokenBean> tokenData = tokenCallBack.releaseToken((String) SPUtils.get("id", ""), "V2.2");
        tokenData.enqueue(new retrofit2.Callback<TokenBean>() {
            @Override
            public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {

            }

            @Override
            public void onFailure(Call<TokenBean> call, Throwable t) {

            }
        });
    }

    /**
     * Most of these files are cleared completely, but "image" loses only "uploadFilename";
     * "authoInfo", which SetPassWordActivity writes, is not touched here.
     */
    private void clearSp() {
        SharedPreferences image = getSharedPreferences("image", MODE_PRIVATE);
        SharedPreferences assList = getSharedPreferences("assList", MODE_PRIVATE);
        SharedPreferences idinfo = getSharedPreferences("idinfo", MODE_PRIVATE);
        if (assList != null) {
            assList.edit().clear().commit();
        }
        if (idinfo != null) {
            idinfo.edit().clear().commit();
        }
        if (image != null) {
            SharedPreferences.Editor edit = image.edit();
            edit.remove("uploadFilename");
            edit.commit();
        }
        SharedPreferences select = getSharedPreferences("select", MODE_PRIVATE);
        SharedPreferences.Editor edit = select.edit();
        edit.clear();
        edit.commit();
        SharedPreferences box = getSharedPreferences("box", MODE_PRIVATE);
        SharedPreferences.Editor editBox = box.edit();
        editBox.clear();
        editBox.commit();
        SharedPreferences content = getSharedPreferences("content", MODE_PRIVATE);
        content.edit().clear().commit();
        SharedPreferences cardinfo = getSharedPreferences("cardinfo", MODE_PRIVATE);
        cardinfo.edit().clear().commit();
        SharedPreferences caimageInfo = getSharedPreferences("caimageInfo", MODE_PRIVATE);
        caimageInfo.edit().clear().commit();
        SharedPreferences infolistSp = getSharedPreferences("infolistSp", MODE_PRIVATE);
        infolistSp.edit().clear().commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean_tv:
                myCenterDialog = new MyCenterDialog(SettingActivity.this, "清除缓存", "取消", "确定");
                myCenterDialog.show();
                try {
                    // The size text is set after show(); if computing the size throws, the
                    // exception is only printed and the dialog keeps its default content.
                    myCenterDialog.setTextContent(CleanMessageUtil.getTotalCacheSize(getApplication()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                myCenterDialog.setOnCenterItemClickListener(this);
                break;
            case R.id.update_pasaword_tv:
                Intent passWord = new Intent(this, UpdatePassWordActivity.class);
                startActivity(passWord);
                break;
            case R.id.about_us_tv:
                Intent aboutUS = new Intent(this, AboutUSActivity.class);
                startActivity(aboutUS);
                break;
            case R.id.services_tv:
                // The service number placed in the content is the marker that OnCenterItemClick
                // compares against.
                myCenterDialog = new MyCenterDialog(SettingActivity.this, "联系客服", "取消", "确定");
                myCenterDialog.show();
                myCenterDialog.setTextContent("400-0000000");
                myCenterDialog.setOnCenterItemClickListener(this);
                break;
            case R.id.help_tv:
                // Help and statement have no screen yet; both only show a toast.
                ToastUtils.toastMessage(SettingActivity.this, "此功能暂未开通");
                break;
            case R.id.statement_tv:
                ToastUtils.toastMessage(SettingActivity.this, "此功能暂未开通");

                break;
        }
    }

    @Override
    public void OnCenterItemClick(MyCenterDialog dialog, View view) {
        switch (view.getId()) {
            case R.id.dialog_cancel:
                myCenterDialog = null;
                break;
            case R.id.dialog_sure:
                // The stored field is used, not the dialog parameter. A text equal to the service
                // number means the call dialog, and any other text means the cache dialog.
                // ACTION_CALL dials without asking and needs the CALL_PHONE permission.
                if ("400-0000000".equals(myCenterDialog.getTextContent())) {
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:4000000000"));
                    //启动
                    startActivity(phoneIntent);
                } else {
                    // The cache is cleared with clearAllCache and then deleteDir1 is called with
                    // an empty path, before the success toast is shown.
                    CleanMessageUtil.clearAllCache(getApplication());
                    CleanMessageUtil.deleteDir1("");
                    ToastUtils.toastMessage(SettingActivity.this, "清除成功");
                }
                // Drops the reference after either action so the next click builds a new dialog.
                myCenterDialog = null;
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
