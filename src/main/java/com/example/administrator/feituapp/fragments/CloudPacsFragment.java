/*
 * Shows a pull-to-refresh list of patient study rows fetched with Retrofit, and swaps it for an
 * empty panel with a select button when a load fails or returns a code other than "N0000". There
 * are two ways to build the query. getQueryMap uses the saved hospital binding. getSpData uses the
 * filter choices stored in the "select" and "box" preferences, and is used when the host
 * ShowActivity's flag is set and auditingStatus is "2". Both builders also write
 * Contanst.cloudType, cloudFlag and basMsesUrl, which the request methods read when they create
 * Retrofit, so a map must be built before its request is sent. Paging keeps the last row's studyId
 * and derived end time. Pull-down restarts at start 0 and replaces the rows, and pull-up sends
 * start 1 with that end time and appends. Lifecycle callbacks and a sticky TestBean event decide
 * when to reload, and handler message 100 ends the refresh animation.
 */
package com.example.administrator.feituapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.activitys.BaseActivity;
import com.example.administrator.feituapp.activitys.CheckInfoActivity;
import com.example.administrator.feituapp.activitys.SelectActivity;
import com.example.administrator.feituapp.activitys.ShowActivity;
import com.example.administrator.feituapp.adapter.HospitalListAdapter;
import com.example.administrator.feituapp.bean.HosPitalList;
import com.example.administrator.feituapp.bean.TestBean;
import com.example.administrator.feituapp.callback.HosPitalListCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.LogeUtils;
import com.example.administrator.feituapp.utils.MyApplication;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.utils.ShoePopWinMenu;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.feezu.liuli.timeselector.Utils.TextUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CloudPacsFragment extends BaseFragment {

    private View frCloudPacsView;
    private PullToRefreshListView hospital_list;
    private HospitalListAdapter hospitalListAdapter;
    /**
     * The same list instance is handed to the adapter's constructor; initNetWorkView and
     * selectData change this list directly and then call notifyDataSetChanged.
     */
    private List<HosPitalList.ResultBean.ObjListBean> patienListData = new ArrayList<>();
    /**
     * Only ever 0 (pull-down) or 1 (pull-up) and sent as "start"; the window moves through
     * endTime, not through this counter.
     */
    private int pageIndex;
    private ImageView cloudFacsIv;
    private TextView headTitle;
    private ImageView selectIv;
    private LinearLayout clpacsContiner;
    private Button selectBtn;
    /**
     * Fallback hospital id that getQueryMap uses whenever the saved binding fails any of its
     * checks.
     */
    private String officialHosId = "10001201";
    private ImageView clacIv;
    private ImageView moreSeeIv;
    /**
     * Set only by getQueryMap when a bound hospital other than officialHosId is chosen, and reset
     * in the same call after it narrows beginDate to today.
     */
    private boolean isDefault = false;
    /**
     * Also sent as endDate by getSpData on pull-up; getQueryMap's own endTime parameter shadows
     * this field, so there only the passed value counts.
     */
    private String endTime;//根据最后一条数据的检查时间来确定
    /**
     * Holds the marker "返回" from onEvent until the next onStart reads it and clears it to "".
     */
    private String isBack;
    /**
     * Copied from ShowActivity.getFlag() on every onStart; when true, refreshes go through the
     * filter query in getSpData.
     */
    private boolean isSelect;
    /**
     * studyId of the last row shown; upDateView compares a one-row reply against it to tell
     * whether anything new arrived.
     */
    private String endStartId;
    private ShowActivity showActivityIn;


    //当切换到云影界面的时候，通过fragment的回调来检查权限
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Rereads auditingStatus whenever the fragment becomes visible again, so the header icons
        // follow the saved status.
        if (!hidden){
            initAuthView();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first because it assigns hospital_list, which receives the adapter on the next
        // lines.
        initView(inflater, container);
        //连接网络
        hospitalListAdapter = new HospitalListAdapter(patienListData, getContext());
        hospital_list.setAdapter(hospitalListAdapter);
        // Start "0" with an empty end time gives endDate as today's date plus "235959".
        Map<String, String> connect = getQueryMap("0", "");
        initNetWorkView(connect);
        EventBus.getDefault().register(this);
        return frCloudPacsView;
    }

    /**
     * Full load with a progress indicator. A reply of "N0000" that carries rows replaces the shown
     * rows; any other code shows the empty panel.
     */
    private void initNetWorkView(Map connect) {
        showProgressBar("加载中...");
        Log.e("connectIntView", connect.toString());
        // Contanst.basMsesUrl is read here, so it reflects whichever query builder ran last.
        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        HosPitalListCallBack hosPitalListCallBack = retrofitUtil.create(HosPitalListCallBack.class);
        Call<HosPitalList> hosPitalListData = hosPitalListCallBack.getHosSelectData(connect, CommonUtils.getToken());
        hosPitalListData.enqueue(new retrofit2.Callback<HosPitalList>() {
            @Override
            public void onResponse(Call<HosPitalList> call, Response<HosPitalList> response) {
                hideProgressBar(1000);
                if (response.code()==200){
                    // A null result changes nothing: the progress bar is hidden but both views
                    // keep their visibility.
                    if (response.body().getResult() != null) {
                        String code = response.body().getCode();
                        // Any code other than "N0000" hides the list and shows clpacsContiner,
                        // whose button leads to SelectActivity.
                        if (!"N0000".equals(code)) {
                            hospital_list.setVisibility(View.INVISIBLE);
                            clpacsContiner.setVisibility(View.VISIBLE);
                        } else {
                            hospital_list.setVisibility(View.VISIBLE);
                            clpacsContiner.setVisibility(View.INVISIBLE);
                            List<HosPitalList.ResultBean.ObjListBean> patientList = response.body().getResult().getObjList();
                            // The shown list and the paging bounds change only when new rows
                            // arrived, so an empty page leaves the existing rows in place.
                            if (patientList.size() > 0) {
                                //获取最后一条数据的时间的毫秒数/并取当天的结束时间，用于下次刷新
                                endTime = CommonUtils.getEndTime(patientList.get(patientList.size() - 1).getChkTime());
                                endStartId = patientList.get(patientList.size() - 1).getStudyId();
                                LogeUtils.e("endtime" + endTime);
                                patienListData.clear();
                            }
                            // Rows are cleared only when new rows exist, so with an empty page
                            // this adds nothing and the old rows remain.
                            patienListData.addAll(patientList);
                            hospitalListAdapter.notifyDataSetChanged();
                        }
                    }
                }else{

                    ((BaseActivity)getActivity()).getBackCode(response.code());
                }

            }

            @Override
            public void onFailure(Call<HosPitalList> call, Throwable t) {
                hideProgressBar(1000);
                // A transport failure shows the same empty panel as a non-"N0000" code.
                hospital_list.setVisibility(View.INVISIBLE);
                clpacsContiner.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Picks the hospital id from preferences. The bound ownHospitalId is used only when
     * ownHospital is non-empty, auditingStatus is "2", hsDelFlag is "0" and the id differs from
     * officialHosId. hsDelFlag defaults to "1", so a missing flag falls back. Every other case
     * uses officialHosId. The method then sets the cloud routing globals and fills every key,
     * sending empty strings for the filter fields.
     */
    @Nullable
    private Map<String, String> getQueryMap(String start, String endTime) {
        //根据本地保存的医院绑定状态组装请求参数
        HashMap<String, String> dataMap = new HashMap<>();
        String hosId;
        if (!TextUtil.isEmpty((String) SPUtils.get("ownHospital", ""))) {
            if("2".equals(SPUtils.get("auditingStatus", ""))){
                if("0".equals(SPUtils.get("hsDelFlag","1"))){
                    // When the bound id equals officialHosId, isDefault stays false, so the query
                    // uses the three-year window rather than today only.
                    if (!((String) SPUtils.get("ownHospitalId", "")).equals(officialHosId)) {
                        isDefault = true;
                        hosId = (String) SPUtils.get("ownHospitalId", "");
                    } else {
                        hosId = officialHosId;
                    }
                }else{
                    hosId = officialHosId;
                }
            }else{
                hosId = officialHosId;
            }
        } else {
            hosId = officialHosId;
        }
        // The hospital id is used as a preference key that holds a cloud type. An empty value or
        // "aliyun" gives no path segment and cloudFlag "0". Any other value, say "x", gives
        // cloudType "x/" and cloudFlag "1".
        String type = (String) SPUtils.get(hosId, "");
        if (!TextUtils.isEmpty(type)) {
            if (!"aliyun".equals(type)) {
                Contanst.cloudType = type + "/";
                Contanst.cloudFlag = "1";
            }else{
                Contanst.cloudType = "";
                Contanst.cloudFlag = "0";
            }
        }else{
            Contanst.cloudType = "";
            Contanst.cloudFlag = "0";
        }
        Contanst.basMsesUrl = "https://app.cloudpacs.example/" + Contanst.cloudType + "api/";
        dataMap.put("hospitalId", hosId);
        dataMap.put("connectType", "hospital");
        dataMap.put("version", "V2.2");
        dataMap.put("type", "");
        dataMap.put("clinicId", "");
        dataMap.put("name", "");
        dataMap.put("patientNo", "");
        dataMap.put("checkNo", "");
        // A one-shot flag: the narrow start of today applies only to the call that set it, because
        // it is reset immediately.
        if (isDefault) {
            dataMap.put("beginDate", CommonUtils.getCurrentTime() + "000000");
            isDefault = false;
        } else {
            dataMap.put("beginDate", CommonUtils.threeYearAgo() + "000000");
        }
        // This endTime is the parameter. Calls pass "" for fresh loads and the stored field for
        // pull-up.
        if (!TextUtils.isEmpty(endTime)) {
            dataMap.put("endDate", endTime);
        } else {
            dataMap.put("endDate", CommonUtils.getCurrentTime() + "235959");
        }
        dataMap.put("start", start);
        LogeUtils.e("上拉加载的页码" + start);

        dataMap.put("patSource","");

        // When "id" was never saved, the default string itself is sent as userId.
        String userId = (String) SPUtils.get("id","没有拿到Id");
        LogeUtils.e("拿到的Id的参数");
        dataMap.put("userId",userId);
        return dataMap;
    }

    /**
     * Casts the host to ShowActivity, which the fragment's later casts in click and refresh
     * handlers also require.
     */
    private void initView(LayoutInflater inflater, ViewGroup container) {
        ((ShowActivity)getActivity()).initNetWork();
        frCloudPacsView = inflater.inflate(R.layout.fragment_cloud_pacs, container, false);
        // cloudFacsIv and clacIv look up the same view, as do selectIv and moreSeeIv; one
        // reference drives visibility and the other gets the click listener.
        cloudFacsIv = (ImageView) frCloudPacsView.findViewById(R.id.pacs_frahead).findViewById(R.id.cloudPackIv);
        selectIv = (ImageView) frCloudPacsView.findViewById(R.id.pacs_frahead).findViewById(R.id.moreSelector);
        headTitle = (TextView) frCloudPacsView.findViewById(R.id.pacs_frahead).findViewById(R.id.cloud_pacs_head);
        headTitle.setText("云影");
        clpacsContiner = (LinearLayout) frCloudPacsView.findViewById(R.id.clopacs_continer);
        // The button inside the empty panel opens SelectActivity, the same target as the header
        // selector icon.
        selectBtn = (Button) frCloudPacsView.findViewById(R.id.btnSelect);
        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SelectActivity.class);
                startActivity(intent);
            }
        });
        // Needs cloudFacsIv and selectIv, so it must stay after their lookups.
        initAuthView();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The "number" argument is only logged and has no other effect.
            String number = (String) arguments.get("number");
            LogeUtils.e("传递过来的数值" + number);
        }
        clacIv = (ImageView) frCloudPacsView.findViewById(R.id.pacs_frahead).findViewById(R.id.cloudPackIv);
        moreSeeIv = (ImageView) frCloudPacsView.findViewById(R.id.pacs_frahead).findViewById(R.id.moreSelector);
        moreSeeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SelectActivity.class);
                startActivity(intent);
            }
        });
        clacIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to the same header view whose visibility initAuthView
                // controls.
                ShoePopWinMenu.showPopupMenu(clacIv, getContext());
            }
        });
        hospital_list = (PullToRefreshListView) frCloudPacsView.findViewById(R.id.cloud_pacs_lv);
        // BOTH enables pull-down and pull-up; each gesture goes to the matching callback of the
        // OnRefreshListener2 below.
        hospital_list.setMode(PullToRefreshBase.Mode.BOTH);
        //根据Mode来设置上拉和下拉的时候的lable信息
        ILoadingLayout headerLayout = hospital_list.getLoadingLayoutProxy(true, false);
        headerLayout.setPullLabel("下拉可以刷新");
        headerLayout.setRefreshingLabel("正在刷新数据中...");
        headerLayout.setReleaseLabel("松开立即刷新");
        ILoadingLayout footLayout = hospital_list.getLoadingLayoutProxy(false, true);
        footLayout.setPullLabel("上拉可以加载更多");
        footLayout.setRefreshingLabel("正在加载更多的数据...");
        footLayout.setReleaseLabel("松开立即加载更多");
        hospital_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //获取网络状态值
                int connect = ((ShowActivity) getActivity()).getConnect();
                // A connection value of -1 is treated as offline, and the click is ignored.
                if (connect != -1) {
                    LogeUtils.e("云Pacs界面connect" + connect);
                    Log.e("position条目的位置", "onItemClick: " + i);
                    // The adapter index is the click position minus one, so clicked position 1
                    // opens adapter item 0.
                    HosPitalList.ResultBean.ObjListBean item = hospitalListAdapter.getItem(i - 1);
                    Intent intent = new Intent(getContext(), CheckInfoActivity.class);
                    int fouce = item.getFouce();
                    LogeUtils.e("是否添加了关注" + fouce);
                    intent.putExtra("fouce", fouce);
                    intent.putExtra("patient", item);
                    // The extra is added only when true, so the receiver sees it missing rather
                    // than false.
                    if (isSelect) {
                        intent.putExtra("isSelect", isSelect);
                    }
                    startActivity(intent);
                }
            }
        });
        hospital_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                int connectPullDown = getShowActivityIn().getConnect();
                // When offline no request is sent, but message 100 still ends the refresh
                // animation 500 ms later so the header does not stay spinning.
                if (connectPullDown == -1) {
                    LogeUtils.e("下拉刷新数据+connectPullDown" + connectPullDown);
                    handler.sendEmptyMessageDelayed(100, 500);
                } else {
                    // The filter path needs both isSelect and auditingStatus "2"; every other
                    // combination falls back to the default query.
                    pageIndex = 0;
                    if (isSelect) {
                        String status = (String) SPUtils.get("auditingStatus", "");
                        if ("2".equals(status)) {
                            LogeUtils.e("选择页面的下拉刷新");
                            getSpData(String.valueOf(pageIndex), "down", "");
                        } else {
                            LogeUtils.e("没有进行选择页面的下拉刷新");
                            String s = String.valueOf(0);
                            // Passing "" resets endDate to the end of today, so pull-down always
                            // fetches from the newest rows.
                            Map connect = getQueryMap(s, "");
                            downDateView(connect);
                        }
                    } else {
                        LogeUtils.e("没有进行选择页面的下拉刷新");
                        String s = String.valueOf(0);
                        Map connect = getQueryMap(s, "");
                        downDateView(connect);
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //获取网络的状态如果没有网络什么都不做
                int connectPullUp = getShowActivityIn().getConnect();
                if (connectPullUp == -1) {
                    LogeUtils.e("上拉加载刷新数据connectPullUp" + connectPullUp);
                    handler.sendEmptyMessageDelayed(100, 500);
                } else {
                    // Pull-up always sends start 1 together with endTime from the last shown row.
                    pageIndex = 1;
                    if (isSelect) {
                        String status = (String) SPUtils.get("auditingStatus", "");
                        if ("2".equals(status)) {
                            // Passing endTime makes getSpData put it in place of the saved
                            // endDate.
                            getSpData(String.valueOf(pageIndex), "up", endTime);
                        } else {
                            String s = String.valueOf(pageIndex);
                            Map connect = getQueryMap(s, endTime);
                            upDateView(connect);
                        }
                    } else {
                        String s = String.valueOf(pageIndex);
                        Map connect = getQueryMap(s, endTime);
                        upDateView(connect);
                    }
                }
            }
        });
    }

    /**
     * 判断是否时候具有云影的权限
     */
    private void initAuthView() {
        // Shows the cloud and selector icons only when auditingStatus is "2"; otherwise they are
        // GONE and take no space.
        String status = (String) SPUtils.get("auditingStatus", "");
        if ("2".equals(status)) {
            cloudFacsIv.setVisibility(View.VISIBLE);
            selectIv.setVisibility(View.VISIBLE);
        } else {
            cloudFacsIv.setVisibility(View.GONE);
            selectIv.setVisibility(View.GONE);
        }
    }


    /**
     * Pull-up request that appends rows through the adapter's pullUpRefresh and updates endTime
     * and endStartId from the last appended row. Unlike the other loads, it does not check the
     * reply's Code.
     */
    private void upDateView(Map connect) {
        LogeUtils.e("向上刷新数据");
        LogeUtils.e("beginDate" + connect.get("beginDate"));
        LogeUtils.e("checkNo " + connect.get("checkNo"));
        LogeUtils.e("connectType  " + connect.get("connectType"));
        LogeUtils.e("endDate " + connect.get("endDate"));
        LogeUtils.e("hospitalId " + connect.get("hospitalId"));
        LogeUtils.e("name" + connect.get("name"));
        LogeUtils.e("patSource " + connect.get("patSource"));
        LogeUtils.e("start" + connect.get("start"));
        LogeUtils.e("type" + connect.get("type"));
        LogeUtils.e("userId " + connect.get("userId"));
        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        HosPitalListCallBack hosPitalListCallBack = retrofitUtil.create(HosPitalListCallBack.class);
        Call<HosPitalList> hosPitalListData = hosPitalListCallBack.getHosSelectData(connect, CommonUtils.getToken());
        hosPitalListData.enqueue(new retrofit2.Callback<HosPitalList>() {
            @Override
            public void onResponse(Call<HosPitalList> call, Response<HosPitalList> response) {
                // Delay 0 ends the refresh animation at once, before the reply is processed.
                handler.sendEmptyMessageDelayed(100, 0);
                if (response.code()==200){
                    List<HosPitalList.ResultBean.ObjListBean> patientList = response.body().getResult().getObjList();
                    // With endTime as the bound, the server can return the previous last row
                    // again. A single row with the same studyId, or no row, means every row is
                    // already shown, so nothing is appended and the bounds stay as they are.
                    if (patientList.size() == 1) {
                        if (patientList.get(0).getStudyId().equals(endStartId)) {
                            //说明全部显示
                        } else {
                            String uptime = patientList.get(patientList.size() - 1).getChkTime();
                            endTime = CommonUtils.getEndTime(uptime);
                            endStartId = patientList.get(patientList.size() - 1).getStudyId();
                            hospitalListAdapter.pullUpRefresh(patientList);
                        }
                    } else if (patientList.size() > 1) {
                        String uptime = patientList.get(patientList.size() - 1).getChkTime();
                        endTime = CommonUtils.getEndTime(uptime);
                        endStartId = patientList.get(patientList.size() - 1).getStudyId();
                        hospitalListAdapter.pullUpRefresh(patientList);
                    }
                }else{
                    ((BaseActivity)getActivity()).getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<HosPitalList> call, Throwable t) {
                handler.sendEmptyMessageDelayed(100, 0);
                Log.e("patientList", "onResponse: " + t.getMessage());
            }
        });
    }

    /**
     * Reads the raw body so the "Code" field can be checked before Gson maps the same text to
     * HosPitalList. On "N0000" it replaces the rows through pullDownRefresh, even when the new
     * list is empty.
     */
    private void downDateView(Map connect) {
        Log.e("connet", connect.toString());
        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        HosPitalListCallBack hosPitalListCallBack = retrofitUtil.create(HosPitalListCallBack.class);
        Call<ResponseBody> hosPitalListData = hosPitalListCallBack.getHosPitalListData(connect, CommonUtils.getToken());
        hosPitalListData.enqueue(new retrofit2.Callback<ResponseBody>() {

            // These belong to this callback object, so each request keeps its own body text and
            // code.
            private String json;
            private String code;

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handler.sendEmptyMessageDelayed(100, 0);
                if (response.code()==200){
                    try {
                        json = response.body().string();
                        if (json != null) {
                            JSONObject object = new JSONObject(json);
                            code = object.getString("Code");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // If reading or parsing the body failed, code is still null, and the empty
                    // panel is shown as for any other code.
                    if (!"N0000".equals(code)) {
                        Log.e("N0000", "" + code);
                        LogeUtils.e("搜索没有数据");
                        hospital_list.setVisibility(View.INVISIBLE);
                        clpacsContiner.setVisibility(View.VISIBLE);
                    } else {
                        hospital_list.setVisibility(View.VISIBLE);
                        clpacsContiner.setVisibility(View.INVISIBLE);
                        Gson gson = new Gson();
                        HosPitalList hosPitalList = gson.fromJson(json, HosPitalList.class);
                        List<HosPitalList.ResultBean.ObjListBean> patientList = hosPitalList.getResult().getObjList();
                        // The paging bounds come from the last row, so an empty list keeps them.
                        if (patientList.size() > 0) {
                            String endtime = patientList.get(patientList.size() - 1).getChkTime();
                            endStartId = patientList.get(patientList.size() - 1).getStudyId();
                            endTime = CommonUtils.getEndTime(endtime);
                        }
                        LogeUtils.e("打印的数组的长度" + patientList.size() + endTime);
                        // Unlike initNetWorkView, this hands an empty list to the adapter too.
                        hospitalListAdapter.pullDownRefresh(patientList);
                    }
                }else{
                    ((BaseActivity)getActivity()).getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handler.sendEmptyMessageDelayed(100, 0);
                // Only this request reports a failure to the user, through ShowActivity's network
                // dialog.
                getShowActivityIn().getNetWorkDialog(getActivity(),"网络异常，请重新加载","取消","确定");
            }
        });

    }

    /**
     * Message 100 is the only one handled; every refresh path posts it to close the
     * pull-to-refresh animation.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 100:
                    hospital_list.onRefreshComplete();
                    break;
            }
        }
    };

    /**
     * Reloads on each start unless the marker "返回" is set. With the marker set, it restores
     * basMsesUrl and cloudFlag from preferences instead of reloading and clears the marker.
     * Without it, it uses the filter query when isSelect and auditingStatus is "2", and the
     * default query otherwise.
     */
    @Override
    public void onStart() {
        super.onStart();
        initAuthView();
        ShowActivity activity = (ShowActivity) getActivity();
        isSelect = activity.getFlag();
        if (isSelect) {
            if ("返回".equals(isBack)) {
                // The current values are passed as defaults, so missing keys leave the globals as
                // they are.
                Contanst.basMsesUrl = (String) SPUtils.get("baseUrl", Contanst.basMsesUrl);
                Contanst.cloudFlag = (String) SPUtils.get("cloudFlag",Contanst.cloudFlag);
                isBack = "";
            } else {
                String status = (String) SPUtils.get("auditingStatus", "");
                if ("2".equals(status)) {
                    getSpData("0", null, "");
                } else {
                    Map<String, String> connect = getQueryMap("0", "");
                    initNetWorkView(connect);
                }
            }
        } else {
            if ("返回".equals(isBack)) {
                isBack = "";
                Contanst.basMsesUrl = (String) SPUtils.get("baseUrl", Contanst.basMsesUrl);
                Contanst.cloudFlag = (String) SPUtils.get("cloudFlag",Contanst.cloudFlag);
            } else {
                Map<String, String> connect = getQueryMap("0", "");
                initNetWorkView(connect);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Builds the filter query from the "select" preferences and sets the cloud routing globals
     * from the selected hospital's saved type, using the same rule as getQueryMap. A non-empty
     * endTime replaces the saved endDate for pull-up. The flag is passed on to selectData, which
     * chooses the request.
     */
    private void getSpData(String start, String flag, String endTime) {
        HashMap<String, String> dataMap = new HashMap<>();
        SharedPreferences select = getContext().getSharedPreferences("select", Context.MODE_PRIVATE);
        String hospitalId = select.getString("hospitalId", "");
        String type1 = (String) SPUtils.get(hospitalId, "");
        if (!TextUtils.isEmpty(type1)) {
            if (!"aliyun".equals(type1)) {
                Contanst.cloudType = type1 + "/";
                Contanst.cloudFlag = "1";
            }else{
                Contanst.cloudType = "";
                Contanst.cloudFlag = "0";
            }
        }else{
            Contanst.cloudType = "";
            Contanst.cloudFlag = "0";
        }
        Contanst.basMsesUrl = "https://app.cloudpacs.example/" + Contanst.cloudType + "api/";
        // An empty hospitalId leaves the key out entirely, whereas getQueryMap always sends one.
        if (TextUtils.isEmpty(hospitalId)) {
            LogeUtils.e("医院ID为空");
        } else {
            dataMap.put("hospitalId", hospitalId);
        }
        String type = select.getString("type", "");
        if (type == null) {
            LogeUtils.e("医院类型为空");
            dataMap.put("patSource", "");
        } else {
            // The value "全部" is sent as an empty patSource.
            if (type.equals("全部")) {
                dataMap.put("patSource", "");
            } else {
                dataMap.put("patSource", type);
            }
        }
        String clinicId = select.getString("clinicId", "");
        if (clinicId == null) {
            LogeUtils.e("就诊类型为空");
            dataMap.put("clinicId", "");
        } else {
            dataMap.put("clinicId", clinicId);
        }
        String name = select.getString("name", "");
        if (name == null) {
            LogeUtils.e("病人名字为空");
            dataMap.put("name", "");
        } else {
            dataMap.put("name", name);
        }
        String patientNo = select.getString("patientNo", "");
        if (patientNo == null) {
            LogeUtils.e("病人编号");
            dataMap.put("patientNo", "");
        } else {
            dataMap.put("patientNo", patientNo);
        }
        String checkNo = select.getString("checkNo", "");
        if (checkNo == null) {
            LogeUtils.e("检查编号为空");
            dataMap.put("checkNo", "");
        } else {
            dataMap.put("checkNo", checkNo);
        }
        dataMap.put("connectType", "hospital");

        String beginDate = select.getString("beginDate", "");
        // An empty saved beginDate leaves the key out; there is no three-year default here.
        if (TextUtil.isEmpty(beginDate)) {
            LogeUtils.e("开始时间为空");
        } else {
            LogeUtils.e("开始时间" + beginDate);
            dataMap.put("beginDate", beginDate);
        }
        String endDate = select.getString("endDate", "");

        // If no endDate was saved, no endDate is sent, even on a pull-up that has an endTime.
        if (TextUtil.isEmpty(endDate)) {
            LogeUtils.e("结束时间为空");
        } else {
            if(!TextUtils.isEmpty(endTime)){
                //上拉加载数据
                dataMap.put("endDate", endTime);
            }else {
                //下拉刷新或直接加载数据
                dataMap.put("endDate", endDate);
            }
        }
        dataMap.put("start", start);
        String useId = (String) SPUtils.get("id", "检索的时候没有拿到id");
        dataMap.put("userId", useId);
        dataMap.put("version", "V2.2");
        String all = select.getString("all", "");
        Log.e("all", all);
        // A non-empty "all" or "none" marker sends an empty type. Otherwise type is the joined box
        // values, and with no box entries the key is left out.
        if (!TextUtil.isEmpty(all)) {
            LogeUtils.e("全部进行了选择");
            dataMap.put("type", "");
            selectData(flag, dataMap);

        } else {
            String none = select.getString("none", "");
            if (!TextUtil.isEmpty(none)) {
                LogeUtils.e("全部不进行选择");
                dataMap.put("type", "");
                selectData(flag, dataMap);
            } else {
                //检索选择框的数据
                String allBox = getAllBox();
                if (allBox == null) {
                    LogeUtils.e("选择框的数据为空");

                } else {
                    dataMap.put("type", allBox);
                }
                LogeUtils.e("标记位数据" + flag);
                selectData(flag, dataMap);
            }
        }
    }

    /**
     * A null flag is a fresh load: it empties the shown rows before the request, then replaces
     * them. "down" replaces the rows and "up" appends; any other value sends nothing.
     */
    private void selectData(String flag, Map s) {
        if (flag == null) {
            LogeUtils.e("直接加载数据");
            patienListData.clear();
            hospitalListAdapter.notifyDataSetChanged();
            downDateView(s);
        } else if (flag.equals("down")) {
            LogeUtils.e("下拉刷新数据");
            downDateView(s);
        } else if (flag.equals("up")) {
            LogeUtils.e("上拉加载数据");
            upDateView(s);
        }
    }

    /**
     * Joins every value in the "box" preferences with "@" and cuts off the trailing separator, so
     * values A and B give "A@B". The order follows the keySet of the map that getAll returns.
     * Returns null when there are no entries.
     */
    private String getAllBox() {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("box", Context.MODE_PRIVATE);
        StringBuilder stringBuilder = new StringBuilder();
        Map<String, ?> all = sp.getAll();
        String s = null;
        if (all != null && !all.isEmpty()) {
            Set<String> strings = all.keySet();
            for (String in : strings) {
                String str = (String) all.get(in);
                stringBuilder.append(str).append("@");
                LogeUtils.e(str + "每一个选择的按钮");
            }
            s = stringBuilder.substring(0, stringBuilder.lastIndexOf("@"));
            LogeUtils.e("截取的数据" + s);
        }
        return s;
    }

    /**
     * Empties both the "select" and "box" preference files, writing each with a blocking commit.
     */
    private void clearSp() {
        SharedPreferences select = getContext().getSharedPreferences("select", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit1 = select.edit();
        edit1.clear();
        edit1.commit();
        SharedPreferences box = getContext().getSharedPreferences("box", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = box.edit();
        edit.clear();
        edit.commit();
    }


    /**
     * Caches the host activity after the first non-null lookup.
     */
    public ShowActivity getShowActivityIn() {
        if (showActivityIn==null){
            showActivityIn = (ShowActivity) getActivity();
        }
        return showActivityIn;
    }

    /**
     * The subscription is sticky, so the last posted TestBean is delivered right after
     * registration. For that reason registration happens at the end of onCreateView, once the views
     * and adapter exist, and unregistration in onDestroy.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onEvent(TestBean messageEvent) {
        // Name "返回" only sets the marker, so the next onStart skips its reload. Any other name
        // reloads at once using the isSelect value from the last onStart, and the filter path also
        // saves isSelect as true.
        initAuthView();
        if ("返回".equals(messageEvent.getName())) {
            isBack = messageEvent.getName();
        } else {
            if (isSelect) {
                getSpData("0", null, "");
                SPUtils.put("isSelect", true);
            } else {
                Map<String, String> connect = getQueryMap("0", "");
                initNetWorkView(connect);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
