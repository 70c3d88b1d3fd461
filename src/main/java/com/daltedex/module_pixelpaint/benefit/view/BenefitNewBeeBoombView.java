/*
 * Lays out six prize slots at fixed dp positions and fills them from the award list that init
 * fetches. When the server reports time left, the view shows itself, hangs the given Space below
 * it and puts each prize on a randomly chosen slot. Otherwise it hides itself and moves the Space
 * under the bottom line. A one-second interval counts the time down on the main thread and
 * collapses the view at zero. Slots are found by the view ids 0 to 5 set at creation.
 */
package com.daltedex.module_pixelpaint.benefit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.model.BenefitNewBeeBoomb;
import com.daltedex.module_pixelpaint.benefit.model.BenefitNewBeeBoombResult;
import com.daltedex.module_pixelpaint.framework.imageloader.ImageLoader;
import com.daltedex.module_pixelpaint.net.ApiSevice;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;
import com.daltedex.module_pixelpaint.util.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class BenefitNewBeeBoombView extends FrameLayout {
    public BenefitNewBeeBoombView(Context context) {
        super(context);
        render(context);
    }

    public BenefitNewBeeBoombView(Context context, AttributeSet attrs) {
        super(context, attrs);
        render(context);
    }

    public BenefitNewBeeBoombView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        render(context);
    }

    /**
     * Seconds left. bind sets it from remainingTime, and each countdown tick decrements it.
     */
    private long mCountDownInSec;
    private Subscription mSubscription;
    FrameLayout frameLayout;
    TextView tvTime;
    Space spaceDetail;

    private void render(Context context) {
        setClipChildren(false);
        inflate(context, R.layout.layout_benefit_newbee_boomb, this);
        ImageLoader.get().drawable(R.drawable.benifit_newbee_big_box)
                .scaleType(ImageView.ScaleType.FIT_XY).show(findViewById(R.id.background));
        // (left, top) offsets in dp for slots 0 to 5 in order. The loop below reads exactly six
        // entries.
        List<Pair<Integer, Integer>> list = new ArrayList<>();
        list.add(new Pair<>(5, 0));
        list.add(new Pair<>(72, 12));
        list.add(new Pair<>(142, 0));

        list.add(new Pair<>(10, 80));
        list.add(new Pair<>(122, 85));
        list.add(new Pair<>(199, 55));

        frameLayout = findViewById(R.id.viewContainer);
        tvTime = findViewById(R.id.tvTime);
        for (int i = 0; i < 6; i++) {
            BenefitNewBeeBoombItemView view = new BenefitNewBeeBoombItemView(getContext());
            // The loop index becomes the view id, which is how setClickable and bind later find
            // each slot.
            view.setId(i);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DensityUtil.dp2px(list.get(i).first.intValue());
            params.topMargin = DensityUtil.dp2px(list.get(i).second.intValue());
            frameLayout.addView(view, params);
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        findViewById(0).setClickable(clickable);
        findViewById(1).setClickable(clickable);
        findViewById(2).setClickable(clickable);
        findViewById(3).setClickable(clickable);
        findViewById(4).setClickable(clickable);
        findViewById(5).setClickable(clickable);
    }

    /**
     * Refetches with the Space stored by the last init, so init must have run first.
     */
    public void refresh() {
        init(spaceDetail);
    }

    /**
     * The Space's layout params are cast to ConstraintLayout.LayoutParams on every response, so it
     * must sit in a ConstraintLayout.
     */
    public void init(Space spaceDetail) {
        this.spaceDetail = spaceDetail;
        ApiSevice.getInstance()
                .availableAwardList("",new ApiSevice.ObserverCallBack<BaseResponse<BenefitNewBeeBoombResult>>() {

                    @Override
                    public void onNext(BaseResponse<BenefitNewBeeBoombResult> result) {
                        // Only a positive remainingTime shows the view, giving the Space 15 dp
                        // below this view. A missing result or zero time hides it and gives the
                        // Space 20 dp below bottom_line, the same as onError.
                        if (result != null && result.result != null && result.result.remainingTime > 0) {
                            setVisibility(VISIBLE);
                            ((ConstraintLayout.LayoutParams) spaceDetail.getLayoutParams()).height = DensityUtil.dp2px(15.0F);
                            ((ConstraintLayout.LayoutParams) spaceDetail.getLayoutParams()).topToBottom = R.id.benefitNewBeeBoombView;
                            bind(result.result);
                        } else {
                            setVisibility(GONE);
                            ((ConstraintLayout.LayoutParams) spaceDetail.getLayoutParams()).height = DensityUtil.dp2px(20.0F);
                            ((ConstraintLayout.LayoutParams) spaceDetail.getLayoutParams()).topToBottom = R.id.bottom_line;

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        setVisibility(GONE);
                        ((ConstraintLayout.LayoutParams) spaceDetail.getLayoutParams()).height = DensityUtil.dp2px(20.0F);
                        ((ConstraintLayout.LayoutParams) spaceDetail.getLayoutParams()).topToBottom = R.id.bottom_line;

                    }
                });
    }

    /**
     * init calls this only when remainingTime is above zero. An empty or missing list hides every
     * slot and returns before any countdown starts.
     */
    @SuppressLint("ResourceType")
    public void bind(BenefitNewBeeBoombResult benefitNewBeeBoombResult) {
        // The slots are created only in render, so they are hidden here, never removed.
        if (benefitNewBeeBoombResult == null || benefitNewBeeBoombResult.list == null || benefitNewBeeBoombResult.list.size() == 0) {
            for (int i = 0; i < 6; i++) findViewById(i).setVisibility(GONE);
            return;
        }
        // Restarts the countdown from the server value. bindCountdown first drops any running
        // interval.
        this.mCountDownInSec = benefitNewBeeBoombResult.remainingTime;
        bindCountdown();
        List<BenefitNewBeeBoomb> list = benefitNewBeeBoombResult.list;
        findViewById(0).setVisibility(GONE);
        findViewById(1).setVisibility(GONE);
        findViewById(2).setVisibility(GONE);
        findViewById(3).setVisibility(GONE);
        findViewById(4).setVisibility(GONE);
        findViewById(5).setVisibility(GONE);
        List<Integer> ids = new ArrayList<>();

        for (int i = 0; i < 6; i++) {
            ids.add(i);
        }
        // place the items on randomly chosen slots
        Collections.shuffle(ids);
        // Prize i goes to the i-th shuffled id. With two prizes and ids shuffled to [4, 1, 5, 0,
        // 2, 3], sub is [4, 1], so prize 0 lands in slot 4 and prize 1 in slot 1. More than six
        // prizes would make subList throw.
        int count = list.size();
        List<Integer> sub = ids.subList(0, count);

        for (int i = 0; i < count; i++) {
            BenefitNewBeeBoomb data = list.get(i);
            // A null entry is skipped, and its chosen slot stays hidden.
            if (data == null) {
                continue;
            }
            BenefitNewBeeBoombItemView view = findViewById(sub.get(i));
            view.bind(this, data);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        clearSubscription();

        super.onDetachedFromWindow();
    }


    /**
     * Can be called repeatedly: it unsubscribes only a live subscription and always clears the
     * field.
     */
    public void clearSubscription() {
        if (mSubscription != null) {
            if (!mSubscription.isUnsubscribed()) {
                mSubscription.unsubscribe();
            }
            mSubscription = null;
        }
    }

    private void bindCountdown() {
        clearSubscription();
        // Ticks on the BackgroundExecutor scheduler, once at once and then every second. Observing
        // on the main thread keeps the text and layout changes below on the UI thread.
        mSubscription = Observable.interval(0, 1, TimeUnit.SECONDS, BackgroundExecutor.intervalFg())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Long tick) {
                        // At zero it shows a toast, sets a preference flag, sets the height to 0
                        // and stops the interval, so this branch runs once.
                        if (mCountDownInSec <= 0) {
                            ToastUtil.showMessageInCenter(getContext(), "新人爆款任务已结束");
                            PrefUtil.setKey("key_benefit_ntl_over_toast_has_show", true);
                            getLayoutParams().height = 0;
                            clearSubscription();
                        } else {
                            // The value drops before it is shown, so the immediate first tick
                            // already shows one second less. For example, 3661 becomes 3660,
                            // giving hour 1, minute 1, second 0 and the text 01:01:00. Hours do
                            // not wrap at 24 and get a leading zero only below 10.
                            mCountDownInSec--;
                            long seconds = mCountDownInSec;
                            long hour = seconds / 3600;
                            String hourSt = String.format("%s%s", hour < 10 ? "0" : "", hour);
                            seconds %= 3600;
                            long minute = seconds / 60;
                            String minuteSt = String.format("%s%s", minute < 10 ? "0" : "", minute);
                            seconds %= 60;
                            String secondSt = String.format("%s%s", seconds < 10 ? "0" : "", seconds);
                            String text = String.format("%s:%s:%s", hourSt, minuteSt, secondSt);
                            tvTime.setText(text);
                        }
                    }
                });
    }
}
