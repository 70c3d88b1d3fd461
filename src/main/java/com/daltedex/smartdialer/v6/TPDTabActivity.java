package com.daltedex.smartdialer.v6;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.module_pixelpaint.data.LotteryHelper;
import com.daltedex.module_pixelpaint.fragment.HomeFragment;
import com.daltedex.module_pixelpaint.fragment.HomeFragment2;
import com.daltedex.smartdialer.Controller;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.startup.LandingPageActivity;
import com.daltedex.smartdialer.startup.UpgradeDialog;
import com.daltedex.smartdialer.startup.UserPrivacyManager;
import com.daltedex.smartdialer.utils.ChannelCodeUtils;

/**
 * The main tab screen: hosts the game's home. On a first run on a market channel it sends the user
 * to the consent page, which leads back here.
 */
public class TPDTabActivity extends TPBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ChannelCodeUtils.isMarketChannel() && PrefEssentialUtil.getKeyBoolean("need_show_landing_page", true)) {
            startActivity(new Intent(this, LandingPageActivity.class));
            finish();
            return;
        }
        if (savedInstanceState == null) {
            Fragment home = "1".equals(Controller.getInst().getValue(Controller.KEY_HOME_VERSION, "2")) ? new HomeFragment() : new HomeFragment2();
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, home).commit();
        }
        UserPrivacyManager privacy = UserPrivacyManager.getInstance();
        // A re-created screen gets the notice back from the fragment manager.
        if (savedInstanceState == null && privacy.isHasAccepted() && !privacy.isHasShowUpgrade()) {
            UpgradeDialog.getInstance().show(getFragmentManager(), "upgrade_dialog");
        }
    }

    /**
     * On the first day the system Back key first offers the lottery (LotteryHelper's trigger
     * "click_system_back_btn"), once; otherwise it leaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (!LotteryHelper.showDialogIfNecessary(this, LotteryHelper.SHOW_LOTTERY_DIALOG_CHANCE_CLICK_BACK)) {
            super.onBackPressed();
        }
    }
}
