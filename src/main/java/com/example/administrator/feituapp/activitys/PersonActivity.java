/*
 * Shows and edits a doctor's profile: name, nationality, phone, ID card, employing hospital,
 * section, title, associated hospitals and avatar. It then passes the entries on to
 * PictureSelectActivity. onCreate opens the preference files, builds the nationality picker and
 * binds the views. It then fills the fields from the form cached in "infolistSp", and finally
 * sends a login request whose answer overwrites them with server values. Hospital, section, title
 * and associated-hospital picks come back from picker activities as sticky EventBus events, which
 * fill the bean fields that the next button reads. Two flags, sectionClickable and titleClickable,
 * make the user pick in order: hospital, then section, then title. Avatar photos from the camera
 * or album are scaled for preview, saved to a file and uploaded through UpImageUtils.
 */
package com.example.administrator.feituapp.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.AllHospitalBean;
import com.example.administrator.feituapp.bean.LocalHopiBean;
import com.example.administrator.feituapp.bean.LoginBin;
import com.example.administrator.feituapp.bean.OfficeDocBean;
import com.example.administrator.feituapp.callback.LoginCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.BitmapUtils;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.JudgeCardUtils;
import com.example.administrator.feituapp.utils.LogeUtils;
import com.example.administrator.feituapp.utils.MyApplication;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.utils.SetImagUtils;
import com.example.administrator.feituapp.utils.TakePictureUtils;
import com.example.administrator.feituapp.utils.ToastUtils;
import com.example.administrator.feituapp.utils.UpImageUtils;
import com.example.administrator.feituapp.widget.CircleImageView;
import com.example.administrator.feituapp.widget.MyCenterDialog;
import com.example.administrator.feituapp.widget.PhotoSelectDialog;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The activity is its own click listener for the avatar arrow and the nationality arrow, for the
 * photo source dialog and for the discard confirmation dialog. The two OnCenterItemClick overloads
 * are told apart by the type of dialog passed in.
 */
