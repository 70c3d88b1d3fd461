package com.daltedex.module_pixelpaint.track.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.datacenter.model.CityModel;

/**
 * One city marker of the track map: the city name on a colour that tells its state (1 unlocked,
 * 2 selected, 3 locked).
 */
public class CityView extends TextView {
    private CityModel mCityModel;

    public CityView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setTextSize(10);
    }

    public void setCityModel(CityModel cityModel) {
        mCityModel = cityModel;
    }

    public CityModel getCityModel() {
        return mCityModel;
    }

    public void setState(int state) {
        if (state == 2) {
            setBackgroundColor(0xFFFF8A37);
        } else if (state == 1) {
            setBackgroundColor(0xFF3DB36B);
        } else {
            setBackgroundColor(0xFFBDBDBD);
        }
    }
}
