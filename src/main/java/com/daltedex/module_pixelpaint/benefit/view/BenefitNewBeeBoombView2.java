/*
 * Shows a box of up to six award slots, fetched from the server, with a countdown label.
 * Construction inflates the layout and places six BenefitNewBeeBoombItemView2 children at fixed dp
 * offsets, giving them ids 0 to 5. init requests the award list; its callback shows or hides this
 * view and re-anchors the Space passed in, then hands the result to bind. bind puts items into
 * shuffled slots and starts a one-second ticker that counts mCountDownInSec down on the main
 * thread. refresh reuses the Space from the last init, so init has to run first.
 */
package com.daltedex.module_pixelpaint.benefit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.dialer.commercial.adbase.util.SPUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.model.BenefitNewBeeBoomb;
import com.daltedex.module_pixelpaint.benefit.model.BenefitNewBeeBoombResult;
import com.daltedex.module_pixelpaint.framework.imageloader.ImageLoader;
import com.daltedex.module_pixelpaint.net.ApiSevice;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;
import com.daltedex.module_pixelpaint.util.DensityUtil;
import com.daltedex.module_pixelpaint.util.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class BenefitNewBeeBoombView2 extends FrameLayout {

    /**
     * Handle of the running countdown ticker; it is null when no ticker runs, and
     * clearSubscription both cancels it and resets it to null.
     */
    private Subscription mSubscription;
    /**
     * Seconds left in the countdown, set from remainingTime in bind and lowered by one on each
     * main-thread tick.
     */
    private long mCountDownInSec;
    /**
     * Space below this view, stored by init so refresh can re-run the request; its height and top
     * constraint follow this view's visibility.
     */
    Space spaceDetail;

    FrameLayout frameLayout;
    TextView tvTime;

    public BenefitNewBeeBoombView2(Context context) {
        super(context);
        render(context);
    }

    public BenefitNewBeeBoombView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        render(context);
    }

    public BenefitNewBeeBoombView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        render(context);

    }

    /**
     * Shared by all three constructors: inflates the layout, loads the default background, and
     * creates the six slot views.
     */
    private void render(Context context) {
        // Lets children draw outside this view's bounds.
        setClipChildren(false);

        inflate(context, R.layout.layout_benefit_newbee_boomb2, this);

        ImageLoader.get().drawable(R.drawable.benifit_newbee_big_box2_1)
                .scaleType(ImageView.ScaleType.FIT_XY)
                .show(findViewById(R.id.background));


        // Offsets in dp as (left, top) pairs, indexed by slot id: the first three give tops of 0,
        // 12 and 0 dp, the last three 80, 85 and 55 dp, so slot 1, for example, sits 72dp from the
        // left and 12dp from the top.
        List<Pair<Integer, Integer>> listSizeInfo = new ArrayList<>();
        listSizeInfo.add(new Pair<>(5, 0));
        listSizeInfo.add(new Pair<>(62 + 10, 12));
        listSizeInfo.add(new Pair<>(130 + 12, 0));

        listSizeInfo.add(new Pair<>(10, 70 + 10));
        listSizeInfo.add(new Pair<>(112 + 10, 75 + 10));
        listSizeInfo.add(new Pair<>(189 + 10, 45 + 10));
        frameLayout = findViewById(R.id.viewContainer);

        tvTime = findViewById(R.id.tvTime);

        for (int i = 0; i < 6; i++) {
            BenefitNewBeeBoombItemView2 child = new BenefitNewBeeBoombItemView2(getContext());
            // The id equals the loop index 0 to 5; setClickable and bind find slots only through
            // findViewById with these ids.
            child.setId(i);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.leftMargin = DensityUtil.dp2px(listSizeInfo.get(i).first);
            params.topMargin = DensityUtil.dp2px(listSizeInfo.get(i).second);

            frameLayout.addView(child, params);
        }
    }

    /**
     * Passes the clickable flag on to every one of the six slots as well as this view.
     */
    @Override
    @SuppressLint("ResourceType")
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
     * Repeats the request with the Space from the last init; before any init that Space is null.
     */
    public void refresh() {
        init(spaceDetail);
    }

    /**
     * Starts an asynchronous "v2" award-list request; nothing is shown or changed until a callback
     * runs.
     */
    public void init(Space space) {
        this.spaceDetail = space;
        ApiSevice.getInstance().availableAwardList("v2", new
                ApiSevice.ObserverCallBack<BaseResponse<BenefitNewBeeBoombResult>>() {
                    @Override
                    public void onNext(BaseResponse<BenefitNewBeeBoombResult> result) {

                        // A missing result, no time left, or isRewardRealNone hides the view; the
                        // Space then gets 20dp and sits below bottom_line instead of below this
                        // view.
                        if (result == null || result.result == null||result.result.remainingTime<=0|| result.result.isRewardRealNone) {
                            setVisibility(GONE);
                            ((ConstraintLayout.LayoutParams) space.getLayoutParams()).height = DensityUtil.dp2px(20);
                            ((ConstraintLayout.LayoutParams) space.getLayoutParams()).topToBottom = R.id.bottom_line;
                            return;
                        }

                        // Visible case: the Space shrinks to 15dp and hangs below this view.
                        setVisibility(VISIBLE);
                        ((ConstraintLayout.LayoutParams) space.getLayoutParams()).height = DensityUtil.dp2px(15);
                        ((ConstraintLayout.LayoutParams) space.getLayoutParams()).topToBottom = R.id.benefitNewBeeBoombView;

                        if (result.result.leftAwardTimes<=0){
                            // no awards left: keep showing the last cached task
                            Gson gson = new Gson();
                            // The first response with no awards left is cached as JSON. Later ones
                            // are swapped for that cached copy, keeping their own remaining time.
                            if (StringUtils.isEmptyOrNullStr(SPUtil.getString(getContext(),"lastNewBeeTask"))){
                                SPUtil.putString(getContext(),"lastNewBeeTask",gson.toJson(result.result));
                            }else{
                                try {
                                    long remainingTime = result.result.remainingTime;
                                    // Only the cached tasks are reused; the fresh remainingTime is
                                    // put back so the countdown stays current.
                                    result.result = gson.fromJson(SPUtil.getString(getContext(),"lastNewBeeTask"),BenefitNewBeeBoombResult.class);
                                    result.result.remainingTime = remainingTime;
                                }catch (Exception e){
                                    // If reading the cache fails, it is emptied, so the next
                                    // response with no awards left stores a new copy.
                                    SPUtil.putString(getContext(),"lastNewBeeTask","");
                                }

                            }

                        }else{
                            // While awards remain, any cached task is dropped.
                            SPUtil.putString(getContext(),"lastNewBeeTask","");
                        }

                        // Runs for both fresh and cached results, so the countdown restarts on
                        // every successful response.
                        bind(result.result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failure is treated like an empty result: hidden, with a 20dp Space under
                        // bottom_line.
                        e.printStackTrace();
                        setVisibility(GONE);
                        ((ConstraintLayout.LayoutParams) space.getLayoutParams()).height = DensityUtil.dp2px(20);
                        ((ConstraintLayout.LayoutParams) space.getLayoutParams()).topToBottom = R.id.bottom_line;

                    }
                });
    }

    /**
     * A null entity or isRewardRealNone hides the slots. An empty list also hides them but still
     * starts the countdown.
     */
    @SuppressLint("ResourceType")
    public void bind(BenefitNewBeeBoombResult entity) {
        if(entity==null||entity.isRewardRealNone){
            for (int i = 0; i < 6; i++) findViewById(i).setVisibility(GONE);
            return;
        }

        if (entity.list == null || entity.list.size()==0){
            for (int i = 0; i < 6; i++) findViewById(i).setVisibility(GONE);

            this.mCountDownInSec = entity.remainingTime;
            bindCountdown();
            return;
        }

        // Restarts the ticker from the server's remainingTime; bindCountdown cancels any earlier
        // one.
        this.mCountDownInSec = entity.remainingTime;
        bindCountdown();

        List<BenefitNewBeeBoomb> list = entity.list;
        // All six slots are reset to hidden before items are put in.
        findViewById(0).setVisibility(GONE);
        findViewById(1).setVisibility(GONE);
        findViewById(2).setVisibility(GONE);
        findViewById(3).setVisibility(GONE);
        findViewById(4).setVisibility(GONE);
        findViewById(5).setVisibility(GONE);

        List<Integer> slotIds = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            slotIds.add(i);
        }

        // Random slot order, so items land in different places on each bind; for example, order
        // [3,0,5,1,4,2] with two items puts item 0 in slot 3 and item 1 in slot 0.
        Collections.shuffle(slotIds);

        int size = list.size();
        // Needs at most six items; a longer list makes subList throw IndexOutOfBoundsException.
        List<Integer> usedSlotIds = slotIds.subList(0, size);

        for (int j = 0; j < size; j++) {
            BenefitNewBeeBoomb item = list.get(j);
            // A null item skips its slot, so that slot stays hidden.
            if (item != null) {
                ((BenefitNewBeeBoombItemView2) findViewById(usedSlotIds.get(j))).bind(this, item);
                ((BenefitNewBeeBoombItemView2) findViewById(usedSlotIds.get(j))).setCanGetPieces(this, entity.leftAwardTimes > 0);
            }
        }

        // The background image depends on whether any awards remain.
        ImageLoader.get().drawable(entity.leftAwardTimes > 0 ? R.drawable.benifit_newbee_big_box2_1 : R.drawable.benifit_newbee_big_box2)
                .scaleType(ImageView.ScaleType.FIT_XY)
                .show(findViewById(R.id.background));

    }



    /**
     * Stops the ticker before detaching so it no longer writes to tvTime or the layout params.
     */
    @Override
    protected void onDetachedFromWindow() {
        clearSubscription();
        super.onDetachedFromWindow();
    }

    /**
     * Can be called repeatedly; the second call finds a null handle and does nothing.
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
        // Cancel any running countdown so only one ticker changes mCountDownInSec.
        clearSubscription();
        // The first tick comes at once, then one every second on the BackgroundExecutor scheduler,
        // with delivery moved to the main thread.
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

                        // When time runs out: shows a toast that the task has ended, sets a
                        // preference flag, collapses this view's height to 0 and stops the ticker.
                        if (mCountDownInSec <= 0) {
                            ToastUtil.showMessageInCenter(getContext(), "新人爆款任务已结束");
                            PrefUtil.setKey("key_benefit_ntl_over_toast_has_show", true);

                            getLayoutParams().height = 0;
                            clearSubscription();
                            return;
                        }

                        // The value is lowered before it is shown, so the first immediate tick
                        // already shows remainingTime minus one.
                        mCountDownInSec -= 1;

                        // Whole days by integer division; for example, 200000 s becomes 199999
                        // after the decrement, and 199999/60/60/24 = 2, so the label shows 2 days.
                        String time = String.format("剩余%s天", mCountDownInSec / 60 / 60 / 24);
                        tvTime.setText(time);
                    }
                });
    }


}
