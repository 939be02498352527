/*
 * Loads an image into an ImageView in two asynchronous steps. First a Retrofit call to the current
 * basMsesUrl exchanges the photo key for an image URL, then Picasso downloads that URL into the
 * view. getTokenKey forwards only photoKey, iv and context to setIcon, with flag 0.
 */
package com.example.administrator.feituapp.utils;

import android.content.Context;
import android.widget.ImageView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.activitys.BaseActivity;
import com.example.administrator.feituapp.bean.TokenBean;
import com.example.administrator.feituapp.callback.PatSeriesCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SetImagUtils {
  /**
     * 加载图片
     *
     * @param photoKey 图片key值
     * @param hospId   机构ID
     * @return
     */
    public static void getTokenKey(String photoKey , String usertype, String hospId,ImageView iv,Context context){
        setIcon(iv,photoKey,context,0);
    }
    /**
     * @param defaIcon 默认头像
     * @return
     */
    public static void setIcon(ImageView defaIcon,String photoKey,Context context,int flag) {
        // A null key does nothing and leaves the view as it is.
        if (photoKey != null) {
            Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl);
            PatSeriesCallBack patSeriesCallBack = retrofitUtil.create(PatSeriesCallBack.class);
            Call<TokenBean> iconUrl = patSeriesCallBack.getImageUrl(photoKey, Contanst.VERSION_CODE,CommonUtils.getToken());
            iconUrl.enqueue(new Callback<TokenBean>() {
                @Override
                public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {
                    // Only HTTP 200 loads an image. Other codes go to getBackCode, which requires
                    // context to be a BaseActivity, and network failures are ignored.
                    if (response.code()==200){
                        String url=  response.body().getResult();
                        // flag 0 shows default_person while loading; any other flag loads with no
                        // placeholder.
                        if(flag==0) {
                            Picasso.with(context).load(url).placeholder(R.mipmap.default_person).into(defaIcon);
                        }else {
                            Picasso.with(context).load(url).into(defaIcon);

                        }
                    }else {

                        ((BaseActivity)context).getBackCode(response.code());
                    }
                }

                @Override
                public void onFailure(Call<TokenBean> call, Throwable t) {
                }
            });
        }
    }

}
