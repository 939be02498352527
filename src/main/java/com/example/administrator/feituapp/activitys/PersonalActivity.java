/*
 * Shows the signed-in user's profile and avatar and links to the screens that edit it. onCreate
 * opens the "autologin" preferences, then initView binds views and click targets and requests the
 * user's info by the stored id, while initNetView loads the avatar from the stored key and
 * password. Skill and introduction first appear from the "content" preferences and are replaced,
 * along with name, hospital, section and the associated-hospital hint, when the server answers
 * with code "N0000". The avatar is reloaded on restart and after getTokenSuccess, so a photo
 * changed elsewhere shows on return.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.UserInfoBean;
import com.example.administrator.feituapp.callback.LoginCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.utils.SetImagUtils;
import com.example.administrator.feituapp.utils.ToastUtils;
import com.example.administrator.feituapp.widget.CircleImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PersonalActivity extends BaseActivity {
    /**
     * Sign-in preferences; this screen reads "mobile", "id" and "password" from them and never
     * writes them.
     */
    private SharedPreferences autologin;
    private TextView locHos;
    private TextView locHou;
    private TextView introTv;
    private TextView etGood;
    private CircleImageView defaIcon;
    private TextView etMnieTalk;
    private TextView tvIntoIcon;
    private TextView personNum;
    private TextView goodTv;
    private TextView personTv;
    private TextView personCallTv;
    private TextView assTvCotnet;
    /**
     * Cache of skill and introduction; its values fill the views at startup and each successful
     * user-info response overwrites it.
     */
    private SharedPreferences content;
    private View assContiner;
    private TextView assTv;
    private ImageView headPernalMenu;
    private ImageView personalBackIv;
    private PopupWindow popupWindow;
    /**
     * Avatar key last passed to SetImagUtils.getTokenKey.
     */
    private String photoKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        // Opened before initView and initNetView, since both read from it.
        autologin = getSharedPreferences("autologin", Context.MODE_PRIVATE);
        initView();
        initNetView();
    }

    private void initView() {


        personTv = (TextView) findViewById(R.id.tv_name_personal);
        personNum = (TextView) findViewById(R.id.city_et);
        locHos = (TextView) findViewById(R.id.card_info_set);
        locHou = (TextView) findViewById(R.id.local_hospital_info);
        assContiner = findViewById(R.id.assoit_hospi);
        assContiner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen stays open underneath, unlike the two GoodActivity entries, which
                // finish it.
                Intent intent = new Intent(PersonalActivity.this, AssosiActicvity.class);
                intent.putExtra("personal", "personal");
                startActivity(intent);

            }
        });
        // Looking up inside the included assoit_hospi row yields that row's own label and value
        // views rather than any same-id view elsewhere in the layout.
        assTv = (TextView) findViewById(R.id.assoit_hospi).findViewById(R.id.nation_location);
        assTv.setText("关联医院");
        assTvCotnet = (TextView) findViewById(R.id.assoit_hospi).findViewById(R.id.city_et);
        defaIcon = (CircleImageView) findViewById(R.id.personal_default_icon);
        personCallTv = (TextView) findViewById(R.id.mine_show).findViewById(R.id.person_info);
        personCallTv.setText("自我介绍");
        tvIntoIcon = (TextView) findViewById(R.id.person_tv_icon);
        etGood = (TextView) findViewById(R.id.mine_see);
        etMnieTalk = (TextView) findViewById(R.id.et_mine_show);
        tvIntoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        headPernalMenu = (ImageView) findViewById(R.id.personal_head_info).findViewById(R.id.head_fragment_ivmenu);
        personalBackIv = (ImageView) findViewById(R.id.personal_head_info).findViewById(R.id.personnal_back_iv);
        personalBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headPernalMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(PersonalActivity.this, headPernalMenu);
            }
        });

        if (autologin != null) {
            String mobile = autologin.getString("mobile", null);
            // The stored mobile shows at once; every other profile field waits for the user-info
            // response.
            personNum.setText(mobile);

            Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
            LoginCallBack loginCallBack = retrofitUtil.create(LoginCallBack.class);
            String id = autologin.getString("id", null);
            Log.e("拿到的id","initView: "+id );
            // The request uses the stored id as read, so without a stored id it is sent with null.
            Call<UserInfoBean> userInfo = loginCallBack.getUserInfo(id,"V2.2", CommonUtils.getToken());
            userInfo.enqueue(new Callback<UserInfoBean>() {
                @Override
                public void onResponse(Call<UserInfoBean> call, Response<UserInfoBean> response) {
                    Log.e("userinfo","onResponse");
                    if (response.code()==200) {
                        UserInfoBean body = response.body();
                        UserInfoBean.ResultBean result = body.getResult();
                        Log.e("result","onResponse: "+(result == null ? null : result.getName()));

                        String code = body.getCode();
                        Log.e("code","onResponse: "+code);

                        // Views are filled only when the body code is "N0000"; any other code
                        // leaves the cached skill and introduction and the static hints in place.
                        if (code.equals("N0000")) {
                            personTv.setText(result.getName());
                            locHos.setText(result.getOwnHospital());
                            locHou.setText(result.getOwnSection());
                            etGood.setText(result.getSkill());
                            etMnieTalk.setText(result.getIntroduce());
                            // GoodActivity starts from the "content" copy and sends the field it
                            // does not edit back from it; sign-in keeps these in SPUtils instead,
                            // so the copy takes the server's values here.
                            content.edit().putString("skill", result.getSkill()).putString("introduce", result.getIntroduce()).commit();
                            List<UserInfoBean.ResultBean.HpListBean> hpList = result.getHpList();
                            int size = hpList.size();
                            // Any hospital in hpList switches the row hint to "已选择关联医院"; an empty
                            // list shows "请选择".
                            if (size > 0) {
                                assTvCotnet.setText("已选择关联医院");

                            } else {
                                assTvCotnet.setText("请选择");
                            }
                        }

                    }else{
                        getBackCode(response.code());
                    }
                }

                @Override
                public void onFailure(Call<UserInfoBean> call, Throwable t) {
                    ToastUtils.toastMessage(PersonalActivity.this, "网络异常，请重新加载");
                }
            });

        }
        // Focus is turned off so the skill text is not edited in place; changes go through
        // GoodActivity.
        etGood.setFocusable(false);
        etGood.setFocusableInTouchMode(false);
        findViewById(R.id.good_person).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a "title" extra GoodActivity opens for the skill, while the mine_show
                // row passes "自我介绍"; both entries finish this screen instead of leaving it on the
                // back stack.
                Intent intent = new Intent(PersonalActivity.this, GoodActivity.class);

                startActivity(intent);
                finish();
            }
        });
        // goodTv and etGood are the same mine_see view, as introTv and etMnieTalk are both
        // et_mine_show, so the cached values set here stay visible only until a successful
        // response overwrites them.
        goodTv = (TextView) findViewById(R.id.mine_see);
        content = getSharedPreferences("content", Context.MODE_PRIVATE);
        // With nothing cached, both the skill and introduction views start empty.
        String skill = content.getString("skill", null);
        goodTv.setText(skill);
        findViewById(R.id.mine_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalActivity.this, GoodActivity.class);
                intent.putExtra("title", "自我介绍");
                startActivity(intent);
                finish();
            }
        });


        introTv = (TextView) findViewById(R.id.et_mine_show);
        String introduce = content.getString("introduce", "");
        introTv.setText(introduce);


    }

    /**
     * A new popup is built on each call and kept in popupWindow so the button's listener can
     * dismiss that same instance before opening PersonActivity.
     */
    public void showMenu(Context context, View tvRight) {
        popupWindow = new PopupWindow(context);
        View inflate = View.inflate(context, R.layout.begin_confidenty, null);
        Button beginBtn = (Button) inflate.findViewById(R.id.begin_btn);

        beginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalActivity.this, PersonActivity.class);
                popupWindow.dismiss();
                startActivity(intent);

            }
        });

        popupWindow.setContentView(inflate);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.RED));
        // Being focusable and outside-touchable lets a tap outside the popup or Back close it; it
        // is shown 18 pixels below the anchor view.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.showAsDropDown(tvRight, 0, 18);


    }

    /**
     * Needs a stored "password", which goes to getTokenKey as the token together with the avatar
     * key, type "1" and the target CircleImageView; without one the avatar is left unchanged.
     */
    private void initNetView() {
        if (autologin != null) {
            String mobile = autologin.getString("mobile", null);
            String token = autologin.getString("password", null);

            if (autologin != null && token != null) {
                SharedPreferences image = getSharedPreferences("image", Context.MODE_PRIVATE);
                String uploadFilename = image.getString("uploadFilename", null);
                // A new avatar's key is kept under "cardinfo" (UpImageUtils), not in SPUtils;
                // without one the key from sign-in applies.
                photoKey = getSharedPreferences("cardinfo", Context.MODE_PRIVATE).getString("photoKey", (String) SPUtils.get("photoKey", ""));
                SetImagUtils.getTokenKey(photoKey, token, "1", defaIcon,PersonalActivity.this);
            }
        }
    }


    /**
     * Back finishes this screen before the default handling; other keys get only the default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
      initNetView();
    }

    @Override
    public void getTokenSuccess() {
            initNetView();
    }
}
