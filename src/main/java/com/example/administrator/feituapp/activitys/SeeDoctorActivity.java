/*
 * Lets the user pick hospitals from a list that a three-level province, city and local picker
 * chain can narrow. Each level is fetched with Retrofit and shown in an OptionsPickerView. The
 * "more" intent extra chooses multiple choice or single choice. In multiple choice, checked
 * hospitals are merged into the application-wide list and written to the "assList" and "idinfo"
 * preferences by addHospital. In single choice, the confirm button posts the checked bean as a
 * sticky EventBus event. Every hospital query filters its response by the saved
 * "inauguralhospital" name and the shared list, refills the adapter and restores check marks.
 */
package com.example.administrator.feituapp.activitys;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.adapter.MyHospitalAdapter;
import com.example.administrator.feituapp.bean.AllAreaBean;
import com.example.administrator.feituapp.bean.AllCityBean;
import com.example.administrator.feituapp.bean.AllHospitalBean;
import com.example.administrator.feituapp.callback.AuthenCationCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.MyApplication;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Loading state and failures go through the inherited showProgressBar, hideProgressBar,
 * getBackCode and getNetWorkDialog calls; getTokenSuccess is overridden to reload the list.
 */
public class SeeDoctorActivity extends BaseActivity implements View.OnClickListener {

    private ImageView seeDoctorIv;
    private ListView seeDoctorLv;
    /**
     * Replaced with a new picker each time one of the three init*PicerView methods runs, so it
     * holds only the most recently built one.
     */
    private OptionsPickerView pvOptions;
    private View proviceContiner;
    /**
     * Its text is compared with the placeholder "请选择" before the city picker may open.
     */
    private TextView provienceTv;
    private ImageView proviencrIv;

    private View cityContiner;
    /**
     * Its text is compared with the placeholder before the local picker may open, and it is reset
     * to the placeholder whenever the province list is reloaded.
     */
    private TextView cityTv;
    /**
     * Enabled by a province choice and disabled again when the province list is reloaded over a
     * non-blank city label.
     */
    private ImageView cityIv;
    private View nationContiner;

    private TextView nationTv;
    /**
     * Enabled by a city choice. Disabled when the province or city list is reloaded over a
     * non-blank local label.
     */
    private ImageView nationIv;
    /**
     * The province list from the last area query. The picker indexes it by the chosen row.
     */
    private ArrayList<AllAreaBean.ResultBean.ObjListBean> allAreaBean;

    private MyHospitalAdapter myHospitalAdapter;
    private TextView sureButton;
    /**
     * Set by a city choice and passed as the first argument of the local-level query.
     */
    private String cityId;
    private AllAreaBean.ResultBean.ObjListBean selectedProvince;
    /**
     * Preference file that receives "name0".."nameN-1" and "count" from addHospital.
     */
    private SharedPreferences assListSp;
    /**
     * Preference file that receives "id0".."idN-1" and the same "count" from addHospital.
     */
    private SharedPreferences idinfo;
    /**
     * Retitled in "more" mode to show that the list picks related hospitals.
     */
    private TextView ownHospitalTv;
    //  是否点击更多
    private boolean more;
    private SharedPreferences morelv;
    /**
     * Read once in onCreate. It is used to mark rows already related (multiple choice), to drop
     * them from the list (single choice), and as the source addHospital writes to preferences.
     */
    private List<AllHospitalBean.ResultBean.ObjListBean> allHospital;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_doctor);
        // allHospital and more must be set before initView, because initView reads more and starts
        // loadData, whose callback reads both.
        allHospital = MyApplication.getInstance().getAllHospital();
        morelv = getSharedPreferences("morelv", MODE_PRIVATE);
        initIntent();
        initView();
        // These files are opened after initView, which is enough because addHospital only runs
        // from clicks that come after onCreate returns.
        assListSp = getSharedPreferences("assList", MODE_PRIVATE);
        idinfo = getSharedPreferences("idinfo", MODE_PRIVATE);
    }

    private void initIntent() {
        // A missing extra gives false, so the screen opens in single-choice mode.
        more = getIntent().getBooleanExtra("more", false);
    }

    private void initView() {
        //  所属医院
        ownHospitalTv = (TextView) findViewById(R.id.ownHospital);
        seeDoctorIv = (ImageView) findViewById(R.id.imageView11);

        seeDoctorIv.setOnClickListener(this);
        seeDoctorIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (more){
                }

                // Closing here does not call addHospital, so checks made since the last rescope
                // are not written out.
                SeeDoctorActivity.this.finish();
            }
        });

