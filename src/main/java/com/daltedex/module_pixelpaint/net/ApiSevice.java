/*
 * Builds this module's network requests. A lazily created shared instance offers two kinds of
 * call. Callback calls go through PixelHttp and return a Disposable; every one of them except the
 * check-in request sends an auth token read from a stored cookie. Rx calls go through a
 * BenefitService created by NetHandler; they run on the io scheduler, deliver on the main thread
 * and report through HttpsObserver to an ObserverCallBack. The token is read from preferences
 * again on each call, so a changed cookie is used from the next request on.
 */
package com.daltedex.module_pixelpaint.net;

import android.text.TextUtils;

import com.daltedex.android.http.callback.BaseCallBack;
import com.daltedex.dialer.base.advertisement.util.MD5Util;
import com.daltedex.dialer.base.baseutil.net.NetHandler;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.module_pixelpaint.benefit.BenefitService;
import com.daltedex.module_pixelpaint.benefit.model.BenefitBoomTimeBean;
import com.daltedex.module_pixelpaint.benefit.model.BenefitLotteryResult;
import com.daltedex.module_pixelpaint.benefit.model.BenefitNewBeeBoombResult;
import com.daltedex.module_pixelpaint.benefit.model.BenefitPrizeHistory;
import com.daltedex.module_pixelpaint.benefit.model.ExchangeInfo;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;

