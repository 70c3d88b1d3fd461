/*
 * Shows a start-game dialog that records a show event when it opens. A tap on the close button or
 * the background dismisses it. A tap on start records a click, then searches for a puzzle image
 * off the main thread and dismisses the dialog. The search starts from the first current city,
 * skips images already completed and follows each city's afterCityName link to the next city. The
 * first unfinished image is opened in PuzzleActivity, but only if the host activity is still
 * alive.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.data.DbImageModel;
import com.daltedex.module_pixelpaint.datacenter.ModelManager;
import com.daltedex.module_pixelpaint.datacenter.model.CityModel;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;
import com.daltedex.module_pixelpaint.framework.thread.RxUtils;
import com.daltedex.module_pixelpaint.puzzle.PuzzleActivity;
import com.daltedex.module_pixelpaint.puzzle.bean.GameLevel;
import com.daltedex.module_pixelpaint.util.Util;

import java.util.List;

public class StartGameDialog extends CommonDialog {

    public static StartGameDialog getInstance() {
        return new StartGameDialog();
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_start_game;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.iv_start_game).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
        view.setOnClickListener(this);
    }

    @Override
    protected void init() {
        StatRec.record("path_benefit", new Pair<>("event", "dialog_start_game_show"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The root view is also registered as a click target, so a tap on the background with id
        // root_view closes the dialog like the close button.
        if (id == R.id.close || id == R.id.root_view) {
            dismissAllowingStateLoss();
        } else if (id == R.id.iv_start_game) {
            StatRec.record("path_benefit", new Pair<>("event", "dialog_start_game_click"));
            startGame();
            // Dismissal runs right after startGame queues the background search, so the dialog is
            // usually gone before the result arrives.
            dismissAllowingStateLoss();
        }
    }

    private void startGame() {
        List<CityModel> allCities = ModelManager.getInstance().getCurrentAllCities();
        // With no current cities nothing starts and no error is shown.
        if (allCities != null && !allCities.isEmpty()) {
            CityModel city = allCities.get(0);
            // The activity is captured before the async work, because the dialog is dismissed
            // immediately and may no longer be attached when the result comes back.
            final Activity activity = getActivity();
            RxUtils.io(
                    params -> pendingImage(city),
                    (ImageModel imageModel) -> {
                        // The result is dropped if the activity has been destroyed meanwhile; a
                        // null image means no unfinished image was found, so nothing is launched.
                        if (!Util.activityIsAlive(activity)) {
                            return;
                        }
                        if (imageModel != null) {
                            PuzzleActivity.startActivity(activity, imageModel);
                        }
                    });

        }
    }

    /**
     * Runs on the io thread and recurses through the chain of cities. It returns the first image
     * that is not complete, or null if the chain runs out or the city has no image list.
     */
    private ImageModel pendingImage(CityModel city) {
        // 在本地的模型数据库中，选图片
        List<ImageModel> allImages =
                DbImageModel.findAllByCityNameSync(city.cityName);
        if (allImages == null) {
            return null;
        }

        for (int i = 0; i < allImages.size(); i++) {
            ImageModel imageModel = allImages.get(i);
            if (imageModel == null) {
                // A null entry ends the whole search with null rather than skipping to the next
                // image.
                return null;
            }
            if (imageModel.isAnyComplete()) {
                continue;
            }

            GameLevel gameLevel = imageModel.nextLevel();
            if (gameLevel != null) {
                // The level is set only when nextLevel returns one; otherwise the image keeps its
                // stored level.
                imageModel.level = gameLevel.level;
            }
            return imageModel;
        }

        String nextCityName = city.afterCityName;
        if (TextUtils.isEmpty(nextCityName)) {
            return null;
        }

        // Recursion continues with the city named by afterCityName; an empty name ends the chain.
        return pendingImage(ModelManager.getInstance().getCityByName(nextCityName));
    }

}
