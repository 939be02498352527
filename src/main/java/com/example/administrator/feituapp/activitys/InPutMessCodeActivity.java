/*
 * Serves as the code-entry screen for three flows chosen by the "code" extra: phone-number
 * fill-in, password recovery and SMS login. The expected code arrives through EventBus into
 * mssResult, either from a sticky post made before this screen registered or from the resend
 * request made here. Next compares the trimmed input with that code, then opens
 * SetPassWordActivity or calls login. A countdown limits each code's life: its CountFinish
 * callback sets codeFlag, which blocks Next until the user confirms a resend. The resend restarts
 * the timer and clears the flag.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.MessBean;
import com.example.administrator.feituapp.callback.MyFastLoginCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.LogeUtils;
import com.example.administrator.feituapp.utils.MyApplication;
import com.example.administrator.feituapp.utils.MyCountDownTimer;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.ShowDialogUtils;
import com.example.administrator.feituapp.utils.ToastUtils;
import com.example.administrator.feituapp.widget.CenterDialog;
import com.example.administrator.feituapp.widget.MyCenterDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/***
 * 验证码的页面
 */

public class InPutMessCodeActivity extends BaseActivity implements View.OnClickListener, CenterDialog.OnCenterItemClickListener, MyCountDownTimer.CountFinish {

