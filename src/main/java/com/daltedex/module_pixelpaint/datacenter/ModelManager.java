/*
 * Holds the parsed city and image lists in one process-wide instance and rebuilds them in
 * initData. initData parses the config JSON off the main thread, reapplies city unlocks remembered
 * in preferences, and writes each image to DbImageModel with its running position. Registered
 * listeners hear progress and then success or failure on the main thread. Lookups walk the current
 * lists by name or realId. unlockCity keeps its flag in preferences, which initData reads again,
 * and unlockImage keeps its flag in the database row, which config writes leave alone.
 */
package com.daltedex.module_pixelpaint.datacenter;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.common.PrefKeys;
import com.daltedex.module_pixelpaint.data.DbImageModel;
import com.daltedex.module_pixelpaint.datacenter.listener.DataInitListener;
import com.daltedex.module_pixelpaint.datacenter.model.CityModel;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The catalogue of cities and their pictures, built from the home config (the "config" value of
 * get_pintu_config: the ordered list of cities, each with its ordered imageModelList).
 */
public class ModelManager {
    private static volatile ModelManager instance = null;

    /**
     * Volatile and replaced whole at the end of initData, so a reader sees either the full old
     * list or the full new one.
     */
    private volatile List<CityModel> mCities = new ArrayList<>();
    private volatile List<ImageModel> mImages = new ArrayList<>();
    /**
     * A copy-on-write list, so a listener may unregister itself inside a callback while the loop
     * iterates over a snapshot.
     */
    private final List<DataInitListener> mListeners = new CopyOnWriteArrayList<>();

    private ModelManager() {
    }

    public static ModelManager getInstance() {
        if (instance == null) {
            synchronized (ModelManager.class) {
                if (instance == null) {
                    instance = new ModelManager();
                }
            }
        }
        return instance;
    }

    public void registerDataInitListener(DataInitListener listener) {
        // A listener that is already registered is not added again, so it is told once per event.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterDataInitListener(DataInitListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Parses the config on the io pool, writes its images into the database (stored progress,
     * completions and unlocks stay), keeps the config under PrefKeys.COPY_JSON for an offline
     * start, and reports progress, then success or failure, on the main thread.
     */
    public Subscription initData(String configJson) {
        return Observable.create((Observable.OnSubscribe<Integer>) subscriber -> {
            // Progress goes out as 0 before parsing, 10 after it, then 10 + 90 * done / total
            // after each city. With 3 cities that gives 0, 10, 40, 70, 100.
            subscriber.onNext(0);
            List<CityModel> cities = new Gson().fromJson(configJson, new TypeToken<List<CityModel>>() {
            }.getType());
            if (cities == null || cities.isEmpty()) {
                // Thrown inside create, this reaches onError, so listeners get onInitFailed and
                // the previous lists stay in place.
                throw new IllegalArgumentException("config has no city");
            }
            subscriber.onNext(10);
            List<ImageModel> images = new ArrayList<>();
            for (int i = 0; i < cities.size(); i++) {
                CityModel city = cities.get(i);
                // A city opened earlier through unlockCity stays open even when the config marks
                // it locked.
                if (PrefUtil.getKeyBoolean(PrefKeys.UNLOCK_CITY_ + city.cityName, false)) {
                    city.cityLockType = 0;
                }
                if (city.imageModelList == null) {
                    // A city without images gets an empty list, so later loops over imageModelList
                    // do not meet null.
                    city.imageModelList = new ArrayList<>();
                }
                for (ImageModel image : city.imageModelList) {
                    image.parentCityName = city.cityName;
                    // images.size() before the add is the image's position across all cities; for
                    // example, the first image of the second city, after a city of 5, gets 5. Rows
                    // are written one at a time, so a failure midway leaves the earlier rows
                    // saved.
                    DbImageModel.saveConfigImageSync(image, images.size());
                    images.add(image);
                }
                subscriber.onNext(10 + 90 * (i + 1) / cities.size());
            }
            // The lists are swapped only after every row is written, so an exception before this
            // point leaves the old lists.
            mCities = cities;
            mImages = images;
            PrefUtil.setKey(PrefKeys.COPY_JSON, configJson);
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {
                        for (DataInitListener listener : mListeners) {
                            listener.onInitSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        for (DataInitListener listener : mListeners) {
                            listener.onInitFailed();
                        }
                    }

                    @Override
                    public void onNext(Integer percent) {
                        for (DataInitListener listener : mListeners) {
                            listener.onProgressUpdate(percent);
                        }
                    }
                });
    }

    /**
     * The cities in route order; the first is the start city. Empty before initData succeeds.
     */
    public List<CityModel> getCurrentAllCities() {
        return mCities;
    }

    public CityModel getCityByName(String cityName) {
        for (CityModel city : mCities) {
            // Matches on name equality, and the first match wins if two cities share a name.
            if (city.cityName != null && city.cityName.equals(cityName)) {
                return city;
            }
        }
        return null;
    }

    private ImageModel getImageByRealId(String realId) {
        for (ImageModel image : mImages) {
            if (image.realId != null && image.realId.equals(realId)) {
                return image;
            }
        }
        return null;
    }

    public int getAllImageCount() {
        return mImages.size();
    }

    public int getAllCityCount() {
        return mCities.size();
    }

    /**
     * The realId of the image at this place of the config, "" out of range.
     */
    public String getImageByMissionPostion(int position) {
        List<ImageModel> images = mImages;
        // The volatile field is read once, so the bounds check and the get use the same list even
        // if initData swaps it in between.
        return position >= 0 && position < images.size() ? images.get(position).realId : "";
    }

    /**
     * The name of the city at this place of the route, "" out of range.
     */
    public String getCityByMissionPosition(int position) {
        List<CityModel> cities = mCities;
        return position >= 0 && position < cities.size() ? cities.get(position).cityName : "";
    }

    public int getBenefitPiecesImageModelCountByCity(String cityName) {
        CityModel city = getCityByName(cityName);
        int count = 0;
        if (city != null) {
            // Counts the images whose existBenefitPiece is true. An unknown city gives 0.
            for (ImageModel image : city.imageModelList) {
                if (image.existBenefitPiece()) {
                    count++;
                }
            }
        }
        return count;
    }

    public void unlockCity(String cityName) {
        CityModel city = getCityByName(cityName);
        if (city != null) {
            city.cityLockType = 0;
        }
        // The preference is written even when the city is not loaded, so a later initData will
        // open it.
        PrefUtil.setKey(PrefKeys.UNLOCK_CITY_ + cityName, true);
    }

    public void unlockImage(String realId) {
        ImageModel image = getImageByRealId(realId);
        if (image != null) {
            image.unlockType = 0;
        }
        // The database row is updated even when the image is not in the current list, and the null
        // status keeps its stored unlocked levels.
        DbImageModel.updateUnlockStatusSync(realId, null);
    }

    public void updateImageProgress(String realId, float progress) {
        ImageModel image = getImageByRealId(realId);
        if (image != null) {
            // Only the in-memory model changes here; nothing is written to the database.
            image.progress = progress;
        }
    }
}
