// Stand-in for EzalterClient of the maker's experiment library. The tree names no experiment server:
// the client keeps the activation it is told of and logs it.
package com.daltedex.ezalter;

import android.util.Log;

public class EzalterClient {
    private static final String TAG = "EzalterClient";
    private static final EzalterClient sInstance = new EzalterClient();

    public enum ActivateRegion {
        CN
    }

    public enum ActivateType {
        NEW, UPGRADE
    }

    private String mToken;
    private ActivateRegion mRegion;
    private ActivateType mType;

    public static EzalterClient getInstance() {
        return sInstance;
    }

    public synchronized void triggerTokenUpdate(String token, ActivateRegion region, ActivateType type) {
        mToken = token;
        mRegion = region;
        mType = type;
        Log.i(TAG, "token update: " + mToken + " " + mRegion + " " + mType);
    }
}
