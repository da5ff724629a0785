package com.alvero.bike.JsonHandler;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit call of the forgotten-password check; the path resolves against the base URL.
 */
public interface RequestHandler {
    @FormUrlEncoded
    @POST("api/checkno.php")
    Call<JsonObject> forgot_url(@Field("phone") String phone);
}