//        确定按钮
        sureButton = (TextView) findViewById(R.id.textView16);

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Counts checked rows in either choice mode. Zero falls through to the toast and
                // keeps the screen open.
                int checkedItemCount = seeDoctorLv.getCheckedItemCount();
                if (checkedItemCount > 0){
                    if (more){

                        // Merges the checked rows into the shared list and writes both preference
                        // files before the activity closes.
                        addHospital();
                        SeeDoctorActivity.this.finish();
                    }else {
                        // In single mode getCheckedItemPosition gives the one checked row, and the
                        // adapter's item at that row is the chosen bean.
                        AllHospitalBean.ResultBean.ObjListBean objListBean = (AllHospitalBean.ResultBean.ObjListBean) seeDoctorLv.getAdapter().getItem(seeDoctorLv.getCheckedItemPosition());

                        String s = objListBean.getName();
                        // A sticky post keeps the bean for subscribers that register after this
                        // activity has finished.
                        EventBus.getDefault().postSticky(objListBean);
                        SeeDoctorActivity.this.finish();
                    }

                }else {
                    ToastUtils.toastMessage(SeeDoctorActivity.this,"请选择医院");
                }
            }
        });
        // The three picker containers and their labels and icons live inside the
        // select_header_item layout, so each is looked up through it.
        proviceContiner = findViewById(R.id.select_header_item).findViewById(R.id.provice_continer);
//        省份
        provienceTv = (TextView) findViewById(R.id.select_header_item).findViewById(R.id.provience_tv);
        proviencrIv = (ImageView) findViewById(R.id.select_header_item).findViewById(R.id.provience_iv);
//      省份
        proviceContiner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the current checks before the request, so they are kept even if the area
                // query fails.
                addHospital();

                Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
                AuthenCationCallBack authenCationCallBack = retrofitUtil.create(AuthenCationCallBack.class);
                // The province, city and local queries pass "1", "2" and "3" in this position,
                // each with the version string and the current token.
                Call<AllAreaBean> allArealListData = authenCationCallBack.getAllArealListData("1", "V2.2", CommonUtils.getToken());

                allArealListData.enqueue(new Callback<AllAreaBean>() {
                    @Override
                    public void onResponse(Call<AllAreaBean> call, Response<AllAreaBean> response) {
                        // Only HTTP 200 is read as data. Any other code goes to getBackCode and
                        // leaves the labels unchanged.
                        if (response.code() == 200) {
                            List<AllAreaBean.ResultBean.ObjListBean> objList = response.body().getResult().getObjList();
                            allAreaBean = (ArrayList<AllAreaBean.ResultBean.ObjListBean>) objList;
                            // Shows the province picker. The chosen row writes provienceTv and
                            // enables cityIv later, when the user confirms.
                            initPicerView(allAreaBean,provienceTv,cityIv);
                            // A reloaded province list resets any non-blank city label to the
                            // placeholder and disables its icon. The gate on the local picker then
                            // stops it until a city is picked again.
                            if (!TextUtils.isEmpty(cityTv.getText().toString().trim())) {
                                cityTv.setText("请选择");
                                cityIv.setEnabled(false);
                            }
                            if (!TextUtils.isEmpty(nationTv.getText().toString().trim())) {

                                nationTv.setText("请选择");
                                nationIv.setEnabled(false);
                            }
                        } else {
                            getBackCode(response.code());

                        }

                    }

                    @Override
                    public void onFailure(Call<AllAreaBean> call, Throwable t) {
                        // Network failure leaves the labels and the list as they were and offers a
                        // retry dialog.
                        getNetWorkDialog(null,"网络异常，请重新加载","取消","确定");
                    }
                });

            }
        });
        cityContiner = findViewById(R.id.select_header_item).findViewById(R.id.city_continer);
        cityTv = (TextView) findViewById(R.id.select_header_item).findViewById(R.id.city_tv);
