/*
 * Hosts one WebView that loads the address given in the Intent extras, but only when it starts
 * with the app's own page prefix, and links page script and native screen in both directions.
 * Pages reach native code through the AndroidToHtml object exposed as AndroidApp, which is given
 * this activity's handler; the handler acts on BACK_CODE, SHOWUI and TITLE messages. Native code
 * calls page functions by name: beforeGoBack from the back key or back icon, onAppReviseBtnClick
 * from the report button, and sendInfoFromApp with id, version and token after an own page
 * finishes loading or a token refresh succeeds. Back navigation is a round trip: back() runs only
 * when a BACK_CODE message arrives.
 */
package com.example.administrator.feituapp.webview;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.activitys.BaseActivity;
import com.example.administrator.feituapp.utils.AndroidToHtml;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private WebView mWebView;
    private TextView tv_webView;
    private ImageView iv_back_web;
    private TextView webView_title;
    /**
     * Starts true and is cleared after the first finished load, so the WebView title is copied
     * into the header only once.
     */
    private boolean isBackPage = true;
    private static final int SUCCESS_LOGION = 3;
    private static final int STOP_RECODE = 4;
    private static final int ACTIVITY_CENTER = 5;
    private static final int MAIN_ACTIVITY = 6;
    /**
     * Public message codes that the handler dispatches on.
     */
    public static final int BACK_CODE = 7;
    public static final int SHOWUI = 8;
    public static final int TITLE = 9;
    //应用自己的页面所在的地址，只有这里的页面才加载并拿到用户信息和AndroidApp
    private static final String OWN_PAGES = "https://app.imaging-host.example/";
    private ProgressBar progress_webView;
    private String url;
    int i = 1;
    private TextView update_report_tv;
    private TextView webview_image_close;

    /**
     * Built without a Looper, this Handler binds to the thread that creates the activity, the main
     * thread, so view updates in handleMessage run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BACK_CODE:
                    back();
                    break;
                // A non-empty String shows the report button with that text, for example "Edit";
                // an empty or null obj hides it.
                case SHOWUI:
                    if (update_report_tv != null && !TextUtils.isEmpty((String) msg.obj)) {
                        update_report_tv.setVisibility(View.VISIBLE);
                        update_report_tv.setText((String) msg.obj);
                    } else {
                        update_report_tv.setVisibility(View.GONE);
                    }
                    break;
                // obj must be a String because of the cast.
                case TITLE:
                    if (webView_title != null) {
                        webView_title.setText((String) msg.obj);
                    }
                    break;
            }
        }
    };
    private String wxShareTitle;
    private String wxShareDesc;
    private String wxShareUrl;
    private String wxShareImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        init();


    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void init() {
        iv_back_web = findViewById(R.id.iv_back_web);
        mWebView = findViewById(R.id.my_webview);
        webView_title = findViewById(R.id.tv_webView);
        progress_webView = findViewById(R.id.progress_webView);
        update_report_tv = findViewById(R.id.update_report_tv);
        webview_image_close = findViewById(R.id.web_activity_close);
        webview_image_close.setOnClickListener(this);

        update_report_tv.setOnClickListener(this);
        iv_back_web.setOnClickListener(this);


        // Main pages are always fetched from the network, never served from the HTTP cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);

        //支持js打开新窗口
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        //是否开启本地DOM存储  鉴于它的安全特性（任何人都能读取到它，尽管有相应的限制），将此属性应用于敏感信息时，请慎重决定是否需要开启
        //这个api仅仅是开启localStorage数据存储（h5）
        mWebView.getSettings().setDomStorageEnabled(true);

        // 1024 * 1024 * 8 = 8,388,608 bytes of application cache, kept under the app's cache
        // directory.
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        // The bridge is registered before any load, so the first page already sees the AndroidApp
        // global.
        mWebView.addJavascriptInterface(new AndroidToHtml(this, handler, mWebView), "AndroidApp");
        mWebView.requestFocus();
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        // Both default to empty, so missing extras keep the layout's header text and load nothing,
        // because an empty string fails the prefix check.
        url = "";
        String title = "";
        //从Intent中获取数据 页面的title
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                url = bundle.getString("url");
                title = bundle.getString("title");
            }
        }
        if (!TextUtils.isEmpty(title)) {
            webView_title.setText(title);
        }
        // Any other address leaves the WebView blank.
        if (isOwnPage(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_web:
                H5Back();
                break;
            case R.id.update_report_tv:
                // The page function takes no arguments, and its return value is ignored.
                mWebView.evaluateJavascript("onAppReviseBtnClick()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
                break;
            case R.id.web_activity_close:
                // Closing finishes the screen directly, without asking the page through
                // beforeGoBack.
                finish();
                break;
        }
    }

    /**
     * A plain prefix match: null gives false, and an address beginning with OWN_PAGES followed by
     * any path gives true.
     */
    private static boolean isOwnPage(String url) {
        return url != null && url.startsWith(OWN_PAGES);
    }

    /**
     * Posting to the UI thread lets this be called from any thread, since the WebView must be used
     * on the main thread.
     */
    public void clearHistory() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.clearHistory();
            }
        });
    }

    /**
     * 调用页面的myId方法
     *
     * @param pKey
     */
    private void getUseInfo(String pKey) {

        // pKey is inserted unquoted, so it must already be valid script text for the call.
        mWebView.loadUrl("JavaScript:myId(" + pKey + ")");

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void getUseInfo1(String s) {
        //传递json数据
        Map<String, Object> map = new HashMap<>();
        map.put("id", SPUtils.get("id", ""));
        map.put("version", "V2.2");
        map.put("token", CommonUtils.getToken());
        String json = CommonUtils.changeMapToJson(map);
        mWebView.evaluateJavascript("sendInfoFromApp(" + json + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键交给H5处理
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            H5Back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void H5Back() {
        // Nothing navigates here; the page is only told a back was requested.
        mWebView.evaluateJavascript("beforeGoBack()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    /**
     * Steps back through WebView history while there is any, and closes the screen once it is
     * exhausted.
     */
    public void back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void getTokenSuccess() {
        super.getTokenSuccess();
        // After a token refresh, an own page is sent the info again so it holds the new token.
        if (isOwnPage(mWebView.getUrl())) {
            getUseInfo1("");
        }
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progress_webView.setProgress(newProgress);
            // Above 95, for example at 96, the bar is hidden; shouldOverrideUrlLoading shows it
            // again for the next own-page load.
            if (newProgress > 95) {
                progress_webView.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * 加载成功标题title回调
         *
         * @param view
         * @param title
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Each title the page reports replaces the header, including any title taken from the
            // Intent.
            webView_title.setText(title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Cancelling and returning true means no dialog is shown, and the page's alert returns
            // at once.
            result.cancel();
            return true;
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true in every case stops the WebView loading by itself: own pages are
            // loaded here with the bar shown, and any other link does nothing.
            if (isOwnPage(url)) {
                view.loadUrl(url);
                progress_webView.setVisibility(View.VISIBLE);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            //加载完成后获取用户信息（需要token），只给应用自己的页面
            if (isOwnPage(url)) {
                getUseInfo1("");
            }
            // Runs after the page info is sent and, while isBackPage is still true, uses the
            // WebView's current title when it has one.
            if (isBackPage) {
                if (mWebView.getTitle() != null) {
                    webView_title.setText(mWebView.getTitle());
                }
                isBackPage = false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {

        }
    }


}
