/*
 * Retrofit declaration that fetches the puzzle config as a raw JsonObject inside BaseResponse,
 * passing token, version and ez_param as query parameters.
 */
package com.daltedex.module_pixelpaint.net.retrofit;

import com.google.gson.JsonObject;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface PuzzleService
{
    String PARAM_TOKEN = "_token";

    @GET("/yellowpage_v3/matrix_general/get_pintu_config")
    Observable<BaseResponse<JsonObject>> getDateSource(
            @Query(PARAM_TOKEN) String token,
            @Query("version") String version,
            @Query("ez_param") int ezParam);

}
