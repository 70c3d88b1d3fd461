/*
 * Shows a card for one image model passed in the intent and routes the card's buttons: watch a
 * reward video to unlock, enter the puzzle screen, or replay. onCreate reads the extras, unlocks a
 * finished image, builds both ad helpers, renders a preview bitmap from the cached grid, and only
 * then binds the card. Every exit goes through back. When the activity was opened from a mission,
 * back just finishes; otherwise it returns RESULT_CANCELED with a position extra.
 */
package com.daltedex.module_pixelpaint.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltedex.dialer.base.activity.BaseAppCompatActivity;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.util.DimentionUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.bean.RoundData;
import com.daltedex.module_pixelpaint.commercial.FullScreenVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.data.DbImageModel;
import com.daltedex.module_pixelpaint.data.ImageWorkInfoHelper;
import com.daltedex.module_pixelpaint.datacenter.ModelManager;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.framework.thread.RxUtils;
import com.daltedex.module_pixelpaint.puzzle.PuzzleActivity;
import com.daltedex.module_pixelpaint.util.NetworkUtil;
import com.daltedex.module_pixelpaint.util.NotchUtils;
import com.daltedex.module_pixelpaint.util.OpStreamManager;
import com.daltedex.module_pixelpaint.util.Util;
import com.daltedex.module_pixelpaint.view.FancyCard;
import com.daltedex.module_pixelpaint.view.HanRoundedTextView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FancyActivity extends BaseAppCompatActivity implements FancyCard.OnStatusBtnClickListener {
    public static final String PARAM_DATA = "imageBean";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_POSITION = "position";
    public static final String PARAM_DIRECT_LEVEL = "direct_level";
    public static final String PARAM_MISSION = "mission";
    /**
     * Read from PARAM_DATA and then mutated in place (unlockType, unlock()); the same object is
     * passed to the puzzle screen and put in the result intent.
     */
    ImageModel mBean;
    /**
     * -1 when the extra is absent; sent back as PARAM_POSITION when the user leaves for the puzzle
     * screen.
     */
    int mPosition;
    private RewardVideoAdHelper mAdHelper;
    /**
     * Both of its callbacks open the puzzle screen and then call back(mPosition), so a failed
     * video leads to the same place as a closed one.
     */
    private FullScreenVideoAdHelper m3TimesFullScreenVideoAdHelper;

    private FancyCard mFancyCard;
    private FrameLayout mContainer;
    private Canvas canvas;
    private Bitmap bitmap;
    private RoundData roundData;
    /**
     * Pixel edge of one grid cell, set in genAnimData as 1200 / col.
     */
    private int size;
    private List<TextView> levels = new ArrayList<>();
    /**
     * When true, every exit finishes without setting a result.
     */
    boolean mIsFromMission;
    private OpStreamManager opStreamManager;
    private TextView mFirstLevel;
    private TextView mSecondLevel;
    private TextView mThirdLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotchUtils.fitsNotchScreen(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_fancy);
        mBean = getIntent().getParcelableExtra(PARAM_DATA);
        mPosition = getIntent().getIntExtra(PARAM_POSITION, -1);
        mIsFromMission = getIntent().getBooleanExtra(PARAM_MISSION, false);
        mFancyCard = findViewById(R.id.fancy);
        mFancyCard.findViewById(R.id.bg).setBackgroundResource(R.drawable.rich_card_bg);
        ((HanRoundedTextView) mFancyCard.findViewById(R.id.content)).setTextSize(DimentionUtil.dp2px(7));
        mFirstLevel = mFancyCard.findViewById(R.id.one_level);
        mSecondLevel = mFancyCard.findViewById(R.id.two_level);
        mThirdLevel = mFancyCard.findViewById(R.id.three_level);
        levels.add(mFirstLevel);
        levels.add(mSecondLevel);
        levels.add(mThirdLevel);
        mContainer = findViewById(R.id.fl);
        mContainer.setOnClickListener(new FancyActivity$1(this));
        // A progress of 1 or more means finished. Setting unlockType to 0 here makes the stat
        // branch below record the finish event instead of the unlock event, and it runs before
        // bind so the card receives the updated model.
        float progress = ImageWorkInfoHelper.getImageProgress(mBean.realId);
        if (progress >= 1) {
            ModelManager.getInstance().unlockImage(mBean.realId);
            mBean.unlockType = 0;
        }
        initAd();
        genAnimData();
        mFancyCard.bind(mBean);
        mFancyCard.setOnStatusBtnClickListener(this);
        // Recording failures are swallowed so the screen still opens.
        try {
            if (mBean.unlockType == 1) {
                StatRecorder.record("path_homepage", "home_unlock_dialog_show", mBean.imageId);
            } else if (progress >= 1) {
                StatRecorder.record("path_homepage", "home_fin_dialog_show", mBean.imageId);
            }
        } catch (Exception e) {
        }
    }

    private void initAd() {
        mAdHelper = new RewardVideoAdHelper(this, Constants.TU_UNLOCK_IMAGE);
        // After the reward video closes, the image is unlocked in ModelManager and in the model,
        // and its level unlock status is written through RxUtils.io; the lambda's true return
        // carries no data.
        mAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View view, List list) {

                ModelManager.getInstance().unlockImage(mBean.realId);
                mBean.unlock();
                RxUtils.io(
                        s -> {
                            DbImageModel.updateUnlockStatusSync(mBean.realId, mBean.levelsUnLockStatus);
                            return true;
                        },
                        null
                );
                // On the mission path the puzzle opens directly. Otherwise the result carries type
                // 1 plus the updated model, so the caller can refresh the item at mPosition,
                // although the code is RESULT_CANCELED.
                if (mIsFromMission) {
                    PuzzleActivity.startActivity(FancyActivity.this, mBean);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(PARAM_POSITION, mPosition);
                    intent.putExtra(PARAM_TYPE, 1);
                    intent.putExtra(PARAM_DATA, mBean);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            }

            // A failed reward video leaves the card open and the image still locked.
            @Override
            public void onVideoFailed(View view, List list) {

            }
        });

        m3TimesFullScreenVideoAdHelper = new FullScreenVideoAdHelper(this, Constants.TU_FULL_3_TIMES);
        m3TimesFullScreenVideoAdHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View view, List list) {
                PuzzleActivity.startActivity(FancyActivity.this, mBean);
                back(mPosition);
            }

            @Override
            public void onVideoFailed(View view, List list) {
                PuzzleActivity.startActivity(FancyActivity.this, mBean);
                back(mPosition);
            }
        });
    }

    /**
     * Uses the same branch order as onCreate: unlockType 1 wins over completion. back(-1) runs
     * even when recording throws.
     */
    private void setCloseBtn() {
        try {
            float progress = ImageWorkInfoHelper.getImageProgress(mBean.realId);
            if (mBean.unlockType == 1) {
                StatRecorder.record("path_homepage", "home_unlock_dialog_close", mBean.imageId);
            } else if (progress >= 1) {
                StatRecorder.record("path_homepage", "home_fin_dialog_close", mBean.imageId);
            }
        } catch (Exception e) {

        }
        back(-1);
    }

    private void genAnimData() {
        opStreamManager = new OpStreamManager(this, mBean.realId);
        // Reads cache.json under the app root and realId. Gson yields null for missing or empty
        // text, and the early return then leaves bitmap and canvas null.
        String cacheData = Util.readSdCardFile(Util.getAppRoot(this) + mBean.realId + "/cache.json");
        roundData = new Gson().fromJson(cacheData, RoundData.class);
        if (roundData == null) {
            return;
        }
        // Integer division, so col must be positive. For example, col 30 gives size 40 and a
        // 1200-wide bitmap, while col 32 gives size 37 and a width of 1184.
        size = 1200 / roundData.col;
        float mWdith = roundData.col * size;
        float mHeight = roundData.row * size;
        bitmap = Bitmap.createBitmap((int) mWdith, (int) mHeight, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#ffffff"));
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        for (int i = 0; i < roundData.row; i++) {
            for (int j = 0; j < roundData.col; j++) {
                // Unselected cells use entry [1] of colors[id] at alpha 100 of 255; selected cells
                // use entry [0] of colors[curId], fully opaque. Each colors entry therefore needs
                // at least two strings that Color.parseColor accepts.
                if (!roundData.map.get(i).get(j).selected) {
                    paint.setColor(Color.parseColor(roundData.colors.get(roundData.map.get(i).get(j).id)[1]));
                    paint.setAlpha(100);
                } else {
                    paint.setColor(Color.parseColor(roundData.colors.get(roundData.map.get(i).get(j).curId)[0]));
                    paint.setAlpha(0xff);
                }
                // Cell (i, j) spans columns j*size to (j+1)*size and rows i*size to (i+1)*size;
                // with size 40, cell (2, 3) is the rect 120,80,160,120.
                canvas.drawRect(j * size, i * size, (j + 1) * size, (i + 1) * size, paint);
            }
        }

        Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sign);
        Matrix matrix = new Matrix();
        // Scales the logo to 30% of the bitmap width and places it in the bottom-right corner with
        // a 10 px margin. For example, with a 1200 width and a 200 px logo, the scale is 1.8 and
        // the logo is drawn 360 wide starting at x = 830.
        float scale = roundData.col * size * 0.3F / logoBitmap.getWidth();
        matrix.postScale(scale, scale);

        matrix.postTranslate(mWdith - logoBitmap.getWidth() * scale - 10, mHeight - logoBitmap.getHeight() * scale - 10);
        canvas.drawBitmap(logoBitmap, matrix, null);

        // After drawing, every cell is reset to unselected with curId equal to id, leaving
        // roundData in its blank starting state.
        for (int i = 0; i < roundData.row; i++) {
            for (int j = 0; j < roundData.col; j++) {
                roundData.map.get(i).get(j).selected = false;
                roundData.map.get(i).get(j).curId = roundData.map.get(i).get(j).id;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the screen, which would otherwise drop it.
        back(-1);
        super.onBackPressed();
    }

    /**
     * The position is written only on the non-mission path; finishAfterTransition lets any running
     * shared-element transition play before the activity closes.
     */
    final void back(int position) {
        if (mIsFromMission) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra(PARAM_POSITION, position);
            setResult(RESULT_CANCELED, intent);
            ActivityCompat.finishAfterTransition(this);
        }
    }

    /**
     * Both branches open the puzzle and then call back(mPosition); only the branch without an ad
     * calls mBean.unlock() first.
     */
    private void tryGoInActivity() {
        if (shouldShowAdBeforeGo()) {
            PuzzleActivity.startActivity(this, mBean);
            back(mPosition);
        } else {
            mBean.unlock();
            PuzzleActivity.startActivity(this, mBean);
            back(mPosition);
        }
    }

    private boolean shouldShowAdBeforeGo() {
        if (!NetworkUtil.isConnected(this)) {
            return false;
        }
        // Offline always yields false. Otherwise the result is true when the stored count plus 1
        // is divisible by 3: a count of 2 gives 3 and true, while a count of 3 gives 4 and false.
        // The count is only read here.
        return (PrefUtil.getKeyLong("OPEN_DRAWACTIVITY_COUNT", 0L) + 1L) % 3L == 0L;
    }

    @Override
    public void onClosebtn() {
        setCloseBtn();
    }

    @Override
    public void onRewardClick() {
    }

    @Override
    public boolean onStatusBtnClick(int status, ImageModel bean) {
        // Status 1 starts the reward video, 2 enters the puzzle, and 0 is replay; any other status
        // returns false.
        if (status == 1) {
            StatRecorder.record("path_homepage", "home_unlock_dialog_open", mBean.imageId);
            mAdHelper.startRewardAD(mFancyCard, null);
        } else if (status == 2) {
            tryGoInActivity();
        } else if (status == 0) {
            StatRecorder.record("path_homepage", "home_fin_dialog_replay", mBean.imageId);
            // Replay returns true only the first time for each realId, because the pref flag is
            // set then; later replays return false.
            if (!PrefUtil.getKeyBoolean("rich_show_draw_id_" + mBean.realId, false)) {
                PrefUtil.setKey("rich_show_draw_id_" + mBean.realId, true);
                return true;
            }
        }
        return false;
    }

}
