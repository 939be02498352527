/*
 * Shows a paged, pull-to-refresh list of followed patients for one hospital, fetched from a remote
 * service and turned into the list adapter's item type. onCreate and initView wire up the views
 * and then load offset 0. Pulling down reloads from 0 and replaces the rows; pulling up moves the
 * offset on by 20 and appends. Tapping the hospital label opens or closes a picker, tracked in the
 * shared "favSelect" preference. Opening it calls the login service for the hospital names and
 * ids, and a pick in getHosInfo reloads for that hospital. EventBus links the screen to others:
 * follow changes reload it, and leaving it posts a "返回" event.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.adapter.HospitalListAdapter;
import com.example.administrator.feituapp.bean.FavListBean;
import com.example.administrator.feituapp.bean.HosPitalList;
import com.example.administrator.feituapp.bean.LoginBin;
import com.example.administrator.feituapp.bean.TestBean;
import com.example.administrator.feituapp.callback.FavoriteCallBack;
import com.example.administrator.feituapp.callback.LoginCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.LogeUtils;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.widget.FavPoP;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class FavActivity extends BaseActivity implements View.OnClickListener,FavPoP.FavSelectListioner {

    private PullToRefreshListView favLv;
    /**
     * The list given to the adapter when it is built. This class never adds to it directly; loaded
     * rows reach the adapter through pullUpRefresh or pullDownRefresh.
     */
    private List<HosPitalList.ResultBean.ObjListBean> patienListData = new ArrayList<>();
    private HospitalListAdapter hospitalListAdapter;
    private ImageView favBackIv;
    private LinearLayout favContiner;
    private FavPoP mFavPop;
    private TextView favTvTitle;
    private TextView fav_hos_tv;
    /**
     * Row offset sent as "start". A pull-up raises it by 20, a pull-down sets it back to 0, and a
     * failed pull-up lowers it by 20. For example, two pull-ups give 40; a third that fails goes
     * to 60 and back to 40.
     */
    private int pageIndex;
    /**
     * Message 1 ends the list's refresh animation. Both pull handlers send it one second after
     * starting a request, whether or not the request has finished.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://刷新结束
                    favLv.onRefreshComplete();
                    break;
            }
        }
    };
    /**
     * Query map of the last full reload. The pull handlers build their own maps and do not touch
     * this field.
     */
    Map<String, String> connect;
    /**
     * Event object reused for the "返回" posts, created on first use by either the back arrow or the
     * back key.
     */
    private TestBean testBen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that a follow or unfollow posted while this screen exists reloads it. It
        // is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_fav);
        initView();
        // initView must run first because it reads ownHospitalId from preferences. Flag "1" makes
        // this first load replace the rows instead of appending.
        connect = getQueryMap("0", ownHospitalId);
        Log.e("0,ownHospitalId", ownHospitalId);
        initNetWorkView(connect, "1");

    }

    private String ownHospitalId;
    private String ownHospital;
    /**
     * hospitalNames and idList are filled in parallel by getNetData, so one index gives a
     * hospital's name and its id. Both stay null until the first picker response arrives.
     */
    private ArrayList<String> hospitalNames;
    private ArrayList<String> idList;

    private void initView() {
        ownHospitalId = (String) SPUtils.get("ownHospitalId", "");
        ownHospital = (String) SPUtils.get("ownHospital", "");
        // The title and the back arrow are looked up inside the included header view fav_head, not
        // in the activity's root layout.
        favTvTitle = (TextView) findViewById(R.id.fav_head).findViewById(R.id.textView);

        favTvTitle.setText("我的关注");
        favContiner = (LinearLayout) findViewById(R.id.fav_continer);
        fav_hos_tv = (TextView) findViewById(R.id.fav_hos_tv);
        fav_hos_tv.setText(ownHospital);
        fav_hos_tv.setOnClickListener(this);
        // A new screen shows no picker, whatever the last one left in the flag.
        SPUtils.put("favSelect",true);
        favBackIv = (ImageView) findViewById(R.id.fav_head).findViewById(R.id.back_iv);
        favBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow only closes the screen when getConnect() is not -1. Before finishing,
                // it posts "返回" so that subscribers learn this screen is going away.
                int connect = getConnect();
                LogeUtils.e("点击返回按钮" + connect);
                if (connect != -1) {
                    if(testBen==null) {
                        testBen = new TestBean();
                    }
                    testBen.setName("返回");
                    EventBus.getDefault().post(testBen);
                    finish();
                }

            }
        });
        favLv = (PullToRefreshListView) findViewById(R.id.fav_list);
        // BOTH turns on pull-down (reload) and pull-up (next page) together.
        favLv.setMode(PullToRefreshBase.Mode.BOTH);
        hospitalListAdapter = new HospitalListAdapter(patienListData, FavActivity.this);
        favLv.setAdapter(hospitalListAdapter);
        favLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(FavActivity.this, CheckInfoActivity.class);

                // The pull-to-refresh list puts a loading header ahead of the data rows, so
                // clicked positions are one higher than adapter indexes. Position 1 maps to item
                // 0.
                HosPitalList.ResultBean.ObjListBean objListBean = hospitalListAdapter.getItem(position - 1);
                Log.e("item", objListBean.getName());
                // The next screen gets the item itself, its follow state and a fav flag set to
                // true.
                intent.putExtra("patient", objListBean);
                intent.putExtra("fouce", objListBean.getFouce());
                intent.putExtra("fav", true);
                startActivity(intent);
            }
        });
        initUpDownRefresh();
        initFavLv();
    }

    private void initUpDownRefresh() {
        favLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always starts again from the first page. Flag "1" makes the result
                // replace the current rows.
                pageIndex = 0;
                String pageString = String.valueOf(pageIndex);
                Map<String, String> queryMap = getQueryMap(pageString, ownHospitalId);
                initNetWorkView(queryMap, "1");
                handler.sendEmptyMessageDelayed(1, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pages are 20 rows wide, so successive pull-ups ask for start 20, 40, 60 and so
                // on. Flag "2" makes the result be appended.
                pageIndex += 20;
                String pageString = String.valueOf(pageIndex);
                Map<String, String> queryMap = getQueryMap(pageString, ownHospitalId);
                initNetWorkView(queryMap, "2");
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        });
    }

    private void initFavLv() {
        // (true, false) returns the header layout only, and (false, true) returns the footer only,
        // so each gets its own labels.
        ILoadingLayout headerLayout = favLv.getLoadingLayoutProxy(true, false);
        headerLayout.setPullLabel("向下拖动完成刷新...");
        headerLayout.setRefreshingLabel("正在加载新数据...");
        headerLayout.setReleaseLabel("释放完成刷新...");
        ILoadingLayout footLayout = favLv.getLoadingLayoutProxy(false, true);
        footLayout.setPullLabel("向上拽动完成刷新...");
        footLayout.setRefreshingLabel("正在疯刷新数据...");
        footLayout.setReleaseLabel("松开完成刷新...");
    }


    /**
     * Loads one page using the query map. Flag "2" appends the rows; any other flag replaces them.
     * Retrofit's enqueue delivers the callbacks on the Android main thread, so they can touch the
     * adapter and views directly.
     */
    private void initNetWorkView(Map connect, final String flag) {
        showProgressBar("加载中...");
        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        FavoriteCallBack favoriteCallBack = retrofitUtil.create(FavoriteCallBack.class);
        Call<ResponseBody> favListData = favoriteCallBack.getFavListData(connect, CommonUtils.getToken());
        favListData.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                // Every HTTP response, successful or not, hides the progress bar after a
                // one-second delay.
                hideProgressBar(1000);
                // Only HTTP 200 bodies are parsed. Any other status is passed to getBackCode.
                if (response.code() == 200) {
                    final List<HosPitalList.ResultBean.ObjListBean> patientList = new ArrayList<>();
                    String strfav = null;
                    try {
                        // The body stream can be read only once, so its text is kept in strfav and
                        // both parsers read that same string.
                        strfav = response.body().string();
                        Log.e("strfav", strfav);
                        if (strfav != null) {
                            JSONObject jsonObject = new JSONObject(strfav);
                            // JSONObject is used only to check the service's "Code". "N0000" means
                            // success, and only then does Gson map the whole body.
                            String code = jsonObject.getString("Code");
                            if (code.equals("N0000")) {
                                Gson gson = new Gson();
                                FavListBean favListBean = gson.fromJson(strfav, FavListBean.class);
                                Log.e("str", strfav);
                                List<FavListBean.ResultBean.ObjListBean> objList = favListBean.getResult().getObjList();
                                int size = objList.size();
                                LogeUtils.e("数组的长度" + size);
                                // Each FavListBean item is copied field by field into the
                                // HosPitalList item type, because that is the type the adapter and
                                // the detail screen take.
                                for (int i = 0; i < objList.size(); i++) {
                                    FavListBean.ResultBean.ObjListBean objListBean = objList.get(i);
                                    HosPitalList.ResultBean.ObjListBean patientListBean = new HosPitalList.ResultBean.ObjListBean();
                                    patientListBean.setClinicId(objListBean.getClinicId());
                                    patientListBean.setPatientNo(objListBean.getPatientNo());
                                    patientListBean.setGender(objListBean.getGender());
                                    patientListBean.setConnectType(objListBean.getConnectType());
                                    patientListBean.setEndDate(objListBean.getEndDate());
                                    patientListBean.setStart(objListBean.getStart());
                                    patientListBean.setHospitalName(objListBean.getHospitalName());
                                    patientListBean.setHsStudyId(objListBean.getHsStudyId());
                                    patientListBean.setType(objListBean.getType());
                                    patientListBean.setBeginDate(objListBean.getBeginDate());
                                    patientListBean.setPatId(objListBean.getPatId());
                                    patientListBean.setStudyCount(objListBean.getStudyCount());
                                    patientListBean.setPatSource(objListBean.getPatSource());
                                    patientListBean.setSize(objListBean.getSize());
                                    patientListBean.setHospitalId(objListBean.getHospitalId());
                                    patientListBean.setCheckNo(objListBean.getCheckNo());
                                    patientListBean.setName(objListBean.getName());
                                    patientListBean.setStudyId(objListBean.getStudyId());
                                    patientListBean.setId(objListBean.getId());
                                    patientListBean.setPage(objListBean.getPage());
                                    patientListBean.setAge(objListBean.getAge());
                                    patientListBean.setChkTime(objListBean.getChkTime());
                                    patientListBean.setFouce(objListBean.getFouce());

                                    patientList.add(patientListBean);
                                }
                                // A successful but empty page changes nothing in either mode. A
                                // pull-up past the last page therefore keeps the rows already
                                // shown.
                                if (patientList.size() > 0) {
                                    if ("2".equals(flag)) {
                                        hospitalListAdapter.pullUpRefresh(patientList);
                                    } else {
                                        hospitalListAdapter.pullDownRefresh(patientList);
                                    }
                                }
                            } else {
                                // For a service code other than "N0000", a replacing load hands
                                // the adapter the still-empty patientList. An appending load
                                // leaves the rows as they are.
                                if (!"2".equals(flag)) {
                                    hospitalListAdapter.pullDownRefresh(patientList);
                                }

                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        getNetWorkDialog(null, "网络异常，请重新加载", "取消", "确定");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getNetWorkDialog(null, "网络异常，请重新加载", "取消", "确定");
                    }

                } else {
                    getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressBar(1000);
                // A failed pull-up gives its offset back, so the next one asks for the same rows.
                if ("2".equals(flag)) {
                    pageIndex -= 20;
                }
                getNetWorkDialog(null, "网络异常，请重新加载", "取消", "确定");
            }
        });
    }

    /**
     * Builds the request parameters. userId comes from preferences with a fallback text, and flag,
     * connectType and version are fixed. start is the row offset as a string, and hospitalId picks
     * which hospital's follows are returned.
     */
    private Map<String, String> getQueryMap(String start, String hospitalId) {

        HashMap<String, String> dataMap = new HashMap<>();
        String id = (String) SPUtils.get("id", "没有拿到Id");
        LogeUtils.e("拿到的Id的参数" + id);
        dataMap.put("userId", id);
        dataMap.put("flag", "1");
        dataMap.put("connectType", "hospital");
        dataMap.put("hospitalId", hospitalId);
        dataMap.put("version", "V2.2");
        dataMap.put("start", start);
        return dataMap;
    }

    /**
     * Only closes the screen. Unlike the back arrow and the back key, it posts no "返回" event.
     */
    public void bt_addFavClick(View view) {
        finish();
    }

    //获取成功后
    @Override
    public void getTokenSuccess() {
        // Reloads the first page for the current hospital and replaces the rows.
        connect = getQueryMap("0", ownHospitalId);
        initNetWorkView(connect, "1");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fav_hos_tv:
                // A stored true means no picker is showing. A tap then asks for the hospital list
                // (the popup appears when it arrives), flips the arrow up and stores false.
                // Otherwise the tap dismisses the popup, flips the arrow down and stores true.
                Boolean favSelect = (Boolean) SPUtils.get("favSelect", true);
                if(favSelect) {
                   getNetData();
                    Drawable drawable;
                    drawable = getResources().getDrawable(R.mipmap.uparrow);
                    // setCompoundDrawables draws each drawable at its own bounds, so the bounds
                    // must be set first or the icons get no size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                    Drawable drawableleft = getResources().getDrawable(R.mipmap.zheyu_blue);
                    drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());

                    fav_hos_tv.setCompoundDrawables(drawableleft, null, drawable,
                            null);
                    SPUtils.put("favSelect",false);
                }else {
                    // The popup may still be null here if the hospital-list response has not
                    // arrived yet. In that case only the arrow and the flag are reset.
                    if (mFavPop != null) {
                        mFavPop.dismiss();
                        mFavPop = null;
                    }
                    Drawable drawable;
                    drawable = getResources().getDrawable(R.mipmap.downarrow);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                    Drawable drawableleft = getResources().getDrawable(R.mipmap.zheyu_blue);
                    drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());

                    fav_hos_tv.setCompoundDrawables(drawableleft, null, drawable,
                            null);
                    SPUtils.put("favSelect",true);
                }

                break;
        }
    }

    @Override
    public void getHosInfo(String s, int index) {
        // An index of -1 is the user's own hospital, whose id getNetData has just stored. Otherwise
        // index points into hospitalNames and idList, which getNetData fills in parallel, so both must
        // already be set.
        if (index == -1) {
            fav_hos_tv.setText(s);
            Map<String, String> connect = getQueryMap("0", ownHospitalId);
            initNetWorkView(connect, "1");
        } else {
            fav_hos_tv.setText(hospitalNames.get(index));
            ownHospitalId = idList.get(index);
            Map<String, String> connect = getQueryMap("0", ownHospitalId);
            initNetWorkView(connect, "1");
        }
        // The pick came from the popup, so mFavPop is still set. Clearing it lets the next opening
        // tap build a fresh picker.
        mFavPop.dismiss();
        mFavPop = null;
        Drawable drawable;
        drawable = getResources().getDrawable(R.mipmap.downarrow);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        Drawable drawableleft = getResources().getDrawable(R.mipmap.zheyu_blue);
        drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());

        fav_hos_tv.setCompoundDrawables(drawableleft, null, drawable,
                null);
        SPUtils.put("favSelect",true);
    }

    /**
     * Asks the login service for the user's hospitals, using the stored mobile number. Both a
     * stored mobile and a stored password must be present. If either is missing, no request is
     * sent and the arrow stays up with the flag false.
     */
    private void getNetData() {
        SharedPreferences autologin = getSharedPreferences("autologin", Context.MODE_PRIVATE);
        if (autologin != null) {
            String mobile = autologin.getString("mobile", null);
            String password = autologin.getString("password", null);
            if(mobile!=null&&password!=null) {
                Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
                LoginCallBack loginCallBack = retrofitUtil.create(LoginCallBack.class);
                Call<LoginBin> loginData = loginCallBack.getLoginData(mobile, "", "3", CommonUtils.phone_EIMI(this), "V2.2");
                loginData.enqueue(new Callback<LoginBin>() {
                    @Override
                    public void onResponse(Call<LoginBin> call, Response<LoginBin> response) {

                        if (response.code() == 200) {
                            LoginBin loginBin = response.body();
                            LoginBin.ResultBean result = loginBin.getResult();
                            // Overwriting ownHospital and ownHospitalId here means that picking
                            // index -1 in getHosInfo reloads with the own hospital returned by
                            // this response.
                            String ownHospital = result.getOwnHospital();
                            FavActivity.this.ownHospital = ownHospital;
                            String ownHospitalId = result.getOwnHospitalId();
                            FavActivity.this.ownHospitalId = ownHospitalId;
                            List<LoginBin.ResultBean.HpListBean> hpList = result.getHpList();
                            int size = hpList.size();
                            LogeUtils.e("获得的集合的长度" + size);
                            // New lists are built on every response, so names and ids from an
                            // earlier opening are replaced and stay index-aligned.
                            idList = new ArrayList<>();
                            hospitalNames = new ArrayList<>();
                            if (hpList.size() > 0) {
                                for (int i = 0; i < hpList.size(); i++) {
                                    String name = hpList.get(i).getName();
                                    String hsId = hpList.get(i).getHsId();
                                    hospitalNames.add(name);
                                    idList.add(hsId);
                                }
                            }

                            // A popup is only built when none is held, so a response that arrives
                            // while one is open adds no second picker.
                            if (mFavPop == null) {
                                mFavPop = new FavPoP(FavActivity.this, FavActivity.this.ownHospital, hospitalNames, FavActivity.this, fav_hos_tv);
                                mFavPop.showVaryPop();
                            }
                        } else {
                            getBackCode(response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginBin> call, Throwable t) {
                        getNetWorkDialog(null, "网络异常，请重新加载", "取消", "确定");
                        // No picker came, so the arrow and flag go back as a closing tap leaves them.
                        if (!(Boolean) SPUtils.get("favSelect", true)) {
                            onClick(fav_hos_tv);
                        }
                    }
                });
            }

        }
    }

    /**
     * A follow or unfollow event triggers a reload from offset 0 on the main thread. The
     * subscription is not sticky: one posted before this screen opened is covered by its first load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TestBean messageEvent) {
        // Both follow events trigger the same reload from offset 0 for the current hospital,
        // replacing the rows.
        if ("添加关注".equals(messageEvent.getName())) {
            connect = getQueryMap("0", ownHospitalId);

            initNetWorkView(connect, "1");
        } else if ("取消关注".equals(messageEvent.getName())) {
            connect = getQueryMap("0", ownHospitalId);
            initNetWorkView(connect, "1");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the register call in onCreate, so a destroyed screen receives
        // no more events.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public boolean onKeyDown(int keyCode,  KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if(testBen==null) {
                testBen = new TestBean();
            }
            testBen.setName("返回");
            EventBus.getDefault().post(testBen);
        }
        return super.onKeyDown(keyCode, event);
    }
}
