/*
 * Requests a lottery prize from ApiSevice and reports the outcome through a caller-supplied
 * NetWorkInject, which handles loading, toasts and the final result. Two wrappers build the
 * request map, one from a BenefitNewBeeBoomb's prizeId and one from an ImageModel, and both pass
 * it to the general fetchBenefitPrize. On a reward, it records the prize and logs a stat when an
 * image is known. It then marks the image's benefit in the database on an io thread, and only
 * after that calls onNext(true).
 */
package com.daltedex.module_pixelpaint.gamecenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.daltedex.module_pixelpaint.benefit.BenefitUtil;
import com.daltedex.module_pixelpaint.benefit.model.BenefitLotteryResult;
import com.daltedex.module_pixelpaint.benefit.model.BenefitNewBeeBoomb;
import com.daltedex.module_pixelpaint.benefit.model.BenefitRewardPrize;
import com.daltedex.module_pixelpaint.data.DbImageModel;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;
import com.daltedex.module_pixelpaint.framework.thread.RxUtils;
import com.daltedex.module_pixelpaint.net.ApiSevice;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;

import java.util.HashMap;
import java.util.List;

import rx.Subscription;

public class GameNetWorker {


    /**
     * Sends the given type and reward.prizeId with no image, so the stat log and database marking
     * are skipped.
     */
    public static Subscription newBeeBoombBenefit(Context context, String type, BenefitNewBeeBoomb reward, NetWorkInject netWorkInject) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("type", type);
        data.put("prize_id", reward.prizeId);
        return fetchBenefitPrize(context, data, null, netWorkInject);
    }

    public static Subscription fetchBenefitPrize(Context context, ImageModel model, NetWorkInject netWorkInject) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("type", "fight_v5");
        // The fight value joins realId and level with an underscore; for example, realId 12 at
        // level 3 gives "12_3".
        data.put("fight", model.realId + "_" + model.level);
        return fetchBenefitPrize(context, data, model, netWorkInject);
    }


    public static Subscription fetchBenefitPrize(Context context, final HashMap<String, Object> data, final ImageModel model, final NetWorkInject netWorkInject) {
        // A null data returns before showLoading, so no loading is shown and no request is made.
        // netWorkInject must be non-null on every other path.
        if (data == null)   return null;
      netWorkInject.showLoading();
      return ApiSevice.getInstance().getBenefitLotteryReward(
            data,
            new ApiSevice.ObserverCallBack<BaseResponse<BenefitLotteryResult>>()
            {
                @Override
                public void onNext(BaseResponse<BenefitLotteryResult> result) {
                  // Loading is dismissed before the context check, so it is cleared even when
                  // context is null and nothing else is reported.
                  netWorkInject.dismissLoading();
                    if (context == null)
                        return;

                    // Success needs resultCode 2000 and a non-null result. Anything else shows the
                    // network toast and calls onNext(false, null).
                    if (result != null && result.resultCode == 2000 && result.result != null) {
                        if(result.result.hasReward())
                        {
                            if (model != null) {
                                // The recorded type is the one sent in the request, and the level
                                // is passed only when an image is known.
                                BenefitUtil.recordReward(result.result.list, (String) data.get("type"), model.level);
                            } else {
                                BenefitUtil.recordReward(result.result.list, (String) data.get("type"));
                            }

                            List<BenefitRewardPrize> list = result.result.list;
                            if (list != null && !list.isEmpty()) {
                                // Only the first prize is logged, and only when an image is
                                // attached.
                                BenefitRewardPrize prize = list.get(0);
                                if (prize != null && model != null) {
                                    StatRec.record("path_benefit", "reward_prize",
                                      new Pair<>("prize_title", prize.title),
                                      new Pair<>("source", (String) data.get("type")),
                                      new Pair<>("place_id", model.realId),
                                      new Pair<>("hard_level", model.level)
                                    );
                                }
                            }

                            // onNext(true) waits for the database write. Because RxUtils turns a
                            // failure into a null value, marked may be null and success is still
                            // reported.
                            RxUtils.io(
                                args -> {
                                    if (model != null) {
                                        DbImageModel.benefitReceived(model);
                                    }
                                    return true;
                                },
                                marked -> {
                                    netWorkInject.onNext(true, result);
                                }
                            );

                        }else if (!TextUtils.isEmpty(result.result.reason))
                        {
                          netWorkInject.showToast(result.result.reason);
                          if (result.result.status == 1) {
                            RxUtils.io(
                                    args -> {
                                        if (model != null) {
                                            DbImageModel.benefitReceived(model);
                                        }
                                        return true;
                                    },
                                marked -> netWorkInject.onNext(false, result)
                            );
                          } else {
                              netWorkInject.onNext(false, result);
                          }
                        } else
                        {
                            // With no reward and no reason, failure is reported without a toast.
                            netWorkInject.onNext(false, result);
                        }
                    } else
                    {
                      netWorkInject.showToast("网络异常，请稍候重试～");
                      netWorkInject.onNext(false, null);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Transport errors dismiss loading first. Then, when context is non-null, they
                    // show the same toast as a bad response and call onNext(false, null).
                    e.printStackTrace();
                    netWorkInject.dismissLoading();

                    if (context == null)
                        return;
                    netWorkInject.showToast("网络异常，请稍候重试～");
                    netWorkInject.onNext(false, null);
                }
            }
        );
    }


    /**
     * showLoading runs on the thread that calls fetchBenefitPrize, and the other methods are
     * called from the response handlers.
     */
    public interface NetWorkInject {
        void showLoading();
        void dismissLoading();

        void showToast(String text);
        void onNext(boolean success, BaseResponse<BenefitLotteryResult> result);
    }

}
