package com.daltedex.module_pixelpaint.benefit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity.FancyActivity;
import com.daltedex.module_pixelpaint.benefit.model.BenefitCityModel;
import com.daltedex.module_pixelpaint.benefit.util.ClickUtils;
import com.daltedex.module_pixelpaint.data.DbImageModel;
import com.daltedex.module_pixelpaint.datacenter.ModelManager;
import com.daltedex.module_pixelpaint.datacenter.model.CityModel;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.fragment.TicketFragment;
import com.daltedex.module_pixelpaint.framework.fragment.BasicFragment;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;
import com.daltedex.module_pixelpaint.framework.thread.RxUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Benefit pieces by city: one row per city, starting with the city the centre was opened for.
 * A row's button opens the city's first picture whose piece is not received yet, or the ticket
 * dialog while the city is locked.
 */
public class BenefitNewBeeCityFragment extends BasicFragment {

    private static final String EXTRA_CITY_INDEX = "extra_city_index";

    /**
     * Position in ModelManager's city list of the first row.
     */
    private int mCityIndex = 0;

    private BenefitNewBeePrizeCityAdapter mAdapter;

    public static BenefitNewBeeCityFragment newInstance(int cityIndex) {
        BenefitNewBeeCityFragment fragment = new BenefitNewBeeCityFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CITY_INDEX, cityIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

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
            if (view.getId() != R.id.btn || ClickUtils.isFastClick()) {
                return;
            }
            List<BenefitCityModel> data = mAdapter.getData();
            if (data != null && position < data.size()) {
                collectPieces(data.get(position).cityName);
            }
        });
        refresh();
    }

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
        List<BenefitCityModel> models = new ArrayList<>();
        List<CityModel> cities = ModelManager.getInstance().getCurrentAllCities();
        if (cities == null || cities.isEmpty()) {
            return models;
        }
        int size = cities.size();
        int start = (mCityIndex >= 0 && mCityIndex < size) ? mCityIndex : 0;
        for (int i = 0; i < size; i++) {
            CityModel city = cities.get((start + i) % size);
            BenefitCityModel model = new BenefitCityModel();
            model.cityName = city.cityName;
            model.cityIconUrl = city.cityIconUrl == null ? "" : city.cityIconUrl;
            for (ImageModel image : DbImageModel.findAllByCityNameSync(city.cityName)) {
                if (image != null && image.existBenefitPiece() && image.isBenefitReceived()) {
                    model.benefitReceived++;
                }
            }
            models.add(model);
        }
        return models;
    }

    private void collectPieces(String cityName) {
        StatRec.record("path_benefit", "benefit_city_pieces_click");
        CityModel city = ModelManager.getInstance().getCityByName(cityName);
        if (city == null) {
            return;
        }
        if (!city.isCityUnlock()) {
            TicketFragment ticketFragment = TicketFragment.newInstance(cityName);
            ticketFragment.show(getFragmentManager(), "ticket");
            ticketFragment.setTicketClose(this::refresh);
            return;
        }
        RxUtils.io(ignored -> firstPendingPiece(cityName), image -> {
            if (image == null || getContext() == null) {
                return;
            }
            Intent intent = new Intent(getContext(), FancyActivity.class);
            intent.putExtra(FancyActivity.PARAM_DATA, image);
            intent.putExtra(FancyActivity.PARAM_MISSION, true);
            startActivity(intent);
        });
    }

    private ImageModel firstPendingPiece(String cityName) {
        for (ImageModel image : DbImageModel.findAllByCityNameSync(cityName)) {
            if (image != null && image.existBenefitPiece() && !image.isBenefitReceived()) {
                return image;
            }
        }
        return null;
    }
}
