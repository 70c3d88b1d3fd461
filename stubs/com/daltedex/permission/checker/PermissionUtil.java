// Stand-in for PermissionUtil of the maker's permission library: Android runtime permissions, asked
// through PermissionRequestActivity when not yet granted.
package com.daltedex.permission.checker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for permissions with no Activity at hand. When every permission is held, the listener hears
 * so at once; otherwise a transparent activity asks the user. Either way the listener gets one
 * call per permission and then onRequestComplete, on the main thread.
 */
public class PermissionUtil {
    private static PermissionListener sPendingListener;

    public static void requestPermission(String[] permissions, PermissionListener listener) {
        Context context = BaseUtil.getAppContext();
        boolean allGranted = true;
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            int[] results = new int[permissions.length];
            UiThreadExecutor.execute(() -> report(permissions, results, listener));
            return;
        }
        sPendingListener = listener;
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        intent.putExtra(PermissionRequestActivity.EXTRA_PERMISSIONS, permissions);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Hands the user's answer to the listener that asked, once.
     */
    static void onResult(String[] permissions, int[] grantResults) {
        PermissionListener listener = sPendingListener;
        sPendingListener = null;
        if (listener != null) {
            report(permissions, grantResults, listener);
        }
    }

    private static void report(String[] permissions, int[] grantResults, PermissionListener listener) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
                listener.onPermissionGranted(permissions[i]);
            } else {
                denied.add(permissions[i]);
                listener.onPermissionDenied(permissions[i]);
            }
        }
        listener.onRequestComplete(granted, denied);
    }
}
