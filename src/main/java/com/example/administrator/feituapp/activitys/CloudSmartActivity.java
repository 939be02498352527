/*
 * Lists patient records for one fixed hospital id and opens the detail screen for a tapped record.
 * onCreate first assigns the shared static base URL, Contanst.basMsesUrl, which CheckDetalActivity
 * also reads. It then builds the views and sends a single request for the first page. getQueryMap
 * builds the request filters, initNetWorkView sends them and passes the returned list to
 * CloudSmartAdapter, and onItemClick opens CheckInfoActivity with the chosen record.
 * Pull-to-refresh is turned off, so the list is loaded only once.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.adapter.CloudSmartAdapter;
import com.example.administrator.feituapp.bean.HosPitalList;
import com.example.administrator.feituapp.callback.HosPitalListCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.LogeUtils;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.utils.ToastUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 云智界面
 */

public class CloudSmartActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    private TextView title_cloud_smart;
    private ImageView csBackIv;
    private PullToRefreshListView cloudsmart_lv;
    private CloudSmartAdapter cloudSmartAdapter;
    /**
     * Sent as hospitalId in every query built by getQueryMap.
     */
    private String officialHosId = "10001212";
    /**
     * One-shot flag. When it is true, the next query starts at today and the flag is cleared;
     * otherwise the range starts three years back.
     */
    private boolean isDefault = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloudsmart);
        // This must run before initView, because initView starts the request that reads this base
        // URL.
        Contanst.basMsesUrl = "https://api.example/api/";
        initView();
    }

    private void initView() {
        title_cloud_smart = (TextView) findViewById(R.id.cloudsmart_head).findViewById(R.id.textView);
        title_cloud_smart.setText("云智");
        csBackIv = (ImageView) findViewById(R.id.cloudsmart_head).findViewById(R.id.back_iv);
        csBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cloudsmart_lv = (PullToRefreshListView) findViewById(R.id.cloudsmart_head_list);
        // With this mode, pull gestures trigger no refresh, even though labels and listeners are
        // set below.
        cloudsmart_lv.setMode(PullToRefreshBase.Mode.DISABLED);
        cloudsmart_lv.setOnItemClickListener(this);
        //初始化下拉刷新
        initCsLv();
        initUpDownRefresh();
        cloudSmartAdapter = new CloudSmartAdapter(this);
        cloudsmart_lv.setAdapter(cloudSmartAdapter);
        // Start "0" asks for the first page. An empty endTime makes the range end at the close of
        // today.
        Map<String, String> queryMap = getQueryMap("0", "");
        initNetWorkView(queryMap);

    }

    private void initNetWorkView(Map queryMap) {
        //显示加载框
        showProgressBar("加载中...");
        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        HosPitalListCallBack hosPitalListCallBack = retrofitUtil.create(HosPitalListCallBack.class);
        Call<HosPitalList> hosPitalListData = hosPitalListCallBack.getHosSelectData(queryMap, CommonUtils.getToken());
        hosPitalListData.enqueue(new retrofit2.Callback<HosPitalList>() {
            @Override
            public void onResponse(Call<HosPitalList> call, Response<HosPitalList> response) {
                //加载框消失
                hideProgressBar(1000);
                if (response.code() == 200) { //数据请求成功
                    // A null result leaves the adapter's current items untouched.
                    if (response.body().getResult() != null) {
                        List<HosPitalList.ResultBean.ObjListBean> patientList = response.body().getResult().getObjList();
                        cloudSmartAdapter.setItems(patientList);
                    }
                } else {  //数据请求失败
                    getBackCode(response.code());
                }
            }
            @Override
            public void onFailure(Call<HosPitalList> call, Throwable t) {
                //加载框消失
                hideProgressBar(1000);
                ToastUtils.toastMessage(CloudSmartActivity.this, "网络异常，请重新加载");
            }
        });
    }

    private void initUpDownRefresh() {
        cloudsmart_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }

    private void initCsLv() {
        //设置下拉刷新的文本
        ILoadingLayout headerLayout = cloudsmart_lv.getLoadingLayoutProxy(true, false);
        headerLayout.setPullLabel("向下拖动完成刷新...");
        headerLayout.setRefreshingLabel("正在加载新数据...");
        headerLayout.setReleaseLabel("释放完成刷新...");
        //设置上拉刷新的文本
        ILoadingLayout footLayout = cloudsmart_lv.getLoadingLayoutProxy(false, true);
        footLayout.setPullLabel("向上拽动完成刷新...");
        footLayout.setRefreshingLabel("正在疯刷新数据...");
        footLayout.setReleaseLabel("松开完成刷新...");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
    /**
     * CommonUtils dates get "000000" appended as the start of the day and "235959" as the end of
     * the day. A non-empty endTime is used exactly as passed, with no suffix.
     */
    private Map<String, String> getQueryMap(String start, String endTime) {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("hospitalId", officialHosId);
        dataMap.put("connectType", "hospital");
        dataMap.put("version", "V2.2");
        // These filters are sent empty, which leaves them unset on the request.
        dataMap.put("type", "");
        dataMap.put("clinicId", "");
        dataMap.put("name", "");
        dataMap.put("patientNo", "");
        dataMap.put("checkNo", "");
        if (isDefault) {
            dataMap.put("beginDate", CommonUtils.getCurrentTime() + "" + "000000");
            isDefault = false;
        } else {
            dataMap.put("beginDate", CommonUtils.threeYearAgo() + "" + "000000");
        }
        if (!TextUtils.isEmpty(endTime)) {
            dataMap.put("endDate", endTime);
        } else {
            dataMap.put("endDate", CommonUtils.getCurrentTime() + "235959");
        }
        dataMap.put("start", start);
        LogeUtils.e("上拉加载的页码" + start);
        dataMap.put("patSource", "");
        // If no id has been stored, the default string given here is sent as userId.
        String userId = (String) SPUtils.get("id", "没有拿到Id");
        LogeUtils.e("拿到的Id的参数");
        dataMap.put("userId", userId);
        return dataMap;
    }

    //智能报告点击跳转
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the list's own adapter, so the position matches the rows the
        // list shows, including any header rows.
        HosPitalList.ResultBean.ObjListBean item = (HosPitalList.ResultBean.ObjListBean) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, CheckInfoActivity.class);
        int fouce = item.getFouce();
        intent.putExtra("fouce",fouce );
        intent.putExtra("smart", "smart");
        // The whole record is passed as an extra, which the putExtra overloads allow only for
        // Serializable or Parcelable types.
        intent.putExtra("patient",item);
        startActivity(intent);
    }
}
