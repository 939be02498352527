/*
 * Adds, cancels and lists favorites through Retrofit. Each call spreads a caller-built map into
 * query parameters and appends the token, and the two POSTs parse into TokenBean.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.TokenBean;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface FavoriteCallBack {

    @Headers({"Content-Type: application/json","Accept: application/json"})
    @POST("studies/addfavor?")
    Call<TokenBean> getAddFavorData(@QueryMap Map<String,String> params,@Query("token") String token);

    @POST("studies/cancelfavor?")
    Call<TokenBean> getcanFavorData(@QueryMap Map<String,String> params,@Query("token") String token);

    /**
     * Returns the raw ResponseBody, so the caller must read, parse and close it.
     */
    @GET("studies/queryfavor?")
    Call<ResponseBody> getFavListData(@QueryMap Map<String,String> params,@Query("token") String token);

}
