/*
 * Login screen: it fills in the phone number saved under "mobile" and keeps the login button
 * greyed and disabled until both fields pass length checks. The password's right-hand icon
 * switches the text between masked and plain. On login the password is hashed with MD5 and passed
 * to the inherited login call. The other three links each open FillPhoneNumberActivity with a
 * different extra key, so that screen can tell which flow started it. The login button is disabled
 * while a request is sent, and the setButtonClick override of the BaseActivity hook turns it back
 * on.
 */
package com.example.administrator.feituapp;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.administrator.feituapp.activitys.BaseActivity;
import com.example.administrator.feituapp.activitys.FillPhoneNumberActivity;
import com.example.administrator.feituapp.bean.MessBean;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.JuDgeNumberUtils;
import com.example.administrator.feituapp.utils.MD5utils;
import com.example.administrator.feituapp.utils.MyApplication;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.utils.ToastUtils;
import com.example.administrator.feituapp.widget.ClearEditText;
import com.example.administrator.feituapp.widget.DrawableEditText;

import org.feezu.liuli.timeselector.Utils.TextUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText etUser;
    private DrawableEditText etPwd;
    private LinearLayout btnLogin;
    private TextView forgetPwd, fastRegister, messageLogin;
    private String user_name_et, user_pwd_et;
    public ProgressBar login_progress;
    /**
     * Tap counter for the password eye icon. Odd values reveal the text, even values mask it, and
     * the counter only ever increases.
     */
    private int currentCheckN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registers this activity with the application-wide MyApplication instance.
        MyApplication.getInstance().addActivity(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar.isShowing()) {
            actionBar.hide();
        }
        initSp();
       // Overwrites the static base service address in Contanst on every creation, before any
       // views or listeners are set up.
       Contanst.basMsesUrl="https://app.service.example/api/";
        initView();
        initClik();
    }

    private void initView() {
        etUser = (ClearEditText) findViewById(R.id.user_name);
        // The saved number is written before the watcher is attached, so filling it in does not
        // run the watcher. That watcher uses btnLogin, which is only looked up further down in
        // this method.
        if (!TextUtil.isEmpty((String) SPUtils.get("mobile", ""))) {
            etUser.setText((String) SPUtils.get("mobile", ""));
        }
        etUser.addTextChangedListener(mTextWatcher);
        etPwd = (DrawableEditText) findViewById(R.id.pass_word);
        login_progress = (ProgressBar) findViewById(R.id.login_progress);
        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Password-side rule: the trimmed username must have exactly 11 characters and the
                // untrimmed password at least 6. For example, a 10-digit number keeps the button
                // disabled whatever the password is.
                if (etUser.getText().toString().trim().length() == 11 && s.length() > 5) {
                    btnLogin.setBackgroundResource(R.drawable.btn_corner);
                    btnLogin.setClickable(true);
                } else {
                    btnLogin.setBackgroundResource(R.drawable.unbtn_corner);
                    btnLogin.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPwd.setOnDrawableLeftListener(new DrawableEditText.OnDrawableLeftListener() {
            @Override
            public void onDrawableLeftClick() {
            }
        });

        etPwd.setOnDrawableRightListener(new DrawableEditText.OnDrawableRightListener() {
            @Override
            public void onDrawableRightClick() {
                Drawable drawableleft = getResources().getDrawable(R.mipmap.pwd);
                drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());//这里一定要写，否则不显示左侧图片
                // The first tap (counter 1) shows plain text with the see_number icon, the second
                // tap (counter 2) restores masking with unpwd_icon, and the pattern repeats. The
                // left icon is set again each time because setCompoundDrawables replaces all four
                // drawables at once.
                if (currentCheckN % 2 == 1) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.see_number);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    etPwd.setCompoundDrawables(drawableleft, null, drawable, null);
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    Drawable drawable = getResources().getDrawable(R.mipmap.unpwd_icon);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    etPwd.setCompoundDrawables(drawableleft, null, drawable, null);
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                currentCheckN++;
            }
        });
        btnLogin = (LinearLayout) findViewById(R.id.login_ll);
        fastRegister = (TextView) findViewById(R.id.fast_login);
        forgetPwd = (TextView) findViewById(R.id.forget_pwd);
        messageLogin = (TextView) findViewById(R.id.message_login);
    }

    private void initClik() {
        btnLogin.setOnClickListener(this);
        fastRegister.setOnClickListener(this);
        forgetPwd.setOnClickListener(this);
        messageLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forget_pwd:
                Intent intentForget = new Intent(this, FillPhoneNumberActivity.class);
                intentForget.putExtra("find", "找回密码");
                // user_name_et is only filled by a login tap, so the number is forwarded only if
                // the user already tried to log in from this activity instance.
                if (!TextUtils.isEmpty(user_name_et)) {
                    intentForget.putExtra("mobile", user_name_et);
                }
                startActivity(intentForget);
                break;
            case R.id.login_ll:
                // Both empty checks use trimmed values and stop at the first empty field with a
                // toast, so nothing is sent.
                user_name_et = etUser.getText().toString().trim();
                if (TextUtils.isEmpty(user_name_et)) {
                    ToastUtils.toastMessage(this, "用户名不能为空");
                    break;
                }
                user_pwd_et = etPwd.getText().toString().trim();
                if (TextUtils.isEmpty(user_pwd_et)) {
                    ToastUtils.toastMessage(this, "密码不能为空");
                    break;
                }
                // 最后的加密密码
                String md5_user_pwd = MD5utils.getMD5(user_pwd_et);
                // Only the MD5 hash of the trimmed password is passed on. The button is then made
                // unclickable to block repeat requests until setButtonClick runs.
                login(user_name_et, md5_user_pwd, "1", this);
                btnLogin.setClickable(false);
                break;
            case R.id.fast_login:
                Intent intent = new Intent(this, FillPhoneNumberActivity.class);
                intent.putExtra("fill", "填写手机号");
                startActivity(intent);
                break;
            case R.id.message_login:
                Intent intentMessCode = new Intent(this, FillPhoneNumberActivity.class);
                intentMessCode.putExtra("message", "短信验证码登陆");
                startActivity(intentMessCode);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessBean messageEvent) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the default EventBus when it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
            // Username-side rule: the trimmed password needs at least 6 characters, the raw
            // username exactly 11 characters, and JuDgeNumberUtils.isPhone must accept it. Any
            // other combination disables and greys the button.
            if (etPwd.getText().toString().trim().length() > 5 && temp.length() == 11
                    && JuDgeNumberUtils.isPhone(s.toString())) {
                btnLogin.setClickable(true);
                btnLogin.setBackgroundResource(R.drawable.btn_corner);

            } else {
                btnLogin.setClickable(false);
                btnLogin.setBackgroundResource(R.drawable.unbtn_corner);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = etUser.getSelectionStart();
            editEnd = etUser.getSelectionEnd();
        }
    };

    @Override
    protected void setButtonClick() {
        super.setButtonClick();
        // Runs the base behaviour, then makes the login button clickable again, undoing the
        // disable applied when login was sent.
        btnLogin.setClickable(true);
    }

}
