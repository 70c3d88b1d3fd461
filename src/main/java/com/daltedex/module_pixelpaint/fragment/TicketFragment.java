/*
 * Dialog that unlocks a destination city. The city name comes from the arguments in onCreate, the
 * layout is inflated in onCreateView, and the views are bound in initView. init then uses those
 * views: it looks up the CityModel and fills in the previous and destination names. The buy button
 * either plays a rewarded video, with onVideoClosed finishing the purchase, or finishes it
 * directly. Both paths run the same order: unlock in ModelManager, notify the TicketClose
 * listener, post "home_update_city", then dismiss.
 */
package com.daltedex.module_pixelpaint.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.common.MessageEvent;
import com.daltedex.module_pixelpaint.datacenter.ModelManager;
import com.daltedex.module_pixelpaint.datacenter.model.CityModel;
import com.daltedex.module_pixelpaint.dialog.CommonDialog;
import com.daltedex.module_pixelpaint.util.FastClickUtils;
import com.daltedex.module_pixelpaint.view.HanRoundedTextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TicketFragment extends CommonDialog
        implements View.OnClickListener, IVideoRewardCallback {

    private static final String ARG_CITY_NAME = "ARG_CITY_NAME";

    private HanRoundedTextView mCurrentCity;
    private HanRoundedTextView mtvDestCityName;
    private HanRoundedTextView mtvTip;
    private View mBtnBuyTicket;
    private ImageView mCloseIv;
    private View mRootView;

    private String mCityName;
    /**
     * Captured in onAttach and used both by the ad helper and for toasts.
     */
    private Context mContext;
    // 激励视频广告对象
    private RewardVideoAdHelper mAdHelper;
    /**
     * Optional listener set through setTicketClose; it is null-checked before every call.
     */
    private TicketClose mTicketClose;

    public static TicketFragment newInstance(String cityName) {
        TicketFragment fragment = new TicketFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CITY_NAME, cityName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCityName = getArguments().getString(ARG_CITY_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, since the container attaches the view; the root is kept so
        // initView finds its children in it.
        mRootView = inflater.inflate(R.layout.fragment_ticket, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int getLayout() {
        return 0;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mBtnBuyTicket = mRootView.findViewById(R.id.btn_buy_ticket);
        mtvDestCityName = mRootView.findViewById(R.id.tv_name);
        mtvTip = mRootView.findViewById(R.id.text_tip);
        mCurrentCity = mRootView.findViewById(R.id.hr_curr_name);
        mCloseIv = mRootView.findViewById(R.id.close_iv);

        // Dismissing while allowing state loss avoids the exception a normal dismiss throws after
        // the host has saved its state.
        mCloseIv.setOnClickListener(v -> {
            StatRecorder.recordEvent("path_homepage", "home_ticket_close_click");

            dismissAllowingStateLoss();
        });

    }

    @Override
    protected void init() {
        mAdHelper = new RewardVideoAdHelper(mContext, Constants.TU_BUY_TICKET);
        mAdHelper.setCallback(this);

        mBtnBuyTicket.setOnClickListener(this);

        // For an unknown city the dialog dismisses before any text is set or the page stat is
        // recorded; the buy listener is already attached at that point.
        CityModel cityModel = ModelManager.getInstance().getCityByName(mCityName);
        if (cityModel == null) {
            dismissAllowingStateLoss();
            return;
        }
        String preCityName = cityModel.preCityName;
        // An empty previous-city name leaves the layout's default text in place.
        if (!TextUtils.isEmpty(preCityName)) {
            mCurrentCity.setText(preCityName);
        }
        mtvDestCityName.setText(mCityName);
        mtvTip.setText("我在" + mCityName + "等你哦～");

        StatRecorder.recordEvent("path_homepage", "home_ticket_page");
    }

    @Override
    public void onClick(View v) {
        if (FastClickUtils.getInstance().isFastDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.btn_buy_ticket) {
            StatRecorder.recordEvent("path_homepage", "home_ticket_btn_click");

            showToast = true;
            if (PixelPaintExpEntry.shouldShowAd()) {
                mAdHelper.startRewardAD(mBtnBuyTicket, null);
                if (mContext != null && showToast) {
                    ToastUtil.showMessage(mContext,
                            "\u770b\u4e00\u5c0f\u6bb5\u5e7f\u544a\u89c6\u9891\u5373\u53ef\u62b5\u8fbe\u4e0b\u4e00\u7ad9~");
                }
            } else {
                // The direct path runs the same steps in the same order as onVideoClosed.
                ModelManager.getInstance().unlockCity(mCityName);
                if (mTicketClose != null) {
                    mTicketClose.ticketClose();
                }
                buyTicket();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mAdHelper != null) {
            mAdHelper.onDestroy();
        }
    }

    @Override
    public void onVideoFailed(View view, List list) {

    }

    /**
     * Reset to true on each buy click before it is tested, so the toast then depends only on
     * mContext.
     */
    private boolean showToast = true;

    @Override
    public void onVideoClosed(View view, List list) {
        // Only a closed video unlocks the city; onVideoFailed does nothing.
        ModelManager.getInstance().unlockCity(mCityName);

        if (mTicketClose != null) {
            mTicketClose.ticketClose();
        }

        buyTicket();

    }

    private void buyTicket() {
        // Posts the event before dismissing, so the home page is told about the city even as the
        // dialog goes away.
        EventBus.getDefault().post(new MessageEvent("home_update_city",
                mCityName));
        dismissAllowingStateLoss();
    }

    public void setTicketClose(TicketClose ticketClose) {
        mTicketClose = ticketClose;
    }

    /**
     * Called after the city is unlocked and before the update event is posted.
     */
    public interface TicketClose {
        void ticketClose();
    }
}
