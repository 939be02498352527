/*
 * Fetches patient lists, study selections, a hospital's cloud type and study QR information
 * through Retrofit. Map-based calls spread caller parameters into the query. Path-based calls
 * substitute an id into the URL and add version and token.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.HosPitalList;
import com.example.administrator.feituapp.bean.QrInfoBean;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface HosPitalListCallBack {

    /**
     * Returns the raw body unparsed, so the caller reads, parses and closes it; the fixed headers
     * apply only to this request.
     */
    @Headers({"Content-Type: application/json","Accept: application/json"})
    @GET("pat/list?")
    Call<ResponseBody> getHosPitalListData(@QueryMap Map<String,String> params,@Query("token") String token);

    @GET("studies?")
    Call<HosPitalList> getHosSelectData(@QueryMap Map<String,String> params,@Query("token") String token);

    /**
     * hospitalId is URL-encoded into the path segment, and Retrofit rejects a null value there.
     * The raw body is left for the caller to parse.
     */
    @GET("hospital/{hospitalId}")
    Call<ResponseBody> getCloudType(@Path("hospitalId") String hospitalId,
                                    @Query("version") String version,
                                    @Query("token") String token);

    @GET("studies/{hstduyId}/qrInfo")
    Call<QrInfoBean> getQrInfoData(@Path("hstduyId") String hstduyId,
                                   @Query("hospitalId") String hospitalId,
                                   @Query("beginDate") String beginDate,
                                   @Query("version") String version,
                                   @Query("token") String token);

}
