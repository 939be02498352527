/*
 * Sets up process-wide state when the app starts: a static self reference and a Cockroach handler
 * that turns each caught exception into a stack-trace string and posts it to the backend. It also
 * keeps a static list of registered activities, a lazily built single-entry hospital list and
 * shared window layout params. Activities register through addActivity and are finished together
 * through destory or finishActivity.
 */
package com.example.administrator.feituapp.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import com.example.administrator.feituapp.bean.AllHospitalBean;
import com.example.administrator.feituapp.callback.TokenCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.wanjian.cockroach.Cockroach;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MyApplication extends Application {
    private List<AllHospitalBean.ResultBean.ObjListBean> allHospitalData;
    private AllHospitalBean.ResultBean.ObjListBean allHospitalBean = new AllHospitalBean.ResultBean.ObjListBean();
    public static List<Object> activitys = new ArrayList<Object>();
    private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance works for all later code; before onCreate it returns null.
        instance = this;
        //在这里为应用设置异常处理程序，然后我们的程序才能捕获未处理的异常
        Cockroach.install(new Cockroach.ExceptionHandler() {

            @Override
            public void handlerException(final Thread thread, final Throwable e) {
                // Only reports the exception; nothing here rethrows it or ends the process.
                saveCrashInfoToFile(e);
            }
        });
    }

    private static MyApplication instance;


    public static MyApplication getInstance() {
        return instance;
    }

    public List<AllHospitalBean.ResultBean.ObjListBean> getAllHospital() {

        // Built on the first call; later calls return the same list, so a caller's edits are seen
        // by every other caller.
        if (allHospitalData == null) {
            allHospitalData = new ArrayList<>();
            allHospitalBean.setName("示范医疗机构");
            allHospitalBean.setId("528");
            allHospitalData.add(allHospitalBean);
        }
        return allHospitalData;
    }

    public void addActivity(Activity activity) {
        // contains compares with equals, so registering an activity twice keeps one entry; nothing
        // here removes entries.
        if (!activitys.contains(activity)) {
            activitys.add(activity);
        }
    }

    public void destory() {
        // Finishes every listed activity but leaves the list as is, so later calls finish the same
        // objects again.
        for (Object obj : activitys) {
            ((Activity) obj).finish();
        }
    }

    public void finishActivity() {
        for (Object obj : activitys) {
            ((Activity) obj).finish();
        }
    }


    /**
     * 收集错误信息并上传
     */
    private void saveCrashInfoToFile(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Appends each cause's trace after the top-level one until getCause returns null; close
        // flushes the PrintWriter before the text is read.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        uploadErrorInfo(sb.toString());
    }

    /**
     * 上传错误信息
     */
    public void uploadErrorInfo(String msg) {
        // basMsesUrl is read at call time, so reports go to whichever cloud was last selected.
        // Both callbacks are empty, so success and network failure are ignored.
        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        TokenCallBack tokenCallBack = retrofitUtil.create(TokenCallBack.class);
        Call<ResponseBody> errorData = tokenCallBack.uploadErroInfo(
                "2",
                CommonUtils.getAppVersionName(this),
                android.os.Build.VERSION.RELEASE,
                android.os.Build.MODEL,
                msg,
                Contanst.VERSION_CODE,
                CommonUtils.getToken());
        Log.e("info",android.os.Build.MODEL+ CommonUtils.phone_EIMI(this)+
                msg+Contanst.VERSION_CODE+"");
        errorData.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }


    public WindowManager.LayoutParams getWindowParams() {
        return windowParams;
    }

}
