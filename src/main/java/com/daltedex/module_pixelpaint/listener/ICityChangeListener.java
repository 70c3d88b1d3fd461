package com.daltedex.module_pixelpaint.listener;

import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;

import java.util.List;

/**
 * Events of the city pages, fanned out by manager.CityChangeManager.
 */
public interface ICityChangeListener {
    /**
     * Go on to the next city; byClick is true when the user tapped the entry.
     */
    void onNextCity(boolean byClick);

    void onNextCityVisibility(int visibility);

    /**
     * A card of the city was opened (true) or closed (false).
     */
    void onCityItemIntroShowChange(boolean isShowing);

    void onCityDataLoadSuccess(int index, List<ImageModel> images);
}
