/*
 * Checks how ModelManager turns the city and image config into database rows and a cached copy. It
 * covers a first launch that fetches from the test server, a restart from the cached JSON that
 * must keep player progress, and an empty config that must fail. load registers a listener that
 * records calls in events, runs initData, waits for success or failure, then unregisters. setUp
 * clears the ModelManager and DbImageModel singletons so each test begins with no loaded cities.
 */
package com.daltedex.module_pixelpaint.datacenter;

import static com.daltedex.module_pixelpaint.AppSingletons.resetStatic;
import static com.daltedex.module_pixelpaint.data.DbImageModelTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.daltedex.android.http.HttpConfig;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.common.PrefKeys;
import com.daltedex.module_pixelpaint.data.DbImageModel;
import com.daltedex.module_pixelpaint.datacenter.listener.DataInitListener;
import com.daltedex.module_pixelpaint.datacenter.model.CityModel;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.smartdialer.v6.TPDTabActivity;

import standin.server.ServerForTests;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelManagerTest {
    /**
     * Holds the listener calls in order, across all loads of one test.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ServerForTests.start();
        resetStatic(ModelManager.class, "instance");
        resetStatic(DbImageModel.class, "sHelper");
    }

    @Test
    public void homeLoadsServerConfigIntoDatabase() throws Exception {
        CityModel city = startHome();

        List<ImageModel> stored = DbImageModel.findAllByCityNameSync(city.cityName);
        // Each stored row must match the config in count and in order, carry its city name, and
        // have an image URL under the server's base URL.
        assertEquals(city.imageModelList.size(), stored.size());
        for (int i = 0; i < stored.size(); i++) {
            assertEquals(city.imageModelList.get(i).realId, stored.get(i).realId);
            assertEquals(city.cityName, stored.get(i).parentCityName);
            assertTrue(stored.get(i).imageOrigin.startsWith(HttpConfig.getBaseUrl()));
        }
        assertEquals(0, stored.get(0).unlockType);
        // A newly loaded image starts at its first game level.
        assertEquals(stored.get(0).getGameLevelIds().get(0).intValue(), stored.get(0).level);
        assertFalse(PrefUtil.getKeyString(PrefKeys.COPY_JSON, "").isEmpty());
    }

    @Test
    public void laterStartFromCachedConfigKeepsPlayerState() throws Exception {
        CityModel city = startHome();
        // The second image and the second city are changed so that the restart below has player
        // state to keep.
        String second = city.imageModelList.get(1).realId;
        ModelManager.getInstance().unlockImage(second);
        ModelManager.getInstance().unlockCity(ModelManager.getInstance().getCurrentAllCities().get(1).cityName);
        ImageModel played = DbImageModel.findByIdSync(second);
        played.progress = 0.5f;
        played.complete();
        saveAndWait(played);

        // Only the ModelManager singleton is reset; the database helper stays, so the reload meets
        // the rows saved above.
        resetStatic(ModelManager.class, "instance");
        load(PrefUtil.getKeyString(PrefKeys.COPY_JSON, ""));

        // A cached reload should report exactly 0%, then 100%, then success.
        assertEquals("progress 0 progress 100 success", String.join(" ", events));
        List<CityModel> cities = ModelManager.getInstance().getCurrentAllCities();
        assertEquals(city.cityName, cities.get(0).cityName);
        assertTrue(cities.get(1).isCityUnlock());
        ImageModel restored = DbImageModel.findByIdSync(second);
        assertEquals(0, restored.unlockType);
        assertEquals(0.5f, restored.progress, 0f);
        assertTrue(restored.isAnyComplete());
        // Reloading must not add rows for images that already exist.
        assertEquals(city.imageModelList.size(), DbImageModel.findAllByCityNameSync(city.cityName).size());
    }

    @Test
    public void configWithoutCitiesFailsAndCachesNothing() throws Exception {
        // Both an empty string and an empty array must fail.
        load("");
        load("[]");

        // observeOn may hand on the failure before the 0% progress, which it then drops
        events.removeIf("progress 0"::equals);
        assertEquals(List.of("failed", "failed"), events);
        assertTrue(ModelManager.getInstance().getCurrentAllCities().isEmpty());
        // A failed load leaves the cached config unset.
        assertEquals("", PrefUtil.getKeyString(PrefKeys.COPY_JSON, ""));
    }

    /**
     * Starts the launcher as a user who has agreed already; returns the first city once the home has
     * loaded the server's config.
     */
    private static CityModel startHome() throws Exception {
        // Marks the landing page as already seen, so the launcher goes straight to the home that
        // loads the config.
        PrefEssentialUtil.setKey("need_show_landing_page", false);
        Robolectric.buildActivity(TPDTabActivity.class).setup();
        waitUntil(() -> !ModelManager.getInstance().getCurrentAllCities().isEmpty());
        CityModel city = ModelManager.getInstance().getCityByName(ModelManager.getInstance().getCityByMissionPosition(0));
        assertNotNull(city);
        return city;
    }

    /**
     * Loads a config as the home does, recording what the listener is told.
     */
    private void load(String configJson) throws Exception {
        // Remembers how many events came before, so the wait looks only at what this load adds.
        int before = events.size();
        DataInitListener listener = new DataInitListener() {
            @Override
            public void onInitSuccess() {
                events.add("success");
            }

            @Override
            public void onInitFailed() {
                events.add("failed");
            }

            @Override
            public void onProgressUpdate(int percent) {
                // Only 0% and 100% are recorded, so the asserted event list does not depend on how
                // many steps fall between them.
                if (percent == 0 || percent == 100) {
                    events.add("progress " + percent);
                }
            }
        };
        ModelManager.getInstance().registerDataInitListener(listener);
        ModelManager.getInstance().initData(configJson);
        waitUntil(() -> events.size() > before && events.get(events.size() - 1).matches("success|failed"));
        ModelManager.getInstance().unregisterDataInitListener(listener);
    }

    /**
     * Blocks until updateOrSave calls back, so later reads see the saved model.
     */
    private static void saveAndWait(ImageModel model) throws Exception {
        boolean[] saved = {false};
        DbImageModel.updateOrSave(model, done -> saved[0] = true);
        waitUntil(() -> saved[0]);
    }
}
