/*
 * Shows a network-failure dialog on top of CommonDialog, with cancel and retry buttons. getLayout
 * names the layout, and initView attaches a listener to each button found in the given root. Each
 * listener dismisses with dismissAllowingStateLoss and then notifies the optional
 * OnActionListener.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.R;

public class NetFailureDialog extends CommonDialog {

  private OnActionListener onActionListener;

  @Override
  protected int getLayout() {
    return R.layout.dialog_net_failure;
  }

  @Override
  protected void init() {

  }

  @Override
  protected void initView(View root, Bundle savedInstanceState) {
    TextView tvCancel = root.findViewById(R.id.tv_cancel);
    TextView tvRetry = root.findViewById(R.id.tv_retry);

    tvCancel.setOnClickListener(v -> {
      dismissAllowingStateLoss();
      if (onActionListener != null) {
        onActionListener.onCancel();
      }
    });

    tvRetry.setOnClickListener(v-> {
      dismissAllowingStateLoss();
      if (onActionListener != null) {
        onActionListener.onRetry();
      }
    });
  }

  // Clicks are handled by the listeners set on each button in initView.
  @Override
  public void onClick(View v) {
  }

  /**
   * Passing null is allowed; after that, taps only dismiss the dialog.
   */
  public void setOnActionListener(OnActionListener onActionListener) {
    this.onActionListener = onActionListener;
  }

  public interface OnActionListener{
    void onCancel();
    void onRetry();
  }
}
