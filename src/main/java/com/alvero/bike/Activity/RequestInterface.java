/*
 * Declares three Retrofit form-encoded POST calls, each sending a user id as field uid and reading
 * the reply as a JSONResponse; paths resolve against the Retrofit base URL.
 */
package com.alvero.bike.Activity;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RequestInterface {
    @FormUrlEncoded
    @POST("api/use_coins.php")
    Call<JSONResponse> getusecoin(@Field("uid") String uid);

    @FormUrlEncoded
    @POST("api/daily_coins.php")
    Call<JSONResponse> getdailycoin(@Field("uid") String uid);

    @FormUrlEncoded
    @POST("api/earn_coin.php")
    Call<JSONResponse> getJSON(@Field("uid") String uid);

}
