package com.daltedex.module_pixelpaint.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.datacenter.model.CityModel;
import com.daltedex.module_pixelpaint.fragment.CityFragment;
import com.daltedex.module_pixelpaint.fragment.CityFragment2;
import com.daltedex.module_pixelpaint.fragment.CloudFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the home's vertical city pager: a city page for an unlocked city, a CloudFragment for a
 * locked one. The city page follows the home version of the host setting "home_version": CityFragment
 * for the first home (HomeFragment, "1"), CityFragment2 for HomeFragment2.
 */
public class HomePagerAdapter extends FragmentStatePagerAdapter {
    private final List<CityModel> mCityList = new ArrayList<>();
    /**
     * The pages that exist now, by position.
     */
    private final SparseArray<Fragment> mFragments = new SparseArray<>();
    private int mCurrentPosition;

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Shows these cities, with current as the current page. Every page is built anew, so a city
     * unlocked since turns from cloud to city page.
     */
    public void updateCityList(List<CityModel> cities, int current) {
        mCityList.clear();
        if (cities != null) {
            mCityList.addAll(cities);
        }
        mCurrentPosition = current;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        CityModel city = mCityList.get(position);
        if (city.isCityUnlock()) {
            return "1".equals(PixelPaintExpEntry.getControllerValue("home_version"))
                    ? CityFragment.newInstance(position) : CityFragment2.newInstance(position);
        }
        return CloudFragment.newInstance(position, city.cityName);
    }

    @Override
    public int getCount() {
        return mCityList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mFragments.get(position) == object) {
            mFragments.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mCurrentPosition = position;
    }

    /**
     * The page at position, or null when the pager does not hold it now.
     */
    public Fragment getFragment(int position) {
        return mFragments.get(position);
    }

    /**
     * Position of the page shown.
     */
    public int getCurrentPosition() {
        return mCurrentPosition;
    }
}