//      城市

        cityIv = (ImageView) findViewById(R.id.select_header_item).findViewById(R.id.city_iv);
        cityIv.setEnabled(false);//默认是没开启的

        cityContiner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The placeholder text means no province has been picked yet, so no city request
                // is made.
                if (provienceTv.getText().toString().trim().equals("请选择")) {
                    ToastUtils.toastMessage(SeeDoctorActivity.this, "请选择省份");
                } else {
                    addHospital();

                    Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
                    AuthenCationCallBack authenCationCallBack = retrofitUtil.create(AuthenCationCallBack.class);
                    // Asks for the cities of the province stored by the last province choice.
                    Call<AllCityBean> allArealListData = authenCationCallBack.getCitylListData(selectedProvince.getId(),"2", "V2.2", CommonUtils.getToken());
                    allArealListData.enqueue(new Callback<AllCityBean>() {
                        @Override
                        public void onResponse(Call<AllCityBean> call, Response<AllCityBean> response) {
                            if (response.code() == 200) {
                                List<AllCityBean.ResultBean.ObjListBean> objList = response.body().getResult().getObjList();
                                ArrayList<AllCityBean.ResultBean.ObjListBean> cityList = (ArrayList<AllCityBean.ResultBean.ObjListBean>) objList;
                                // The city choice later stores cityId, writes cityTv, enables
                                // nationIv and reloads the hospital list for that city.
                                initCityPicerView(cityList,cityTv,nationIv);


                                // A reloaded city list resets a non-blank local label, so a stale
                                // local choice is not shown under the new city.
                                if (!TextUtils.isEmpty(nationTv.getText().toString().trim())) {

                                    nationTv.setText("请选择");
                                    nationIv.setEnabled(false);
                                }
                            } else {
                                getBackCode(response.code());

                            }

                        }

                        @Override
                        public void onFailure(Call<AllCityBean> call, Throwable t) {
                            getNetWorkDialog(null,"网络异常，请重新加载","取消","确定");
                        }
                    });
                }

            }
        });
        nationContiner = findViewById(R.id.select_header_item).findViewById(R.id.nation_continer);
        nationTv = (TextView) findViewById(R.id.select_header_item).findViewById(R.id.nation_tv);
//        地区/本地
        nationIv = (ImageView) findViewById(R.id.select_header_item).findViewById(R.id.nation_iv);
        nationIv.setEnabled(false);// 默认是没开启的

        nationContiner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks the local picker until a city has been chosen, because cityId is only set
                // by that choice.
                if (cityTv.getText().toString().trim().equals("请选择")) {
                    ToastUtils.toastMessage(SeeDoctorActivity.this, "请选择市");
                } else {
                    addHospital();

                    Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
                    AuthenCationCallBack authenCationCallBack = retrofitUtil.create(AuthenCationCallBack.class);
                    // The local entries come back in the same AllCityBean shape as cities, so the
                    // same list type carries them.
                    Call<AllCityBean> allArealListData = authenCationCallBack.getLocalHosData(cityId,"3", "V2.2", CommonUtils.getToken());
                    allArealListData.enqueue(new Callback<AllCityBean>() {
                        @Override
                        public void onResponse(Call<AllCityBean> call, Response<AllCityBean> response) {
                            if (response.code() == 200) {
                                List<AllCityBean.ResultBean.ObjListBean> objList = response.body().getResult().getObjList();
                                ArrayList<AllCityBean.ResultBean.ObjListBean> cityList = (ArrayList<AllCityBean.ResultBean.ObjListBean>) objList;
                                // nationIv is passed, but the local picker does not change any
                                // icon's enabled state.
                                initLocalPicerView(cityList,nationTv,nationIv);

                            } else {
                                getBackCode(response.code());

                            }

                        }

                        @Override
                        public void onFailure(Call<AllCityBean> call, Throwable t) {
                            getNetWorkDialog(null,"网络异常，请重新加载","取消","确定");
                        }
                    });

                }
            }
        });
        seeDoctorLv = (ListView) findViewById(R.id.select_hos_lv);

        // The listener does nothing. Under a choice mode, ListView toggles the clicked row's check
        // by itself, and that state is what the confirm button and addHospital read.
        seeDoctorLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // The list starts with an empty adapter, so a pick made before loadData has answered (or
        // after it failed) has one to update. loadData then puts the unscoped list in a new one.
        myHospitalAdapter = new MyHospitalAdapter(new ArrayList<AllHospitalBean.ResultBean.ObjListBean>(), this);
        seeDoctorLv.setAdapter(myHospitalAdapter);
        // The request is asynchronous, so the choice mode set below is already in place when the
        // response calls setItemChecked.
        loadData();

        //  更多时多选关联医院，否则单选
        if (more) {
            //  更多

            seeDoctorLv.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

            ownHospitalTv.setText("关联医院");

        } else {
            //   单选
            seeDoctorLv.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        }

    }

    @Override
    public void onClick(View v) {
        // Only reads the clicked view's id. No branch acts on it.
        int id = v.getId();
    }

    /**
     * Builds a one-column picker of province names in nationList order, so the picked index maps
     * back to the same bean. On confirm it labels et_nation, enables imageView and reloads the
     * hospital list for that province.
     */
    public void initPicerView(final ArrayList<AllAreaBean.ResultBean.ObjListBean> nationList, final TextView et_nation, final ImageView imageView) {
        pvOptions = new OptionsPickerView(this);
        int size = nationList.size();
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            AllAreaBean.ResultBean.ObjListBean obj = nationList.get(i);
            list.add(obj.getName());
        }
        // Null second and third lists leave the picker with only its first column.
        pvOptions.setPicker(list, null,null, true);
        // Only the first column wraps around from its last entry to its first.
        pvOptions.setCyclic(true, false, false);
