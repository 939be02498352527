/*
 * Collects a phone number for one of three flows (filling in a number for registration, recovering
 * a password, or logging in with an SMS code) and checks it with the server before an SMS code is
 * sent. onCreate picks the flow from the intent extras and keeps it only as the title text, which
 * checkNumber and the dialog handler later read back as the mode. Typing enables the next button
 * at 11 characters, and a click runs checkNumber. If the reply passes, a confirm dialog opens, and
 * confirming it sends the SMS request and opens InPutMessCodeActivity.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.MessBean;
import com.example.administrator.feituapp.bean.PhoneBean;
import com.example.administrator.feituapp.bean.TokenBean;
import com.example.administrator.feituapp.callback.MyFastLoginCallBack;
import com.example.administrator.feituapp.callback.SmsCodeLoginCallBack;
import com.example.administrator.feituapp.callback.SmsLoginCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.JuDgeNumberUtils;
import com.example.administrator.feituapp.utils.LogeUtils;
import com.example.administrator.feituapp.utils.MyApplication;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.ToastUtils;
import com.example.administrator.feituapp.widget.CenterDialog;
import com.example.administrator.feituapp.widget.MyCenterDialog;

import org.feezu.liuli.timeselector.Utils.TextUtil;
import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Both dialog listener interfaces are implemented, so there are two OnCenterItemClick overloads,
 * told apart by the dialog type of their first argument.
 */
public class FillPhoneNumberActivity extends BaseActivity implements View.OnClickListener, CenterDialog.OnCenterItemClickListener, MyCenterDialog.OnCenterItemClickListener {

