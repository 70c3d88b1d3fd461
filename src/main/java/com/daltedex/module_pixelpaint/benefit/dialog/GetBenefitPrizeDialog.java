/*
 * Builds a "title × count" line for each granted prize. It joins the lines with newlines and shows
 * them in the shared reward dialog without a top image.
 */
package com.daltedex.module_pixelpaint.benefit.dialog;

import android.support.v4.app.FragmentManager;

import com.daltedex.module_pixelpaint.benefit.fragment.BenefitDialogFragment;
import com.daltedex.module_pixelpaint.benefit.model.BenefitRewardPrize;

import java.util.List;

/**
 * Lists the prizes just granted, one "title × count" line each.
 */
public class GetBenefitPrizeDialog extends BenefitDialogFragment {

    public static void show(FragmentManager fragmentManager, List<BenefitRewardPrize> prizes) {
        // Nothing is shown for a missing manager or an empty prize list.
        if (fragmentManager == null || prizes == null || prizes.isEmpty()) {
            return;
        }
        StringBuilder content = new StringBuilder();
        for (BenefitRewardPrize prize : prizes) {
            // A separator goes only between lines. For example, (手机, 1), (耳机, 2) gives "手机 × 1\n耳机
            // × 2".
            if (content.length() > 0) {
                content.append('\n');
            }
            content.append(prize.title).append(" × ").append(prize.count);
        }
        GetBenefitPrizeDialog dialog = new GetBenefitPrizeDialog();
        // An icon of 0 hides the dialog's top image.
        dialog.setArguments(createArguments(0, "恭喜获得", content.toString()));
        dialog.show(fragmentManager, "GetBenefitPrizeDialog");
    }
}
