/*
 * Supplies shared behaviour for the app's activities. It holds a static network-change listener
 * slot that each created activity claims. It sends a login request and, on a successful reply,
 * copies the result into several preference stores before opening the next screen. It also shows
 * dialogs for lost connectivity and for server status codes. Control for status codes runs from
 * getBackCode, which records the code in flageCode and shows a dialog, to the dialog click
 * handler, which reads flageCode back to either erase local data and return to MainActivity or
 * call login again with a fixed password value and type "3". Subclasses hook in through
 * getTokenSuccess and setButtonClick, which do nothing here.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.example.administrator.feituapp.MainActivity;
import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.AllHospitalBean;
import com.example.administrator.feituapp.bean.LoginBin;
import com.example.administrator.feituapp.callback.LoginCallBack;
import com.example.administrator.feituapp.receiver.NetBroadcastReceiver;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.LogeUtils;
import com.example.administrator.feituapp.utils.MyApplication;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.utils.ToastUtils;
import com.example.administrator.feituapp.widget.CodeCenterDialog;
import com.example.administrator.feituapp.widget.IntnetSeetingDialog;
import com.example.administrator.feituapp.widget.MyCenterDialog;
import com.example.administrator.feituapp.widget.WaitProgressBar;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Activity基类
 */
public  class BaseActivity extends AppCompatActivity implements NetBroadcastReceiver.NetEvevt, IntnetSeetingDialog.OnCenterItemClickListener, CodeCenterDialog.OnCenterItemClickListener, MyCenterDialog.OnCenterItemClickListener {
    /**
     * Progress dialog shared by showProgressBar and hideProgressBar; a show call while one already
     * exists reuses it and ignores the new text.
     */
    protected WaitProgressBar waitProgress;
    //网络监听相关
    public int netMobile = 2;

