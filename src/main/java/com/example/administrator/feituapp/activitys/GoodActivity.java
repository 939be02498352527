/*
 * Lets the user edit one of two profile texts, picked by the caller's "title" extra, keeps it
 * locally and sends both texts to the server. onCreate picks which key of the "content"
 * preferences fills the editor: "introduce" when a title is passed, "skill" otherwise. On save,
 * the title on screen decides which key gets the edited text, and the other key is read back
 * unchanged. uploadCon then posts the pair with the user id and photo key taken from two other
 * preference files. A 200 response returns to PersonalActivity; any other status goes to
 * getBackCode.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.AuthBean;
import com.example.administrator.feituapp.callback.LoginCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GoodActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvSave;
    private TextView tvHeader;
    private Intent intent;
    private EditText etContent;
    /**
     * Preferences file "content"; its keys "skill" and "introduce" hold the two texts, and conEdit
     * is its editor.
     */
    private SharedPreferences content;
    private SharedPreferences.Editor conEdit;
    private SharedPreferences autologin;
    private SharedPreferences cardinfo;
    /**
     * Title text captured at each save; it selects which preference key the edited text is stored
     * under.
     */
    private String stSelect;
    private ImageView editIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good);
        initView();
        intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("title");
            // A non-empty title shows the same text in both header views and loads the stored
            // "introduce" text into the editor.
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
                tvHeader.setText(title);
                // content is assigned in initView, so initView must run before this block for the
                // stored text to load.
                if (content != null) {
                    String introduce = content.getString("introduce", null);
                    etContent.setText(introduce);
                }
            } else {
                // The fallback title is the same string the save handler matches to store the text
                // under "skill".
                tvTitle.setText("擅长");
                if (content != null) {
                    String skill = content.getString("skill", null);
                    etContent.setText(skill);
                }
            }
        }
    }

    private void initView() {
        //找到自定义的头布局的控件
        editIv = (ImageView) findViewById(R.id.good_hea).findViewById(R.id.imageView3);
        editIv.setVisibility(View.GONE);

        // Opened here, before any listener exists, so both onCreate and the save handler can use
        // it.
        content = getSharedPreferences("content", MODE_PRIVATE);
        conEdit = content.edit();

        ivBack = (ImageView) findViewById(R.id.defule_header).findViewById(R.id.imageView7);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back starts PersonalActivity and finishes this one, rather than only finishing.
                Intent intent = new Intent(GoodActivity.this, PersonalActivity.class);
                startActivity(intent);
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.defule_header).findViewById(R.id.textView11);
        tvSave = (TextView) findViewById(R.id.defule_header).findViewById(R.id.imageView8);
        tvSave.setText("保存");
        tvHeader = (TextView) findViewById(R.id.good_hea).findViewById(R.id.person_info);
        etContent = (EditText) findViewById(R.id.et_content);

        /**过滤表情符号*/
        InputFilter emojiFilter = new InputFilter() {
            Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // One match rejects the whole inserted chunk. Pasting "ab" followed by a matching
                // symbol returns "", so none of the three characters is inserted. Returning null
                // keeps the input as typed.
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    ToastUtils.toastMessage(GoodActivity.this, "不支持输入表情符号");
                    return "";
                }
                return null;
            }
        };
        // This array becomes the field's complete filter list.
        etContent.setFilters(new InputFilter[]{emojiFilter});
        /**保存按钮的点击*/
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("调用保存的接口", "onClick: ");
                /**得到标题的内容*/
                stSelect = tvTitle.getText().toString().trim();
                String etCon = etContent.getText().toString().trim();
                if(!TextUtils.isEmpty(stSelect)) {
                    if (stSelect.equals("擅长")) {
                        conEdit.putString("skill", etCon);
                        // The other text comes from the stored value, not the editor, so both
                        // fields reach the server together. A missing key is sent as an empty
                        // string.
                        String introduce = content.getString("introduce", "");
                        uploadCon(etCon,introduce);
                    } else if (stSelect.equals("自我介绍")) {
                        conEdit.putString("introduce", etCon);
                        String skill = content.getString("skill", "");
                        uploadCon(skill,etCon);
                    }
                }
                // uploadCon only queues the request, so the local text is committed before the
                // server answers and whatever it answers. When nothing was put, this commits
                // nothing.
                conEdit.commit();
            }
        });
    }

    /**上传自己编辑的内容*/
    public void uploadCon(String skill, String introduce){
        /**获取用户的id*/
        autologin = getSharedPreferences("autologin", MODE_PRIVATE);
        // A missing id or photo key is sent as an empty string.
        String id = autologin.getString("id", "");
        /**获取用户的头像的key*/
        cardinfo = getSharedPreferences("cardinfo", MODE_PRIVATE);
        String photoKey = cardinfo.getString("photoKey", "");
        Log.e("用户的id", "uploadCon: "+id );
        Log.e("用户的头像的key", "uploadCon: "+photoKey );
        Log.e(skill, "uploadCon: "+skill );
        Log.e(introduce, "uploadCon: "+introduce );
        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        LoginCallBack loginCallBack = retrofitUtil.create(LoginCallBack.class);
        // Arguments are id, skill, introduce and photoKey in that order, then a fixed version
        // string and the current token.
        Call<AuthBean> userUploadData = loginCallBack.getUserUploadData(id, skill, introduce, photoKey, "V2.2", CommonUtils.getToken());
        // Retrofit on Android delivers these callbacks on the main thread, so the activity and UI
        // calls below run there.
        userUploadData.enqueue(new Callback<AuthBean>() {
            @Override
            public void onResponse(Call<AuthBean> call, Response<AuthBean> response) {
                // Success is judged by the HTTP status alone.
                if(response.code() == 200){
                    response.body().getResult();
                    /**跳转到上一页面*/
                    Intent intent = new Intent(GoodActivity.this, PersonalActivity.class);
                    startActivity(intent);
                    finish();
                    Toast.makeText(GoodActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                }else{
                    getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<AuthBean> call, Throwable t) {
                // On a transport failure the activity stays open with the edited text, so the user
                // can press save again.
                ToastUtils.toastMessage(GoodActivity.this, "网络异常，请重新加载");
            }
        });
    }
}
