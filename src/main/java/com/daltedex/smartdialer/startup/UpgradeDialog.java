/*
 * Non-cancelable, full-screen dialog that shows the privacy upgrade text with one tappable range
 * that opens the privacy page in BrowserActivity. Its only button is handled by
 * UpgradeDialogOnClickListener, which reads mIBtnClick, records the acceptance and dismisses the
 * dialog. setIBtnClick must be called before the button is tapped for the callback to run.
 */
package com.daltedex.smartdialer.startup;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.assist.BrowserActivity;
import com.daltedex.smartdialer.usage.StatConst;
import com.game.matrix_puzzle.R;

public class UpgradeDialog extends DialogFragment {
    private Context mContext;
    private TextView mUpgradeContent;

    public static UpgradeDialog getInstance(){
        return new UpgradeDialog();
    }

    public interface IBtnClick {
        void onBtnClick();
    }

    /**
     * Package-private so UpgradeDialogOnClickListener can read it. May stay null, in which case
     * the button only records and dismisses.
     */
    IBtnClick mIBtnClick;

    public void setIBtnClick(IBtnClick btnClick) {
        mIBtnClick = btnClick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses and outside taps do not dismiss the dialog, so the button is the only way
        // out.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.upgrade_show_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Taken from the inflated view and used for the span's resources and the browser launch.
        mContext = view.getContext();
        mUpgradeContent = view.findViewById(R.id.content);
        setUpgradeDialog();
        view.findViewById(R.id.btn).setOnClickListener(new UpgradeDialogOnClickListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Window window = getDialog().getWindow();

        if (window != null) {
            // Must run before super.onActivityCreated, which sets the dialog's content. Requesting
            // a window feature after content is added throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        super.onActivityCreated(savedInstanceState);

        // Recorded each time the fragment's activity is created, so a recreated dialog logs the
        // show event again.
        StatRecorder.recordEvent(StatConst.MATRIX_PATH, "show_upgrade_privacy_dialog");

        if (window == null) {
            return;
        }

        // A transparent background and MATCH_PARENT size let the inflated layout fill the screen
        // instead of the default framed dialog box.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    private void setUpgradeDialog() {
        SpannableString upgradeSpannable = new SpannableString(StatConst.PRIVACY_UPGRADE_TEXT);
        ClickableSpan spanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startBrowserActivity(view.getContext(), "隐私政策",
                        view.getContext().getResources().getString(R.string.separate_privacy_local_link));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF8A27"));
                ds.setUnderlineText(false);
            }
         };
        // Offsets 34 (inclusive) to 38 (exclusive) must line up with the link words inside
        // PRIVACY_UPGRADE_TEXT. If that text changes, the tappable range shifts, and a text
        // shorter than 38 characters makes setSpan throw.
        upgradeSpannable.setSpan(spanPrivacy, 34, 38, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the TextView does not forward touches to ClickableSpan, and
        // the link would not respond.
        mUpgradeContent.setMovementMethod(LinkMovementMethod.getInstance());
        mUpgradeContent.setText(upgradeSpannable);
    }

    private void startBrowserActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        // The new-task flag is added only when the context is neither an Activity nor a Service.
        if (!(context instanceof Activity) && !(context instanceof Service)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("target_forward_title", title);
        intent.putExtra("target_forward_url", url);
        // Checks that an activity resolves before starting it, so a missing BrowserActivity shows
        // a toast instead of throwing ActivityNotFoundException.
        if (intent.resolveActivityInfo(context.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY) != null) {
            context.startActivity(intent);
        } else {
            ToastUtil.showMessageInCenter(context, "找不到页面，不能跳转");
        }
    }
}
