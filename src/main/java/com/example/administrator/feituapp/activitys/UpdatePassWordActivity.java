/*
 * Lets the user change the password. onClick checks the three inputs, and only when they pass does
 * changePassWord send MD5 hashes of the old and new passwords together with the stored mobile
 * number and the token. The submit button is disabled while the request runs and enabled again in
 * both callbacks, which stops a second tap from sending a duplicate request. On a success code the
 * new hash replaces the stored password and the screen closes.
 */
package com.example.administrator.feituapp.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.MessBean;
import com.example.administrator.feituapp.callback.UserChangCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.MD5utils;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 修改密码：原密码、新密码、再次输入新密码
 */
public class UpdatePassWordActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private EditText old_pwd_et, new_pwd_et, again_pwd_et;
    private Button update_pwd_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pass_word);
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back_pwd);
        old_pwd_et = (EditText) findViewById(R.id.old_pwd_et);
        new_pwd_et = (EditText) findViewById(R.id.new_pwd_et);
        again_pwd_et = (EditText) findViewById(R.id.again_pwd_et);
        update_pwd_btn = (Button) findViewById(R.id.update_pwd_btn);
        iv_back.setOnClickListener(this);
        update_pwd_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_pwd:
                finish();
                break;
            case R.id.update_pwd_btn:
                // Inputs are trimmed first, so "  abc123 " is checked and hashed as "abc123". The
                // checks run in the order empty, mismatch, too short, and only the first one that
                // fails is shown; for example, "12345" typed twice fails the length check.
                String oldPwd = old_pwd_et.getText().toString().trim();
                String newPwd = new_pwd_et.getText().toString().trim();
                String againPwd = again_pwd_et.getText().toString().trim();
                if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(againPwd)) {
                    ToastUtils.toastMessage(this, "密码不能为空");
                } else if (!newPwd.equals(againPwd)) {
                    ToastUtils.toastMessage(this, "两次输入的密码不一致");
                } else if (newPwd.length() < 6) {
                    //与设置密码相同：6-20位
                    ToastUtils.toastMessage(this, "请输入6-20位密码");
                } else {
                    changePassWord(oldPwd, newPwd);
                }
                break;
        }
    }

    private void changePassWord(String oldPwd, String newPwd) {
        update_pwd_btn.setEnabled(false);
        // Declared final because the callback below reads it to save the new hash once the server
        // accepts it.
        final String md5NewPwd = MD5utils.getMD5(newPwd);
        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        UserChangCallBack userChangCallBack = retrofitUtil.create(UserChangCallBack.class);
        // The account is identified by the "mobile" value in SPUtils, and the empty default is
        // sent when none is stored. The old password is hashed the same way as the new one.
        Call<MessBean> userChangeData = userChangCallBack.getUserChangeData((String) SPUtils.get("mobile", ""),
                MD5utils.getMD5(oldPwd), md5NewPwd, "V2.2", CommonUtils.getToken());
        userChangeData.enqueue(new Callback<MessBean>() {
            @Override
            public void onResponse(Call<MessBean> call, Response<MessBean> response) {
                update_pwd_btn.setEnabled(true);
                if (response.code() == 200) {
                    MessBean body = response.body();
                    if (body != null) {
                        // The constant is the receiver of equals, so a null Code falls through to
                        // the last branch. Any code other than the two known ones is reported as a
                        // wrong old password, and a null body shows no message at all.
                        if (Contanst.MSG_NORMAL_SUCCESS.equals(body.getCode())) {
                            ToastUtils.toastMessage(UpdatePassWordActivity.this, "修改成功");
                            // The hash is stored under "password", not the typed text, so the
                            // stored value matches what this request sent as the new password.
                            SPUtils.put("password", md5NewPwd);
                            finish();
                        } else if (Contanst.PWD_CHANGE_FAIL_CODE_ERROR.equals(body.getCode())) {
                            //公有云无权限修改密码
                            ToastUtils.toastMessage(UpdatePassWordActivity.this, "公有云无权限修改密码");
                        } else {
                            ToastUtils.toastMessage(UpdatePassWordActivity.this, "原密码错误");
                        }
                    }
                } else {
                    getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<MessBean> call, Throwable t) {
                update_pwd_btn.setEnabled(true);
                ToastUtils.toastMessage(UpdatePassWordActivity.this, "网络异常，请重新加载");
            }
        });
    }
}
