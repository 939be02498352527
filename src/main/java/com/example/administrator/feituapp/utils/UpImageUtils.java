/*
 * Uploads one local image file through a Retrofit service and, once the server answers, stores the
 * returned key in the private "cardinfo" preferences so later screens can pick it up. The single
 * static method builds a multipart body from the file and sends it with the user id, type, a fixed
 * version string and the current token. The call is enqueued, so the key is stored only later, in
 * the callback, and never by the time the method returns. A non-200 status is handed to the
 * hosting BaseActivity's getBackCode, and a transport failure shows a short toast.
 */
package com.example.administrator.feituapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.example.administrator.feituapp.activitys.BaseActivity;
import com.example.administrator.feituapp.bean.ImageBean;
import com.example.administrator.feituapp.callback.UploadAvatarService;
import com.example.administrator.feituapp.urls.Contanst;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UpImageUtils {
    /**
     * Uploads the file in the background; the answer's key is committed to "cardinfo" under the key
     * num names (0 photoKey, 1 idKeyA, 2 idKeyB, 3 certificateKeyA, 4 certificateKeyB), where the callers read it.
     */
    public static void uploadFile(String filename, String useId, String type, final Context context, final int num) {
        // A new service proxy is created on every call from the shared Retrofit built for the base
        // URL.
        Retrofit retrofit = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
        UploadAvatarService service = retrofit.create(UploadAvatarService.class);
        File file = new File(filename);
        // The whole file becomes the request body; OkHttp reads its bytes when the request is
        // written, not at this point.
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The token is read at call time, so each upload carries whatever token is current then.
        Call<ImageBean> call = service.updateAvatar(useId, type, "V2.2", CommonUtils.getToken(), requestFile);
        // enqueue returns at once; on Android, Retrofit delivers the callback on the main thread,
        // where touching the Context and showing a Toast is allowed.
        call.enqueue(new Callback<ImageBean>() {
            @Override
            public void onResponse(Call<ImageBean> call, Response<ImageBean> response) {
                // Only an exact 200 counts as success; every other status, including other 2xx
                // codes, goes to the else branch.
                if (response.code() == 200) {
                    ImageBean imageBean = response.body();
                    // The branch is chosen by num, for example num 2 stores the result under
                    // idKeyB; a num outside 0 to 4 stores nothing and logs nothing.
                    if (num == 0) {
                        SharedPreferences ed = context.getSharedPreferences("cardinfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = ed.edit();
                        Log.e("提交头像", "onResponse: " + imageBean.getResult());
                        edit.putString("photoKey", imageBean.getResult());
                        // commit writes synchronously before returning, so the key is persisted by
                        // the time this callback ends.
                        edit.commit();
                    } else if (num == 1) {
                        SharedPreferences ed = context.getSharedPreferences("cardinfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = ed.edit();
                        Log.e("提交身份证正面", "onResponse: " + imageBean.getResult());

                        edit.putString("idKeyA", imageBean.getResult());
                        edit.commit();
                    } else if (num == 2) {
                        SharedPreferences ed = context.getSharedPreferences("cardinfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = ed.edit();
                        Log.e("提交身份证背面", "onResponse: " + imageBean.getResult());
                        edit.putString("idKeyB", imageBean.getResult());
                        edit.commit();
                    } else if (num == 3) {
                        SharedPreferences ed = context.getSharedPreferences("cardinfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = ed.edit();
                        Log.e("上传职业证书第一张", "onResponse: " + imageBean.getResult());
                        edit.putString("certificateKeyA", imageBean.getResult());
                        edit.commit();
                    } else if (num == 4) {
                        SharedPreferences ed = context.getSharedPreferences("cardinfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = ed.edit();
                        Log.e("上传职业证书第二张", "onResponse: " + imageBean.getResult());
                        edit.putString("certificateKeyB", imageBean.getResult());
                        edit.commit();
                    }
                } else {
                    Log.e("上传图片", "else");
                    ((BaseActivity) context).getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<ImageBean> call, Throwable t) {
                // Nothing is written on failure, so any key stored by an earlier upload for the
                // same num stays in place.
                Log.e("ContentValues", "onFailure: " + t.getMessage());
                Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();

            }
        });
    }
}
