/*
 * Handles the prize-list reply for BenefitCenterActivity2. A reply passes only with result code
 * 2000 and a non-null result and list. A passing reply sets the time-limit clock from the server
 * timestamp, fills the activity's info page and then queues the intro check. Any other reply shows
 * a toast and the error page. A request error shows the error page, unless MOCK builds sample data
 * and goes down the success path.
 */
package com.daltedex.module_pixelpaint.benefit;

import com.daltedex.module_pixelpaint.benefit.model.BenefitPrizeListWrapper;
import com.daltedex.module_pixelpaint.benefit.newtimelimit.NewTimeLimitManager;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;

import rx.Subscriber;

class BenefitCenterActivity2$1 extends Subscriber<BaseResponse<BenefitPrizeListWrapper>> {
    /**
     * Every UI call goes through this reference, so the activity stays reachable until the
     * subscription is unsubscribed.
     */
    final BenefitCenterActivity2 activity;

    BenefitCenterActivity2$1(BenefitCenterActivity2 activity) {
        super();
        this.activity = activity;
    }


    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Mock path: the timestamp is the current time in whole seconds, e.g. 1,234,567,890 ms
        // becomes "1234567", which fits Integer.parseInt.
        if (BenefitConstant.MOCK) {
            BaseResponse<BenefitPrizeListWrapper> response =
                    new BaseResponse<>();
            response.result = BenefitPrizeListWrapper.mock();
            response.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            NewTimeLimitManager.getInst().updateCurrentTime(Integer.parseInt(response.timestamp));
            this.activity.changeToInfoPage(response.result.list, response.result.levelRewardList);
            return;
        }

        this.activity.changeToErrorPage();
    }

    @Override
    public void onNext(BaseResponse<BenefitPrizeListWrapper> baseResponse) {
        // Every condition must hold before the reply is used; a non-null reply with another code
        // still ends on the error page.
        if (baseResponse != null && baseResponse.resultCode == 2000 && baseResponse.result != null && baseResponse.result.list != null) {
            if (BenefitConstant.MOCK) {
                baseResponse.result = BenefitPrizeListWrapper.mock();
            }
            // The timestamp must be a decimal integer string, or parseInt throws.
            NewTimeLimitManager.getInst().updateCurrentTime(Integer.parseInt(baseResponse.timestamp));
            this.activity.changeToInfoPage(baseResponse.result.list, baseResponse.result.levelRewardList);
            // Posted so the intro check runs on a later main-loop pass, after changeToInfoPage has
            // queued its fragment work.
            this.activity.mHandler.post(() -> activity.showIntroIfNeed());
        } else {
            if (baseResponse != null) {
                // The toast carries the server's result code, e.g. a reply with code 5000 shows
                // that number.
                this.activity.bindError(String.format("服务器错误，请稍候重试，错误码:%s", baseResponse.resultCode));
            } else {
                this.activity.bindError("请求返回为空，请稍候重试");
            }
            this.activity.changeToErrorPage();
        }
    }
}
