/*
 * Shows one city's images as prize rows and acts on each row's benefitStatus. Status 0 opens the
 * image's next level, status 1 plays a reward video and then claims the prize over the network,
 * and status 2 does nothing. The shared index field picks the city, and getData rebuilds the rows
 * from the database, skipping ahead past cities whose rows are all received. The tapped model is
 * kept in the RecyclerView tag so the ad callback, which only gets anchor ids, can find it later.
 * Network subscriptions are gathered in a CompositeSubscription that is released when the view is
 * destroyed.
 */
package com.daltedex.module_pixelpaint.benefit.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity.FancyActivity;
import com.daltedex.module_pixelpaint.benefit.BenefitCenterActivity;
import com.daltedex.module_pixelpaint.benefit.dialog.GetBenefitPrizeDialog;
import com.daltedex.module_pixelpaint.benefit.model.BenefitLotteryResult;
import com.daltedex.module_pixelpaint.benefit.util.ClickUtils;
import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.data.DbImageModel;
import com.daltedex.module_pixelpaint.datacenter.ModelManager;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.dialog.LoadingDialog;
import com.daltedex.module_pixelpaint.fragment.TicketFragment;
import com.daltedex.module_pixelpaint.framework.fragment.BasicFragment;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;
import com.daltedex.module_pixelpaint.framework.thread.RxUtils;
import com.daltedex.module_pixelpaint.gamecenter.GameNetWorker;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;
import com.daltedex.module_pixelpaint.puzzle.bean.GameLevel;
import com.daltedex.module_pixelpaint.util.NetworkUtil;
import com.daltedex.module_pixelpaint.util.ResUtils;
import com.daltedex.module_pixelpaint.util.StringUtils;
import com.daltedex.module_pixelpaint.view.recyclerview.LinearLayoutDivider;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BenefitNewBeeFragment extends BasicFragment implements View.OnClickListener {

    private static final String EXTRA_CITY_INDEX = "extra_city_index";

    private static final String EXTRA_COUNT_TIME = "extra_count_time";

    private Subscription mSubscription;

    private CompositeSubscription mCompositeSubscription;

    private LoadingDialog loadingDialog;
    /**
     * Mission position of the city being shown. It is set from the arguments, raised by the
     * refresh button and by the skip-ahead search, and reset to 0 once it reaches the city count.
     */
    int index = 0;

    /**
     * Set once index has wrapped during a search and cleared when the next search starts. It
     * stops the skip-ahead search from cycling through the cities forever.
     */
    boolean loop2First = false;

    /**
     * Created in initAd before any row can be tapped; its close and fail callbacks both lead to
     * adFinish.
     */
    RewardVideoAdHelper getPiecesAdHelper;

    /**
     * Builds the fragment with the starting city index stored in its arguments, which getExtras
     * reads back.
     */
    public static BenefitNewBeeFragment newInstance(int cityIndex) {
        BenefitNewBeeFragment fragment = new BenefitNewBeeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CITY_INDEX, cityIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean getExtras(Bundle bundle) {
        if (bundle == null) {
            return super.getExtras(null);
        }

        if (bundle.containsKey(EXTRA_CITY_INDEX)) {
            index = bundle.getInt(EXTRA_CITY_INDEX);
        }

        return super.getExtras(bundle);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_benefit_single_time_limit;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mCompositeSubscription = new CompositeSubscription();
        RecyclerView recyclerView = getView(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
        LinearLayoutDivider linearLayoutDivider = new LinearLayoutDivider(getContext(), linearLayoutManager.getOrientation());
        linearLayoutDivider.setDrawable(ResUtils.getDrawable(R.drawable.benefit_item_divider));
        recyclerView.addItemDecoration(linearLayoutDivider);
        BenefitNewBeePrizeAdapter adapter = new BenefitNewBeePrizeAdapter();
        recyclerView.setAdapter(adapter);

        // Only taps on the row's btn child reach the switch, and a tap whose position is past the
        // data or whose model is null is ignored.
        adapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
            if (view.getId() == R.id.btn) {
                List<ImageModel> data = baseQuickAdapter.getData();
                if (data == null || data.isEmpty() || position >= data.size()) {
                    return;
                }

                ImageModel model = data.get(position);
                if (model == null) {
                    return;
                }

                // Stored for every status, but only read back in adFinish after a status-1 video.
                recyclerView.setTag(R.id.tvTag, model);

                switch (model.benefitStatus) {
                    case 1: {
                        List<String> anchorIds = new ArrayList<>();
                        anchorIds.add("benefit_new_bee");
                        // The anchor id is passed back to the ad callback, and adFinish acts only
                        // when the first entry matches this string.
                        getPiecesAdHelper.startRewardAD(view, anchorIds);

                    }
                    break;
                    case 0: {
                        playFirstLevel(model);
                        StatRec.record("path_benefit", "new_time_go_fight_btn_click");
                    }
                    break;
                    case 2: {

                    }
                    break;
                }
            }
        });

                // The helper must exist before the first row tap reaches startRewardAD.
                initAd();
                getData();

        getView(R.id.ibRefresh).setOnClickListener(view -> {
            // Moves to the next city; the list builder wraps index to 0 once it passes the last
            // city.
            index = index +1;
            getData();

            StatRec.record("path_benefit", "benefit_new_bee_refresh");
        });
    }

    /**
     * Claims the prize for one model through GameNetWorker, which drives the callbacks below. On
     * success, the prize dialog shows the returned list when one is present. The host
     * BenefitCenterActivity then refetches; any other host instead shows a toast asking the user
     * to reopen the page.
     */
    private void getBenefitPrize(ImageModel imageModel) {
        if (imageModel == null) {
            return;
        }

        Subscription sub = GameNetWorker.fetchBenefitPrize(getContext(), imageModel, new GameNetWorker.NetWorkInject() {
            @Override
            public void onNext(boolean isSuc, BaseResponse<BenefitLotteryResult> baseResponse) {

                // Runs on every response, success or not, so the rows are rebuilt from the
                // database either way.
                getData();

                if (isSuc) {
                    if (baseResponse != null && baseResponse.result != null) {

                        GetBenefitPrizeDialog.show(getFragmentManager(), baseResponse.result.list);
                    }

                    Context context = getContext();
                    if (context instanceof BenefitCenterActivity) {
                        ((BenefitCenterActivity) context).fetchData();
                    } else {
                        showError("成功领取，请退出当前页面再进来刷新下");
                    }
                }
            }

            @Override
            public void showToast(String s) {
                showError(s);
            }

            @Override
            public void showLoading() {
                // A new dialog is made for each request, and the field keeps only the latest,
                // which dismissLoading closes.
                loadingDialog = new LoadingDialog(getContext(), -1);
                loadingDialog.setDialogTouchUnCancelable();
                loadingDialog.show();
            }

            @Override
            public void dismissLoading() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });

        // Tracked only while the composite exists; once clearSubscription has nulled it, the
        // request is not added.
        if (sub != null && mCompositeSubscription != null) {
            mCompositeSubscription.add(sub);
        }
    }

    /**
     * Empty or null messages are dropped, so callbacks can pass on whatever text they receive.
     */
    private void showError(String errMsg) {
        if (StringUtils.isEmptyOrNullStr(errMsg)){
            return;
        }
        ToastUtil.showMessageInCenter(getContext(),errMsg);
    }

    /**
     * Picks the level to open. When nextLevelIndex falls inside the level list and that entry is
     * non-null, the model takes that entry's level; otherwise it keeps its current level. For
     * example, index 2 in a list of 5 copies levels[2].level.
     */
    private int getPlayLevel(ImageModel imageModel) {
        int index = imageModel.nextLevelIndex();
        List<GameLevel> levels = imageModel.getAllGameLevel();
        if (index >= 0 && levels != null && index < levels.size()) {
            GameLevel gameLevel = levels.get(index);
            if (gameLevel != null) {
                imageModel.level = gameLevel.level;
            }
        }

        return imageModel.level;
    }

    /**
     * Opens the image directly at its level when its parent city is unlocked; otherwise shows the
     * ticket dialog for that city.
     */
    private void playFirstLevel(ImageModel imageModel) {
        if (imageModel == null) {
            return;
        }

        imageModel.level = getPlayLevel(imageModel);

        if (ModelManager.getInstance().getCityByName(imageModel.parentCityName).isCityUnlock()) {
            Intent intent = new Intent(getContext(), FancyActivity.class);
            intent.putExtra("imageBean", imageModel);
            intent.putExtra("mission", true);
            intent.putExtra("direct_level", true);
            startActivity(intent);
        } else {
            showTicketDialog(imageModel.parentCityName);
        }
    }

    public void refresh() {
        getData();
    }


    private void finish() {
        Activity act = getActivity();
        if (act != null && !act.isFinishing() && !act.isDestroyed()) {
            act.finish();
        }
    }


    private void showTicketDialog(String name) {
        TicketFragment ticketFragment = TicketFragment.newInstance(name);
        ticketFragment.show(getFragmentManager(), "ticket");
        // Closing the ticket dialog ends the hosting activity through finish, which skips an
        // activity that is already finishing or destroyed.
        ticketFragment.setTicketClose(this::finish);
    }

    @Override
    public void onDestroyView() {
        clearSubscription();
        super.onDestroyView();
    }

    /**
     * Releases pending requests and nulls the composite, so only the next initWidget recreates it.
     */
    public void clearSubscription() {
        if (mSubscription != null) {
            if (!mSubscription.isUnsubscribed()) {
                mSubscription.unsubscribe();
            }
            mSubscription = null;
        }

        if (mCompositeSubscription != null) {
            mCompositeSubscription.clear();
            mCompositeSubscription = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.bottom_btn) {
            StatRecorder.recordEvent("path_benefit", "new_time_go_fight_btn_click");

            if (NetworkUtil.isConnected(getContext())) {
                return;
            }
            ToastUtil.showMessageInCenter(getContext(), "网络异常，请稍候重试～");
        }
    }

    /**
     * Hands the list builder and the adapter update to RxUtils.io. Its second callback replaces
     * the adapter's rows with whatever list the builder returned, null included.
     */
    private void getData() {

        RxUtils.io(ignored -> {
            return getNewBeePrizeImageModelList();
        },
                models -> {
            ((BenefitNewBeePrizeAdapter) ((RecyclerView) getView(R.id.recyclerView)).getAdapter()).setNewData(models);
        });
    }

    @Nullable
    List<ImageModel> getNewBeePrizeImageModelList() {
        loop2First = false;
        return getNewBeePrizeImageModelList(false);
    }

    @Nullable
    List<ImageModel> getNewBeePrizeImageModelList(boolean isLoop2First) {

        if (index >= ModelManager.getInstance().getAllCityCount()) {
                index = 0;
                loop2First = true;
        }

        String cityName = ModelManager.getInstance().getCityByMissionPosition(index);

        if (cityName == null) {
            return null;
        }

        List<ImageModel> imageModels = DbImageModel.findAllByCityNameSync(cityName);
        if (imageModels == null || imageModels.isEmpty()){
            return null;
        }

        int nSize = imageModels.size();
        List<ImageModel> outImageModelList = new ArrayList<>();
        int receivedCount = 0;
        for (int i = 0; i < nSize; i++) {
            ImageModel imageModel = imageModels.get(i);
            if (imageModel == null) {
                continue;
            }

            if (imageModel.existBenefitPiece()) {
                if (imageModel.isBenefitReceived()) {
                    receivedCount +=1;
                }
            }
            outImageModelList.add(imageModel);
        }

        if (loop2First && isLoop2First ){
            return outImageModelList;
        }
        // Example: 4 rows with received pieces give receivedCount 4, and 4 <= 4 skips to the next
        // city; with 3 received the list stays.
        if (outImageModelList.size() <= receivedCount){
            index = index +1;
            return getNewBeePrizeImageModelList(true);
        }

        return outImageModelList;
    }

    /**
     * Both outcomes, video closed or failed, go through adFinish, so the prize claim is attempted
     * in either case.
     */
    private void initAd(){
        getPiecesAdHelper = new RewardVideoAdHelper(getContext(), Constants.TU_COMPLETE_PUZZLE_BENEFIT);
        getPiecesAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View anchor, List<String> anchorIds) {
                adFinish(anchorIds);
            }

            @Override
            public void onVideoFailed(View anchor, List<String> anchorIds) {
                adFinish(anchorIds);
            }
        });
    }

    /**
     * Ignores videos started from other anchors, then claims the prize for the model the last row
     * tap stored in the RecyclerView tag. A tag that is missing or not an ImageModel does nothing.
     */
    private void adFinish(List<String> anchorIds){
        if (anchorIds == null || anchorIds.isEmpty()){
            return;
        }
        if (!"benefit_new_bee".equals(anchorIds.get(0))){
            return;
        }
        // 获取 存储于 recyclerView tag 的实体类对象
        View recyclerView = getView(R.id.recyclerView);
        Object tag = recyclerView.getTag(R.id.tvTag);
        if (tag instanceof ImageModel) {
            ImageModel model = (ImageModel) tag;
            getBenefitPrize(model);
        }
    }
}
