/*
 * Runs the daily sign-in and reports the streak to a callback. query fetches the server time. If
 * the last stored success falls on the server's day, it reports success at once; otherwise, or
 * when the time request fails, signImpl asks the server for the sign-in reward. A rewarded success
 * stores the server timestamp in milliseconds and advances a day count kept in preferences. Every
 * path ends in onResult, which builds a SignResult from that count.
 */
package com.daltedex.module_pixelpaint.benefit;

import android.text.format.DateUtils;

import com.daltedex.dialer.base.baseutil.net.NetHandler;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.benefit.model.BenefitLotteryResult;
import com.daltedex.module_pixelpaint.benefit.model.BenefitRewardPrize;
import com.daltedex.module_pixelpaint.benefit.model.SignResult;
import com.daltedex.module_pixelpaint.net.ApiSevice;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;

import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SignPresenter {

    private static final String KEY_LAST_SIGN_SUC_TIMESTAMP = "key_last_sign_suc_timestamp";
    private static final String KEY_SIGN_SUC_DAY_COUNT = "key_sign_suc_day_count";

    public interface SignDataCalback {
        void onResult(SignResult result);

        void onFailed(String message);
    }

    private SignDataCalback mListener;
    /**
     * True when server time and device time fall on the same calendar day. It is set only by a
     * successful time query, so it stays false on a fresh presenter whose time request failed.
     */
    private boolean mIsSameDay;

    public SignPresenter(SignDataCalback listener) {
        mListener = listener;
    }

    public void query() {
        NetHandler.createService(BenefitService.class).queryServerTime()
                .subscribeOn(BackgroundExecutor.network())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        signImpl();
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        // The server sends seconds; multiplying by 1000L gives milliseconds, to
                        // compare with the device clock and the stored value.
                        long serverTimestamp = Integer.parseInt(baseResponse.timestamp) * 1000L;
                        mIsSameDay = BenefitUtil.isSameDay(serverTimestamp, System.currentTimeMillis());
                        long localLastSignSucTimestamp = PrefEssentialUtil.getKeyLong(KEY_LAST_SIGN_SUC_TIMESTAMP, 0L);
                        // Compared against the server's day rather than the device's, so the
                        // device clock does not decide whether to sign in again.
                        boolean checkSucSameDay = BenefitUtil.isSameDay(serverTimestamp, localLastSignSucTimestamp);
                        if (!checkSucSameDay) {
                            signImpl();
                        } else {
                            //照常处理
                            onResult(true);
                        }
                    }
                });
    }

    private void signImpl() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "signin_v2");
        ApiSevice.getInstance()
                .getBenefitLotteryReward(params, new ApiSevice.ObserverCallBack<BaseResponse<BenefitLotteryResult>>() {
                    @Override
                    public void onNext(BaseResponse<BenefitLotteryResult> baseResponse) {
                        if (baseResponse == null || baseResponse.resultCode != 2000
                                || baseResponse.result == null) {
                            signError();
                            return;
                        }
                        // A reply without a reward still reports success, but stores no timestamp
                        // and leaves the day count unchanged.
                        if (baseResponse.result.hasReward()) {
                            BenefitUtil.recordReward(baseResponse.result.list, "signin");
                            signSuc(Integer.parseInt(baseResponse.timestamp), baseResponse.result.list);
                        } else {
                            onResult(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        signError();
                    }
                });
    }

    private void signSuc(int serverTimestamp, List<BenefitRewardPrize> rewardList) {
        // Stored in milliseconds, so query and signError can compare it with millisecond clocks.
        PrefEssentialUtil.setKey(KEY_LAST_SIGN_SUC_TIMESTAMP, serverTimestamp * 1000L);
        int dayCount = PrefEssentialUtil.getKeyInt(KEY_SIGN_SUC_DAY_COUNT, 0);
        dayCount += 1;
        // A success at stored count 7 makes 8, which wraps to 1, so a rewarded success keeps the
        // stored count between 1 and 7.
        if (dayCount == 8) {
            //连续签到满7天数据仅保留1天
            dayCount = 1;
        }
        PrefEssentialUtil.setKey(KEY_SIGN_SUC_DAY_COUNT, dayCount);
        //照常处理
        onResult(true, rewardList);
    }

    /**
     * The listener gets onFailed and then also onResult, whose flag says whether the last stored
     * success is today by the device clock.
     */
    private void signError() {
        if (mListener != null) {
            mListener.onFailed("请求签到信息失败，请稍候重试");
        }
        long lastSignSucTimeStamp = PrefEssentialUtil.getKeyLong(KEY_LAST_SIGN_SUC_TIMESTAMP, 0L);
        //照常处理
        onResult(DateUtils.isToday(lastSignSucTimeStamp));
    }

    private void onResult(boolean signSuc) {
        onResult(signSuc, null);
    }

    private void onResult(boolean signSuc, List<BenefitRewardPrize> rewardList) {
        int dayCount = PrefEssentialUtil.getKeyInt(KEY_SIGN_SUC_DAY_COUNT, 0);
        // A count of 7 is cleared only when server and device days differ; for example, a stored 7
        // with mIsSameDay false is stored and reported as 0.
        if (!mIsSameDay && dayCount == 7) {
            dayCount = 0;
            PrefEssentialUtil.setKey(KEY_SIGN_SUC_DAY_COUNT, dayCount);
        }
        SignResult result = SignResult.generate(dayCount, signSuc);
        if (rewardList != null) {
            result.rewardList = rewardList;
        }
        if (mListener != null) {
            mListener.onResult(result);
        }
    }


}
