/*
 * Declares two Retrofit GET endpoints. Their query parameters, including version and token, are
 * appended to the base URL, and each returns a Call that the caller executes once.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.TokenBean;
import com.example.administrator.feituapp.update.UpdateAppInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {
    @GET("image/aijson?")
    Call<TokenBean> getCloudSmartJson(@Query("key") String key, @Query("version") String version, @Query("token") String token);

    @GET("version/versions?")
    Call<UpdateAppInfo> getUpdateInfo(@Query("version") String version, @Query("token") String token);
}
