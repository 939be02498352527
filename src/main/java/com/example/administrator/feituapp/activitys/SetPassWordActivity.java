/*
 * Lets the user enter a new password twice and submits its MD5 hash to one of two Retrofit
 * services. The two TextWatchers turn the complete button on only while both fields are long
 * enough, and the checkbox switches both fields between masked and plain text. onClick compares
 * the entries, then uses the launching intent's "isShowDialog" or "again" extra to choose the
 * service. The phone number used in both requests comes only from a sticky PhoneBean EventBus
 * event. Registration happens in onCreate and is undone in onDestroy.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.MessBean;
import com.example.administrator.feituapp.bean.PhoneBean;
import com.example.administrator.feituapp.bean.PwdResFbean;
import com.example.administrator.feituapp.callback.MyFastLoginPwd;
import com.example.administrator.feituapp.callback.UserChangCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.MD5utils;
import com.example.administrator.feituapp.utils.MyApplication;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The activity is its own checkbox and button listener, so the show-password toggle reaches
 * onCheckedChanged and the complete button reaches onClick.
 */
public class SetPassWordActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener ,View.OnClickListener{

    private ImageView setPassWordBackIv;
    private TextView setPassWordTv;
    private EditText etSetPwd;
    private EditText etAgainSetPwd;
    private CheckBox cbSeePwd;
    private Button btnComplete;
  /**
   * Kept from onCreate so that onClick can later read the "isShowDialog" and "again" extras from
   * the same intent.
   */
  private Intent inputmess_intent;
    /**
     * Set only by onEvent; if no PhoneBean was posted it stays null, and the isShowDialog path
     * then sends nothing because of its isEmpty check, while the "again" path does not check it.
     */
    private String phoneNumber;
    private TextView againTv;
    private Boolean isSamePwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pass_word);
       // Adds this activity to MyApplication's instance; the fast-login success path later calls
       // destory() on that same instance.
       MyApplication.getInstance().addActivity(this);
        // Registering here delivers any sticky PhoneBean already posted right away, on the main
        // thread, so phoneNumber is usually set before the user can press the button.
        EventBus.getDefault().register(this);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar.isShowing()) {
            supportActionBar.hide();
        }
        initView();
        inputmess_intent = getIntent();
        if (inputmess_intent!=null){
            // With "again" true, the title and prompt are replaced by reset wording; a missing
            // extra defaults to false and keeps the text from initView.
            boolean againNumber = inputmess_intent.getBooleanExtra("again", false);
            if (againNumber){
                setPassWordTv.setText("重新设置登录密码");
                againTv.setText("请重新设置登录密码");
            }
        }
    }
    private void initView() {
        // The title and back icon are looked up inside the included set_message_head view, not in
        // the top-level layout.
        setPassWordTv = (TextView) findViewById(R.id.set_message_head).findViewById(R.id.textView);
        setPassWordBackIv = (ImageView) findViewById(R.id.set_message_head).findViewById(R.id.back_iv);
        setPassWordBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This default title is set before onCreate reads the extras, so the "again" branch can
        // overwrite it.
        setPassWordTv.setText("设置密码");
        againTv = (TextView) findViewById(R.id.login_pwd);
        etSetPwd = (EditText) findViewById(R.id.et_set_pwd);
        // Each field gets its own watcher, and both write the shared enabled state and background
        // of btnComplete.
        etSetPwd.addTextChangedListener(mTextWatcher);
        etSetPwd.requestFocus();
        etAgainSetPwd = (EditText) findViewById(R.id.textView5);
        etAgainSetPwd.addTextChangedListener(mTextWatcher1);
        cbSeePwd = (CheckBox) findViewById(R.id.cb_see_pwd);
        cbSeePwd.setOnCheckedChangeListener(this);
        btnComplete = (Button) findViewById(R.id.btn_complete);
        btnComplete.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both fields always switch together: checked shows plain text and unchecked masks the
        // characters.
        if (isChecked) {
            etSetPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            etAgainSetPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            etSetPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            etAgainSetPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public void onClick(View v) {
        // The values are compared after trimming, so "abc123 " equals "abc123", and the trimmed
        // text is what gets hashed below.
        if (!etSetPwd.getText().toString().trim().equals(etAgainSetPwd.getText().toString().trim())){
            ToastUtils.toastMessage(this, "输入的密码不一致");
        }else{
            if (inputmess_intent!=null){
                // isShowDialog is tested first, so when both extras are true only the fast-login
                // request is sent.
                boolean isShowDialog = inputmess_intent.getBooleanExtra("isShowDialog", false);
                boolean againNumber = inputmess_intent.getBooleanExtra("again", false);
                    if (isShowDialog){
                        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
                        MyFastLoginPwd myFastLoginPwd = retrofitUtil.create(MyFastLoginPwd.class);
                        if (!TextUtils.isEmpty(phoneNumber)){
                            // The button stays disabled while the request is in flight, which
                            // stops repeat submissions; both callbacks enable it again.
                            btnComplete.setEnabled(false);
                            // This is final so the callback can reuse the same hash for login and
                            // for the stored preferences.
                            final String md5StringPwd = MD5utils.getMD5(etAgainSetPwd.getText().toString().trim());
                            // The request carries the phone number, the hashed password, the fixed
                            // version string "V2.2" and the token from CommonUtils.
                            Call<PwdResFbean> fastLoginPwdData = myFastLoginPwd.getFastLoginPwdData(phoneNumber,md5StringPwd,
                                    "V2.2", CommonUtils.getToken());
                            fastLoginPwdData.enqueue(new Callback<PwdResFbean>() {
                                @Override
                                public void onResponse(Call<PwdResFbean> call, Response<PwdResFbean> response) {
                                    btnComplete.setEnabled(true);
                                    // Only HTTP 200 is examined further; any other status goes to
                                    // getBackCode, and the body is read here without a null check.
                                    if (response.code()==200){
                                        // Only the body code "N0002" leads to login; any other
                                        // code leaves the screen open with the button enabled
                                        // again.
                                        if (response.body().getCode().equals("N0002")){
                                            Intent  intentMain=new Intent(SetPassWordActivity.this, ShowActivity.class);
                                            login(phoneNumber, md5StringPwd, "1",SetPassWordActivity.this);
                                            // Saves the mobile number and the hashed password, not
                                            // the plain text, into the "authoInfo" preferences.
                                            initInfoSp(phoneNumber,md5StringPwd);
                                   MyApplication.getInstance().destory();
                                        }
                                    }else {
                                        getBackCode(response.code());
                                    }
                                }
                                @Override
                                public void onFailure(Call<PwdResFbean> call, Throwable t) {
                                    btnComplete.setEnabled(true);
                                }
                            });
                        }
                    }else if (againNumber){
                        // This branch sends the request even when phoneNumber is null or empty.
                        btnComplete.setEnabled(false);
                        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
                        UserChangCallBack userChangCallBack = retrofitUtil.create(UserChangCallBack.class);
                        // The second argument is sent as an empty string, and the password is
                        // hashed the same way as in the fast-login path.
                        Call<MessBean> userChangeData = userChangCallBack.getUserChangeData(phoneNumber,"",
                                MD5utils.getMD5(etAgainSetPwd.getText().toString().trim()),"V2.2",CommonUtils.getToken());
                        userChangeData.enqueue(new Callback<MessBean>() {
                            @Override
                            public void onResponse(Call<MessBean> call, Response<MessBean> response) {
                                btnComplete.setEnabled(true);
                                if (response.code()==200){
                                    MessBean body = response.body();
                                    if (body!=null){
                                        // Only the body code "N0000" triggers login; unlike the
                                        // other path, nothing is written to preferences here.
                                        if (body.getCode().equals("N0000")){
                                            Intent intentMain=new Intent(SetPassWordActivity.this, ShowActivity.class);
                                         // The field is read and hashed again when the response
                                         // arrives, so it uses whatever the confirmation field
                                         // holds at that moment.
                                         login(phoneNumber, MD5utils.getMD5(etAgainSetPwd.getText().toString().trim()), "1",SetPassWordActivity.this);
                                        }
                                    }
                                }else {
                                    getBackCode(response.code());
                                }
                            }
                            @Override
                            public void onFailure(Call<MessBean> call, Throwable t) {
                                btnComplete.setEnabled(true);
                            }
                        });
                    }
            }

        }
    }

    /**
     * commit() writes synchronously, so the values are on disk before MyApplication.destory() runs
     * right after.
     */
    private void initInfoSp(String mobile, String password) {
        SharedPreferences authoInfo = getSharedPreferences("authoInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = authoInfo.edit();
        edit.putString("mobile",mobile);
        edit.putString("password",password);
        edit.commit();
    }

    /**
     * The event is sticky and delivered on the main thread, so a number posted before this
     * activity existed still arrives and later posts replace it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(PhoneBean messageEvent) {
        phoneNumber = messageEvent.getPhoneNumber();
    }

    @Override
       protected void onDestroy() {
           super.onDestroy();
           // This matches the register call in onCreate.
           EventBus.getDefault().unregister(this);
      }

    /**
     * Watches the first password field and decides the button state from its length together with
     * the confirmation field's trimmed length.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        private CharSequence temp;

        private int editStart;

        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Keeps the full current text so that afterTextChanged can measure it.
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = etSetPwd.getSelectionStart();
            editEnd = etSetPwd.getSelectionEnd();
            // Every length under 6 also differs from 20, so this branch runs exactly when the text
            // is shorter than 6: 5 characters disables the button and grays the text, and 6 goes
            // to the else branch.
            if (temp.length() < 6 && temp.length() != 20) {
                btnComplete.setEnabled(false);
                etSetPwd.setTextColor(Color.GRAY);
            } else {
                etSetPwd.setTextColor(Color.BLACK);
                // This field's length is measured untrimmed while the other field's is trimmed, so
                // "     1" (six characters) passes here but would not count as the other field.
                if (etAgainSetPwd.getText().toString().trim().length()>=6){
                    btnComplete.setEnabled(true);
                    btnComplete.setBackgroundResource(R.drawable.btn_corner);
                }else{
                    btnComplete.setEnabled(false);
                    btnComplete.setBackgroundResource(R.drawable.unbtn_corner);
                }
            }
        }
    };
    /**
     * Mirror of mTextWatcher for the confirmation field; it checks the first field's trimmed
     * length before enabling the button.
     */
    TextWatcher mTextWatcher1 = new TextWatcher() {

        private CharSequence temp;

        private int editStart;

        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = etAgainSetPwd.getSelectionStart();
            editEnd = etAgainSetPwd.getSelectionEnd();
            // Same threshold as the first watcher: fewer than 6 characters disables the button and
            // grays this field.
            if (temp.length() < 6 && temp.length() != 20) {
                btnComplete.setEnabled(false);
                etAgainSetPwd.setTextColor(Color.GRAY);
            } else {
                etAgainSetPwd.setTextColor(Color.BLACK);
                if (etSetPwd.getText().toString().trim().length()>=6){
                    btnComplete.setBackgroundResource(R.drawable.btn_corner);
                    btnComplete.setEnabled(true);
                }else{
                    btnComplete.setEnabled(false);
                    btnComplete.setBackgroundResource(R.drawable.unbtn_corner);
                }
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
                // No key is handled here; every key event goes to the superclass.
                return super.onKeyDown(keyCode,event);
    }
}
