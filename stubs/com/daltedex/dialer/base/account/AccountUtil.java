// Stand-in for AccountUtil of the maker's account library. No sign-in service is rebuilt: the token is
// made on the device, once per install, and kept as the auth_token of the "seattle_tp_cookie" pref.
package com.daltedex.dialer.base.account;

import android.text.TextUtils;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;

import java.util.UUID;

/**
 * Keeps the install's auth token in the cookie pref that the request code reads it from. A new
 * token is reported to the registered listener through onTokenUpdate, on the main thread.
 */
public class AccountUtil {
    private static final String TAG = "AccountUtil";
    private static final String KEY_COOKIE = "seattle_tp_cookie";
    private static final String AUTH_TOKEN = "auth_token=";

    private static IAccountListener sListener;

    /**
     * Registers the app's listener, and makes the token if the install has none yet.
     */
    public static void registerListener(IAccountListener listener) {
        sListener = listener;
        getAuthToken();
    }

    /**
     * The install's token. The first call makes it.
     */
    public static synchronized String getAuthToken() {
        String token = readToken();
        if (TextUtils.isEmpty(token)) {
            token = UUID.randomUUID().toString().replace("-", "");
            PrefEssentialUtil.setKey(KEY_COOKIE, AUTH_TOKEN + token + ";");
            TLog.i(TAG, "token made: %s", token);
            final String newToken = token;
            final IAccountListener listener = sListener;
            if (listener != null) {
                UiThreadExecutor.execute(() -> listener.onTokenUpdate(newToken));
            }
        }
        return token;
    }

    /**
     * Called when the server asks to sign in again. The token made on the device stays.
     */
    public static void validateCookie() {
        TLog.i(TAG, "validateCookie, token: %s", getAuthToken());
    }

    private static String readToken() {
        String cookie = PrefEssentialUtil.getKeyString(KEY_COOKIE, "");
        if (cookie == null) {
            return "";
        }
        int head = cookie.indexOf(AUTH_TOKEN);
        if (head < 0) {
            return "";
        }
        head += AUTH_TOKEN.length();
        int tail = cookie.indexOf(";", head);
        return cookie.substring(head, tail < 0 ? cookie.length() : tail);
    }
}
