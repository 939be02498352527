/*
 * Lets the user fill four credential image slots (ID card front and back, plus two doctor
 * certificate images), then submits them with the profile fields passed in the Intent. Each slot's
 * click handler sets the shared field flag to 1–4 and opens PhotoSelectDialog. The dialog starts
 * the camera or the album, and onActivityResult reads flag back to choose the upload arguments,
 * the thumbnail view and the cardPath field. sumbit reads the four image keys from the "cardinfo"
 * preferences, checks them, and sends the form through Retrofit. On success it saves the local
 * paths to "caimageInfo", which initSp1 reads on the next launch to restore the thumbnails.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.AllHospitalBean;
import com.example.administrator.feituapp.bean.AuthBean;
import com.example.administrator.feituapp.callback.AuthenCationCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.BitmapUtils;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.LogeUtils;
import com.example.administrator.feituapp.utils.MyApplication;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.utils.SetImagUtils;
import com.example.administrator.feituapp.utils.TakePictureUtils;
import com.example.administrator.feituapp.utils.ToastUtils;
import com.example.administrator.feituapp.utils.UpImageUtils;
import com.example.administrator.feituapp.widget.CodeCenterDialog;
import com.example.administrator.feituapp.widget.PhotoSelectDialog;
import com.tencent.mm.opensdk.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 证件图片选择与上传
 */
public class PictureSelectActivity extends BaseActivity implements PhotoSelectDialog.OnCenterItemClickListener {

    /**
     * onActivityResult tells camera results (2) apart from album results (11) by these request
     * codes.
     */
    private static final int REQUEST_CAMERA_CODE = 2;//打开相机的返回值
    private static final int REQUEST_ALBUM_CODE = 11;//打开相册的返回值
    private TextView pictureInfo;
    private TextView tv_next;//确定按钮
    private ImageView picture_back;//返回按钮
    private TakePictureUtils takePictureUtils;
    /**
     * Set only when the camera option is chosen. The camera branch of onActivityResult reads it,
     * and skips the result when it is still null.
     */
    private String photoPath = null;
    private int flag;//用来标记是点击的哪一个布局
    /**
     * Reset to null before each save, so a failed save does not leave the previous pick's file
     * name here.
     */
    private String uploadFilename = null;
    private String cardTv;
    private String ownHospital;
    private String ownSectionId;
    private String positionalTitleId;
    private String name;
    private String nationalityId;
    private String number;

    private String ownHospitalId;
    private Intent intent;
    /**
     * Local file paths picked in this session, one per slot 1–4. Each stays null until its slot
     * gets an image, and the submit success handler persists them.
     */
    private String cardPath1 = null;
    private String cardPath2 = null;
    private String cardPath3 = null;
    private String cardPath4 = null;


    private ImageView cardInfoIvOne;
    private ImageView cardInfoIvTwo;

    private ImageView ivTakeIv;
    private ImageView docIvPosi;
    private TextView tvOne, tvDoctor;
    private View idCardFront;
    private View idCardBack;
    private ImageView addOneIv;
    private ImageView addTwoIv;
    private ImageView ivTakeAdd;
    private ImageView docIvAdd;
    private String id;//用户Id
    /**
     * Created lazily on the first successful submit and reused for later ones.
     */
    private CodeCenterDialog codeCenterDialog;

