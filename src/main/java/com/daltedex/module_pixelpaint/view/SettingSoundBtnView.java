package com.daltedex.module_pixelpaint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.common.PrefKeys;
import com.daltedex.module_pixelpaint.manager.SoundManager;

/**
 * On/off switch of the settings dialog. The view with id sound_btn switches the music, any other
 * one the sound effects; the choice is stored at once. Turning the music off stops the home
 * music, turning it on starts it again.
 */
public class SettingSoundBtnView extends TextView {
    private static final int COLOR_ON = 0xFF3DB36B;
    private static final int COLOR_OFF = 0xFFBDBDBD;

    public SettingSoundBtnView(Context context) {
        this(context, null);
    }

    public SettingSoundBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingSoundBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        render(isOn());
    }

    private boolean isMusic() {
        return getId() == R.id.sound_btn;
    }

    private String getPrefKey() {
        return isMusic() ? PrefKeys.SETTING_SOUND : PrefKeys.SETTING_SOUND_EFFECT;
    }

    private boolean isOn() {
        return PrefUtil.getKeyBoolean(getPrefKey(), true);
    }

    public void updateStatus() {
        boolean on = !isOn();
        PrefUtil.setKey(getPrefKey(), on);
        if (isMusic()) {
            if (on) {
                SoundManager.getSoundManager(getContext()).playLongBgm(0);
            } else {
                SoundManager.getSoundManager(getContext()).stopLongBgm(0);
            }
        }
        render(on);
    }

    private void render(boolean on) {
        setText(on ? "开" : "关");
        setBackgroundColor(on ? COLOR_ON : COLOR_OFF);
    }
}
