/*
 * Shows a multi-frame image series one frame at a time and lets the user step through it, seek,
 * auto-play, drag to change window width and level, pinch to zoom and pan, rotate, apply window
 * presets and draw annotations. A frame is fetched in three stages. getJsonAndHeaddata asks the
 * server for download addresses, downLoadReFiles saves and unpacks each file into a per-frame
 * cache directory, and mHander joins the parts on the main thread and hands them to showPicture.
 * setData rebuilds a frame from that cache without the network. Frame 0 brings the json that all
 * frames share and creates the GraffitiView, so it has to be displayed before any other frame can
 * be. The window (WL1, WW1), zoom (ZoomScal1) and toolbar toggle states live in SPUtils, so every
 * frame loaded afterwards is drawn with them, and during playback a Timer posts PLAY_FRAM ticks
 * gated by playFlag.
 */
package com.example.administrator.feituapp.activitys;

import android.annotation.SuppressLint;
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.forward.androids.utils.ImageUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.ImaBean;
import com.example.administrator.feituapp.bean.ImageUrl;
import com.example.administrator.feituapp.bean.Info;
import com.example.administrator.feituapp.bean.TokenBean;
import com.example.administrator.feituapp.callback.ReportCallBacK;
import com.example.administrator.feituapp.graffiti.DrawUtil;
import com.example.administrator.feituapp.graffiti.GraffitiListener;
import com.example.administrator.feituapp.graffiti.GraffitiView;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.BitmapUtils;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.Constants;
import com.example.administrator.feituapp.utils.MyBitmap;
import com.example.administrator.feituapp.utils.RWutils;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.utils.ToastUtils;
import com.example.administrator.feituapp.widget.PreinstallPop;
import com.example.administrator.feituapp.widget.VaryPop;
import com.hzy.lib7z.Un7Zip;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

/**
 * The activity is its own listener for gestures, touches, clicks, seek bars, radio groups and
 * GraffitiView scale changes, so every handler reads and writes the fields below directly instead
 * of passing state between objects.
 */
public class MultiFramePlayActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, GraffitiView.ScalListion, RadioGroup.OnCheckedChangeListener {
    private TextView zoom_photo_tv;
    private TextView detectortilt_tv;
    private Bitmap mbitmap;
    private GraffitiView mGraffitiView;
    private int screenHeight;
    private int screenWidth;

