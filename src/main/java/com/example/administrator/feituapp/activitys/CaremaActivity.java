/*
 * Shows one image series of a study one image at a time. Each image is decoded from a raw pixel
 * file and a JSON attribute file, both fetched per image and cached on disk under ossKey and the
 * image index. Start-up fetches the image list, then each image is read from the cache by setData
 * or, failing that, fetched through prepearData, photoLoadData and downLoadReFiles. Those two
 * downloads come back as JSON_DATA and HEAD_DATA messages on mHander, and showPicture decodes only
 * once it holds both halves. The shared DICOM operator from CommonUtils turns the pixels into
 * mbitmap, which GraffitiView shows and draws measurements on. Window, zoom and tool-open flags
 * live in SPUtils, so they carry from one image to the next.
 */
package com.example.administrator.feituapp.activitys;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.forward.androids.utils.ImageUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.CloudSmartBean;
import com.example.administrator.feituapp.bean.ImaBean;
import com.example.administrator.feituapp.bean.ImageUrl;
import com.example.administrator.feituapp.bean.Info;
import com.example.administrator.feituapp.callback.PatSeriesCallBack;
import com.example.administrator.feituapp.callback.ReportCallBacK;
import com.example.administrator.feituapp.graffiti.DrawUtil;
import com.example.administrator.feituapp.graffiti.GraffitiListener;
import com.example.administrator.feituapp.graffiti.GraffitiView;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.BitmapUtils;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.Constants;
import com.example.administrator.feituapp.utils.MoveImageView;
import com.example.administrator.feituapp.utils.MyApplication;
import com.example.administrator.feituapp.utils.MyBitmap;
import com.example.administrator.feituapp.utils.RWutils;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.widget.FlyTxtView;
import com.example.administrator.feituapp.widget.PreinstallPop;
import com.example.administrator.feituapp.widget.VaryPop;
import com.hzy.lib7z.Un7Zip;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.feezu.liuli.timeselector.Utils.TextUtil;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CaremaActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, GraffitiView.ScalListion, RadioGroup.OnCheckedChangeListener {
    /**
     * True while playback is stopped. In that state a finished load re-enables the previous, next
     * and refresh controls, and a tap on the play button starts playback. pay_rb flips it and
     * refresh sets it back to true.
     */
    private boolean checkBtn = true;
    private ImageView myIv;
    /**
     * Receives only the single-pointer ACTION_MOVE events that onTouch passes on, so in practice
     * it exists to call onScroll for window changes.
     */
    private GestureDetector mGestureDetector;
    private RadioButton playBtn;
    private ImageView back_care;
    private TextView flushIv;
    private ImageView beginIv;
    private boolean axial = false;
    private ImageView nextIv;
    /**
     * Index into rawKeyList of the image being shown or requested. showPicture also sets it to the
     * index it displays, so a result that arrives late can move it.
     */
    private int photoIndex = 0;
    /**
     * This holds the number of images in the series. It is set from the size of the server's
     * object list. It is the upper bound for photoIndex and the total shown in the "Im:x/y" label,
     * so photoIndex must stay in the range 0 to imageCount - 1.
     */
    private int imageCount = 0;
    /**
     * Used to compute the fit-to-width zoom factor; screenHeight sets the window-drag step and the
     * scan animation distance.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Set when a second finger lands and cleared only on the final ACTION_UP. While it is set,
     * single-finger moves and onScroll leave the window unchanged, so lifting one finger of a
     * pinch does not turn into a brightness drag.
     */
    boolean mIsBusy = false;
    /**
     * Pixel values returned by the DICOM operator's init. If they are null or empty, showPicture
     * builds no bitmap and leaves the previous image on screen.
     */
    private int[] imageByte;
    /**
     * Bitmap currently given to GraffitiView. It is rebuilt from the operator on every window
     * change or image load and then rotated to match the view's rotation, so an effect applied to
     * it lasts only until the next rebuild.
     */
    private Bitmap mbitmap;
    /**
     * Raw pixel half of the image being fetched, set by HEAD_DATA. showPicture pairs it with
     * baisJson and nulls both after it has used them together.
     */
    private byte[] objHead;
    /**
     * JSON attribute half of the image being fetched, set by JSON_DATA; it is the stream handed to
     * the operator's init.
     */
    private ByteArrayInputStream baisJson;
    private TextView name_camer_tv, sex_camer_tv, age_camer_tv, num_camer_tv, zoom_photo_tv, windowcenter_tv, window_width_tv, frame_rate_tv;
    private TextView Institution_name_tv, kvp_tv, ma_tv, slice_thickness_tv, location_tv, detectortilt_tv, series_numbe_tv;
    private TextView study_came_date, study_came_time, detector_tilt_tv;
    private ProgressBar progress_photo;
    /**
     * Identifiers from the starting intent; each image-list and image-URL request passes them to
     * the server.
     */
    private String studyId, hospitalId, iD, seriesId;
    private RadioButton tv_preinstall, tv_label, tv_conver, tv_option;
    private PreinstallPop mPreinstallPoP;
    private VaryPop mVaryPop;
    private FrameLayout mFrameLayout;
    private FrameLayout graffiti_container_float;
    private TextView tv_camea_cancel, cls_ai_tv, cls_info_tv;
    private FlyTxtView cTextView;
    private ImageView cls_scan_iv;
    private RadioGroup paint_rg, bt_rg;
    /**
     * Pinch state: the finger distance and view scale when the second finger landed, the pinch
     * centre in screen and in image coordinates, and the last first-pointer position used for
     * panning.
     */
    private float mNewDist, mOldDist, mOldScale, mTouchCentreX, mTouchCentreY, mToucheCentreXOnGraffiti, mToucheCentreYOnGraffiti, mTouchLastX, mTouchLastY;
    private float mScale;
    /**
     * Count of fingers down, kept from the touch events: ACTION_DOWN sets 1, pointer events add or
     * remove one, and ACTION_UP or ACTION_CANCEL set 0. A value of 2 or more makes a move a pinch.
     */
    private int mTouchMode;
    private OkHttpClient httpClient;
    private Call call;
    /**
     * Part of every cache path, Constants.SDJSon + ossKey + "json" or "head" + index. It comes
     * from the intent and is replaced by the first image's id as soon as the image list arrives,
     * before any cache file is read or written.
     */
    private String ossKey;
    private LinearLayout play_rl, frame_rate_ll;

    /**
     * Modality text taken from the attribute JSON by showdata. It chooses the preset labels and
     * values and decides whether downJpeg shows a preview.
     */
    private String dicomType;
    /**
     * Fit-to-width factor, screen width divided by bitmap width. The zoom label shows this factor
     * times the view's own scale as a percentage, so a view scale of 1 reads as the fitted size.
     */
    private float mScaleFist = 1.0f;
    private RelativeLayout multiframe_play_rl, yunzhi_dialog, cls_anim_rl;
    private ImageView multiframe_play_iv;
    private TextView yunzhi_flag_tv;
    private SeekBar progress_sb, frame_rate_sb;//滑动条

    /**
     * Message codes for mHander. The two download codes carry the image index in arg1 and the
     * bytes in obj; PLAY_FRAM is one playback tick with no payload.
     */
    private final int JSON_DATA = 1;
    private final int HEAD_DATA = 2;
    private final int PLAY_FRAM = 3;
    private final int JSON_LOCATION = 4;
    /**
     * Created by the first successful showPicture or setData and reused for every later image;
     * before that, onTouch ignores window and zoom gestures.
     */
    private GraffitiView mGraffitiView;
    private Button look_ai_photo_bt;
    /**
     * Window level and width applied by the current drag. ACTION_DOWN loads them from the stored
     * values, onScroll recomputes them and ACTION_UP stores them back.
     */
    private int wl, ww;
    /**
     * Tag and text pairs parsed from the last attribute JSON; showdata clears and refills it on
     * each call.
     */
    private List<Info> listInfo = new ArrayList<>();
    private String localizer_serId, localizer_Id;
    /**
     * Preview JPEG address for image 0, recorded in photoLoadData and loaded by downJpeg.
     */
    private String jpegUrl;

    /**
     * True while a measurement tool from paint_rg is selected. onTouch then hands every touch to
     * GraffitiView instead of windowing and zooming. The cancel and label-close paths set it
     * false.
     */
    private boolean flagStep = false;
    /**
     * Playback timer and its task. stopTimer cancels both and nulls them, so start builds fresh
     * ones, because a cancelled Timer or TimerTask cannot be scheduled again.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Gate between the timer thread and the main thread. The task posts PLAY_FRAM only while it is
     * true and clears it; a successful showPicture or setData, a failed download or a frame-rate
     * change sets it again. A slow image therefore holds playback instead of being overtaken by
     * later ticks.
     */
    private boolean playFlag = true;
    /**
     * AI results for the series from the intent; when null, the scan animation is hidden and no AI
     * button is shown.
     */
    private CloudSmartBean.SeriesBean cloudSmartBean;
    /**
     * Findings for the image last matched by cloudSmartAi; the AI buttons turn them into markers
     * and text.
     */
    private List<CloudSmartBean.SeriesBean.InstanceBean.FindingBean> findingBeenList;
    /**
     * True when the next tap on the AI button should show the findings, false while they are
     * shown.
     */
    private boolean aiFlag = true;
    /**
     * Image list from the server, in the same order as photoIndex; its size is imageCount and its
     * entries give the image id, raw key and frame count.
     */
    private List<ImaBean.ResultBean.ObjListBean> rawKeyList;

    /**
     * Limits on the pinch zoom scale, from one quarter up to ten times the fitted size.
     */
    private final float mMaxScale = 10.0f;
    private final float mMinScale = 0.25f;
    private int flage;

    /**
     * Views are bound before getImageToken starts the image-list request, because its callbacks
     * write into the progress bar, labels and frame layout.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carema);

        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        mGestureDetector = new GestureDetector(this);

        Intent intent = getIntent();
        if (intent != null) {
            ossKey = intent.getStringExtra("ossKey");
            seriesId = intent.getStringExtra("seriesId");
            iD = intent.getStringExtra("iD");
            studyId = intent.getStringExtra("studyId");
            hospitalId = intent.getStringExtra("hospitalId");
            studyId = intent.getStringExtra("studyId");
            cloudSmartBean = (CloudSmartBean.SeriesBean) intent.getSerializableExtra("cloudsmart");
            // Stored through SPUtils so it outlives this screen; this class does not read it back.
            SPUtils.put("seriesId", seriesId);
        }
        initView();
        getImageToken();
    }

    /**
     * Looks up the image at num in the AI results by comparing raw keys. On a match it keeps that
     * instance's findings and shows the AI button, then returns. Without a match it hides the
     * button and the findings text and resets aiFlag, so the next match starts in the show state.
     * rawKeyList must already be loaded. When there are no AI results it does nothing.
     */
    private void cloudSmartAi(int num) {
        if (cloudSmartBean != null) {
            for (int i = 0; i < cloudSmartBean.getInstance().size(); i++) {
                if (rawKeyList.get(num).getRawKey().equals(cloudSmartBean.getInstance().get(i).getRawKey())) {
                    findingBeenList = cloudSmartBean.getInstance().get(i).getFinding();
                    cls_ai_tv.setVisibility(View.VISIBLE);
                    return;
                }
            }
            cls_ai_tv.setVisibility(View.GONE);
            cls_info_tv.setVisibility(View.GONE);
            aiFlag = true;
        }
    }


    @Override
    public void getTokenSuccess() {
        prepearData(photoIndex);
    }

    /**
     * Starts a network load of one image while the progress bar shows progress and the navigation
     * controls are disabled. Index 0 goes straight to photoLoadData, so rawKeyList must already be
     * present; other indexes first fetch the image list when rawKeyList is null and continue once
     * it arrives.
     */
    private void prepearData(int index) {
        if (index == 0) {
            progress_photo.setVisibility(View.VISIBLE);
            // Navigation stays off during a load so the user cannot start a second load for
            // another index; showPicture or a failed download turns it back on.
            if (checkBtn) {
                lostFous();
            }
            progress_photo.setProgress(20);
            photoLoadData(index);
        } else {
            progress_photo.setVisibility(View.VISIBLE);//进度条
            progress_photo.setProgress(0);
            if (checkBtn) {
                lostFous();
            }
            // A repeated list fetch replaces rawKeyList and imageCount with the server's current
            // list before the image is requested.
            if (rawKeyList == null) {
                Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
                PatSeriesCallBack patSeriesCallBack = retrofitUtil.create(PatSeriesCallBack.class);
                retrofit2.Call<ImaBean> hospital = patSeriesCallBack.getImageInfoData(seriesId, iD, hospitalId, "V2.2", CommonUtils.getToken());
                hospital.enqueue(new Callback<ImaBean>() {
                    @Override
                    public void onResponse(retrofit2.Call<ImaBean> call, Response<ImaBean> response) {
                        // Only status 200 continues; any other status leaves the progress bar
                        // showing and starts no download.
                        if (response.code() == 200) {
                            progress_photo.setProgress(20);
                            rawKeyList = response.body().getResult().getObjList();
                            imageCount = response.body().getResult().getObjList().size();
                            photoLoadData(index);
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ImaBean> call, Throwable t) {
                        getNetWorkDialog(null, "连接服务器超时，请重新加载", "取消", "确定");
                    }
                });
            } else {
                photoLoadData(index);
            }
        }
    }

    /**
     * Binds every view and registers this activity as the listener for clicks, seek bars, radio
     * groups and touches on the floating layer above the image.
     */
    private void initView() {
        httpClient = new OkHttpClient();
        myIv = (ImageView) findViewById(R.id.iv_infor);
        playBtn = (RadioButton) findViewById(R.id.pay_rb);
        back_care = (ImageView) findViewById(R.id.imageView14);
        flushIv = (TextView) findViewById(R.id.imageView15);
        beginIv = (ImageView) findViewById(R.id.caema_cotroler).findViewById(R.id.previous_iv);
        nextIv = (ImageView) findViewById(R.id.caema_cotroler).findViewById(R.id.nextpage_iv);
        name_camer_tv = (TextView) findViewById(R.id.name_camer_tv);
        sex_camer_tv = (TextView) findViewById(R.id.sex_camer_tv);
        age_camer_tv = (TextView) findViewById(R.id.age_camer_tv);
        num_camer_tv = (TextView) findViewById(R.id.num_camer_tv);
        study_came_date = (TextView) findViewById(R.id.study_came_date);
        study_came_time = (TextView) findViewById(R.id.study_came_time);
        Institution_name_tv = (TextView) findViewById(R.id.institution_name_tv);
        kvp_tv = (TextView) findViewById(R.id.kvp_tv);
        ma_tv = (TextView) findViewById(R.id.ma_tv);
        slice_thickness_tv = (TextView) findViewById(R.id.slice_thickness_tv);
        location_tv = (TextView) findViewById(R.id.location_tv);
        zoom_photo_tv = (TextView) findViewById(R.id.zoom_photo_tv);
        detector_tilt_tv = (TextView) findViewById(R.id.detector_tilt_tv);
        detectortilt_tv = (TextView) findViewById(R.id.detectortilt_tv);
        windowcenter_tv = (TextView) findViewById(R.id.windowcenter_tv);
        window_width_tv = (TextView) findViewById(R.id.window_width_tv);
        series_numbe_tv = (TextView) findViewById(R.id.series_numbe_tv);
        frame_rate_tv = (TextView) findViewById(R.id.frame_rate_tv);
        progress_photo = (ProgressBar) findViewById(R.id.progress_photo);
        tv_preinstall = (RadioButton) findViewById(R.id.tv_preinstall);
        tv_label = (RadioButton) findViewById(R.id.tv_label);
        tv_conver = (RadioButton) findViewById(R.id.tv_conver);
        tv_option = (RadioButton) findViewById(R.id.tv_option);
        mFrameLayout = (FrameLayout) findViewById(R.id.graffiti_container);
        graffiti_container_float = (FrameLayout) findViewById(R.id.graffiti_container_float);
        cls_ai_tv = (TextView) findViewById(R.id.cls_ai_tv);
        cls_ai_tv.setOnClickListener(this);
        cls_info_tv = (TextView) findViewById(R.id.cls_info_tv);
        cls_info_tv.setOnClickListener(this);
        cls_anim_rl = (RelativeLayout) findViewById(R.id.cls_anim_rl);
        cls_scan_iv = (ImageView) findViewById(R.id.cls_scan_iv);
        yunzhi_dialog = (RelativeLayout) findViewById(R.id.yunzhi_dialog);
        cTextView = (FlyTxtView) findViewById(R.id.cTextView);
        look_ai_photo_bt = (Button) findViewById(R.id.look_ai_photo_bt);
        yunzhi_flag_tv = (TextView) findViewById(R.id.yunzhi_flag_tv);
        look_ai_photo_bt.setOnClickListener(this);
        tv_camea_cancel = (TextView) findViewById(R.id.tv_camea_cancel);
        play_rl = (LinearLayout) findViewById(R.id.play_rl);//控制播放
        frame_rate_ll = (LinearLayout) findViewById(R.id.frame_rate_ll);//帧率
        paint_rg = (RadioGroup) findViewById(R.id.paint_rg);
        bt_rg = (RadioGroup) findViewById(R.id.bt_rg);
        progress_sb = (SeekBar) findViewById(R.id.progress_bar);
        frame_rate_sb = (SeekBar) findViewById(R.id.frame_rate_bar);
        multiframe_play_rl = (RelativeLayout) findViewById(R.id.multiframe_play_rl);//多帧播放
        multiframe_play_iv = (ImageView) findViewById(R.id.multiframe_play_iv);

        // Touches are taken on graffiti_container_float, not on the GraffitiView, so onTouch can
        // choose between drawing, windowing and zooming.
        graffiti_container_float.setOnTouchListener(this);
        beginIv.setOnClickListener(this);
        nextIv.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        back_care.setOnClickListener(this);
        flushIv.setOnClickListener(this);
        progress_sb.setOnSeekBarChangeListener(this);
        frame_rate_sb.setOnSeekBarChangeListener(this);
        tv_preinstall.setOnClickListener(this);
        tv_label.setOnClickListener(this);
        tv_conver.setOnClickListener(this);
        tv_option.setOnClickListener(this);
        tv_camea_cancel.setOnClickListener(this);//取消按钮
        paint_rg.setOnCheckedChangeListener(this);
        bt_rg.setOnCheckedChangeListener(this);
        multiframe_play_iv.setOnClickListener(this);
        // With AI results, a scan line moves down by the screen height over 3000 ms while
        // FlyTxtView shows the stored "yunzhiinfo" text. When it ends, the flag text is hidden and
        // the AI dialog is shown. Without AI results, the whole animation layer is hidden.
        if (cloudSmartBean != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(cls_scan_iv, "translationY", 0, screenHeight);
            animator.setDuration(3000);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    cTextView.setTextColor(Color.parseColor("#60a0bc"));
                    cTextView.setTextSize(15);
                    cTextView.setTexts((String) SPUtils.get("yunzhiinfo", ""));
                    cTextView.startAnimation();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    yunzhi_flag_tv.setVisibility(View.GONE);
                    yunzhi_dialog.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } else {
            cls_anim_rl.setVisibility(View.GONE);
        }


    }

    /**
     * Unpacks a 7z JSON archive into the per-index directory "json" + index, reads the first file
     * in it and posts the bytes as JSON_DATA for that index. Because setData reads the same
     * directory, later visits load from disk. A failed extraction posts nothing.
     */
    public void jsonDcomPre(String jsonDcom, int index) {
        boolean isjson = Un7Zip.extract7z(jsonDcom, Constants.SDJSon + ossKey + "json" + index);
        if (isjson) {
            String absolutePath = Constants.SDJSon + ossKey + "json" + index;
            File file = new File(absolutePath);
            // Only the first file listed is read, so each per-index directory is expected to hold
            // a single file.
            byte[] jsonBytes = RWutils.loadFileFromSDCard(file.listFiles()[0].getAbsolutePath());
            Message message = mHander.obtainMessage();
            message.what = JSON_DATA;
            message.arg1 = index;
            message.obj = jsonBytes;
            mHander.sendMessage(message);
        }
    }

    /**
     * Parses the attribute JSON and fills the overlay labels. It also stores the pixel spacing in
     * SPUtils and sets dicomType. Labels are only shown and filled here, never hidden or cleared,
     * so a value from an earlier image stays when the new image lacks that tag.
     */
    private void showdata(String s) {
        // Cleared first so that an image without a spacing tag does not inherit the previous
        // image's spacing.
        SPUtils.put("Pixel", "");
        //获取json数据
        JSONObject object = JSONObject.parseObject(s);
        // Only the first entry of "list" is read; each element of its "data-set" gives a "@tag"
        // and a "#text" value.
        JSONArray list = object.getJSONArray("list");
        JSONObject o = list.getJSONObject(0);
        JSONObject set = o.getJSONObject("data-set");
        JSONArray elment = set.getJSONArray("element");
        listInfo.clear();
        for (int i = 0; i < elment.size(); i++) {
            Info info = new Info();
            JSONObject infoObject = elment.getJSONObject(i);
            Log.e("infoObject", infoObject.toJSONString());
            String context = infoObject.getString("#text");
            String tag = infoObject.getString("@tag");
            info.setTag(tag);
            info.setInfo(context);
            listInfo.add(info);
        }
        if (listInfo.size() != 0) {
            //患者姓名
            for (int j = 0; j < listInfo.size(); j++) {
                if ("00100010".equals(listInfo.get(j).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(j).getInfo())) {
                        name_camer_tv.setVisibility(View.VISIBLE);
                        name_camer_tv.setText(listInfo.get(j).getInfo());
                    }
                }
                //患者性别
                if ("00100040".equals(listInfo.get(j).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(j).getInfo())) {
                        sex_camer_tv.setVisibility(View.VISIBLE);
                        sex_camer_tv.setText(listInfo.get(j).getInfo());
                    }
                }
                //检查号
                if ("00080050".equals(listInfo.get(j).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(j).getInfo())) {
                        num_camer_tv.setVisibility(View.VISIBLE);
                        num_camer_tv.setText(listInfo.get(j).getInfo());
                    }
                }
                //年龄
                if ("00101010".equals(listInfo.get(j).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(j).getInfo())) {
                        age_camer_tv.setVisibility(View.VISIBLE);
                        age_camer_tv.setText(" / " + listInfo.get(j).getInfo());
                    }
                }
                //检查日期
                if ("00080020".equals(listInfo.get(j).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(j).getInfo())) {
                        study_came_date.setVisibility(View.VISIBLE);
                        // A value without "-" is taken as eight digits and split 4, 2, 2 into
                        // dash-separated year, month and day.
                        if (listInfo.get(j).getInfo().contains("-")) {
                            study_came_date.setText(listInfo.get(j).getInfo());
                        } else {
                            String year = listInfo.get(j).getInfo().substring(0, 4);
                            String mouth = listInfo.get(j).getInfo().substring(4, 6);
                            String date = listInfo.get(j).getInfo().substring(6, 8);
                            study_came_date.setText(year + "-" + mouth + "-" + date);
                        }
                    }
                }
                //检查时间
                if ("00080030".equals(listInfo.get(j).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(j).getInfo())) {
                        study_came_time.setVisibility(View.VISIBLE);
                        // A value without ":" is split into two-digit groups, for example "093015"
                        // becomes "09:30:15".
                        if (listInfo.get(j).getInfo().contains(":")) {
                            study_came_time.setText(listInfo.get(j).getInfo());
                        } else {
                            String hous = listInfo.get(j).getInfo().substring(0, 2);
                            String mint = listInfo.get(j).getInfo().substring(2, 4);
                            String scan = listInfo.get(j).getInfo().substring(4, 6);
                            study_came_time.setText(hous + ":" + mint + ":" + scan);
                        }
                    }
                }
                //检查单位
                if ("00080080".equals(listInfo.get(j).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(j).getInfo())) {
                        Institution_name_tv.setVisibility(View.VISIBLE);
                        Institution_name_tv.setText(listInfo.get(j).getInfo());
                    }
                }
                //CT,KvP
                if ("00180060".equals(listInfo.get(j).getTag())) {
                    // kvp_tv here and ma_tv below each serve two tags, so when both tags are
                    // present, the one later in the element list sets the text.
                    if (!TextUtils.isEmpty(listInfo.get(j).getInfo())) {
                        kvp_tv.setVisibility(View.VISIBLE);
                        kvp_tv.setText(listInfo.get(j).getInfo() + "KV");
                    }
                }
                //TE
                if ("00180081".equals(listInfo.get(j).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(j).getInfo())) {
                        kvp_tv.setVisibility(View.VISIBLE);
                        kvp_tv.setText("TE:" + listInfo.get(j).getInfo());
                    }
                }
                //CT电流强度
                if ("00181151".equals(listInfo.get(j).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(j).getInfo())) {
                        ma_tv.setVisibility(View.VISIBLE);
                        ma_tv.setText(listInfo.get(j).getInfo() + "mA");
                    }
                }
                //TR
                if ("00180080".equals(listInfo.get(j).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(j).getInfo())) {
                        ma_tv.setVisibility(View.VISIBLE);
                        ma_tv.setText("TR:" + listInfo.get(j).getInfo());
                    }
                }
                //层厚
                if ("00180050".equals(listInfo.get(j).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(j).getInfo())) {
                        slice_thickness_tv.setVisibility(View.VISIBLE);
                        slice_thickness_tv.setText("T:" + listInfo.get(j).getInfo() + "mm");
                    }
                }
                //层面位置
                if ("00201041".equals(listInfo.get(j).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(j).getInfo())) {
                        location_tv.setVisibility(View.VISIBLE);
                        location_tv.setText("L:" + listInfo.get(j).getInfo() + "mm");
                    }
                }
                //机架倾斜角
                if ("00181120".equals(listInfo.get(j).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(j).getInfo())) {
                        detector_tilt_tv.setVisibility(View.VISIBLE);
                        detector_tilt_tv.setText("Tilt " + listInfo.get(j).getInfo() + "\u00B0");
                    }
                }
                //窗宽  / 窗位
                if ("00281050".equals(listInfo.get(j).getTag())) {
                    // Only the visibility of the window labels is set here; their text is written
                    // by showPicture, setData, onScroll and the presets.
                    if (!TextUtils.isEmpty(listInfo.get(j).getInfo())) {
                        windowcenter_tv.setVisibility(View.VISIBLE);
                        if (listInfo.get(j).getInfo().contains("\\")) {
                            listInfo.get(j).getInfo().split("\\\\");
                        }
                    }
                }
                if ("00281051".equals(listInfo.get(j).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(j).getInfo())) {
                        window_width_tv.setVisibility(View.VISIBLE);
                        if (listInfo.get(j).getInfo().contains("\\")) {
                            listInfo.get(j).getInfo().split("\\\\");
                        }
                    }
                }
                //Series序号
                if ("00200011".equals(listInfo.get(j).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(j).getInfo())) {
                        series_numbe_tv.setVisibility(View.VISIBLE);
                        series_numbe_tv.setText("Se:" + listInfo.get(j).getInfo());
                    }


                }
                //像素间距
                if ("00181164".equals(listInfo.get(j).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(j).getInfo())) {
                        // This tag and the next both store "Pixel", so when both are present the
                        // later element wins.
                        SPUtils.put("Pixel", listInfo.get(j).getInfo());
                    }
                }
                //像素间距
                if ("00280030".equals(listInfo.get(j).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(j).getInfo())) {
                        SPUtils.put("Pixel", listInfo.get(j).getInfo());
                    }
                }
                // dicomType takes the element's text as it is; any value other than "CT" selects
                // the numeric presets.
                if ("00080060".equals(listInfo.get(j).getTag())) {
                    if ("CT".equals(listInfo.get(j).getInfo())) {
                        dicomType = "CT";
                    } else {
                        dicomType = listInfo.get(j).getInfo();
                    }
                }
            }
        }
    }

    /**
     * Downloads one half of an image. A kind containing "json" is written to a plain cache file
     * and posted as JSON_DATA. A kind containing "head" is written to a temporary file, unpacked
     * by headDcomp and posted as HEAD_DATA. The two halves of an index are fetched in parallel and
     * can arrive in either order.
     */
    private void downLoadReFiles(final String url, final String kind, final int index) {
        // The server can hand back this text in place of an address; the screen then tells the
        // user the token expired and closes without downloading.
        if ("token Expires!".equals(url)) {
            progress_photo.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Token已失效请重新进入", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            final Request request = new Request.Builder().url(url).build();
            // Kept in call, but cancellation elsewhere goes through the client dispatcher, which
            // stops every pending download at once.
            call = httpClient.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A download cancelled by the seek bar, or one that ends after the screen has
                    // closed, is not reported.
                    if (call.isCanceled() || isFinishing()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The half of the image that did arrive is dropped, so it cannot be
                            // paired with another image's half.
                            objHead = null;
                            baisJson = null;
                            progress_photo.setVisibility(View.GONE);
                            if (checkBtn) getFous();
                            playFlag = true;
                            getNetWorkDialog(null, "连接服务器超时，请重新加载", "取消", "确定");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    // This callback runs on an OkHttp worker thread, so results reach the views
                    // only through mHander messages. The whole body is read into memory.
                    final byte[] bytes = response.body().bytes();
                    String type = response.header("Content-Type");
                    Log.e("type", "onResponse: " + type);

                    // A failure while writing the cache file is ignored, and the finally block
                    // still posts the bytes, so the image is shown even when it cannot be cached.
                    if (kind.contains("json")) {
                        try {
                            FileOutputStream fos = null;
                            // Stored as a plain file at the per-index path; setData reads this
                            // path directly when it is not a directory.
                            String fileMyJsonPath = Constants.SDJSon + ossKey + "json" + index;
                            fos = new FileOutputStream(fileMyJsonPath);
                            fos.write(bytes, 0, bytes.length);
                            fos.flush();

                            if (fos != null) {
                                fos.close();

                            }
                        } catch (Exception e) {

                        } finally {
                            Message message = mHander.obtainMessage();
                            message.what = JSON_DATA;
                            message.arg1 = index;
                            message.obj = bytes;
                            mHander.sendMessage(message);
                        }


                    }
                    if (kind.contains("head")) {
                        // The raw response is written under a time-based name in the cache
                        // directory. It is then unpacked by headDcomp into the per-index directory
                        // "head" + index, which is the location setData reads.
                        int i = (int) System.currentTimeMillis();
                        String fileMyHeadPath = getCacheDir().getAbsolutePath() + "json" + i + ".head";
                        FileOutputStream fos = new FileOutputStream(fileMyHeadPath);
                        fos.write(bytes, 0, bytes.length);
                        fos.flush();
                        if (fos != null) {
                            fos.close();
                        }
                        progress_photo.setProgress(60);
                        // headDcomp runs here on the worker thread, so unpacking does not block
                        // the screen; only its result message reaches the main thread.
                        headDcomp(fileMyHeadPath, index);


                    }

                }
            });
        }
    }

    /**
     * Unpacks the raw 7z file into the per-index directory "head" + index, which setData reads on
     * later visits, and posts the first file's bytes as HEAD_DATA. If extraction fails, nothing is
     * posted, so showPicture never gets the raw half and the progress bar stays up.
     */
    private void headDcomp(String head, int index) {
        boolean ishead = Un7Zip.extract7z(head, Constants.SDJSon + ossKey + "head" + index);
        if (ishead) {
            String headPath = Constants.SDJSon + ossKey + "head" + index;
            File file = new File(headPath);
            byte[] headBytes = RWutils.loadFileFromSDCard(file.listFiles()[0].getAbsolutePath());
            Message message = mHander.obtainMessage();
            message.what = HEAD_DATA;
            message.arg1 = index;
            message.obj = headBytes;
            mHander.sendMessage(message);
        }

    }

    /**
     * Created while the activity is being built, on the main thread, so every message it handles
     * runs there. This is what makes it safe for the download and timer threads to hand it
     * results.
     */
    private Handler mHander = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case JSON_DATA:
                    byte[] bytes = (byte[]) msg.obj;
                    // The JSON half is kept as a stream because the operator's init reads a
                    // stream; showPicture waits until the raw half also arrives.
                    baisJson = new ByteArrayInputStream(bytes);
                    progress_photo.setProgress(40);
                    try {
                        String s = new String(bytes, "UTF-8");
                        showdata(s);
                        // The preview JPEG is requested only for the first image, because jpegUrl
                        // is recorded only for index 0.
                        if (msg.arg1 == 0) {
                            downJpeg();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Called whether or not parsing succeeded; showPicture does nothing until both
                    // halves are present.
                    showPicture(msg.arg1);
                    break;
                case HEAD_DATA:
                    objHead = (byte[]) msg.obj;
                    progress_photo.setProgress(80);
                    showPicture(msg.arg1);
                    break;
                // One playback tick: advance to the next image, or wrap to image 0 after the last
                // one. The cache is tried first; otherwise the image is fetched and playFlag stays
                // false until it is shown. Any drawing on the view is cleared first.
                case PLAY_FRAM:
                    if (mGraffitiView != null) {
                        mGraffitiView.showFlage = false;
                        mGraffitiView.clear();
                        if (photoIndex < imageCount - 1) {
                            photoIndex = photoIndex + 1;
                            // Seek bar percentage for the new index, for example image 5 of 11
                            // (indexes 0 to 10) gives 5 / 10 * 100 = 50.
                            int num = (int) ((float) photoIndex / (imageCount - 1) * 100);
                            if (setData(photoIndex)) {
                                progress_photo.setVisibility(View.GONE);
                                detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + imageCount);
                                progress_sb.setProgress(num);
                            } else {
                                progress_sb.setProgress(num);
                                prepearData(photoIndex);
                                detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + imageCount);
                            }
                            showPhoto(photoIndex);
                        } else {
                            // Wrapping at the end restarts playback from the first image and the
                            // start of the seek bar.
                            photoIndex = 0;
                            progress_sb.setProgress(0);
                            if (setData(photoIndex)) {
                                detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + imageCount);
                            } else {
                                prepearData(photoIndex);
                            }
                            showPhoto(photoIndex);
                        }

                    }
                    break;
            }
        }
    };


    /**
     * Returns false, but the detector never sees ACTION_DOWN from onTouch anyway; only moves are
     * passed to it.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return true;
    }

    /**
     * Changes the window from a single-finger drag. Horizontal distance changes the width and
     * vertical distance changes the level, both measured from the touch-down point stored in
     * SPUtils. Because the base stays at the stored values until ACTION_UP, each call computes the
     * total change since touch-down rather than adding to the last call. Ignored while a pinch has
     * set mIsBusy.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        if (mIsBusy) {
            return true;
        }
        // Pixel-value range per screen pixel, using integer division: a range of 4096 on a
        // 1920-pixel-tall screen gives a step of 2. Ranges smaller than the screen height give 0,
        // which is raised to 1.
        int step = (CommonUtils.getDicomOperator().getLargestImgPixValue() - CommonUtils.getDicomOperator().getSmallestImgPixValue()) / screenHeight;
        if (step <= 0) {
            step = 1;
        }

        final float damping = 0.08f;
        // Damped distance, for example a 500-pixel drag to the right gives 500 * 0.08 = 40, so
        // with step 2 the width grows by 80.
        float distanceX = (motionEvent1.getX() - (float) SPUtils.get("downX", 0f)) * damping;
        float distanceY = (motionEvent1.getY() - (float) SPUtils.get("downY", 0f)) * damping;
        // A stored width of 0 means no window has been chosen yet, so the operator's own window
        // and level become the base.
        if ((int) SPUtils.get("WW", 0) != 0) {
            ww = (int) ((int) SPUtils.get("WW", 0) + step * distanceX);
            wl = (int) ((int) SPUtils.get("WL", 0) + step * distanceY);
        } else {
            ww = (int) (CommonUtils.getDicomOperator().getWindow() + step * distanceX);
            wl = (int) (CommonUtils.getDicomOperator().getLevel() + step * distanceY);
        }

        int[] rescaleed = CommonUtils.getDicomOperator().rescale(wl, ww);

        mbitmap = MyBitmap.createMyBitmap(rescaleed, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());

        //wl ww
        reDraw();
        // The rebuilt bitmap is unrotated, so the view's current rotation is applied to it again
        // before display, as isRotate does.
        if (mGraffitiView.getRotateDegree() != 0) {
            mGraffitiView.rotate(mGraffitiView.getRotateDegree());
            Bitmap bitmap = mbitmap.copy(Bitmap.Config.RGB_565, true);
            mbitmap = ImageUtils.rotate(bitmap, mGraffitiView.getRotateDegree(), true);
        }
        mGraffitiView.setImage(mbitmap);
        windowcenter_tv.setText("WL: " + wl);
        window_width_tv.setText("WW: " + ww);
        Log.e("调节窗口窗位", "onScroll:ww " + ww);
        Log.e("调节窗口窗位", "onScroll:wl " + wl);
        Log.e("调节窗口窗位", "onScroll:step " + step + " large" + CommonUtils.getDicomOperator().getLargestImgPixValue());
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    /**
     * Routes touches on the floating layer. With a measurement tool selected they go to
     * GraffitiView; otherwise one finger adjusts the window through the gesture detector and two
     * fingers pan and zoom. Returns true for every event except single-finger moves, where the
     * detector's answer is returned.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (flagStep) {
            return mGraffitiView.onTouchEvent(motionEvent);
        } else {
            boolean handled = true;
            if (mGraffitiView != null) {
                mScale = mGraffitiView.getScale();
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    // The touch-down position is stored in SPUtils because onScroll measures its
                    // distances from it, not from the detector's own events.
                    case MotionEvent.ACTION_DOWN:
                        mTouchMode = 1;
                        mTouchLastX = motionEvent.getX();
                        mTouchLastY = motionEvent.getY();
                        SPUtils.put("downX", mTouchLastX);
                        SPUtils.put("downY", mTouchLastY);
                        // A touch that does not drag (a tap or a pinch) saves the stored window
                        // back unchanged, not the window of an earlier drag.
                        ww = (int) SPUtils.get("WW", 0);
                        wl = (int) SPUtils.get("WL", 0);
                        break;
                    // The drag's final window is stored here, so it becomes the base for the next
                    // drag and is reused by every image loaded afterwards.
                    case MotionEvent.ACTION_UP:
                        mTouchMode = 0;
                        mIsBusy = false;
                        SPUtils.put("WW", ww);
                        SPUtils.put("WL", wl);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mTouchMode = 0;
                        break;
                    // Lifting one finger lowers the count, but mIsBusy stays set until the last
                    // finger is up, so the remaining finger does not start a window drag.
                    case MotionEvent.ACTION_POINTER_UP:
                        mTouchMode--;
                        break;
                    // The scale, finger distance and pinch centre are captured once when the
                    // second finger lands; each later move compares against them.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mIsBusy = true;

                        mTouchMode++;
                        mOldScale = mGraffitiView.getScale();
                        mOldDist = spacing(motionEvent);
                        mTouchCentreX = (motionEvent.getX(0) + motionEvent.getX(1)) / 2;
                        mTouchCentreY = (motionEvent.getY(0) + motionEvent.getY(1)) / 2;
                        mToucheCentreXOnGraffiti = mGraffitiView.toX(mTouchCentreX);
                        mToucheCentreYOnGraffiti = mGraffitiView.toY(mTouchCentreY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mTouchMode < 2) {
                            if (!mIsBusy) {
                                handled = mGestureDetector.onTouchEvent(motionEvent);
                            }
                        } else {
                            // getX() and getY() read the first pointer, so the image pans by that
                            // finger's movement since the last move event.
                            mNewDist = spacing(motionEvent);
                            float tx = motionEvent.getX() - mTouchLastX;
                            float ty = motionEvent.getY() - mTouchLastY;
                            mGraffitiView.setTrans(mGraffitiView.getTransX() + tx, mGraffitiView.getTransY() + ty);
                            mTouchLastX = motionEvent.getX();
                            mTouchLastY = motionEvent.getY();
                            mTouchCentreX = (motionEvent.getX(0) + motionEvent.getX(1)) / 2;
                            mTouchCentreY = (motionEvent.getY(0) + motionEvent.getY(1)) / 2;
                            mToucheCentreXOnGraffiti = mGraffitiView.toX(mTouchCentreX);
                            mToucheCentreYOnGraffiti = mGraffitiView.toY(mTouchCentreY);
                            // The scale changes only after the finger distance has moved at least
                            // 60 pixels from its starting value, which keeps a plain two-finger
                            // pan from zooming.
                            if (Math.abs(mNewDist - mOldDist) >= 60) {
                                // Scale relative to the start of the pinch, for example fingers
                                // 200 pixels apart growing to 300 at a starting scale of 1.0 give
                                // 1.0 * 300 / 200 = 1.5.
                                float scale = mNewDist / mOldDist;
                                mScale = mOldScale * scale;
                                SPUtils.put("ZoomScal", mScale);
                                try {
                                    zoom_photo_tv.setText("Zoom " + (int) (mScale * mScaleFist * 100) + " %");
                                } catch (Exception e) {
                                }
                                // Clamped to 0.25 through 10 before the view is scaled.
                                if (mScale > mMaxScale) {
                                    mScale = mMaxScale;
                                }
                                if (mScale < mMinScale) {
                                    mScale = mMinScale;
                                }
                                mGraffitiView.setScale(mScale);
                                // After scaling, the translation is recomputed from the pinch
                                // centre and its image coordinates taken before the scale, so the
                                // point under the fingers stays under them.
                                float tx1 = mGraffitiView.toTransX(mTouchCentreX, mToucheCentreXOnGraffiti);
                                float ty1 = mGraffitiView.toTransY(mTouchCentreY, mToucheCentreYOnGraffiti);
                                mGraffitiView.setTrans(tx1, ty1);

                            }
                        }
                        break;
                }
            }

            return handled;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Leaving through the back arrow clears the stored window and zoom, so the next series
            // opens with its own defaults.
            case R.id.imageView14:
                stopTimer();
                SPUtils.put("WW", 0);
                SPUtils.put("WL", 0);
                SPUtils.put("ZoomScal", 0f);
                SPUtils.put("zoomfirst", 0);
                finish();
                break;
            // Refresh: clears the stored window, resets rotation, centring and drawings, reloads
            // the current image from cache or network with the operator's default window, and
            // returns the controls to the stopped state.
            case R.id.imageView15:
                stopTimer();
                progress_sb.setEnabled(true);
                SPUtils.put("WW", 0);
                SPUtils.put("WL", 0);
                // The rotation is reset first, so the image reloaded below is shown unrotated.
                if (mGraffitiView != null) {
                    mGraffitiView.setRotateDegree(0);
                    mGraffitiView.centrePic();
                    mGraffitiView.clear();
                }
                if (setData(photoIndex)) {
                    detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + imageCount);
                } else {
                    prepearData(photoIndex);
                }
                playBtn.setChecked(false);
                stopTimer();
                checkBtn = true;
                bt_rg.setVisibility(View.VISIBLE);
                frame_rate_ll.setVisibility(View.GONE);
                // Shows the fitted zoom stored when image 0 was first displayed at the default
                // scale.
                zoom_photo_tv.setText("Zoom " + (int) SPUtils.get("zoomfirst", 0) + "%");
                break;
            // Toggles the AI findings. When showing, each finding with a pixel position becomes a
            // marker, but only while the image is unrotated, because the positions are in
            // unrotated image coordinates. Each conclusion goes into the text panel. When hiding,
            // the markers and text are removed.
            case R.id.cls_ai_tv:
                if (aiFlag) {
                    stringBuilder.delete(0, stringBuilder.length());
                    if (findingBeenList.size() > 0) {
                        for (int i = 0; i < findingBeenList.size(); i++) {
                            if (mGraffitiView.getRotateDegree() == 0 && !TextUtils.isEmpty(findingBeenList.get(i).getPixelx())) {
                                mGraffitiView.addPoint(Integer.valueOf(findingBeenList.get(i).getPixelx()), Integer.valueOf(findingBeenList.get(i).getPixely()));
                            }
                            stringBuilder.append(findingBeenList.get(i).getConclusion() + "\n\r");
                        }
                    }
                    mGraffitiView.addSmartpath();
                    mGraffitiView.showFlage = true;
                    mGraffitiView.setImage(mbitmap);
                    cls_info_tv.setVisibility(View.VISIBLE);
                    cls_info_tv.setText(stringBuilder.toString());
                    aiFlag = false;
                } else {
                    cls_info_tv.setVisibility(View.GONE);
                    mGraffitiView.removeSmartpath();
                    mGraffitiView.setImage(mbitmap);
                    aiFlag = true;
                }

                break;
            // Leaves drawing mode: touches go back to windowing and zooming, every tool toggle is
            // reset, and the play controls return only when the series has more than one image.
            case R.id.tv_camea_cancel://取消
                flagStep = false;
                clearAll();
                flushIv.setVisibility(View.VISIBLE);
                tv_camea_cancel.setVisibility(View.GONE);
                if (imageCount == 1) {
                    play_rl.setVisibility(View.GONE);
                } else {
                    play_rl.setVisibility(View.VISIBLE);
                }
                paint_rg.setVisibility(View.GONE);
                // 清除之前画的角度
                if (mGraffitiView.getShape() == GraffitiView.Shape.ANGLE && !(boolean) SPUtils.get("angleFlage", true)) {
                    reDraw();
                    mGraffitiView.undo();
                }
                break;
            // Opens the multi-frame player for the current image, passing its raw key, image id,
            // hospital and frame count.
            case R.id.multiframe_play_iv://多帧播放
                Intent intent = new Intent(this, MultiFramePlayActivity.class);
                intent.putExtra("MultiRawKey", rawKeyList.get(photoIndex).getRawKey());
                intent.putExtra("imageId", rawKeyList.get(photoIndex).getImageId());
                intent.putExtra("hospitalId", hospitalId);
                intent.putExtra("frame", rawKeyList.get(photoIndex).getFrame());
                startActivity(intent);
                break;
            case R.id.look_ai_photo_bt://position107
                // For one fixed series id, the view first jumps to image 107, setting the seek bar
                // with the same percentage formula used when stepping.
                if ("59c5cb7b284ee791c36ae4b69e70471f".equals(cloudSmartBean.getSeriesId())) {
                    int num = (int) ((float) 107 / (imageCount - 1) * 100);
                    progress_sb.setProgress(num);
                    if (setData(107)) {
                        photoIndex = 107;
                        detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + imageCount);
                    } else {
                        prepearData(107);
                    }
                }
                cls_anim_rl.setVisibility(View.GONE);
                // The image shown may have no findings: then there is nothing to mark.
                if (findingBeenList == null) break;
                stringBuilder.delete(0, stringBuilder.length());
                if (findingBeenList.size() > 0) {
                    for (int i = 0; i < findingBeenList.size(); i++) {
                        if (mGraffitiView.getRotateDegree() == 0 && !TextUtils.isEmpty(findingBeenList.get(i).getPixelx())) {
                            mGraffitiView.addPoint(Integer.valueOf(findingBeenList.get(i).getPixelx()), Integer.valueOf(findingBeenList.get(i).getPixely()));
                        }
                        stringBuilder.append(findingBeenList.get(i).getConclusion() + "\n\r");
                    }
                }
                mGraffitiView.addSmartpath();
                mGraffitiView.showFlage = true;
                mGraffitiView.setImage(mbitmap);
                cls_info_tv.setVisibility(View.VISIBLE);
                cls_info_tv.setText(stringBuilder.toString());
                aiFlag = false;
                break;
            // Tapping the findings text hides it and its markers and sets aiFlag, so the AI button
            // shows them again on its next tap.
            case R.id.cls_info_tv:
                cls_info_tv.setVisibility(View.GONE);
                mGraffitiView.removeSmartpath();
                mGraffitiView.setImage(mbitmap);
                aiFlag = true;
                break;
            // The button's checked state follows checkBtn, so each tap flips between playing and
            // stopped. Starting playback disables navigation and the seek bar, hides the tool bar
            // and begins at 1 FPS. Stopping re-enables them. Rotation is reset to 0 either way.
            case R.id.pay_rb:
                playBtn.setChecked(checkBtn);
                mGraffitiView.setRotateDegree(0);
                if (checkBtn) {
                    frame_rate_ll.setVisibility(View.VISIBLE);
                    lostFous();
                    start(1000);
                    progress_sb.setEnabled(false);
                    frame_rate_sb.setProgress(0);
                    frame_rate_tv.setText("1 FPS");
                    bt_rg.setVisibility(View.GONE);
                    checkBtn = false;
                } else {
                    checkBtn = true;
                    getFous();
                    stopTimer();
                    progress_sb.setEnabled(true);
                    bt_rg.setVisibility(View.VISIBLE);
                    frame_rate_ll.setVisibility(View.GONE);
                }
                break;
            // Steps back one image, or reloads image 0 when already at the start. Playback is
            // stopped, drawings are cleared, and the image comes from cache or network.
            case R.id.previous_iv:
                mGraffitiView.clear();
                mGraffitiView.showFlage = false;
                stopTimer();
                if (photoIndex >= 1) {
                    photoIndex = photoIndex - 1;
                    int num = (int) ((float) photoIndex / (imageCount - 1) * 100);
                    progress_sb.setProgress(num);
                    if (setData(photoIndex)) {
                        detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + imageCount);
                    } else {
                        prepearData(photoIndex);
                    }
                    showPhoto(photoIndex);
                } else {
                    photoIndex = 0;
                    if (setData(photoIndex)) {
                        detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + imageCount);
                    } else {
                        prepearData(0);
                    }
                    showPhoto(0);
                    progress_sb.setProgress(0);
                }
                break;
            // Steps forward one image, or reloads the last image and pins the seek bar at 100 when
            // already at the end.
            case R.id.nextpage_iv:
                mGraffitiView.showFlage = false;
                mGraffitiView.clear();

                stopTimer();
                // The percentage below uses imageCount - 1 as the divisor, so the last image maps
                // to 100.
                if (photoIndex < imageCount - 1) {
                    photoIndex = photoIndex + 1;
                    int num = (int) ((float) photoIndex / (imageCount - 1) * 100);
                    progress_sb.setProgress(num);

                    if (setData(photoIndex)) {
                        detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + imageCount);
                    } else {
                        prepearData(photoIndex);
                    }
                    showPhoto(photoIndex);
                } else {
                    photoIndex = imageCount - 1;
                    if (setData(photoIndex)) {
                        detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + imageCount);
                    } else {
                        prepearData(imageCount - 1);
                    }
                    showPhoto(photoIndex);
                    progress_sb.setProgress(100);
                }
                break;
            // Opens or closes the measurement tool bar. The "label" value in SPUtils is true while
            // the bar is closed. Opening disables the preset and transform buttons, hides refresh
            // and play, and selects orange freehand drawing. Closing restores them and clears
            // flagStep.
            case R.id.tv_label:
                if (mGraffitiView != null) {
                    if ((boolean) SPUtils.get("label", true)) {
                        paint_rg.clearCheck();
                        paint_rg.setVisibility(View.VISIBLE);
                        tv_preinstall.setClickable(false);
                        tv_conver.setClickable(false);
                        tv_camea_cancel.setVisibility(View.VISIBLE);
                        flushIv.setVisibility(View.GONE);
                        play_rl.setVisibility(View.GONE);
                        mFrameLayout.setVisibility(View.VISIBLE);
                        mGraffitiView.setIsDrawableOutside(false);
                        SPUtils.put("label", false);

                        mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
                        mGraffitiView.setColor(Color.parseColor("#FF9F00"));
                    } else {
                        bt_rg.clearCheck();
                        SPUtils.put("label", true);
                        tv_preinstall.setClickable(true);
                        tv_conver.setClickable(true);
                        flagStep = false;
                        if (imageCount > 1) {
                            play_rl.setVisibility(View.VISIBLE);
                        }
                        flushIv.setVisibility(View.VISIBLE);
                        tv_camea_cancel.setVisibility(View.GONE);
                        mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
                        paint_rg.setVisibility(View.GONE);
                    }
                }
                break;
            // Opens or closes the window preset popup, tracked by the "preinstall" value in
            // SPUtils. For CT the popup shows six named presets with two blank slots; other
            // modalities show eight numeric level/width pairs.
            case R.id.tv_preinstall:
                if (mGraffitiView != null) {
                    if ((boolean) SPUtils.get("preinstall", true)) {
                        paint_rg.setVisibility(View.GONE);
                        mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
                        tv_label.setClickable(false);
                        tv_conver.setClickable(false);
                        if (mPreinstallPoP == null) {
                            mPreinstallPoP = new PreinstallPop(this, this);
                        }
                        mPreinstallPoP.showPopupWindow();
                        if ("CT".equals(dicomType)) {
                            mPreinstallPoP.setTextContext("腹窗", "血管窗", "骨窗", "脑窗", "纵膈窗", "肺窗", "", "");
                        } else {
                            mPreinstallPoP.setTextContext("20/40", "40/80", "80/160", "160/320", "320/640", "640/1280", "1280/2560", "2560/5120");
                        }
                        SPUtils.put("preinstall", false);
                    } else {
                        bt_rg.clearCheck();
                        SPUtils.put("preinstall", true);
                        tv_label.setClickable(true);
                        tv_conver.setClickable(true);
                        if (mPreinstallPoP != null) {
                            mPreinstallPoP.dismiss();
                        }

                    }
                }
                break;
            // Opens or closes the rotation popup, tracked by the "conver" value in SPUtils; while
            // it is open the preset and label buttons are disabled and the cancel button is shown.
            case R.id.tv_conver:
                if (mGraffitiView != null) {
                    if ((boolean) SPUtils.get("conver", true)) {
                        paint_rg.setVisibility(View.GONE);
                        SPUtils.put("conver", false);
                        tv_preinstall.setClickable(false);
                        tv_label.setClickable(false);
                        flushIv.setVisibility(View.GONE);
                        mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
                        tv_camea_cancel.setVisibility(View.VISIBLE);
                        if (mVaryPop == null) {
                            mVaryPop = new VaryPop(this, this);
                        }
                        mVaryPop.showVaryPop();

                    } else {
                        bt_rg.clearCheck();
                        SPUtils.put("conver", true);
                        tv_preinstall.setClickable(true);
                        tv_label.setClickable(true);
                        if (mVaryPop != null) {
                            mVaryPop.dismiss();
                        }
                    }
                }
                break;
            // Toggles the "option" state; opening it closes the preset popup and shows the cancel
            // button.
            case R.id.tv_option:
                if (mGraffitiView != null) {
                    if ((boolean) SPUtils.get("option", true)) {
                        paint_rg.setVisibility(View.GONE);
                        SPUtils.put("option", false);
                        mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
                        tv_camea_cancel.setVisibility(View.VISIBLE);

                        if (mPreinstallPoP != null) {
                            mPreinstallPoP.dismiss();
                        }
                        flushIv.setVisibility(View.GONE);
                    } else {
                        bt_rg.clearCheck();
                        SPUtils.put("option", true);
                    }
                }
                break;
            // A preset sets the window and stores it in SPUtils, so it carries to later images and
            // becomes the base for the next drag. For CT this first button applies level 60 and
            // width 400; for other modalities it applies level 20 and width 40, as its label
            // shows.
            case R.id.tv_20:
                bt_rg.clearCheck();
                SPUtils.put("preinstall", true);
                reDraw();
                if ("CT".equals(dicomType)) {
                    int[] rescaleed = CommonUtils.getDicomOperator().rescale(60, 400);
                    SPUtils.put("WL", 60);
                    SPUtils.put("WW", 400);
                    windowcenter_tv.setText("WL: " + 60);
                    window_width_tv.setText("WW: " + 400);
                    mbitmap = MyBitmap.createMyBitmap(rescaleed, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    // The rebuilt bitmap is unrotated, so the current rotation is applied again
                    // before it is shown.
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                } else {
                    int[] rescaleed = CommonUtils.getDicomOperator().rescale(20, 40);
                    SPUtils.put("WL", 20);
                    SPUtils.put("WW", 40);
                    windowcenter_tv.setText("WL: " + 20);
                    window_width_tv.setText("WW: " + 40);
                    mbitmap = MyBitmap.createMyBitmap(rescaleed, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                }
                tv_label.setClickable(true);
                tv_conver.setClickable(true);
                mPreinstallPoP.dismiss();
                break;
            case R.id.tv_40:
                bt_rg.clearCheck();
                reDraw();
                SPUtils.put("preinstall", true);
                if ("CT".equals(dicomType)) {
                    int[] rescaleed = CommonUtils.getDicomOperator().rescale(300, 600);
                    SPUtils.put("WL", 300);
                    SPUtils.put("WW", 600);
                    windowcenter_tv.setText("WL: " + 300);
                    window_width_tv.setText("WW: " + 600);
                    mbitmap = MyBitmap.createMyBitmap(rescaleed, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                } else {
                    int[] rescaleed = CommonUtils.getDicomOperator().rescale(40, 80);
                    SPUtils.put("WL", 40);
                    SPUtils.put("WW", 80);
                    windowcenter_tv.setText("WL: " + 40);
                    window_width_tv.setText("WW: " + 80);
                    mbitmap = MyBitmap.createMyBitmap(rescaleed, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                }
                tv_label.setClickable(true);
                tv_conver.setClickable(true);
                mPreinstallPoP.dismiss();
                break;
            case R.id.tv_80:
                bt_rg.clearCheck();
                reDraw();
                SPUtils.put("preinstall", true);
                if ("CT".equals(dicomType)) {
                    int[] rescaleed = CommonUtils.getDicomOperator().rescale(300, 1500);
                    SPUtils.put("WL", 300);
                    SPUtils.put("WW", 1500);
                    windowcenter_tv.setText("WL: " + 300);
                    window_width_tv.setText("WW: " + 1500);
                    mbitmap = MyBitmap.createMyBitmap(rescaleed, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                } else {
                    int[] rescaleed = CommonUtils.getDicomOperator().rescale(80, 160);
                    SPUtils.put("WL", 80);
                    SPUtils.put("WW", 160);
                    windowcenter_tv.setText("WL: " + 80);
                    window_width_tv.setText("WW: " + 160);
                    mbitmap = MyBitmap.createMyBitmap(rescaleed, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                }
                tv_label.setClickable(true);
                tv_conver.setClickable(true);
                mPreinstallPoP.dismiss();
                break;
            case R.id.tv_160:
                bt_rg.clearCheck();
                reDraw();
                SPUtils.put("preinstall", true);
                if ("CT".equals(dicomType)) {
                    int[] rescaleed = CommonUtils.getDicomOperator().rescale(40, 80);
                    SPUtils.put("WL", 40);
                    SPUtils.put("WW", 80);
                    windowcenter_tv.setText("WL: " + 40);
                    window_width_tv.setText("WW: " + 80);
                    mbitmap = MyBitmap.createMyBitmap(rescaleed, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                } else {
                    int[] rescaleed = CommonUtils.getDicomOperator().rescale(160, 320);
                    SPUtils.put("WL", 160);
                    SPUtils.put("WW", 320);
                    windowcenter_tv.setText("WL: " + 160);
                    window_width_tv.setText("WW: " + 320);
                    mbitmap = MyBitmap.createMyBitmap(rescaleed, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                }

                tv_label.setClickable(true);
                tv_conver.setClickable(true);
                mPreinstallPoP.dismiss();
                break;
            case R.id.tv_320:
                bt_rg.clearCheck();
                reDraw();
                SPUtils.put("preinstall", true);
                if ("CT".equals(dicomType)) {
                    int[] rescaleed = CommonUtils.getDicomOperator().rescale(40, 400);
                    SPUtils.put("WL", 40);
                    SPUtils.put("WW", 400);
                    windowcenter_tv.setText("WL: " + 40);
                    window_width_tv.setText("WW: " + 400);
                    mbitmap = MyBitmap.createMyBitmap(rescaleed, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                } else {
                    int[] rescaleed = CommonUtils.getDicomOperator().rescale(320, 640);
                    SPUtils.put("WL", 320);
                    SPUtils.put("WW", 640);
                    windowcenter_tv.setText("WL: " + 320);
                    window_width_tv.setText("WW: " + 640);
                    mbitmap = MyBitmap.createMyBitmap(rescaleed, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                }
                tv_label.setClickable(true);
                tv_conver.setClickable(true);
                mPreinstallPoP.dismiss();
                break;
            case R.id.tv_640:
                bt_rg.clearCheck();
                reDraw();
                SPUtils.put("preinstall", true);
                if ("CT".equals(dicomType)) {
                    int[] rescaleed = CommonUtils.getDicomOperator().rescale(-400, 1500);
                    SPUtils.put("WL", -400);
                    SPUtils.put("WW", 1500);
                    windowcenter_tv.setText("WL: " + -400);
                    window_width_tv.setText("WW: " + 1500);
                    mbitmap = MyBitmap.createMyBitmap(rescaleed, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                } else {
                    int[] rescaleed = CommonUtils.getDicomOperator().rescale(640, 1280);
                    SPUtils.put("WL", 640);
                    SPUtils.put("WW", 1280);
                    windowcenter_tv.setText("WL: " + 640);
                    window_width_tv.setText("WW: " + 1280);
                    mbitmap = MyBitmap.createMyBitmap(rescaleed, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                }

                tv_label.setClickable(true);
                tv_conver.setClickable(true);
                mPreinstallPoP.dismiss();
                break;
            // The two last presets apply the same values for every modality; for CT their popup
            // labels are blank.
            case R.id.tv_1280:
                bt_rg.clearCheck();
                reDraw();
                SPUtils.put("preinstall", true);
                SPUtils.put("preinstall", true);

                int[] rescaleed = CommonUtils.getDicomOperator().rescale(1280, 2560);
                SPUtils.put("WL", 1280);
                SPUtils.put("WW", 2560);
                windowcenter_tv.setText("WL: " + 1280);
                window_width_tv.setText("WW: " + 2560);
                mbitmap = MyBitmap.createMyBitmap(rescaleed, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                isRotate();
                mGraffitiView.setImage(mbitmap);
                tv_label.setClickable(true);
                tv_conver.setClickable(true);
                mPreinstallPoP.dismiss();
                break;
            case R.id.tv_2560:
                bt_rg.clearCheck();
                reDraw();
                SPUtils.put("preinstall", true);
                int[] rescaleed1 = CommonUtils.getDicomOperator().rescale(2560, 5120);
                SPUtils.put("WL", 2560);
                SPUtils.put("WW", 5120);
                windowcenter_tv.setText("WL: " + 2560);
                window_width_tv.setText("WW: " + 5120);
                mbitmap = MyBitmap.createMyBitmap(rescaleed1, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                isRotate();
                mGraffitiView.setImage(mbitmap);
                tv_label.setClickable(true);
                tv_conver.setClickable(true);
                mPreinstallPoP.dismiss();
                break;

            // The new bitmap is not stored anywhere else, so the next window change or image load
            // rebuilds mbitmap from the pixel data without this effect.
            case R.id.tv_inverse:
                SPUtils.put("preinstall", true);
                mPreinstallPoP.dismiss();
                mbitmap = BitmapUtils.replaceBitmapColor(mbitmap, 0, 0, new GPUImage(this));
                mGraffitiView.setImage(mbitmap);
                tv_label.setClickable(true);
                tv_conver.setClickable(true);
                mPreinstallPoP.dismiss();
                break;
            case R.id.tv_cancel:
                bt_rg.clearCheck();
                SPUtils.put("preinstall", true);
                tv_label.setClickable(true);
                tv_conver.setClickable(true);
                mPreinstallPoP.dismiss();
                break;
            // Rotates both the view and the current bitmap by 90 degrees. The view's degree
            // accumulates, for example to 180 after two taps, and isRotate applies that total to
            // each bitmap built later.
            case R.id.clockwise_ll://顺时针
                reDraw();
                mGraffitiView.rotate(mGraffitiView.getRotateDegree() + 90);
                mbitmap = ImageUtils.rotate(mbitmap, 90, false);
                tv_preinstall.setClickable(true);
                tv_label.setClickable(true);
                mVaryPop.dismiss();
                break;
            case R.id.unclockwise_ll://逆时针
                reDraw();
                mGraffitiView.rotate(mGraffitiView.getRotateDegree() - 90);
                mbitmap = ImageUtils.rotate(mbitmap, -90, false);
                tv_preinstall.setClickable(true);
                tv_label.setClickable(true);
                mVaryPop.dismiss();
                break;
        }
    }

    /**
     * Only logs the value; the image jump happens when the finger is lifted, in
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        switch (seekBar.getId()) {
            case R.id.progress_bar:
                Log.e("progress_bar", i + "");
                break;
            case R.id.frame_rate_bar:
                Log.e("frame_rate_bar", i + "");
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.progress_bar:
                // Both downloads still in progress are cancelled, pending image messages are
                // dropped and a half that already arrived is cleared, so a late result cannot
                // override the index chosen here or pair with its other half.
                httpClient.dispatcher().cancelAll();
                mHander.removeMessages(JSON_DATA);
                mHander.removeMessages(HEAD_DATA);
                objHead = null;
                baisJson = null;
                // Percentage to index, for example 200 images at 50 % give 200 / 100 * 50 - 1 =
                // 99, and 0 % gives -1, which is clamped to 0.
                int index = (int) ((float) (imageCount / 100.0) * seekBar.getProgress()) - 1;
                if (index < 0) {
                    photoIndex = 0;
                } else if (index > imageCount - 1 || index < 0) {
                    photoIndex = imageCount - 1;
                } else {
                    photoIndex = index;
                }
                if (setData(photoIndex)) {
                    detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + imageCount);
                } else {
                    prepearData(photoIndex);
                }
                break;
            case R.id.frame_rate_bar:
                // A frame whose result is dropped here is dropped as a whole, and the playback
                // gate it held closed is opened again, so the next tick loads the next image.
                if (mHander.hasMessages(JSON_DATA) || mHander.hasMessages(HEAD_DATA)) {
                    httpClient.dispatcher().cancelAll();
                    objHead = null;
                    baisJson = null;
                    playFlag = true;
                }
                mHander.removeMessages(JSON_DATA);
                mHander.removeMessages(HEAD_DATA);
                // Frames per second from the bar: 0 plays at 1 FPS (1000 ms), 1 to 9 use 1000 /
                // rate, for example 4 gives 250 ms, and 10 or more use a 100 ms period.
                int frame_rate = seekBar.getProgress();
                stopTimer();
                if (frame_rate == 0) {
                    frame_rate = 1;

                    start(1000);
                } else if (frame_rate >= 10) {
                    start(100);
                } else {
                    start(1000 / frame_rate);
                }

                frame_rate_tv.setText(frame_rate + " FPS");
                break;
        }
    }

    /**
     * The hardware back key clears the stored window and zoom and closes, like the back arrow.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            stopTimer();
            SPUtils.put("ZoomScal", 0f);
            SPUtils.put("zoomfirst", 0);
            SPUtils.put("WW", 0);
            SPUtils.put("WL", 0);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Disables refresh, previous and next and shows their disabled icons; used while an image
     * loads and during playback.
     */
    private void lostFous() {
        flushIv.setClickable(false);
        beginIv.setClickable(false);
        beginIv.setImageResource(R.mipmap.unprevious_page_icon);
        nextIv.setClickable(false);
        nextIv.setImageResource(R.mipmap.unnextpage_icon);
    }

    /**
     * Re-enables refresh, previous and next with their normal icons.
     */
    private void getFous() {
        flushIv.setClickable(true);
        beginIv.setClickable(true);
        beginIv.setImageResource(R.mipmap.previous_page_icon);
        nextIv.setClickable(true);
        nextIv.setImageResource(R.mipmap.nextpage_icon);
    }


    /**
     * Safe to call when nothing is playing; both references are nulled so that start can build new
     * ones.
     */
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }


    /**
     * Schedules the playback task with no initial delay and the given period in milliseconds. The
     * task posts a tick only while playFlag allows it, so an image that loads slowly stretches
     * that frame instead of queueing ticks.
     */
    public void start(int time) {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (playFlag) {
                        playFlag = false;
                        Message message = mHander.obtainMessage();
                        message.what = PLAY_FRAM;
                        mHander.sendMessage(message);
                    }


                }
            };
        }

        if (mTimer != null && mTimerTask != null) {
            mTimer.schedule(mTimerTask, 0, time);
        }
    }

    /**
     * Shared by both AI paths; each clears it before building a new findings text.
     */
    private StringBuilder stringBuilder = new StringBuilder();

    /**
     * Decodes the image once both halves of an index are held, whichever arrived second. The raw
     * bytes are set on the operator before init reads the JSON stream. The bitmap uses the stored
     * window if one is set, otherwise the operator's default. The zoom label, position label,
     * progress and controls are updated, and the GraffitiView is created on first use.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showPicture(int index) {

        if (objHead != null && baisJson != null) {

            cloudSmartAi(index);
            progress_photo.setProgress(100);
            // setRawIn must come before init, because init builds the pixel array from the raw
            // data already set.
            CommonUtils.getDicomOperator().setRawIn(objHead);
            Log.e("defaultDicomOperator", "" + objHead.length);
            imageByte = CommonUtils.getDicomOperator().init(baisJson);//设置json数据
            Log.e("json", "" + baisJson.available());


            if (imageByte != null && imageByte.length > 0) {
                if ((int) SPUtils.get("WW", 0) != 0) {
                    int[] rescaled = CommonUtils.getDicomOperator().rescale((int) SPUtils.get("WL", 0), (int) SPUtils.get("WW", 0));
                    mbitmap = MyBitmap.createMyBitmap(rescaled, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    window_width_tv.setText("WW: " + (int) SPUtils.get("WW", 0));
                    windowcenter_tv.setText("WL: " + (int) SPUtils.get("WL", 0));
                } else {
                    mbitmap = MyBitmap.createMyBitmap(imageByte, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    window_width_tv.setText("WW: " + (int) CommonUtils.getDicomOperator().getWindow());
                    windowcenter_tv.setText("WL: " + (int) CommonUtils.getDicomOperator().getLevel());

                }
                // photoIndex follows the image actually decoded, which can differ from the one
                // requested if an older download finishes later.
                photoIndex = index;
                /**
                 * 算缩放比例
                 */
                if ((float) SPUtils.get("ZoomScal", 0f) == 0f) {
                    // Fit-to-width factor, for example a 1080-pixel-wide screen and a 512-pixel
                    // image give 2.109 and a label of 210 %.
                    mScaleFist = (float) screenWidth / mbitmap.getWidth();
                    if (index == 0) {
                        SPUtils.put("zoomfirst", (int) ((float) screenWidth / mbitmap.getWidth() * 100));
                    }
                    zoom_photo_tv.setText("Zoom " + (int) ((float) screenWidth / mbitmap.getWidth() * 100) + " %");
                } else {
                    zoom_photo_tv.setText("Zoom " + (int) ((float) SPUtils.get("ZoomScal", 0f) * mScaleFist * 100) + " %");
                }

                detectortilt_tv.setText("Im:" + (index + 1) + "/" + imageCount);

                // Only image 0 resets the seek bar here; other indexes rely on the caller having
                // set it.
                if (index == 0) progress_sb.setProgress(0);

                progress_photo.setVisibility(View.GONE);

                if (checkBtn) getFous();

                // The first decoded image creates the view and adds it to the frame layout at full
                // size; later images replace its bitmap after applying the current rotation.
                if (mGraffitiView == null) {
                    mGraffitiView = new GraffitiView(this, mbitmap, 1, new GraffitiListener() {
                        @Override
                        public void onSaved(Bitmap bitmap, Bitmap bitmapEraser) {

                        }

                        @Override
                        public void onReady() {
                        }

                        @Override
                        public void onError(int i, String msg) {
                        }

                        @Override
                        public void onEditText(boolean firstCall, String text) {
                        }

                        @Override
                        public void onSelectedText(boolean hasText) {
                        }
                    });
                    mGraffitiView.setScalListion(this);
                    mFrameLayout.addView(mGraffitiView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                } else {
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                }
                // The JPEG preview shown by downJpeg is hidden once the decoded first image is on
                // screen.
                if (index == 0)
                    myIv.setVisibility(View.GONE);
                playFlag = true;


            }
            // Both halves are dropped after they have been used together, even when decoding
            // produced no pixels, so the next index starts from nothing.
            objHead = null;
            baisJson = null;
        }

    }

    /**
     * Clears the stored zoom and stops playback; the stored window is cleared only by the back
     * paths.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        SPUtils.put("ZoomScal", 0f);
        SPUtils.put("zoomfirst", 0);
        stopTimer();

    }

    /**
     * Tries to show the image at index from the disk cache and returns true when the JSON half was
     * read and decoded. An absent "head" directory makes listFiles return null; the resulting
     * exception is caught and false is returned, which callers treat as a cue to fetch the image.
     * photoIndex is not changed here; callers set it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean setData(int index) {
        cloudSmartAi(index);

        boolean loaded = false;
        try {
            String headPath = Constants.SDJSon + ossKey + "head" + index;
            Log.e("headPath", headPath);
            File file = new File(headPath);
            // The raw half is read from the directory that headDcomp unpacked into, taking its
            // first file.
            byte[] headBytes = RWutils.loadFileFromSDCard(file.listFiles()[0].getAbsolutePath());
            if (headBytes != null) {
                CommonUtils.getDicomOperator().setRawIn(headBytes);

            }


            String fileMyJsonPath = Constants.SDJSon + ossKey + "json" + index;
            File json = new File(fileMyJsonPath);
            byte[] jsonBytes;
            // The JSON half may be a directory unpacked by jsonDcomPre or the plain file written
            // by downLoadReFiles, so both layouts are read.
            if (json.isDirectory()) {
                jsonBytes = RWutils.loadFileFromSDCard(json.listFiles()[0].getAbsolutePath());
            } else {
                jsonBytes = RWutils.loadFileFromSDCard(fileMyJsonPath);
            }


            if (jsonBytes != null) {
                String jsonDate = new String(jsonBytes, "UTF-8");
                showdata(jsonDate);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(jsonBytes);

                imageByte = CommonUtils.getDicomOperator().init(inputStream);//设置json数据

                // A stored width of 0 means the operator's default window is used and shown;
                // otherwise the stored level and width are applied.
                if ((int) SPUtils.get("WW", 0) == 0) {
                    mbitmap = MyBitmap.createMyBitmap(imageByte, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());

                    window_width_tv.setText("WW: " + (int) CommonUtils.getDicomOperator().getWindow());
                    windowcenter_tv.setText("WL: " + (int) CommonUtils.getDicomOperator().getLevel());
                } else {
                    int[] rescaleedValue = CommonUtils.getDicomOperator().rescale((int) SPUtils.get("WL", 0), (int) SPUtils.get("WW", 0));

                    window_width_tv.setText("WW: " + (int) SPUtils.get("WW", 0));
                    windowcenter_tv.setText("WL: " + (int) SPUtils.get("WL", 0));
                    mbitmap = MyBitmap.createMyBitmap(rescaleedValue, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                }
                if (mGraffitiView == null) {
                    mGraffitiView = new GraffitiView(this, mbitmap, 1, new GraffitiListener() {
                        @Override
                        public void onSaved(Bitmap bitmap, Bitmap bitmapEraser) {

                        }

                        @Override
                        public void onReady() {
                        }

                        @Override
                        public void onError(int i, String msg) {
                        }

                        @Override
                        public void onEditText(boolean firstCall, String text) {
                        }

                        @Override
                        public void onSelectedText(boolean hasText) {
                        }
                    });
                    mGraffitiView.setScalListion(this);
                    mFrameLayout.addView(mGraffitiView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    /**
                     * 算缩放比例
                     */
                    if ((float) SPUtils.get("ZoomScal", 0f) == 0f) {
                        mScaleFist = (float) screenWidth / mbitmap.getWidth();//除以原先的宽度
                        if (index == 0) {
                            SPUtils.put("zoomfirst", (int) ((float) screenWidth / mbitmap.getWidth() * 100));
                        }

                        zoom_photo_tv.setText("Zoom " + (int) ((float) screenWidth / mbitmap.getWidth() * 100) + " %");
                    } else {
                        zoom_photo_tv.setText("Zoom " + (int) ((float) SPUtils.get("ZoomScal", 0f) * mScaleFist * 100) + " %");
                    }

                } else {
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                }
                // Showing a cached image opens the playback gate, just as showPicture does.
                playFlag = true;
                loaded = true;
            }
        } catch (Exception e) {

        }


        return loaded;
    }

    /**
     * 计算两点之间的距离
     */
    @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Selecting a measurement tool sets flagStep, so touches go to GraffitiView. Switching away
     * from an angle whose drawing has not been completed (stored angleFlage false) first redraws
     * and undoes that unfinished angle. After clearCheck the checked id matches no case and
     * nothing changes.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
        switch (radioGroup.getId()) {
            case R.id.paint_rg:
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.paint_length:
                        flagStep = true;
                        if (mGraffitiView.getShape() == GraffitiView.Shape.ANGLE && !(boolean) SPUtils.get("angleFlage", true)) {
                            reDraw();
                            mGraffitiView.undo();
                        }
                        mGraffitiView.setPen(GraffitiView.Pen.HAND);
                        mGraffitiView.setShape(GraffitiView.Shape.LINE);

                        break;
                    case R.id.paint_angle:
                        flagStep = true;
                        // angleFlage is set true when the angle tool is picked; this class only
                        // reads it otherwise.
                        SPUtils.put("angleFlage", true);
                        DrawUtil.showAngle = false;
                        mGraffitiView.setPen(GraffitiView.Pen.HAND);
                        mGraffitiView.setShape(GraffitiView.Shape.ANGLE);
                        break;
                    case R.id.paint_ellipse:
                        flagStep = true;
                        if (mGraffitiView.getShape() == GraffitiView.Shape.ANGLE && !(boolean) SPUtils.get("angleFlage", true)) {
                            reDraw();
                            mGraffitiView.undo();
                        }
                        mGraffitiView.setPen(GraffitiView.Pen.HAND);
                        mGraffitiView.setShape(GraffitiView.Shape.OVAL);

                        break;
                    case R.id.paint_circle:
                        flagStep = true;
                        if (mGraffitiView.getShape() == GraffitiView.Shape.ANGLE && !(boolean) SPUtils.get("angleFlage", true)) {
                            reDraw();
                            mGraffitiView.undo();
                        }

                        mGraffitiView.setPen(GraffitiView.Pen.HAND);
                        mGraffitiView.setShape(GraffitiView.Shape.HOLLOW_CIRCLE);
                        break;
                    case R.id.paint_text:
                        flagStep = true;
                        if (mGraffitiView.getShape() == GraffitiView.Shape.ANGLE && !(boolean) SPUtils.get("angleFlage", true)) {
                            reDraw();
                            mGraffitiView.undo();
                        }
                        // Text size is 20 drawing units, scaled by DrawUtil's pixel unit.
                        mGraffitiView.setTextSize(DrawUtil.getGraffitiPixelUnit() * 20);
                        mGraffitiView.setPen(GraffitiView.Pen.TEXT);
                        break;
                }
                break;
        }
    }

    /**
     * Callback from GraffitiView with its current scale. The scale is stored for later images, and
     * the label shows it times the fit factor, for example 2.1 * 1.5 * 100 = 315 %.
     */
    @Override
    public void scalData(float scal) {
        SPUtils.put("ZoomScal", scal);
        zoom_photo_tv.setText("Zoom " + (int) (mScaleFist * scal * 100) + " %");
    }

    /**
     * Sets showFlage on the view and resets DrawUtil's static showAngle and NUMBERLINE before the
     * image or its drawings are replaced.
     */
    private void reDraw() {
        mGraffitiView.showFlage = true;
        DrawUtil.showAngle = true;
        DrawUtil.NUMBERLINE = 0;
    }

    /**
     * Puts every tool toggle back in its closed state and re-enables the preset and transform
     * buttons.
     */
    private void clearAll() {
        bt_rg.clearCheck();
        SPUtils.put("label", true);
        SPUtils.put("preinstall", true);
        SPUtils.put("option", true);
        SPUtils.put("conver", true);
        tv_conver.setClickable(true);
        tv_preinstall.setClickable(true);
    }

    /**
     * Fetches the image list for the series, then shows image 0 from cache or, failing that, from
     * the network. On failure only a toast is shown and nothing is loaded.
     */
    private void getPhotoList() {
        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        PatSeriesCallBack patSeriesCallBack = retrofitUtil.create(PatSeriesCallBack.class);
        retrofit2.Call<ImaBean> hospital = patSeriesCallBack.getImageInfoData(seriesId, iD, hospitalId, "V2.2", CommonUtils.getToken());
        hospital.enqueue(new Callback<ImaBean>() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onResponse(retrofit2.Call<ImaBean> call, Response<ImaBean> response) {
                if (response.code() == 200) {
                    progress_photo.setProgress(20);
                    rawKeyList = response.body().getResult().getObjList();
                    // The first image's id becomes the cache key for the whole series before
                    // setData reads any file.
                    ossKey = rawKeyList.get(0).getImageId();
                    imageCount = response.body().getResult().getObjList().size();
                    // A single-image series has nothing to play, so the play controls are hidden.
                    if (imageCount == 1) {
                        play_rl.setVisibility(View.GONE);
                    }
                    if (setData(0)) {
                        detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + imageCount);
                    } else {
                        Log.e("date", "else");
                        prepearData(0);
                    }
                    showPhoto(0);


                }
            }

            @Override
            public void onFailure(retrofit2.Call<ImaBean> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "连接服务器超时，请重新加载", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Starts loading by requesting the image list.
     */
    private void getImageToken() {
        getPhotoList();
    }

    /**
     * Asks the server for the download addresses of one image, then starts its JSON and raw
     * downloads in parallel. An address that is empty is not downloaded, so that half never
     * arrives and the image is not shown.
     */
    private void photoLoadData(final int index) {
        ImaBean.ResultBean.ObjListBean imgListBean = rawKeyList.get(index);
        String imageId = imgListBean.getImageId();
        String rawKey = imgListBean.getRawKey();
        Log.e("rawKey", rawKey);
        Retrofit retrofitUtiHeadD = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        ReportCallBacK reportCallHead = retrofitUtiHeadD.create(ReportCallBacK.class);
        retrofit2.Call<ImageUrl> headBeantData = reportCallHead.getImageUrl(imageId, "2,3,4", studyId, seriesId, Contanst.cloudFlag, rawKey, hospitalId, "V2.2", CommonUtils.getToken());
        headBeantData.enqueue(new Callback<ImageUrl>() {
            @Override
            public void onResponse(retrofit2.Call<ImageUrl> call, Response<ImageUrl> response) {
                if (response.code() == 200) {
                    ImageUrl.ResultBean.ObjListBean objListBean = response.body().getResult().getObjList().get(0);
                    // Only the first image's preview address is kept, matching the JSON_DATA
                    // handler, which calls downJpeg only for index 0.
                    if (index == 0) {
                        jpegUrl = objListBean.getJpeg();
                    }
                    if (!TextUtil.isEmpty(objListBean.getJson())) {
                        downLoadReFiles(objListBean.getJson(), "json", index);//获取数据
                    }
                    if (!TextUtil.isEmpty(objListBean.getRaw())) {
                        downLoadReFiles(objListBean.getRaw(), "head", index);
                    }
                } else {
                    // Statuses other than 200 are handed to getBackCode from the base activity.
                    getBackCode(response.code());
                }


            }

            @Override
            public void onFailure(retrofit2.Call<ImageUrl> call, Throwable t) {
                getNetWorkDialog(null, "连接服务器超时，请重新加载", "取消", "确定");
            }
        });

    }

    /**
     * Shows the multi-frame button when the image has more than one frame. A frame count that is
     * not a number, or an index outside the list, is swallowed and leaves the button as it was.
     */
    private void showPhoto(int index) {
        try {
            if (Integer.valueOf(rawKeyList.get(index).getFrame()) > 1) {
                multiframe_play_rl.setVisibility(View.VISIBLE);
            } else {
                multiframe_play_rl.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }


    }

    /**
     * Applies the view's accumulated rotation to a freshly built, unrotated mbitmap by rotating a
     * copy, so the displayed image keeps the user's rotation across window and image changes.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void isRotate() {
        if (mGraffitiView.getRotateDegree() != 0) {
            mGraffitiView.rotate(mGraffitiView.getRotateDegree());
            Bitmap bitmap = mbitmap.copy(Bitmap.Config.RGB_565, true);
            mbitmap = ImageUtils.rotate(bitmap, mGraffitiView.getRotateDegree(), true);
        }
    }

    /**
     * For the modalities listed, shows the server's JPEG preview in myIv while the full image is
     * decoded. The progress bar is hidden when the preview is ready. Other modalities show no
     * preview.
     */
    private void downJpeg() {
        switch (dicomType) {
            case "DR":
            case "DX":
            case "CR":
            case "MG":
                myIv.setVisibility(View.VISIBLE);
                Glide.with(this).load(jpegUrl).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progress_photo.setVisibility(View.GONE);
                        return false;
                    }
                }).into(myIv);
                break;
        }

    }

    /**
     * Adds a 300 by 300 pixel MoveImageView at the top-left of the screen as a system alert
     * window. It does not take focus, and touches outside it pass to the windows behind. The
     * layout parameters object is the one held by MyApplication, so these settings are written
     * into it.
     */
    private void createView() {
        floatView = new MoveImageView(getApplicationContext());
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManagerParams = ((MyApplication) getApplication()).getWindowParams();
        windowManagerParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowManagerParams.x = 0;
        windowManagerParams.y = 0;
        windowManagerParams.width = 300;
        windowManagerParams.height = 300;
        windowManager.addView(floatView, windowManagerParams);
    }

    /**
     * Removes the floating view only when a window manager has been obtained by createView.
     */
    private void removeWinds() {
        if (windowManager != null)
            windowManager.removeView(floatView);
    }

    /**
     * Window manager, layout parameters and floating view set by createView and used by
     * removeWinds.
     */
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams windowManagerParams = null;
    private MoveImageView floatView = null;
    private MotionEvent mLastOnDownEvent = null;
}
