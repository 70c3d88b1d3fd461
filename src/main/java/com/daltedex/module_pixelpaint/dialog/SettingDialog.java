/*
 * Shows a settings dialog with links to policy, agreement and account-removal pages, two sound
 * toggles and a feedback mail. The layout comes from getLayout, and initView binds the views and
 * routes their clicks to onClick. init then underlines the link texts. Feedback builds a mail
 * intent holding device and app details and aims it at a brand-specific mail app where one is
 * known. If that fails, it falls back to a generic send intent.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.manager.SoundManager;
import com.daltedex.module_pixelpaint.util.NetworkUtil;
import com.daltedex.module_pixelpaint.view.SettingSoundBtnView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingDialog extends CommonDialog {

    private TextView mPrivacy;
    private TextView mUser;
    private View mClose;
    private TextView mUserFeedBack;
    private TextView mLogoff;
    private SettingSoundBtnView mSoundBtn;
    private SettingSoundBtnView mSoundEffectBtn;

    @Override
    protected int getLayout() {
        return R.layout.dialog_setting;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mPrivacy = view.findViewById(R.id.privacy_policy);
        mUser = view.findViewById(R.id.user_agreement);
        mClose = view.findViewById(R.id.close);
        mUserFeedBack = view.findViewById(R.id.user_feedback);
        mLogoff = view.findViewById(R.id.logoff);
        mSoundBtn = view.findViewById(R.id.sound_btn);
        mSoundEffectBtn = view.findViewById(R.id.sound_effects_btn);
        mPrivacy.setOnClickListener(this);
        mUser.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mSoundEffectBtn.setOnClickListener(this);
        mSoundBtn.setOnClickListener(this);
        mUserFeedBack.setOnClickListener(this);
        mLogoff.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // init reads the fields set in initView, so initView must have run first.
        setUnderline(mPrivacy);
        setUnderline(mUser);
        setUnderline(mUserFeedBack);
        setUnderline(mLogoff);
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        if (clickId == R.id.privacy_policy) {
            // The online privacy page is used when connected and a local copy otherwise, so the
            // link still works offline.
            if (NetworkUtil.isConnected(getContext())) {
                PixelPaintExpEntry.launchWebActivity(Constants.PRIVACY_POLICY_URL);
            } else {
                PixelPaintExpEntry.launchWebActivity(Constants.PRIVACY_POLICY_LOCAL_URL);
            }
        } else if (clickId == R.id.user_agreement) {
            PixelPaintExpEntry.launchWebActivity(Constants.USER_AGREEMENT_URL);
        } else if (clickId == R.id.close) {
            // Close dismisses before playing the click sound, while the policy, agreement and
            // account-removal links play no sound.
            dismissAllowingStateLoss();
            SoundManager.getSoundManager(getContext()).playClickSound();
        } else if (clickId == R.id.sound_effects_btn) {
            // Each toggle updates its own status view, and this handler only adds the click sound.
            mSoundEffectBtn.updateStatus();
            SoundManager.getSoundManager(getContext()).playClickSound();
        } else if (clickId == R.id.sound_btn) {
            mSoundBtn.updateStatus();
            SoundManager.getSoundManager(getContext()).playClickSound();
        } else if (clickId == R.id.user_feedback) {
            sendEmail();
            SoundManager.getSoundManager(getContext()).playClickSound();
        } else if (clickId == R.id.logoff) {
            PixelPaintExpEntry.launchWebActivity(Constants.LOGOFF_CLEAR_URL);
        }
    }
    
    private void setUnderline(TextView textView) {
        // setFlags replaces all paint flags with the underline flag, so anti-aliasing has to be
        // set again right after.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
    }

    private void sendEmail() {
        // The info is gathered first so the same text feeds both the targeted intent and the
        // fallback.
        String appInfo = getAppInfo();
        final String[] emailPackage = {"com.android.email", "com.android.email.activity.MessageCompose"};
        final String[] xiaomiEmailPackage = {"com.android.email", "com.kingsoft.mail.compose.ComposeActivity"};
        final String[] samsungEmailPackage = {"com.samsung.android.email.provider", "com.samsung.android.email.composer.activity.MessageCompose"};

        final String[] address = {"feedback@support.example"};
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, address);
            intent.setType("text/plain");

            intent.putExtra(Intent.EXTRA_TEXT, appInfo);
            intent.putExtra(Intent.EXTRA_SUBJECT, "【拼图我最牛】反馈邮件");

            // The brand string is upper-cased and matched by substring, so any brand containing
            // one of these names picks that mail app's compose activity. Other brands leave the
            // intent without a target class, so the system resolves it.
            if (Build.BRAND.toUpperCase().contains("HONOR") || Build.BRAND.toUpperCase().contains("HUAWEI") || Build.BRAND.toUpperCase().contains("NUBIA")) {
                intent.setClassName(emailPackage[0], emailPackage[1]);
            } else if (Build.BRAND.toUpperCase().contains("XIAOMI") || Build.BRAND.toUpperCase().contains("REDMI")) {
                intent.setClassName(xiaomiEmailPackage[0], xiaomiEmailPackage[1]);
                // This mail app gets the text as HTML, with each newline turned into a line break
                // tag, replacing the plain-text extra.
                String htmlInfo = appInfo.replace("\n", "<br>");
                intent.setType("text/html");
                intent.putExtra(Intent.EXTRA_TEXT, htmlInfo);
            } else if (Build.BRAND.toUpperCase().contains("SAMSUNG")) {
                intent.setClassName(samsungEmailPackage[0], samsungEmailPackage[1]);
            }


            // resolveActivity returns null when no installed activity matches, including when the
            // named class is absent. The address toast shows either way, and only a match is
            // started.
            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                Toast.makeText(mContext, "请通过邮箱进行反馈：feedback@support.example", Toast.LENGTH_SHORT).show();
                mContext.startActivity(intent);
            } else {
                Toast.makeText(mContext, "请通过邮箱进行反馈：feedback@support.example", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception above, such as startActivity failing for the named class, lands here
            // and retries with a plain send intent that has no target class.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, address);
            intent.setType("text/plain");

            intent.putExtra(Intent.EXTRA_TEXT, appInfo);
            intent.putExtra(Intent.EXTRA_SUBJECT, "【拼图我最牛】反馈邮件");

            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                Toast.makeText(mContext, "请通过邮箱进行反馈：feedback@support.example", Toast.LENGTH_SHORT).show();
                mContext.startActivity(intent);
            } else {
                Toast.makeText(mContext, "请通过邮箱进行反馈：feedback@support.example", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private String getAppInfo() {
        // These stay null if the package lookup fails, and string concatenation then writes them
        // into the message as the text null.
        String appName = null;
        String appLabelName = null;
        String versionName = null;
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
            appLabelName = (String) packageInfo.applicationInfo.loadLabel(pm);
            // The EdenActiveCode entry from the application's manifest meta-data is reported as
            // the app name.
            appName = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("EdenActiveCode");
        } catch (PackageManager.NameNotFoundException e) {
            TLog.e("FeedbackDialog", "sendEmail: " + e);
            e.printStackTrace();
        }

        // A missing first-startup preference defaults to 0, which formats as the epoch start in
        // the device's time zone.
        long firstStartupTime = PrefUtil.getKeyLong("tp_app_first_startup_time", 0L);
        // The pattern gives year, month and day, then a 24-hour time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        Date curDate = new Date(firstStartupTime);
        String firstStartupText = formatter.format(curDate);
        // The auth token is kept out of the mail: whoever reads the mail could sign in with it.
        String message = "为了方便客服人员帮您尽快定位问题，请保留以下内容\n" +
                "-appname：" + appName + "\n" +
                "-应用名：" + appLabelName + "\n" +
                "-手机型号：" + Build.BRAND + " " + Build.MODEL + "\n" +
                "-手机系统：" + Build.VERSION.RELEASE + "\n" +
                "-客户端版本号：" + versionName + "\n" +
                "-channel_code：" + PixelPaintExpEntry.getChannelCode() + "\n" +
                "-激活时间：" + firstStartupText + "\n";
        return message;
    }

}
