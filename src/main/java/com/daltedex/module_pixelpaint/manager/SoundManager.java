package com.daltedex.module_pixelpaint.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.common.PrefKeys;

/**
 * Music and sound effects. Background music loops on a MediaPlayer, effects play on a SoundPool.
 * Each sound is a raw resource: "bgm_&lt;id&gt;" for music (0 home, 1 puzzle), "sound_&lt;id&gt;" for
 * an effect (22 piece placed) and "sound_click" for a tap; a sound without its resource stays
 * silent. Music follows the setting PrefKeys.SETTING_SOUND, effects PrefKeys.SETTING_SOUND_EFFECT;
 * both are on by default.
 */
public class SoundManager {
    private static SoundManager sInstance;

    private final Context mContext;
    private SoundPool mSoundPool;
    /**
     * SoundPool id of each loaded effect, by raw resource id.
     */
    private final SparseIntArray mSoundIds = new SparseIntArray();
    private MediaPlayer mBgmPlayer;
    private int mBgmId = -1;

    private SoundManager(Context context) {
        mContext = context;
    }

    public static synchronized SoundManager getSoundManager(Context context) {
        if (sInstance == null) {
            sInstance = new SoundManager(BaseUtil.getAppContext());
        }
        return sInstance;
    }

    /**
     * Starts looping music id unless it is playing already; other music stops.
     */
    public void playLongBgm(int id) {
        if (!PrefUtil.getKeyBoolean(PrefKeys.SETTING_SOUND, true) || (mBgmPlayer != null && mBgmId == id)) {
            return;
        }
        stopBgm();
        int resId = findRaw("bgm_" + id);
        mBgmPlayer = resId == 0 ? null : MediaPlayer.create(mContext, resId);
        if (mBgmPlayer == null) {
            return;
        }
        mBgmId = id;
        mBgmPlayer.setLooping(true);
        mBgmPlayer.start();
    }

    /**
     * Stops music id if it is the one playing.
     */
    public void stopLongBgm(int id) {
        if (mBgmId == id) {
            stopBgm();
        }
    }

    public void playClickSound() {
        playEffect("sound_click");
    }

    public void playShort(int id) {
        playEffect("sound_" + id);
    }

    private void stopBgm() {
        if (mBgmPlayer != null) {
            mBgmPlayer.stop();
            mBgmPlayer.release();
            mBgmPlayer = null;
        }
        mBgmId = -1;
    }

    /**
     * An effect is loaded on its first use and played as soon as it is loaded.
     */
    private void playEffect(String name) {
        if (!PrefUtil.getKeyBoolean(PrefKeys.SETTING_SOUND_EFFECT, true)) {
            return;
        }
        int resId = findRaw(name);
        if (resId == 0) {
            return;
        }
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            mSoundPool.setOnLoadCompleteListener((pool, soundId, status) -> {
                if (status == 0) {
                    pool.play(soundId, 1f, 1f, 1, 0, 1f);
                }
            });
        }
        int soundId = mSoundIds.get(resId);
        if (soundId == 0) {
            mSoundIds.put(resId, mSoundPool.load(mContext, resId, 1));
        } else {
            mSoundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    /**
     * The raw resource of that name; 0 when the app has none.
     */
    private int findRaw(String name) {
        return mContext.getResources().getIdentifier(name, "raw", mContext.getPackageName());
    }
}
