/*
 * Shows the personal-centre tab: the user's name, avatar, practising hospital, department and a
 * real-name verification badge, all read from SPUtils preferences. onCreateView first loads the
 * hospital name, then inflates and binds the views, then fills the avatar, name and badge.
 * onHiddenChanged repeats the avatar and badge refresh each time the tab is shown. authCheck sets
 * isIdentification, which the header click reads to block the profile editor while verification is
 * under review. For some statuses authCheck also pops a CenterDialog whose confirm button, handled
 * in OnCenterItemClick, opens PersonActivity. The invite row opens a share popup, and its item
 * handler uses the share helper created in that same click.
 */
package com.example.administrator.feituapp.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.activitys.PersonActivity;
import com.example.administrator.feituapp.activitys.PersonalActivity;
import com.example.administrator.feituapp.activitys.SettingActivity;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.LogeUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.utils.SetImagUtils;
import com.example.administrator.feituapp.utils.ToastUtils;
import com.example.administrator.feituapp.widget.CenterDialog;
import com.example.administrator.feituapp.wxapi.SharePopwin;
import com.example.administrator.feituapp.wxapi.WechatShareUtils;

/**
 * 个人中心模块
 */

public class MainFragment extends Fragment implements CenterDialog.OnCenterItemClickListener {
    // 显示执业医院
    private TextView selectHos;
    private View reaHeadView;
    private View mineFragmentView;
    private TextView tv_set;
    private TextView mine_person_name;
    private TextView department_mine_tv;
    private ImageView certifict_flag_iv;
    private TextView certifict_flag_tv;
    private ImageView mineMenu;
    private String ownHospital;
    private ImageView defauIv;
    private String mobile;
    private String password;
    private String photoKey;

    private WechatShareUtils wechatShareUtils;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // These shared statics are reset on every hide and show, so code that reads Contanst
        // afterwards sees the API base address and a cloud flag of "0".
        Contanst.basMsesUrl = "https://app.imaging-host.example/api/";
        Contanst.cloudFlag = "0";
        LogeUtils.e("fragment的显示隐藏onHiddenChanged: ");
        // The refresh runs only when the tab becomes visible. For statuses "", "0" and "1",
        // authCheck builds and shows a new dialog each time this happens.
        if (hidden == false) {
            //显示时刷新认证和头像信息
            authCheck();
            imageInfoCheckOut();
        }
        // The default text applies only when the key is missing, and a stored empty string is
        // mapped to the same text here. The hospital label is updated on both hide and show.
        String hos=(String)SPUtils.get("ownHospital","未选择关联医院");
        if (hos.equals("")){
            selectHos.setText("未选择关联医院");
        }else {
            selectHos.setText(hos);
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        LogeUtils.e("MainFragment super.onStart();");
    }