public class PersonActivity extends BaseActivity implements View.OnClickListener, PhotoSelectDialog.OnCenterItemClickListener, MyCenterDialog.OnCenterItemClickListener {
    private CircleImageView personIcon;
    private ImageView personIconSelect;
    private EditText input_name;
    /**
     * Options for the nationality picker. initNationList must fill the list before initPicerView
     * hands it over, and the picker's first index points into it.
     */
    private ArrayList<String> nationList = new ArrayList<>();
    private OptionsPickerView pvOptions;
    private TextView icon_Tv;
    private ImageView backIv;
    private TextView nextTv;
    private TextView tv_set;
    private TextView et_nation;
    private ImageView nation_select_iv;
    private TextView etNumber;
    private EditText cardInfoEt;
    private TextView seeDoctorEt;
    private ImageView seeDoctorIv;
    private TextView assHospitalEt;
    private ImageView assHospitalIv;
    private TextView seeDoctorDpartmentEt;
    private ImageView seeDoctorDpartmentIv;
    private TextView seeDoctorDpartmentTv;
    private TextView assHospitalTv;
    private TextView seePostEt;
    private ImageView seePostIv;
    private TextView seePostTv;
    private SharedPreferences infolistSp;
    private SharedPreferences autologin;
    /**
     * Stays false until the hospital picker has been opened or the account is authenticated. While
     * it is false, clicks on the section row do nothing.
     */
    private boolean sectionClickable;
    /**
     * The user id read from SPUtils in initSp1, or "" if none is stored. Avatar uploads send it as
     * the owner.
     */
    private String id;
    private SharedPreferences cardinfo;
    private SharedPreferences imageSp;
    private TakePictureUtils takePictureUtils;
    /**
     * Path returned by BitmapUtils.saveImg for the latest avatar. It is also committed to the
     * "image" preferences before the upload.
     */
    private String uploadFilename = null;
    private String mFilePath;
    /**
     * Set only when the camera is launched. A camera result that arrives while it is still null is
     * ignored.
     */
    private String photoPath = null;
    /**
     * The employing hospital. It is built from the login answer or replaced by the hospital event.
     * Its id and name go into the next intent, and its hsId goes to the section picker.
     */
    private AllHospitalBean.ResultBean.ObjListBean allHospitalBean;
    /**
     * The chosen section, set by the section event. Its type is sent to the title picker, and its
     * id goes out as ownSectionId.
     */
    private LocalHopiBean.ResultBean.ObjListBean localHopiBean;
    /**
     * The chosen title, set by the title event. Its id goes out as positionalTitleId.
     */
    private OfficeDocBean.ResultBean.ObjListBean officeDocBean;
    private List<AllHospitalBean> dataAss;
    /**
     * Set by opening the section picker or by authentication. The title row needs it before it
     * opens anything.
     */
    private boolean titleClickable;
    /**
     * Placeholder text. Hospital, section and title fields that equal it count as unselected
     * during validation.
     */
    private String noSelectText = "请选择";
    /**
     * Collects every non-empty ArrayList event. It is never cleared, so a repeated event appends
     * its entries again.
     */
    private ArrayList<AllHospitalBean.ResultBean.ObjListBean> messageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of calls matters here. The preference files must be open before initIv and
        // initNetView read them. The picker list must exist before the picker is built. Views must
        // be bound before anything writes to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        ActionBar supportActionBar = getSupportActionBar();
        // The screen uses the header inside its own layout, so the action bar is hidden.
        supportActionBar.hide();
        // Registering here delivers any pending sticky events at once, before initView has bound
        // the views. The handlers then keep the bean but skip the text update, because the views
        // are still null.
        EventBus.getDefault().register(this);
        takePictureUtils = new TakePictureUtils(this);
        initSp1();
        initNationList();
        initPicerView();
        initView();
        initIv();
        initNetView();
    }

    /**
     * 隐藏软键盘的方法
     *
     * @param context
     */
    private void hideInputWindow(Context context) {
        // The context is cast to Activity, so callers must pass an activity. When the decor view
        // or its window token does not exist yet, nothing is hidden.
        if (context == null) return;
        View v = ((Activity) context).getWindow().peekDecorView();
        if (v != null && v.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 设置值
     */
    private void initNetView() {
        // Loads the profile from the server. Credentials come from the "autologin" preferences. If
        // no mobile is stored there, both mobile and password are taken from "authoInfo" instead.
        String mobile;
        String password;
        if (autologin != null) {
            mobile = autologin.getString("mobile", null);
            etNumber.setText(mobile);
            password = autologin.getString("password", null);
            SharedPreferences authoInfo = getSharedPreferences("authoInfo", MODE_PRIVATE);
            if (authoInfo != null) {
                if (mobile == null) {
                    mobile = authoInfo.getString("mobile", null);
                    etNumber.setText(mobile);
                    password = authoInfo.getString("password", null);
                }
            }
            // Sends login type "1", the device identifier from CommonUtils and a fixed version
            // string. The answer arrives asynchronously through enqueue, on the main thread as
            // Retrofit does on Android, so the callback can touch views.
            Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
            LoginCallBack loginCallBack = retrofitUtil.create(LoginCallBack.class);
            Call<LoginBin> loginData = loginCallBack.getLoginData(mobile, password, "1", CommonUtils.phone_EIMI(this),
                    "V2.2");
            loginData.enqueue(new Callback<LoginBin>() {
                @Override
                public void onResponse(Call<LoginBin> call, Response<LoginBin> response) {
                    // Only HTTP 200 is parsed. Every other status is handed to getBackCode, and
                    // a network failure is told to the user in onFailure.
                    if (response.code() == 200) {
                        LoginBin.ResultBean resultBean = response.body().getResult();
                        if (resultBean != null) {
                            // A fresh hospital bean is made from the login result. Two different
                            // server ids are kept: id from ownHospitaluId is sent on as
                            // ownHospitalId, and hsId from ownHospitalId is what the section
                            // picker receives.
                            allHospitalBean = new AllHospitalBean.ResultBean.ObjListBean();
                            allHospitalBean.setId(resultBean.getOwnHospitaluId());
                            allHospitalBean.setName(resultBean.getOwnHospital());
                            allHospitalBean.setHsId(resultBean.getOwnHospitalId());
                            // These SPUtils values outlive the screen. The section row falls back
                            // to the stored "ownHospitalId" when allHospitalBean is null.
                            SPUtils.put("ownHospital", resultBean.getOwnHospital());
                            String photoKey = resultBean.getPhotoKey();
                            Log.e("photoKey", "onResponse: " + photoKey);
                            SPUtils.put("photoKey", photoKey);
                            // photoKey is written to both SPUtils and the "cardinfo" file, where
                            // an upload from onActivityResult also commits its new key.
                            cardinfo.edit().putString("photoKey", photoKey).commit();
                            SPUtils.put("ownHospital", resultBean.getOwnHospital());
                            SPUtils.put("ownHospitalId", resultBean.getOwnHospitalId());
                            SPUtils.put("ownSectionId", resultBean.getOwnSectionId());
                            SPUtils.put("positionalTitleId", resultBean.getPositionalTitleId());
                            SPUtils.put("idKey", resultBean.getIdKey());
                            SPUtils.put("certificateKey", resultBean.getCertificateKey());
                            int outWidth = 0;
                            SetImagUtils.setIcon(personIcon, photoKey, PersonActivity.this, outWidth);
                            String name = resultBean.getName();
                            String idNo = resultBean.getIdNo();
                            String ownHospital = resultBean.getOwnHospital();
                            SPUtils.put("inauguralhospital", ownHospital);
                            String releHospital = resultBean.getReleHospital();
                            String ownSection = resultBean.getOwnSection();
                            String positionalTitle = resultBean.getPositionalTitle();
                            List<?> hpList = resultBean.getHpList();
                            LogeUtils.e("关联医院的长度" + hpList.size());
                            // The label depends only on whether the associated list has entries.
                            // releHospital is stored only when it is non-empty. For example, two
                            // entries give "已选择关联医院", and none give "未选择关联医院".
                            if (hpList.size() > 0) {
                                assHospitalEt.setText("已选择关联医院");
                                SPUtils.put("releHospital", releHospital);
                            } else {
                                assHospitalEt.setText("未选择关联医院");
                            }
                            // This answer arrives after initIv, so server values replace the
                            // cached form values. Nationality is not in the answer, so the cached
                            // or default nationality stays.
                            input_name.setText(name);
                            seeDoctorDpartmentEt.setText(ownSection);
                            LogeUtils.e("网络获取职称" + positionalTitle);
                            seePostEt.setText(positionalTitle);
                            cardInfoEt.setText(idNo);
                            seeDoctorEt.setText(ownHospital);
                        }
                    } else {
                        getBackCode(response.code());
                    }
                }

                @Override
                public void onFailure(Call<LoginBin> call, Throwable t) {
                    ToastUtils.toastMessage(PersonActivity.this, "网络异常，请重新加载");
                }
            });
        }
    }

    /**
     * 获取数据
     */
    private void initIv() {
        // Restores the form that the next button last saved in "infolistSp". Nothing is restored
        // unless a name was saved, so a first visit keeps the layout defaults.
        if (infolistSp != null) {
            String nameS = infolistSp.getString("name", null);
            if (nameS != null) {
                String nationS = infolistSp.getString("nation", null);
                String cardTvS = infolistSp.getString("cardTv", null);
                String localHospitalS = infolistSp.getString("localHospital", null);
                Log.e("localHospitalS", "initIv: " + localHospitalS);
                String localHouseS = infolistSp.getString("localHouse", null);
                String positionSetS = infolistSp.getString("positionSet", null);
                String assoHoipitalS = infolistSp.getString("assoHoipital", null);
                input_name.setText(nameS);
                et_nation.setText(nationS);
                cardInfoEt.setText(cardTvS);
                seeDoctorEt.setText(localHospitalS);
                SPUtils.put("name", localHospitalS);
                seeDoctorDpartmentEt.setText(localHouseS);
                seePostEt.setText(positionSetS);
                assHospitalEt.setText(assoHoipitalS);
            }
        }
    }

    /**
     * Opens the "infolistSp", "image", "autologin" and "cardinfo" preference files and reads the
     * user id. onCreate calls it first because the later setup steps read these fields.
     */
    private void initSp1() {
        infolistSp = getSharedPreferences("infolistSp", MODE_PRIVATE);
        imageSp = getSharedPreferences("image", MODE_PRIVATE);
        autologin = getSharedPreferences("autologin", MODE_PRIVATE);
        id = (String) SPUtils.get("id", "");
        LogeUtils.e("从SPUtils获得病人的ID" + id);
        cardinfo = getSharedPreferences("cardinfo", MODE_PRIVATE);
    }

    /**
     * 初始化国籍选择框
     */
    private void initPicerView() {
        // Builds a single-column picker. There is no second or third level, only the first column
        // wraps around, and index 0 ("中国") is preselected.
        pvOptions = new OptionsPickerView(this);
        pvOptions.setPicker(nationList, null, null, true);
        pvOptions.setCyclic(true, false, false);
        pvOptions.setSelectOptions(0, 0, 0);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 is the row index into nationList. Only the display text is set here; it
                // is turned into a code only when the next button is pressed.
                String nation = nationList.get(options1);
                et_nation.setText(nation);
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        icon_Tv = (TextView) findViewById(R.id.textView14);
        icon_Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same photo source dialog that onClick opens for the avatar arrow, so
                // both entry points lead to OnCenterItemClick.
                PhotoSelectDialog photoSelectDialog = new PhotoSelectDialog(PersonActivity.this, R.layout.photoelect_layout,
                        new int[]{R.id.camea_tv, R.id.photo_tv, R.id.cancall_tv});
                photoSelectDialog.setOnCenterItemClickListener(PersonActivity.this);
                photoSelectDialog.show();
            }
        });
        // The back arrow in the header asks for confirmation instead of closing, just as the
        // hardware back key does in onKeyDown.
        backIv = (ImageView) findViewById(R.id.defule_header).findViewById(R.id.imageView7);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                initDialog();
            }
        });
        nextTv = (TextView) findViewById(R.id.defule_header).findViewById(R.id.imageView8);
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validates the form, packs it into the intent and moves on.
                Intent intent = new Intent(PersonActivity.this, PictureSelectActivity.class);
                String name_input = input_name.getText().toString().trim();
                String nation = et_nation.getText().toString().trim();
                String number = etNumber.getText().toString().trim();
                String cardTv = cardInfoEt.getText().toString().trim();

                String localHospital = seeDoctorEt.getText().toString().trim();
                String localHouse = seeDoctorDpartmentEt.getText().toString().trim();
                String positionSet = seePostEt.getText().toString().trim();
                String assoHoipital = assHospitalEt.getText().toString().trim();
                Log.e("name_input", "name_input=" + name_input + "nation=" + nation + "localHospital=" + localHospital + "localHouse=" +
                        localHouse + "positionSet=" + positionSet + "assoHoipital=" + assoHoipital);
                // The checks run in a fixed order and only the first failure is shown. For
                // example, an empty name together with the section placeholder shows only
                // "姓名不能为空". Associated hospitals are not checked.
                if (TextUtils.isEmpty(name_input)) {
                    ToastUtils.toastMessage(PersonActivity.this, "姓名不能为空");
                } else if (TextUtils.isEmpty(nation)) {
                    ToastUtils.toastMessage(PersonActivity.this, "国籍不能为空");
                } else if (TextUtils.isEmpty(number)) {
                    ToastUtils.toastMessage(PersonActivity.this, "手机号不能为空");
                } else if (TextUtils.isEmpty(cardTv)) {
                    ToastUtils.toastMessage(PersonActivity.this, "身份证号不能为空");
                } else if (localHospital.equals(noSelectText) || TextUtils.isEmpty(localHospital)) {
                    ToastUtils.toastMessage(PersonActivity.this, "请选择就职医院");
                } else if (localHouse.equals(noSelectText) || TextUtils.isEmpty(localHouse)) {
                    ToastUtils.toastMessage(PersonActivity.this, "请选择就职科室");
                } else if (positionSet.equals(noSelectText) || TextUtils.isEmpty(positionSet)) {
                    ToastUtils.toastMessage(PersonActivity.this, "请选择职称");
                } else {
                    intent.putExtra("name", name_input);
                    // Each of the five picker labels maps to a fixed code string. Any other text,
                    // such as a cached value outside the list, adds no "nation" extra.
                    if (nation.equals("中国")) {
                        intent.putExtra("nation", "156");
                    } else if (nation.equals("美国")) {
                        intent.putExtra("nation", "840");
                    } else if (nation.equals("英国")) {
                        intent.putExtra("nation", "826");
                    } else if (nation.equals("韩国")) {
                        intent.putExtra("nation", "410");
                    } else if (nation.equals("其他")) {
                        intent.putExtra("nation", "000");
                    }
                    intent.putExtra("number", number);
                    intent.putExtra("cardTv", cardTv);

                    // Id extras are added only for beans that exist. Without a hospital bean,
                    // neither the hospital id nor the hospital name is sent.
                    if (allHospitalBean != null) {
                        intent.putExtra("ownHospitalId", allHospitalBean.getId());
                        LogeUtils.e("PersonActivity传递过来的就职医院的Id" + allHospitalBean.getId());
                        intent.putExtra("ownHospital", allHospitalBean.getName());
                        SPUtils.put("ownHospital", allHospitalBean.getName());
                    }
                    if (localHopiBean != null) {
                        intent.putExtra("ownSectionId", localHopiBean.getId());
                        LogeUtils.e("就职科室的id" + localHopiBean.getId());
                    }
                    if (officeDocBean != null) {
                        intent.putExtra("positionalTitleId", officeDocBean.getId());
                        LogeUtils.e("职称的ID" + officeDocBean.getId());
                    }
                    // Saves the displayed texts, not the ids, so initIv can refill the form next
                    // time. commit writes synchronously before the activity finishes.
                    SharedPreferences.Editor edit = infolistSp.edit();
                    edit.putString("name", name_input);
                    edit.putString("nation", nation);
                    edit.putString("cardTv", cardTv);
                    edit.putString("localHospital", localHospital);
                    edit.putString("localHouse", localHouse);
                    edit.putString("positionSet", positionSet);
                    edit.putString("assoHoipital", assoHoipital);
                    edit.commit();
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so going back from the
                    // next screen skips it.
                    finish();
                }
            }
        });
        // 临时图片存储路径
        mFilePath = Environment.getExternalStorageDirectory().getPath();
        mFilePath = mFilePath + "/temp" + ".png";
        personIcon = (CircleImageView) findViewById(R.id.imageView9);
        personIconSelect = (ImageView) findViewById(R.id.imageView10);
        personIconSelect.setOnClickListener(this);
        input_name = (EditText) findViewById(R.id.et_name);
        tv_set = (TextView) findViewById(R.id.name_set);
        input_name.setCursorVisible(true);
        tv_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                input_name.setCursorVisible(true);
            }
        });
        // This lookup searches the whole activity for city_et and takes the first match in the
        // view tree. The included rows reuse that id, so their fields are looked up inside each
        // include instead.
        et_nation = (TextView) findViewById(R.id.city_et);
        // "中国" is the default. initIv replaces it if a cached form exists.
        et_nation.setText("中国");
        nation_select_iv = (ImageView) findViewById(R.id.iv_select_city);
        nation_select_iv.setOnClickListener(this);
        etNumber = (TextView) findViewById(R.id.et_number);
        SharedPreferences authoInfo = getSharedPreferences("authoInfo", MODE_PRIVATE);
        SharedPreferences autologin = getSharedPreferences("autologin", MODE_PRIVATE);
        // Both reads use the "autologin" file. initNetView later sets the phone field again from
        // the same sources.
        String mobile = autologin.getString("mobile", null);
        String mobile1 = autologin.getString("mobile", null);
        if (mobile != null) {
            etNumber.setText(mobile);
        }
        if (authoInfo != null) {
            etNumber.setText(mobile1);
        }
        cardInfoEt = (EditText) findViewById(R.id.card_info_set);
        cardInfoEt.setCursorVisible(true);
        cardInfoEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardInfoEt.setCursorVisible(true);
                cardInfoEt.setFocusableInTouchMode(true);
            }
        });
        // Checks the ID number whenever the watched text is 15 or 18 characters long, the two
        // lengths checked here. Any other length shows nothing, so a half-typed number raises no
        // message.
        cardInfoEt.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int editStart ;
            private int editEnd ;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                temp = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                editStart = cardInfoEt.getSelectionStart();
                editEnd = cardInfoEt.getSelectionEnd();
                if (temp.length() == 15 || temp.length() == 18) {
                    if (!JudgeCardUtils.isLegalId(temp.toString())) {
                        ToastUtils.toastMessage(PersonActivity.this, "身份证号输入不正确");
                    }
                }
            }
        });
        // The whole hospital row and its arrow both open the hospital picker. Both set the flag
        // that unlocks the section row.
        View seeDoc = findViewById(R.id.set_hospi_locaincl);
        seeDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PersonActivity.this, SeeDoctorActivity.class);
                // Opening the hospital picker unlocks the section row. The section click handler
                // needs sectionClickable to be set.
                sectionClickable = true;
                startActivity(intent);
            }
        });
        seeDoctorEt = (TextView) findViewById(R.id.set_hospi_locaincl).findViewById(R.id.city_et);
        seeDoctorIv = (ImageView) findViewById(R.id.set_hospi_locaincl).findViewById(R.id.iv_select_city);
        seeDoctorIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PersonActivity.this, SeeDoctorActivity.class);
                sectionClickable = true;
                startActivity(intent);
            }
        });
        // An account whose authenticationFlag is "1" can open the section and title rows right
        // away, without picking a hospital first.
        String authenticationFlag = (String) SPUtils.get("authenticationFlag", "");
        if (authenticationFlag.equals("1")) {
            sectionClickable = true;
            titleClickable = true;
        }

        // The section row needs non-empty hospital text and sectionClickable. It passes the bean's
        // hsId, or the stored ownHospitalId when there is no bean. With neither, titleClickable is
        // reset and nothing opens. The same picker activity serves both sections and titles, told
        // apart by the "nameselv" extra.
        View seeDocP = findViewById(R.id.set_athos_house);
        seeDocP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String trim = seeDoctorEt.getText().toString().trim();
                if (!TextUtils.isEmpty(trim)) {
                    if (sectionClickable) {
                        titleClickable = true;
                        Intent intent = new Intent(PersonActivity.this, LocationHosActivity.class);
                        if (allHospitalBean != null) {
                            intent.putExtra("id", allHospitalBean.getHsId());
                            intent.putExtra("nameselv", "就职科室");
                            PersonActivity.this.startActivity(intent);
                        } else {
                            String ownHospitalId = (String) SPUtils.get("ownHospitalId", null);
                            if (ownHospitalId == null) {
                                titleClickable = false;
                            } else {
                                LogeUtils.e("就职医院的ID" + ownHospitalId);
                                intent.putExtra("id", ownHospitalId);
                                intent.putExtra("nameselv", "就职科室");
                                PersonActivity.this.startActivity(intent);
                            }
                        }
                    }
                }
            }
        });
        seeDoctorDpartmentEt = (TextView) findViewById(R.id.set_athos_house).findViewById(R.id.city_et);
        seeDoctorDpartmentIv = (ImageView) findViewById(R.id.set_athos_house).findViewById(R.id.iv_select_city);
        // The arrow is enabled by the hospital text as it stands while initView runs; later
        // changes to that text do not update it. The arrow's own listener does nothing, so clicks
        // are handled by the row.
        seeDoctorDpartmentIv.setEnabled(false);
        String trim = seeDoctorEt.getText().toString();
        if (!trim.equals("请选择")) {
            seeDoctorDpartmentIv.setEnabled(true);
        }
        seeDoctorDpartmentIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        seeDoctorDpartmentTv = (TextView) findViewById(R.id.set_athos_house).findViewById(R.id.nation_location);
        //职称
        View seePost = findViewById(R.id.techi_post);
        seePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(PersonActivity.this, LocationHosActivity.class);
                // The title picker needs titleClickable, set by opening the section picker or
                // by authentication. It also needs a section bean, because the section's type is
                // what selects the title list.
                if (titleClickable) {
                    if (localHopiBean != null) {
                        intent.putExtra("localid", localHopiBean.getType());
                        intent.putExtra("nameselv", "职称");
                        PersonActivity.this.startActivity(intent);
                    } else {
                        ToastUtils.toastMessage(PersonActivity.this, "请选择就职科室");
                    }
                }
            }
        });
        seePostEt = (TextView) findViewById(R.id.techi_post).findViewById(R.id.city_et);
        seePostIv = (ImageView) findViewById(R.id.techi_post).findViewById(R.id.iv_select_city);
        // Like the section arrow, this arrow is enabled only by the section text present during
        // initView, and its listener is empty.
        seePostIv.setEnabled(false);
        String s = seeDoctorDpartmentEt.getText().toString().trim();
        if (!s.equals("请选择")) {
            seePostIv.setEnabled(true);
        }
        seePostIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        seePostTv = (TextView) findViewById(R.id.techi_post).findViewById(R.id.nation_location);
        //关联医院
        View assHos = findViewById(R.id.associated_hospital);
        // Opens the associated-hospital picker with no extras. The picks come back through the
        // list event handlers.
        assHos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PersonActivity.this, AssosiActicvity.class);
                PersonActivity.this.startActivity(intent);
            }
        });
        assHospitalEt = (TextView) findViewById(R.id.associated_hospital).findViewById(R.id.city_et);
        assHospitalIv = (ImageView) findViewById(R.id.associated_hospital).findViewById(R.id.iv_select_city);
        assHospitalIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // If the "assList" preferences record a count above 0, the label shows as selected. initIv
        // and initNetView may overwrite this label later.
        SharedPreferences assList = getSharedPreferences("assList", MODE_PRIVATE);
        int itemcount = assList.getInt("count", 0);
        if (itemcount > 0) {
            assHospitalEt.setText("已选择");
        }
        assHospitalTv = (TextView) findViewById(R.id.associated_hospital).findViewById(R.id.nation_location);
        // The included rows share one layout, so each row's title text is set here.
        seeDoctorDpartmentTv.setText("就职科室");
        seePostTv.setText("职称");
        assHospitalTv.setText("关联医院");
    }

    /**
     * 点击返回的dialog
     */
    private void initDialog() {
        // Asks whether to discard the changes, offering "取消" (cancel) and "确定" (confirm). Only the
        // confirm button is handled, in OnCenterItemClick(MyCenterDialog, View).
        MyCenterDialog myCenterDialog = new MyCenterDialog(PersonActivity.this,
                "确定要放弃修改吗？", "取消", "确定");
        myCenterDialog.setOnCenterItemClickListener(this);
        myCenterDialog.show();
    }

    /**
     * 初始化国家集合
     */
    private void initNationList() {
        // The order sets the picker index, and the next button maps these exact labels to codes. A
        // renamed label must be renamed in that mapping too.
        nationList.add("中国");
        nationList.add("美国");
        nationList.add("英国");
        nationList.add("韩国");
        nationList.add("其他");
    }

    @Override
    public void onClick(View view) {
        // Only personIconSelect and nation_select_iv use this listener. The included rows' arrows
        // share the iv_select_city id but have their own listeners, so that case is reached only
        // by the nationality arrow.
        switch (view.getId()) {
            case R.id.imageView10:
                PhotoSelectDialog photoSelectDialog = new PhotoSelectDialog(PersonActivity.this, R.layout.photoelect_layout,
                        new int[]{R.id.camea_tv, R.id.photo_tv, R.id.cancall_tv});
                photoSelectDialog.setOnCenterItemClickListener(this);
                photoSelectDialog.show();
                break;
            case R.id.iv_select_city:
                InputMethodManager inputKryBoard = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden first so it does not cover the picker.
                if (inputKryBoard.isActive()) {
                    hideInputWindow(this);
                }
                pvOptions.show();
                break;
        }
    }

    /**
     * 照相机,相册对接口的回调
     */
    @Override
    public void OnCenterItemClick(PhotoSelectDialog dialog, View view) {
        // onActivityResult handles camera results under request code 2 and album results under 11.
        // The camera path is kept in photoPath for that result. The cancel button is not handled
        // here.
        switch (view.getId()) {
            case R.id.camea_tv:
                photoPath = takePictureUtils.takePicture(this);
                break;
            case R.id.photo_tv:
                takePictureUtils.goAlbums();
                break;
        }
    }

    /**
     * 处理拍照和相册选图的结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches show a 60x60 preview with rounded corners before saving. The camera branch
        // saves the full decoded image. The album branch saves the smaller copy made by comp.
        switch (requestCode) {
            case 2:          //相机拍照
                if (resultCode == this.RESULT_OK) {
                    if (photoPath != null) {
                        Bitmap mybitmap = takePictureUtils.getimage(photoPath);
                        // 设置缩放宽高
                        int newWidth = 60;
                        int newHeight = 60;
                        Bitmap mBitmap = Bitmap.createScaledBitmap(mybitmap, newWidth, newHeight, true);
                        personIcon.setImageBitmap(CommonUtils.toRoundCorner(mBitmap, 60));
                        uploadFilename = null;
                        try {
                            uploadFilename = BitmapUtils.saveImg(mybitmap, System.currentTimeMillis() + "");
                            SharedPreferences.Editor edit = imageSp.edit();
                            edit.putString("uploadFilename", uploadFilename);
                            edit.commit();
                            // The upload's answer commits the new photoKey to "cardinfo". If saving
                            // fails, the user is told and the preview stays as it is.
                            UpImageUtils.uploadFile(uploadFilename, id, "1", PersonActivity.this, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.toastMessage(PersonActivity.this, "图片上传失败");
                        }
                    }
                }
                break;
            case 11:           //相册获取
                if (resultCode == this.RESULT_OK && data != null) {
                    try {
                        // An IOException while opening or closing the stream is only printed; the
                        // user sees no message.
                        InputStream in = getContentResolver().openInputStream(data.getData());
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        // 设置缩放宽高
                        int newWidth = 60;
                        int newHeight = 60;
                        Bitmap mBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                        personIcon.setImageBitmap(CommonUtils.toRoundCorner(mBitmap, 60));
                        Bitmap littlebit = takePictureUtils.comp(bitmap);
                        uploadFilename = null;
                        try {
                            uploadFilename = BitmapUtils.saveImg(littlebit, System.currentTimeMillis() + "");
                            SharedPreferences.Editor edit = imageSp.edit();
                            edit.putString("uploadFilename", uploadFilename);
                            edit.commit();
                            UpImageUtils.uploadFile(uploadFilename, id, "1", PersonActivity.this, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.toastMessage(PersonActivity.this, "图片上传失败");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 接收到医院基本信息之后的回调
     *
     * @param messageEvent
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(AllHospitalBean.ResultBean.ObjListBean messageEvent) {
        // A sticky event is delivered on registration and again after any new post. This handler
        // replaces the hospital bean and mirrors the name into SPUtils "inauguralhospital". It
        // does that, and sets the text, only once the view exists.
        if (messageEvent != null) {
            allHospitalBean = messageEvent;
            Log.e("allHospitalBean", "onEvent: " + allHospitalBean.getName());
            String name = messageEvent.getName();
            if (name != null) {
                if (seeDoctorEt != null) {
                    SPUtils.put("inauguralhospital", name);
                    seeDoctorEt.setText(name);
                }
            }
        }
    }

    /**
     * 接受到科室的回调
     *
     * @param messageEvent
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(LocalHopiBean.ResultBean.ObjListBean messageEvent) {
        // Clearing the title text forces a new title pick. For example, after a section change,
        // pressing next fails with "请选择职称" until a title event arrives.
        if (messageEvent != null) {
            localHopiBean = messageEvent;
            if (seeDoctorDpartmentEt != null) {
                seeDoctorDpartmentEt.setText(messageEvent.getName());
                seePostEt.setText("");
            }
        }
    }

    /**
     * 接受到职称的回调
     *
     * @param messageEvent
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(OfficeDocBean.ResultBean.ObjListBean messageEvent) {
        if (messageEvent != null) {
            LogeUtils.e("接收到的职称的id" + messageEvent.getName());
            officeDocBean = messageEvent;
            if (seePostEt != null) {
                seePostEt.setText(officeDocBean.getName());
            }
        }
    }

    /**
     * 接受到关联医院的回调
     *
     * @param messageEvent
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(List<AllHospitalBean> messageEvent) {
        // EventBus picks handlers by the event's class, and generic element types are erased, so
        // this handler is matched by List alone. An empty list leaves the label as it was but is
        // still stored.
        if (messageEvent != null) {
            if (messageEvent.size() > 0) {
                if (assHospitalEt != null) {
                    assHospitalEt.setText("已选择关联医院");
                }
            }
            dataAss = messageEvent;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ArrayList<AllHospitalBean.ResultBean.ObjListBean> messageEvent) {
        // Non-empty lists are appended, so two deliveries of the same three-item list leave six
        // entries.
        if (messageEvent != null) {
            if (messageEvent.size() > 0) {
                messageList.addAll(messageEvent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This call balances the register in onCreate. Without it, EventBus would keep sending
        // events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void OnCenterItemClick(MyCenterDialog dialog, View view) {
        // On confirm, the associated hospitals are reloaded into the shared application list,
        // using the SPUtils credentials, and the screen closes at once. The request finishes after
        // the activity is gone.
        switch (view.getId()) {
            case R.id.dialog_sure:
                String mobile = (String) SPUtils.get("mobile", "");
                String password = (String) SPUtils.get("password", "");
                initAssList(mobile, password, "1", this);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, including repeats. A first press shows the confirmation dialog
        // instead of closing. Other keys get their default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            initDialog();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Logs in again and asks for the raw response body, so the result code can be read before Gson
     * parses it. Only code "N0001" changes anything. E0000, E0001 and E0002 return quietly, and
     * any other code does nothing.
     */
    public void initAssList(String user_name_et, String md5_user_pwd, String type, final Context context) {

        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        LoginCallBack loginCallBack = retrofitUtil.create(LoginCallBack.class);
        Call<ResponseBody> loginData = loginCallBack.getLoginResponbody(user_name_et, md5_user_pwd, type,
                CommonUtils.phone_EIMI(this), Contanst.VERSION_CODE);
        LogeUtils.e("user_name_et:" + user_name_et);
        LogeUtils.e("type:" + type);
        LogeUtils.e("Contanst.VERSION_CODE:" + Contanst.VERSION_CODE);
        loginData.enqueue(new Callback<ResponseBody>() {
            private String string;

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody responseBody = response.body();
                    // Retrofit gives a null body for unsuccessful responses, and the method then
                    // returns without a message. The body can be read only once, so its text is
                    // kept in string.
                    string = responseBody != null ? responseBody.string() : null;
                    if (string == null) {
                        return;
                    } else {
                        JSONObject jsonObject = new JSONObject(string);
                        String code = jsonObject.getString("Code");
                        if (code.equals("E0000") || code.equals("E0001") || code.equals("E0002")) {
                            return;
                        }
                        Gson gson = new Gson();
                        LoginBin body = gson.fromJson(string, LoginBin.class);
                        if (body.getCode().equals("N0001")) {
                            LoginBin.ResultBean result = body.getResult();
                            //解析关联医院的集合
                            List<LoginBin.ResultBean.HpListBean> releHospital = result.getHpList();
                            // The shared list is emptied and refilled in place, so every holder of
                            // this reference sees the new content. For example, two hpList entries
                            // leave exactly two beans, each with only its name and id set.
                            List<AllHospitalBean.ResultBean.ObjListBean> allHospital = MyApplication.getInstance().getAllHospital();
                            if (allHospital.size() > 0) {
                                allHospital.clear();
                            }
                            for (int i = 0; i < releHospital.size(); i++) {
                                AllHospitalBean.ResultBean.ObjListBean allHospitalBean = new AllHospitalBean.ResultBean.ObjListBean();
                                LoginBin.ResultBean.HpListBean hpListBean = releHospital.get(i);
                                allHospitalBean.setName(hpListBean.getName());
                                allHospitalBean.setId(hpListBean.getId());
                                allHospital.add(allHospitalBean);
                            }

                        }
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtils.toastMessage(PersonActivity.this, "登陆失败");
            }
        });
    }

    @Override
    public void getTokenSuccess() {
        // Each call reruns the profile request, which repeats the field fill and all the
        // preference writes.
        initNetView();
    }
}
