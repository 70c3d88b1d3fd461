/*
 * Fragment for the benefit centre's city list. refresh builds the rows through RxUtils.io: each
 * city in route order, starting from the requested one, counts its received pieces. A row button
 * goes to collectPieces. A locked city opens the ticket dialog. Otherwise a lookup finds the
 * picture to act on: an unclaimed finished piece starts a reward video, and any other pending
 * piece opens the picture. The click and the video callback share mClaimImage. Closing or failing
 * the video runs claimPiece, which claims through GameNetWorker, then refreshes the rows, shows
 * the prizes and reloads the host activity.
 */
package com.daltedex.module_pixelpaint.benefit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daltedex.dialer.base.ui.ToastUtil;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity.FancyActivity;
import com.daltedex.module_pixelpaint.benefit.BenefitCenterActivity2;
import com.daltedex.module_pixelpaint.benefit.dialog.GetBenefitPrizeDialog;
import com.daltedex.module_pixelpaint.benefit.model.BenefitLotteryResult;
import com.daltedex.module_pixelpaint.benefit.model.BenefitCityModel;
import com.daltedex.module_pixelpaint.benefit.util.ClickUtils;
import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.data.DbImageModel;
import com.daltedex.module_pixelpaint.datacenter.ModelManager;
import com.daltedex.module_pixelpaint.datacenter.model.CityModel;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.dialog.LoadingDialog;
import com.daltedex.module_pixelpaint.fragment.TicketFragment;
import com.daltedex.module_pixelpaint.framework.fragment.BasicFragment;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;
import com.daltedex.module_pixelpaint.framework.thread.RxUtils;
import com.daltedex.module_pixelpaint.gamecenter.GameNetWorker;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Benefit pieces by city: one row per city, starting with the city the centre was opened for.
 * A row's button claims a finished picture's piece (after a reward video, as the single-city
 * list does), else opens the city's first picture whose piece is not received yet, or the ticket
 * dialog while the city is locked.
 */
public class BenefitNewBeeCityFragment extends BasicFragment {

    /**
     * Written by newInstance and read back in getExtras.
     */
    private static final String EXTRA_CITY_INDEX = "extra_city_index";

    /**
     * Position in ModelManager's city list of the first row.
     */
    private int mCityIndex = 0;

    private BenefitNewBeePrizeCityAdapter mAdapter;

    /**
     * Created in initWidget and released in onDestroyView, so it exists only while the view does.
     */
    private RewardVideoAdHelper mGetPiecesAdHelper;

    /**
     * The finished picture whose piece the playing video claims.
     */
    private ImageModel mClaimImage;

    /**
     * Replaced on each claim. dismissLoading closes the most recent one.
     */
    private LoadingDialog mLoadingDialog;