    /**
     * Window level and width produced by the drag in progress; onScroll recomputes them from the
     * stored window plus the drag distance, and ACTION_UP writes them back to WL1 and WW1.
     */
    private int wl;
    private int ww;
    private GestureDetector mGestureDetector;
    private PreinstallPop mPreinstallPoP;
    private TextView study_came_date;
    private TextView location_tv;
    private TextView detector_tilt_tv;
    private TextView window_width_tv;
    private TextView windowcenter_tv;
    private TextView kvp_tv;
    private TextView ma_tv;
    private TextView series_numbe_tv;
    private TextView Institution_name_tv;
    private TextView slice_thickness_tv;
    private TextView study_came_time;
    private TextView name_camer_tv;
    private TextView sex_camer_tv;
    private TextView age_camer_tv;
    private TextView num_camer_tv;
    private TextView frame_rate_tv;
    private String ossKey;
    private List<ImaBean.ResultBean.ObjListBean> rawKeyList;
    private String imageId;
    private String hospitalId;
    /**
     * True while playback is stopped. startPlay flips it; prepearData disables the navigation
     * buttons, and showPicture and loadFailed re-enable them, only while it is true, so during
     * playback the controls stay as startPlay left them.
     */
    private boolean checkBtn = true;
    private RadioGroup paint_rg;
    private RadioGroup bt_rg;
    private VaryPop mVaryPop;
    private MyBitmap myBitmap;
    private FrameLayout mFrameLayout;
    private SeekBar progress_sb;
    private ProgressBar progress_photo;
    /**
     * Zero-based index of the frame shown or being fetched; the buttons, seek bar and playback
     * keep it between 0 and frameCount - 1, and the "Im:" label shows it plus one.
     */
    private int photoIndex = 0;
    private TextView flushIv;
    /**
     * Number of frames in the series, taken from the launch intent; frame indexes run from 0 to
     * frameCount - 1, and a count of 1 keeps the play row hidden when annotation mode is
     * cancelled.
     */
    private int frameCount = 0;
    /**
     * Set when a second finger touches down and cleared on the final ACTION_UP, so a pinch cannot
     * turn into a window drag for the rest of that gesture.
     */
    boolean mIsBusy = false;
    private FrameLayout graffiti_container_float;
    private RadioButton tv_preinstall;
    private RadioButton tv_label;
    private RadioButton tv_conver;
    private RadioButton tv_option;
    private TextView tv_camea_cancel;
    private LinearLayout play_rl;
    private LinearLayout frame_rate_ll;
    private SeekBar frame_rate_sb;
    private RadioButton playBtn;
    private Call call;
    private OkHttpClient httpClient;
    /**
     * Message codes for mHander: JSON_DATA carries unpacked json bytes and HEAD_DATA unpacked head
     * bytes, both with the frame index in arg1, while PLAY_FRAM is the playback tick.
     */
    private final int JSON_DATA = 1;
    private final int HEAD_DATA = 2;
    private final int PLAY_FRAM = 3;
    private List<Info> listInfo = new ArrayList<>();
    private String dicomType;
    /**
     * Pixel values returned by the last init call on the shared decoder; they become the bitmap
     * directly when no stored window exists.
     */
    private int[] imageByte;
    private GPUImage gpuImage;
    /**
     * True once a drawing tool is picked in paint_rg; onTouch then hands every event to the
     * GraffitiView instead of panning, zooming or windowing. Cancelling annotation or closing the
     * label toggle clears it.
     */
    private boolean flagStep = false;
    private int flage;
    private boolean playFlag = true;
    /**
     * Json bytes of frame 0 waiting for the matching head; showPicture consumes and clears it once
     * both halves are present, and seeks or rate changes clear it so an outdated half cannot pair
     * with a new one.
     */
    private ByteArrayInputStream baisJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carema);
        // Screen size is read once; the width sets the fit-to-width zoom in showPicture and the
        // height scales the drag step in onScroll.
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The detector is fed only from onTouch, so the scroll callbacks it reports come back to
        // this activity's onScroll.
        mGestureDetector = new GestureDetector(MultiFramePlayActivity.this);
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            ossKey = intent.getStringExtra("MultiRawKey");
            imageId = intent.getStringExtra("imageId");
            hospitalId = intent.getStringExtra("hospitalId");
            String frame = intent.getStringExtra("frame");
            // The "frame" extra holds the frame count of the series, stored in frameCount.
            // Integer.valueOf throws if the extra is missing or not numeric.
            frameCount = Integer.valueOf(frame);
            prepearData(0);
        }
    }

    /**
     * Navigation is disabled while a download is in progress, unless playback is running.
     * showPicture enables it again once the frame is displayed, and loadFailed once a download
     * fails.
     */
    private void prepearData(int index) {
        progress_photo.setVisibility(View.VISIBLE);
        if (checkBtn) {
            lostFous();
        }
        getImageToken(index);
    }

    private void initView() {
        // One OkHttpClient carries every file download of the activity, which lets a seek or rate
        // change cancel them all through its dispatcher.
        httpClient = new OkHttpClient();
        gpuImage = new GPUImage(MultiFramePlayActivity.this);
        ImageView imageView = findViewById(R.id.imageView);

        playBtn = findViewById(R.id.pay_rb);
        back_care = findViewById(R.id.imageView14);
        flushIv = findViewById(R.id.imageView15);
        // The previous and next buttons sit inside the caema_cotroler container, so they are
        // looked up through it.
        beginIv = findViewById(R.id.caema_cotroler).findViewById(R.id.previous_iv);
        nextIv = findViewById(R.id.caema_cotroler).findViewById(R.id.nextpage_iv);
        name_camer_tv = findViewById(R.id.name_camer_tv);
        sex_camer_tv = findViewById(R.id.sex_camer_tv);
        age_camer_tv = findViewById(R.id.age_camer_tv);
        num_camer_tv = findViewById(R.id.num_camer_tv);
        study_came_date = findViewById(R.id.study_came_date);   // 检查日期
        study_came_time = findViewById(R.id.study_came_time);
        Institution_name_tv = findViewById(R.id.institution_name_tv);
        kvp_tv = findViewById(R.id.kvp_tv);
        ma_tv = findViewById(R.id.ma_tv);
        slice_thickness_tv = findViewById(R.id.slice_thickness_tv);
        location_tv = findViewById(R.id.location_tv);
        zoom_photo_tv = findViewById(R.id.zoom_photo_tv);
        detector_tilt_tv = findViewById(R.id.detector_tilt_tv);
        windowcenter_tv = findViewById(R.id.windowcenter_tv);
        detectortilt_tv = findViewById(R.id.detectortilt_tv);
        window_width_tv = findViewById(R.id.window_width_tv);
        series_numbe_tv = findViewById(R.id.series_numbe_tv);
        frame_rate_tv = findViewById(R.id.frame_rate_tv);
        progress_photo = findViewById(R.id.progress_photo);
        tv_preinstall = findViewById(R.id.tv_preinstall);
        tv_label = findViewById(R.id.tv_label);
        tv_conver = findViewById(R.id.tv_conver);
        tv_option = findViewById(R.id.tv_option);
        mFrameLayout = findViewById(R.id.graffiti_container);
        graffiti_container_float = findViewById(R.id.graffiti_container_float);
        tv_camea_cancel = findViewById(R.id.tv_camea_cancel);
        play_rl = findViewById(R.id.play_rl);
        frame_rate_ll = findViewById(R.id.frame_rate_ll);
        paint_rg = findViewById(R.id.paint_rg);
        bt_rg = findViewById(R.id.bt_rg);
        progress_sb = findViewById(R.id.progress_bar);
        frame_rate_sb = findViewById(R.id.frame_rate_bar);
        RelativeLayout cls_anim_rl = findViewById(R.id.cls_anim_rl);
        cls_anim_rl.setVisibility(View.GONE);
        // Touches are taken on the floating container above the image, not on the GraffitiView
        // itself; onTouch decides whether to forward them to the view.
        graffiti_container_float.setOnTouchListener(this);
        beginIv.setOnClickListener(this);
        nextIv.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        back_care.setOnClickListener(this);
        flushIv.setOnClickListener(this);
        // Both seek bars share one listener; the handlers tell them apart by view id.
        progress_sb.setOnSeekBarChangeListener(this);
        frame_rate_sb.setOnSeekBarChangeListener(this);
        tv_preinstall.setOnClickListener(this);
        tv_label.setOnClickListener(this);
        tv_conver.setOnClickListener(this);
        tv_option.setOnClickListener(this);
        tv_camea_cancel.setOnClickListener(this);
        paint_rg.setOnCheckedChangeListener(this);
        bt_rg.setOnCheckedChangeListener(this);
    }

    public void jsonDcomPre(String jsonDcom, int index) {
        Log.e(" jsonDcomPre", "压缩json");
        // Unpacks the downloaded 7z archive into a directory named from ossKey, "json1" and the
        // frame index; frame 0's directory, ending in json10, is the one every later frame reads
        // its json from. This runs on the OkHttp callback thread, so the bytes reach the main
        // thread through mHander, and a failed extraction posts nothing.
        boolean isjson = Un7Zip.extract7z(jsonDcom, Constants.SDJSon + ossKey + "json1" + index);
        if (isjson) {
            String jsonPath = Constants.SDJSon + ossKey + "json1" + index;
            File file = new File(jsonPath);
            // Only the first entry listed in the extraction directory is read.
            byte[] jsonBytes = RWutils.loadFileFromSDCard(file.listFiles()[0].getAbsolutePath());
            Message message = mHander.obtainMessage();
            message.what = JSON_DATA;
            message.arg1 = index;
            message.obj = jsonBytes;
            mHander.sendMessage(message);
        }

    }


    private void headDcomp(String headDcom, int index) {
        // Same flow as jsonDcomPre for the per-frame head, into a directory ending in head1 plus
        // the index, which setData later probes to decide whether a frame is already cached.
        boolean ishead = Un7Zip.extract7z(headDcom, Constants.SDJSon + ossKey + "head1" + index);
        // Progress steps: 40 or 50 when the head address arrives, 60 for the json address, 80
        // after the head is unpacked and 100 in showPicture.
        progress_photo.setProgress(80);
        if (ishead) {
            String headPath = Constants.SDJSon + ossKey + "head1" + index;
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
     * Only the most recent call is kept in the call field; a seek cancels every download of
     * httpClient.
     */
    private void downLoadReFiles(final String url, final String kind, final int index) {
        Log.e("String", url);
        Request request = new Request.Builder().url(url).build();
        call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A download a seek cancelled is replaced by the seek's own.
                if (!call.isCanceled()) {
                    loadFailed();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //字节流转文件
                byte[] bytes = response.body().bytes();
                String type = response.header("Content-Type");
                Log.e("type", "onResponse: " + type);
                // A Content-Type containing NONE marks an uncompressed body. The json is written
                // straight to its cache path as a plain file rather than a directory, which is why
                // showPicture and setData check isDirectory. A head of this type is neither stored
                // nor posted.
                if (type.contains("NONE")) {
                    if (kind.contains("json")) {
                        String jsonPath = Constants.SDJSon + ossKey + "json1" + index;
                        File file = new File(jsonPath);
                        FileOutputStream fileOutputStream = new FileOutputStream(jsonPath);
                        fileOutputStream.write(bytes, 0, bytes.length);
                        fileOutputStream.flush();
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }

                        RWutils.loadFileFromSDCard(jsonPath);
                        Message message = mHander.obtainMessage();
                        message.what = JSON_DATA;
                        message.arg1 = index;
                        message.obj = bytes;
                        mHander.sendMessage(message);
                    }
                } else if (kind.contains("json")) {
                    // The millisecond clock, truncated to int, only makes the temporary archive
                    // name differ between downloads.
                    int i = (int) System.currentTimeMillis();
                    String jsonPath = getCacheDir().getAbsolutePath() + "json1" + i + ".json";
                    FileOutputStream fileOutputStream = new FileOutputStream(jsonPath);
                    fileOutputStream.write(bytes, 0, bytes.length);
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // The archive is unpacked here on the OkHttp thread; jsonDcomPre then posts
                    // the result to the main thread.
                    jsonDcomPre(jsonPath, index);
                } else if (kind.contains("head")) {
                    int i = (int) System.currentTimeMillis();
                    // The head archive gets the same temporary naming with a .head suffix before
                    // headDcomp unpacks it.
                    String headPath = getCacheDir().getAbsolutePath() + "json1" + i + ".head";
                    FileOutputStream fileOutputStream = new FileOutputStream(headPath);
                    fileOutputStream.write(bytes, 0, bytes.length);
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    headDcomp(headPath, index);
                }
            }
        });
    }
    /**
     * onTouch passes only ACTION_MOVE events to the GestureDetector, so this and the other tap and
     * fling callbacks have no effect on the screen.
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
     * Maps a one-finger drag to window width (horizontal) and level (vertical). The drag is
     * measured from the touch-down point stored in SPUtils, not from the previous event, and added
     * to the window saved at the last ACTION_UP, so each call recomputes the whole change.
     * Example: a pixel range of 4096 on a 1920-pixel-high screen gives step 2, and moving 200 px
     * right adds 200 * 0.5 * 2 = 200 to the width.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, final float distanceX, float distanceY) {
        if (mIsBusy) {
            return true;
        }
        // Integer division: a pixel range smaller than the screen height gives 0, which is raised
        // to 1 below.
        int step = (CommonUtils.getDicomOperator().getLargestImgPixValue() - CommonUtils.getDicomOperator().getSmallestImgPixValue()) / screenHeight;
        if (step <= 0) {
            step = 1;
        }
        float windowDistanceX = (float) ((currentEvent.getX() - (float) SPUtils.get("downX", 0.0f)) * 0.5);
        float windowDistanceY = (float) ((currentEvent.getY() - (float) SPUtils.get("downY", 0.0f)) * 0.5);
        // A stored width of 0 means no window has been set, so the decoder's own window is the
        // base instead.
        if ((int) SPUtils.get("WW1", 0) != 0) {
            ww = (int) ((int) SPUtils.get("WW1", 0) + windowDistanceX * step);
            wl = (int) ((int) SPUtils.get("WL1", 0) + windowDistanceY * step);
        } else {
            ww = (int) (CommonUtils.getDicomOperator().getWindow() + windowDistanceX * step);
            wl = (int) (CommonUtils.getDicomOperator().getLevel() + windowDistanceY * step);
        }
        // rescale takes level first and width second, the same order as the WL1/WW1 pair
        // everywhere in this class.
        int[] rescale = CommonUtils.getDicomOperator().rescale(wl, ww);
        mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
        reDraw();
        // The new bitmap has to be rotated to the view's current rotation before setImage receives
        // it, otherwise a rotated view would show an unrotated frame.
        isRotate();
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
    public boolean onFling(MotionEvent downEvent, MotionEvent currentEvent, float velocityX, float velocityY) {
        return false;
    }


    private final float mMaxScale = 10f;
    private final float mMinScale = 0.25f;
    private float mScale;
    private float mScaleFist = 1.0f;
    private float mOldScale;
    private int mTouchMode;
    private float mTouchLastX;
    private float mTouchLastY;
    private float mOldDist;
    private float mNewDist;
    private float mTouchCentreX;
    private float mTouchCentreY;
    private float mToucheCentreXOnGraffiti;
    private float mToucheCentreYOnGraffiti;
    private MotionEvent mLastOnDownEvent = null;
    private int mTouchSlop;

    /**
     * In drawing mode every event goes to the GraffitiView. Otherwise the gesture handling is done
     * here: mTouchMode counts fingers, two or more fingers pan and pinch, and a single finger's
     * moves go to the GestureDetector for window dragging. Returns true unless a delegated handler
     * returned false.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = true;
        if (flagStep) {
            handled = mGraffitiView.onTouchEvent(event);
        } else {
            if (mGraffitiView != null) {
                mScale = mGraffitiView.getScale();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        mTouchMode = 1;
                        mTouchLastX = event.getX();
                        mTouchLastY = event.getY();
                        // The down point is stored in SPUtils because onScroll measures the whole
                        // drag from it.
                        SPUtils.put("downX", mTouchLastX);
                        SPUtils.put("downY", mTouchLastY);
                        // A touch that does not drag (a tap or a pinch) saves the stored window
                        // back unchanged, not the window of an earlier drag.
                        ww = (int) SPUtils.get("WW1", 0);
                        wl = (int) SPUtils.get("WL1", 0);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mTouchMode = 0;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Last finger lifted: the gesture ends, window dragging is allowed again
                        // and the window reached is kept for the following frames.
                        mIsBusy = false;
                        mTouchMode = 0;
                        SPUtils.put("WW1", ww);
                        SPUtils.put("WL1", wl);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        mTouchMode--;

                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A second finger blocks window dragging until every finger lifts. The
                        // pinch baseline is captured here: the starting scale, the finger distance
                        // and the midpoint in image coordinates.
                        mIsBusy = true;
                        mTouchMode++;
                        mOldScale = mGraffitiView.getScale();
                        mOldDist = spacing(event);
                        mTouchCentreX = (event.getX(0) + event.getX(1)) / 2;
                        mTouchCentreY = (event.getY(0) + event.getY(1)) / 2;
                        mToucheCentreXOnGraffiti = mGraffitiView.toX(mTouchCentreX);
                        mToucheCentreYOnGraffiti = mGraffitiView.toY(mTouchCentreY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mTouchMode >= 2) {
                            mNewDist = spacing(event);
                            // Panning follows the first pointer only: its motion since the
                            // previous event is added to the view's translation.
                            float tranX = event.getX() - mTouchLastX;
                            float tranY = event.getY() - mTouchLastY;
                            mGraffitiView.setTrans(mGraffitiView.getTransX() + tranX, mGraffitiView.getTransY() + tranY);
                            mTouchLastX = event.getX();
                            mTouchLastY = event.getY();
                            mTouchCentreX = (event.getX(0) + event.getX(1)) / 2;
                            mTouchCentreY = (event.getY(0) + event.getY(1)) / 2;
                            mToucheCentreXOnGraffiti = mGraffitiView.toX(mTouchCentreX);
                            mToucheCentreYOnGraffiti = mGraffitiView.toY(mTouchCentreY);
                            // Zoom reacts only once the finger distance has changed by 60 px from
                            // the pinch start, then scales from the starting scale: a start
                            // distance of 300 and a current one of 400 give 400 / 300 = 1.33 times
                            // mOldScale. The value handed to the view is kept between 0.25 and 10.
                            if (Math.abs(mNewDist - mOldDist) >= 60) {
                                float scale = (mNewDist / mOldDist);
                                mScale = mOldScale * scale;
                                SPUtils.put("ZoomScal1", mScale);
                                zoom_photo_tv.setText("Zoom " + (int) (mScale * mScaleFist * 100) + "%");
                                if (mScale > mMaxScale) {
                                    mScale = mMaxScale;
                                }
                                if (mScale < mMinScale) {
                                    mScale = mMinScale;
                                }
                                mGraffitiView.setScale(mScale);
                                // After scaling, the translation is recomputed so the image point
                                // that was under the finger midpoint stays under it.
                                float transX = mGraffitiView.toTransX(mTouchCentreX, mToucheCentreXOnGraffiti);
                                float transY = mGraffitiView.toTransY(mTouchCentreY, mToucheCentreYOnGraffiti);
                                mGraffitiView.setTrans(transX, transY);
                            }
                        } else if (!mIsBusy) {
                            handled = mGestureDetector.onTouchEvent(event);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return handled;
    }

    /**
     * One switch serves the toolbar, navigation, playback and the preset and rotation ids from
     * tv_20 to unclockwise_ll, whose cases close mPreinstallPoP or mVaryPop.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button resets only the stored window; unlike the hardware back key, it
            // leaves the stored zoom values in place.
            case R.id.imageView14:
                stopTimer();
                SPUtils.put("WW1", 0);
                SPUtils.put("WL1", 0);
                finish();
                break;
            case R.id.imageView15:
                stopTimer();
                progress_sb.setEnabled(true);
                SPUtils.put("WW1", 0);
                SPUtils.put("WL1", 0);
                // Refresh clears the saved window and reloads frame 0. It uses the cache if
                // possible and downloads otherwise, and it also stops playback and resets
                // rotation, position and annotations.
                // The rotation is reset first, so the frame reloaded below is shown unrotated.
                if (mGraffitiView != null) {
                    mGraffitiView.setRotateDegree(0);
                    mGraffitiView.centrePic();
                    mGraffitiView.clear();
                }
                photoIndex = 0;
                if (setData(0)) {
                    detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + frameCount);
                } else {
                    prepearData(0);
                }
                progress_sb.setProgress(0);
                playBtn.setChecked(false);
                stopTimer();
                checkBtn = true;
                bt_rg.setVisibility(View.VISIBLE);
                frame_rate_ll.setVisibility(View.GONE);
                // Shows the fit-to-width percentage saved at frame 0's first display.
                zoom_photo_tv.setText("Zoom " + (int) SPUtils.get("zoomfirst1", 0) + "%");
                break;
            case R.id.tv_camea_cancel:
                flagStep = false;
                clearAll();
                flushIv.setVisibility(View.VISIBLE);
                tv_camea_cancel.setVisibility(View.GONE);
                // A series of one frame has nothing to play, so its play row stays hidden.
                if (frameCount == 1) {
                    play_rl.setVisibility(View.GONE);
                } else {
                    play_rl.setVisibility(View.VISIBLE);
                }
                paint_rg.setVisibility(View.GONE);
                // When the angle shape is current and angleFlage is false, reDraw resets the
                // drawing flags and undo removes the last drawn item before annotation mode ends.
                if (mGraffitiView.getShape() == GraffitiView.Shape.ANGLE && !(boolean) SPUtils.get("angleFlage", true)) {
                    reDraw();
                    mGraffitiView.undo();
                }
                break;
            case R.id.pay_rb:
                startPlay();
                break;
            case R.id.previous_iv:
                // Stepping back clears annotations and stops the timer without changing checkBtn.
                // The seek bar is set as a percentage: with 11 frames, index 4 gives 4 / 10 * 100
                // = 40. Each step tries the cache first and downloads only when setData fails.
                mGraffitiView.clear();
                mGraffitiView.showFlage = false;
                stopTimer();
                if (photoIndex >= 1) {
                    photoIndex--;
                    int progress = (int) ((photoIndex / ((float) (frameCount - 1))) * 100);
                    progress_sb.setProgress(progress);
                    if (setData(photoIndex)) {
                        detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + frameCount);
                    } else {
                        prepearData(photoIndex);
                    }

                } else {
                    // Already at the first frame: it is reloaded in place and the bar is pinned at
                    // 0.
                    photoIndex = 0;
                    if (setData(photoIndex)) {
                        detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + frameCount);
                    } else {
                        prepearData(0);
                    }
                    progress_sb.setProgress(0);
                }
                break;
            case R.id.nextpage_iv:
                mGraffitiView.showFlage = false;
                mGraffitiView.clear();
                stopTimer();
                // Mirrors previous_iv; at the last frame it reloads that frame and pins the seek
                // bar at 100.
                if (photoIndex < frameCount - 1) {
                    photoIndex++;
                    int progress = (int) ((photoIndex / ((float) (frameCount - 1))) * 100);
                    progress_sb.setProgress(progress);
                    if (setData(photoIndex)) {
                        detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + frameCount);
                    } else {
                        prepearData(photoIndex);
                    }
                } else {
                    photoIndex = frameCount - 1;
                    if (setData(photoIndex)) {
                        detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + frameCount);
                    } else {
                        prepearData(frameCount - 1);
                    }
                    progress_sb.setProgress(100);
                }
                break;
            case R.id.tv_label:
                if (mGraffitiView != null) {
                    // The label toggle's state is kept in SPUtils under "label", where true means
                    // closed. This branch therefore opens annotation mode: it hides refresh and
                    // playback, locks the preset and rotation buttons, and starts with freehand in
                    // the given color. Touches reach the drawing view only after a tool in
                    // paint_rg sets flagStep.
                    if ((boolean) SPUtils.get("label", true)) {
                        paint_rg.clearCheck();
                        paint_rg.setVisibility(View.VISIBLE);
                        tv_preinstall.setClickable(false);
                        tv_camea_cancel.setVisibility(View.VISIBLE);
                        flushIv.setVisibility(View.GONE);
                        play_rl.setVisibility(View.GONE);
                        tv_preinstall.setClickable(false);
                        tv_conver.setClickable(false);
                        mFrameLayout.setVisibility(View.VISIBLE);
                        mGraffitiView.setIsDrawableOutside(false);
                        SPUtils.put("label", false);
                        mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
                        mGraffitiView.setColor(Color.parseColor("#FF9F00"));
                    } else {
                        // Closing the toggle leaves annotation mode: flagStep is cleared so
                        // touches pan and window again, and the preset and rotation buttons are
                        // unlocked.
                        bt_rg.clearCheck();
                        SPUtils.put("label", true);
                        flagStep = false;
                        tv_preinstall.setClickable(true);
                        tv_conver.setClickable(true);
                        if (frameCount > 1) {
                            play_rl.setVisibility(View.VISIBLE);
                        }
                        flushIv.setVisibility(View.VISIBLE);
                        tv_camea_cancel.setVisibility(View.GONE);
                        mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
                        paint_rg.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.tv_preinstall:
                if (mGraffitiView != null) {
                    // Opens the preset popup, which is created on first use. dicomType from the
                    // last parsed metadata picks the labels: six named presets for CT, or for
                    // other types level/width pairs equal to the values the non-CT branches below
                    // apply.
                    if ((boolean) SPUtils.get("preinstall", true)) {
                        paint_rg.setVisibility(View.GONE);
                        play_rl.setVisibility(View.VISIBLE);
                        mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
                        tv_label.setClickable(false);
                        tv_conver.setClickable(false);

                        if (mPreinstallPoP == null) {
                            mPreinstallPoP = new PreinstallPop(MultiFramePlayActivity.this, MultiFramePlayActivity.this);
                        }
                        mPreinstallPoP.showPopupWindow();
                        if ("CT".equals(dicomType)) {
                            mPreinstallPoP.setTextContext("腹窗", "血管窗", "骨窗",
                                    "脑窗", "纵隔窗", "肺窗",
                                    "", "");
                        } else {
                            mPreinstallPoP.setTextContext("20/40", "40/80",
                                    "80/160", "160/320",
                                    "320/640", "640/1280",
                                    "1280/2560", "2560/5120");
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
            case R.id.tv_conver:
                if (mGraffitiView != null) {
                    // Opens the rotation popup, which is created on first use, and locks the
                    // preset and label buttons until a rotation is chosen or the toggle is closed.
                    if ((boolean) SPUtils.get("conver", true)) {
                        paint_rg.setVisibility(View.GONE);
                        SPUtils.put("conver", false);
                        tv_preinstall.setClickable(false);
                        tv_label.setClickable(false);
                        flushIv.setVisibility(View.GONE);
                        mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
                        tv_camea_cancel.setVisibility(View.VISIBLE);
                        if (mVaryPop == null) {
                            mVaryPop = new VaryPop(MultiFramePlayActivity.this, MultiFramePlayActivity.this);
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
            case R.id.tv_option:
                if (mGraffitiView != null) {

                    // The option toggle switches only its stored state and closes a preset popup;
                    // it draws nothing itself.
                    if ((boolean) SPUtils.get("option1", true)) {
                        paint_rg.setVisibility(View.GONE);
                        SPUtils.put("option1", false);
                        mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
                        tv_camea_cancel.setVisibility(View.VISIBLE);
                        if (mPreinstallPoP != null) {
                            mPreinstallPoP.dismiss();
                        }
                        flushIv.setVisibility(View.GONE);
                    } else {
                        bt_rg.clearCheck();
                        SPUtils.put("option1", true);
                    }
                }
                break;
            case R.id.tv_20:
                // The preset buttons share one pattern. Each closes the preset toggle, resets
                // drawing flags, and stores the window in WL1/WW1 so later frames and drags start
                // from it. It then rebuilds the bitmap from the decoder's current frame, reapplies
                // the rotation and shows the result. For CT this one applies level 60 and width
                // 400; for other types level 20 and width 40.
                bt_rg.clearCheck();
                SPUtils.put("preinstall", true);
                reDraw();
                if ("CT".equals(dicomType)) {
                    int[] rescale = CommonUtils.getDicomOperator().rescale(60, 400);
                    SPUtils.put("WL1", 60);
                    SPUtils.put("WW1", 400);
                    windowcenter_tv.setText("WL :" + 60);
                    window_width_tv.setText("WW :" + 400);
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                } else {
                    int[] rescale = CommonUtils.getDicomOperator().rescale(20, 40);
                    SPUtils.put("WL1", 20);
                    SPUtils.put("WW1", 40);
                    windowcenter_tv.setText("WL: " + 20);
                    window_width_tv.setText("WW: " + 40);
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                }
                mPreinstallPoP.dismiss();
                tv_label.setClickable(true);
                tv_conver.setClickable(true);
                break;
            case R.id.tv_40:
                // CT: level 300, width 600; other types: level 40, width 80.
                bt_rg.clearCheck();
                reDraw();
                SPUtils.put("preinstall", true);
                if ("CT".equals(dicomType)) {
                    int[] rescale = CommonUtils.getDicomOperator().rescale(300, 600);
                    SPUtils.put("WL1", 300);
                    SPUtils.put("WW1", 600);
                    windowcenter_tv.setText("WL: " + 300);
                    window_width_tv.setText("WW: " + 600);
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                } else {
                    int[] rescale = CommonUtils.getDicomOperator().rescale(40, 80);
                    SPUtils.put("WL1", 40);
                    SPUtils.put("WW1", 80);
                    windowcenter_tv.setText("WL: " + 40);
                    window_width_tv.setText("WW: " + 80);
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                }
                mPreinstallPoP.dismiss();
                tv_label.setClickable(true);
                tv_conver.setClickable(true);
                break;
            case R.id.tv_80:
                // CT: level 300, width 1500; other types: level 80, width 160.
                bt_rg.clearCheck();
                reDraw();
                SPUtils.put("preinstall", true);
                if ("CT".equals(dicomType)) {
                    int[] rescale = CommonUtils.getDicomOperator().rescale(300, 1500);
                    SPUtils.put("WL1", 300);
                    SPUtils.put("WW1", 1500);
                    windowcenter_tv.setText("WL: " + 300);
                    window_width_tv.setText("WW: " + 1500);
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                } else {
                    int[] rescale = CommonUtils.getDicomOperator().rescale(80, 160);
                    SPUtils.put("WL1", 80);
                    SPUtils.put("WW1", 160);
                    windowcenter_tv.setText("WL: " + 80);
                    window_width_tv.setText("WW: " + 160);
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                }
                mPreinstallPoP.dismiss();
                tv_label.setClickable(true);
                tv_conver.setClickable(true);
                break;
            case R.id.tv_160:
                // CT: level 40, width 80; other types: level 160, width 320.
                bt_rg.clearCheck();
                reDraw();
                SPUtils.put("preinstall", true);
                if ("CT".equals(dicomType)) {
                    int[] rescale = CommonUtils.getDicomOperator().rescale(40, 80);
                    SPUtils.put("WL1", 40);
                    SPUtils.put("WW1", 80);
                    windowcenter_tv.setText("WL: " + 40);
                    window_width_tv.setText("WW: " + 80);
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                } else {
                    int[] rescale = CommonUtils.getDicomOperator().rescale(160, 320);
                    SPUtils.put("WL1", 160);
                    SPUtils.put("WW1", 320);
                    windowcenter_tv.setText("WL: " + 160);
                    window_width_tv.setText("WW: " + 320);
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                }
                tv_label.setClickable(true);
                tv_conver.setClickable(true);
                mPreinstallPoP.dismiss();
                break;
            case R.id.tv_320:
                // CT: level 40, width 400; other types: level 320, width 640.
                bt_rg.clearCheck();
                reDraw();
                SPUtils.put("preinstall", true);
                if ("CT".equals(dicomType)) {
                    int[] rescale = CommonUtils.getDicomOperator().rescale(40, 400);
                    SPUtils.put("WL1", 40);
                    SPUtils.put("WW1", 400);
                    windowcenter_tv.setText("WL: " + 40);
                    window_width_tv.setText("WW: " + 400);
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                } else {
                    int[] rescale = CommonUtils.getDicomOperator().rescale(320, 640);
                    SPUtils.put("WL1", 320);
                    SPUtils.put("WW1", 640);
                    windowcenter_tv.setText("WL: " + 320);
                    window_width_tv.setText("WW: " + 640);
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                }
                tv_label.setClickable(true);
                tv_conver.setClickable(true);
                mPreinstallPoP.dismiss();
                break;
            case R.id.tv_640:
                // CT: level -400, width 1500; other types: level 640, width 1280.
                bt_rg.clearCheck();
                reDraw();
                SPUtils.put("preinstall", true);
                if ("CT".equals(dicomType)) {
                    int[] rescale = CommonUtils.getDicomOperator().rescale(-400, 1500);
                    SPUtils.put("WL1", -400);
                    SPUtils.put("WW1", 1500);
                    windowcenter_tv.setText("WL: " + -400);
                    window_width_tv.setText("WW: " + 1500);
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                } else {
                    int[] rescale = CommonUtils.getDicomOperator().rescale(640, 1280);
                    SPUtils.put("WL1", 640);
                    SPUtils.put("WW1", 1280);
                    windowcenter_tv.setText("WL: " + 640);
                    window_width_tv.setText("WW: " + 1280);
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    isRotate();
                    mGraffitiView.setImage(mbitmap);
                }
                tv_label.setClickable(true);
                tv_conver.setClickable(true);
                mPreinstallPoP.dismiss();
                break;
            case R.id.tv_1280:
                // This preset ignores dicomType and applies level 1280, width 2560 to every type.
                bt_rg.clearCheck();
                reDraw();
                SPUtils.put("preinstall", true);
                int[] rescale = CommonUtils.getDicomOperator().rescale(1280, 2560);
                SPUtils.put("WL1", 1280);
                SPUtils.put("WW1", 2560);
                windowcenter_tv.setText("WL: " + 1280);
                window_width_tv.setText("WW: " + 2560);
                mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                isRotate();
                mGraffitiView.setImage(mbitmap);
                tv_label.setClickable(true);
                tv_conver.setClickable(true);
                mPreinstallPoP.dismiss();
                break;
            case R.id.tv_2560:
                // Level 2560, width 5120 for every type.
                bt_rg.clearCheck();
                reDraw();
                SPUtils.put("preinstall", true);
                int[] rescale3 = CommonUtils.getDicomOperator().rescale(2560, 5120);
                SPUtils.put("WL1", 2560);
                SPUtils.put("WW1", 5120);
                windowcenter_tv.setText("WL: " + 2560);
                window_width_tv.setText("WW: " + 5120);
                mbitmap = MyBitmap.createMyBitmap(rescale3, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                isRotate();
                mGraffitiView.setImage(mbitmap);
                tv_label.setClickable(true);
                tv_conver.setClickable(true);
                mPreinstallPoP.dismiss();
                break;
            case R.id.tv_inverse:
                // The color replacement from BitmapUtils changes only the bitmap on screen. No
                // window is stored, so the next frame load, preset or drag rebuilds the image
                // without it. The stored preinstall state is reset, but bt_rg keeps its checked
                // button.
                if (gpuImage == null) {
                    gpuImage = new GPUImage(MultiFramePlayActivity.this);
                }
                SPUtils.put("preinstall", true);
                mPreinstallPoP.dismiss();
                mbitmap = BitmapUtils.replaceBitmapColor(mbitmap, 0, 0, gpuImage);
                mGraffitiView.setImage(mbitmap);
                tv_label.setClickable(true);
                tv_conver.setClickable(true);
                mPreinstallPoP.dismiss();
                break;
            case R.id.tv_cancel:
                // Closes the preset popup and unlocks the other buttons without touching the
                // image.
                bt_rg.clearCheck();
                SPUtils.put("preinstall", true);
                tv_label.setClickable(true);
                tv_conver.setClickable(true);
                mPreinstallPoP.dismiss();
                break;
            case R.id.clockwise_ll:
                // The GraffitiView's degree grows by 90 so that isRotate turns every later frame
                // the same way, and the current bitmap field is rotated by 90 to match.
                reDraw();
                mGraffitiView.rotate(mGraffitiView.getRotateDegree() + 90);
                mbitmap = ImageUtils.rotate(mbitmap, 90, false);
                tv_preinstall.setClickable(true);
                tv_label.setClickable(true);
                mVaryPop.dismiss();
                break;
            case R.id.unclockwise_ll:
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
     * Only logs; frames are loaded on release in onStopTrackingTouch, so dragging the bar starts
     * no downloads.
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
                // A seek cancels both pending downloads, drops queued JSON_DATA and HEAD_DATA
                // messages and clears a half that already arrived. This keeps a frame that arrives
                // late from replacing the frame that was just selected or pairing with its half.
                httpClient.dispatcher().cancelAll();
                mHander.removeMessages(JSON_DATA);
                mHander.removeMessages(HEAD_DATA);
                objHead = null;
                baisJson = null;
                // Percentage to index: with 50 frames and progress 40, 50 / 100.0 * 40 = 20, minus
                // 1 gives index 19; progress 0 gives -1, which is clamped to 0.
                int frame = (int) ((float) (frameCount / 100.0) * seekBar.getProgress()) - 1; //第几帧
                if (frame < 0) {
                    photoIndex = 0;
                } else if (frame <= frameCount - 1 && frame >= 0) {
                    photoIndex = frame;
                } else {
                    photoIndex = frameCount - 1;
                }
                if (setData(photoIndex)) {
                    detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + frameCount);
                } else {
                    prepearData(photoIndex);
                }
                break;
            case R.id.frame_rate_bar:
                // A frame whose result is dropped here is dropped as a whole, and the playback
                // gate it held closed is opened again, so the next tick loads the next frame.
                if (mHander.hasMessages(JSON_DATA) || mHander.hasMessages(HEAD_DATA)) {
                    httpClient.dispatcher().cancelAll();
                    objHead = null;
                    baisJson = null;
                    playFlag = true;
                }
                mHander.removeMessages(JSON_DATA);
                mHander.removeMessages(HEAD_DATA);
                int frameRate = seekBar.getProgress();
                // The timer is rebuilt on each rate change because start reuses an existing Timer
                // and task, and java.util.Timer refuses a task that was already scheduled. Rate 0
                // is shown as 1 FPS with a 1000 ms period, 3 gives 1000 / 3 = 333 ms, and rates of
                // 10 and above all use 100 ms.
                stopTimer();
                if (frameRate == 0) {
                    frameRate = 1;
                    start(1000);
                } else if (frameRate >= 10) {
                    start(100);
                } else {
                    start(1000 / frameRate);
                }
                frame_rate_tv.setText(frameRate + " FPS");
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key also resets the stored zoom, so the next opening fits frame 0 to
        // the screen width again; the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            stopTimer();
            stopTimer();
            SPUtils.put("ZoomScal1", 0.0f);
            SPUtils.put("zoomfirst1", 0);
            SPUtils.put("WW1", 0);
            SPUtils.put("WL1", 0);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Disables refresh, previous and next and swaps the arrows to their disabled icons; getFous
     * reverses exactly these five changes.
     */
    private void lostFous() {
        flushIv.setClickable(false);
        beginIv.setClickable(false);
        beginIv.setImageResource(R.mipmap.unprevious_page_icon);
        nextIv.setClickable(false);
        nextIv.setImageResource(R.mipmap.unnextpage_icon);
    }

    private void getFous() {
        flushIv.setClickable(true);
        beginIv.setClickable(true);
        beginIv.setImageResource(R.mipmap.previous_page_icon);
        nextIv.setClickable(true);
        nextIv.setImageResource(R.mipmap.nextpage_icon);
    }

    /**
     * A frame or its address could not be downloaded: the user is told, and the loading indicator,
     * the navigation buttons and the playback gate are freed as a shown frame frees them.
     */
    private void loadFailed() {
        // Callers include OkHttp callbacks that run off the main thread, so the UI work is posted
        // to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.toastMessage(MultiFramePlayActivity.this, "网络异常，请重新加载");
                progress_photo.setVisibility(View.GONE);
                if (checkBtn) {
                    getFous();
                }
                playFlag = true;
            }
        });
    }

    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * 停止计时器
     */
    public void stopTimer() {
        // Both references are dropped so that the next start builds a fresh Timer and TimerTask; a
        // cancelled Timer cannot take new tasks.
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
     * 开启计时器
     *
     * @param period
     */
    public void start(int period) {
        // Ticks every period milliseconds with no initial delay. The Timer thread only posts
        // PLAY_FRAM to mHander; all frame work happens on the main thread.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // playFlag lets only one PLAY_FRAM message be pending at a time. It is cleared
                    // here and set back to true only after a frame has been shown or has failed to
                    // download, or the frame rate has changed. Timer ticks that arrive while a frame
                    // is still loading are dropped, so messages do not pile up.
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
            mTimer.schedule(mTimerTask, 0, period);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHander = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case JSON_DATA:     //显示图片
                    // 此处显示得到的图片
                    byte[] objJson = (byte[]) msg.obj;
                    // The json is kept as a stream in baisJson for showPicture, which decodes
                    // frame 0 only once the head is also present; the metadata overlay is then
                    // refreshed from the same bytes.
                    baisJson = new ByteArrayInputStream(objJson);
                    showPicture(msg.arg1);
                    try {
                        // 将data-set按字符串形式展示
                        String data_set = new String(objJson, "UTF-8");
                        showdata(data_set);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case HEAD_DATA:
                    // 此处显示得到的图片
                    objHead = (byte[]) msg.obj;
                    // Whichever half of frame 0 arrives second triggers the decode; a head for any
                    // later frame is decoded at once with the cached json.
                    showPicture(msg.arg1);
                    break;
                case PLAY_FRAM:
                    // Advances one frame and wraps: with 5 frames, index 4 goes back to 0. A
                    // cached frame is shown at once and reopens playFlag in setData. Otherwise the
                    // gate stays closed until showPicture displays the frame or loadFailed reopens
                    // it.
                    if (mGraffitiView != null) {
                        mGraffitiView.showFlage = false;
                        mGraffitiView.clear();
                        if (photoIndex < frameCount - 1) {
                            photoIndex++;
                            int progress = (int) ((photoIndex / ((float) (frameCount - 1))) * 100);
                            if (setData(photoIndex)) {
                                progress_photo.setVisibility(View.GONE);
                                detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + frameCount);
                                progress_sb.setProgress(progress);
                            } else {
                                // The bar is moved before the download starts, so it tracks
                                // playback while the frame loads.
                                progress_sb.setProgress(progress);
                                prepearData(photoIndex);
                                detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + frameCount);
                            }

                        } else {
                            photoIndex = 0;
                            progress_sb.setProgress(0);
                            if (setData(photoIndex)) {
                                detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + frameCount);
                            } else {
                                prepearData(photoIndex);
                            }
                        }
                    }
                    break;
            }
        }
    };
    private byte[] initImage;
    /**
     * Head bytes of the frame being decoded; HEAD_DATA sets them and showPicture clears them after
     * each use.
     */
    private byte[] objHead;

    /**
     * Decodes a downloaded frame. The head goes into the shared decoder through setRawIn and the
     * json stream through init, which returns the pixels. The stored window is applied when WW1 is
     * nonzero, otherwise the decoder's own window. Frame 0 also sets the fit-to-width zoom and
     * creates the GraffitiView on its first display.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showPicture(int index) {
        progress_photo.setProgress(100);
        if (index == 0) {
            // Frame 0 waits for both halves; with only one present nothing is decoded, and that
            // half stays stored for the other message.
            if (objHead != null && baisJson != null) {
                // 解析该图片
                CommonUtils.getDicomOperator().setRawIn(objHead);
                imageByte = CommonUtils.getDicomOperator().init(baisJson);
                if (imageByte != null && imageByte.length > 0) {
                    if ((int) SPUtils.get("WW1", 0) != 0) {
                        int[] rescale = CommonUtils.getDicomOperator().rescale((int) SPUtils.get("WL1", 0), (int) SPUtils.get("WW1", 0));
                        mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                        window_width_tv.setText("WW: " + (int) SPUtils.get("WW1", 0));
                        windowcenter_tv.setText("WL: " + (int) SPUtils.get("WL1", 0));
                    } else {
                        mbitmap = MyBitmap.createMyBitmap(imageByte, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                        window_width_tv.setText("WW: " + (int) CommonUtils.getDicomOperator().getWindow());
                        windowcenter_tv.setText("WL: " + (int) CommonUtils.getDicomOperator().getLevel());
                    }
                    photoIndex = index;
                    //首次缩放比例
                    if ((float) SPUtils.get("ZoomScal1", 0.0f) == 0.0f) {
                        mScaleFist = (float) screenWidth / mbitmap.getWidth();
                        if (index == 0) {
                            SPUtils.put("zoomfirst1", (int) ((float) screenWidth / mbitmap.getWidth() * 100));
                        }
                        zoom_photo_tv.setText("Zoom " + (int) ((float) screenWidth / mbitmap.getWidth() * 100) + " %");
                    } else {
                        zoom_photo_tv.setText("Zoom " + (int) ((float) SPUtils.get("ZoomScal1", 0.0f) * mScaleFist * 100) + " %");
                    }
                    detectortilt_tv.setText("Im:" + (index + 1) + "/" + frameCount);
                    if (index == 0) {
                        progress_sb.setProgress(0);
                    }
                    progress_photo.setVisibility(View.GONE);
                    if (checkBtn) {
                        getFous();
                    }
                    // The GraffitiView is created once, from the first decoded bitmap at scale 1,
                    // with a listener whose callbacks do nothing; later loads only swap its image.
                    if (mGraffitiView == null) {
                        mGraffitiView = new GraffitiView(MultiFramePlayActivity.this, mbitmap, 1f, new GraffitiListener() {
                            @Override
                            public void onSaved(Bitmap bitmap, Bitmap bitmap1) {

                            }

                            @Override
                            public void onError(int i, String msg) {

                            }

                            @Override
                            public void onReady() {
                            }

                            @Override
                            public void onSelectedText(boolean selectedText) {

                            }

                            @Override
                            public void onEditText(boolean isSelected, String text) {
                            }
                        });
                        mGraffitiView.setScalListion(MultiFramePlayActivity.this);
                        mFrameLayout.addView(mGraffitiView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    } else {
                        isRotate();
                        mGraffitiView.setImage(mbitmap);
                    }
                    // The playback gate reopens only after a successful decode.
                    playFlag = true;
                }
                objHead = null;
                baisJson = null;
            }
        } else {
            // Frames after 0 download only their head. The json is reused from frame 0's cache,
            // because ossKey + "json10" is the same path that frame 0 wrote with index 0.
            CommonUtils.getDicomOperator().setRawIn(objHead);
            byte[] jsonBytes;
            String jsonPath = Constants.SDJSon + ossKey + "json10";
            File file = new File(jsonPath);
            // The json10 path is a directory when the json arrived as an archive and a plain file
            // when the server sent it uncompressed.
            if (file.isDirectory()) {
                jsonBytes = RWutils.loadFileFromSDCard(file.listFiles()[0].getAbsolutePath());
            } else {
                jsonBytes = RWutils.loadFileFromSDCard(jsonPath);
            }
            imageByte = CommonUtils.getDicomOperator().init(new ByteArrayInputStream(jsonBytes));
            if (imageByte != null && imageByte.length > 0) {
                if ((int) SPUtils.get("WW1", 0) != 0) {
                    int[] rescale = CommonUtils.getDicomOperator().rescale((int) SPUtils.get("WL1", 0), (int) SPUtils.get("WW1", 0));
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    window_width_tv.setText("WW: " + (int) SPUtils.get("WW1", 0));
                    windowcenter_tv.setText("WL: " + (int) SPUtils.get("WL1", 0));
                } else {
                    mbitmap = MyBitmap.createMyBitmap(imageByte, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    window_width_tv.setText("WW: " + (int) CommonUtils.getDicomOperator().getWindow());
                    windowcenter_tv.setText("WL: " + (int) CommonUtils.getDicomOperator().getLevel());
                }
                photoIndex = index;
                // Unlike frame 0, a later frame recomputes the fit factor on every display but
                // never stores zoomfirst1.
                mScaleFist = (float) screenWidth / mbitmap.getWidth();
                if ((float) SPUtils.get("ZoomScal1", 0.0f) == 0.0f) {
                    zoom_photo_tv.setText("Zoom " + (int) ((float) screenWidth / mbitmap.getWidth() * 100) + "%");
                } else {
                    zoom_photo_tv.setText("Zoom " + (int) ((float) SPUtils.get("ZoomScal1", 0.0f) * mScaleFist * 100) + "%");
                }
                flage = index;
                detectortilt_tv.setText("Im:" + (index + 1) + "/" + frameCount);
                progress_photo.setVisibility(View.GONE);
                if (checkBtn) getFous();

                isRotate();
                // This relies on the GraffitiView created by frame 0's display.
                mGraffitiView.setImage(mbitmap);
                playFlag = true;
            }
            // Only the head is cleared here; the json is read from disk on every call.
            objHead = null;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread so it schedules no more ticks after the activity is gone.
        stopTimer();
    }

    /**
     * 解析本地的json head
     *
     * @param index
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean setData(int index) {
        // Rebuilds a frame from the cache without the network and reports whether it could. Any
        // exception is swallowed and yields false, for example the missing head directory of a
        // frame never downloaded, where listFiles returns null. Callers answer false with
        // prepearData. On success it also refreshes the metadata overlay and reopens the playback
        // gate.
        boolean loaded = false;
        try {
            byte[] headBytes;
            String headPath = Constants.SDJSon + ossKey + "head1" + index;
            Log.e("headPath", headPath);
            File file = new File(headPath);
            headBytes = RWutils.loadFileFromSDCard(file.listFiles()[0].getAbsolutePath());
            if (headBytes != null) {
                CommonUtils.getDicomOperator().setRawIn(headBytes);
            }
            byte[] jsonBytes;
            // Every frame shares frame 0's json, so a frame can be rebuilt only after frame 0 has
            // been downloaded.
            String jsonPath = Constants.SDJSon + ossKey + "json10";
            File file1 = new File(jsonPath);
            if (file1.isDirectory()) {
                jsonBytes = RWutils.loadFileFromSDCard(file1.listFiles()[0].getAbsolutePath());
            } else {
                jsonBytes = RWutils.loadFileFromSDCard(jsonPath);
            }
            if (jsonBytes != null) {
                String dataset = new String(jsonBytes, "UTF-8");
                showdata(dataset);
                imageByte = CommonUtils.getDicomOperator().init(new ByteArrayInputStream(jsonBytes));
                // A WW1 of 0 means no stored window, so the decoder's pixels are used as they
                // come.
                if ((int) SPUtils.get("WW1", 0) == 0) {
                    mbitmap = MyBitmap.createMyBitmap(imageByte, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    window_width_tv.setText("WW: " + (int) CommonUtils.getDicomOperator().getWindow());
                    windowcenter_tv.setText("WL: " + (int) CommonUtils.getDicomOperator().getLevel());
                } else {
                    int[] rescale = CommonUtils.getDicomOperator().rescale((int) SPUtils.get("WL1", 0), (int) SPUtils.get("WW1", 0));
                    window_width_tv.setText("WW: " + (int) SPUtils.get("WW1", 0));
                    windowcenter_tv.setText("WL: " + (int) SPUtils.get("WL1", 0));
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                }
                isRotate();
                mGraffitiView.setImage(mbitmap);
                playFlag = true;
                loaded = true;
            } else {
                loaded = false;
            }
        } catch (Exception e) {
        }
        return loaded;
    }

    @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
    private float spacing(MotionEvent event) {
        // Distance between the first two pointers: (0,0) and (300,400) give 500.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Only paint_rg selections are acted on; bt_rg changes, and the -1 id that clearCheck
        // produces, match no case. Every tool sets flagStep so touches reach the GraffitiView.
        // Moving away from the angle shape while angleFlage is false first undoes the last item,
        // as cancelling does.
        switch (group.getId()) {
            // 绘图
            case R.id.paint_rg:
                switch (group.getCheckedRadioButtonId()) {
                    // 绘制直线
                    case R.id.paint_length:
                        flagStep = true;
                        if (mGraffitiView.getShape() == GraffitiView.Shape.ANGLE && !(boolean) SPUtils.get("angleFlage", true)) {
                            reDraw();
                            mGraffitiView.undo();
                        }
                        mGraffitiView.setPen(GraffitiView.Pen.HAND);
                        mGraffitiView.setShape(GraffitiView.Shape.LINE);
                        break;
                    // 测角
                    case R.id.paint_angle:
                        flagStep = true;
                        //门打开
                        SPUtils.put("angleFlage", true);
                        // The angle tool clears DrawUtil.showAngle; reDraw sets it back to true
                        // before the next image change.
                        DrawUtil.showAngle = false;
                        mGraffitiView.setPen(GraffitiView.Pen.HAND);
                        mGraffitiView.setShape(GraffitiView.Shape.ANGLE);
                        break;
                    // 绘制椭圆
                    case R.id.paint_ellipse:
                        flagStep = true;
                        if (mGraffitiView.getShape() == GraffitiView.Shape.ANGLE && !(boolean) SPUtils.get("angleFlage", true)) {
                            reDraw();
                            mGraffitiView.undo();
                        }
                        mGraffitiView.setPen(GraffitiView.Pen.HAND);
                        mGraffitiView.setShape(GraffitiView.Shape.OVAL);
                        break;
                    // 绘制圆形
                    case R.id.paint_circle:
                        flagStep = true;
                        if (mGraffitiView.getShape() == GraffitiView.Shape.ANGLE && !(boolean) SPUtils.get("angleFlage", true)) {
                            reDraw();
                            mGraffitiView.undo();
                        }
                        mGraffitiView.setPen(GraffitiView.Pen.HAND);
                        mGraffitiView.setShape(GraffitiView.Shape.HOLLOW_CIRCLE);
                        break;
                    // 绘制文字
                    case R.id.paint_text:
                        flagStep = true;
                        if (mGraffitiView.getShape() == GraffitiView.Shape.ANGLE && !(boolean) SPUtils.get("angleFlage", true)) {
                            reDraw();
                            mGraffitiView.undo();
                        }
                        // Text keeps the current shape and switches only the pen, with size 20.
                        mGraffitiView.setTextSize(20);
                        mGraffitiView.setPen(GraffitiView.Pen.TEXT);
                        break;
                }
                break;
        }
    }

    @Override
    public void scalData(float scale) {
        // Called by the GraffitiView when its scale changes; the label combines that scale with
        // the fit factor, e.g. 2.109 * 1.5 gives 316 %.
        SPUtils.put("ZoomScal1", scale);
        zoom_photo_tv.setText("Zoom " + (int) ((mScaleFist * scale) * 100) + "%");
    }

    private void reDraw() {
        // Resets drawing flags before the image changes: showFlage on the view and two static
        // fields on DrawUtil.
        mGraffitiView.showFlage = true;
        DrawUtil.showAngle = true;
        DrawUtil.NUMBERLINE = 0;
    }

    private ImageView beginIv;
    private ImageView nextIv;
    private ImageView back_care;


    private void getImageToken(int index) {
        // The index decides which files getJsonAndHeaddata asks for.
        getJsonAndHeaddata(imageId, index);
    }

    /**
     * 获取jsonD和头信息文件oss
     *
     * @param imageId
     */
    private void getJsonAndHeaddata(String imageId, int index) {
        // The first frame also needs the shared json, so both requests are sent. Any other frame
        // requests only its own head, named ossKey + "." + index.
        if (index == 0) {
            // Head request: the server answers with a download address in getResult, which
            // downLoadReFiles fetches as kind "head". The key asked for is ossKey, a dot and the
            // index, so frame 0 asks for ossKey.0. A non-200 code goes to getBackCode and a failed
            // call to loadFailed.
            Retrofit retrofitUtiHeadD = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
            ReportCallBacK reportCallHead = retrofitUtiHeadD.create(ReportCallBacK.class);
            retrofit2.Call<TokenBean> headBeantData = reportCallHead.getMultRawData(ossKey, ossKey + "." + index, hospitalId, "V2.2", CommonUtils.getToken());
            //异步请求
            headBeantData.enqueue(new retrofit2.Callback<TokenBean>() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onResponse(retrofit2.Call<TokenBean> call, retrofit2.Response<TokenBean> response) {
                    progress_photo.setProgress(40);
                    if (response.code() == 200) {
                        Log.e("Call<TokenBean>", response.body().getResult());
                        downLoadReFiles(response.body().getResult(), "head", index);
                    } else {
                        getBackCode(response.code());
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<TokenBean> call, Throwable t) {
                    loadFailed();
                }
            });
            Retrofit retrofitUtiJsonD = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
            ReportCallBacK reportCallJsonU = retrofitUtiJsonD.create(ReportCallBacK.class);
            // Json request: the first entry of objList carries the json address. An empty address
            // starts no download, so frame 0 then has no json half to pair with.
            retrofit2.Call<ImageUrl> jsonBeantUrl = reportCallJsonU.getImageUrl(imageId, "", "", "", "", "", hospitalId, "V2.2", CommonUtils.getToken());
            //异步请求
            jsonBeantUrl.enqueue(new retrofit2.Callback<ImageUrl>() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onResponse(retrofit2.Call<ImageUrl> call, retrofit2.Response<ImageUrl> response) {
                    if (response.code() == 200) {
                        progress_photo.setProgress(60);
                        Log.e("Call<TokenBean>", response.body().getResult().getObjList().get(0).getJson());
                        if (!TextUtils.isEmpty(response.body().getResult().getObjList().get(0).getJson())) {
                            downLoadReFiles(response.body().getResult().getObjList().get(0).getJson(), "json", index);
                        }
                    } else {
                        getBackCode(response.code());
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ImageUrl> call, Throwable t) {
                    loadFailed();
                }
            });
        } else {
            Retrofit retrofitUtiHeadD = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
            // Later frames request only their head; the json comes from frame 0's cache.
            ReportCallBacK reportCallHead = retrofitUtiHeadD.create(ReportCallBacK.class);
            retrofit2.Call<TokenBean> headBeantData = reportCallHead.getMultRawData(ossKey, ossKey + "." + index, hospitalId, "V2.2", CommonUtils.getToken());
            //异步请求
            headBeantData.enqueue(new retrofit2.Callback<TokenBean>() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onResponse(retrofit2.Call<TokenBean> call, retrofit2.Response<TokenBean> response) {
                    if (response.code() == 200) {
                        progress_photo.setProgress(50);
                        Log.e("Call<TokenBean>", response.body().getResult());
                        downLoadReFiles(response.body().getResult(), "head", index);
                    } else {
                        getBackCode(response.code());
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<TokenBean> call, Throwable t) {
                    loadFailed();
                }
            });
        }

    }


    private void showdata(String dataset) {
        // Replaces listInfo with the elements of the first list entry's data-set, each reduced to
        // its "@tag" and "#text", then fills the overlay views for the tags it recognises. Pixel
        // is cleared first, so a value from an earlier dataset does not survive when neither pixel
        // tag is present.
        SPUtils.put("Pixel", "");
        JSONObject dataObject = JSONObject.parseObject(dataset);
        JSONArray list = dataObject.getJSONArray("list");
        JSONObject jsonObject = list.getJSONObject(0);
        JSONObject dataSet = jsonObject.getJSONObject("data-set");
        JSONArray element = dataSet.getJSONArray("element");
        listInfo.clear();
        for (int i = 0; i < element.size(); i++) {
            Info info = new Info();
            JSONObject infoObject = element.getJSONObject(i);
            Log.e("infoObject", infoObject.toJSONString());
            String context = infoObject.getString("#text");
            String tag = infoObject.getString("@tag");
            info.setTag(tag);
            info.setInfo(context);
            listInfo.add(info);
        }

        // Tags are compared as eight-character strings. A view is shown only when its value is
        // non-empty and is not hidden again here, so a field absent from a later dataset keeps its
        // earlier text.
        if (listInfo.size() != 0) {
            for (int i = 0; i < listInfo.size(); i++) {
                if ("00100010".equals(listInfo.get(i).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                        name_camer_tv.setVisibility(View.VISIBLE);
                        name_camer_tv.setText(listInfo.get(i).getInfo());
                    }
                }
                if ("00100040".equals(listInfo.get(i).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                        sex_camer_tv.setVisibility(View.VISIBLE);
                        sex_camer_tv.setText(listInfo.get(i).getInfo());
                    }

                }
                if ("00080050".equals(listInfo.get(i).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                        num_camer_tv.setVisibility(View.VISIBLE);
                        num_camer_tv.setText(listInfo.get(i).getInfo());
                    }
                }
                if ("00101010".equals(listInfo.get(i).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                        age_camer_tv.setVisibility(View.VISIBLE);
                        age_camer_tv.setText(" / " + listInfo.get(i).getInfo());
                    }
                }
                if ("00080020".equals(listInfo.get(i).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                        study_came_date.setVisibility(View.VISIBLE);
                        if (listInfo.get(i).getInfo().contains("-")) {
                            study_came_date.setText(listInfo.get(i).getInfo());
                        } else {
                            // A value without '-' is cut by position into four, two and two
                            // characters joined with hyphens, so it needs at least eight
                            // characters or substring throws.
                            String year = listInfo.get(i).getInfo().substring(0, 4);
                            String mouth = listInfo.get(i).getInfo().substring(4, 6);
                            String date = listInfo.get(i).getInfo().substring(6, 8);
                            study_came_date.setText(year + "-" + mouth + "-" + date);
                        }
                    }
                }
                if ("00080030".equals(listInfo.get(i).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                        study_came_time.setVisibility(View.VISIBLE);
                        if (listInfo.get(i).getInfo().contains(":")) {
                            study_came_time.setText(listInfo.get(i).getInfo());
                        } else {
                            // A value without ':' is cut into three two-character groups joined
                            // with colons, so it needs at least six characters.
                            String hous = listInfo.get(i).getInfo().substring(0, 2);
                            String mint = listInfo.get(i).getInfo().substring(2, 4);
                            String scan = listInfo.get(i).getInfo().substring(4, 6);
                            study_came_time.setText(hous + ":" + mint + ":" + scan);
                        }

                    }
                }
                if ("00080080".equals(listInfo.get(i).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                        Institution_name_tv.setVisibility(View.VISIBLE);
                        Institution_name_tv.setText(listInfo.get(i).getInfo());
                    }
                }
                if ("00180060".equals(listInfo.get(i).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                        kvp_tv.setVisibility(View.VISIBLE);
                        kvp_tv.setText(listInfo.get(i).getInfo() + "KV");
                    }
                }
                // This tag writes the same view as the previous one, so whichever comes later in
                // the list wins; ma_tv below works the same way.
                if ("00180081".equals(listInfo.get(i).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                        kvp_tv.setVisibility(View.VISIBLE);
                        kvp_tv.setText("TE:" + listInfo.get(i).getInfo());
                    }
                }
                if ("00181151".equals(listInfo.get(i).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                        ma_tv.setVisibility(View.VISIBLE);
                        ma_tv.setText(listInfo.get(i).getInfo() + "mA");
                    }
                }
                if ("00180080".equals(listInfo.get(i).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                        ma_tv.setVisibility(View.VISIBLE);
                        ma_tv.setText("TR:" + listInfo.get(i).getInfo());
                    }
                }
                if ("00180050".equals(listInfo.get(i).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                        slice_thickness_tv.setVisibility(View.VISIBLE);
                        slice_thickness_tv.setText("T:" + listInfo.get(i).getInfo() + "mm");
                    }
                }
                if ("00201041".equals(listInfo.get(i).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                        location_tv.setVisibility(View.VISIBLE);
                        location_tv.setText("L:" + listInfo.get(i).getInfo() + "mm");
                    }
                }
                if ("00181120".equals(listInfo.get(i).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                        detector_tilt_tv.setVisibility(View.VISIBLE);
                        detector_tilt_tv.setText("Tilt " + listInfo.get(i).getInfo() + "°");
                    }
                }
                if ("00281050".equals(listInfo.get(i).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                        windowcenter_tv.setVisibility(View.VISIBLE);
                        // For these two tags only visibility changes here; the text of both labels
                        // is set by the decoding and windowing code.
                        if (listInfo.get(i).getInfo().contains("\\")) {
                            String[] split = listInfo.get(i).getInfo().split("\\\\");
                        }

                    }
                }
                if ("00281051".equals(listInfo.get(i).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                        window_width_tv.setVisibility(View.VISIBLE);
                        if (listInfo.get(i).getInfo().contains("\\")) {
                            String[] split = listInfo.get(i).getInfo().split("\\\\");
                        }
                    }
                }
                if ("00200011".equals(listInfo.get(i).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                        series_numbe_tv.setVisibility(View.VISIBLE);
                        series_numbe_tv.setText("Se:" + listInfo.get(i).getInfo());
                    }
                }
                if ("00181164".equals(listInfo.get(i).getTag())) {
                    // Both pixel tags write the same key, so the later one in the list wins.
                    if (!TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                        SPUtils.put("Pixel", listInfo.get(i).getInfo());
                    }
                }
                if ("00280030".equals(listInfo.get(i).getTag())) {
                    if (!TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                        SPUtils.put("Pixel", listInfo.get(i).getInfo());
                    }
                }
                if ("00080060".equals(listInfo.get(i).getTag())) {
                    // The only place dicomType is written; it selects the preset labels and
                    // values.
                    if ("CT".equals(listInfo.get(i).getInfo())) {
                        dicomType = "CT";
                    } else {
                        dicomType = "非CT";
                    }
                }
            }
        }
    }

    private void startPlay() {
        // Toggles playback, with checkBtn as the state. Starting resets the rotation to 0, so
        // isRotate leaves played frames unrotated. It also locks navigation and the seek bar,
        // hides bt_rg, and begins at 1 frame per second with the rate bar at 0. Stopping undoes
        // these and cancels the timer, and the rotation stays at 0.
        mGraffitiView.setRotateDegree(0);
        playBtn.setChecked(checkBtn);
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

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void isRotate() {
        // Applies the view's accumulated rotation to a newly built mbitmap; callers run it after
        // building the bitmap and before setImage. It rotates a mutable RGB_565 copy, and at 0
        // degrees the bitmap is left untouched.
        if (mGraffitiView.getRotateDegree() != 0) {
            mGraffitiView.rotate(mGraffitiView.getRotateDegree());
            Bitmap bitmap = mbitmap.copy(Bitmap.Config.RGB_565, true);
            mbitmap = ImageUtils.rotate(bitmap, mGraffitiView.getRotateDegree(), true);
        }
    }

    private void clearAll() {
        // Marks the label, preset, option and rotation toggles as closed in SPUtils and unlocks
        // the rotation and preset buttons; tv_label's clickability is not changed here.
        bt_rg.clearCheck();
        SPUtils.put("label", true);
        SPUtils.put("preinstall", true);
        SPUtils.put("option1", true);
        SPUtils.put("conver", true);
        tv_conver.setClickable(true);
        tv_preinstall.setClickable(true);
    }
}
