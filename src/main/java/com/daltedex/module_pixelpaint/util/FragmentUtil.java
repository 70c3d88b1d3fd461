package com.daltedex.module_pixelpaint.util;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class FragmentUtil {

    /**
     * Removes whatever the container holds and adds the fragment in its place. The commit allows
     * state loss, so it may run after the activity has saved its state.
     */
    public static void replaceFragmentWithRemoveByLayoutId(FragmentManager fragmentManager, @IdRes int containerId, Fragment fragment) {
        fragmentManager.beginTransaction()
                .replace(containerId, fragment)
                .commitAllowingStateLoss();
    }
}
