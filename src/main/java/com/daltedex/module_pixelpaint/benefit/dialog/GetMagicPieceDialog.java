/*
 * Shows the shared reward dialog without a top image. Its text carries the super chip total, for
 * example 5 gives "超级碎片 × 5".
 */
package com.daltedex.module_pixelpaint.benefit.dialog;

import android.support.v4.app.FragmentManager;

import com.daltedex.module_pixelpaint.benefit.fragment.BenefitDialogFragment;

/**
 * Tells how many super chips the magic-piece draw just granted.
 */
public class GetMagicPieceDialog extends BenefitDialogFragment {

    public static void show(FragmentManager fragmentManager, int total) {
        if (fragmentManager == null) {
            return;
        }
        GetMagicPieceDialog dialog = new GetMagicPieceDialog();
        // The tag "GetMagicPieceDialog" lets callers find this dialog in the fragment manager.
        dialog.setArguments(createArguments(0, "恭喜获得", "超级碎片 × " + total));
        dialog.show(fragmentManager, "GetMagicPieceDialog");
    }
}
