/*
 * Keeps one shared list of listeners and, for each notify method, calls the matching callback on
 * each of them in the order they were added. A listener only hears events fired after
 * addCityChangeListener, since nothing is stored or replayed.
 */
package com.daltedex.module_pixelpaint.manager;

import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.listener.ICityChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the city pages' events to every registered listener. A listener may unregister while it
 * is being called.
 */
public class CityChangeManager {
    private static final CityChangeManager INSTANCE = new CityChangeManager();

    /**
     * Copy-on-write: each loop walks a snapshot taken when it starts, so a listener removed inside
     * a callback does not break the loop but still gets the event in progress.
     */
    private final List<ICityChangeListener> mListeners = new CopyOnWriteArrayList<>();

    public static CityChangeManager getInstance() {
        return INSTANCE;
    }

    public void addCityChangeListener(ICityChangeListener listener) {
        // Null and already registered listeners are skipped, so each listener receives each event
        // once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeCityChangeListener(ICityChangeListener listener) {
        mListeners.remove(listener);
    }

    public void notifyNextCityVisibility(int visibility) {
        for (ICityChangeListener listener : mListeners) {
            listener.onNextCityVisibility(visibility);
        }
    }

    /**
     * isShowing: a card of the city was opened (true) or closed (false).
     */
    public void notifyCityChange(boolean isShowing) {
        for (ICityChangeListener listener : mListeners) {
            listener.onCityItemIntroShowChange(isShowing);
        }
    }

    public void notifyNextCity(boolean byClick) {
        for (ICityChangeListener listener : mListeners) {
            listener.onNextCity(byClick);
        }
    }

    public void notifyLoadCityDataSuccess(int index, List<ImageModel> images) {
        for (ICityChangeListener listener : mListeners) {
            listener.onCityDataLoadSuccess(index, images);
        }
    }
}