//  设置默认选中的三级项目
        pvOptions.setSelectOptions(0, 0, 0);
//  监听确定选择按钮
        pvOptions
                .setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // Entries are typed as ObjListBean, so this test is false only for a null
                        // entry, which is then ignored.
                        if (nationList.get(options1) instanceof AllAreaBean.ResultBean.ObjListBean) {
                            // The chosen province is kept in selectedProvince because the city query
                            // reads its id. The city picker cannot run before a province has been
                            // picked.
                            selectedProvince = nationList.get(options1);
                            String name = nationList.get(options1).getName();


                            et_nation.setText(name);
                            imageView.setEnabled(true);
                            // Hidden again in both callbacks, on success and on failure.
                            showProgressBar("加载中...");
//                            医院列表
                            Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
                            AuthenCationCallBack authenCationCallBack = retrofitUtil.create(AuthenCationCallBack.class);
                            // The first argument is the chosen province id; the empty second
                            // argument (id) names no single hospital.
                            Call<AllHospitalBean> hostListData = authenCationCallBack.getAllHosPitallListData(nationList.get(options1).getId(), "", "1", "V2.2", CommonUtils.getToken());
                            hostListData.enqueue(new Callback<AllHospitalBean>() {
                                @Override
                                public void onResponse(Call<AllHospitalBean> call, Response<AllHospitalBean> response) {
                                    hideProgressBar(1000);
                                    if (response.code() == 200) {
                                       final List<AllHospitalBean.ResultBean.ObjListBean> objList = response.body().getResult().getObjList();

                                        // Clears the old checks before the rows change, so checked
                                        // positions from the previous list do not land on
                                        // unrelated new rows.
                                        seeDoctorLv.clearChoices();
                                        String inauguraName = (String) SPUtils.get("inauguralhospital", "");

                                        if (more) {

                                            // Drops the row whose name equals the saved own
                                            // hospital, so it cannot be related to itself. For
                                            // example, saved "B" and rows [A, B, C] leave [A, C].
                                            for (int i = 0; i < objList.size(); i++) {
                                                if (inauguraName.equals(objList.get(i).getName())){

                                                    objList.remove(i);
                                                }
                                            }
                                            // The adapter set in initView or loadData is reused.
                                            myHospitalAdapter.updateData(objList);
//                                            遍历已填加的医院添加选择的对勾
                                            for (int i = 0; i < objList.size(); i++) {
                                                // Re-checks rows already in the shared list, by the
                                                // bean's equals, so earlier picks stay visible in
                                                // the new scope.
                                                if ((allHospital.size()>0)&&(allHospital.contains(objList.get(i)))){

                                                    seeDoctorLv.setItemChecked(i, true);
                                                }
                                            }
                                        }else {

                                            // Removes shared-list hospitals only when every one of
                                            // them is in the response. Shared [A] with rows [A, B]
                                            // gives [B]. Shared [A, Z] with rows [A, B] stays
                                            // unchanged, because Z is missing.
                                            if ((allHospital.size()>0)&&(objList.containsAll(allHospital))){
                                                objList.removeAll(allHospital);

                                            }
                                            myHospitalAdapter.updateData(objList);
                                            for (int i = 0; i < objList.size(); i++) {
                                                // Uses substring containment, not equality. With a
                                                // saved name "North Hospital", a row named "North"
                                                // would also be checked.
                                                if (inauguraName.contains(objList.get(i).getName())){

                                                    seeDoctorLv.setItemChecked(i, true);
                                                }
                                            }

                                        }
                                    } else {

                                        getBackCode(response.code());
                                    }
                                }

                                @Override
                                public void onFailure(Call<AllHospitalBean> call, Throwable t) {

                                    hideProgressBar(1000);

                                    getNetWorkDialog(null,"网络异常，请重新加载","取消","确定");

                                }
                            });

                        }

                    }
                });
        pvOptions.show();

    }

    /**
     * Works like the province picker, but the choice stores cityId and the hospital query is
     * scoped by the city's id.
     */
    public void initCityPicerView(final ArrayList<AllCityBean.ResultBean.ObjListBean> nationList, final TextView et_nation, final ImageView imageView) {
        pvOptions = new OptionsPickerView(this);
        int size = nationList.size();
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            AllCityBean.ResultBean.ObjListBean obj = nationList.get(i);
            list.add(obj.getName());
        }
        pvOptions.setPicker(list, null,null, true);
        pvOptions.setCyclic(true, false, false);