import io.reactivex.disposables.Disposable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApiSevice {
    /**
     * volatile is needed for the double-checked locking below, so another thread never sees a
     * reference to a half-built instance.
     */
    private static volatile ApiSevice instance = null;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static ApiSevice getInstance(){
        if (instance == null) {
            synchronized (ApiSevice.class) {
                if (instance == null) {
                    instance = new ApiSevice();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the client's current config version together with the token; the returned Disposable
     * can cancel the request before callBack fires.
     */
    public Disposable getInitConfig(String version, BaseCallBack callBack) {
        return PixelHttp.get("yellowpage_v3/matrix_general/pixel_paint/config")
                .urlParams("current_version", version)
                .urlParams("_token", getAuthToken())
                .execute(callBack);
    }


    /**
     * Uses the same path as getLotteryPrize but as a POST; isVip is sent as its decimal string and
     * type is always the fixed value shown.
     */
    public Disposable getLotteryProbability(int isVip,BaseCallBack callBack){
        return PixelHttp.post("yellowpage_v3/matrix_general/pixel_paint/lottery")
                .urlParams("_token",getAuthToken())
                .urlParams("is_vip",String.valueOf(isVip))
                .urlParams("type","p10_v8")
                .execute(callBack);
    }

    public Disposable getLotteryPrize(BaseCallBack callBack){
        return PixelHttp.get("yellowpage_v3/matrix_general/pixel_paint/lottery")
                .urlParams("_token",getAuthToken())
                .execute(callBack);
    }

    public Disposable postPrizeInfo(String json, BaseCallBack callBack){
        // The JSON string goes unchanged as the UTF-8 body, while the token still travels as a URL
        // query parameter.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return PixelHttp.post("yellowpage_v3/matrix_general/pixel_paint/lottery_win_info")
                .urlParams("_token",getAuthToken())
                .requestBody(body)
                .execute(callBack);
    }

    /**
     * Unlike the other PixelHttp calls, this one adds no token or other parameters.
     */
    public Disposable getCheckInDateFromServer(BaseCallBack callBack){
        return PixelHttp.get("yellowpage_v3/matrix_general/pixel_paint/visit_time")
                .execute(callBack);
    }

    /**
     * The ints are sent as decimal text through +"" concatenation; getNotice sends the same
     * parameters to a different path.
     */
    public Disposable getPushText(int isOpen,int isLottery,String type,BaseCallBack callBack){
        return PixelHttp.get("yellowpage_v3/matrix_general/pixel_paint/msg")
                .urlParams("is_open",isOpen+"")
                .urlParams("is_lottery",isLottery+"")
                .urlParams("type",type)
                .urlParams("_token",getAuthToken())
                .execute(callBack);
    }

    public Disposable getNotice(int isOpen,int isLottery,String type,BaseCallBack callBack){
        return PixelHttp.get("yellowpage_v3/matrix_general/pixel_paint/notice")
                .urlParams("is_open",isOpen+"")
                .urlParams("is_lottery",isLottery+"")
                .urlParams("type",type)
                .urlParams("_token",getAuthToken())
                .execute(callBack);
    }

    public Disposable getLotteryAward(String json, BaseCallBack callBack){
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return PixelHttp.post("yellowpage_v3/matrix_general/pixel_paint/price/award")
                .urlParams("_token",getAuthToken())
                .requestBody(body)
                .execute(callBack);
    }

    /**
     * Example: cookie "a=1; auth_token=xyz; b=2" gives head just past "auth_token=" and tail at
     * the next ';', so the result is "xyz". With no ';' after the token, it runs to the end of the
     * cookie, and with no auth_token it returns "".
     */
    public static String getAuthToken(){
        String cookie = PrefEssentialUtil.getKeyString("seattle_tp_cookie", "");
        if (cookie == null)
            return "";
        int head = cookie.indexOf("auth_token=");


        if(head < 0)
            return "";

        head += "auth_token=".length();
        // token ends at the first ';' after it
        int tail = cookie.indexOf(";", head);
        return cookie.substring(head, tail < 0 ? cookie.length() : tail);
    }


    /**
     * 对网络请求添加签名
     */
    public static String createSign(String url, long timeStamps) {
        // Hashes url, token and timestamp together, then keeps "v1" plus the first ten characters
        // of the digest; the server can only match it if it is given the same timestamp.
        return "v1" + MD5Util.getMD5(url + getAuthToken() + timeStamps).substring(0, 10);
    }

    /**
     * Because the Rx calls observe on the main thread, both methods are invoked there.
     */
    public interface ObserverCallBack<T> {

        public void onNext(T t);

        public void onError(Throwable e);
    }

    /**
     * Inner class that adapts an rx Observer to ObserverCallBack; completion is ignored, so
     * callers only learn of a result or an error.
     */
    class HttpsObserver<T> implements Observer<T> {

        ObserverCallBack<T> tObserverCallBack;

        public HttpsObserver(ObserverCallBack<T> tObserverCallBack) {
            this.tObserverCallBack = tObserverCallBack;
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            // The stack trace is printed and the same error is then passed on to the callback.
            e.printStackTrace();
            tObserverCallBack.onError(e);
        }

        @Override
        public void onNext(T t) {
            tObserverCallBack.onNext(t);

        }
    }

    public Subscription getBenefitLotteryReward( Map<String, Object> map,ObserverCallBack<BaseResponse<BenefitLotteryResult>> callBack){
        // Current time in whole seconds, sent alongside the token in the request.
        long timeSamps = System.currentTimeMillis() / 1000;
        return NetHandler.createService(BenefitService.class)
                .reward(getAuthToken(), timeSamps, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpsObserver(callBack));
    }

    public Subscription availableAwardList(String username, ObserverCallBack<BaseResponse<BenefitNewBeeBoombResult>> callBack){
        return NetHandler.createService(BenefitService.class)
                .availableAwardList(getAuthToken(), username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpsObserver(callBack));
    }

    public Subscription postZeroLotteryExchange(Map<String, Object> data, ObserverCallBack<BaseResponse<ExchangeInfo>> callBack){
        long timeSamps = System.currentTimeMillis() / 1000;
        return NetHandler.createService(BenefitService.class)
                .postZeroLotteryExchange(getAuthToken(), timeSamps, data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpsObserver(callBack));
    }

    public Subscription getBenefitPrizeHistory(ObserverCallBack<BaseResponse<BenefitPrizeHistory>> callBack){
        long timeSamps = System.currentTimeMillis() / 1000;
        return NetHandler.createService(BenefitService.class)
                .getBenefitPrizeHistory(getAuthToken(), timeSamps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpsObserver(callBack));
    }

     public Subscription getBoomRemainTime(String username, ObserverCallBack<BaseResponse<BenefitBoomTimeBean>> callBack){
        // A null or empty username selects the service overload that takes only the token.
        if (TextUtils.isEmpty(username))
            return NetHandler.createService(BenefitService.class)
                    .getBoomRemainTime(getAuthToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new HttpsObserver(callBack));
        return NetHandler.createService(BenefitService.class)
                .getBoomRemainTime(getAuthToken(), username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpsObserver(callBack));
    }
}