    private ImageView ivBack;
    private TextView tvShowMessage;
    private Button btnNext;
    private EditText etInMessageCode;
    private Button countDownBtn;
    private String tempNumber;
    private MyCountDownTimer myCountDownTimer;
    private Intent intent_code;
    /**
     * 定义一个字符串，为校验一致的输入验证码
     */
    private String mssResult;
    /**
     * Phone number from the "number" extra; it is the number passed to login in the SMS-login
     * flow.
     */
    private String number_intent;
    private TextView tv_connect;
    private MyCenterDialog myCenterDialog;
    /**
     * 返回的验证码
     */
    private String messageResult;
    /**
     * True once the current code has expired. It starts false and is cleared each time the timer
     * is started from this class.
     */
    private boolean codeFlag;
    /**
     * Number used for the resend request and the resend dialog; it is assigned only when the extra
     * is non-null.
     */
    private String fillIntentNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_put_mess_code);
        MyApplication.getInstance().addActivity(this);
        /*** 注册总线 */
        EventBus.getDefault().register(this);
        //隐藏标题
        ActionBar actionBar = getSupportActionBar();
        if (actionBar.isShowing()) {
            actionBar.hide();
        }
        initView();
        /**得到传递过来的内容*/
        intent_code = getIntent();
        if (intent_code != null) {
            number_intent = intent_code.getStringExtra("number");
            tempNumber = number_intent;
            tvShowMessage.setText("请输入" + number_intent + "收到的短信验证码：");
            if (number_intent != null) {
                fillIntentNumber = number_intent;
            }
            String codeMessage_btn = intent_code.getStringExtra("code");
            // Only the button label changes here; the flow itself is chosen again from the same
            // extra when Next is pressed.
            if (codeMessage_btn != null && codeMessage_btn.endsWith("短信验证码登陆")) {
                btnNext.setText("登录");
            }
            /**返回的验证码*/
            messageResult = intent_code.getStringExtra("messageResult");
            boolean countTime = intent_code.getBooleanExtra("countTime", false);
            // The previous screen asked for the countdown, so it starts now. Without this extra,
            // codeFlag keeps its default false and Next stays usable with no timer running.
            if (countTime) {
                myCountDownTimer.start();
                codeFlag = false;
            }
        }
    }

    private void initView() {
        /**找到布局当中的头部的控件*/
        ivBack = (ImageView) findViewById(R.id.input_mss_head).findViewById(R.id.back_iv);
        ivBack.setOnClickListener(this);
        tv_connect = (TextView) findViewById(R.id.textView30);
        tv_connect.setOnClickListener(this);
        tvShowMessage = (TextView) findViewById(R.id.textView3);
        btnNext = (Button) findViewById(R.id.button2);
        btnNext.setOnClickListener(this);
        etInMessageCode = (EditText) findViewById(R.id.textView4);
        etInMessageCode.addTextChangedListener(mTextWatcher);
        countDownBtn = (Button) findViewById(R.id.count_down_btn);
        // Passes 6 * 10000 = 60000 as the total and 1000 as the step, plus the button the timer
        // updates while counting.
        myCountDownTimer = new MyCountDownTimer(6 * 10000, 1000, countDownBtn);
        // Registers this activity so noUseMessageCode runs when the count ends.
        myCountDownTimer.setCountFinish(this);
        countDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialogUtils.showDialog(InPutMessCodeActivity.this, fillIntentNumber);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.button2:
                // Checked first so an expired code is refused before any comparison, in every
                // flow.
                if (codeFlag) {
                    ToastUtils.toastMessage(this, "验证码失效请重新获取");
                    return;
                }
                /**上一个页面得到的登陆类型*/
                if (intent_code != null) {
                    String codeMessage = intent_code.getStringExtra("code");
                    LogeUtils.e("传递过来的要处理的信息的类型codeMessage" + codeMessage);
                    if (codeMessage != null && codeMessage.equals("填写手机号")) {
                        // The comparison is exact after trimming the input. mssResult stays null
                        // until a MessBean arrives, so until then Next always reports a wrong
                        // code.
                        if (mssResult != null && mssResult.equals(etInMessageCode.getText().toString().trim())) {
                            Intent fillNumber_intent = new Intent(InPutMessCodeActivity.this, SetPassWordActivity.class);
                            fillNumber_intent.putExtra("isShowDialog", true);
                            startActivity(fillNumber_intent);
                        } else {
                            ToastUtils.toastMessage(this, "输入的验证码不正确");
                        }
                    } else if (codeMessage != null && codeMessage.equals("找回密码")) {
                        Log.e("找回密码验证码", "onClick: " + mssResult);
                        if (mssResult != null && mssResult.equals(etInMessageCode.getText().toString().trim())) {
                            Intent againNumber_intent = new Intent(InPutMessCodeActivity.this, SetPassWordActivity.class);
                            // Password recovery marks the next screen with "again", where the
                            // phone-number flow uses "isShowDialog".
                            againNumber_intent.putExtra("again", true);
                            startActivity(againNumber_intent);
                        } else {
                            ToastUtils.toastMessage(this, "输入的验证码不正确");
                        }
                    } else if (codeMessage != null && codeMessage.equals("短信验证码登陆")) {
                        Log.e("短信验证登陆验证码", "onClick: " + mssResult);
                        String trimSMS = etInMessageCode.getText().toString().trim();
                        LogeUtils.e("短信验证登陆验证码trimSMS" + trimSMS);
                        if (mssResult != null && mssResult.equals(trimSMS)) {
                            // Login type "3" is the same value used for SMS-login code requests.
                            // Next is disabled right away so a second tap can't send another
                            // login; typing in the field or setButtonClick enables it again.
                            login(number_intent, trimSMS, "3", this);
                            btnNext.setClickable(false);
                        } else {
                            ToastUtils.toastMessage(this, "输入的验证码不正确");
                        }
                    }
                }

                //切换动画
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.textView30:
                // The dialog is built once and reused, but its listener is set again on each show.
                if (myCenterDialog == null) {
                    myCenterDialog = new MyCenterDialog(this, "联系客服", "取消", "确定");
                }
                myCenterDialog.show();
                myCenterDialog.setTextContent("400-0000000");
                myCenterDialog.setOnCenterItemClickListener(new MyCenterDialog.OnCenterItemClickListener() {
                    @Override
                    public void OnCenterItemClick(MyCenterDialog dialog, View view) {
                        switch (view.getId()) {
                            case R.id.dialog_sure:
                                Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "400-0000000"));
                                startActivity(phoneIntent);
                                break;
                        }
                    }
                });
                break;
            default:
                break;
        }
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
            // Next is clickable and styled as active only while the field holds at least one
            // character; clearing the field disables it again.
            temp = s;
            if (temp.length() != 0) {
                btnNext.setClickable(true);
                btnNext.setBackgroundResource(R.drawable.btn_corner);
            } else {
                btnNext.setClickable(false);
                btnNext.setBackgroundResource(R.drawable.unbtn_corner);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = etInMessageCode.getSelectionStart();
            editEnd = etInMessageCode.getSelectionEnd();
        }
    };

    @Override
    public void OnCenterItemClick(CenterDialog dialog, View view) {
        switch (view.getId()) {
            case R.id.dialog_sure:
                // The countdown restarts and codeFlag clears before the request is sent, so Next
                // accepts input again as soon as the user confirms.
                myCountDownTimer.start();
                countDownBtn.setBackgroundResource(R.drawable.bt_strokie_style);
                countDownBtn.setTextColor(Color.parseColor("#9964C2DD"));
                //唤醒点击事件
                codeFlag = false;
                Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
                MyFastLoginCallBack myFastLoginCallBack = retrofitUtil.create(MyFastLoginCallBack.class);
                /**与上一个页面相同的类型：1 注册，2 找回密码，3 短信验证码登陆*/
                String codeMessage = intent_code.getStringExtra("code");
                // Maps the flow to the request type: "找回密码" gives "2", "短信验证码登陆" gives "3", and
                // anything else gives "1", including a null extra, because equals is called on the
                // literal.
                String type = "找回密码".equals(codeMessage) ? "2" : "短信验证码登陆".equals(codeMessage) ? "3" : "1";
                Call<MessBean> fastLoginData = myFastLoginCallBack.getFastLoginData(fillIntentNumber, type, "V2.2", CommonUtils.getToken());
                fastLoginData.enqueue(new Callback<MessBean>() {
                    @Override
                    public void onResponse(Call<MessBean> call, Response<MessBean> response) {
                        if (response.code() == 200) {
                            MessBean body = response.body();
                            /**把消息传给Activiy*/
                            EventBus.getDefault().post(body);
                        } else {
                            getBackCode(response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<MessBean> call, Throwable t) {
                        // cancel stops the ticks, and calling onFinish directly runs the
                        // end-of-count behaviour now instead of after the full countdown.
                        myCountDownTimer.cancel();
                        myCountDownTimer.onFinish();
                        ToastUtils.toastMessage(InPutMessCodeActivity.this, "网络异常，请重新加载");
                    }
                });
                break;
        }
    }

    /**
     * 获取验证码
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MessBean messageEvent) {
        // sticky = true also delivers the last MessBean sent with postSticky, including one sent
        // before registration. MAIN keeps this write on the UI thread, and each new event replaces
        // the previous code.
        mssResult = messageEvent.getResult();
        LogeUtils.e("传递过来的验证码" + mssResult);
    }

    /**
     * 销毁的时候取消注册
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it, EventBus would keep a reference to
        // this finished activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity explicitly and still passes the key on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 倒计时结束  注意设置setClickable属性
     */
    @Override
    public void noUseMessageCode() {
        // From here on, Next shows the expired-code message until a resend is confirmed.
        codeFlag = true;
    }

    @Override
    protected void setButtonClick() {
        // Enables Next again, undoing the disable applied when an SMS login is sent.
        btnNext.setClickable(true);
    }
}
