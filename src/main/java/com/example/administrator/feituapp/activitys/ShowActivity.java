/*
 * Hosts three tab fragments that a bottom radio group switches between, and reacts to what other
 * screens send it: a real-name verification prompt from the launch intent, tab and flag extras
 * from onNewIntent, and QR scan results from onActivityResult. A scan result runs in a fixed
 * order. The scanned text is split into a study id, a hospital id and an optional begin time, and
 * the server is asked for the hospital's cloud type. That answer rewrites the shared static fields
 * in Contanst, which getQrinfo then reads to fetch the study and open CheckInfoActivity. The back
 * key uses a two-press exit timed by mExiTime.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.HosPitalList;
import com.example.administrator.feituapp.bean.QrInfoBean;
import com.example.administrator.feituapp.bean.TestBean;
import com.example.administrator.feituapp.callback.HosPitalListCallBack;
import com.example.administrator.feituapp.fragments.CloudHospitalFragment;
import com.example.administrator.feituapp.fragments.CloudPacsFragment;
import com.example.administrator.feituapp.fragments.MainFragment;
import com.example.administrator.feituapp.update.UpdateApkUtils;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.LogeUtils;
import com.example.administrator.feituapp.utils.MyApplication;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.ToastUtils;
import com.example.administrator.feituapp.widget.CenterDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ShowActivity extends BaseActivity implements CenterDialog.OnCenterItemClickListener {
    /**
     * The position of each fragment in this list is the index that the radio listener and
     * selectFragment use, so the order of the adds in initView must match the mapping in that
     * listener.
     */
    private List<Fragment> dataFragment = new ArrayList<>();
    private RadioGroup rgContiner;
    private RadioButton rgBtnCloudPacs;
    private boolean isFav;
    /**
     * Index of the fragment now visible; it starts at 0 because initView adds only fragment 0 to
     * the container.
     */
    private int currentIndex = 0;
    private CloudPacsFragment cloupacs;
    private String officialHosId;

    /**
     * 生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clearing the saved fragment state before super.onCreate leaves the FragmentManager
        // nothing to restore, so the only fragment in the container is the one initView adds.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show);
        //去除顶部actionBar
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar.isShowing()) {

            supportActionBar.hide();
        }
        //保存每个创建的activity
        MyApplication.getInstance().addActivity(this);
        initIntent();
        // initView must run before the listener is set, because rgContiner is only assigned there.
        initView();
        rgContiner.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each button maps to a fixed list index: 0 for cloud PACS, 1 for cloud hospital
                // and 2 for main; the tag string is used only when the fragment is first added.
                switch (checkedId) {
                    case R.id.clound_pacs_rb: {
                        selectFragment(0, "cloudpacs");
                        break;
                    }
                    case R.id.clound_hospital_rb: {
                        LogeUtils.e("选择了云Pacs界面");
                        selectFragment(1, "cloudhospital");
                        break;
                    }
                    case R.id.main_btn:
                        selectFragment(2, "main");
                        break;
                }
            }
        });
    }

    /**
     * 初始化组件
     */
    private void initView() {
        rgContiner = (RadioGroup) findViewById(R.id.rg_continer);
        rgBtnCloudPacs = (RadioButton) findViewById(R.id.clound_pacs_rb);

        //默认显示云Pacs界面
        cloupacs = new CloudPacsFragment();
        // Adding in this order defines indexes 0, 1 and 2.
        dataFragment.add(cloupacs);
        dataFragment.add(new CloudHospitalFragment());
        dataFragment.add(new MainFragment());
        // Only fragment 0 is attached here; the other two are attached the first time
        // selectFragment picks them.
        getSupportFragmentManager().beginTransaction().add(R.id.framlayout_continer, dataFragment.get(0))
                .commit();
        //升级检测
        UpdateApkUtils updateApkUtils = new UpdateApkUtils(this);
        updateApkUtils.updateApk();
    }

    /**
     * 选择fragemnt的切换
     *
     * @param targetIndex
     */
    public void selectFragment(int targetIndex, String tar) {
        // A fragment is added to the container with its tag on its first selection and is only
        // shown after that; the current one is hidden in the same transaction. Example: going from
        // 0 to 2 the first time adds MainFragment and hides CloudPacsFragment, and going back to 0
        // shows fragment 0 and hides fragment 2.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment targetfragment = dataFragment.get(targetIndex);
        Fragment currentfragment = dataFragment.get(currentIndex);
        if (!targetfragment.isAdded()) {
            transaction.add(R.id.framlayout_continer, targetfragment, tar).hide(currentfragment).commit();
        } else {
            transaction.show(targetfragment).hide(currentfragment).commit();
        }
        currentIndex = targetIndex;
    }


    /**
     * @description 接受实名认证回传的数据
     */
    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // A true iShow extra means the account has not submitted real-name verification, and
            // the dialog asking for it is shown.
            boolean iShow = intent.getBooleanExtra("iShow", false);
            intent.getIntExtra("cloudpacs", 1);
            if (iShow) {
                //判断是否实名认证
                CenterDialog centerDialog = new CenterDialog(this, R.layout.more_see_layout, new int[]{R.id.tetle, R.id.textdz, R.id.dialog_cancel, R.id.dialog_sure}, "您的账户未提交实名认证", "请前往实名认证");
                centerDialog.setOnCenterItemClickListener(this);
                centerDialog.show();
            }

        }
    }


    @Override
    public void OnCenterItemClick(CenterDialog dialog, View view) {
        // Only the confirm button has an action here: it opens PersonActivity and finishes this
        // activity.
        switch (view.getId()) {
            case R.id.dialog_sure: {
                Intent it = new Intent(this, PersonActivity.class);
                startActivity(it);
                finish();
            }
        }
    }

    //返回键响应
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Only the first event of a back press, with repeat count 0, counts, so holding the key is
        // not a double press; returning true consumes it so the default back handling does not
        // finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            exit();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Time of the last first back press; it starts at 0, so the first press always shows the
     * toast.
     */
    private long mExiTime;

    //连续点击两次退出app
    public void exit() {
        // Example: a press at t=10000 stores 10000; a second at 11500 is 1500 apart and exits,
        // while one at 12500 shows the toast again and stores the new time.
        if ((System.currentTimeMillis() - mExiTime) > 2000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            mExiTime = System.currentTimeMillis();

        } else {
            //杀死进程
            MyApplication.getInstance().destory();
        }
    }

    /**
     * 选中云Pacs按钮
     */
    public void checkButton() {
        // Checking this button fires the group's listener, which switches back to fragment 0 if
        // another tab was checked.
        rgBtnCloudPacs.setChecked(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("传递过来的数值", "onNewIntent: ");
        super.onNewIntent(intent);
        if (intent != null) {
            // The extra defaults to 1; any other value returns to the cloud PACS tab through the
            // radio listener.
            int fragmemt = intent.getIntExtra("fragmemt", 1);
            if (fragmemt != 1) {
                rgBtnCloudPacs.setChecked(true);
            }
        }
        // setIntent makes later getIntent calls return this new intent instead of the launch
        // intent.
        setIntent(intent);
        // CodeNum wins over select, but both store true; when neither is true the flag keeps its
        // earlier value.
        boolean select = intent.getBooleanExtra("select", false);
        boolean codeNum = intent.getBooleanExtra("CodeNum", false);
        if (codeNum) {
            setFlag(codeNum);
        } else if (select) {
            setFlag(select);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    /**
     * Set only from onNewIntent and never reset to false in this class.
     */
    private boolean isSelect;

    private void setFlag(boolean flag) {
        this.isSelect = flag;
    }

    public boolean getFlag() {
        return isSelect;
    }

    private void setIsFav(boolean isFav) {
        this.isFav = isFav;
    }

    private boolean getFav() {
        return this.isFav;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 with RESULT_OK carries the scanned text in the result extra.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            String qrContent = data.getStringExtra("result");
            Log.e("url", qrContent);
            try {
                if (qrContent.contains("app.qrhost.example/QR/index.html?key")) {
                    // Example: "...key=A@B@C" splits on "=" into a second part "A@B@C", then on
                    // "@" into study id A, hospital id B and begin time C. Two parts give an empty
                    // begin time; any other count returns with no message.
                    String[] split = qrContent.split("=");
                    String[] parme = split[1].split("@");
                    String studyuId;
                    String hsId;
                    String begionTime;
                    if (parme.length == 3) {
                        studyuId = parme[0];
                        LogeUtils.e(studyuId);
                        hsId = parme[1];
                        LogeUtils.e(hsId);
                        begionTime = parme[2];
                        LogeUtils.e(begionTime);
                    } else if (parme.length == 2) {
                        studyuId = parme[0];
                        LogeUtils.e(studyuId);
                        hsId = parme[1];
                        begionTime = "";
                    } else {
                        return;
                    }
                    // The first request asks for the hospital's cloud type, which decides the base
                    // URL of the second request.
                    Retrofit cloudTypeRetrofit = RetrofitUtils.getRetrofitUtil("https://app.qrhost.example/api/");
                    HosPitalListCallBack cloudListCallBack = cloudTypeRetrofit.create(HosPitalListCallBack.class);
                    Call<ResponseBody> cloudTypeCall = cloudListCallBack.getCloudType(hsId, "V2.2", CommonUtils.getToken());
                    // Copies into new locals because the originals are assigned in branches and so
                    // cannot be captured by the anonymous callback.
                    String studyUid = studyuId;
                    String hospitalId = hsId;
                    String beginTime = begionTime;
                    cloudTypeCall.enqueue(new retrofit2.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                String body = null;
                                //云类型
                                String cloudType = null;
                                body = response.body().string();
                                JSONObject jsonObject = new JSONObject(body);
                                //拿到result
                                JSONObject result = jsonObject.getJSONObject("Result");
                                //拿到objList
                                JSONArray objList = result.getJSONArray("objList");
                                // Only the first element of objList is read; an empty array throws
                                // and ends in the invalid-code toast.
                                JSONObject objListJSONObject = objList.getJSONObject(0);
                                cloudType = objListJSONObject.getString("cloudType");
                                // An empty type or the value compared here clears the path prefix
                                // and sets the flag to "0"; any other type, for example "x",
                                // becomes the prefix "x/" with flag "1", giving a base URL ending
                                // in "x/api/". These fields are static, so later requests that
                                // read them use the new values.
                                if (TextUtils.isEmpty(cloudType) || "aliyun".equals(cloudType)) {
                                    Contanst.cloudType = "";
                                    Contanst.cloudFlag = "0";
                                } else {
                                    //拼接云类型
                                    Contanst.cloudType = cloudType + "/";
                                    Contanst.cloudFlag = "1";
                                }
                                //拼接URL
                                Contanst.basMsesUrl = "https://app.qrhost.example/" + Contanst.cloudType + "api/";
                                // Called from inside this callback because getQrinfo reads the
                                // basMsesUrl set just above.
                                getQrinfo(studyUid, hospitalId, beginTime);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.toastMessage(ShowActivity.this, "无效二维码");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            ToastUtils.toastMessage(ShowActivity.this, "无效二维码");
                        }
                    });
                } else {
                    ToastUtils.toastMessage(this, "无效二维码");
                }
            } catch (Exception e) {

            }
        }
    }

    //    获取二维码信息
    private void getQrinfo(String studyuId, String hsId, String begionTime) {
        // The base URL comes from the cloud-type step, so this method is only correct after that
        // step has finished.
        Retrofit qrInfoUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        HosPitalListCallBack hosPitalListCallBack = qrInfoUtil.create(HosPitalListCallBack.class);
        Call<QrInfoBean> qrInfoData = hosPitalListCallBack.getQrInfoData(studyuId, hsId, begionTime, "V2.2", CommonUtils.getToken());
        qrInfoData.enqueue(new retrofit2.Callback<QrInfoBean>() {
            @Override
            public void onResponse(Call<QrInfoBean> call, Response<QrInfoBean> response) {
                // Only HTTP 200 opens the detail page, and only the first patient in objList is
                // used; an empty objList names no study. Any other status code is passed to
                // getBackCode.
                if (response.code() == 200) {
                    if (response.body().getResult().getObjList().isEmpty()) {
                        ToastUtils.toastMessage(ShowActivity.this, "无效二维码");
                        return;
                    }
                    //扫码进入扫码结果详情页面
                    QrInfoBean.ResultBean.PatListBean patListBean = response.body().getResult().getObjList().get(0);
                    //病人信息对象
                    HosPitalList.ResultBean.ObjListBean patientSetInfo = new HosPitalList.ResultBean.ObjListBean();
                    patientSetInfo.setClinicId(patListBean.getClinicId());
                    patientSetInfo.setPatientNo(patListBean.getPatientNo());
                    patientSetInfo.setGender(patListBean.getGender());
                    patientSetInfo.setConnectType(patListBean.getConnectType());
                    patientSetInfo.setEndDate(patListBean.getEndDate());
                    patientSetInfo.setHospitalName(patListBean.getHospitalName());
                    patientSetInfo.setHsStudyId(patListBean.getHsStudyId());
                    patientSetInfo.setType(patListBean.getType());
                    patientSetInfo.setBeginDate(patListBean.getBeginDate());
                    patientSetInfo.setPatSource(patListBean.getPatSource());
                    patientSetInfo.setHospitalId(hsId);
                    patientSetInfo.setCheckNo(patListBean.getCheckNo());
                    patientSetInfo.setName(patListBean.getName());
                    patientSetInfo.setStudyId(patListBean.getStudyId());
                    patientSetInfo.setId(patListBean.getId());
                    patientSetInfo.setPage(patListBean.getPage());
                    patientSetInfo.setAge(patListBean.getAge());
                    patientSetInfo.setChkTime(patListBean.getChkTime());
                    Intent intent = new Intent(ShowActivity.this, CheckInfoActivity.class);
                    intent.putExtra("patient", patientSetInfo);
                    startActivity(intent);

                    response.body().getResult().getObjList().size();
                } else {
                    getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<QrInfoBean> call, Throwable t) {
                // A network failure here is only logged, and no toast is shown.
                Log.e("QrInfoBean", "扫描失败");
            }
        });
    }

    @Override
    public void getTokenSuccess() {
        //向fragment发送登录消息
        EventBus.getDefault().postSticky(new TestBean(""));
    }
}