    private ImageView backIv;
    private TextView fillTvNumber;
    private EditText fillNumber;
    private Button nextBtn;
    private TextView contactCustomer;
    private TextView contect_tv;
    /**
     * Set only in the find-password flow, from the "mobile" extra.
     */
    private String phone;
    private Intent intent;
    private RelativeLayout fillNumberLayout;
    /**
     * Replaced by a new dialog on every showDialog call.
     */
    private CenterDialog centerDialog;
    private View tankuangLayout;
    /**
     * Built on the first contact click and reused after that.
     */
    private MyCenterDialog myCenterDialog;
    /**
     * Set by the text watcher only when an 11-character text passes JuDgeNumberUtils.isPhone;
     * otherwise it keeps its earlier value.
     */
    private String number_send;
    private boolean isNumber = false;
    private String trim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_phone_number);
        MyApplication.getInstance().addActivity(this);
        initActionBar();
        initView();
        intent = getIntent();
        // The extras are tested in order (fill, find, message), and the first match wins. Because
        // endsWith is used, a value with any prefix before the title still matches. If none match,
        // the title keeps its layout text, and none of the later mode checks apply.
        if (intent != null) {
            if (intent.getStringExtra("fill") != null && intent.getStringExtra("fill").endsWith("填写手机号")) {
                fillTvNumber.setText("填写手机号");
            } else if (intent.getStringExtra("find") != null && intent.getStringExtra("find").endsWith("找回密码")) {
                fillTvNumber.setText("找回密码");
                phone = intent.getStringExtra("mobile");
                if (!TextUtils.isEmpty(phone)) {
                    // initView has already attached the watcher, so this setText runs it. An
                    // 11-character number from the extra enables the next button at once.
                    fillNumber.setText(phone);
                }

            } else if (intent.getStringExtra("message") != null && intent.getStringExtra("message").endsWith("短信验证码登陆")) {
                fillTvNumber.setText("短信验证码登陆");
            }

        }
    }

    private void initView() {
        backIv = findViewById(R.id.fill_include).findViewById(R.id.back_iv);
        backIv.setOnClickListener(this);
        fillTvNumber = findViewById(R.id.fill_include).findViewById(R.id.textView);
        fillNumber = findViewById(R.id.fill_number);
        nextBtn = findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);
        contactCustomer = findViewById(R.id.contact_customer);
        contect_tv = findViewById(R.id.contect_tv);
        contect_tv.setOnClickListener(this);
        contactCustomer.setOnClickListener(this);
        trim = fillNumber.getText().toString().trim();
        fillNumber.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.next_btn:
                // Only emptiness is checked here. The 11-character rule is kept by the watcher,
                // which controls whether the button is clickable.
                if (!TextUtil.isEmpty(fillNumber.getText().toString().trim())) {
                    // The button stays disabled until checkNumber's reply or failure turns it back
                    // on, so repeated taps can't start parallel checks.
                    nextBtn.setClickable(false);
                    checkNumber(fillNumber.getText().toString().trim());
                }
                break;
            case R.id.contect_tv:
                if (myCenterDialog == null) {
                    myCenterDialog = new MyCenterDialog(this, "联系客服", "取消", "确定");
                }
                myCenterDialog.show();
                // The content text is set again after show on each click, including when the
                // dialog is reused.
                myCenterDialog.setTextContent("400-0000000");
                myCenterDialog.setOnCenterItemClickListener(this);
                break;
            default:
                break;
        }

    }

    private void checkNumber(final String number) {
        LogeUtils.e("检测的手机号" + number);
        // The mode is read when the request is made, so a later title change doesn't affect how
        // this reply is judged.
        final String trimFlag = fillTvNumber.getText().toString().trim();
        final Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        SmsLoginCallBack smsLoginCallBack = retrofitUtil.create(SmsLoginCallBack.class);
        Call<TokenBean> seSmsData = smsLoginCallBack.getSeSmsData(number, "V2.2", CommonUtils.getToken());
        seSmsData.enqueue(new Callback<TokenBean>() {
            @Override
            public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {
                nextBtn.setClickable(true);
                // The body is only read for HTTP 200; any other status goes to getBackCode.
                if (response.code() == 200) {
                    String result = response.body().getCode();
                    LogeUtils.e("检测手机号获取的验证码" + result);
                    LogeUtils.e("注册更改密码:" + trimFlag);
                    // In the fill flow, any code other than "N0000" stops with an
                    // already-registered toast. In the find-password and SMS-login flows, "N0000"
                    // itself stops with a not-registered toast. For example, "N0000" opens the
                    // dialog in the fill flow but stops the find-password flow.
                    if (trimFlag.equals("填写手机号")) {

                        if (!result.equals("N0000")) {
                            LogeUtils.e("手机快速注册的手机号被注册");
                            ToastUtils.toastMessage(FillPhoneNumberActivity.this, "该手机号已经被注册");
                            return;
                        }
                    } else if (trimFlag.equals("找回密码")) {
                        if (result.equals("N0000")) {
                            LogeUtils.e("找回密码的手机号被注册");
                            ToastUtils.toastMessage(FillPhoneNumberActivity.this, "该手机号尚未被注册");
                            return;
                        }
                    } else if (trimFlag.equals("短信验证码登陆")) {
                        if (result.equals("N0000")) {
                            LogeUtils.e("短信验证登陆的手机号被注册");
                            ToastUtils.toastMessage(FillPhoneNumberActivity.this, "该手机号未被注册");
                            return;
                        }
                    }
                    // Reached when the mode's rule passes, or when the title matches none of the
                    // three. The dialog gets the field text as it is when the reply arrives.
                    showDialog(fillNumber.getText().toString().trim());
                } else {
                    getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<TokenBean> call, Throwable t) {
                // A network failure only re-enables the button; no message is shown.
                nextBtn.setClickable(true);
            }
        });
    }

    /**
     * Keeps the next button's look and clickability in step with the field length, and records a
     * validated number.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editEnd;
        private int editStart;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;
            // The length counts every character in the field. For example, 10 characters give the
            // unselected drawable and an unclickable button, the 11th enables it, and a 12th
            // disables it again.
            if (temp.length() == 11) {
                nextBtn.setBackgroundResource(R.drawable.btn_corner);
                nextBtn.setClickable(true);
            } else {
                nextBtn.setBackgroundResource(R.drawable.unbtn_corner);
                nextBtn.setClickable(false);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = fillNumber.getSelectionStart();
            editEnd = fillNumber.getSelectionEnd();
//            已经输入了11位的校的手机号时
            if (temp.length() == 11) {
                // Runs after onTextChanged, so temp holds the same text as s here.
                if (JuDgeNumberUtils.isPhone(s.toString())) {
                    number_send = s.toString();
                }

            }
        }
    };

    private void showDialog(String number) {
        // Each call builds a fresh dialog from the layout, with the view ids for the text, cancel
        // and sure buttons, and passes the number to it.
        centerDialog = new CenterDialog(this, R.layout.tankuang_layout, new int[]{R.id.textdz, R.id.dialog_cancel, R.id.dialog_sure}, "", number);
        centerDialog.setOnCenterItemClickListener(this);
        centerDialog.show();
    }

    @Override
    public void OnCenterItemClick(CenterDialog dialog, View view) {
        // Only dialog_sure is handled; any other id, dialog_cancel included, does nothing here.
        switch (view.getId()) {
            case R.id.dialog_sure:
                // The next screen is started at once, without waiting for the SMS request. Results
                // reach it through EventBus: the MessBean is posted sticky, since the answer may come
                // before the next screen registers (the code of an earlier send is dropped first), and
                // in the first two modes a sticky PhoneBean is posted as well.
                EventBus.getDefault().removeStickyEvent(MessBean.class);
                Intent intentFill = new Intent(FillPhoneNumberActivity.this, InPutMessCodeActivity.class);
                // The title is read back as the mode, and is also passed on as the "code" extra
                // when it is not empty.
                String trim = fillTvNumber.getText().toString().trim();
                if (!TextUtils.isEmpty(trim)) {
                    intentFill.putExtra("code", trim);
                }
                intentFill.putExtra("countTime", true);
                if (trim.endsWith("填写手机号")) {
                    Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
                    MyFastLoginCallBack myFastLoginCallBack = retrofitUtil.create(MyFastLoginCallBack.class);
                    // The second argument selects the request type: "1" here, "2" for password
                    // recovery, and "3" for SMS login through a different service interface.
                    Call<MessBean> fastLoginData = myFastLoginCallBack.getFastLoginData(fillNumber.getText().toString().trim(), "1", "V2.2", CommonUtils.getToken());

                    fastLoginData.enqueue(new Callback<MessBean>() {
                        @Override
                        public void onResponse(Call<MessBean> call, Response<MessBean> response) {

                            if (response.code() == 200) {
                                MessBean body = response.body();
                                EventBus.getDefault().postSticky(body);
                                EventBus.getDefault().postSticky(new PhoneBean(fillNumber.getText().toString().trim()));
                            } else {
                                getBackCode(response.code());
                            }
                        }

                        @Override
                        public void onFailure(Call<MessBean> call, Throwable t) {
                            // The next screen is already started by now, so after a failure it
                            // receives no new MessBean.
                            ToastUtils.toastMessage(FillPhoneNumberActivity.this, "网络异常，请重新加载");
                        }
                    });
                } else if (trim.endsWith("找回密码")) {
                    final Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
                    MyFastLoginCallBack myFastLoginCallBack = retrofitUtil.create(MyFastLoginCallBack.class);
                    Call<MessBean> fastLoginData = myFastLoginCallBack.getFastLoginData(fillNumber.getText().toString().trim(), "2", "V2.2", CommonUtils.getToken());
                    fastLoginData.enqueue(new Callback<MessBean>() {
                        @Override
                        public void onResponse(Call<MessBean> call, Response<MessBean> response) {
                            if (response.code() == 200) {
                                MessBean body = response.body();
                                LogeUtils.e("找回密码手机号" + number_send + "response.body();" + response.body().getResult());

                                EventBus.getDefault().postSticky(body);
                                EventBus.getDefault().postSticky(new PhoneBean(fillNumber.getText().toString().trim()));
                            } else {
                                getBackCode(response.code());
                            }
                        }

                        @Override
                        public void onFailure(Call<MessBean> call, Throwable t) {
                            ToastUtils.toastMessage(FillPhoneNumberActivity.this, "网络异常，请重新加载");
                        }
                    });
                } else if (trim.endsWith("短信验证码登陆")) {
                    Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
                    SmsCodeLoginCallBack smsCodeLoginCallBack = retrofitUtil.create(SmsCodeLoginCallBack.class);
                    // Unlike the two flows above, only the MessBean is posted here, without a
                    // PhoneBean.
                    Call<MessBean> smsLoginCallData = smsCodeLoginCallBack.getSmsLoginCallData(fillNumber.getText().toString().trim(), "3", "V2.2", CommonUtils.getToken());
                    smsLoginCallData.enqueue(new Callback<MessBean>() {
                        @Override
                        public void onResponse(Call<MessBean> call, Response<MessBean> response) {

                            if (response.code() == 200) {

                                MessBean body = response.body();
                                Log.e("短信验证码", "response t");
                                EventBus.getDefault().postSticky(body);
                            } else {
                                getBackCode(response.code());
                            }
                        }

                        @Override
                        public void onFailure(Call<MessBean> call, Throwable t) {
                            Log.e("短信验证码", "Throwable t");
                            ToastUtils.toastMessage(FillPhoneNumberActivity.this, "网络异常，请重新加载");
                        }
                    });
                }
                // The field text is sent, the number the SMS request above went to.
                intentFill.putExtra("number", fillNumber.getText().toString().trim());
                startActivity(intentFill);

                break;
        }
    }

    @Override
    public void OnCenterItemClick(MyCenterDialog dialog, View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }
}
