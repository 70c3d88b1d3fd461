/*
 * A horizontal bar holding one tab, a white "福利中心" label built in code and centred. A click on it
 * calls the listener's onTabBenefitClick only if a listener is set. The tab is tagged with the
 * string resource intro_tag_home_benefit_entry. hideShow switches the bar's visibility with a 200
 * ms fade and does nothing when the bar is already in the requested state.
 */
package com.daltedex.module_pixelpaint.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.R;

/**
 * Bottom tab bar of the home. Its benefit tab (which carries the intro tag of the benefit entry)
 * reports to the listener; hideShow fades the bar out while the city page scrolls.
 */
public class TabView extends LinearLayout {
    /**
     * Null until setTabViewListener is called; until then, clicks on the tab do nothing.
     */
    private TabViewListener mTabViewListener;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        TextView benefitTab = new TextView(context);
        benefitTab.setText("福利中心");
        benefitTab.setTextColor(0xFFFFFFFF);
        benefitTab.setTextSize(16);
        benefitTab.setGravity(Gravity.CENTER);
        benefitTab.setBackgroundResource(R.drawable.button_bg);
        // Converts 12 dp to pixels. At density 2.0 this gives 24 px, so the tab gets 24 px of
        // padding at top and bottom and 48 px at the sides.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        benefitTab.setPadding(padding * 2, padding, padding * 2, padding);
        benefitTab.setTag(context.getString(R.string.intro_tag_home_benefit_entry));
        benefitTab.setOnClickListener(v -> {
            if (mTabViewListener != null) {
                mTabViewListener.onTabBenefitClick();
            }
        });
        addView(benefitTab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTabViewListener(TabViewListener listener) {
        mTabViewListener = listener;
    }

    public void hideShow(int visibility) {
        // Without this early return, repeated calls with the same state would restart the fade
        // each time, and the bar would flicker.
        if (getVisibility() == visibility) {
            return;
        }
        // Showing fades alpha from 0 to 1; GONE or INVISIBLE fades it from 1 to 0.
        AlphaAnimation animation = new AlphaAnimation(visibility == View.VISIBLE ? 0f : 1f, visibility == View.VISIBLE ? 1f : 0f);
        animation.setDuration(200);
        startAnimation(animation);
        // Visibility changes at once. The fade still plays because the running animation keeps the
        // view drawn until it ends.
        setVisibility(visibility);
    }

    public interface TabViewListener {
        void onTabBenefitClick();
    }
}
