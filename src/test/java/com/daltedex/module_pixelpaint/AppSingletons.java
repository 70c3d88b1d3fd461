/*
 * A test helper that puts app singletons back to a first-use state between tests. It writes null
 * by reflection into each named static field, so the next accessor call builds a fresh instance.
 * The CityChangeManager instance is kept, but its listener list is emptied.
 */
package com.daltedex.module_pixelpaint;

import com.daltedex.module_pixelpaint.data.DbImageModel;
import com.daltedex.module_pixelpaint.data.LotteryHelper;
import com.daltedex.module_pixelpaint.datacenter.ModelManager;
import com.daltedex.module_pixelpaint.manager.CityChangeManager;
import com.daltedex.module_pixelpaint.manager.SoundManager;
import com.daltedex.module_pixelpaint.view.widget.intro.IntroManager;

import java.lang.reflect.Field;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Forgets the singletons that keep the previous test's database, catalogue, guide, sounds, counts
 * and listeners.
 */
public final class AppSingletons {
    private AppSingletons() {
    }

    public static void reset() throws Exception {
        // Each pair is a class and the name of its static field. Renaming that field makes
        // getDeclaredField throw NoSuchFieldException, which fails the test setup.
        for (Object[] field : new Object[][]{{DbImageModel.class, "sHelper"}, {ModelManager.class, "instance"},
                {IntroManager.class, "sInst"}, {EventBus.class, "defaultInstance"}, {SoundManager.class, "sInstance"},
                {LotteryHelper.class, "sInstance"}}) {
            resetStatic((Class<?>) field[0], (String) field[1]);
        }
        // Here the instance is kept and only its listeners are dropped, so earlier tests' screens
        // are not called.
        Field listeners = CityChangeManager.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(CityChangeManager.getInstance())).clear();
    }

    public static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The receiver is null because the field is static.
        field.set(null, null);
    }
}
