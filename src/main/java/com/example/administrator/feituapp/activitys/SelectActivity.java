/*
 * Collects search filters for a records search and saves them to shared preferences before opening
 * ShowActivity with the extra "select" set to true. The filters are a hospital, a visit type, a
 * clinic number, a patient name and number, a check number, a date range and a set of modality
 * checkboxes. On the very first visit the hospital comes from the "autologin" preferences and
 * every box is checked; later visits restore what was last saved. One options picker is shared by
 * the hospital list, which is fetched through the login request, and the visit-type list, with
 * baseFlag telling them apart. Date pickers write to both SPUtils keys and the "select" file, and
 * initFinaSp turns the shown dates into timestamp strings when the search runs.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.LoginBin;
import com.example.administrator.feituapp.callback.LoginCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.LogeUtils;
import com.example.administrator.feituapp.utils.MyApplication;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.feezu.liuli.timeselector.TimeSelector;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Saved state is split over two preference files: "select" holds the text filters, dates, hospital
 * and the all/none flags, and "box" holds one entry per checked modality box.
 */
public class SelectActivity extends BaseActivity implements View.OnClickListener, OptionsPickerView.OnOptionsSelectListener,CompoundButton.OnCheckedChangeListener{

   private ImageView backSelectIv;
   private TextView hospitalTv;
   private ImageView hospitalSelIv;
   private TextView seeDocTv;
   private ImageView seeDocIv;
   private EditText seeDocNTv;
   private EditText personNameEt;
   private EditText patientNumEt;
   private EditText checkNumEt;
   private TextView timeSCon;
   private ImageView timeSIv;
   private TextView timeECon;
   private ImageView timeEIv;
   /**
    * Each modality box mirrors a key in the "box" preferences through onCheckedChanged, so
    * checking or clearing a box, even from code, rewrites that file.
    */
   private CheckBox ctCBox,mrCBox,drcrdxCBox,xaCBox,mgCBox,usCBox,esCBox;
   private CheckBox psCBox,otCBox,scCBox,allCBox;
   private Button btnSelect;
   private ArrayList<String> hospitalNames;
   private OptionsPickerView optionsPickerView;
   /**
    * The values for baseFlag: 1 means the shared picker shows hospitals, 2 means it shows visit
    * types.
    */
   private static final int hospital=1;
   private static final int checkType=2;
   /**
    * Set by setData before the picker is shown, so onOptionsSelect knows which list options1
    * indexes.
    */
   private int baseFlag;
   /**
    * Today's date from initTimeView; mouth holds Calendar.MONTH, which is zero-based, so it is
    * never shown without adding one.
    */
   private int year;
   private int mouth;
   private int day;
   /**
    * Parallel to hospitalNames: getNetData appends to both in step, so one index gives a
    * hospital's name and its id.
    */
   private ArrayList<String> idList;
   private SimpleDateFormat simpleDateFormat;
   /**
    * Read from the "select" file in onCreate; it is still false when initTimeView logs it, because
    * initView runs first.
    */
   private boolean isFirst;
   /**
    * Only used to log the own hospital id the first time a hospital list arrives.
    */
   private boolean first=true;
    /**
     * Becomes true once a hospital is picked in this activity instance; from then on the date
     * pickers default to today or three years back instead of the stored dates.
     */
    private boolean isChangeHos;
    /**
     * True when the current hospital is the fixed default centre, whose start date defaults to
     * three years back.
     */
    private boolean ifDefaultHos;
    /**
     * Zero-padded parts of today's date, used for date texts and picker defaults.
     */
    private String yearString;
    private String monthString;
    private String dayString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        // Overwrites the shared base address before getNetData builds its Retrofit client from it.
        Contanst.basMsesUrl = "https://app.radiology.example/api/";
        MyApplication.getInstance().addActivity(this);
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // initView must come before setClickListener, which needs the views, and listeners must be
        // set before boxTrue so that checking the boxes also writes the "box" preferences.
        initView();
        setClickListener();
        initList();
        //判断搜索界面是够是第一次进入
        SharedPreferences isEntry = getSharedPreferences("select", MODE_PRIVATE);
        // Defaults to true, so a device with no "select" file takes the first-entry path once and
        // then the flag is committed as false.
        isFirst = isEntry.getBoolean("isFirst", true);
        if (isFirst){
            //保存就诊医院以及当前登录用户信息
            initFirstSp();
            //默认全部勾选
            boxTrue();
            isEntry.edit().putBoolean("isFirst",false).commit();
        }else {
            //获得用户选择的数据
            getSaveSp();
        }
    }


    //第一次进入搜索界面
  private void initFirstSp() {
      // May be null when no id was saved; saveSP then passes null to putString, which Android
      // treats as removing the key.
      String id = getSharedPreferences("autologin", MODE_PRIVATE).getString("ownHospitalId", null);
      String ownHospital = (String) SPUtils.get("ownHospital", "没有拿到数据");
      LogeUtils.e("拿到的医院的名字"+ownHospital);
      if (ownHospital!=null){
          hospitalTv.setText(ownHospital);}
      // Seeds the "select" file with the logged-in user's hospital so ShowActivity and later
      // visits have one to start from.
      saveSP("hospitalId",id);
      saveSP("ownHospital",ownHospital);
      // Passing null removes "type", so getSaveSp falls back to "全部" for the visit type.
      saveSP("type",null);
  }

    /**
     * Positions 0 to 5 equal the numeric type codes judgeType produces and 6 is "all"; setData
     * restores the picker by index, so this order must stay fixed.
     */
    private void initList() {
        typeList.add(0, "其他");
        typeList.add(1, "门诊");
        typeList.add(2, "住院");
        typeList.add(3, "新生儿");
        typeList.add(4, "体检");
        typeList.add(5, "急诊");
        typeList.add(6,"全部");
    }

    private void setClickListener() {
        // The back icon closes the screen without saving anything.
        backSelectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        hospitalTv.setOnClickListener(this);
        hospitalSelIv.setOnClickListener(this);
        seeDocTv.setOnClickListener(this);
        seeDocIv.setOnClickListener(this);
        timeSCon.setOnClickListener(this);
        timeSIv.setOnClickListener(this);
        timeECon.setOnClickListener(this);
        timeEIv.setOnClickListener(this);
        ctCBox.setOnCheckedChangeListener(this);
        mrCBox.setOnCheckedChangeListener(this);
        drcrdxCBox.setOnCheckedChangeListener(this);
        xaCBox.setOnCheckedChangeListener(this);
        mgCBox.setOnCheckedChangeListener(this);
        usCBox.setOnCheckedChangeListener(this);
        esCBox.setOnCheckedChangeListener(this);
        psCBox.setOnCheckedChangeListener(this);
        otCBox.setOnCheckedChangeListener(this);
        scCBox.setOnCheckedChangeListener(this);
        // The select-all box goes through the same listener, where it cascades to boxTrue or
        // boxFalse.
        allCBox.setOnCheckedChangeListener(this);
        btnSelect.setOnClickListener(this);
    }

    private void initView() {
        // Each section is an included layout, so its children are looked up inside that container
        // rather than from the activity root.
        View include = findViewById(R.id.select_include);
        TextView textView = (TextView) include.findViewById(R.id.textView);
        textView.setText("搜索");
        backSelectIv = (ImageView)include.findViewById(R.id.back_iv);

        View seeDC = findViewById(R.id.seeDC);
        hospitalTv = (TextView) seeDC.findViewById(R.id.hosNameT);
        hospitalSelIv = (ImageView)seeDC.findViewById(R.id.hosSeIv);
        seeDocTv = (TextView)seeDC.findViewById(R.id.tv_seDocCon);
        seeDocTv.setText("全部");
        seeDocIv = (ImageView)seeDC.findViewById(R.id.iv_seeDocB);
        seeDocNTv = (EditText) seeDC.findViewById(R.id.tv_seeDocNC);

        View persionInCon = findViewById(R.id.patienInCon);
        personNameEt = (EditText) persionInCon.findViewById(R.id.personName);
        patientNumEt = (EditText) persionInCon.findViewById(R.id.patientNum);
        checkNumEt = (EditText) persionInCon.findViewById(R.id.checkNum);

        View timeConV = findViewById(R.id.timeConV);
        timeSCon = (TextView) timeConV.findViewById(R.id.tv_timeConS);
        timeSIv = (ImageView)timeConV.findViewById(R.id.iv_timeS);
        timeECon = (TextView) timeConV.findViewById(R.id.tv_timeConE);
        timeEIv = (ImageView)timeConV.findViewById(R.id.iv_timeE);
        // Needs timeSCon and timeECon already found, since it writes today's date into both.
        initTimeView();

        View boChe = findViewById(R.id.bottom_chebo);
        ctCBox = (CheckBox) boChe.findViewById(R.id.ctBox);
        mrCBox = (CheckBox) boChe.findViewById(R.id.mrBox);
        drcrdxCBox = (CheckBox) boChe.findViewById(R.id.drcrdxbox);
        xaCBox = (CheckBox) boChe.findViewById(R.id.xaBox);
        mgCBox = (CheckBox) boChe.findViewById(R.id.mgBox);
        usCBox = (CheckBox) boChe.findViewById(R.id.usBox);
        esCBox = (CheckBox) boChe.findViewById(R.id.esBox);
        psCBox = (CheckBox) boChe.findViewById(R.id.psBox);
        otCBox = (CheckBox) boChe.findViewById(R.id.otBox);
        scCBox = (CheckBox) boChe.findViewById(R.id.scBox);
        allCBox = (CheckBox) boChe.findViewById(R.id.allBox);
        // Runs after every box is found, so cblistData holds all eleven boxes with the select-all
        // box last.
        addBox();
        btnSelect = (Button) findViewById(R.id.btnSelect);
        // One picker is reused for both lists; setData reloads its data on each show.
        optionsPickerView = new OptionsPickerView<Object>(this);
    }

    private void initTimeView() {
        LogeUtils.e("//如果是第一次显示系统时间isFirst"+isFirst);
        LogeUtils.e("系统显示的时间");
        //初始化系统时间
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        mouth = c.get(Calendar.MONTH);
        // Both date texts start at today; getSaveSp may later replace them with saved dates.
        day = c.get(Calendar.DAY_OF_MONTH);

        yearString = String.valueOf(year);
        if (yearString.length()==1){
            yearString="0"+yearString;
        }
        //真实时间要+1
        monthString = String.valueOf(mouth + 1);
        if (monthString.length()==1){
            monthString="0"+monthString;
        }
        dayString = String.valueOf(day);
        if (dayString.length()==1){
            dayString="0"+dayString;
        }
        timeSCon.setText(yearString+"-"+monthString+"-"+dayString);
        timeECon.setText(yearString+"-"+monthString+"-"+dayString);
    }

    private List<CheckBox> cblistData=new ArrayList<>();
    /**
     * The order here is the order boxTrue, boxFalse, initFinaSp and getUnCheckCb walk the boxes.
     */
    private void addBox() {
        cblistData.add(ctCBox);
        cblistData.add(mrCBox);
        cblistData.add(drcrdxCBox);
        cblistData.add(xaCBox);
        cblistData.add(mgCBox);
        cblistData.add(usCBox);
        cblistData.add(esCBox);
        cblistData.add(psCBox);
        cblistData.add(otCBox);
        cblistData.add(scCBox);
        cblistData.add(allCBox);
    }

    /**
     * Each setChecked that changes a box fires onCheckedChanged, so this also writes every
     * modality key into "box"; the select-all box's label then switches to the "deselect all"
     * text.
     */
    private void boxTrue(){
        if (cblistData.size()>0){
            for (int i = 0; i < cblistData.size(); i++) {
                CheckBox checkBox = cblistData.get(i);
                checkBox.setChecked(true);
            }
            allCBox.setText("不全选");
        }
    }
    /**
     * Clears every box, and each change removes its key from "box", leaving that file empty of
     * modality keys.
     */
    private void boxFalse(){
        if (cblistData.size()>0){
            for (int i = 0; i < cblistData.size(); i++) {
                CheckBox checkBox = cblistData.get(i);
                checkBox.setChecked(false);
            }
            allCBox.setText("全选");
        }
    }

    @Override
    public void onClick(View v) {
        // Every view registered with this listener in setClickListener ends up here, keyed by view
        // id.
        switch (v.getId()){
            case R.id.btnSelect:
                //保存搜索框里面的内容
                saveTvText();
                //跳转到showActivity
                Intent intent = new Intent(SelectActivity.this, ShowActivity.class);
                //保存开始时间以及结束时间以及是否全部选中或者是全部不选中
                initFinaSp();
                intent.putExtra("select",true);
                startActivity(intent);
                break;
            //进入网络请求
            case R.id.hosNameT:
                LogeUtils.e("hosNameT");
                getNetData();
                break;
            case R.id.hosSeIv:
                LogeUtils.e("hosSeIv");
                getNetData();
                break;
            case R.id.tv_seDocCon:
                LogeUtils.e("tv_seDocCon");
                setData(typeList,checkType,null);
                break;
            case R.id.iv_seeDocB:
                LogeUtils.e("集合的长度"+typeList.size());
                setData(typeList,checkType,null);
                break;
            //下面是点击选择时间
            case R.id.tv_timeConS:
                //1、未切换医院时使用保存的时间，没有则用系统时间
                //2、切换到默认中心时默认是三年前，其他医院默认是当前时间
                if (isChangeHos){
                    if (ifDefaultHos){
                        selectDate(R.id.tv_timeConS, "2000-1-1 00:00", (year-3)+"",
                                monthString,dayString );
                    }else {
                        selectDate(R.id.tv_timeConS, "2000-1-1 00:00", year+"",
                                monthString,dayString );
                    }
                } else {
                    selectDate(R.id.tv_timeConS, "2000-1-1 00:00", (String) SPUtils.get("StartYear",year + ""),
                            (String) SPUtils.get("StartMouth",monthString), (String) SPUtils.get("StartDay",dayString));
                        }
                break;

            case R.id.iv_timeS:
                if (isChangeHos){
                    if (ifDefaultHos){
                        selectDate(R.id.tv_timeConS, "2000-1-1 00:00", (year-3)+"",
                                monthString,dayString );
                    }else {
                        selectDate(R.id.tv_timeConS, "2000-1-1 00:00", year+"",
                                monthString,dayString );
                    }
                } else{
                    selectDate(R.id.tv_timeConS, "2000-1-1 00:00",(String) SPUtils.get("StartYear", year + ""),
                            (String) SPUtils.get("StartMouth",monthString),(String) SPUtils.get("StartDay", dayString));
                }
                break;
            // End date: the earliest selectable time is the last picked start ("StartFlag"), so an
            // end before the chosen start cannot be picked; the default follows the same
            // hospital-change rule as the start.
            case R.id.tv_timeConE:
                if (isChangeHos){
                    selectDate(R.id.tv_timeConE,(String) SPUtils.get("StartFlag", "2000-1-1 00:00")
                            , year+"",monthString,dayString );
                }else {
                    selectDate(R.id.tv_timeConE,(String) SPUtils.get("StartFlag", "2000-1-1 00:00")
                            ,(String) SPUtils.get("EndYear", year + ""),
                            (String) SPUtils.get("EndMouth",monthString),(String) SPUtils.get("EndDay", dayString));
            }
                break;
            case R.id.iv_timeE:
                if (isChangeHos){
                    selectDate(R.id.tv_timeConE, (String) SPUtils.get("StartFlag", "2000-1-1 00:00")
                    , year + "", monthString, dayString);
                }else {
                selectDate(R.id.tv_timeConE,(String) SPUtils.get("StartFlag", "2000-1-1 00:00")
                        , (String) SPUtils.get("EndYear", year + ""),
                        (String) SPUtils.get("EndMouth",monthString),
                        (String) SPUtils.get("EndDay", dayString));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns the shown dates into search bounds: "yyyy-MM-dd" becomes "yyyyMMdd" plus "000000" for
     * the start and plus "235959" for the end, so the range covers both whole days.
     */
    private void initFinaSp() {
        String sTrim = timeSCon.getText().toString().trim();
        String startspl = splitString(sTrim);
        saveSP("beginDate", startspl + "000000");
        LogeUtils.e("保存开始时间" + startspl);

        String eTrim = timeECon.getText().toString().trim();
        String endspl = splitString(eTrim);
        saveSP("endDate", endspl+"235959");
        LogeUtils.e("保存结束时间" +endspl);

        //全选按钮
        // A modality box cleared after select-all leaves allBox checked, so every box must be.
        boolean checked = true;
        for (int i = 0; i < cblistData.size(); i++) {
            checked = checked && cblistData.get(i).isChecked();
        }
        LogeUtils.e("全选按钮"+checked);
        // getSaveSp checks "all" before "none" and the single box keys, so this flag alone
        // restores the fully checked state.
        if (checked){
                saveSP("all","all");
            }else {
                saveSP("all","");
            }
        //判断是否一个都没选中
        getUnCheckCb();
        }

    /**
     * Drops every '-' by joining the split parts; text with no dash comes back unchanged and empty
     * text gives an empty string.
     */
    private String splitString(String time) {
        StringBuilder builder = new StringBuilder();
        String[] split = time.split("-");
        for (int i = 0; i < split.length; i++) {
            String s = split[i];
            builder.append(s);
        }
        return builder.toString();
    }


    /**
     * Filled by initList during onCreate; field initialisers run at construction, so the list
     * exists before that call.
     */
    private ArrayList<String> typeList=new ArrayList<>();

    /**
     * Both branches load the list as a single column with no cycling and preselect the index last
     * stored under "hospitalName" or "checkTypeName", defaulting to 0.
     */
    private void setData(ArrayList<String> listData,int flag,List ids) {
        baseFlag = flag;
        if (flag == hospital) {
            optionsPickerView.setPicker(listData,null,null, true);
            optionsPickerView.setCyclic(false,false,false);
            // The stored index refers to a position in the list built by the last getNetData, so
            // it relies on the list keeping the same order between requests.
            optionsPickerView.setSelectOptions((int)SPUtils.get("hospitalName",0),0,0);
            optionsPickerView.setOnoptionsSelectListener( this);
            optionsPickerView.show();
        }
        if (flag==checkType){
            optionsPickerView.setPicker(listData,null,null, true);
            optionsPickerView.setCyclic(false,false,false);
            optionsPickerView.setSelectOptions((int)SPUtils.get("checkTypeName",0),0,0);
            optionsPickerView.setOnoptionsSelectListener( this);
            optionsPickerView.show();
        }
    }
    @Override
    public void onOptionsSelect(int options1, int option2, int options3) {
        // idList and hospitalNames are built in step by getNetData, so the same options1 gives a
        // hospital's name and its id.
        if (baseFlag==hospital) {
            // Stores the chosen hospital's id in "select" before the name branch below resets the
            // other filters.
            if (idList != null) {
                String s = idList.get(options1);
                Log.e("医院Id", s);
                saveSP("hospitalId", s);
                LogeUtils.e("id"+s);
            }
            if (hospitalNames != null) {
                // Marks the change so the date pickers stop using dates stored for the previous
                // hospital.
                isChangeHos=true;
                String s1 = hospitalNames.get(options1);
                SPUtils.put("hospitalName", options1);
                hospitalTv.setText(s1);
                saveSP("ownHospital",s1);
                //一点新的医院被切换过后，所有的搜索条件都要设置默认的(置空)
                boxTrue();
                //默认中心的开始时间是三年前，其他是当前时间
                if ("飞图影像中心".equals(s1)) {
                    ifDefaultHos=true;
                    // cleanAll sets both dates to today, so it must run before the start text is
                    // moved three years back or it would undo that change.
                    cleanAll();
                    timeSCon.setText((year-3) + "-" + monthString + "-" + dayString);
                    timeECon.setText(yearString + "-" + monthString + "-" + dayString);
                    // Saved under the flag key getSaveSp reads, so the three-years-back start
                    // survives a restart; an end flag saved earlier is left as it is.
                    saveSP("beginDateflag",(year-3) + "-" + monthString + "-" + dayString);
                } else {
                    ifDefaultHos=false;
                    saveSP("beginDateflag",year + "-" + monthString + "-" + dayString);
                    // For any other hospital both dates are simply reset to today by cleanAll.
                    cleanAll();
                }
            }
        }

        //保存检查类型
        if (baseFlag==checkType){
            // options1 indexes typeList; judgeType turns the label into "0" to "5" or the "all"
            // label, and a null result leaves the stored type untouched.
            seeDocTv.setText(typeList.get(options1));
            SPUtils.put("checkTypeName",options1);
            String s1 = typeList.get(options1);
            String myType = judgeType(s1);
                if (myType != null) {
                    saveSP("type",myType);
                }
            }
    }

    /**
     * Calls the login endpoint again only to get the hospital list; it needs both a saved mobile
     * number and password, though only the number is sent.
     */
    private void getNetData() {
        SharedPreferences autologin = getSharedPreferences("autologin", MODE_PRIVATE);
        if (autologin!=null){
            String number = autologin.getString("mobile", null);
            String password = autologin.getString("password", null);
            if (number!=null&&password!=null){
                Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
                LoginCallBack loginCallBack = retrofitUtil.create(LoginCallBack.class);
                Call<LoginBin> loginData = loginCallBack.getLoginData(number, "", "3",
                        CommonUtils.phone_EIMI(this), "V2.2");
                loginData.enqueue(new retrofit2.Callback<LoginBin>() {
                    @Override
                    public void onResponse(Call<LoginBin> call, final Response<LoginBin> response) {
                        // Any status other than 200 goes to getBackCode; only a 200 response
                        // rebuilds the lists and shows the picker.
                        if (response.code()==200){
                            LoginBin body = response.body();
                            LoginBin.ResultBean result = body.getResult();
                            String ownHospital = result.getOwnHospital();
                            String ownHospitalId = result.getOwnHospitalId();
                            List<LoginBin.ResultBean.HpListBean> hpList = result.getHpList();
                            LogeUtils.e("获得的集合的长度"+hpList.size());
                            // Both lists are replaced on each response, so indexes from an older
                            // list no longer apply.
                            idList = new ArrayList<>();
                            hospitalNames = new ArrayList<>();
                            // When the server returns any hospitals, the fixed default centre goes
                            // first with its fixed id, then every other entry except the default
                            // centre and the user's own hospital, which is appended last. For
                            // example, hpList [A, own, default] gives names [default, A, own].
                            if (hpList.size()>0){
                                hospitalNames.add("飞图影像中心");
                                idList.add("10001201");
                                for (int i = 0; i < hpList.size(); i++) {
                                    String name = hpList.get(i).getName();
                                    String hsId = hpList.get(i).getHsId();
                                    if (!"飞图影像中心".equals(name)){
                                        if ( !name.equals(ownHospital)){
                                            hospitalNames.add(name);
                                            idList.add(hsId );}
                                    }
                                }
                            }
                            // The own hospital is added even when hpList is empty, so the list may
                            // hold just that one entry.
                            if (!TextUtils.isEmpty(ownHospital)) {
                                if (!"飞图影像中心".equals(ownHospital)){
                                hospitalNames.add(ownHospital);
                                idList.add(ownHospitalId);
                                saveSP("ownHospitalId", ownHospitalId);
                                }
                               if (first){
                                   LogeUtils.e("就职医院的id"+ownHospitalId);
                                   first=false;
                               }
                            }
                            // Runs inside the network callback, after both lists are complete.
                            if (hospitalNames!=null&&hospitalNames.size()>0){
                                            setData(hospitalNames,hospital,idList);
                                        }
                        }else {
                            getBackCode(response.code());
                        }
                    }
                    @Override
                    public void onFailure(Call<LoginBin> call, Throwable t) {
                        // Network failure only shows a dialog; the picker is not opened.
                        getNetWorkDialog(null,"网络异常，请重新加载","取消","确定");
                    }
                });
            }
        }
    }

    //时间选择器
    private void selectDate(final int id, String startTime, String year,String mouth,String day) {
        TimeSelector timeSelector = new TimeSelector(SelectActivity.this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                Log.e("time",time);
                // The result is split at the space and the date part at '-', so the code expects a
                // result shaped "yyyy-MM-dd HH:mm" with three date parts.
                String[] split = time.split(" ");
                if (id==R.id.tv_timeConS){
                    Log.e("StartFlag",time);
                    // The full start string becomes the earliest time for the end picker, while
                    // its date parts become the start picker's next defaults.
                    SPUtils.put("StartFlag",time);
                    timeSCon.setText(split[0]);
                    String[] starT = split[0].split("-");
                    SPUtils.put("StartYear",starT[0]);
                    SPUtils.put("StartMouth",starT[1]);
                    SPUtils.put("StartDay",starT[2]);
                    // Also written to the "select" file so getSaveSp can restore the start date on
                    // a later visit.
                    saveSP("beginDateflag",split[0]);
                }else if (id==R.id.tv_timeConE){
                    // The end date is stored as a flag for getSaveSp and as separate parts for the
                    // end picker's next defaults.
                    saveSP("endDateflag",split[0]);
                    String[] starT = split[0].split("-");
                    SPUtils.put("EndYear",starT[0]);
                    SPUtils.put("EndMouth",starT[1]);
                    SPUtils.put("EndDay",starT[2]);
                    timeECon.setText(split[0]);
                }
            }
        }, startTime, (String) DateFormat.format("yyyy-MM-dd HH:mm", new Date()));
        timeSelector.setMode(TimeSelector.MODE.YMD);// 只显示 年月日
        timeSelector.show();
        // The default date is set after show, on the already displayed picker.
        timeSelector.setDefaultDate(year,mouth,day);
    }

    /**
     * Strips the first unit character found (year, then month, then day) and everything after it,
     * padding one-digit months and days, so "3月" gives "03"; text with none of the three returns
     * null.
     */
    private String stringFormat(String s) {
        String result=null;
        if (s.contains("年")){
            int nian = s.lastIndexOf("年");
            String substring = s.substring(0, nian);
            result = substring;
        }else if (s.contains("月")){
            int yue = s.lastIndexOf("月");
            String substring = s.substring(0, yue);
            if (substring.length()==1){
                substring="0"+substring;
            }
            result = substring;
        } else if (s.contains("日")){
            int ri = s.lastIndexOf("日");
            String substring = s.substring(0, ri);
            if (substring.length()==1){
                substring="0"+substring;
            }
            result = substring;
        }
        return result;
    }

    /**
     * Maps a visit-type label to the code stored as "type"; it is the inverse of judgeSeeDocType,
     * and a label not in typeList gives null.
     */
    private String judgeType(String stringT) {
        String s = null;
        if (stringT.equals("其他")) {
            s = Integer.toString(0);
        } else if (stringT.equals("门诊")) {
            s = Integer.toString(1);
        } else if (stringT.equals("住院")) {
            s = Integer.toString(2);
        } else if (stringT.equals("新生儿")) {
            s = Integer.toString(3);
        } else if (stringT.equals("体检")) {
            s = Integer.toString(4);
        } else if (stringT.equals("急诊")) {
            s = Integer.toString(5);
        }else if (stringT.equals("全部")){
            s="全部";
        }
        return s;
    }
     /**
      * Turns a stored type code back into its label for display; the "all" label maps to itself,
      * and any other value gives null, which leaves the text unchanged.
      */
     public String judgeSeeDocType(String stringT) {
        String s = null;
        if (stringT.equals("0")) {
            s = "其他";
        } else if (stringT.equals("1")) {
            s = "门诊";
        } else if (stringT.equals("2")) {
            s = "住院";
        } else if (stringT.equals("3")) {
            s = "新生儿";
        } else if (stringT.equals("4")) {
            s = "体检";
        } else if (stringT.equals("5")) {
            s = "急诊";
        } else if (stringT.equals("全部")){
            s="全部";
        }
        return s;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each modality box adds its key to "box" when checked and removes it when cleared; the
        // select-all box instead checks or clears every box.
        switch (buttonView.getId()){
            case  R.id.ctBox:
                LogeUtils.e("ctBox");
                if (isChecked){
                    saveBoxData("ct","CT");
                }else {
                    removeBoxData("ct");
                }
                break;
            case R.id.mrBox:
                LogeUtils.e("mrBox");
                if (isChecked){
                    saveBoxData("mr","MR");
                }else {
                    removeBoxData("mr");
                }
                break;
            case R.id.xaBox:
                LogeUtils.e("xaBox");
                if (isChecked){
                    saveBoxData("xa","XA");
                }else {
                    removeBoxData("xa");
                }
                break;
            case R.id.drcrdxbox:
                LogeUtils.e("drcrdxbox");
                if (isChecked){
                    // One box stands for three modality codes, stored joined by '@' as a single
                    // value.
                    saveBoxData("drcr","DR@CR@DX");
                }else {
                    removeBoxData("drcr");
                }
                break;
            case R.id.mgBox:
                LogeUtils.e("mgBox");
                if (isChecked){
                    saveBoxData("mg","MG");
                }else {
                    removeBoxData("mg");
                }
                break;
            case R.id.usBox:
                LogeUtils.e("usBox");
                if (isChecked){
                    saveBoxData("us","US");
                }else {
                    removeBoxData("us");
                }
                break;
            case R.id.esBox:
                LogeUtils.e("esBox");
                if (isChecked){
                    saveBoxData("es","ES");
                }else {
                    removeBoxData("es");
                }
                break;
            case R.id.psBox:
                LogeUtils.e("psBox");
                if (isChecked){
                    saveBoxData("ps","PS");
                }else {
                    removeBoxData("ps");
                }
                break;
            case R.id.otBox:
                LogeUtils.e("otBox");
                if (isChecked){
                    saveBoxData("ot","OT");
                }else {
                    removeBoxData("ot");
                }
                break;
            case R.id.scBox:
                LogeUtils.e("scBox");
                if (isChecked){
                    saveBoxData("sc","SC");
                }else {
                    removeBoxData("sc");
                }
                break;
            case R.id.allBox:
                LogeUtils.e("allBox"+isChecked);
                // setChecked only notifies on an actual change, so the select-all box reaching its
                // own state again inside boxTrue or boxFalse does not recurse.
                if (isChecked){
                    //全部选中
                    boxTrue();
                }else {
                    boxFalse();
                }
                break;
            default:
                break;
        }
    }

    //共享参数保存复选框的选择情况
    private void saveBoxData(String key, String value) {
        // The "box" file only ever holds keys of checked boxes, so reading it back with getAll
        // gives the checked set.
        SharedPreferences select = getSharedPreferences("box", MODE_PRIVATE);
        SharedPreferences.Editor edit = select.edit();
        edit.putString(key,value);
        // commit writes synchronously, so the change is stored before the next line runs.
        edit.commit();
    }

    //共享参数清除复选框的选择
    private void removeBoxData( String key) {
        SharedPreferences getBox = getSharedPreferences("box", MODE_PRIVATE);
        SharedPreferences.Editor edit1 = getBox.edit();
        edit1.remove(key);
        edit1.commit();
    }

    //保存搜索框的内容
    private void saveTvText() {
        // Empty fields are saved as empty strings, which replaces any earlier value.
        String trim = seeDocNTv.getText().toString().trim();
        LogeUtils.e("就诊号"+trim);
        saveSP("clinicId",trim);
        String trim2 = personNameEt.getText().toString().trim();
        saveSP("name",trim2);
        String trim3 = patientNumEt.getText().toString().trim();
        saveSP("patientNo",trim3);
        String trim4 = checkNumEt.getText().toString().trim();
        saveSP("checkNo",trim4);
    }

    /**
     * Every filter except the modality boxes goes through here into the "select" file, committed
     * synchronously so ShowActivity sees it immediately.
     */
    private void saveSP(String key, String value) {
        SharedPreferences select = getSharedPreferences("select", MODE_PRIVATE);
        SharedPreferences.Editor edit1 = select.edit();
        edit1.putString(key,value);
        edit1.commit();
    }

    //判断复选框一个都没选中的情况
    private boolean getUnCheckCb() {
        // Counts unchecked boxes as it walks the list; "none" is written only when the last box
        // reached makes the count equal the list size. With eleven boxes, all unchecked, the
        // eleventh sees count 10 and writes "none"; if any unchecked box is followed by a checked
        // one, the last write is "". When every box is checked nothing is written, but initFinaSp
        // has then set "all", which getSaveSp reads first.
        boolean allCheck=false;
        int size = cblistData.size();
        int couot=0;
        for (int i = 0; i < size; i++) {
            CheckBox checkBox = cblistData.get(i);
            if (!checkBox.isChecked()){
                LogeUtils.e("count"+couot);
                if (couot==size-1){
                    LogeUtils.e("进行全不选择的存储");
                    saveSP("none","none");
                }else {
                    saveSP("none","");
                }
                couot++;
            }
        }
        return allCheck;
    }

    /**
     * Restores the screen from the "select" file in the order the views were built; any value not
     * found leaves the text set by initView and initTimeView.
     */
    public void getSaveSp() {
        LogeUtils.e("获得用户保存的数据");
        SharedPreferences select = getSharedPreferences("select", MODE_PRIVATE);

        String ownHospital = select.getString("ownHospital", "没有就诊医院");
        // ifDefaultHos is recomputed from the saved name because isChangeHos starts false and the
        // start-date picker only reads it after a hospital change.
        if ("飞图影像中心".equals(ownHospital)){
            ifDefaultHos=true;
        }else {
            ifDefaultHos = false;
        }
        hospitalTv.setText(ownHospital);

        // "type" is absent after initFirstSp, so the "all" label is the fallback and
        // judgeSeeDocType maps it to itself.
        String type = select.getString("type", "全部");
            String notype = judgeSeeDocType(type);
            if (notype!=null){
            seeDocTv.setText(notype);
            }

        String clinicId = select.getString("clinicId", "");
        if (!TextUtils.isEmpty(clinicId)){
            LogeUtils.e("就诊号为空");
            seeDocNTv.setText(clinicId);
        }

        String name = select.getString("name", null);
        if (name!=null){
            LogeUtils.e("病人的名字不为空");
            personNameEt.setText(name);
        }

        String patientNo = select.getString("patientNo", null);
        if (null!=patientNo){
            LogeUtils.e("病人的编号不为空");
            patientNumEt.setText(patientNo);
        }


        String checkNo = select.getString("checkNo", null);
        if (checkNo!=null){
            LogeUtils.e("检查编号为空");
            checkNumEt.setText(checkNo);
        }

        // The flag keys hold the "yyyy-MM-dd" form shown on screen, not the timestamp form
        // initFinaSp saves.
        String beginDate = select.getString("beginDateflag", "");
        LogeUtils.e("开始时间select.getString(\"beginDate\", null);"+ beginDate);
        if (!TextUtils.isEmpty(beginDate)){
            LogeUtils.e("开始时间不为空");
            timeSCon.setText(beginDate);
        }else {
            LogeUtils.e("开始时间为空");
        }

        String endDate = select.getString("endDateflag", "");
        LogeUtils.e("结束时间select.getString(\"endDate\", null)"+endDate);
        if (!TextUtils.isEmpty(endDate)){
            timeECon.setText(endDate);
        }else {
            LogeUtils.e("结束时间为空");
        }
        // Priority is "all", then "none", then the single box keys; only the last case reads the
        // "box" file.
        String all = select.getString("all", "");
        if (!TextUtils.isEmpty(all)){
            LogeUtils.e("全部进行了选择");
            boxTrue();
        }else {
            String none = select.getString("none", "");
            if (!TextUtils.isEmpty(none)){
                LogeUtils.e("全部不进行选择");
                boxFalse();
            }else {
                //点击了某一些情况
                SharedPreferences getBox = MyApplication.getInstance().getSharedPreferences("box", MODE_PRIVATE);
                Map<String, ?> allbox = getBox.getAll();
                if (allbox!=null){
                    Set<String> keySet = allbox.keySet();
                    Iterator<String> iterator = keySet.iterator();
                    while (iterator.hasNext()){
                        String in = iterator.next();
                        // Only boxes found in the file are checked; boxes start unchecked, and
                        // checking them fires onCheckedChanged, which writes the same keys back.
                        String str = (String)allbox.get(in);
                        LogeUtils.e(str+"每一个选择的按钮");
                        if (str.equals("CT")){
                        ctCBox.setChecked(true);}
                        if (str.equals("MR")){
                            mrCBox.setChecked(true);
                        }
                        if (str.equals("DR@CR@DX")){
                            drcrdxCBox.setChecked(true);
                        }
                        if (str.equals("XA")){
                            xaCBox.setChecked(true);
                        }
                        if (str.equals("MG")){
                            mgCBox.setChecked(true);
                        }
                        if (str.equals("US")){
                            usCBox.setChecked(true);
                        }
                        if (str.equals("ES")){
                            esCBox.setChecked(true);
                        }
                        if (str.equals("CT")){
                        ctCBox.setChecked(true);}
                        if (str.equals("PS")){
                        psCBox.setChecked(true);}
                        if (str.equals("OT")){
                        otCBox.setChecked(true);}
                        if (str.equals("SC")){
                        scCBox.setChecked(true);}
                    }
                }
            }
        }
    }

    /**
     * Resets the visit type in both the view and the "select" file, but the text fields and dates
     * change only on screen until the next search saves them.
     */
    private void cleanAll() {
        //就诊类型清空
        seeDocTv.setText("全部");
        saveSP("type","全部");
        //就诊号清空
        seeDocNTv.setText("");
        //病人的名字、编号、检查编号
        personNameEt.setText("");
        patientNumEt.setText("");
        checkNumEt.setText("");
        //时间初始化
        timeSCon.setText(year + "-" + monthString + "-" + dayString);
        timeECon.setText(year + "-" + monthString + "-" + dayString);

    }
}
