/*
 * Shows one examination taken from the "patient" extra and loads its data through several
 * independent asynchronous requests. onCreate fills the header and builds the QR image and the
 * share action, then starts the report-list, smart-film, optional cloud-JSON and series requests.
 * Each series response triggers one icon-URL lookup per series, and each lookup leads to an OkHttp
 * download whose bytes go through the main-thread handler into the list row tagged with that icon
 * key. The smart-film request collects PDF URLs into pdfList, and the cloud JSON fills cloudBean,
 * which is read when a series row is tapped. The follow checkbox sends add or cancel requests, and
 * those requests and the back actions post a TestBean over EventBus.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.adapter.ReportListAdapter;
import com.example.administrator.feituapp.adapter.SeriesAdapter;
import com.example.administrator.feituapp.bean.CloudSmartBean;
import com.example.administrator.feituapp.bean.HosPitalList;
import com.example.administrator.feituapp.bean.ImageUrl;
import com.example.administrator.feituapp.bean.ResportBodyBean;
import com.example.administrator.feituapp.bean.SeriesRePortBean;
import com.example.administrator.feituapp.bean.SmartfilmBean;
import com.example.administrator.feituapp.bean.TestBean;
import com.example.administrator.feituapp.bean.TokenBean;
import com.example.administrator.feituapp.callback.ApiService;
import com.example.administrator.feituapp.callback.FavoriteCallBack;
import com.example.administrator.feituapp.callback.PatSeriesCallBack;
import com.example.administrator.feituapp.callback.ReportCallBacK;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CleanMessageUtil;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.LogeUtils;
import com.example.administrator.feituapp.utils.RWutils;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.widget.MyCenterDialog;
import com.example.administrator.feituapp.wxapi.SharePopwin;
import com.example.administrator.feituapp.wxapi.WechatShareUtils;
import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.hzy.lib7z.Un7Zip;

import io.github.xudaojie.qrcodelib.zxing.encoding.EncodingHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Screen for one examination. It shows patient details, the report list, the image series and the
 * smart films, and lets the user follow or share the examination. The patient fields are filled
 * only when the "check" extra is empty. Every later request reads `patient`, which is read whatever
 * the "check" extra holds.
 */
public class CheckInfoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, MyCenterDialog.OnCenterItemClickListener {
    private TextView patientName, personInfoTv, cityHospitalTv, fav_text_tv;
    private TextView checTypeInfo, checkPatientInfo, checkInfoTv, checkTV, checkTimeTv;
    /**
     * The examination record from the intent. Every request takes its path, study id, hospital id
     * and other parameters from it.
     */
    private HosPitalList.ResultBean.ObjListBean patient;
    /**
     * A plain OkHttp client used for direct downloads (thumbnail bytes and the cloud JSON) that
     * bypass the Retrofit services.
     */
    private OkHttpClient httpClient;
    private String jsonPath, pdfUrl;
    private ImageView cloud_smart_iv;
    private boolean isSelect;
    /**
     * While true, initFavor applies the "fouce" state and onCheckedChanged skips the add request.
     * This stops the programmatic setChecked(true) in initFavor from being sent as a new follow.
     */
    private boolean isFirst = true;
    private SeriesAdapter adapter;
    private ImageView backIv;
    private LinearLayout shareBtn;
    private ImageView secondIv;
    private ImageView qrcodeIv;
    private CheckBox shareIv;
    private Bitmap mBitmapQrcode;
    private WechatShareUtils mwechatShareUtils;
    private SharePopwin sharePopwin;
    /**
     * Written on an OkHttp background thread by requestCloudSmartJSon and read in the series click
     * handler. It stays null until that download finishes, or for good when the "smart" extra is
     * absent, and then every click takes the plain branch.
     */
    private CloudSmartBean cloudBean;
    private ListView checkReportLv;
    private TextView reportNumber;
    private ListView screenLv;
    private TextView couNumTv, infoTvSet;
    /**
     * Comes from the "fouce" extra with a default of -1. A value of 0 shows the unchecked state, 1
     * shows the checked state, and any other value leaves the checkbox as the layout set it.
     */
    private int fouce;

    private boolean isClick = true;
    /**
     * Chooses patId over id for the series query, and decides whether leaving the screen posts a
     * TestBean event.
     */
    private boolean isFav;
    /**
     * Created lazily and reused. Its positive title is set again on every show, so
     * OnCenterItemClick can tell which action the dialog offered.
     */
    private MyCenterDialog myCenterDialog;
    /**
     * When this equals "smart", the cloud icon is shown and requestCloudSmartJSon runs.
     */
    private String smart;
    private TextView sex_age_tv, smart_film_tv, smart_num_tv, smart_film_num_tv;
    private RelativeLayout smart_film_rl;
    /**
     * Created only when the smart film list is non-empty, then filled as each PDF URL response
     * arrives.
     */
    private List<String> pdfList;
    /**
     * One event object reused for every EventBus post. Its name tells subscribers whether this is
     * a back, add or cancel event.
     */
    private TestBean testBean;
    private TestBean testBen;


