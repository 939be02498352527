/*
 * Drives an in-app update. updateApk asks the server through Retrofit for the newest version and
 * its download address. It compares that version with the installed versionName and, depending on
 * which dotted part is higher, shows a forced or a recommended MyCenterDialog. Confirming opens a
 * progress dialog and starts DownFileAsyncTask, which streams the file into Constants.APP,
 * publishes percentages to the progress bar, and on success hands the file to installApkFile. The
 * prompt, the task, the progress bar and the progress dialog are instance fields shared across
 * these steps. The context must be an Activity because MyCenterDialog casts it.
 */
package com.example.administrator.feituapp.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.callback.ApiService;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CleanMessageUtil;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.Constants;
import com.example.administrator.feituapp.utils.RetrofitUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UpdateApkUtils {

    private  String   url ="http://update.example/apk/app.apk"; // 要下载的路径
    private Context mContext;
    /**
     * Created on first use and then reused by both the forced and the recommended prompt.
     */
    private MyCenterDialog alertDialog;
    /**
     * Kept so the progress dialog's cancel button can stop a running download.
     */
    private AsyncTask<String, Integer, File> myDownLoadTask;
    /**
     * Assigned in showDownloadDialog and updated by onProgressUpdate.
     */
    private ProgressBar mProgress;
    private Dialog downloadDialog;

    private MyCenterDialog.OnCenterItemClickListener listener ; // 自定义的dialog点击事件的监听器

    public  UpdateApkUtils(Context context){ // 构造函数
        mContext =context;


    }


    /*

         *  通过 Retrofit上的callback接口来请求url网络地址，获取最新版本的下载地址以及版本号提示信息
         *
         */
    // 和服务端进行交互
    public void updateApk (){
        Retrofit retrofitUtil =RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        ApiService apiService =retrofitUtil.create(ApiService.class);
            Log.e("version", "V2.2" + CommonUtils.getToken());
            // The request sends a fixed version string together with the user's token.
            Call<UpdateAppInfo> call = apiService.getUpdateInfo("V2.2", CommonUtils.getToken());
            // Retrofit runs the call off the main thread and, on Android, delivers the callbacks
            // on the main thread, so dialogs can be shown from them.
            call.enqueue(new Callback<UpdateAppInfo>() {
                @Override
                public void onResponse(Call<UpdateAppInfo> call, final Response<UpdateAppInfo> response) {
                     int code =response.code();
                        try {
                                // Any other status code is ignored without a message.
                                if (code == 200) {
                                    UpdateAppInfo.ResultBean result =response.body().getResult();
                                    List<UpdateAppInfo.ResultBean.ObjListBean> objList =result.getObjList(); // 获取装对象的集合
                                    // Only the first entry is considered; an empty list throws and
                                    // ends in the catch below.
                                    UpdateAppInfo.ResultBean.ObjListBean objListBean =objList.get(0); // 获取一个 对象
                                    String  appVersion =objListBean.getAppVersion(); // 获取版本号
                                    String  apkUrl =objListBean.getAppDownload(); // 获取对应的下载地址
                                    // 进行测试
                                    Log.e("appVersion","onResponse: "+appVersion);
                                    Log.e("apkUrl",apkUrl);
                                    String  packageName =   getPackgeName(mContext) ; // 进行获取包名
                                    PackageInfo packageInfo =getPackInfo(mContext); // 获取当前的版本号
                                    // If getPackInfo returned null, this line throws and the catch
                                    // below logs it.
                                    String  version =packageInfo.versionName; // 获取当前的版本号命名
                                        Log.e("当前的版本的名字","onResponse: "+version);
                                        // 比较服务器端的版本和本地客户的版本进行比较判断是否需要升级

                                    if (appVersion.equals(version)){
                                        // 不需要更新
                                    }else {
                                        // 需要更新
                                        String  serverVersions[] =appVersion.split("\\.");
                                        String  clientVersion[] =version.split("\\.");

                                        // Parts are compared numerically from the left. Server
                                        // 2.3.0 against client 2.2.5 gives a forced update,
                                        // because the minor part is higher. Server 2.2.6 against
                                        // 2.2.5 gives a recommended update. Server 1.9.9 against
                                        // 2.0.0 matches no branch, so nothing is shown. A version
                                        // with fewer than three parts, or with a non-numeric part,
                                        // can throw here and is caught below.
                                        if (serverVersions.length>0){
                                            // A higher major number forces the update whatever the
                                            // other parts are, for example 3.0.0 over 2.9.9.
                                            if(Integer.valueOf(serverVersions[0]).intValue()>Integer.valueOf(clientVersion[0]).intValue()){
                                                // 强制更新
                                                forceUpdates(apkUrl); // 第一个版本数字上的大小
                                            }else if(Integer.valueOf(serverVersions[0]).intValue()>=Integer.valueOf(clientVersion[0]).intValue() &&
                                                    Integer.valueOf(serverVersions[1]).intValue()>Integer.valueOf(clientVersion[1])){
                                                // 第一个数字和第二个数字都满足条件
                                                // 强制更新
                                                forceUpdates(apkUrl);
                                            }else if (Integer.valueOf(serverVersions[0]).intValue()>=Integer.valueOf(clientVersion[0]).intValue() &&
                                                    Integer.valueOf(serverVersions[1]).intValue()>=Integer.valueOf(clientVersion[1]).intValue() &&
                                                    Integer.valueOf(serverVersions[2]).intValue()>Integer.valueOf(clientVersion[2]).intValue()){
                                                // 推荐更新
                                                recommendedUpdates(apkUrl);

                                            }

                                        }

                                    }
                                }
                        }catch (Exception e){
                            // Any failure while reading the response or comparing versions ends
                            // here, and no dialog is shown.
                            Log.e("版本检测失败", "onResponse: " + e);
                        }


                }

                                @Override
                                public void onFailure(Call<UpdateAppInfo> call, Throwable t) {
                                    // Network failures are only logged.
                                    Log.e("Throwable33", t.getMessage());

                    }
                });
        }






    /**
         *
         * 推荐更新
         *
         */
    public void recommendedUpdates(final String url ){ // 推荐更新

        // The dialog is built once, so later calls reuse the same labels.
        if (alertDialog==null) {
            alertDialog = new MyCenterDialog(mContext, "以后再说", "立即更新");
        }
        // Touching outside may close a recommended prompt.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        // Called after show(), by which point onCreate has set the content view that
        // setForceButton searches.
        alertDialog.setForceButton(false);
        // The listener is replaced on every call; MyCenterDialog dismisses itself after invoking
        // it.
        alertDialog.setOnCenterItemClickListener(new MyCenterDialog.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(MyCenterDialog dialog, View view) {

                switch (view.getId()) {
                    case R.id.dialog_cancel:
                        // Declining only closes the prompt, and no download starts.
                        alertDialog.dismiss();
                        break;

                    case R.id.dialog_sure:

                         Log.e("点击确定下载按钮","OnCenterItemClick: ");
                        alertDialog.dismiss(); // 先消失
                        // Opens the progress dialog and starts downloading from the address the
                        // server returned.
                        showDownloadDialog(url); // 显示下载的界面  并包含下载文件的网络地址

                        break;
                    default:
                        break;
                }

            }

        });
    }


    /**
     *
     * 强制更新 更新的网
     *
     */
    public void forceUpdates(final String url) {
        if (alertDialog==null) {
            alertDialog = new MyCenterDialog(mContext, "以后再说", "立即更新");
        }
            // Outside touches, and through setForceButton the back key as well, cannot close a
            // forced prompt.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            alertDialog.setForceButton(true);
            alertDialog.setOnCenterItemClickListener(new MyCenterDialog.OnCenterItemClickListener() {
                @Override
                public void OnCenterItemClick(MyCenterDialog dialog, View view) {

                    switch (view.getId()) {


                        // Only the confirm button is handled, since setForceButton hides the
                        // cancel button.
                        case R.id.dialog_sure:
                            showDownloadDialog(url);
                            break;
                        default:
                            break;
                    }

                }

            });
            }




  public void downLoadeApk(String url){  // 用来下载安装包的 AsynTask 来进行请求

      // execute returns the task itself, which is stored for cancelling; each call starts a new
      // task.
      myDownLoadTask =new DownFileAsyncTask(mContext).execute(url);


    }


    public void installApkFile(Context context, File fileName){

        CleanMessageUtil.deleteDir1(""); // 清除缓存
        //创建一个意图
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //设置文件路径和文件类型
        //版本在7.0以上是不能直接通过uri访问的

        intent.setDataAndType(Uri.fromFile(fileName), "application/vnd.android.package-archive");
        //添加标志，在Activity的外面开启Activity


        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //用来检测是否有可以响应此意图的活动
        List list = context.getPackageManager().queryIntentActivities(
                intent, 0);


        // The installer is started only when some activity can handle an APK view intent;
        // otherwise the method returns with no feedback.
        if (list.size() > 0) {
            context.startActivity(intent);
        } else {
            return;
        }
    }



    /**
     * Returns an empty string when the package info cannot be read.
     */
    public String getPackgeName(Context context){ // 获取包名
        String packgeName ="";
        PackageInfo info=getPackInfo(context);
        if (info!=null){
            packgeName =info.packageName;
        }

        return packgeName;

    }

    /**
     * Returns null if the package lookup throws.
     */
    public PackageInfo getPackInfo(Context context){ // 获取当前的应用信息

        PackageManager packageManager =context.getPackageManager();
         PackageInfo packageInfo =null;
        try {
            packageInfo =packageManager.getPackageInfo(context.getPackageName(),0); // 获取包的信息
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return  packageInfo;
    }

    /**
     * mProgress is assigned before the download starts, so progress updates find a bar to update.
     */
    public void showDownloadDialog(String url){
        AlertDialog.Builder builder =new AlertDialog.Builder(mContext);
         builder.setTitle("软件版本更新");
        View coustomView =LayoutInflater.from(mContext)
                .inflate(R.layout.progress,null);
        mProgress =(ProgressBar )coustomView.findViewById(R.id.progress);//找到进度条
        builder.setView(coustomView);
        // 添加取消按钮
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancelling matters only while the task runs; doInBackground then sees
                // isCancelled between reads and returns null, so nothing is installed.
                if(myDownLoadTask != null && myDownLoadTask.getStatus() == AsyncTask.Status.RUNNING)
                {
                    myDownLoadTask.cancel(true);
                }
            }
        });
        downloadDialog =builder.create();
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
       downLoadeApk(url); // 表示请求下载的方法   这里边是把下载的网络地址传到请求中去


        
    }


    /**
     * 异步处理  AsyncTask的方式  (网络访问)
     */

     class DownFileAsyncTask extends AsyncTask <String,Integer,File>{

          /**
           * Used to send the error broadcast and to start the installer.
           */
          private Context context; // 上下文

          public DownFileAsyncTask(Context context){
            this.context =context;
      }
        @Override
        protected File doInBackground(String... strings) {
            Log.e("后台线程","doInBackground: ");
           // 子线程 在这里进行网络请求
            String savePath = Constants.APP;
            try {
                // Data is read in chunks of 2048 bytes.
                byte[] buf = new byte[2048];
                int len = -1;
                long total = 0;
                long sum = 0;
                String url = strings[0]; // 获取到了地址
                Log.e("下载的网址","doInBackground: "+url);

                URL obj = new URL(url);
                HttpURLConnection httpUrl = (HttpURLConnection) obj.openConnection();
                // Allows up to 10 seconds to establish the connection.
                httpUrl.setConnectTimeout(10000);

                httpUrl.connect();
                BufferedInputStream bis = new BufferedInputStream(httpUrl.getInputStream());

                // 创建输出流在输入流进行写入
                File file = null;
                File dir = new File(savePath);
                if (!dir.exists()) {
                    dir.mkdirs(); // 该文件不存在
                }

                // The file name is fixed, and FileOutputStream truncates it, so each download
                // overwrites the previous file.
                file = new File(dir, "feitu.apk");
                FileOutputStream fos = new FileOutputStream(file);
                // getContentLength returns -1 when the server sends no length, and the rate then
                // stays at 0.
                total = httpUrl.getContentLength(); // 获取下载文件的长度
                Log.e("下载的文件的总长度", "doInBackground: " + total);
                Log.e("进行文件的下载", "doInBackground: " + total);
                while ((len = bis.read(buf)) != -1) {

                    // Checked before each write, so a cancelled download stops within one more
                    // chunk, closes its streams and returns null.
                    if (isCancelled()) {
                        fos.close();
                        bis.close();
                        httpUrl.disconnect();
                        return null;
                    }

                    sum += len;                                // 进行跑起网络访问进行写入文件 即下载apk并安装
                    fos.write(buf, 0, len); // 参数一 写入的东西 参数二 偏移量 参数三 写入的大小
                     // Example: 1048576 bytes read out of 4194304 gives 1048576*100/4194304 = 25.
                     // The product is computed in long, so large files do not overflow it.
                     int  rate = total > 0 ? (int) ((sum * 100 / total) ) : 0;
                    publishProgress(rate);
                    Log.e("下载文件的百分比", "doInBackground: " + rate);
                   }
                // 关闭流
                fos.close();
                bis.close();
                httpUrl.disconnect();
                // The file is returned only after the read loop reaches end of stream.
                return file;

            } catch (IOException e) {
                Log.e("关于流的异常", "doInBackground: "+e.getMessage());
                // IO errors are sent as a broadcast with action MY_RECEIVER and extras type=err
                // and err set to the exception text, and the method then returns null.
                Intent intent =new Intent();
                intent.setAction("android.intent.action.MY_RECEIVER");
                intent.putExtra("type","err");
                intent.putExtra("err",e.toString());
                context.sendBroadcast(intent);
            }

            return null;

        }

        @Override
        protected void onPostExecute(File file) { // 后台线程结束之后，将调用这个方法
            super.onPostExecute(file);
            // A null result leaves the progress dialog open.
            if (file!=null){ // 首先是文件是否下载成功
                Log.e("文件下载成功","onPostExecute: 文件下载成功");
                // The installer is launched before the progress dialog is closed.
                installApkFile(context,file); // 进行apk的安装
                // 即将这个下载好了的文件进行安装
                if (downloadDialog!=null){
                    downloadDialog.dismiss();
                }

            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) { // 能够显示在UI上的操作（进度条的改变）
            super.onProgressUpdate(values);
            // 后台线程更新UI
            if (!isCancelled()) { // 判断有没有被取消
                int rate = values[0];
                Log.e("下载的进度", "onProgressUpdate: " + values[0]);
                // rate is the percentage computed in doInBackground, for example 25.
                mProgress.setProgress(rate); // 更改进度
            }
        }

      }



}
