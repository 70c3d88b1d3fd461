/*
 * Retrofit interface for the benefit endpoints, returning RxJava Observables of BaseResponse. Each
 * method maps to a GET or POST on one of the path constants and always sends _token as a query
 * parameter. The reward, upload and history calls also send a caller-supplied _ts timestamp.
 * Overloads add a chip_type or type query parameter to the same path, and POST bodies are
 * free-form maps turned into the request body by the Retrofit converter.
 */
package com.daltedex.module_pixelpaint.benefit;

import com.daltedex.module_pixelpaint.benefit.model.BenefitBoomTimeBean;
import com.daltedex.module_pixelpaint.benefit.model.BenefitLotteryResult;
import com.daltedex.module_pixelpaint.benefit.model.BenefitNewBeeBoombResult;
import com.daltedex.module_pixelpaint.benefit.model.BenefitPrizeHistory;
import com.daltedex.module_pixelpaint.benefit.model.BenefitPrizeListWrapper;
import com.daltedex.module_pixelpaint.benefit.model.ExchangeInfo;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface BenefitService {

    public static final String TEST_HOST = "http://203.0.113.10:41250";

    public static final String PATH_PRIZE_LIST = "/yellowpage_v3/matrix_general/idiom_master/benefit/prize_list";
    public static final String PATH_AVAILABLE_AWARD_LIST = "/yellowpage_v3/matrix_general/idiom_master/benefit/avaliable_award_list";
    public static final String PATH_REWARD = "/yellowpage_v3/matrix_general/idiom_master/benefit/award";
    public static final String PATH_EXCHANGE_UPLOAD_USER_INFO = "/yellowpage_v3/matrix_general/idiom_master/common/upload_user_info";
    public static final String PATH_PRIZE_HISTORY = "/yellowpage_v3/matrix_general/idiom_master/benefit/history";
    public static final String PATH_BOOM_TIMER = "/yellowpage_v3/matrix_general/idiom_master/benefit/activity_left_time";

    public static final String PATH_UPLOAD_FIGHT = "/yellowpage_v3/matrix_general/idiom_master/zero/upload_fight";



    /**
     * Query parameter names shared by the method annotations below.
     */
    public static final String PARAM_TOKEN = "_token";
    public static final String PARAM_SIGN = "_sign";
    public static final String PARAM_TS = "_ts";

    public static final String PARAM_CHIP_TYPE = "chip_type";
    public static final String SUPER_CHIP = "super_chip";

    public static final String PARAM_TYPE = "type";

    /**
     * Uses the raw BaseResponse with no type argument, so callers get an untyped result.
     */
    @GET("/yellowpage_v3/time")
    Observable<BaseResponse> queryServerTime();

    @GET(PATH_PRIZE_LIST)
    Observable<BaseResponse<BenefitPrizeListWrapper>> queryPrizeList(@Query(PARAM_TOKEN) String token);

    /**
     * Overload that also sends chip_type, for example SUPER_CHIP; Retrofit leaves a query
     * parameter out when its value is null.
     */
    @GET(PATH_PRIZE_LIST)
    Observable<BaseResponse<BenefitPrizeListWrapper>> queryPrizeList(@Query(PARAM_TOKEN) String token, @Query(PARAM_CHIP_TYPE) String chip_type);

    /**
     * The Java parameter is named chip_type, but it goes out as the type query parameter, not as
     * chip_type.
     */
    @GET(PATH_AVAILABLE_AWARD_LIST)
    Observable<BaseResponse<BenefitNewBeeBoombResult>> availableAwardList(@Query(PARAM_TOKEN) String token,
                                                                          @Query(PARAM_TYPE) String chip_type);

    /**
     * Sends the token and timestamp in the query and the map as the body.
     */
    @POST(PATH_REWARD)
    Observable<BaseResponse<BenefitLotteryResult>> reward(@Query(PARAM_TOKEN) String token,
                                                          @Query(PARAM_TS) long time,
                                                          @Body Map<String, Object> map);

    /**
     * Exchange upload. BenefitExchangeActivity builds the map with type, prize_id, name, phone,
     * address and id_num and hands it to ApiSevice.
     */
    @POST(PATH_EXCHANGE_UPLOAD_USER_INFO)
    Observable<BaseResponse<ExchangeInfo>> postZeroLotteryExchange(@Query(PARAM_TOKEN) String token,
                                                                   @Query(PARAM_TS) long time,
                                                                   @Body Map<String, Object> map);

    /**
     * BenefitPrizeHistoryActivity reads this result and treats anything but resultCode 2000 with a
     * history_list as an error or as empty.
     */
    @GET(PATH_PRIZE_HISTORY)
    Observable<BaseResponse<BenefitPrizeHistory>> getBenefitPrizeHistory(@Query(PARAM_TOKEN) String token,
                                                                         @Query(PARAM_TS) long time);

    @GET(PATH_BOOM_TIMER)
    Observable<BaseResponse<BenefitBoomTimeBean>> getBoomRemainTime(@Query(PARAM_TOKEN) String token);

    /**
     * Same path as the one-argument overload, with an added type query parameter.
     */
    @GET(PATH_BOOM_TIMER)
    Observable<BaseResponse<BenefitBoomTimeBean>> getBoomRemainTime(@Query(PARAM_TOKEN) String token,@Query(PARAM_TYPE) String type);



}
