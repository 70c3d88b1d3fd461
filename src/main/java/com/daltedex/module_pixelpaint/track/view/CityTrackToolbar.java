/*
 * Toolbar inside CityTrackPanel: a tap anywhere on it is logged and passed to the registered
 * Callback, while the panel pushes in the arrow state, progress numbers and city name.
 */
package com.daltedex.module_pixelpaint.track.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.framework.thread.Callback;
import com.daltedex.module_pixelpaint.util.DimentionUtil;
import com.daltedex.module_pixelpaint.view.HanRoundedTextView;

public class CityTrackToolbar extends ConstraintLayout {
    private ImageView mArrowControllerIv;
    private TextView mProgressText;
    private ProgressBar mProgressBar;
    private LinearLayout mCityNameContainer;
    private Callback<String> mCallback;

    public CityTrackToolbar(Context context) {
        this(context, null);
    }

    public CityTrackToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CityTrackToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_citytrack_toolbar, this);

        mArrowControllerIv = findViewById(R.id.arrow_controller_iv);
        mProgressText = findViewById(R.id.place_progress_text);
        mProgressBar = findViewById(R.id.place_progress_bar);
        mCityNameContainer = findViewById(R.id.city_name_container);
        // The whole toolbar is the click target, and the callback receives an empty string that
        // CityTrackPanel's call does not read. Taps before setCallback are only logged.
        setOnClickListener(v -> {
            StatRecorder.recordEvent("path_track", "track_toolbar_click");
            if (mCallback != null) {
                mCallback.call("");
            }
        });

    }

    public void setCallback(Callback<String> callback) {
        mCallback = callback;
    }


    /**
     * Any state other than STATE_EXPANSION, including unknown values, shows the down arrow.
     */
    public void setState(int state) {
        int drawableId = state == CityTrackPanel.STATE_EXPANSION ? R.drawable.arrow_up : R.drawable.arrow_down;
        mArrowControllerIv.setImageResource(drawableId);
    }

    /**
     * The percentage uses integer division after multiplying by 100, so 3 of 7 gives 300 / 7 = 42;
     * a total of 0 gives 0 instead of dividing by zero.
     */
    public void setProgress(int value, int total) {
        mProgressText.setText(getResources().getString(R.string.place_progress, value, total));
        mProgressBar.setProgress(total == 0 ? 0 : value * 100 / total);
    }

    /**
     * A null or empty name keeps the current one. Otherwise the old boxes are removed, and each
     * char becomes its own 24 × 28 dp box, with a 5 dp left margin on all but the first.
     */
    public void setCityName(String cityName) {
        if (TextUtils.isEmpty(cityName)){
            return ;
        }
        mCityNameContainer.removeAllViews();
        for (int i = 0; i < cityName.length(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DimentionUtil.dp2px(24), DimentionUtil.dp2px(28));
            HanRoundedTextView textView = new HanRoundedTextView(getContext());
            textView.setBackgroundResource(R.drawable.city_title_bg);
            textView.setTextColor(0xffffffff);
            textView.setGravity(Gravity.CENTER);
            textView.setText(cityName.substring(i, i + 1));
            if (i != 0) {
                params.leftMargin = DimentionUtil.dp2px(5);
            }
            mCityNameContainer.addView(textView, params);
        }

    }

}