    public static BenefitNewBeeCityFragment newInstance(int cityIndex) {
        BenefitNewBeeCityFragment fragment = new BenefitNewBeeCityFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CITY_INDEX, cityIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A missing key leaves index 0. An out-of-range index is corrected later, in loadCityModels.
     */
    @Override
    protected boolean getExtras(Bundle bundle) {
        if (bundle != null) {
            mCityIndex = bundle.getInt(EXTRA_CITY_INDEX, 0);
        }
        return super.getExtras(bundle);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_benefit_new_bee_city;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        RecyclerView recyclerView = getView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        mAdapter = new BenefitNewBeePrizeCityAdapter();
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Only the row's button acts, and ClickUtils drops repeated fast taps.
            if (view.getId() != R.id.btn || ClickUtils.isFastClick()) {
                return;
            }
            List<BenefitCityModel> data = mAdapter.getData();
            // The position is checked against the current data, because refresh may replace the
            // list between layout and tap.
            if (data != null && position < data.size()) {
                collectPieces(view, data.get(position).cityName);
            }
        });
        mGetPiecesAdHelper = new RewardVideoAdHelper(getContext(), Constants.TU_COMPLETE_PUZZLE_BENEFIT);
        mGetPiecesAdHelper.setCallback(new IVideoRewardCallback() {
            // Closing and failing both lead to the claim, so the piece is granted even when the
            // video cannot play.
            @Override
            public void onVideoClosed(View anchor, List<String> anchorIds) {
                claimPiece();
            }

            @Override
            public void onVideoFailed(View anchor, List<String> anchorIds) {
                claimPiece();
            }
        });
        refresh();
    }

    @Override
    public void onDestroyView() {
        if (mGetPiecesAdHelper != null) {
            mGetPiecesAdHelper.onDestroy();
            mGetPiecesAdHelper = null;
        }
        super.onDestroyView();
    }

    /**
     * Calls from the ticket dialog's close and after a claim reload the rows. mAdapter is set only
     * in initWidget, so an earlier call updates nothing.
     */
    public void refresh() {
        RxUtils.io(ignored -> loadCityModels(), models -> {
            if (mAdapter != null) {
                mAdapter.setNewData(models);
            }
        });
    }

    /**
     * All cities in route order, rotated so that the city at mCityIndex comes first.
     */
    private List<BenefitCityModel> loadCityModels() {
        // With no cities an empty list comes back, and the adapter shows no rows.
        List<BenefitCityModel> models = new ArrayList<>();
        List<CityModel> cities = ModelManager.getInstance().getCurrentAllCities();
        if (cities == null || cities.isEmpty()) {
            return models;
        }
        int size = cities.size();
        // An index outside the list falls back to the first city. For example, with 5 cities and
        // mCityIndex 3, the order is 3, 4, 0, 1, 2.
        int start = (mCityIndex >= 0 && mCityIndex < size) ? mCityIndex : 0;
        for (int i = 0; i < size; i++) {
            CityModel city = cities.get((start + i) % size);
            BenefitCityModel model = new BenefitCityModel();
            model.cityName = city.cityName;
            // A null icon URL is stored as an empty string.
            model.cityIconUrl = city.cityIconUrl == null ? "" : city.cityIconUrl;
            for (ImageModel image : DbImageModel.findAllByCityNameSync(city.cityName)) {
                // Only pictures that carry a piece and have it received add to the count.
                if (image != null && image.existBenefitPiece() && image.isBenefitReceived()) {
                    model.benefitReceived++;
                }
            }
            models.add(model);
        }
        return models;
    }

    private void collectPieces(View button, String cityName) {
        // Recorded on every tap, including taps on unknown or locked cities.
        StatRec.record("path_benefit", "benefit_city_pieces_click");
        CityModel city = ModelManager.getInstance().getCityByName(cityName);
        if (city == null) {
            return;
        }
        // A locked city opens the ticket dialog, and closing it refreshes the rows to pick up an
        // unlock.
        if (!city.isCityUnlock()) {
            TicketFragment ticketFragment = TicketFragment.newInstance(cityName);
            ticketFragment.show(getFragmentManager(), "ticket");
            ticketFragment.setTicketClose(this::refresh);
            return;
        }
        // The database lookup runs through RxUtils.io. A null image means the city has nothing
        // pending, and a missing context means the fragment is detached; both do nothing.
        RxUtils.io(ignored -> firstPendingPiece(cityName), image -> {
            if (image == null || getContext() == null) {
                return;
            }
            // Remembers the picture for claimPiece, which the video callback runs after the ad
            // ends.
            if (image.isBenefitGot()) {
                mClaimImage = image;
                List<String> anchorIds = new ArrayList<>();
                anchorIds.add("benefit_new_bee");
                mGetPiecesAdHelper.startRewardAD(button, anchorIds);
                return;
            }
            // A pending piece that is not yet finished opens its picture in mission mode.
            Intent intent = new Intent(getContext(), FancyActivity.class);
            intent.putExtra(FancyActivity.PARAM_DATA, image);
            intent.putExtra(FancyActivity.PARAM_MISSION, true);
            startActivity(intent);
        });
    }

    /**
     * The first finished picture whose piece is not claimed yet, else the first picture whose
     * piece is not received.
     */
    private ImageModel firstPendingPiece(String cityName) {
        // A finished, unclaimed piece anywhere in the city wins over earlier unreceived ones. For
        // example, if A has a piece that is not received and B has a piece that is got, the result
        // is B; with no B, it is A.
        ImageModel pending = null;
        for (ImageModel image : DbImageModel.findAllByCityNameSync(cityName)) {
            if (image != null && image.existBenefitPiece() && image.isBenefitGot()) {
                return image;
            }
            if (pending == null && image != null && image.existBenefitPiece() && !image.isBenefitReceived()) {
                pending = image;
            }
        }
        return pending;
    }

    private void claimPiece() {
        // The field is cleared before the claim, so a second video callback finds null and cannot
        // claim twice.
        ImageModel image = mClaimImage;
        mClaimImage = null;
        if (image == null || getContext() == null) {
            return;
        }
        GameNetWorker.fetchBenefitPrize(getContext(), image, new GameNetWorker.NetWorkInject() {
            @Override
            public void showLoading() {
                // Touches outside cannot dismiss it; only dismissLoading closes it.
                mLoadingDialog = new LoadingDialog(getContext(), -1);
                mLoadingDialog.setDialogTouchUnCancelable();
                mLoadingDialog.show();
            }

            @Override
            public void dismissLoading() {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
            }

            @Override
            public void showToast(String text) {
                ToastUtil.showMessageInCenter(getContext(), text);
            }

            @Override
            public void onNext(boolean success, BaseResponse<BenefitLotteryResult> result) {
                // Runs on every outcome, so the row counts follow the server, whether the claim
                // failed or not.
                refresh();
                if (success && getActivity() != null) {
                    // The granted prizes from the response body are shown in the prize dialog.
                    GetBenefitPrizeDialog.show(getFragmentManager(), result.result.list);
                    // Only BenefitCenterActivity2 hosts get their data reloaded.
                    if (getActivity() instanceof BenefitCenterActivity2) {
                        ((BenefitCenterActivity2) getActivity()).fetchData();
                    }
                }
            }
        });
    }
}