//  设置默认选中的三级项目
        pvOptions.setSelectOptions(0, 0, 0);
//  监听确定选择按钮
        pvOptions
                .setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        if (nationList.get(options1) instanceof AllCityBean.ResultBean.ObjListBean) {
                            String name = nationList.get(options1).getName();
                            // The local-level query reads this id once the user opens the third
                            // picker.
                            cityId = nationList.get(options1).getId();


                            et_nation.setText(name);
                            imageView.setEnabled(true);
                            showProgressBar("加载中...");
//                            医院列表
                            Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
                            AuthenCationCallBack authenCationCallBack = retrofitUtil.create(AuthenCationCallBack.class);
                            // The city id fills the first argument; the rest match the
                            // province-scoped query.
                            Call<AllHospitalBean> hostListData = authenCationCallBack.getAllHosPitallListData(nationList.get(options1).getId(), "", "1", "V2.2", CommonUtils.getToken());
                            hostListData.enqueue(new Callback<AllHospitalBean>() {
                                @Override
                                public void onResponse(Call<AllHospitalBean> call, Response<AllHospitalBean> response) {
                                    hideProgressBar(1000);
                                    if (response.code() == 200) {
                                        final List<AllHospitalBean.ResultBean.ObjListBean> objList = response.body().getResult().getObjList();

                                        // The steps below filter, refill and re-check rows just as
                                        // the province branch does.
                                        seeDoctorLv.clearChoices();
                                        String inauguraName = (String) SPUtils.get("inauguralhospital", "");

                                        if (more) {

                                            for (int i = 0; i < objList.size(); i++) {
                                                if (inauguraName.equals(objList.get(i).getName())){

                                                    objList.remove(i);
                                                }
                                            }
                                            // Reuses the current adapter, so the list keeps the
                                            // same adapter object and only its rows change.
                                            myHospitalAdapter.updateData(objList);
//                                            遍历已填加的医院添加选择的对勾
                                            for (int i = 0; i < objList.size(); i++) {
                                                if ((allHospital.size()>0)&&(allHospital.contains(objList.get(i)))){

                                                    seeDoctorLv.setItemChecked(i, true);
                                                }
                                            }
                                        }else {

                                            // In single mode the shared list is removed only when
                                            // all of it is present in this city's rows.
                                            if ((allHospital.size()>0)&&(objList.containsAll(allHospital))){
                                                objList.removeAll(allHospital);

                                            }

                                            myHospitalAdapter.updateData(objList);
                                            for (int i = 0; i < objList.size(); i++) {
                                                // Substring match against the saved name, as in the
                                                // province branch.
                                                if (inauguraName.contains(objList.get(i).getName())){

                                                    seeDoctorLv.setItemChecked(i, true);
                                                }
                                            }

                                        }
                                    } else {

                                        getBackCode(response.code());
                                    }
                                }

                                @Override
                                public void onFailure(Call<AllHospitalBean> call, Throwable t) {

                                    hideProgressBar(1000);

                                    getNetWorkDialog(null,"网络异常，请重新加载","取消","确定");

                                }
                            });

                        }

                    }
                });
        pvOptions.show();

    }


    /**
     * Same picker flow for local entries. It calls a separate endpoint with the local id and no
     * empty id argument, and it leaves imageView's enabled state alone.
     */
    public void initLocalPicerView(final ArrayList<AllCityBean.ResultBean.ObjListBean> nationList, final TextView et_nation, final ImageView imageView) {
        pvOptions = new OptionsPickerView(this);
        int size = nationList.size();
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            AllCityBean.ResultBean.ObjListBean obj = nationList.get(i);
            list.add(obj.getName());
        }
        pvOptions.setPicker(list, null,null, true);
        pvOptions.setCyclic(true, false, false);
