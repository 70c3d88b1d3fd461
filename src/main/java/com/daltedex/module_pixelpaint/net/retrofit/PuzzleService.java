package com.daltedex.module_pixelpaint.net.retrofit;

import com.google.gson.m;

import retrofit2.b.f;
import retrofit2.b.t;

import rx.Observable;

public interface PuzzleService
{
    String PARAM_TOKEN = "_token";

    /**
     * The token goes out under the shared PARAM_TOKEN query name, alongside version and ez_param.
     */
    @f(a = "/yellowpage_v3/matrix_general/get_pintu_config")
    Observable<BaseResponse<m>> getDateSource(
            @t(a = PARAM_TOKEN) String versionkey,
            @t(a = "version") String version,
            @t(a = "ez_param") int ez_param);

}