    private String localizer_serId;
    private String localizer_Id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_info);
        jsonPath = getCacheDir().getPath();
        // Views are looked up before the extras are applied, because the code below writes
        // straight into them.
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            smart = intent.getStringExtra("smart");
            // The constant comes first, so a missing extra (null) simply compares false.
            if ("smart".equals(smart)) {
                cloud_smart_iv.setVisibility(View.VISIBLE);
            } else {
                cloud_smart_iv.setVisibility(View.GONE);
            }

            String check = intent.getStringExtra("check");
            // The default of -1 matches neither branch in initFavor, so the checkbox keeps its
            // layout state.
            fouce = intent.getIntExtra("fouce", -1);
            isFav = intent.getBooleanExtra("fav", false);
            isSelect = intent.getBooleanExtra("isSelect", false);
            // Every init call below dereferences this object, so it is read before the "check" test.
            patient = (HosPitalList.ResultBean.ObjListBean) intent.getSerializableExtra("patient");
            if (TextUtils.isEmpty(check)) {
                patientName.setText(patient.getName());


                String sex = patient.getGender();
                String age = patient.getAge();
                // Both values present gives "sex / age", for example "F" and "45" give "F / 45".
                // If only one is present, only that one is shown. If both are empty, the view
                // keeps its layout text.
                if (!TextUtils.isEmpty(sex) && !TextUtils.isEmpty(age)) {
                    sex_age_tv.setText(sex + " / " + age);
                } else {
                    if (!TextUtils.isEmpty(sex)) {
                        sex_age_tv.setText(sex);
                    }
                    if (!TextUtils.isEmpty(age)) {
                        sex_age_tv.setText(age);
                    }
                }
                cityHospitalTv.setText(patient.getHospitalName());
                checTypeInfo.setText(patient.getType());
                checkPatientInfo.setText(patient.getPatientNo());
                checkInfoTv.setText(patient.getCheckNo());
                checkTimeTv.setText(patient.getChkTime());
                try {
                    // Takes the text before the first space of the check time and splits it on
                    // hyphens. Only the first two fields are used, joined with no separator, so
                    // "AAAA-BB-CC hh:mm" gives "AAAABB".
                    String[] date = patient.getChkTime().split(" ")[0].split("-");

                    // The QR key joins hsStudyId, hospitalId and that two-field date with "@". The
                    // size is 60 dp converted to pixels for this screen.
                    mBitmapQrcode = EncodingHandler.createQRCode("http://app.filmshare.example/QR/index.html?key=" + patient.getHsStudyId()
                            + "@" + patient.getHospitalId() + "@" + date[0] + date[1], CommonUtils.dip2px(this, 60));
                    secondIv.setImageBitmap(mBitmapQrcode);
                    // Decoded once here and captured by the click listener below as the share
                    // thumbnail.
                    final Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.share_photo);

                    // The listener is set only inside this branch, after QR creation succeeds. If
                    // the "check" extra is non-empty or encoding throws, the share button gets no
                    // listener.
                    shareBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A new popup is built on each click, and itemclick dispatches on its
                            // item ids. mwechatShareUtils is assigned in the same click handler,
                            // so it exists before the user can tap a popup item.
                            sharePopwin = new SharePopwin(CheckInfoActivity.this, itemclick);
                            sharePopwin.showPopupWindow(); // 显示分享按钮

                            mwechatShareUtils = new WechatShareUtils(CheckInfoActivity.this, "http://app.filmshare.example/QR/index.html?key=" + patient.getHsStudyId()
                                    + "@" + patient.getHospitalId() + "@" + date[0] + date[1], patient.getName() + " – [智能胶片]", "这是我的影像检查结果和诊断报告，请点击查看", imageBitmap);
                            Log.e("shareUrl", "http://app.filmshare.example/QR/index.html?key=" + patient.getHsStudyId()
                                    + "@" + patient.getHospitalId() + "@" + date[0] + date[1]);
                        }
                    });
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        }

        // initFavor runs synchronously. The calls after it only enqueue requests, and Retrofit
        // delivers their callbacks on the main thread in whatever order the responses arrive.
        initFavor();
        initHeaReporList();//报告列表的初始化
        InitSmartfilm();
        if ("smart".equals(smart)) {
            requestCloudSmartJSon();
        }
        initImagInfoList();

    }

    @Override
    protected void onStart() {
        super.onStart();
        isClick = true;
    }

    /**
     * Applies the initial follow state once. setChecked(true) fires onCheckedChanged while isFirst
     * is still true, so no add request is sent. setChecked(false) fires the listener only when the
     * state actually changes, and that branch has no isFirst check. Later calls from
     * getTokenSuccess do nothing because isFirst is already false.
     */
    private void initFavor() {
        if (isFirst) {
            if (fouce == 0) {
                shareIv.setChecked(false);
                fav_text_tv.setText("未关注");
            } else if (fouce == 1) {
                shareIv.setChecked(true);
                fav_text_tv.setText("已关注");
            }
            isFirst = false;
        }
    }

    private void initImagInfoList() {
        String Id;
        // Followed entries are queried by patient id, other entries by record id. The chosen value
        // is sent as both of the first two arguments.
        if (isFav) {
            Id = patient.getPatId();
        } else {
            Id = patient.getId();
        }
        // The study id is part of the base URL path, so a different study needs a new Retrofit
        // instance.
        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl + "studies/" + patient.getStudyId() + "/");
        ReportCallBacK reportCallBacK = retrofitUtil.create(ReportCallBacK.class);

        Call<SeriesRePortBean> serResPitalListData = reportCallBacK.getSerResPitalListData(Id, Id, patient.getHospitalId(), "V2.2", CommonUtils.getToken());

        serResPitalListData.enqueue(new retrofit2.Callback<SeriesRePortBean>() {
            @Override
            public void onResponse(Call<SeriesRePortBean> call, Response<SeriesRePortBean> response) {
                if (response.code() == 200) {
                    // On a 200 status the body and result are dereferenced without checks. A null
                    // object list skips the whole block, so the adapter and the count are left
                    // unset.
                    final List<SeriesRePortBean.ResultBean.ObjListBean> imgListAll = response.body().getResult().getObjList();
                    if (imgListAll != null) {
                        for (int i = 0; i < imgListAll.size(); i++) {
                            // Each series gets its own icon-URL request. The final local
                            // imgListBean keeps each callback tied to its series.
                            Retrofit retrofitUtilImage = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
                            PatSeriesCallBack patSeriesCallBackImage = retrofitUtilImage.create(PatSeriesCallBack.class);
                            final SeriesRePortBean.ResultBean.ObjListBean imgListBean = imgListAll.get(i);
                            // The series iconKey is sent as both the first and the sixth argument.
                            // The empty string and the literal type value are passed exactly as
                            // they are.
                            Call<ImageUrl> imageUrlData = patSeriesCallBackImage.getImageIconUrlData(imgListAll.get(i).getIconKey(),
                                    "5", patient.getStudyId(), imgListAll.get(i).getSeriesId(), Contanst.cloudFlag, imgListAll.get(i).getIconKey(), "", patient.getHospitalId(), "V2.2", CommonUtils.getToken());
                            imageUrlData.enqueue(new retrofit2.Callback<ImageUrl>() {
                                @Override
                                public void onResponse(Call<ImageUrl> call, Response<ImageUrl> response) {
                                    if (response.code() == 200) {
                                        // Only the first entry of the result list is used, and its
                                        // icon field is passed on as a download URL.
                                        ImageUrl.ResultBean.ObjListBean objListBean = response.body().getResult().getObjList().get(0);
                                        downLoadReFiles(objListBean.getIcon(), imgListBean);//下载序列缩略图
                                    } else {
                                        getBackCode(response.code());
                                    }
                                }

                                @Override
                                public void onFailure(Call<ImageUrl> call, Throwable t) {
                                    getNetWorkDialog(null, "网络异常，请重新加载", "取消", "确定");
                                }
                            });
                        }
                        // The adapter is set right after the icon requests are issued, not when
                        // they finish. Rows appear first, and the handler fills each thumbnail
                        // later by finding the view tagged with that series' iconKey.
                        adapter = new SeriesAdapter(imgListAll, CheckInfoActivity.this, patient);
                        screenLv.setAdapter(adapter);

                        screenLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                // When available space is 300 or less (the dialog shows it with an
                                // MB suffix), the viewer is not opened and the dialog appears
                                // instead. A total cache of exactly "0K" means nothing can be
                                // cleared, so the dialog offers the storage settings; otherwise it
                                // offers to clear the cache.
                                if (CleanMessageUtil.getAvailableSize() <= 300) {
                                    try {
                                        if ("0K".equals(CleanMessageUtil.getTotalCacheSize(getApplication()))) {
                                            // The constructor title applies only on first
                                            // creation. setPosTitle after show keeps the button
                                            // text current, and OnCenterItemClick reads it back to
                                            // pick the action.
                                            if (myCenterDialog == null) {
                                                myCenterDialog = new MyCenterDialog(CheckInfoActivity.this, "手机存储空间不足", "取消", "去设置清除");
                                            }
                                            myCenterDialog.show();
                                            myCenterDialog.setTextContent(CleanMessageUtil.getAvailableSize() + "MB");
                                            myCenterDialog.setPosTitle("去设置清除");
                                        } else {
                                            if (myCenterDialog == null) {
                                                myCenterDialog = new MyCenterDialog(CheckInfoActivity.this, "手机存储空间不足", "取消", "清除缓存");
                                            }
                                            myCenterDialog.show();
                                            myCenterDialog.setTextContent(CleanMessageUtil.getAvailableSize() + "MB");
                                            myCenterDialog.setPosTitle("清除缓存");
                                        }
                                        myCenterDialog.setOnCenterItemClickListener(CheckInfoActivity.this);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Looks for the first cloud series whose seriesId equals the
                                    // tapped row's seriesId. On a match it stores the first
                                    // finding's conclusion of the first instance under
                                    // "yunzhiinfo", adds that series as "cloudsmart", and returns,
                                    // so the plain launch below is skipped.
                                    if (cloudBean != null) {
                                        for (int i = 0; i < cloudBean.getSeries().size(); i++) {
                                            if (imgListAll.get(position).getSeriesId().equals(cloudBean.getSeries().get(i).getSeriesId())) { //判断这个点击的是否是智影头部，如果是
                                                SPUtils.put("yunzhiinfo", cloudBean.getSeries().get(i).getInstance().get(0).getFinding().get(0).getConclusion());
                                                Intent intent = new Intent(CheckInfoActivity.this, CaremaActivity.class);
                                                intent.putExtra("seriesId", imgListAll.get(position).getSeriesId()); //seriesId 序列Id
                                                intent.putExtra("iD", imgListAll.get(position).getId());
                                                intent.putExtra("hospitalId", patient.getHospitalId()); //医院Id
                                                intent.putExtra("ossKey", imgListAll.get(position).getIconKey()); //ossKey需要传入Key
                                                intent.putExtra("studyId", patient.getStudyId()); // studyId 检查Id
                                                intent.putExtra("cloudsmart", cloudBean.getSeries().get(i));//cloudsmart 需要传入json 解析model
                                                startActivity(intent);
                                                return;
                                            }
                                        }
                                        // No cloud series matched, so the viewer is opened with
                                        // the same extras minus "cloudsmart".
                                        Intent intent = new Intent(CheckInfoActivity.this, CaremaActivity.class);
                                        intent.putExtra("seriesId", imgListAll.get(position).getSeriesId()); //seriesId 序列Id
                                        intent.putExtra("iD", imgListAll.get(position).getId());
                                        intent.putExtra("studyId", patient.getStudyId()); // studyId 检查Id
                                        intent.putExtra("hospitalId", patient.getHospitalId()); //医院Id
                                        intent.putExtra("ossKey", imgListAll.get(position).getIconKey()); //ossKey需要传入Key
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(CheckInfoActivity.this, CaremaActivity.class);
                                        intent.putExtra("seriesId", imgListAll.get(position).getSeriesId()); //seriesId 序列Id
                                        intent.putExtra("iD", imgListAll.get(position).getId());
                                        intent.putExtra("studyId", patient.getStudyId()); // studyId 检查Id
                                        intent.putExtra("hospitalId", patient.getHospitalId()); //医院Id
                                        intent.putExtra("ossKey", imgListAll.get(position).getIconKey()); //ossKey需要传入Key
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                        // Sums each series' imageCount string. For example, three series with
                        // "20", "1" and "35" show "3 序列 共 56张".
                        int size = imgListAll.size(); //序列
                        int caremaCount = 0;  //总图片数
                        for (int i = 0; i < size; i++) {
                            SeriesRePortBean.ResultBean.ObjListBean objListBean = imgListAll.get(i);
                            String imageCount = objListBean.getImageCount();
                            Integer intImage = Integer.valueOf(imageCount);
                            caremaCount += intImage;
                        }
                        couNumTv.setText(size + " 序列 共 " + caremaCount + "张");
                    }
                } else {
                    getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<SeriesRePortBean> call, Throwable t) {
                // A network failure shows zero series and zero images. A non-200 status goes to
                // getBackCode and leaves the text unchanged.
                couNumTv.setText("0 序列 共 0张");
            }
        });
    }

    /**
     * Loads the report list for the study. A tap opens CheckDetalActivity with that report's
     * seriesId plus the patient's hospital, number, gender and age.
     */
    private void initHeaReporList() {
        Retrofit r = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl + "studies/" + patient.getStudyId() + "/");
        ReportCallBacK reportCallBacK = r.create(ReportCallBacK.class);
        LogeUtils.e("initHeaReporList" + patient.getStudyId());
        Call<ResportBodyBean> data = reportCallBacK.getHosPitalListData(patient.getHospitalId(), "V2.2", CommonUtils.getToken());
        data.enqueue(new retrofit2.Callback<ResportBodyBean>() {
            @Override
            public void onResponse(Call<ResportBodyBean> call, Response<ResportBodyBean> response) {
                if (response.code() == 200) {
                    ResportBodyBean.ResultBean result = response.body().getResult();
                    // A 200 status is taken to carry a body with a non-null object list. An empty
                    // list only sets the zero label and leaves the list view without an adapter.
                    int size = result.getObjList().size();
                    if (size > 0) {
                        reportNumber.setText(size + " 份报告");
                        final List<ResportBodyBean.ResultBean.ObjListBean> rptList = result.getObjList();
                        checkReportLv.setAdapter(new ReportListAdapter(rptList, CheckInfoActivity.this));
                        checkReportLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                Intent intent = new Intent(CheckInfoActivity.this, CheckDetalActivity.class);
                                String seriesId = rptList.get(i).getSeriesId();
                                intent.putExtra("seriesId", seriesId);
                                intent.putExtra("hospitalId", patient.getHospitalId());
                                intent.putExtra("patientNo", patient.getPatientNo());
                                intent.putExtra("gender", patient.getGender());
                                intent.putExtra("age", patient.getAge());
                                startActivity(intent);
                            }
                        });
                    } else {
                        reportNumber.setText("0 份报告");
                    }
                } else {
                    getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<ResportBodyBean> call, Throwable t) {
                reportNumber.setText("0 份报告");
            }
        });
    }

    private void initView() {
        // Created once per activity, and shared by every thumbnail download and the cloud JSON
        // fetch.
        httpClient = new OkHttpClient();
        // The back icon sits inside an included header, so it is found through that header view.
        backIv = (ImageView) findViewById(R.id.head_check_info).findViewById(R.id.check_back_iv);
        cloud_smart_iv = (ImageView) findViewById(R.id.cloud_smart_iv);
        // Before leaving, the current base URL and cloud flag are saved to SPUtils. A non-followed
        // entry also posts a "返回" TestBean before finish().
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SPUtils.put("baseUrl", Contanst.basMsesUrl);
                SPUtils.put("cloudFlag", Contanst.cloudFlag);
                if (isFav) {
                    finish();
                } else {
                    if (testBean == null) {
                        testBean = new TestBean();
                    }
                    testBean.setName("返回");
                    EventBus.getDefault().post(testBean);
                    finish();
                }
            }
        });
        patientName = (TextView) findViewById(R.id.name_chech_tv);
        personInfoTv = (TextView) findViewById(R.id.person_info);
        sex_age_tv = (TextView) findViewById(R.id.sex_age_tv);
        cityHospitalTv = (TextView) findViewById(R.id.city_hospital);
        checTypeInfo = (TextView) findViewById(R.id.check_type_infotv);
        checkPatientInfo = (TextView) findViewById(R.id.check_patient_infotv);
        checkInfoTv = (TextView) findViewById(R.id.check_infocon_tv);
        checkTV = (TextView) findViewById(R.id.textView18);
        shareIv = (CheckBox) findViewById(R.id.share_iv);
        fav_text_tv = (TextView) findViewById(R.id.fav_text_tv);
        checkTimeTv = (TextView) findViewById(R.id.check_content_timetv);
        secondIv = (ImageView) findViewById(R.id.seond_iv);
        shareBtn = (LinearLayout) findViewById(R.id.share_bt);
        // The report header and the image header both contain a view with id textView7 (and
        // person_info). Looking each one up through its own parent gives two separate views.
        reportNumber = (TextView) findViewById(R.id.check_report_header).findViewById(R.id.textView7);
        checkReportLv = (ListView) findViewById(R.id.check_report_lv);

        couNumTv = (TextView) findViewById(R.id.info_came_head).findViewById(R.id.textView7);
        infoTvSet = (TextView) findViewById(R.id.info_came_head).findViewById(R.id.person_info);
        // The reused header is relabelled here for the image section.
        infoTvSet.setText("影像");

        smart_film_tv = (TextView) findViewById(R.id.check_jiao_hea).findViewById(R.id.smart_tv);
        smart_num_tv = (TextView) findViewById(R.id.check_jiao_hea).findViewById(R.id.smart_num_tv);
        smart_film_rl = (RelativeLayout) findViewById(R.id.check_jiao_hea).findViewById(R.id.smart_film_rl_1);
        smart_film_num_tv = (TextView) findViewById(R.id.check_jiao_hea).findViewById(R.id.smart_film_num_tv);

        smart_film_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pdfList fills only as PDF URL responses arrive. A tap before any arrive, or
                // after they all fail, opens nothing.
                if (pdfList.size() > 0) {
                    Intent intent = new Intent(CheckInfoActivity.this, SmartFilmActivity.class);
                    // The cast holds because InitSmartfilm always creates pdfList as an ArrayList.
                    intent.putStringArrayListExtra("pdfUrl", (ArrayList<String>) pdfList);
                    startActivity(intent);
                }
            }
        });
        screenLv = (ListView) findViewById(R.id.screen_lv);
        setViewClick();
    }

    private void setViewClick() {
        shareIv.setOnCheckedChangeListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here, not auto-repeats. A followed entry finishes
        // and consumes the key. Otherwise the "返回" event is posted and the key goes on to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            SPUtils.put("baseUrl", Contanst.basMsesUrl);
            SPUtils.put("cloudFlag", Contanst.cloudFlag);
            if (isFav) {
                finish();
                return true;
            } else {
                if (testBean == null) {
                    testBean = new TestBean();
                }
                testBean.setName("返回");
                EventBus.getDefault().post(testBean);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When the icon URL equals the literal "token Expires!", no request is made and the row's
     * image stays as it is. Download failures are ignored the same way.
     */
    private void downLoadReFiles(String url, final SeriesRePortBean.ResultBean.ObjListBean imgListBean) {
        if (!"token Expires!".equals(url)) {
            Request request = new Request.Builder().url(url).build();
            okhttp3.Call call = httpClient.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    // This callback runs on an OkHttp worker thread, so the raw bytes and the
                    // iconKey are handed to the main-thread handler instead of touching views
                    // here.
                    byte[] bytes = response.body().bytes();
                    String header = response.header("Content-Type");
                    Log.e("type", "onResponse: " + header);
                    Message message = new Message();
                    message.obj = bytes;
                    Bundle bundle = new Bundle();
                    bundle.putString("icon", imgListBean.getIconKey());
                    message.setData(bundle);
                    message.what = 1;
                    handler.sendMessage(message);
                }
            });
        }
    }

    private void IconDcomp(final String IconDcom, final SeriesRePortBean.ResultBean.ObjListBean imgListBean) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                int flagTime = (int) System.currentTimeMillis();
                // The cache path and the millisecond-based suffix are joined without a separator,
                // which gives each extraction its own directory. Only the first file listed there
                // is read and posted with what = 2.
                boolean ishead = Un7Zip.extract7z(IconDcom, getCacheDir().getPath() + flagTime);
                if (ishead) {
                    String headPath = getCacheDir().getAbsolutePath() + flagTime;
                    File file = new File(headPath);
                    File[] files = file.listFiles();
                    byte[] bytes2 = RWutils.loadFileFromSDCard(files[0].getAbsolutePath());
                    Message message = new Message();
                    message.what = 2;
                    message.obj = bytes2;
                    Bundle bundle = new Bundle();
                    bundle.putString("icon", imgListBean.getIconKey());
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else {
                    Log.e("head解压失败", "解压失败");
                }
            }
        }.start();
    }

    /**
     * Built during construction on the main thread, so messages from background callbacks are
     * handled on the main thread. Case 1 carries downloaded thumbnail bytes and case 2 carries
     * bytes from IconDcomp; both place the bitmap on the row tagged with the bundled iconKey.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    byte[] imageBytes = (byte[]) msg.obj;
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        try {
                            String icon = (String) bundle.get("icon");
                            // findViewWithTag returns null when no visible row has that tag. The
                            // resulting exception is swallowed, so that thumbnail is simply not
                            // shown.
                            ImageView viewWithTag = (ImageView) screenLv.findViewWithTag(icon);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                            viewWithTag.setImageBitmap(bitmap);
                        } catch (Exception e) {

                        }
                    }
                    break;
                case 2:
                    try {
                        byte[] imageBytes2 = (byte[]) msg.obj;
                        Bundle bundle2 = msg.getData();
                        if (bundle2 != null) {
                            String icon = (String) bundle2.get("icon");
                            ImageView viewWithTag = (ImageView) screenLv.findViewWithTag(icon);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes2, 0, imageBytes2.length);
                            viewWithTag.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    /**
     * Each branch dismisses the popup and clears the field, so the next share click builds a fresh
     * popup. The cancel item only dismisses.
     */
    private View.OnClickListener itemclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.text_share_to_wechatfriend:
                    mwechatShareUtils.wchatShareToFriends();
                    if (sharePopwin != null) {
                        sharePopwin.dismiss();
                        sharePopwin = null;
                    }
                    break;
                case R.id.text_share_to_pengyouquan:
                    mwechatShareUtils.wechatShareToPengYouQuan();
                    if (sharePopwin != null) {
                        sharePopwin.dismiss();
                        sharePopwin = null;
                    }
                    break;
                case R.id.text_copy_the_link:
                    mwechatShareUtils.copy();
                    if (sharePopwin != null) {
                        sharePopwin.dismiss();
                        sharePopwin = null;
                    }
                    break;
                case R.id.text_share_cancle:
                    if (sharePopwin != null) {
                        sharePopwin.dismiss();
                        sharePopwin = null;
                    }
                    break;
            }
        }
    };


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Checking sends an add request only after initialisation. Unchecking always sends a
        // cancel request. The label is updated inside each method before its request, so it shows
        // the new state even if the request fails.
        if (b) {
            if (!isFirst) {
                addFavorite();
            }
            LogeUtils.e("点击了选中按钮");
        } else {
            LogeUtils.e("点击了取消按钮");
            cancllFavorite();
        }
    }

    private void cancllFavorite() {
        fav_text_tv.setText("未关注");
        Retrofit addRetrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        FavoriteCallBack favoriteCallBack = addRetrofitUtil.create(FavoriteCallBack.class);
        // The user id comes from SPUtils "id". When none is stored, the default text itself is
        // sent as createBy, updateBy and userId.
        String addId = (String) SPUtils.get("id", "没有拿到取消关注的id");
        LogeUtils.e("添加关注的Id" + addId);
        HashMap<String, String> addFavData = new HashMap<>();
        addFavData.put("createBy", addId);
        addFavData.put("updateBy", addId);
        addFavData.put("userId", addId);
        addFavData.put("version", "V2.2");
        addFavData.put("connectType", "hospital");
        addFavData.put("studyId", patient.getStudyId());
        Call<TokenBean> addFavorData = favoriteCallBack.getcanFavorData(addFavData, CommonUtils.getToken());
        // A 200 status posts a "取消关注" event. A non-200 status goes to getBackCode, and a network
        // failure is silent.
        addFavorData.enqueue(new retrofit2.Callback<TokenBean>() {
            @Override
            public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {
                if (response.code() == 200) {
                    if (testBean == null) {
                        testBean = new TestBean();
                    }
                    testBean.setName("取消关注");
                    EventBus.getDefault().post(testBean);
                    response.body().getResult();
                } else {
                    getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<TokenBean> call, Throwable t) {

            }
        });
    }

    /**
     * Sends the whole patient record as string fields, with the stored user id as creator, updater
     * and user.
     */
    private void addFavorite() {
        Retrofit addRetrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        FavoriteCallBack favoriteCallBack = addRetrofitUtil.create(FavoriteCallBack.class);
        fav_text_tv.setText("已关注");
        String addId = (String) SPUtils.get("id", "没有拿到添加关注的id");
        LogeUtils.e("添加关注的Id" + addId);
        HashMap<String, String> addFavData = new HashMap<>();
        addFavData.put("createBy", addId);
        addFavData.put("updateBy", addId);
        addFavData.put("patId", patient.getId());
        addFavData.put("connectType", patient.getConnectType());
        addFavData.put("hospitalId", patient.getHospitalId());
        addFavData.put("hospitalName", patient.getHospitalName());
        addFavData.put("name", patient.getName());
        addFavData.put("gender", patient.getGender());
        addFavData.put("age", patient.getAge());
        addFavData.put("hsStudyId", patient.getHsStudyId());
        addFavData.put("checkNo", patient.getCheckNo());
        addFavData.put("patientNo", patient.getPatientNo());
        addFavData.put("patSource", patient.getPatSource());
        addFavData.put("type", patient.getType());
        addFavData.put("chkTime", patient.getChkTime());
        // String concatenation turns each of these values into text, so a null reference becomes
        // "null".
        addFavData.put("fouce", "" + patient.getFouce());
        addFavData.put("start", "" + patient.getStart());
        addFavData.put("size", "" + patient.getSize());
        addFavData.put("version", "V2.2");
        addFavData.put("userId", addId);
        // This second put with the "connectType" key replaces patient.getConnectType() from above,
        // so the request always carries "hospital".
        addFavData.put("connectType", "hospital");

        String studyId = patient.getStudyId();
        // A missing studyId is only logged. The request is still sent with a null studyId in the
        // map.
        if (studyId == null) {
            LogeUtils.e("studyId为空");
        }
        addFavData.put("studyId", patient.getStudyId());
        LogeUtils.e("studyid" + patient.getStudyId());
        Call<TokenBean> addFavorData = favoriteCallBack.getAddFavorData(addFavData, CommonUtils.getToken());
        addFavorData.enqueue(new retrofit2.Callback<TokenBean>() {
            @Override
            public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {
                // A 200 status posts an "添加关注" event for subscribers. Unlike the cancel request, a
                // network failure here shows the retry dialog.
                if (response.code() == 200) {
                    response.body().getResult();
                    if (testBean == null) {
                        testBean = new TestBean();
                    }
                    testBean.setName("添加关注");
                    EventBus.getDefault().post(testBean);
                } else {
                    getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<TokenBean> call, Throwable t) {
                getNetWorkDialog(null, "网络异常，请重新加载", "取消", "确定");
            }
        });
    }

    @Override
    public void OnCenterItemClick(MyCenterDialog dialog, View view) {
        switch (view.getId()) {
            case R.id.dialog_sure:
                if ("清除缓存".equals(myCenterDialog.getPosTitle())) {
                    CleanMessageUtil.clearAllCache(getApplication());
                    CleanMessageUtil.deleteDir1("");
                } else {
                    Intent intent = new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Loads the smart film list. A non-empty list shows the panel, sets both count labels, and
     * starts one PDF-URL request per film that appends a non-empty cloudReport to pdfList.
     */
    private void InitSmartfilm() {
        Retrofit r = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl + "studies/" + patient.getStudyId() + "/");
        ReportCallBacK reportCallBacK = r.create(ReportCallBacK.class);
        Call<SmartfilmBean> smartfilm = reportCallBacK.getSmartfimList(patient.getHospitalId(), "V2.2", CommonUtils.getToken());
        smartfilm.enqueue(new retrofit2.Callback<SmartfilmBean>() {
            @Override
            public void onResponse(Call<SmartfilmBean> call, Response<SmartfilmBean> response) {
                if (response.code() == 200) {
                    final List<SmartfilmBean.ResultBean.ObjListBean> list = response.body().Result.objList;
                    if (list.size() > 0) {
                        smart_film_rl.setVisibility(View.VISIBLE);
                        smart_film_num_tv.setText(list.size() + " 份智能胶片");
                        smart_num_tv.setText(list.size() + " 份智能胶片");
                        pdfList = new ArrayList<>();
                        // pdfList is ordered by when responses arrive, not by the film list order.
                        // Failed or empty responses add nothing, so pdfList can end up shorter
                        // than the count shown.
                        for (int i = 0; i < list.size(); i++) {
                            Retrofit retrofitUtilPdf = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
                            ReportCallBacK reportCallPdf = retrofitUtilPdf.create(ReportCallBacK.class);
                            Call<ImageUrl> pdfUrlCall = reportCallPdf.getImageUrl(list.get(i).getImageId(), "6", patient.getStudyId(), list.get(i).getSeriesId(), Contanst.cloudFlag, list.get(i).rawKey,  //获取统一报告的pdf文件
                                    patient.getHospitalId(), "V2.2", CommonUtils.getToken());
                            pdfUrlCall.enqueue(new retrofit2.Callback<ImageUrl>() {
                                @Override
                                public void onResponse(Call<ImageUrl> call, Response<ImageUrl> response) {
                                    if (response.code() == 200) {
                                        if (!TextUtils.isEmpty(response.body().getResult().getObjList().get(0).getCloudReport())) {
                                            pdfList.add(response.body().getResult().getObjList().get(0).getCloudReport());
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ImageUrl> call, Throwable t) {

                                }
                            });
                        }

                    } else {
                        // An empty list or a network failure hides the panel and shows zero films.
                        // A non-200 status goes to getBackCode and leaves the panel as it was.
                        smart_num_tv.setText("0 份智能胶片");
                        smart_film_rl.setVisibility(View.GONE);
                    }
                } else {
                    getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<SmartfilmBean> call, Throwable t) {
                smart_num_tv.setText("0 份智能胶片");
                smart_film_rl.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void getTokenSuccess() {
        initFavor();
        initHeaReporList();
        initImagInfoList();
    }

    /**
     * Works in two steps. The Retrofit call returns a TokenBean whose result is used as a URL, and
     * OkHttp then fetches that URL and Gson parses the body into cloudBean. A non-200 status or
     * any failure leaves cloudBean null.
     */
    private void requestCloudSmartJSon() {
        Retrofit r = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        ApiService apiService = r.create(ApiService.class);
        Call<TokenBean> cloudSmartJsonCall = apiService.getCloudSmartJson(patient.getStudyId(), "V2.2", CommonUtils.getToken());
        cloudSmartJsonCall.enqueue(new retrofit2.Callback<TokenBean>() {
            @Override
            public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {
                if (response.code() == 200) {
                    Request request = new Request.Builder().url(response.body().getResult()).build();
                    okhttp3.Call jsonCall = httpClient.newCall(request);
                    jsonCall.enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(okhttp3.Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                            String json = response.body().string();
                            Gson gson = new Gson();
                            // Assigned on the OkHttp worker thread. Series clicks on the main
                            // thread see it only once this assignment has happened.
                            cloudBean = gson.fromJson(json, CloudSmartBean.class);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<TokenBean> call, Throwable t) {
            }
        });
    }
}
