/*
 * Shows the details of one examination series. onCreate binds the views, reads the series id,
 * gender, age, patient number and hospital id from the launching intent, and fills the header
 * fields from them. initData then requests the series from the server and fills the remaining
 * fields from the first record of the result. The series id must be read before initData runs
 * because it becomes part of the request's base URL. getTokenSuccess, a BaseActivity callback,
 * repeats the same request.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.SeriesBean;
import com.example.administrator.feituapp.callback.ReportCallBacK;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 检查详情
 */

public class CheckDetalActivity extends BaseActivity{
 private ImageView checkIvBack;
 private TextView patiName,sex,chekType;
 private TextView locaHospiTy;
 private TextView seeDoNu,patientNum;
 private TextView checkNu,checkTime;
 private TextView checkHead,seeInfoIv,remSeeIV;
 private TextView reportDoc,checkDoc,checkTimeB,checkTimeTv;
    /**
     * Filled from the intent before initData runs; it becomes a path segment of the base URL,
     * "series/<id>/".
     */
    private String seriesId;
    private String gender;
    private String age;
    private String patientNo;
    private String hospitalId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_detal);
        // Views must be bound first, because the intent handling below writes to sex and
        // patientNum straight away.
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            //获取Series
            seriesId = intent.getStringExtra("seriesId");
            gender = intent.getStringExtra("gender");
            age = intent.getStringExtra("age");
            patientNo = intent.getStringExtra("patientNo");
            hospitalId = intent.getStringExtra("hospitalId");
            // Gender "M" and age "30" show as "M / 30". If only one of them is present, only that
            // one is shown. If neither is present, the text from the layout stays.
            if (!TextUtils.isEmpty(gender)&&!TextUtils.isEmpty(age)){
                sex.setText(gender+" / "+age);
            }else{
                // The case with both values was handled above, so at most one of these two
                // branches sets the text.
                if (!TextUtils.isEmpty(gender)){
                    sex.setText(gender);
                }
                if (!TextUtils.isEmpty(age)){
                    sex.setText(age);
                }
            }

            patientNum.setText(patientNo);
        }
        initData();
    }
    private void initData() {
        // A new Retrofit instance is built for each request, because the base URL includes this
        // screen's seriesId.
        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl+"series/"+seriesId+"/");
        ReportCallBacK reportCallBacK = retrofitUtil.create(ReportCallBacK.class);
        // The hospital id, the fixed version "V2.2" and the token from CommonUtils are passed as
        // the call's arguments.
        Call<SeriesBean> seriesCall = reportCallBacK.getSerisBeantData(hospitalId,"V2.2", CommonUtils.getToken());
        Log.e("seriesId", "initData: "+seriesId );
        seriesCall.enqueue(new retrofit2.Callback<SeriesBean>() {
            @Override
            public void onResponse(Call<SeriesBean> call, Response<SeriesBean> response) {
                Log.e("诊断详情", "onResponse: 数据请求成功" );
                // Only HTTP 200 fills the screen. Any other status is passed to BaseActivity's
                // getBackCode.
                if (response.code()==200){
                    SeriesBean body = response.body();
                    // Only the first entry of the object list is shown; an empty list or a missing
                    // body or result shows a message instead.
                    if (body == null || body.getResult() == null || body.getResult().getObjList() == null || body.getResult().getObjList().isEmpty()) {
                        ToastUtils.toastMessage(CheckDetalActivity.this, "暂无检查数据");
                        return;
                    }
                    SeriesBean.ResultBean.ObjListBean rptListBean = body.getResult().getObjList().get(0);
                    patiName.setText(rptListBean.getName());
                    chekType.setText(rptListBean.getChkType());
                    locaHospiTy.setText(rptListBean.getPatSource());
                    seeDoNu.setText(rptListBean.getClinicId());
                    checkNu.setText(rptListBean.getChkNo());
                    checkTime.setText(rptListBean.getChkTime());
                    checkHead.setText(rptListBean.getChkPart());
                    // The server can send the literal text "NULL" for an empty finding. In that
                    // case the field keeps its layout text instead of showing the word.
                    if (!"NULL".equals(rptListBean.getFinding())){
                        seeInfoIv.setText(rptListBean.getFinding());
                    }
                    if (!"NULL".equals(rptListBean.getConclusion())){
                        remSeeIV.setText(rptListBean.getConclusion());
                    }
                    reportDoc.setText(rptListBean.getReportDoctor());
                    checkDoc.setText(rptListBean.getReviewDoctor());
                    // The review time goes into checkTimeTv, and checkTimeB is left as it is.
                    checkTimeTv.setText(rptListBean.getReviewTime());
                }else{
                    getBackCode(response.code());
                }
            }
            @Override
            public void onFailure(Call<SeriesBean> call, Throwable t) {
                // A failed call, such as a timeout, opens the base class's network dialog with
                // cancel and confirm buttons.
                getNetWorkDialog(null,"连接服务器超时，请重新加载","取消","确定");
            }
        });
    }
    private void initView() {
        // The back icon sits inside the included check_info_patient layout, so it is looked up
        // through that parent.
        checkIvBack = (ImageView) findViewById(R.id.check_info_patient).findViewById(R.id.check_detail_backiv);
        checkIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        patiName = (TextView) findViewById(R.id.detail_name_tv);
        sex = (TextView) findViewById(R.id.detail_naem_info);
        chekType = (TextView) findViewById(R.id.detail_type_tv);
        locaHospiTy = (TextView) findViewById(R.id.check_type_infotv);
        seeDoNu = (TextView) findViewById(R.id.detail_see_num);
        patientNum = (TextView) findViewById(R.id.patient_namu_tv);
        checkNu = (TextView) findViewById(R.id.check_num_tv);
        checkTime = (TextView) findViewById(R.id.check_patient_time);
        checkHead = (TextView) findViewById(R.id.check_head_position);
        ((TextView)findViewById(R.id.raw_see_head).findViewById(R.id.person_info)).setText("影像所见");
        seeInfoIv = (TextView) findViewById(R.id.iv_infoSee);
        ((TextView)findViewById(R.id.raw_rember_head).findViewById(R.id.person_info)).setText("影像印象");
        remSeeIV = (TextView) findViewById(R.id.iv_inforem);
        // The report doctor, review doctor and two time fields all live in the included
        // bottom_item layout.
        reportDoc = (TextView) findViewById(R.id.bottom_item).findViewById(R.id.textView21);
        checkDoc = (TextView) findViewById(R.id.bottom_item).findViewById(R.id.textView23);
        checkTimeTv = (TextView) findViewById(R.id.bottom_item).findViewById(R.id.textView25);
        checkTimeB = (TextView) findViewById(R.id.bottom_item).findViewById(R.id.textView26);
    }
    @Override
    public void getTokenSuccess() {
        initData();
    }
}
