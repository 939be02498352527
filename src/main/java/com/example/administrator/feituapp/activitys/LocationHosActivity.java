/*
 * Lets the user pick one entry from a server-supplied list and hands it back through EventBus. The
 * "nameselv" extra sets the mode: "就职科室" fetches departments for the hospital id in the "id"
 * extra, and "职称" fetches titles filtered by a type derived from the "localid" extra. onCreate
 * reads the extras and calls loadData, which installs the adapter for that mode on the
 * single-choice list. The confirm button then casts the checked item to the bean type of the same
 * mode, posts it as a sticky event and finishes. getTokenSuccess repeats the load.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.adapter.DocOffAdapter;
import com.example.administrator.feituapp.adapter.LocalHoAdapter;
import com.example.administrator.feituapp.bean.LocalHopiBean;
import com.example.administrator.feituapp.bean.OfficeDocBean;
import com.example.administrator.feituapp.callback.LocalHospitalCBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.LogeUtils;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 单选定位医院科室
 */

public class LocationHosActivity extends BaseActivity{

    private ListView  localHosLv;
    private ImageView backLocalIv;
    private TextView sureLocalTv;
    private TextView tvLocaled;
    /**
     * Hospital id from the "id" extra; only the department request sends it.
     */
    private String hosId;
    /**
     * Mode string from the "nameselv" extra; loadData and the confirm handler branch on the same
     * two literals, which keeps the adapter's item type and the confirm-time cast in step, and any
     * other value loads nothing and makes confirm do nothing.
     */
    private String nameselv;
    private Intent intent;
    /**
     * Raw "localid" extra; loadData turns it into the title request's type parameter.
     */
    private String localid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_hos);
        ActionBar actionBar = getSupportActionBar();
        // The layout supplies its own back and confirm views, so the support action bar is hidden.
        if(actionBar.isShowing()){
            actionBar.hide();
        }
        // Views are bound before loadData runs, so the list and the title text exist when the
        // asynchronous callbacks fill them.
        initView();
        intent =getIntent();
        if(intent!=null){
             nameselv = intent.getStringExtra("nameselv");
             hosId =intent.getStringExtra("id");
            localid = intent.getStringExtra("localid");
            LogeUtils.e("选择数据源的选项"+nameselv);
            LogeUtils.e("选择数据源hosId的选项"+hosId);
            loadData();

        }
    }

    private void initView() {
       localHosLv =(ListView)findViewById(R.id.location_lv);
       // Single-choice mode means at most one row is checked, which is what the confirm handler's
       // getCheckedItemCount and getCheckedItemPosition rely on.
       localHosLv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        localHosLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long click unconsumed, so the list's default handling
                // still runs.
                return false;
            }
        });
       backLocalIv = (ImageView)findViewById(R.id.iv_back_loca);
       tvLocaled=(TextView)findViewById(R.id.tv_locahos);
       backLocalIv.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               finish();
           }
       });
       sureLocalTv = (TextView)findViewById(R.id.sure_local);
       sureLocalTv.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
            // The count stays 0 until a row is tapped, including while no adapter has been set, so
            // an empty or not yet loaded list falls to the toast branch.
            int itemCount = localHosLv.getCheckedItemCount();
            if(nameselv!=null) {
                if (nameselv.equals("就职科室")) {
                    if (itemCount > 0) {
                        LocalHopiBean.ResultBean.ObjListBean itemAtPosition = (LocalHopiBean.ResultBean.ObjListBean) localHosLv.getAdapter().getItem(localHosLv.getCheckedItemPosition());
                        // Sticky posting keeps the last bean of this type in EventBus, so a
                        // subscriber that registers after this screen finishes still receives it.
                        EventBus.getDefault().postSticky(itemAtPosition);
                        finish();

                    } else {
                        ToastUtils.toastMessage(LocationHosActivity.this, "请选择科室");
                    }

                } else if (nameselv.equals("职称")) {

                    if (itemCount > 0) {
                        OfficeDocBean.ResultBean.ObjListBean item = (OfficeDocBean.ResultBean.ObjListBean) localHosLv.getAdapter().getItem(localHosLv.getCheckedItemPosition());
                        LogeUtils.e("发送的数据源"+item.getName());
                        EventBus.getDefault().postSticky(item);
                        finish();

                    } else {
                        ToastUtils.toastMessage(LocationHosActivity.this, "请选择职称");
                    }

                }
            }
           }
       });

    }

    private void loadData() {
        // Each branch builds a fresh Retrofit service and sends "V2.2" with the current token; the
        // response arrives asynchronously and replaces the list's adapter.
        if (nameselv!=null&&nameselv.equals("就职科室")) {
            Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
            LocalHospitalCBack localHospitalCBack = retrofitUtil.create(LocalHospitalCBack.class);
            Call<LocalHopiBean> departmentCall = localHospitalCBack.getHosPitalListData("",hosId,"","V2.2", CommonUtils.getToken());
            LogeUtils.e("打印的职称的数据"+hosId);

            departmentCall.enqueue(new Callback<LocalHopiBean>() {
                @Override
                public void onResponse(Call<LocalHopiBean> call, Response<LocalHopiBean> response) {
                    // Only HTTP 200 fills the list; any other status goes to getBackCode, and a
                    // transport failure shows the reload dialog instead.
                    if (response.code()==200) {
                        LocalHopiBean body = response.body();
                        String code = body.getCode();
                        LocalHopiBean.ResultBean result = body.getResult();
                        List<LocalHopiBean.ResultBean.ObjListBean> objList = result.getObjList();
                        LocalHoAdapter localHoAdapter = new LocalHoAdapter(objList, LocationHosActivity.this);
                        localHosLv.setAdapter(localHoAdapter);
                    }else{
                        getBackCode(response.code());
                    }

                }

                @Override
                public void onFailure(Call<LocalHopiBean> call, Throwable t) {
                    getNetWorkDialog(null,"网络异常，请重新加载","取消","确定");
                }
            });
        } else if (nameselv!=null&&nameselv.equals("职称")) {
            tvLocaled.setText("职称");
            // Maps localid to the title type: "2" gives "1", "3" gives "0", and any other value,
            // including a missing extra, leaves localType null for the request.
            String localType=null;
            if(localid!=null){
                if(localid.equals("2")){
                     localType ="1";
                }else if(localid.equals("3")){
                    localType ="0";
                }
            }
            Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
            LocalHospitalCBack localHospitalCBack = retrofitUtil.create(LocalHospitalCBack.class);
            Call<OfficeDocBean> doLisData = localHospitalCBack.getDoLisData("",localType,"V2.2", CommonUtils.getToken());

            doLisData.enqueue(new Callback<OfficeDocBean>() {
                @Override
                public void onResponse(Call<OfficeDocBean> call, Response<OfficeDocBean> response) {
                    if(response.code()==200){
                        OfficeDocBean body = response.body();
                        OfficeDocBean.ResultBean result = body.getResult();
                        List<OfficeDocBean.ResultBean.ObjListBean> objList = result.getObjList();
                        DocOffAdapter docOffAdapter = new DocOffAdapter(objList, LocationHosActivity.this);
                        localHosLv.setAdapter(docOffAdapter);
                    }else{
                        getBackCode(response.code());
                    }

                }

                @Override
                public void onFailure(Call<OfficeDocBean> call, Throwable t) {
                    getNetWorkDialog(null,"网络异常，请重新加载","取消","确定");
                }
            });
        }
    }

    /**
     * Reruns loadData, so the request for the current mode is rebuilt with whatever
     * CommonUtils.getToken() now returns.
     */
    @Override
    public void getTokenSuccess() {

         loadData();
    }
}