    /**
     * Views and their click listeners must exist before initSp1 runs, because initSp1 writes
     * thumbnails into them. TakePictureUtils is created before any dialog can call it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_select);
        // The user id is passed to every upload call and fills the id, createBy and updateBy form
        // fields.
        id = (String) SPUtils.get("id", "");
        LogeUtils.e("用户的ID" + id);
        ActionBar ab = getSupportActionBar();
        if (ab.isShowing()) {
            ab.hide();//隐藏
        }
        initView();
        takePictureUtils = new TakePictureUtils(PictureSelectActivity.this);
        initInfoView();
        intent = getIntent();
        if (intent != null) {
            name = intent.getStringExtra("name");
            //国籍Id
            nationalityId = intent.getStringExtra("nation");
            number = intent.getStringExtra("number");
            cardTv = intent.getStringExtra("cardTv");
            ownHospital = intent.getStringExtra("ownHospital");
            ownHospitalId = intent.getStringExtra("ownHospitalId");
            LogeUtils.e("身份证认证的就职医院的ID" + ownHospitalId);
            // The stored value is used only when the extra is absent (null). An empty string from
            // the Intent is kept as it is.
            if (ownHospitalId == null) {
                ownHospitalId = (String) SPUtils.get("ownHospitalId", "");
                LogeUtils.e("拿到保存的就职医院" + ownHospitalId);
            }
            ownSectionId = intent.getStringExtra("ownSectionId");
            if (ownSectionId == null) {
                ownSectionId = (String) SPUtils.get("ownSectionId", "");
                LogeUtils.e("从保存到就职科室" + ownSectionId);
            }
            positionalTitleId = intent.getStringExtra("positionalTitleId");
            if (positionalTitleId == null) {
                positionalTitleId = (String) SPUtils.get("positionalTitleId", "");
                LogeUtils.e("从保存到的职称" + positionalTitleId);
            }
        }
        // Runs last, so the restored images land on views that initInfoView has already bound.
        initSp1();
    }

    /**
     * Decodes the saved file and shows it with rounded corners in the slot's view (1 and 2 are the
     * ID card sides, 3 and 4 the certificate images). If decoding yields no bitmap, or flag is
     * outside 1–4, the view is left unchanged.
     */
    private void initIv(String path, int flag) {
        Bitmap mBitmap = BitmapFactory.decodeFile(path);
        if (mBitmap != null) {
            if (flag == 1) {
                cardInfoIvOne.setImageBitmap(CommonUtils.toRoundCorner(mBitmap, 60f));
            } else if (flag == 2) {
                cardInfoIvTwo.setImageBitmap(CommonUtils.toRoundCorner(mBitmap, 60f));
            } else if (flag == 3) {
                ivTakeIv.setImageBitmap(CommonUtils.toRoundCorner(mBitmap, 60f));
            } else if (flag == 4) {
                docIvPosi.setImageBitmap(CommonUtils.toRoundCorner(mBitmap, 60f));
            }
        }
    }

    /**
     * 从本地读取数据，本地没有时从网络获取
     */
    private void initSp1() {
        // Holds the local file paths saved after a successful submit.
        SharedPreferences caimageInfo = getSharedPreferences("caimageInfo", Context.MODE_PRIVATE);
        String idKey = (String) SPUtils.get("idKey", "");
        String certificateKey = (String) SPUtils.get("certificateKey", "");
        // A stored key like "front@back" is split at "@" and copied into "cardinfo" as idKeyA and
        // idKeyB. A returning user can then submit without picking again, since sumbit reads those
        // entries.
        if (!TextUtils.isEmpty(idKey)) {
            String[] split = idKey.split("@");
            saveCardKey("idKeyA", split[0]);
            saveCardKey("idKeyB", split[1]);
        }
        if (!TextUtils.isEmpty(certificateKey)) {
            String[] split1 = certificateKey.split("@");
            saveCardKey("certificateKeyA", split1[0]);
            saveCardKey("certificateKeyB", split1[1]);
        }
        // A saved first path is taken to mean that all four local files are available. Otherwise
        // each slot is filled by handing its stored key to SetImagUtils.setIcon.
        if (caimageInfo != null) {
            String path1 = caimageInfo.getString("cardPath1", null);
            if (path1 != null) {
                initIv(path1, 1);
                String path2 = caimageInfo.getString("cardPath2", null);
                initIv(path2, 2);
                String path3 = caimageInfo.getString("cardPath3", null);
                initIv(path3, 3);
                String path4 = caimageInfo.getString("cardPath4", null);
                initIv(path4, 4);
            } else {
                // Reached when no local path was saved, so the images come from the stored keys
                // rather than from files on the device.
                LogeUtils.e("网络获取数据");
                if (!TextUtils.isEmpty(idKey)) {
                    String[] split = idKey.split("@");
                    SetImagUtils.setIcon(cardInfoIvOne, split[0], this, 1);
                    SetImagUtils.setIcon(cardInfoIvTwo, split[1], this, 1);
                }
                if (!TextUtils.isEmpty(certificateKey)) {
                    String[] split1 = certificateKey.split("@");
                    SetImagUtils.setIcon(ivTakeIv, split1[0], this, 1);
                    SetImagUtils.setIcon(docIvPosi, split1[1], this, 1);
                }
            }
        }
    }


