/*
 * Process-wide singleton holding two flags backed by preferences: whether the user accepted the
 * privacy terms, and whether the current privacy upgrade notice was shown. Listeners registered
 * before acceptance are kept in a set. onUserPrivacyAccept persists the choice and sends a local
 * broadcast, and the inner receiver then marks acceptance and calls each held listener. Listeners
 * registered after acceptance are called at once instead.
 */
package com.daltedex.smartdialer.startup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.usage.StatConst;

import java.util.HashSet;
import java.util.Set;

public class UserPrivacyManager {

    private static final String KEY_HAS_USER_PRIVACY_ACCEPTED = "KEY_HAS_USER_PRIVACY_ACCEPTED";
    private static final String KEY_USER_PRIVACY_DATE = "KEY_USER_PRIVACY_DATE";

    public static final String TAG = "UserPrivacyManager";

    private boolean mHasAccepted;
    private boolean mHasShowUpgrade;
    private String mFilter;

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile UserPrivacyManager sInstance;

    public interface UserPrivacyAcceptListener {
        void onUserPrivacyAccepted();
    }

    private Set<UserPrivacyAcceptListener> mUserPrivacyAcceptListeners = new HashSet<>();

    private UserPrivacyManager() {
        // When the landing page is not needed, acceptance is treated as given and also persisted,
        // so later reads of the key return true.
        boolean needShowLanding = PrefEssentialUtil.getKeyBoolean("need_show_landing_page", true);
        if (!needShowLanding) {
            PrefEssentialUtil.setKey(KEY_HAS_USER_PRIVACY_ACCEPTED, true);
            mHasAccepted = true;
        } else {
            mHasAccepted = PrefEssentialUtil.getKeyBoolean(KEY_HAS_USER_PRIVACY_ACCEPTED, false);
        }

        // Defaults to "0". The flag becomes true only when the stored value equals the current
        // DATE_PRIVACY_UPGRADE. A value saved under an older constant compares unequal, so a new
        // date makes the notice count as unshown again.
        String shownUpgradeDate = PrefEssentialUtil.getKeyString(KEY_USER_PRIVACY_DATE, "0");
        if (StatConst.DATE_PRIVACY_UPGRADE.equals(shownUpgradeDate)) {
            mHasShowUpgrade = true;
        }

        // The receiver is registered only while acceptance is pending. It sets mHasAccepted and
        // notifies the held listeners once onUserPrivacyAccept broadcasts. The broadcast stays
        // inside the app, so no other app can send it.
        if (!mHasAccepted) {
            mFilter = TPApplication.getAppContext().getPackageName() + ".userPrivacyChanged";
            LocalBroadcastManager.getInstance(TPApplication.getAppContext()).registerReceiver(new UserPrivacyEventReceiver(), new IntentFilter(mFilter));
        }
    }

    public boolean isHasAccepted() {
        return mHasAccepted;
    }

    public boolean isHasShowUpgrade() { return mHasShowUpgrade; }

    /**
     * If acceptance already happened, the listener runs synchronously here and is not stored.
     * Otherwise it is held in a HashSet, so registering the same listener twice keeps one entry.
     */
    public void registerUserPrivacyEvent(UserPrivacyAcceptListener listener) {
        if (mHasAccepted) {
            listener.onUserPrivacyAccepted();
        } else {
            mUserPrivacyAcceptListeners.add(listener);
        }
    }

    public void unregisterUserPrivacyEvent(UserPrivacyAcceptListener listener) {
        mUserPrivacyAcceptListeners.remove(listener);
    }

    /**
     * Listeners are not called directly here. They run when the local broadcast is delivered to
     * UserPrivacyEventReceiver, which also sets mHasAccepted.
     */
    public void onUserPrivacyAccept() {
        PrefEssentialUtil.setKey(KEY_HAS_USER_PRIVACY_ACCEPTED, true);
        LocalBroadcastManager.getInstance(TPApplication.getAppContext()).sendBroadcast(new Intent(mFilter));
        mHasAccepted = true;
    }

    public void setHasShowUpgradeDialog() {
        PrefEssentialUtil.setKey(KEY_USER_PRIVACY_DATE, StatConst.DATE_PRIVACY_UPGRADE);
        mHasShowUpgrade = true;
    }

    /**
     * Creates the instance on first call. The constructor reads preferences and may register the
     * receiver, so that work happens only once.
     */
    public static synchronized UserPrivacyManager getInstance() {
        if (sInstance == null) {
            synchronized (UserPrivacyManager.class) {
                if (sInstance == null) {
                    sInstance = new UserPrivacyManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Listeners are not removed after notification. They stay in the set until
     * unregisterUserPrivacyEvent is called.
     */
    private class UserPrivacyEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            TLog.i(TAG, "UserPrivacyEventChanged receiver got");
            mHasAccepted = true;
            for (UserPrivacyAcceptListener listener : mUserPrivacyAcceptListeners) {
                listener.onUserPrivacyAccepted();
            }
        }
    }

}
