/*
 * Static facade that holds one host-supplied ExpCallback and forwards each query to it. When no
 * callback is set, each method returns a fixed default instead: true for show checks, 20 for the
 * video count, 60 for the home interval, false for the policy dialog, and null or "" for strings.
 * Until init is called, every caller sees those defaults. canShowLottery and canShowBenefit each
 * combine a keyed show check with shouldShowAd.
 */
package com.daltedex.module_pixelpaint;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 模块入口类
 */
public class PixelPaintExpEntry {

    /**
     * Shared by every caller in the process and replaced on each init; null means the defaults
     * apply.
     */
    public static ExpCallback sInst;

    /**
     * 初始化各项信息
     */
    public static void init(ExpCallback callback) {
        sInst = callback;
    }

    /**
     * 获取弹窗，视频等相关接口
     */

    public static boolean canShowLottery(){
        // Both checks must pass; with no callback both default to true, so the lottery is shown.
        return canShow("is_phone") && shouldShowAd();
    }

    public static boolean canShow(String key) {
        // A null or empty key returns true without consulting the callback.
        if (TextUtils.isEmpty(key)) {
            return true;
        }
        if (sInst != null) {
            return sInst.canShow(key);
        }
        return true;
    }

    public static boolean canShowBenefit() {
        return canShow("benefit_center") && shouldShowAd();
    }

    public static String getChannelCode() {
        if (sInst != null) {
            return sInst.getChannelCode();
        }
        return null;
    }

    public static int getCriticalVideoCount(String key) {
        if (TextUtils.isEmpty(key)) {
            // The same 20 is used for an empty key and for a missing callback.
            return 20;
        }
        if (sInst != null) {
            return sInst.getCriticalVideoCount(key);
        }
        return 20;
    }

    public static void launchWebActivity(String url) {
        // An empty url is dropped; with no callback a valid url is also dropped without notice.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (sInst != null) {
            sInst.launchWebView(url);
        }
    }

    public static boolean shouldShowPolicyDialog() {
        if (sInst != null) {
            return sInst.shouldShowPolicyDialog();
        }
        return false;
    }

    public static boolean shouldShowAd() {
        if (sInst != null) {
            return sInst.shouldShowAd();
        }
        return true;
    }

    public static String getEzalterValue(String group, String key) {
        if (sInst != null) {
            return sInst.ezGetValue(group, key);
        }
        // The default is "", unlike getChannelCode, which falls back to null.
        return "";
    }

    public static void triggerDiv(ArrayList<String> treatment) {
        if (sInst != null) {
            sInst.ezTrigger(treatment);
        }
    }

    public static String getControllerValue(String key) {
        if (sInst != null) {
            return sInst.getControllerValue(key);
        }
        return "";
    }

    public static int getPuzzleHomeInterval() {
        if (sInst != null) {
            // The controller value must be a decimal integer string or parseInt throws
            // NumberFormatException; the 60 default applies only when no callback is set.
            return Integer.parseInt(sInst.getControllerValue("puzzle_home_interval"));
        }
        return 60;
    }

    /**
     * Implemented by the host; each facade method above forwards to exactly one of these nine
     * methods.
     */
    public interface ExpCallback {

        boolean canShow(String key);

        int getCriticalVideoCount(String key);

        String getChannelCode();

        void launchWebView(String url);

        boolean shouldShowPolicyDialog();

        boolean shouldShowAd();

        String ezGetValue(String group, String key);

        String getControllerValue(String key);

        void ezTrigger(ArrayList<String> treatment);
    }
}
