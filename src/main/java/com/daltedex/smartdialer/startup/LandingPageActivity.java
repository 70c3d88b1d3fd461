/*
 * Shows a first-run agreement screen with tappable user-agreement and privacy-policy links, and
 * sends the user to TPDTabActivity once they accept. Builds that are not on a market channel skip
 * the screen and go straight to the main tab. Accepting stores that the page was shown, records
 * privacy acceptance and requests READ_PHONE_STATE. When that request completes, the activity
 * polls for an auth token for up to about five seconds before opening the main tab. Declining
 * closes the activity. Clicks pass through an aspect join point that forwards to
 * onClick_aroundBody0. The token-polling subscription is shared by waitTokenReady, gotoMainTab and
 * onDestroy, and each of them can clear it.
 */
package com.daltedex.smartdialer.startup;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_pixelpaint.util.NetworkUtil;
import com.daltedex.permission.checker.PermissionListener;
import com.daltedex.permission.checker.PermissionUtil;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.assist.BrowserActivity;
import com.daltedex.smartdialer.utils.ChannelCodeUtils;
import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.game.matrix_puzzle.R;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class LandingPageActivity extends TPBaseActivity implements View.OnClickListener {
    private static final String TAG = "LandingPageActivity NEW_LOGIN";

    public static final String EXTRA_SHOW_APP_GUIDE = "extra_show_app_guide";
    public static final String EXTRA_SHOW_ADS = "extra_show_ads";

    private Subscription mAuthSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TLog.i("PerformanceMonitor", "LandingPageActivity.onCreate.begin");
        super.onCreate(savedInstanceState);

        // startTPDTabActivity already calls finish, and the return skips setContentView, so none
        // of the view fields get bound on this path.
        if (!ChannelCodeUtils.isMarketChannel()) {
            startTPDTabActivity();
            return;
        }
        StatRecorder.record("path_matrix_caller_show", "key_greeting_show", "1");
        fullScreen();
        setContentView(R.layout.landing_guide_startup);
        HashMap<String, Object> customEventData = new HashMap<>();
        customEventData.put("greeting", 1);
        customEventData.put("event_name", "event_android_login");
        StatRecorder.record("path_custom_event", customEventData);
        TLog.i("PerformanceMonitor", "LandingPageActivity.onCreate.end");


        TLog.i(TAG, "call bg thread init skin");

        // These fields are declared further down the class. They stay null when the early return
        // above is taken.
        mAgreeLayout = findViewById(R.id.first_dialog);
        mContent = findViewById(R.id.content);

        ImageView btn = findViewById(R.id.btn);
        TextView no_agree = findViewById(R.id.no_agree);
        no_agree.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // A transparent highlight stops a tapped link from drawing a coloured selection
        // background.
        mContent.setHighlightColor(getResources().getColor(android.R.color.transparent));
        setmContent();
        btn.setOnClickListener(this);
        no_agree.setOnClickListener(this);
    }

    /**
     * The spans use fixed character offsets into first_dialog_content: 8 to 12 and 13 to 17, end
     * exclusive, four characters each. If that string resource changes length or wording, these
     * offsets must move with it or the links will cover the wrong text.
     */
    private void setmContent() {
        String content = getString(R.string.first_dialog_content);
        SpannableString sp = new SpannableString(content);
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startBrowserActivity(widget.getContext(), "用户协议", widget.getContext().getResources().getString(R.string.url_guide));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the colour is set here and the superclass is not called, so the default
                // link underline is not applied and the link text draws in orange.
                ds.setColor(Color.parseColor("#FF8A37"));
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // With no network connection, the privacy link opens a local page resource instead
                // of the remote URL, so the policy can still be read offline.
                if (NetworkUtil.isConnected(widget.getContext())) {
                    startBrowserActivity(widget.getContext(), "隐私政策", widget.getContext().getResources().getString(R.string.url_protocol));
                } else {
                    startBrowserActivity(widget.getContext(), "隐私政策", widget.getContext().getResources().getString(R.string.separate_privacy_local_link));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF8A37"));
            }
        };
        sp.setSpan(userAgreementSpan, 8, 12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(privacySpan, 13, 17, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // ClickableSpan.onClick is only delivered when the TextView uses LinkMovementMethod.
        // Without it the links render but do nothing.
        mContent.setMovementMethod(LinkMovementMethod.getInstance());
        mContent.setText(sp);
    }

    private void startBrowserActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        // Starting an activity from a context that is neither an Activity nor a Service requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity) && !(context instanceof Service)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("target_forward_title", title);
        intent.putExtra("target_forward_url", url);
        // Resolving the intent first means a missing BrowserActivity shows a centred toast instead
        // of startActivity throwing ActivityNotFoundException.
        ActivityInfo activityInfo = intent.resolveActivityInfo(context.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);
        if (activityInfo != null) {
            context.startActivity(intent);
        } else {
            ToastUtil.showMessageInCenter(context, "找不到页面，不能跳转");
        }
    }

    private ConstraintLayout mAgreeLayout;
    private TextView mContent;
    private boolean mIsClicked;

    @Override
    public void onClick(View v) {
        // click tracking aspect wraps onClick_aroundBody0
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
        // The join point built here depends on onClickJoinPoint, which the static initializer
        // fills in before any instance exists. The aspect runtime receives the closure and
        // eventually calls onClick_aroundBody0 with the same view.
        com.cloud.autotrack.tracer.aspect.b.a().a(new LandingPageActivity$AjcClosure1(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Created once per class load by initJoinPoints and shared by all instances.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;

    static {

        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("LandingPageActivity.java", LandingPageActivity.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.daltedex.smartdialer.startup.LandingPageActivity", "android.view.View", "v", "", "void"), 158);
    }


    /**
     * Holds the real click logic. The agree button starts the permission flow, and the decline
     * link hides the dialog and finishes the activity. Clicks from any other view id are ignored.
     */
    static final void onClick_aroundBody0(LandingPageActivity activity, View view, JoinPoint jp) {
        if (view.getId() == R.id.btn) {
            activity.requestPermission();
        } else if (view.getId() == R.id.no_agree) {
            activity.mAgreeLayout.setVisibility(View.GONE);
            activity.finish();
        }
    }

    /**
     * When no token exists yet, this polls every 500 ms and take(10) caps it at ten ticks, about
     * five seconds. The first tick that sees a token calls gotoMainTab, which unsubscribes, so
     * onCompleted does not run as well. For example, if the token arrives at 1.2 s, the 1.5 s tick
     * catches it. If no token ever appears, onCompleted after the tenth tick opens the main tab
     * anyway.
     */
    private void waitTokenReady() {
        if (TextUtils.isEmpty(AccountUtil.getAuthToken())) {
            mAuthSubscription = Observable.interval(500L, 500L, TimeUnit.MILLISECONDS).take(10).observeOn(AndroidSchedulers.mainThread()).subscribe(tick -> {
                if (!TextUtils.isEmpty(AccountUtil.getAuthToken())) {
                    gotoMainTab();
                }
            }, error -> {

            }, () -> {
                gotoMainTab();
            });
        } else {
            gotoMainTab();
        }
    }

    /**
     * The subscription is cleared before scheduling the start, so later ticks or onCompleted
     * cannot launch the main tab a second time. The start then runs on the UI thread after a 100
     * ms delay.
     */
    private void gotoMainTab() {
        clearSubscription();

        UiThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                startTPDTabActivity();
            }
        }, 100);
    }

    private void startTPDTabActivity() {
        // A failure while building or recording this event is only logged, so the navigation below
        // still happens.
        try {
            HashMap<String, Object> customEventData = new HashMap<>();
            customEventData.put("login_start_use", 1);
            customEventData.put("event_name", "event_android_login");
            StatRecorder.record("path_custom_event", customEventData);
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
        StatRecorder.record("path_register_optimize", "start_use", 1);
        Intent intent = new Intent(LandingPageActivity.this, TPDTabActivity.class);
        // The launcher category is added to the TPDTabActivity intent. Finishing afterwards
        // removes this page from the back stack.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        startActivity(intent);
        StatRecorder.record("path_matrix_caller_show", "key_greeting_click", "1");
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops any polling that is still running, so ticks arriving after destruction cannot
        // start the main tab.
        clearSubscription();

        StatRecorder.record("path_usage_sequence", "usage_id", "009");
    }

    /**
     * Safe to call repeatedly. It unsubscribes only if still active and always drops the
     * reference.
     */
    private void clearSubscription() {
        if (mAuthSubscription != null) {
            if (!mAuthSubscription.isUnsubscribed()) {
                mAuthSubscription.unsubscribe();
            }
            mAuthSubscription = null;
        }
    }

    /**
     * On Lollipop and later, content is laid out behind a transparent status bar. On KitKat, the
     * translucent-status flag is used instead. Earlier versions keep the normal window.
     */
    private void fullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = getWindow();
                WindowManager.LayoutParams winParams = window.getAttributes();
                winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(winParams);
            }
        }
    }

    private void requestPermission() {
        // user agreed
        PrefEssentialUtil.setKey("need_show_landing_page", false);

        UserPrivacyManager.getInstance().onUserPrivacyAccept();
        UserPrivacyManager.getInstance().setHasShowUpgradeDialog();

        PermissionListener permissionListener = new PermissionListener() {

            @Override
            public void onPermissionGranted(String permission) {
                TLog.i(TAG, permission + " : granted.");
            }

            @Override
            public void onPermissionDenied(String permission) {
                TLog.i(TAG, permission + " : denied.");
            }

            @Override
            public void onRequestComplete(List<String> permissionGranted, List<String> permissionDenied) {
                // The dialog is hidden and token waiting starts from onRequestComplete, not from
                // the per-permission callbacks, so both happen once after the request has
                // finished.
                mAgreeLayout.setVisibility(View.GONE);
                waitTokenReady();
            }

        };
        PermissionUtil.requestPermission(new String[]{
                Manifest.permission.READ_PHONE_STATE
        }, permissionListener);
    }
}