    /**
     * Last code handled by getBackCode (600, 601, 602 or 603, with 604 stored as 600), read by the
     * CodeCenterDialog click handler to choose its action; stays 0 until getBackCode matches a
     * code.
     */
    private int flageCode;
    /**
     * These stores and editors stay null until initSp runs, and the login success path writes
     * through authoEdit and authoLoginEdit, so it calls initSp before any write.
     */
    private SharedPreferences authoSp;
    private SharedPreferences.Editor authoEdit;
    private SharedPreferences.Editor authoLoginEdit;
    private SharedPreferences autologin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the content view is set, the static evevt is pointed at this instance, so network
        // changes go to whichever activity was created last.
        setContentView(R.layout.activity_base);
        //注册网络变化的监听
        evevt = this;
        initActionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The slot is cleared only if it still points here; if a later activity has already
        // claimed it, destroying this one leaves that newer listener in place.
        if (evevt == this) {
            evevt = null;
        }
    }

    /**
     * 初始化ActionBar
     */
    public void initActionBar() {
        // Requires the theme to supply an action bar, since isShowing is called on the result
        // directly.
        ActionBar supportActionBar = getSupportActionBar();
        boolean showing = supportActionBar.isShowing();
        if (showing) {
            supportActionBar.hide();
        }
    }



    /**
     * Sends the credentials asynchronously; the context decides whether MainActivity's
     * login_progress is shown and is also used for the CommonUtils.phone_EIMI value, toasts and
     * the intents started on success.
     */
    public void login(String user_name_et, String md5_user_pwd, String type, final Context context) {
        if (context instanceof MainActivity) {
            ((MainActivity) context).login_progress.setVisibility(View.VISIBLE);
        }

        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        LoginCallBack loginCallBack = retrofitUtil.create(LoginCallBack.class);

        // The last argument is a fixed version string sent with every login.
        Call<ResponseBody> loginData = loginCallBack.getLoginResponbody(user_name_et, md5_user_pwd, type, CommonUtils.phone_EIMI(context), "V2.2");

        // enqueue returns at once, so the request finishes after login has returned; both outcomes
        // call setButtonClick and hide the progress view before anything else.
        loginData.enqueue(new retrofit2.Callback<ResponseBody>() {
            // Holds the raw body text read once from the response, since a response body can only
            // be read a single time.
            private String string;

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                //相应后修改按钮点击切换
                setButtonClick();
                if (context instanceof MainActivity) {
                    ((MainActivity) context).login_progress.setVisibility(View.GONE);
                }
                // Only HTTP 200 is processed; any other status hides the progress and re-enables
                // the button but shows no message.
                int code = response.code();
                try {
                    if (code == 200) {

                        //得到数据成功
                        string = response.body().string();

                        if (string != null) {
                            //服务器返回的数据
                            //开始存入shareperformance
                            initSp();
                            LogeUtils.e("登陆获得的信息不为空");

                            // The body is first parsed as plain JSON just to read Code; E0000 to
                            // E0003 only show a toast, and any other code falls through to the
                            // full Gson parse. A reply without Code makes getString throw, which
                            // reaches the catch and shows the failure toast.
                            JSONObject jsonObject = new JSONObject(string);
                            String code1 = jsonObject.getString("Code");
                            Log.e("coderrr", code1);
                            if (code1.equals("E0000")) {
                                ToastUtils.toastMessage(context, "系统错误");
                            } else if (code1.equals("E0001")) {
                                ToastUtils.toastMessage(context, "登录密码错误");
                            } else if (code1.equals("E0002")) {
                                ToastUtils.toastMessage(context, "登录手机号错误");
                            } else if (code1.equals("E0003")) {
                                ToastUtils.toastMessage(context, "注册手机已存在");
                            } else {
                                Gson gson = new Gson();
                                LoginBin body = gson.fromJson(string, LoginBin.class);
                                // Data is stored only for N0001; any other code that reaches this
                                // point ends silently.
                                if (body.getCode().equals("N0001")) {
                                    LoginBin.ResultBean result = body.getResult();

                                    // Each result field is written to SPUtils under a fixed key;
                                    // the ownHospital value is read straight back a few lines down
                                    // only for logging.
                                    SPUtils.put("ownHospitalId", result.getOwnHospitalId());//所属医院id
                                    LogeUtils.e("result.getOwnHospitalId()" + result.getOwnHospitalId());
                                    SPUtils.put("updateDate", result.getUpdateDate());
                                    SPUtils.put("hsDelFlag", result.getHsDelFlag());//是否下线
                                    Log.e("hsDelFlag", ""+result.getHsDelFlag());
                                    SPUtils.put("connectType", result.getConnectType());//登录类型
                                    SPUtils.put("photoKey", result.getPhotoKey());//照片key
                                    Log.e("photoKey", ""+result.getPhotoKey());
                                    SPUtils.put("idNo", result.getIdNo());//id号码
                                    SPUtils.put("password", result.getPassword());//登录验证密码
                                    SPUtils.put("isRember", true);//是否记住密码
                                    SPUtils.put("releHospital", result.getReleHospital());//关联医院id字符串
                                    SPUtils.put("ownHospital", result.getOwnHospital());//所属医院名称
                                    String ownHospital =(String) SPUtils.get("ownHospital", "没有拿到数据");
                                    LogeUtils.e("取出的数据"+ownHospital);
                                    LogeUtils.e("首次登陆存入的所属医院的ID"+result.getOwnHospital());
                                    SPUtils.put("ownSectionType", result.getOwnSectionType());//所属科室类型
                                    Log.e("ownSectionType", ""+result.getOwnSectionType());
                                    SPUtils.put("skill", result.getSkill());//擅长
                                    SPUtils.put("introduce", result.getIntroduce());//个人简介
                                    SPUtils.put("id", result.getId()); //个人id
                                    // Here the key is the hospital id itself, so each hospital's
                                    // cloudType sits under its own id; the loop below does the
                                    // same for each related hospital's hsId.
                                    SPUtils.put(result.getOwnHospitalId(), result.getCloudType());//cloudType存放个医院id上去
                                    SPUtils.put("ownSectionId", result.getOwnSectionId());//所属科室ID
                                    LogeUtils.e("result.getOwnSectionId()" + result.getOwnSectionId());
                                    SPUtils.put("authenticationFlag", result.getAuthenticationFlag());//是否已经进行实名认证
                                    LogeUtils.e("是否进行实名认证操作result.getAuthenticationFlag()" + result.getAuthenticationFlag());
                                    SPUtils.put("mobile", result.getMobile());//手机号
                                    SPUtils.put("token", result.getToken());
                                    SPUtils.put("auditingStatus", result.getAuditingStatus());
                                    SPUtils.put("ownSection", result.getOwnSection());
                                    SPUtils.put("usename", result.getName());
                                    result.getPositionalTitleId();
                                    SPUtils.put("positionalTitleId", result.getPositionalTitleId());
                                    LogeUtils.e("result.getPositionalTitleId()" + result.getPositionalTitleId());

                                    final List<LoginBin.ResultBean.HpListBean> releHospital = result.getHpList();
                                    // The application-wide hospital list is emptied and refilled
                                    // from hpList, so afterwards it holds only this login's
                                    // related hospitals, each with name and id.
                                    final List<AllHospitalBean.ResultBean.ObjListBean> allHospital = MyApplication.getInstance().getAllHospital();
                                    if (allHospital.size() > 0) {
                                        allHospital.clear();
                                    }
                                    StringBuilder sb=new StringBuilder();
                                    // Builds ContainId as each hsId followed by @, then the own
                                    // hospital id; for example hsIds 11 and 12 with own id 5 give
                                    // 11@12@5, and an empty hpList gives just 5.
                                    for (int i = 0; i < releHospital.size(); i++) {
                                        AllHospitalBean.ResultBean.ObjListBean allHospitalBean = new AllHospitalBean.ResultBean.ObjListBean();
                                        LoginBin.ResultBean.HpListBean hpListBean = releHospital.get(i);
                                        allHospitalBean.setName(hpListBean.getName());
                                        allHospitalBean.setId(hpListBean.getId());
                                        sb.append(hpListBean.getHsId()+"@");
                                        allHospital.add(allHospitalBean);
                                        SPUtils.put(hpListBean.getHsId(), hpListBean.getCloudType());
                                    }
                                    // Reads back the ownHospitalId written from this same result
                                    // at the top of the block.
                                    sb.append((String) SPUtils.get("ownHospitalId",""));
                                    SPUtils.put("ContainId",sb.toString());
                                    LogeUtils.e("加入的关联医院的长度" + allHospital.size());


                                    // The authoInfo store keeps a smaller copy of the credentials
                                    // and photo key; commit writes synchronously before the
                                    // autologin store is touched.
                                    authoEdit.putString("mobile", body.getResult().getMobile());
                                    authoEdit.putString("authenticationFlag", body.getResult().getAuthenticationFlag());
                                    authoEdit.putString("password", body.getResult().getPassword());
                                    authoEdit.putString("photoKey", body.getResult().getPhotoKey());
                                    authoEdit.commit();


                                    authoLoginEdit.putString("mobile", body.getResult().getMobile());
                                    authoLoginEdit.putString("idNo", body.getResult().getIdNo());
                                    authoLoginEdit.putString("password", body.getResult().getPassword());
                                    authoLoginEdit.putString("releHospital", body.getResult().getReleHospital());
                                    authoLoginEdit.putString("id", body.getResult().getId());
                                    authoLoginEdit.putString("hsDelFlag", body.getResult().getHsDelFlag());
                                    authoLoginEdit.putString("ownHospitalId", body.getResult().getOwnHospitalId());
                                    //存入关联的医院的长度
                                    int size = body.getResult().getHpList().size();
                                    // hpList in this store is the number of related hospitals, the
                                    // same count the loop above copied into the application list.
                                    authoLoginEdit.putInt("hpList", size);
                                    //存入
                                    authoLoginEdit.putBoolean("isRember", true);
                                    authoLoginEdit.putString("photoKey", body.getResult().getPhotoKey());
                                    LoginBin.ResultBean account=body.getResult();
                                    authoLoginEdit.putString("ownHospital",account.getOwnHospital());
                                    // The hospital name goes to the SPUtils key name, separate
                                    // from usename, which holds the user's own name.
                                    SPUtils.put("name",result.getOwnHospital());
                                    authoLoginEdit.putString("ownSection",account.getOwnSection());
                                    authoLoginEdit.commit();
                                    //长期未使用自动登录 补填资料就存入的东西
                                    if ("0000000".equals(md5_user_pwd)&&"3".equals(type)){

                                       // Reached when OnCenterItemClick passed 0000000 with type 3
                                       // (the cancel button, or sure after code 602); no screen is
                                       // started here, and the subclass's getTokenSuccess decides
                                       // what follows.
                                       getTokenSuccess();
                                    }else if ("603".equals(md5_user_pwd)&&"3".equals(type)){
                                        //开始跳转
                                        Intent intent = new Intent(context, PersonActivity.class);
                                        // Reached from the sure button after code 603; opens
                                        // PersonActivity without calling MyApplication's destory,
                                        // unlike the normal branch.
                                        startActivity(intent);
                                    }else {

                                        //跳转方法
                                        Intent mainJumpShow_intent = new Intent(context, ShowActivity.class);
                                        // A normal login opens ShowActivity with fragmemt 0 and
                                        // CodeNum true; MyApplication.getInstance().destory() runs
                                        // only after startActivity has been called.
                                        mainJumpShow_intent.putExtra("fragmemt", 0);
                                        mainJumpShow_intent.putExtra("CodeNum", true);
                                        startActivity(mainJumpShow_intent);
                                        //跳转过去后清除缓存的所有activity
                                        MyApplication.getInstance().destory();

                                    }
                                    // Written for every N0001 reply whichever branch ran, as epoch
                                    // milliseconds.
                                    SPUtils.put("TokenStartTime", System.currentTimeMillis());
                                }


                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading, parsing or storing, including a null body,
                    // shows the failure toast; values already written to preferences before the
                    // exception stay in place.
                    ToastUtils.toastMessage(BaseActivity.this, "登陆失败");
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                //相应后修改按钮点击切换
               setButtonClick();
                if (context instanceof MainActivity) {
                    ((MainActivity) context).login_progress.setVisibility(View.GONE);
                }
                // Network or conversion failures reach here; the toast uses this activity rather
                // than the passed context.
                ToastUtils.toastMessage(BaseActivity.this, "登陆失败");
            }
        });
    }

    /**
     * 初始化sp的里边的东西
     */
    public void initSp() {
        //初始化存自己信息的sp
        authoSp = getSharedPreferences("authoInfo", MODE_PRIVATE);
        // Each call reopens both stores and hands out fresh editors, so every login writes through
        // new editors.
        authoEdit = authoSp.edit();
        //初始化登录信息的sp存入
        autologin = getSharedPreferences("autologin", MODE_PRIVATE);
        authoLoginEdit = autologin.edit();
    }


    public void initNetWork() {

    }


    //接受广播的监听网路改变的事件
    public static NetBroadcastReceiver.NetEvevt evevt;

    @Override
    public void onNetChange(int netMobile) {
        // Called through the static evevt with the new network type; the value is only stored here
        // and read later by isNetConnect and getConnect.
        this.netMobile = netMobile;
        LogeUtils.e("this.netMobile" + this.netMobile);
    }

    //打开网络设置框的方法
    private IntnetSeetingDialog intnetSeetingDialog;

    //没有网络的时候
    public void getNetWorkDialog(Context context, String title, String cancelBtn, String sureBtn) {
        // The dialog is built once with the first title and button labels; later calls reuse it
        // and only update the text, so new button labels take effect only after a click handler
        // has set the field to null.
        if (intnetSeetingDialog == null) {
            intnetSeetingDialog = new IntnetSeetingDialog(this, title, cancelBtn, sureBtn);
        }
        intnetSeetingDialog.setCanceledOnTouchOutside(false);
        intnetSeetingDialog.show();
        intnetSeetingDialog.setTextContent(title);
        intnetSeetingDialog.setOnCenterItemClickListener(this);
    }


    //连接网路的方法
    public boolean isNetConnect() {

        // 1 or 0 returns true; -1 and any other value, including the initial 2, return false.
        if (netMobile == 1) {
            return true;
        } else if (netMobile == 0) {
            return true;
        } else if (netMobile == -1) {
            return false;
        }
        return false;
    }

    private MyCenterDialog myCenterDialog;

    public int getConnect() {
        LogeUtils.e("netMobile" + netMobile);
        // Only -1 opens the settings dialog; 0, 1, the initial 2 or any other value only log. This
        // dialog is created once and never set back to null.
        if (netMobile == -1) {
            LogeUtils.e("代表没有网络");

            if (myCenterDialog == null) {
                myCenterDialog = new MyCenterDialog(this, "请检查网络连接状态", "取消", "确定");
            }
            myCenterDialog.setCanceledOnTouchOutside(false);
            myCenterDialog.show();
            myCenterDialog.setOnCenterItemClickListener(this);


        } else if (netMobile == 0) {
            LogeUtils.e("代表没有网络");
        } else if (netMobile == 1) {
            LogeUtils.e("代表WiFi网络");
        }
        isNetConnect();
        // The connection state is returned as stored, with no mapping applied.
        return netMobile;
    }


    //提交数据后相应返回的状态码错误的缘故
    private CodeCenterDialog codeCenterDialog;

    /**
     * Each recognised code reuses the single CodeCenterDialog, sets flageCode for the click
     * handler and restyles the dialog; codes other than 600 to 604 do nothing and leave flageCode
     * unchanged.
     */
    public void getBackCode(int code) {
        Log.e("getBackCode",""+code);
        //code=600、604 代表用户长期未使用
        if (code == 600||code==604) {
            // The button labels passed here apply only when this branch creates the dialog first,
            // which is why every branch also sets the positive title and cancel visibility after
            // show.
            if (codeCenterDialog == null) {
                codeCenterDialog = new CodeCenterDialog(this, "提示", "取消", "确定");
            }
            // 604 shares this branch and is stored as 600, so the click handler treats both codes
            // alike.
            flageCode = 600;
            codeCenterDialog.show();
            codeCenterDialog.setPosTitle("确定");
            codeCenterDialog.calcelButtonShow(false);
            codeCenterDialog.sureBtDefaultBackgroud();
            codeCenterDialog.setTextContent("你的账户长期未使用请重新登录");
            codeCenterDialog.setOnCenterItemClickListener(this);
            //code=601 代表用户在其他地方登陆了
        } else if (code == 601) {
            if (codeCenterDialog == null) {
                codeCenterDialog = new CodeCenterDialog(this, "提示", "取消", "确定");
            }
            flageCode = 601;
            codeCenterDialog.show();
            codeCenterDialog.setPosTitle("确定");
            codeCenterDialog.calcelButtonShow(false);
            codeCenterDialog.sureBtDefaultBackgroud();
            codeCenterDialog.setTextContent("你的账号在其他设备登录请重新登录");
            codeCenterDialog.setOnCenterItemClickListener(this);
            //code=602 代表用户的实名认证通过
        } else if (code == 602) {
            if (codeCenterDialog == null) {
                codeCenterDialog = new CodeCenterDialog(this, "提示", "取消", "确定");
            }
            flageCode = 602;
            codeCenterDialog.show();
            codeCenterDialog.setPosTitle("确定");
            codeCenterDialog.calcelButtonShow(false);
            codeCenterDialog.sureBtBackgroud();
            codeCenterDialog.setTextContent("你提交的实名认证已通过审核");
            codeCenterDialog.setOnCenterItemClickListener(this);
            //实名认证被审核没通过
        } else if (code == 603) {
            if (codeCenterDialog == null) {
                // Only this branch shows the cancel button, whose click logs in again with 0000000
                // rather than 603.
                codeCenterDialog = new CodeCenterDialog(this, "提示", "取消", "重新认证");
            }
            flageCode = 603;
            codeCenterDialog.show();
            codeCenterDialog.setPosTitle("重新认证");
            codeCenterDialog.calcelButtonShow(true);
            codeCenterDialog.sureBtDefaultBackgroud();
            codeCenterDialog.setTextContent("实名认证未通过审核，请核对信息后，重新实名认证");
            codeCenterDialog.setOnCenterItemClickListener(this);
        }
    }


    //清除缓存本地数据的问题
    private void clearSp() {
        // Empties the image, assList, idinfo, select, box, content, cardinfo, caimageInfo and
        // infolistSp stores and calls SPUtils.clear; the image store loses only uploadFilename,
        // and the authoInfo and autologin stores written by login are not touched.
        SharedPreferences image = getSharedPreferences("image", MODE_PRIVATE);
        SharedPreferences assList = getSharedPreferences("assList", MODE_PRIVATE);
        SharedPreferences idinfo = getSharedPreferences("idinfo", MODE_PRIVATE);
        if (assList != null) {
            assList.edit().clear().commit();
        }
        if (idinfo != null) {
            idinfo.edit().clear().commit();
        }
        if (image != null) {
            SharedPreferences.Editor imageEdit = image.edit();
            SPUtils.clear();
            imageEdit.remove("uploadFilename");
            imageEdit.commit();
        }
        SharedPreferences selset = getSharedPreferences("select", MODE_PRIVATE);
        SharedPreferences.Editor edit = selset.edit();
        edit.clear();
        edit.commit();
        SharedPreferences box = getSharedPreferences("box", MODE_PRIVATE);
        SharedPreferences.Editor boxEdit = box.edit();
        boxEdit.clear();
        boxEdit.commit();
        SharedPreferences content = getSharedPreferences("content", MODE_PRIVATE);
        content.edit().clear().commit();
        SharedPreferences cardinfo = getSharedPreferences("cardinfo", MODE_PRIVATE);
        cardinfo.edit().clear().commit();
        SharedPreferences caimageInfo = getSharedPreferences("caimageInfo", MODE_PRIVATE);
        caimageInfo.edit().clear().commit();
        SharedPreferences infolistSp = getSharedPreferences("infolistSp", MODE_PRIVATE);
        infolistSp.edit().clear().commit();
    }

    @Override
    public void OnCenterItemClick(CodeCenterDialog dialog, View view) {
        // Both buttons read the mobile saved by the last login from SPUtils; with nothing saved,
        // the empty default is sent as the user name.
        switch (view.getId()) {
            case R.id.dialog_cancel:
                // Cancel is shown only after code 603; it logs in again with 0000000 and type 3,
                // which leads login to getTokenSuccess.
                login((String) SPUtils.get("mobile", ""), "0000000", "3", this);
                break;
            case R.id.dialog_sure:
                // 600 and 601 go back to MainActivity: activities are cleared and local data
                // erased before the new start, and finish ends this one as well.
                if (flageCode == 600 || flageCode == 601) {
                    Intent intent = new Intent(this, MainActivity.class);
                    MyApplication.getInstance().destory();
                    clearSp();
                    startActivity(intent);
                    finish();
                } else if (flageCode == 602) {
                    //实名认证已经认证通过自动登陆
                    login((String) SPUtils.get("mobile", ""), "0000000", "3", this);
                } else if (flageCode == 603) {
                    //实名认证未通过需重新认证自动登陆
                    login((String) SPUtils.get("mobile", ""), "603", "3", this);
                }
                break;
        }
    }


    /**
     * The text is used only when a new bar is created.
     */
    public void showProgressBar(String text) {
        if (waitProgress == null) {
            waitProgress = new WaitProgressBar(this,text);
            waitProgress.show();
        } else {
            waitProgress.show();
        }
    }

    /**
     * Dismisses with the given flag and drops the reference, so a second call does nothing and the
     * next show builds a new bar.
     */
    public void hideProgressBar(int showCompleted) {

        if (waitProgress != null) {
            waitProgress.dismiss(showCompleted);
            waitProgress = null;
        }
    }

    //用户成功拿到token的方法
    public void getTokenSuccess() {

    }


    //网络设置框的按钮点击
    @Override
    public void OnCenterItemClick(IntnetSeetingDialog dialog, View view) {
        // Both buttons set the field to null, so the next getNetWorkDialog builds a new dialog
        // with the new texts; only sure calls getTokenSuccess.
        switch (view.getId()) {
            case R.id.dialog_cancel:
                intnetSeetingDialog = null;
                break;
            case R.id.dialog_sure:
                intnetSeetingDialog = null;
                getTokenSuccess();
                break;
        }
    }


    @Override
    public void OnCenterItemClick(MyCenterDialog dialog, View view) {
        // Only the sure button acts, opening the system wireless settings screen; a cancel click
        // matches no case and does nothing here.
        switch (view.getId()) {
            case R.id.dialog_sure:
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
                break;
        }
    }
    /**
     * Called on both login outcomes before any other handling; empty here, and subclasses override
     * it.
     */
    protected void setButtonClick() {

    }
}