    /**
     * 初始化信息界面
     */
    private void initInfoView() {
        // The same child ids (card_iniv_fron, add_icon) appear in several included layouts, so
        // each lookup is scoped to its container first. Every listener sets flag before showing
        // the dialog, because the dialog result is routed by that field.
        cardInfoIvOne = (ImageView) findViewById(R.id.card_layout).findViewById(R.id.card_iniv_fron);
        idCardFront = findViewById(R.id.card_layout).findViewById(R.id.id_Card_Front);
        idCardFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = 1;
                PhotoSelectDialog dialog = new PhotoSelectDialog(PictureSelectActivity.this, R.layout.photoelect_layout, new int[]{R.id.camea_tv, R.id.photo_tv, R.id.cancall_tv});
                dialog.setOnCenterItemClickListener(PictureSelectActivity.this);
                dialog.show();
            }
        });
        cardInfoIvTwo = (ImageView) findViewById(R.id.card_layout).findViewById(R.id.card_iniv_front);
        idCardBack = findViewById(R.id.card_layout).findViewById(R.id.id_Card_Back);
        idCardBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = 2;
                PhotoSelectDialog dialog = new PhotoSelectDialog(PictureSelectActivity.this, R.layout.photoelect_layout, new int[]{R.id.camea_tv, R.id.photo_tv, R.id.cancall_tv});
                dialog.setOnCenterItemClickListener(PictureSelectActivity.this);
                dialog.show();
            }
        });
        // Slot 3 responds both to its image and to its add icon (the next listener). The same
        // holds for slot 4 further down.
        ivTakeIv = (ImageView) findViewById(R.id.take_doctor_lay).findViewById(R.id.card_iniv_fron);
        ivTakeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = 3;
                PhotoSelectDialog dialog = new PhotoSelectDialog(PictureSelectActivity.this, R.layout.photoelect_layout, new int[]{R.id.camea_tv, R.id.photo_tv, R.id.cancall_tv});
                dialog.setOnCenterItemClickListener(PictureSelectActivity.this);
                dialog.show();
            }
        });
        ivTakeAdd = (ImageView) findViewById(R.id.take_doctor_lay).findViewById(R.id.add_icon);
        ivTakeAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = 3;
                PhotoSelectDialog dialog = new PhotoSelectDialog(PictureSelectActivity.this, R.layout.photoelect_layout, new int[]{R.id.camea_tv, R.id.photo_tv, R.id.cancall_tv});
                dialog.setOnCenterItemClickListener(PictureSelectActivity.this);
                dialog.show();
            }
        });
        docIvPosi = (ImageView) findViewById(R.id.take_doctor_lay_two).findViewById(R.id.card_iniv_fron);
        docIvPosi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = 4;
                PhotoSelectDialog dialog = new PhotoSelectDialog(PictureSelectActivity.this, R.layout.photoelect_layout, new int[]{R.id.camea_tv, R.id.photo_tv, R.id.cancall_tv});
                dialog.setOnCenterItemClickListener(PictureSelectActivity.this);
                dialog.show();
            }
        });
        docIvAdd = (ImageView) findViewById(R.id.take_doctor_lay_two).findViewById(R.id.add_icon);
        docIvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = 4;
                PhotoSelectDialog dialog = new PhotoSelectDialog(PictureSelectActivity.this, R.layout.photoelect_layout, new int[]{R.id.camea_tv, R.id.photo_tv, R.id.cancall_tv});
                dialog.setOnCenterItemClickListener(PictureSelectActivity.this);
                dialog.show();
            }
        });
    }


    /**
     * Binds the header title, the confirm and back buttons, and the labels of the two certificate
     * sections.
     */
    private void initView() {
        pictureInfo = (TextView) findViewById(R.id.person_head).findViewById(R.id.textView11);
        pictureInfo.setText("证件上传");
        tv_next = (TextView) findViewById(R.id.person_head).findViewById(R.id.imageView8);
        tv_next.setText("确定");
        tvOne = (TextView) findViewById(R.id.take_doctor_layout).findViewById(R.id.card_tv_front);
        tvOne.setText("医师从业资格证");
        tvDoctor = (TextView) findViewById(R.id.physician_layou).findViewById(R.id.card_tv_front);
        tvDoctor.setText("医师职称");
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes 0 under "hospitalName" on every press, even when sumbit later stops
                // because an image is missing.
                SPUtils.put("hospitalName", 0);
                sumbit();
            }
        });
        picture_back = (ImageView) findViewById(R.id.person_head).findViewById(R.id.imageView7);
        picture_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Both branches run in the same order: save a file, upload it, show a 60x60 rounded thumbnail,
     * then record the path for the slot chosen by flag. If saving throws, the upload, thumbnail
     * and path record are all skipped and a failure toast is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAMERA_CODE://相机
                if (resultCode == RESULT_OK) {
                    if (photoPath != null) {
                        // The camera photo is saved at the size returned by getimage. Only the
                        // thumbnail is scaled down to 60x60.
                        Bitmap mybitmap = takePictureUtils.getimage(photoPath);
                        //缩放成显示用的小图
                        Bitmap mBitmap = Bitmap.createScaledBitmap(mybitmap, 60, 60, true);
                        uploadFilename = null;
                        try {
                            // The current time in milliseconds serves as the file name, so each
                            // pick gets its own name.
                            uploadFilename = BitmapUtils.saveImg(mybitmap, "" + System.currentTimeMillis());
                            LogeUtils.e("图片上传路径");
                            //图片上传
                            updateImage(uploadFilename);
                            //显示小图片
                            judegeImage(mBitmap);
                            //保存图片路径
                            judgePath(uploadFilename, flag);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.toastMessage(this, "图片上传失败");
                        }
                    }
                }
                break;
            case REQUEST_ALBUM_CODE://相册
                //取得相片的Uri地址
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        // The album result only carries a content Uri, so the image is read
                        // through the ContentResolver. The stream is closed right after decoding.
                        InputStream in = getContentResolver().openInputStream(data.getData());
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        //显示要用的
                        Bitmap mBitmap = Bitmap.createScaledBitmap(bitmap, 60, 60, true);
                        //用来上传图片
                        Bitmap littlebit = takePictureUtils.comp(bitmap);
                        uploadFilename = null;
                        try {
                            // For album picks, the bitmap saved for upload is the one returned by
                            // comp, not the decoded original.
                            uploadFilename = BitmapUtils.saveImg(littlebit, "" + System.currentTimeMillis());
                            LogeUtils.e("图片上传路径"+uploadFilename);
                            //图片上传
                            updateImage(uploadFilename);
                            //显示小图片
                            judegeImage(mBitmap);
                            //保存图片路径
                            judgePath(uploadFilename, flag);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.toastMessage(this, "图片上传失败");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    //相册和照相的监听
    @Override
    public void OnCenterItemClick(PhotoSelectDialog dialog, View view) {

        // The camera option keeps the returned path for onActivityResult. The album option keeps
        // nothing, because its result carries a Uri. Any other view id, such as the cancel entry,
        // does nothing here.
        switch (view.getId()) {
            case R.id.camea_tv:
                // photoPath is overwritten on each camera choice, so only the latest capture is
                // read when the result comes back.
                photoPath = takePictureUtils.takePicture(PictureSelectActivity.this);
                break;
            case R.id.photo_tv:
                takePictureUtils.goAlbums();
                break;
        }
    }

    /**
     * 图片的上传
     */
    public void updateImage(String fipath) {
        // The id passed depends on the slot. ID card sides send the user id with "A" or "B"
        // appended and type "2", while slots 3 and 4 send the plain id with types "3" and "4". The
        // slot number itself is passed last. With flag outside 1–4, nothing is uploaded.
        if (flag == 1) {
            LogeUtils.e("提交图片的Id" + id);
            UpImageUtils.uploadFile(fipath, id+"A", "2", this, 1);
        } else if (flag == 2) {
            UpImageUtils.uploadFile(fipath, id+"B", "2", this, 2);
        } else if (flag == 3) {
            UpImageUtils.uploadFile(fipath, id, "3", this, 3);
        } else if (flag == 4) {
            UpImageUtils.uploadFile(fipath, id, "4", this, 4);
        }
    }
    /**
     * 判断显示哪一个布局的图片
     *
     * @param mBitmap
     */
    public void judegeImage(Bitmap mBitmap) {
        // Reads the shared flag, so it must run while flag still names the slot that was picked.
        if (flag == 1) {
            cardInfoIvOne.setImageBitmap(CommonUtils.toRoundCorner(mBitmap, 60f));
        } else if (flag == 2) {
            cardInfoIvTwo.setImageBitmap(CommonUtils.toRoundCorner(mBitmap, 60f));
        } else if (flag == 3) {
            ivTakeIv.setImageBitmap(CommonUtils.toRoundCorner(mBitmap, 60f));
        } else if (flag == 4) {
            docIvPosi.setImageBitmap(CommonUtils.toRoundCorner(mBitmap, 60f));
        }
    }

    /**
     * 记录每一个ImageView对应的图片路径
     *
     * @param path
     */
    public void judgePath(String path, int flag) {
        // The flag parameter shadows the field. The caller passes the field's value, so the slot
        // mapping matches updateImage and judegeImage.
        if (flag == 1) {
            cardPath1 = path;
        } else if (flag == 2) {
            cardPath2 = path;
        } else if (flag == 3) {
            cardPath3 = path;
        } else if (flag == 4) {
            cardPath4 = path;
        }
    }

    /**
     * Joins the ids of every hospital held by MyApplication with "@". For example, ids 5 and 9
     * give "5@9@", and cutting at the last "@" leaves "5@9". An empty list returns null, and
     * sumbit then falls back to the saved value.
     */
    public String initReleHos() {
        List<AllHospitalBean.ResultBean.ObjListBean> allHospital = MyApplication.getInstance().getAllHospital();
        Log.e("关联医院Tag", "" + allHospital.size());
        String ReleHosId = null;
        if (allHospital.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            AllHospitalBean.ResultBean.ObjListBean allHospitalBean1;
            for (int i = 0; i < allHospital.size(); i++) {
                allHospitalBean1 = allHospital.get(i);
                stringBuilder.append(allHospitalBean1.getId() + "@");
            }
            String toString = stringBuilder.toString();
            ReleHosId = toString.substring(0, toString.lastIndexOf("@"));
        }
        return ReleHosId;
    }

    /**
     * 保存证件图片的key
     */
    private void saveCardKey(String name, String value) {
        // commit writes synchronously, so a key saved here can be read by sumbit right afterwards.
        SharedPreferences cardinfo = getSharedPreferences("cardinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = cardinfo.edit();
        edit.putString(name, value);
        edit.commit();
    }


    /**
     * Rebinds the slot views and sets fresh click listeners on them.
     */
    @Override
    public void getTokenSuccess() {
        initInfoView();
    }


    /**
     * 提交信息
     */
    private void sumbit() {
        // The form is filled first, then checked. The four key checks run in slot order, and only
        // the first missing key is reported. Each check returns before any request is sent.
        String releHospital = initReleHos();
        if (releHospital == null) {
            releHospital = (String) SPUtils.get("releHospital", "");
        }
        // The image keys come from "cardinfo". initSp1 writes them there from the saved combined
        // keys through saveCardKey.
        SharedPreferences cardinfo = getSharedPreferences("cardinfo", Context.MODE_PRIVATE);
        String photoKey = cardinfo.getString("photoKey", "");
        String idKeyA = cardinfo.getString("idKeyA", null);
        String idKeyB = cardinfo.getString("idKeyB", null);
        String certificateKeyA = cardinfo.getString("certificateKeyA", null);
        String certificateKeyB = cardinfo.getString("certificateKeyB", null);
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("introduce", "");
        map.put("ownSectionId", ownSectionId);
        map.put("photoKey", photoKey);
        // The two ID card keys are sent as one value joined by "@", the same form that initSp1
        // splits apart. certificateKey below is built the same way.
        map.put("idKey", idKeyA+"@"+idKeyB);
        map.put("name", name);
        map.put("version", "V2.2");
        map.put("skill", "");
        map.put("positionalTitleId", positionalTitleId);
        map.put("nationalityId", nationalityId);
        map.put("idNo", cardTv);
        map.put("releHospital", releHospital);
        map.put("ownHospitalId", ownHospitalId);
        // 医师执业证 医师职称
        map.put("certificateKey", certificateKeyA+"@"+certificateKeyB);
        if (idKeyA==null){
            ToastUtils.toastMessage(this,"请提交身份证正面");
            return;
        }
        if (idKeyB==null){
            ToastUtils.toastMessage(this,"请提交身份证背面");
            return;
        }
        if (certificateKeyA==null){
            ToastUtils.toastMessage(this,"请提交医师从业资格证");
            return;
        }
        if (certificateKeyB==null){
            ToastUtils.toastMessage(this,"请提交医师职称");
            return;
        }
        map.put("createBy", id);
        map.put("updateBy", id);

        LogeUtils.e("id:" + id);
        LogeUtils.e("introduce:");
        LogeUtils.e("ownSectionId:" + ownSectionId);
        LogeUtils.e("photoKey:" + photoKey);
        LogeUtils.e("idKey:" + idKeyA+"@"+idKeyB);
        LogeUtils.e("name:" + name);
        LogeUtils.e("skill:");
        LogeUtils.e("ownHospitalId" + ownHospitalId);
        LogeUtils.e("positionalTitleId:" + positionalTitleId);
        LogeUtils.e("nationalityId:" + nationalityId);
        LogeUtils.e("idNo:" + cardTv);
        LogeUtils.e("releHospital:" + releHospital);
        LogeUtils.e("certificateKey:" +certificateKeyA+"@"+certificateKeyB);
        LogeUtils.e("createBy:" + id);
        LogeUtils.e("updateBy:" + id);

        // The form map and the token from CommonUtils.getToken are passed to getAuthouBeanCall.
        // enqueue runs the request asynchronously and delivers the result through the callback.
        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        AuthenCationCallBack authenCationCallBack = retrofitUtil.create(AuthenCationCallBack.class);
        Call<AuthBean> authData = authenCationCallBack.getAuthouBeanCall(map, CommonUtils.getToken());

        authData.enqueue(new Callback<AuthBean>() {

            private Intent intent;

            @Override
            public void onResponse(Call<AuthBean> call, Response<AuthBean> response) {
                // Only HTTP 200 with a non-null body counts as success. A 200 with an empty body
                // does nothing, and any other code goes to getBackCode.
                if (response.code() == 200) {
                    AuthBean authBean = response.body();
                    if (authBean!=null){
                        //保存图片路径
                        SharedPreferences sp = getSharedPreferences("caimageInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sp.edit();
                        // These are the paths of this session's picks only. initSp1 takes the first
                        // path as the sign that all four are on disk, so it is kept only when every
                        // slot was picked in this session; otherwise all slots load from their keys.
                        edit.putString("cardPath1", cardPath2 == null || cardPath3 == null || cardPath4 == null ? null : cardPath1);
                        edit.putString("cardPath2", cardPath2);
                        edit.putString("cardPath3", cardPath3);
                        edit.putString("cardPath4", cardPath4);
                        //设置身份证标识为1
                        SPUtils.put("authenticationFlag", "1");
                        //保存就职医院Id
                        SPUtils.put("ownHospitalId", ownHospitalId);
                        // The commit here writes the four paths to "caimageInfo". The SPUtils
                        // values above are stored separately.
                        edit.commit();
                        // The authentication flag "1" is written both through SPUtils and into the
                        // "authoInfo" preferences.
                        SharedPreferences authoInfo = getSharedPreferences("authoInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit1 = authoInfo.edit();
                        edit1.putString("authenticationFlag", "1");
                        SPUtils.put("ownSectionId", ownSectionId);
                        edit1.commit();
                        LogeUtils.e("验证身份成功");
                        if (codeCenterDialog==null){
                            codeCenterDialog=new CodeCenterDialog(PictureSelectActivity.this, "提示", "取消", "确定");
                        }
                        codeCenterDialog.show();
                        // The cancel button is hidden after show(), so the dialog offers only its
                        // confirm action.
                        codeCenterDialog.calcelButtonShow(false);
                        codeCenterDialog.setTextContent("实名认证已提交审核，请等待");
                        codeCenterDialog.setOnCenterItemClickListener(new CodeCenterDialog.OnCenterItemClickListener() {
                            @Override
                            public void OnCenterItemClick(CodeCenterDialog dialog, View view) {
                                // Confirming calls login with the stored mobile number and fixed
                                // arguments, passing this activity.
                                login((String) SPUtils.get("mobile",""), "111111111", "3", PictureSelectActivity.this);
                            }
                        });
                    }
                } else {
                    getBackCode(response.code());
                }
            }

            // A transport failure only logs the message and shows a network error toast. Nothing
            // is saved, so the user can press confirm again.
            @Override
            public void onFailure(Call<AuthBean> call, Throwable t) {
                LogeUtils.e("请求失败" + t.getMessage());
                ToastUtils.toastMessage(PictureSelectActivity.this, "网络异常，请重新加载");
            }
        });

    }
}
