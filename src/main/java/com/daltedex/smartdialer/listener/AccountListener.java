/*
 * Handles account lifecycle callbacks by logging them, recording usage statistics and, on login
 * success or a token update, forcing a refresh of experiment results. A token update does the most
 * work. It activates the new-time-limit manager, refreshes experiments immediately and again 15
 * seconds later on an IO thread, prepares plugins, fetches the ad duration, sends a real-time
 * usage record and passes the token to EzalterClient. The verify, exit and logout callbacks only
 * log, and the exit callback also records a usage id.
 */
package com.daltedex.smartdialer.listener;

import android.text.TextUtils;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.IAccountListener;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.ezalter.EzalterClient;
import com.daltedex.module_pixelpaint.benefit.newtimelimit.NewTimeLimitManager;
import com.daltedex.smartdialer.Controller;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.usage.StatConst;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.AdLimitUtil;
import com.daltedex.smartdialer.utils.PluginUtil;

import java.util.HashMap;
import java.util.Map;

public class AccountListener extends IAccountListener {
    public static final String TAG = "AccountListener NEW_LOGIN";

    @Override
    public void onLoginSuccess(String from) {
        TLog.i(TAG, "loginFrom: %s", from);
        // Login success and user exit are told apart in the usage sequence only by the ids "029"
        // and "028".
        StatRecorder.record("path_usage_sequence", "usage_id", "029");

        TLog.i(TAG, "login success, begin cancel old clientid map and build new map");

        Controller.getInst().forceUpdateExperimentResult();
    }

    @Override
    public void onTokenUpdate(String token) {
        TLog.i(TAG, "token: %s", token);
        NewTimeLimitManager.getInst().onActivate();

        // The immediate refresh below runs on the calling thread, and this runnable repeats it
        // 15000 ms later on an IO thread, so one token update forces two refreshes.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Controller.getInst().forceUpdateExperimentResult();
            }
        }, 15000, BackgroundExecutor.ThreadType.IO);

        PluginUtil.prepare();

        Controller.getInst().forceUpdateExperimentResult();
        AdLimitUtil.fetchAdDuration();
        addUsage();

        // An unset preference reads as "new" and maps to ActivateType.NEW. Any other stored value,
        // including an empty one, maps to UPGRADE.
        String activate_type = PrefUtil.getKeyString("activate_type", "new");
        EzalterClient.getInstance().triggerTokenUpdate(token, EzalterClient.ActivateRegion.CN, TextUtils.equals(activate_type, "new") ? EzalterClient.ActivateType.NEW : EzalterClient.ActivateType.UPGRADE);
    }

    @Override
    public void onLoginVerifySuccess() {
        TLog.i(TAG, "onLoginVerifySuccess");
    }

    @Override
    public void onLoginExitByUser(String from, int resultCode) {
        TLog.i(TAG, "loginFrom: %s, resultCode: %s", from, resultCode);
        StatRecorder.record("path_usage_sequence", "usage_id", "028");
    }

    @Override
    public void onLogoutSuccess(boolean kickOff) {
        TLog.e(TAG, "isKickOff: %s", kickOff);
    }

    @Override
    public void onLogoutFailed(boolean kickOff) {
        TLog.i(TAG, "isKickOff: %s", kickOff);
    }

    /**
     * Records the app's target SDK version as a string together with a fixed "1" control flag
     * under MATRIX_PATH, then calls realTimeSend right after recording it.
     */
    private static void addUsage() {
        Map<String, Object> data = new HashMap<>();
        data.put("key_target_api", String.valueOf(TPApplication.getAppContext().getApplicationInfo().targetSdkVersion));
        data.put("key_ots_control", "1");
        StatRecorder.record(StatConst.MATRIX_PATH, data);
        StatRecorder.realTimeSend();
    }
}