//  设置默认选中的三级项目
        pvOptions.setSelectOptions(0, 0, 0);
//  监听确定选择按钮
        pvOptions
                .setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        if (nationList.get(options1) instanceof AllCityBean.ResultBean.ObjListBean) {
                            String name = nationList.get(options1).getName();


                            et_nation.setText(name);
                            showProgressBar("加载中...");
//                            医院列表
                            Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
                            AuthenCationCallBack authenCationCallBack = retrofitUtil.create(AuthenCationCallBack.class);
                            // Unlike the other two scoped queries, this endpoint takes only the
                            // local id before the "1", version and token arguments.
                            Call<AllHospitalBean> hostListData = authenCationCallBack.getProvHosListData(nationList.get(options1).getId(),  "1", "V2.2", CommonUtils.getToken());
                            hostListData.enqueue(new Callback<AllHospitalBean>() {
                                @Override
                                public void onResponse(Call<AllHospitalBean> call, Response<AllHospitalBean> response) {
                                    hideProgressBar(1000);
                                    if (response.code() == 200) {
                                        final List<AllHospitalBean.ResultBean.ObjListBean> objList = response.body().getResult().getObjList();

                                        // Old checks are cleared before the local rows replace the
                                        // list.
                                        seeDoctorLv.clearChoices();
                                        String inauguraName = (String) SPUtils.get("inauguralhospital", "");

                                        if (more) {

                                            for (int i = 0; i < objList.size(); i++) {
                                                if (inauguraName.equals(objList.get(i).getName())){

                                                    objList.remove(i);
                                                }
                                            }
                                            // The adapter is reused here as well.
                                            myHospitalAdapter.updateData(objList);
//                                            遍历已填加的医院添加选择的对勾
                                            for (int i = 0; i < objList.size(); i++) {
                                                if ((allHospital.size()>0)&&(allHospital.contains(objList.get(i)))){

                                                    seeDoctorLv.setItemChecked(i, true);
                                                }
                                            }
                                        }else {

                                            if ((allHospital.size()>0)&&(objList.containsAll(allHospital))){
                                                objList.removeAll(allHospital);

                                            }
                                            // Single-mode rows are filtered the same way as at the
                                            // province and city levels.
                                            myHospitalAdapter.updateData(objList);
                                            for (int i = 0; i < objList.size(); i++) {
                                                if (inauguraName.contains(objList.get(i).getName())){

                                                    seeDoctorLv.setItemChecked(i, true);
                                                }
                                            }

                                        }
                                    } else {

                                        getBackCode(response.code());
                                    }
                                }

                                @Override
                                public void onFailure(Call<AllHospitalBean> call, Throwable t) {

                                    hideProgressBar(1000);

                                    getNetWorkDialog(null,"网络异常，请重新加载","取消","确定");

                                }
                            });

                        }

                    }
                });
        pvOptions.show();

    }

    @Override
    public void getTokenSuccess() {
        // Reloads the unscoped list into a new adapter, which replaces whatever scope was shown
        // before.
        loadData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key to the superclass. Nothing here saves the current checks first.
        return super.onKeyDown(keyCode, event);
    }

    // 把选中的医院加入全局列表，并保存名字和id
    private void addHospital(){
        // Only the related hospitals ("more") are kept; a check in single mode is the own hospital,
        // which the confirm button posts instead.
        if (!more){
            // Single mode writes nothing to preferences, so picker rescopes in that mode keep no
            // state.
            return;
        }

        // Both editors are filled from the same shared list, so names and ids at one index belong
        // to the same hospital.
        SharedPreferences.Editor aSedit = assListSp.edit();
        SharedPreferences.Editor idEdit = idinfo.edit();
        // Each rescope (province, city, local) calls this before the list is replaced, so checks
        // made under the old scope are kept in the shared list, and the files are written from it.
        long[] checkedItemIds = seeDoctorLv.getCheckedItemIds();
        for (int i = 0; i < checkedItemIds.length; i++) {
            // Each checked item id is used as a row position for getItem, so the adapter's ids
            // must equal row positions for the right bean to be read.
            int intId = (int) checkedItemIds[i];
            AllHospitalBean.ResultBean.ObjListBean objListBean = (AllHospitalBean.ResultBean.ObjListBean) seeDoctorLv.getAdapter().getItem(intId);
            // Skips hospitals already present, so one picked again in another scope is not added
            // twice.
            if (!allHospital.contains(objListBean)){

                MyApplication.getInstance().getAllHospital().add(objListBean);
            }
        }
        // Rewrites every index from zero. Three hospitals give name0..name2 and id0..id2, then
        // count 3.
        for (int i = 0; i < allHospital.size(); i++) {
//            存储名字
            aSedit.putString("name" + i,allHospital.get(i).getName());

            idEdit.putString("id" + i, allHospital.get(i).getId());


        }

        // 存储数量
        aSedit.putInt("count", allHospital.size());
        // Both files get the same count, so readers of "name0".."nameN-1" and "id0".."idN-1" stop
        // at the same place. Keys past a shorter list stay in the file but are not counted.
        idEdit.putInt("count", allHospital.size());
        // commit writes synchronously, so both files are on disk before the confirm handler calls
        // finish.
        idEdit.commit();
        aSedit.commit();
    }


    /**
     * Fetches every hospital with no province or city scope. It runs from initView and again after
     * getTokenSuccess.
     */
    private void loadData(){
        showProgressBar("加载中...");

        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        AuthenCationCallBack authenCationCallBack = retrofitUtil.create(AuthenCationCallBack.class);
        // Empty first and second arguments mean no province and no single hospital.
        Call<AllHospitalBean> hostListData = authenCationCallBack.getAllHosPitallListData("","", "1", "V2.2", CommonUtils.getToken());
        hostListData.enqueue(new Callback<AllHospitalBean>() {
            @Override
            public void onResponse(Call<AllHospitalBean> call, Response<AllHospitalBean> response) {
                // The progress bar shown at the start of loadData is hidden before the response is
                // read.
                hideProgressBar(1000);
                if (response.code() == 200) {
                    final List<AllHospitalBean.ResultBean.ObjListBean> objList = response.body().getResult().getObjList();
                    String inauguraName = (String) SPUtils.get("inauguralhospital", "");

                    if (more) {

                        // Removes the row named by the saved own hospital, as the scoped queries
                        // do.
                        for (int i = 0; i < objList.size(); i++) {
                            if (inauguraName.equals(objList.get(i).getName())){

                                objList.remove(i);
                            }
                        }
                        // A new adapter replaces the empty one of initView. The scoped queries
                        // reuse it through updateData.
                        myHospitalAdapter = new MyHospitalAdapter(objList, SeeDoctorActivity.this);
                        seeDoctorLv.setAdapter(myHospitalAdapter);
//                                            遍历已填加的医院添加选择的对勾
                        for (int i = 0; i < objList.size(); i++) {
                            if ((allHospital.size()>0)&&(allHospital.contains(objList.get(i)))){

                                seeDoctorLv.setItemChecked(i, true);
                            }
                        }
                    }else {

                        if ((allHospital.size()>0)&&(objList.containsAll(allHospital))){
                            objList.removeAll(allHospital);

                        }
                        // Single mode also swaps in a new adapter, so later updateData calls act
                        // on this one.
                        myHospitalAdapter = new MyHospitalAdapter(objList, SeeDoctorActivity.this);
                        seeDoctorLv.setAdapter(myHospitalAdapter);
                        for (int i = 0; i < objList.size(); i++) {
                            // In single mode a second matching row would take the check from the
                            // first.
                            if (inauguraName.contains(objList.get(i).getName())){

                                seeDoctorLv.setItemChecked(i, true);
                            }
                        }

                    }
                } else {

                    // Non-200 codes leave the empty adapter from initView in place.
                    getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<AllHospitalBean> call, Throwable t) {

                hideProgressBar(1000);

                // On failure the list stays as it was and a retry dialog is shown.
                getNetWorkDialog(null,"网络异常，请重新加载","取消","确定");

            }
        });
    }

}
