/*
 * Shows the sign-in streak row, a progress bar and a hint line, filled in from SignPresenter
 * results. A query runs when the view is created and again on each BenefitSignEvent posted to
 * RxBus; that subscription is cleared in onDestroyView. When a result carries reward prizes, it
 * records a sign_suc stat and shows a reward dialog. It then asks a hosting BenefitCenterActivity
 * to reload, or shows a toast for any other host.
 */
package com.daltedex.module_pixelpaint.benefit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.BenefitCenterActivity;
import com.daltedex.module_pixelpaint.benefit.SignPresenter;
import com.daltedex.module_pixelpaint.benefit.model.BenefitRewardPrize;
import com.daltedex.module_pixelpaint.benefit.model.BenefitSignEvent;
import com.daltedex.module_pixelpaint.benefit.model.SignResult;
import com.daltedex.module_pixelpaint.benefit.view.SignProgressBar;
import com.daltedex.module_pixelpaint.benefit.view.SigninRowView;
import com.daltedex.module_pixelpaint.util.RxBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 签到组件
 */
public class SigninFragment extends Fragment {
    private SigninRowView mRow1;
    private SignProgressBar mProgressBar1;
    private TextView mHintTv;
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private SignPresenter mPresenter;
    /**
     * Writes to mRow1, mProgressBar1 and mHintTv, so results must only arrive after onViewCreated
     * has looked them up.
     */
    private SignPresenter.SignDataCalback mSignDataListener = new SignPresenter.SignDataCalback() {
        @Override
        public void onResult(SignResult result) {
            mRow1.bind(result, 1);
            int count = 7;
            // The bar's maximum is count - 1 = 6, and finish is the number of days counted, capped
            // at 7, minus one. With signin = 3 and today signed, finish = min(7, 3) - 1 = 2; with
            // today not signed, it is min(7, 2) - 1 = 1.
            int finish = Math.min(count, result.isTodaySign ? result.signin : result.signin - 1) - 1;
            mProgressBar1.bind(count - 1, finish);
            List<BenefitRewardPrize> prizes = result.rewardList;
            // Without reward prizes the stat, dialog and reload are skipped, and only the row, bar
            // and hint update.
            if (prizes != null && prizes.size() > 0) {
                Map<String, Object> values = new HashMap<>();
                values.put("event", "sign_suc");
                values.put("day", result.signin);
                StatRecorder.record("path_benefit", values);

                String msg;
                // One prize uses its own generateSignRewardContent text. With two or more, the
                // first two prizes' titles and counts are formatted, and any further prizes are
                // left out of the message.
                if (prizes.size() == 1) {
                    msg = prizes.get(0).generateSignRewardContent();
                } else {
                    msg = String.format("今日获得%s碎片*%s，\n%s碎片*%s，\n明天签到可继续领取碎片哦～", prizes.get(0).title, prizes.get(0).count, prizes.get(1).title, prizes.get(1).count);
                }
                BenefitDialogFragment fragment = BenefitDialogFragment.newInstance(R.drawable.benefit_sign_reward_dialog_top_ic, "签到成功", msg);
                // commitAllowingStateLoss lets the dialog be added even when the result arrives
                // after the activity has saved its state.
                getChildFragmentManager().beginTransaction().add(fragment, "reward_dialog").commitAllowingStateLoss();
                if (getActivity() instanceof BenefitCenterActivity) {
                    ((BenefitCenterActivity) getActivity()).fetchData();
                } else {
                    ToastUtil.showMessage(getContext(), "成功领取，请退出当前页面再进来刷新下");
                }
            }
            mHintTv.setText("你已经签到" + result.signin + "天，别中断哟");
        }

        @Override
        public void onFailed(String msg) {
            ToastUtil.showMessageInCenter(getContext(), msg);
        }
    };

    public static SigninFragment newInstance() {
        return new SigninFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_benefit_signin, null);
        // A new presenter is made for each view and reports back to mSignDataListener.
        mPresenter = new SignPresenter(mSignDataListener);
        // Each view lifetime holds one bus subscription, and every sign event runs the presenter
        // query again.
        Subscription subscription = RxBus.getIns().toObservable(BenefitSignEvent.class)
                .subscribe(new Action1<BenefitSignEvent>() {
                    @Override
                    public void call(BenefitSignEvent event) {
                        fetchData();
                    }
                });
        mCompositeSubscription.add(subscription);
        return root;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRow1 = view.findViewById(R.id.signin_row_1);
        mProgressBar1 = view.findViewById(R.id.progress_bar_1);
        mHintTv = view.findViewById(R.id.hint);
        fetchData();
    }

    private void fetchData() {
        mPresenter.query();
    }

    /**
     * Drops this view's bus subscription; the composite stays usable for a view created later.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCompositeSubscription != null) {
            mCompositeSubscription.clear();
        }
    }

    public void refresh() {
    }
}