    /**
     * This flag is true only after authCheck sees status "3", and the header click reads it to
     * decide between a toast and PersonalActivity.
     */
    private boolean isIdentification;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Contanst.basMsesUrl = "https://app.imaging-host.example/api/";
        Contanst.cloudFlag = "0";
        // initSp must run before initView, because initView copies ownHospital into selectHos.
        // initView must run before the two checks, because both write to views it binds.
        // imageInfoCheckOut runs before authCheck so that mobile is loaded for authCheck's
        // unverified branch.
        initSp();
        initView(inflater, container);
        imageInfoCheckOut();
        authCheck();
        return mineFragmentView;
    }

    private void initSp() {
        String ownHospitalTemp = (String) SPUtils.get("ownHospital","未选择关联医院");
        // An empty string and a null result both fall back to the placeholder, so ownHospital is
        // never null or empty after this method.
        if (ownHospitalTemp==null){
            ownHospital = "未选择关联医院";
            LogeUtils.e("ownHospitalTemp=="+"null"+ownHospital);
        }else if (ownHospitalTemp.equals("")){
            ownHospital = "未选择关联医院";
        }else {
            ownHospital = ownHospitalTemp;
            LogeUtils.e("ownHospital=ownHospitalTemp;"+ownHospital);
        }

    }

    private void imageInfoCheckOut() {
        //判断本地是否存有用户的头像和资源
        if (!((String) SPUtils.get("mobile", "")).equals("")) {
            mobile = (String) SPUtils.get("mobile", "");
            password = (String) SPUtils.get("password", "");
            photoKey = (String) SPUtils.get("photoKey", "");
            //姓名不为空显示姓名 反之显示电话号码
            if (TextUtils.isEmpty((String) SPUtils.get("usename", ""))) {
                mine_person_name.setText(mobile);
            } else {
                mine_person_name.setText((String) SPUtils.get("usename", ""));
            }
            //头像key为空的话显示默认的头像 反之利用key访问服务器取出对应头像图片
            if (TextUtils.isEmpty(photoKey)) {
                Drawable drawable = getResources().getDrawable(R.mipmap.default_person);
                defauIv.setImageDrawable(drawable);
            } else {
                //网络访问得到图片的路径
                SetImagUtils.getTokenKey(photoKey, password, "3", defauIv, getContext());
            }
            LogeUtils.e("authoInfoonCreateView: " + mobile);
        } else {
            LogeUtils.e("authoInfo", "onCreateView: ");
        }

    }

    private void authCheck() {
        // The department is refreshed on every call, so a section changed elsewhere shows up when
        // the tab is next shown.
        department_mine_tv.setText((String) SPUtils.get("ownSection", ""));
        String authingStatus = (String) SPUtils.get("auditingStatus", "");
        Log.e("mine", authingStatus);
        /*未提交实名认证的状态 0 1 2 3
                1.0   显示未提交 引导用户去实名认证
                        2.1   显示未通过 引导用户去实名认证
                        3.2   显示已认证  可以正常使用了
                        4.3   显示认证中*/
        if ("".equals(authingStatus)||"0".equals(authingStatus)) {
            // This replaces any stored name with the mobile field from the last imageInfoCheckOut
            // call.
            mine_person_name.setText(mobile);
            certifict_flag_iv.setVisibility(View.GONE);
            certifict_flag_tv.setVisibility(View.GONE);
            //自定义dialog  是否去实名认证
            CenterDialog dialog = new CenterDialog(getContext(), R.layout.more_see_layout, new int[]{R.id.tetle, R.id.textdz, R.id.dialog_cancel, R.id.dialog_sure},
                    "您的账户未提交实名认证", "请前往实名认证");
            dialog.setOnCenterItemClickListener(this);
            dialog.show();
            dialog.setSureButtonBackgroud();
            isIdentification = false;

        } else if ("1".equals(authingStatus)) {
            certifict_flag_iv.setVisibility(View.VISIBLE);
            certifict_flag_tv.setVisibility(View.VISIBLE);
            certifict_flag_iv.setImageResource(R.mipmap.uncertificationpass);
            certifict_flag_tv.setText("认证不通过");
            certifict_flag_tv.setTextColor(Color.parseColor("#FC5046"));
            isIdentification = false;
            CenterDialog dialog = new CenterDialog(getContext(), R.layout.more_see_layout, new int[]{R.id.tetle, R.id.textdz, R.id.dialog_cancel, R.id.dialog_sure},
                    "实名认证未通过审核", "请核对信息后，重新实名认证");
            dialog.setOnCenterItemClickListener(this);
            dialog.show();
            dialog.setSureButtonBackgroud();

        } else if ("2".equals(authingStatus)) {
            certifict_flag_iv.setVisibility(View.VISIBLE);
            certifict_flag_tv.setVisibility(View.VISIBLE);
            certifict_flag_iv.setImageResource(R.mipmap.certificationpass);
            certifict_flag_tv.setText("已认证");
            certifict_flag_tv.setTextColor(Color.parseColor("#54BAED"));
            // A passed verification leaves the header clickable, so it opens PersonalActivity.
            isIdentification = false;
        } else if ("3".equals(authingStatus)) {
            certifict_flag_iv.setVisibility(View.VISIBLE);
            certifict_flag_tv.setVisibility(View.VISIBLE);
            certifict_flag_iv.setImageResource(R.mipmap.certificting);
            certifict_flag_tv.setText("认证中");
            certifict_flag_tv.setTextColor(Color.parseColor("#7ED321"));
            // Only status "3" blocks the header. Any status outside "" and "0" to "3" leaves both
            // the badge and isIdentification as the previous call left them.
            isIdentification = true;

        }
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        mineFragmentView = inflater.inflate(R.layout.fragment_main, container, false);
        //这个是 设置的个人中心点击事件
        View setViewCon = mineFragmentView.findViewById(R.id.set_continer);
        //填写信息，登陆什么的显示
        reaHeadView = mineFragmentView.findViewById(R.id.reahead_continer);
        //显示执业医院
        selectHos = (TextView) mineFragmentView.findViewById(R.id.city_doctor_hourse);
        // ownHospital is already set at this point because initSp ran first in onCreateView.
        selectHos.setText(ownHospital);
        reaHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While verification is under review, the header shows a toast instead of opening
                // the profile editor.
                if (isIdentification) {
                    ToastUtils.toastMessage(getContext(), "你的实名认证待审核...");
                } else {
                    Intent intent = new Intent(getActivity(), PersonalActivity.class);
                    startActivity(intent);
                }

            }
        });
        setViewCon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });
        // The menu icon and the title text both sit inside the included header, so they are found
        // through fragment_minehead.
        mineMenu = (ImageView) mineFragmentView.findViewById(R.id.fragment_minehead).findViewById(R.id.head_fragment_ivmenu);
        mineMenu.setVisibility(View.INVISIBLE);
        mine_person_name = (TextView) mineFragmentView.findViewById(R.id.mine_person_name);
        ImageView ivInto = (ImageView) mineFragmentView.findViewById(R.id.bule_back_info);
        //设置头像，默认或网络获取
        defauIv = (ImageView) mineFragmentView.findViewById(R.id.mine_default_person);
        tv_set = (TextView) mineFragmentView.findViewById(R.id.fragment_minehead).findViewById(R.id.tv_headfragment_info);
        certifict_flag_iv = (ImageView) mineFragmentView.findViewById(R.id.certifict_flag_iv);
        certifict_flag_tv = (TextView) mineFragmentView.findViewById(R.id.certifict_flag_tv);
        department_mine_tv = (TextView) mineFragmentView.findViewById(R.id.department_mine_tv);
        department_mine_tv.setText((String) SPUtils.get("ownSection", ""));
        tv_set.setText("我的");
        View inviteView = mineFragmentView.findViewById(R.id.second_scancontiner);
        inviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new popup and a new share helper. The helper is assigned
                // right after the popup is shown, so it exists before any share item can be
                // tapped.
                sharePopwin = new SharePopwin(getContext(), itemclick);
                sharePopwin.showPopupWindow();
                wechatShareUtils = new WechatShareUtils(getContext(), "http://www.imaging-host.example/app/download.html",
                        "示例医疗 | APP官方下载",
                        "示例医疗APP，影像医生的业务助手。随时随地查阅DICOM影像文件，发起远程协助和病例研讨。", null);

            }
        });
    }

    private SharePopwin sharePopwin;
    /**
     * Each branch dismisses the popup and sets sharePopwin to null, so the next invite click
     * starts with a fresh popup. The cancel branch only dismisses the popup and shares nothing.
     */
    private View.OnClickListener itemclick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.text_share_to_pengyouquan:
                    wechatShareUtils.wechatShareToPengYouQuan();
                    if (sharePopwin != null) {
                        sharePopwin.dismiss();
                        sharePopwin = null;
                    }
                    break;
                case R.id.text_share_to_wechatfriend:
                    wechatShareUtils.wchatShareToFriends();
                    if (sharePopwin != null) {
                        sharePopwin.dismiss();
                        sharePopwin = null;
                    }
                    break;
                case R.id.text_copy_the_link:
                    wechatShareUtils.copy();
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
    public void OnCenterItemClick(CenterDialog dialog, View view) {
        switch (view.getId()) {
            case R.id.dialog_cancel:
                break;
            case R.id.dialog_sure:
                Intent intent = new Intent(getActivity(), PersonActivity.class);
                startActivity(intent);
                break;
            default:
                break;

        }
    }
}
