/*
 * Shows a series of PDF films one at a time, with previous and next buttons and a "current/total"
 * counter. The URLs arrive in the launch intent; the film at index i is cached at Constants.PDf +
 * i + ".pdf". A missing file is downloaded by OkHttp on a background thread, and its path is
 * passed to the main thread through mHnder before PDFView loads it. The flag field blocks paging
 * while a film loads: paging sets it to false, and a finished load or a failed download sets it
 * back to true. onDestroy clears the handler so that late download callbacks stop without touching
 * the view.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.utils.CleanMessageUtil;
import com.example.administrator.feituapp.utils.Constants;
import com.example.administrator.feituapp.utils.ToastUtils;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.tencent.mm.opensdk.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SmartFilmActivity extends BaseActivity implements View.OnClickListener, OnPageChangeListener {
    private PDFView pdfview;
    /**
     * Element i of this list is downloaded to cache file i.
     */
    private ArrayList<String> pdfUrl;
    private int totelPage;
    /**
     * Counted from 1 for display; the list index and the file index are currentpage - 1.
     */
    private int currentpage;
    private TextView smart_num_tv;
    private ImageView up_smart_iv;
    private ImageView next_smart_iv;
    private ImageView iv_back_smart;
    private LinearLayout smart_bootem_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amart_film);
        intView();

    }

    private void intView() {
        //初始化数据
        Intent intent = getIntent();
        pdfUrl = intent.getStringArrayListExtra("pdfUrl");
        //清除之前看过的胶片，以免翻页时显示其他检查的胶片
        CleanMessageUtil.deleteDir(new File(Constants.PDf));
        new File(Constants.PDf).mkdirs();
        // The finished download reaches the view only through the main-thread handler, after this
        // method has returned, so pdfview is assigned by the time it is used.
        downLoadPdf(pdfUrl.get(0), 0);
        totelPage = pdfUrl.size();
        currentpage = 1;
        pdfview = (PDFView) findViewById(R.id.pdfview);
        smart_num_tv = (TextView) findViewById(R.id.smart_num_tv);
        up_smart_iv = (ImageView) findViewById(R.id.up_smart_iv);
        next_smart_iv = (ImageView) findViewById(R.id.next_smart_iv);
        iv_back_smart = (ImageView) findViewById(R.id.iv_back_smart);
        smart_bootem_ll = (LinearLayout) findViewById(R.id.smart_bootem_ll);
        //默认显示第一页
        smart_num_tv.setText(currentpage + "/" + totelPage);
        up_smart_iv.setOnClickListener(this);
        next_smart_iv.setOnClickListener(this);
        iv_back_smart.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_smart:
                finish();
                break;
            case R.id.up_smart_iv:
                //向上翻页
                try {
                    // flag stays false until the first film finishes loading, so a tap before that
                    // is ignored.
                    if (flag) {
                        // Going back needs currentpage of at least 2; for example, from 3 the page
                        // becomes 2 and file index 1 is loaded.
                        if (currentpage >= 2) {
                            flag = false;
                            currentpage--;

                            //本地已有文件则直接加载
                            String myPath = Constants.PDf + (currentpage - 1) + ".pdf";
                            File file = new File(myPath);
                            if (file.exists() && file.isFile()) {
                                lodPdf(myPath, pageNume);
                            } else {
                                //文件不存在，下载文件之后加载
                                downLoadPdf(pdfUrl.get(currentpage - 1), currentpage - 1);
                            }
                            smart_num_tv.setText(currentpage + "/" + totelPage);

                        }
                    }
                } catch (Exception e) {
                }

                break;
            case R.id.next_smart_iv:
                //向下翻页
                try {
                    if (flag) {
                        // Going forward needs currentpage of at most totelPage - 1; with 5 films,
                        // a tap on page 5 does nothing.
                        if (currentpage <= totelPage - 1) {
                            flag = false;
                            currentpage++;
                            //本地已有文件则直接加载
                            String myPath = Constants.PDf + (currentpage - 1) + ".pdf";
                            File file = new File(myPath);
                            if (file.exists() && file.isFile()) {
                                lodPdf(myPath, pageNume);
                            } else {
                                //文件不存在，下载文件之后加载
                                downLoadPdf(pdfUrl.get(currentpage - 1), currentpage - 1);
                            }
                            smart_num_tv.setText(currentpage + "/" + totelPage);
                        }
                    }
                } catch (Exception e) {
                }
                break;
        }
    }


    private int pageNume = 1;
    /**
     * Paging is blocked while this is false; it is set to true when loadComplete runs or a
     * download fails.
     */
    private boolean flag = false;//判断是否加载完成，不完成的话不能翻页

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onPageChanged(int page, int pageCount) {
        pdfview.stopNestedScroll();
    }

    //加载PDf
    private void lodPdf(String url, int page) {
        // Each call loads one file with horizontal swiping, and its load-complete callback allows
        // paging again.
        pdfview.fromFile(new File(url)).defaultPage(page).onPageChange(this).swipeVertical(false).showMinimap(false).enableSwipe(true).onLoad(new OnLoadCompleteListener() {
            @Override
            public void loadComplete(int nbPages) {
                //pdf加载完成
                flag = true;
            }
        }).load();
    }

    //下载PDf
    private void downLoadPdf(String url, final int index) {
        Log.e("downLoadPdf,", url);
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        final Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //下载失败时提示，并恢复翻页
                Handler handler = mHnder;
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Turning flag back on lets the user tap again after the error toast.
                        flag = true;
                        ToastUtils.toastMessage(SmartFilmActivity.this, "网络异常，请重新加载");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //服务器返回错误时不保存为胶片
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // The whole body is read into memory and written to the index's file, replacing
                // any file already there.
                byte[] bytes = response.body().bytes();
                String pdfPath = Constants.PDf + index + ".pdf";
                FileOutputStream fileOutputStream = new FileOutputStream(pdfPath);
                fileOutputStream.write(bytes, 0, bytes.length);
                fileOutputStream.flush();
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                //页面已销毁时不再通知加载
                Handler handler = mHnder;
                if (handler == null) {
                    return;
                }
                // The message carries the saved path; handleMessage loads it on the main thread,
                // where PDFView may be touched.
                Message message = handler.obtainMessage();
                message.what = messCode;
                message.obj = pdfPath;
                handler.sendMessage(message);
            }
        });

    }

    /**
     * Built during field setup on the main thread, so its messages are handled on that thread's
     * looper.
     */
    private Handler mHnder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case messCode:
                    String pdfPath = (String) msg.obj;
                    Log.e("pdfPath", pdfPath);
                    lodPdf(pdfPath, pageNume);
                    break;
                default:
                    break;
            }
        }
    };
    private final int messCode = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field tells callbacks that finish after destruction to stop.
        mHnder = null;
    }
}
