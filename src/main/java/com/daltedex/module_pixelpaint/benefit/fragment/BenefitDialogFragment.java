/*
 * Reward dialog whose content comes only from its arguments bundle. newInstance, or a subclass's
 * show through createArguments, packs the icon, title and message. initView reads them back into
 * the layout and wires both buttons to dismiss.
 */
package com.daltedex.module_pixelpaint.benefit.fragment;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.dialog.CommonDialog;

/**
 * Reward message with an optional top image (0 = none), a title and a text. Both the close icon
 * and the button dismiss it.
 */
public class BenefitDialogFragment extends CommonDialog {
    /**
     * These keys pair the puts in createArguments with the reads in initView. Both sides must
     * change together.
     */
    private static final String KEY_TOP_ICON = "top_icon";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MSG = "msg";

    public static BenefitDialogFragment newInstance(@DrawableRes int topIcon, String title, String msg) {
        BenefitDialogFragment fragment = new BenefitDialogFragment();
        fragment.setArguments(createArguments(topIcon, title, msg));
        return fragment;
    }

    /**
     * Protected so that subclasses fill the same bundle with their own texts.
     */
    protected static Bundle createArguments(@DrawableRes int topIcon, String title, String msg) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TOP_ICON, topIcon);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MSG, msg);
        return bundle;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_benefit_reward;
    }

    @Override
    protected void initView(View rootView, @Nullable Bundle savedInstanceState) {
        // The arguments must have been set through createArguments. A dialog created without them
        // fails here when it reads the values.
        Bundle arguments = getArguments();
        ImageView topIcon = rootView.findViewById(R.id.iv_top);
        // A missing or 0 icon hides the image instead of clearing it, so the title moves up.
        int icon = arguments.getInt(KEY_TOP_ICON);
        if (icon != 0) {
            topIcon.setImageResource(icon);
        } else {
            topIcon.setVisibility(View.GONE);
        }
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(arguments.getString(KEY_TITLE));
        ((TextView) rootView.findViewById(R.id.tv_content)).setText(arguments.getString(KEY_MSG));
        rootView.findViewById(R.id.close).setOnClickListener(this);
        rootView.findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    protected void init() {
    }

    @Override
    public void onClick(View v) {
        // Both wired views dismiss the dialog. Allowing state loss means a tap after
        // onSaveInstanceState still closes it without throwing.
        dismissAllowingStateLoss();
    }
}
